/*
 * Shows the stored phone number, the balance and that balance less 100000, then routes to one of
 * four package-data screens or to a history screen. Each package button clears sku_code,
 * nomor_telepon and price in the shared preferences before starting its screen, so the next screen
 * starts with no earlier selection. The history button writes pilihan "1" and clears both range
 * keys, the same keys uinew_MenuHistoryPulsa reads to pick its single-date fetch. HMAC_SHA256 is a
 * standalone helper that returns a hex-encoded HMAC.
 */
package com.ic.balipay.newMenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.binary.Hex;
import com.ic.balipay.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class uinew_MenuPaketData extends AppCompatActivity {
    final String LOG = uinew_MenuPaketData.class.getSimpleName();
    LinearLayout btn_paket_data_indosat, btn_paket_data_telkomsel, btn_paket_data_xl, btn_paket_data_tri;
    ImageView btn_history;
    String telepon, vanumber, saldoVA;
    TextView txt_vanumber, tvSaldoAktif, txt_SALDO;
    Toolbar toolbar;
    /**
     * The stored balance minus a fixed 100000; a balance of 250000 gives 150000, and any balance
     * under 100000 gives a negative figure.
     */
    Double SaldoPengirim_Paket;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_paket_data);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();
        telepon = pref.getString("telephone_number", "");
        vanumber = pref.getString("vanumber", "");
        // saldoVA must hold a decimal number: the "" default, or any non-numeric text, makes
        // Double.parseDouble below throw NumberFormatException inside onCreate.
        saldoVA = pref.getString("saldoVA", "");

        btn_paket_data_indosat = (LinearLayout)findViewById(R.id.btn_paket_data_indosat);
        btn_paket_data_telkomsel = (LinearLayout)findViewById(R.id.btn_paket_data_telkomsel);
        btn_paket_data_xl = (LinearLayout)findViewById(R.id.btn_paket_data_xl);
        btn_paket_data_tri = (LinearLayout)findViewById(R.id.btn_paket_data_tri);
        btn_history = (ImageView)findViewById(R.id.btn_history);

        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO = (TextView)findViewById(R.id.txt_SALDO);

        // The "#,###" pattern groups thousands and drops the fraction, so 1234567.0 prints as
        // "1,234,567" with the default locale's grouping symbol; fractions are rounded half-even.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        txt_vanumber.setText(""+telepon);
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));

        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));

        btn_paket_data_indosat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(uinew_MenuPaketData.this, uinew_MenuPaketData_Indosat.class);
                // Clears the previous package choice so the provider screen opens with nothing
                // preselected; the same three keys are cleared before each of the four provider
                // screens.
                editor.putString("sku_code", "");
                editor.putString("nomor_telepon", "");
                editor.putString("price", "");
                editor.apply();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_paket_data_telkomsel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(uinew_MenuPaketData.this, uinew_MenuPaketData_Telkomsel.class);
                editor.putString("sku_code", "");
                editor.putString("nomor_telepon", "");
                editor.putString("price", "");
                editor.apply();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_paket_data_xl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(uinew_MenuPaketData.this, uinew_MenuPaketData_Xl.class);
                editor.putString("sku_code", "");
                editor.putString("nomor_telepon", "");
                editor.putString("price", "");
                editor.apply();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_paket_data_tri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(uinew_MenuPaketData.this, uinew_MenuPaketData_Tri.class);
                editor.putString("sku_code", "");
                editor.putString("nomor_telepon", "");
                editor.putString("price", "");
                editor.apply();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        btn_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(uinew_MenuPaketData.this, uinew_MenuHistoryPaketData.class);
                // pilihan "1" with both range keys emptied makes a history screen that reads these
                // keys start in single-date mode rather than reusing an earlier range.
                editor.putString("pilihan", "1");
                editor.putString("tanggal_laporan_dari_rentang", "");
                editor.putString("tanggal_laporan_dari_sampai", "");
                editor.apply();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Computes HMAC-SHA256 of message under secret; both strings are turned into bytes with the
     * platform default charset. The 32-byte MAC is returned as 64 lowercase hex characters, and
     * any exception leaves the result as an empty string.
     */
    public String HMAC_SHA256(String secret, String message){
        String hashseq = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            hashseq = Hex.encodeHexString(sha256_HMAC.doFinal(message.getBytes()));
        }catch (Exception e){

        }
        return hashseq.trim();
    }

}
