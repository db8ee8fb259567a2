/*
 * Displays a statement built entirely from session preference values. No network call is made
 * here, so it shows whatever was stored last, with "" for any key never written. The text labels
 * are copied as they are, and the four totals go through rupiah, which turns a numeric string into
 * grouped rupiah text.
 */
package com.ic.cashless;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.balipay.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Shows the monthly account statement that EStatementActivity has just worked out and saved in
 * the session preferences: holder, period, opening balance, debits, credits and closing balance.
 */
public class EStatementDetailActivity extends AppCompatActivity {

    final String LOG = EStatementDetailActivity.class.getSimpleName();
    SharedPreferences pref;
    TextView tvPeriode, tvNama, tvAlamat, tvNumber, tvSaldoAwal, tvTotalDebit, tvTotalKredit, tvSaldoAkhir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estatement_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, "idbulan: " + pref.getString("idbulan", ""));

        tvPeriode = (TextView) findViewById(R.id.tvPeriode);
        tvNama = (TextView) findViewById(R.id.tvNama);
        tvAlamat = (TextView) findViewById(R.id.tvAlamat);
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvSaldoAwal = (TextView) findViewById(R.id.tvSaldoAwal);
        tvTotalDebit = (TextView) findViewById(R.id.tvTotalDebit);
        tvTotalKredit = (TextView) findViewById(R.id.tvTotalKredit);
        tvSaldoAkhir = (TextView) findViewById(R.id.tvSaldoAkhir);

        tvPeriode.setText("E-Statement " + pref.getString("itembulan", "") + " " + pref.getString("tahun", ""));
        tvNama.setText("Nama : " + pref.getString("hasil_name", ""));
        tvAlamat.setText("Alamat : " + pref.getString("hasil_address_now", ""));
        tvNumber.setText("No. Rekening : " + pref.getString("vanumberbni", ""));
        // Each total is formatted on its own, so a bad value in one does not affect the others.
        tvSaldoAwal.setText("Saldo Awal : " + rupiah(pref.getString("totalawal", "")));
        tvTotalDebit.setText("Total Debit : " + rupiah(pref.getString("totaldebit", "")));
        tvTotalKredit.setText("Total Kredit : " + rupiah(pref.getString("totalkredit", "")));
        tvSaldoAkhir.setText("Saldo Akhir : " + rupiah(pref.getString("totalakhir", "")));
    }

    /**
     * "Rp.1,500,000" for a numeric total. A month without entries can give "", "null" or other
     * text, which is shown as Rp.0.
     */
    private String rupiah(String total) {
        // Grouping follows the device locale. "#,###" keeps no fraction digits, so on an English
        // locale 1500000.6 shows as 1,500,001 and -2500 as -2,500.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        double jumlah;
        try {
            jumlah = Double.parseDouble(total);
        } catch (NumberFormatException | NullPointerException e) {
            jumlah = 0;
        }
        // Exact zero and every parse failure share this branch; a value such as 0.3 skips it and
        // goes through the pattern.
        if (jumlah == 0) {
            return "Rp.0";
        }
        return "Rp." + formatter.format(jumlah);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only closes this screen and returns to whichever one opened it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
