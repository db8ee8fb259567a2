/*
 * Shows the full record of one user that the list screen passed in the intent extra "user".
 * onCreate fixes portrait orientation, sets up the toolbar and checks connectivity. It then looks
 * up every view and fills it from the User, including two images loaded by Picasso and three
 * amounts formatted through formatAmount. Without a User extra, it shows a toast and starts the
 * list screen instead. Back returns to the list screen the same way the list screen returns to
 * AdminActivity.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class UserSudahTerverifikasiDetailActivity extends AppCompatActivity {

    final String LOG = UserSudahTerverifikasiDetailActivity.class.getSimpleName();

    /**
     * Set once in onCreate from the intent extra; null when the extra is absent.
     */
    private User user;
    TextView tv_NickName, tv_NameRegister, tv_Pekerjaan, tv_IdentityCardRegister, tv_AddrIdentityCardRegister,
            tv_AddressNow, tv_GolonganDarah, tv_Email, tv_TelephoneNumberRegister,
            tv_InIndonesia, tv_IzinTinggal, tv_Gender, tv_Dateofbirth, tv_Debit,
            tv_Paket, tv_Annual, tv_Deposito, tv_Monthly, tv_VA;
    ImageView iv_profile, iv_passpor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sudah_terverifikasi_detail);
        // Locks this screen to portrait regardless of device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Returns null when the intent has no "user" extra, which selects the else branch below.
        user = (User) getIntent().getSerializableExtra("user");
        tv_NickName = (TextView) findViewById(R.id.tv_NickName);
        tv_NameRegister = (TextView) findViewById(R.id.tv_NameRegister);
        tv_Pekerjaan = (TextView) findViewById(R.id.tv_Pekerjaan);
        tv_IdentityCardRegister = (TextView) findViewById(R.id.tv_IdentityCardRegister);
        tv_AddrIdentityCardRegister = (TextView) findViewById(R.id.tv_AddrIdentityCardRegister);
        tv_AddressNow = (TextView) findViewById(R.id.tv_AddressNow);
        tv_GolonganDarah = (TextView) findViewById(R.id.tv_GolonganDarah);
        tv_Email = (TextView) findViewById(R.id.tv_Email);
        tv_TelephoneNumberRegister = (TextView) findViewById(R.id.tv_TelephoneNumberRegister);
        tv_InIndonesia = (TextView) findViewById(R.id.tv_InIndonesia);
        tv_IzinTinggal = (TextView) findViewById(R.id.tv_IzinTinggal);
        tv_Gender = (TextView) findViewById(R.id.tv_Gender);
        tv_Dateofbirth = (TextView) findViewById(R.id.tv_Dateofbirth);
        tv_Debit = (TextView) findViewById(R.id.tv_Debit);
        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        iv_passpor = (ImageView) findViewById(R.id.iv_passpor);
        tv_Paket = (TextView) findViewById(R.id.tv_Paket);
        tv_Annual = (TextView) findViewById(R.id.tv_Annual);
        tv_Deposito = (TextView) findViewById(R.id.tv_Deposito);
        tv_Monthly = (TextView) findViewById(R.id.tv_Monthly);
        tv_VA = (TextView) findViewById(R.id.tv_VA);

        // The "" + prefix shows a null field as the text "null" rather than passing null to
        // setText.
        if (user != null) {
            tv_NickName.setText(""+user.nickname);
            tv_NameRegister.setText(""+user.name);
            tv_Pekerjaan.setText(""+user.pekerjaan);
            tv_IdentityCardRegister.setText(""+user.identity_card);
            tv_AddrIdentityCardRegister.setText(""+user.address_identity_card);
            tv_AddressNow.setText(""+user.address_now);
            tv_GolonganDarah.setText(""+user.golongan_darah);
            tv_Email.setText(""+user.email);
            tv_TelephoneNumberRegister.setText(""+user.telephone_number);
            tv_InIndonesia.setText(""+user.masuk_indonesia);
            tv_IzinTinggal.setText(""+user.izin_tinggal);
            tv_Gender.setText(""+user.gender);
            tv_Dateofbirth.setText(""+user.date_of_birth);
            tv_Debit.setText(""+user.nokartu_bni);
            // Picasso loads the image and imageKTP values into the two ImageViews asynchronously,
            // so the images may appear after the text.
            Picasso.with(getApplicationContext()).load(user.image).into(iv_profile);
            Picasso.with(getApplicationContext()).load(user.imageKTP).into(iv_passpor);
            tv_Paket.setText(user.nama_paket);
            // The instance comes from the default locale, so the grouping separator follows the
            // device locale. The "#,###" pattern keeps no fraction digits.
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            df.applyPattern("#,###");
            // harga, saldo_mengendap and dipotong_perbulan are expected to be numeric strings. A null or
            // non-numeric value is shown as it is, without formatting.
            tv_Annual.setText("a. Annual : Rp "+ formatAmount(df, user.harga));
            tv_Deposito.setText("b. Deposito : Rp " + formatAmount(df, user.saldo_mengendap));
            tv_Monthly.setText("c. Monthly : Rp " + formatAmount(df, user.dipotong_perbulan));
            tv_VA.setText(user.vanumberbni);
        } else {
            // The Toast uses the application context so it can outlive this screen.
            Toast.makeText(getApplicationContext(), "Failed to View Details", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(UserSudahTerverifikasiDetailActivity.this, UserSudahTerverifikasiActivity.class);
            startActivity(intent);
        }
    }


    /**
     * Parses value as a double and formats it with df. For example, "1500000" becomes "1,500,000"
     * under a comma-grouping locale, and "1500.75" rounds to "1,501". Double.parseDouble throws
     * NullPointerException on null and NumberFormatException on non-numeric text, and both are
     * caught here.
     */
    private String formatAmount(DecimalFormat df, String value) {
        try {
            return df.format(Double.parseDouble(value));
        } catch (NumberFormatException | NullPointerException e) {
            // Reached on a parse failure, so a null value yields the text "null" and other text is
            // returned unchanged.
            return "" + value;
        }
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the list screen, reusing an existing one, and finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this,UserSudahTerverifikasiActivity.class);
            // CLEAR_TOP removes activities above an existing list screen, and SINGLE_TOP delivers
            // this intent to that instance instead of creating a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
