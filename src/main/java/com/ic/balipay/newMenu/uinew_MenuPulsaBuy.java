/*
 * Shows the user's phone number, full balance and a balance reduced by a fixed 100000 on a pulse
 * top-up menu, and sends the user to one operator's purchase screen per button. Each operator
 * button first blanks the stored product code, phone number and price in the shared session
 * preferences, so the chosen screen opens with no earlier selection. The history button instead
 * stores a choice flag and blank report date keys before opening the history screen. All screens
 * share the same session preferences file, so this activity and the ones it starts communicate
 * only through those keys.
 */
package com.ic.balipay.newMenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.binary.Hex;
import com.ic.balipay.R;

import java.text.DecimalFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class uinew_MenuPulsaBuy extends AppCompatActivity {

    final String LOG = uinew_MenuPulsaBuy.class.getSimpleName();

    Toolbar toolbar;
    LinearLayout btn_pulsa_telkomsel,btn_pulsa_byu,btn_pulsa_tri,btn_pulsa_indosat,btn_pulsa_xl,btn_pulsa_smartfreen,btn_pulsa_axis;
    ImageView btn_history;
    Button btn_ok;
    TextView txt_vanumber,tvSaldoAktif;
    TextView txt_SALDO;
    /**
     * Usable balance: the stored balance minus a fixed 100000, computed once in onCreate.
     */
    Double SaldoPengirim_Paket;

    String telepon;
    String vanumber;
    String saldoVA;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_buy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The editor is created once here and reused by every click handler below; each handler
        // calls apply, which writes asynchronously.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        telepon = pref.getString("telephone_number","");
        vanumber = pref.getString("vanumber","");
        // saldoVA must hold a numeric string, because it is parsed below; Double.parseDouble
        // throws NumberFormatException on the empty default.
        saldoVA = pref.getString("saldoVA","");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        btn_pulsa_axis = findViewById(R.id.btn_pulsa_axis);
        btn_pulsa_telkomsel = findViewById(R.id.btn_pulsa_telkomsel);
        btn_pulsa_byu = findViewById(R.id.btn_pulsa_byu);
        btn_pulsa_tri = findViewById(R.id.btn_pulsa_tri);
        btn_pulsa_indosat = findViewById(R.id.btn_pulsa_indosat);
        btn_pulsa_xl = findViewById(R.id.btn_pulsa_xl);
        btn_pulsa_smartfreen = findViewById(R.id.btn_pulsa_smartfreen);
        btn_history = findViewById(R.id.btn_history);
        btn_ok = findViewById(R.id.btn_ok);
        txt_vanumber = findViewById(R.id.txt_vanumber);
        tvSaldoAktif = findViewById(R.id.tvSaldoAktif);
        txt_SALDO = findViewById(R.id.txt_SALDO);


        // The pattern groups thousands and drops decimals, and the separator comes from the
        // default locale, e.g. 1250000.0 shows as 1,250,000 where the locale uses commas.
        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
        formatter.applyPattern("#,###");

        txt_vanumber.setText(telepon + "");
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));

        // Example: saldoVA "250000" gives 150000, shown as Rp. 150,000; a balance below 100000,
        // such as 50000, gives -50000 and shows Rp. -50,000.
        SaldoPengirim_Paket = (Double.parseDouble(saldoVA) - 100000);

        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));

        btn_pulsa_axis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaBuy.this, uinew_MenuPulsaAxis.class);

                // Blanking these keys matters because the operator screens read sku_code, price
                // and nomor_telepon from preferences in onCreate and would otherwise show a
                // product or number left from an earlier visit.
                editor.putString("sku_code", "");
                editor.putString("nomor_telepon","");
                editor.putString("price","");
                editor.apply();

                // With CLEAR_TOP, if the target activity is already in the task, the activities
                // above it are finished instead of stacking a second copy.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_pulsa_telkomsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaBuy.this, uinew_MenuPulsaTelkomsel.class);

                editor.putString("sku_code", "");
                editor.putString("nomor_telepon","");
                editor.putString("price","");
                editor.apply();

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_pulsa_byu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.putString("sku_code", "");
                editor.putString("nomor_telepon","");
                editor.putString("price","");
                editor.apply();

                Intent i = new Intent(uinew_MenuPulsaBuy.this, uinew_MenuPulsaByu.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_pulsa_tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaBuy.this, uinew_MenuPulsaTri.class);

                editor.putString("sku_code", "");
                editor.putString("nomor_telepon","");
                editor.putString("price","");
                editor.apply();

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_pulsa_indosat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaBuy.this, uinew_MenuPulsaIndosat.class);

                editor.putString("sku_code", "");
                editor.putString("nomor_telepon","");
                editor.putString("price","");
                editor.apply();

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_pulsa_xl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaBuy.this, uinew_MenuPulsaXl.class);

                editor.putString("sku_code", "");
                editor.putString("nomor_telepon","");
                editor.putString("price","");
                editor.apply();

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_pulsa_smartfreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaBuy.this, uinew_MenuPulsaSmartFreen.class);

                editor.putString("sku_code", "");
                editor.putString("nomor_telepon","");
                editor.putString("price","");
                editor.apply();

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaBuy.this,  uinew_MenuHistoryPulsa.class);

                // The history screen gets its options only through these preference keys, so they
                // are written before it starts.
                editor.putString("pilihan", "1");
                editor.putString("tanggal_laporan_dari_rentang","");
                editor.putString("tanggal_laporan_dari_sampai","");
                editor.apply();

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
    }

    /**
     * Returns the HMAC-SHA256 of message keyed by secret as a hex string, or an empty string if
     * any step throws, since the catch swallows the exception and the initial value is returned.
     */
    public String HMAC_SHA256(String secret, String message) {
        String hash = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            // getBytes without an argument uses the platform default charset, so key and message
            // bytes depend on it for non-ASCII text.
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            // A 32-byte MAC becomes 64 lowercase hex characters.
            hash = Hex.encodeHexString(sha256_HMAC.doFinal(message.getBytes()));
        } catch (Exception e) {
        }
        return hash.trim();
    }

    /**
     * Makes the toolbar's up arrow behave like the back button; returning true marks the
     * navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
