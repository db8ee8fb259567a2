/*
 * Shows the details of one electricity token purchase. onCreate reads eleven String extras from
 * the starting Intent and splits serial_number on "/" into token, meter, tariff, power and kWh
 * parts. It formats price as rupiah with no decimals and fills the text views. Leaving by the
 * toolbar Up arrow or by the Back key runs onBackPressed and then starts uinew_MenuHistoryLitrik
 * with clear-top and new-task flags; the Back path also calls finish and consumes the key.
 */
package com.ic.balipay.newMenu;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.balipay.R;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

public class uinew_DetailHistoryListrik extends AppCompatActivity {
    final String LOG = uinew_DetailHistoryListrik.class.getSimpleName();

    Toolbar toolbar;
    //deklarasi  data
    String id_token_ppob;
    String reference_id;
    String sku_code;
    String customer_number;
    String price;
    String va_number;
    String status;
    String serial_number;
    String tanggal_buat;
    String waktu_buat;
    String waktu_edit;

    //deklrasi untuk textvieww
    TextView txt_token, txt_total_kwh,txt_tanggal,txt_nomor_meteran,txt_nama_pelanggan,txt_tarifdaya,txt_sku_code_dialog,txt_harga_dialog,txt_status_dialof,txt_serial_number_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_detail_history_listrik);


        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//NAVIGASI
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran just before
        // it; calling these two in the other order would throw NullPointerException.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        //TANGKAP DATA
        Bundle bnd = getIntent().getExtras();

        // With no extras at all every field stays null: the split below then works on the text
        // "null", and Double.parseDouble(price) throws NullPointerException.
        if (bnd != null) {
            id_token_ppob = bnd.getString("id_token_ppob");
            reference_id = bnd.getString("reference_id");
            sku_code = bnd.getString("sku_code");
            customer_number = bnd.getString("customer_number");
            price = bnd.getString("price");
            va_number = bnd.getString("va_number");
            status = bnd.getString("status");
            serial_number = bnd.getString("serial_number");
            tanggal_buat = bnd.getString("tanggal_buat");
            waktu_buat = bnd.getString("waktu_buat");
            waktu_edit = bnd.getString("waktu_edit");

            Log.d(LOG, "customer_number : " + customer_number);
            Log.d(LOG, "sku_code : " + sku_code);
            Log.d(LOG, "reference_id : " + reference_id);
            Log.d(LOG, "price : " + price);
        }

//MEMISAHKAN DATA
// Membagi string
        StringBuilder sb = new StringBuilder();
        // The first five parts are read, and any missing parts are filled with empty strings.
        // split drops trailing empty strings, so "A/B/C/D/" gives only four. "A/B/C/D/E" gives
        // token "A", nomorMeteran "B", tarif "C", daya "D", totalKWH "E". A null serial_number is
        // appended as "null", which is one part.
        sb.append(serial_number);
        String[] split = sb.toString().split("/");
        // copyOf pads a short array with nulls, which the ""+ concatenations below would show as
        // "null", so the fill replaces them with "". The fill runs from split.length to the end,
        // so it does nothing when there are already five or more parts.
        String[] parts = Arrays.copyOf(split, Math.max(split.length, 5));
        Arrays.fill(parts, split.length, parts.length, "");
        String token = parts[0];
        String nomorMeteran = parts[1];
        String tarif = parts[2];
        String daya = parts[3];
        String totalKWH = parts[4];
        System.out.println(token);
        System.out.println(nomorMeteran);
        System.out.println(tarif);
        System.out.println(daya);
        System.out.println(totalKWH);

        String total_harga;
        Locale id = new Locale("id", "id");
        String simbol_rp = NumberFormat.getCurrencyInstance().getCurrency().getSymbol(id);
        // The format string has no specifier, so locale_rp is just the regex character class
        // [Rp\s], which deletes every R, p and whitespace character from the formatted amount.
        String locale_rp = String.format("[Rp\\s]", simbol_rp);
        NumberFormat formatRp = NumberFormat.getCurrencyInstance(id);
        // No fraction digits are kept, so the amount is rounded to a whole rupiah using the
        // formatter's default half-even rounding.
        formatRp.setMaximumFractionDigits(0);
        formatRp.setParseIntegerOnly(true);

        //NYARI IDNYA
        txt_token = (TextView) findViewById(R.id.txt_token);
        txt_total_kwh = (TextView) findViewById(R.id.txt_total_kwh);
        txt_tanggal = (TextView) findViewById(R.id.txt_tanggal);
        txt_nomor_meteran = (TextView)findViewById(R.id.txt_nomor_meteran);
        txt_nama_pelanggan = (TextView)findViewById(R.id.txt_nama_pelanggan);
        txt_tarifdaya = (TextView)findViewById(R.id.txt_tarifdaya);
        txt_sku_code_dialog = (TextView)findViewById(R.id.txt_sku_code_dialog);
        txt_harga_dialog = (TextView)findViewById(R.id.txt_harga_dialog);
        txt_status_dialof = (TextView)findViewById(R.id.txt_status_dialof);
        txt_serial_number_dialog = (TextView)findViewById(R.id.txt_serial_number_dialog);

        txt_token.setText(""+token);
        txt_total_kwh.setText(""+totalKWH);
        txt_tanggal.setText(""+waktu_buat);
        txt_nomor_meteran.setText(""+customer_number);
        // Values go to views by position: txt_nomor_meteran shows customer_number,
        // txt_nama_pelanggan shows the second serial part, and txt_tarifdaya joins the third and
        // fourth parts with "/", which gives just "/" when both are empty.
        txt_nama_pelanggan.setText(""+nomorMeteran);
        txt_tarifdaya.setText(tarif+"/"+daya);
        txt_sku_code_dialog.setText(""+sku_code);
        // Worked case: price "20000" formats to something like "Rp20.000", stripping leaves
        // "20.000", and the label reads "Rp 20.000". A price that is not a number throws
        // NumberFormatException out of onCreate.
        total_harga = "Rp "+formatRp.format(Double.parseDouble(price)).replaceAll(locale_rp,"");
        txt_harga_dialog.setText(total_harga);
        txt_status_dialof.setText(""+status);
        txt_serial_number_dialog.setText(""+serial_number);

    }
    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed runs first, then the history list is started; FLAG_ACTIVITY_CLEAR_TOP
        // closes any activities above an existing list instance in the task instead of stacking a
        // new copy. Returning true marks the Up press as handled.
        Intent newIntent = new Intent(getApplicationContext(), uinew_MenuHistoryLitrik.class);
        // close this activity and return to preview activity (if there is any)
        onBackPressed();
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(newIntent);
        return true;
    }

    // override the onKeyDown() method to catch back button pressed
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent;
        // Only the Back key is taken over, handled like Up plus finish(); returning true keeps the
        // superclass from handling it again, while every other key goes to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            intent = new Intent(getApplicationContext(), uinew_MenuHistoryLitrik.class);
            onBackPressed();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
