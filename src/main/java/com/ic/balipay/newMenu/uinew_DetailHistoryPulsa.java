/*
 * Shows the details of one phone credit purchase. onCreate reads eleven String extras from the
 * starting Intent and formats price as whole rupiah behind an "Rp " prefix. It fills five views
 * with SKU, price, customer number, creation time and status. The toolbar Up arrow and the Back
 * key both call onBackPressed and then start uinew_MenuHistoryPulsa with clear-top and new-task
 * flags; Back also calls finish and returns true.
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
import java.util.Locale;

public class uinew_DetailHistoryPulsa extends AppCompatActivity {
    final String LOG = uinew_DetailHistoryPulsa.class.getSimpleName();

    Toolbar toolbar;
    //deklarasi  data
    String id_log_pulsa;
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

    //deklarasi textview
    TextView txt_sku_code,txt_price,txt_customer_number,txt_waktu_buat,txt_status;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_detail_history_pulsa);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
//NAVIGASI
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This works only after setSupportActionBar above; without that call getSupportActionBar
        // is null and this line throws NullPointerException.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        //TANGKAP DATA
        Bundle bnd = getIntent().getExtras();

        // Missing extras leave every field null; the ""+ concatenations below then show "null",
        // and the price step throws NullPointerException from Double.parseDouble.
        if (bnd != null) {
            id_log_pulsa = bnd.getString("id_log_pulsa");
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

        String total_harga;
        Locale id = new Locale("id", "id");
        String simbol_rp = NumberFormat.getCurrencyInstance().getCurrency().getSymbol(id);
        // The format call has no specifier, so this yields the character class [Rp\s], and
        // replaceAll below removes each R, p and whitespace character from the amount.
        String locale_rp = String.format("[Rp\\s]", simbol_rp);
        NumberFormat formatRp = NumberFormat.getCurrencyInstance(id);
        // Fraction digits are dropped, with the formatter's default half-even rounding to a whole
        // rupiah.
        formatRp.setMaximumFractionDigits(0);
        formatRp.setParseIntegerOnly(true);

        //NYARI IDNYA
        txt_sku_code = (TextView) findViewById(R.id.txt_sku_code);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_customer_number = (TextView)findViewById(R.id.txt_customer_number);
        txt_waktu_buat = (TextView)findViewById(R.id.txt_waktu_buat);
        txt_status = (TextView)findViewById(R.id.txt_status);


        txt_sku_code.setText(""+sku_code);

        // Worked case: price "10000" formats to something like "Rp10.000", stripping leaves
        // "10.000", and "Rp " is prepended to give "Rp 10.000". A non-numeric price throws
        // NumberFormatException here.
        total_harga = "Rp "+formatRp.format(Double.parseDouble(price)).replaceAll(locale_rp,"");
        txt_price.setText(total_harga);
        txt_customer_number.setText(""+customer_number);
        txt_waktu_buat.setText(""+waktu_buat);
        txt_status.setText(""+status);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed runs before the credit history list is started; FLAG_ACTIVITY_CLEAR_TOP
        // brings forward an existing list instance in the task and closes the activities above it.
        // Returning true reports the Up press as handled.
        Intent newIntent = new Intent(getApplicationContext(), uinew_MenuHistoryPulsa.class);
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
        // Only the Back key is consumed, handled like Up plus finish(); returning true stops the
        // superclass from handling it, and other keys go to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            intent = new Intent(getApplicationContext(), uinew_MenuHistoryPulsa.class);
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
