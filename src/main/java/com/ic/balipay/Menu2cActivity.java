/*
 * Offers three payment entries, each a button that starts one activity from com.ic.cashless.
 * btnInvoice opens CashlessBayarTagihanInvoiceActivity, btnInvoiceKartuKredit opens
 * BayarDenganKartuKreditListActivity, and the button with id btnScanPembayaran, held as
 * btnTagihan, opens CashlessBayarInvoiceQrcodeActivity. onCreate first checks connectivity and,
 * when offline, shows a non-cancelable dialog that restarts the screen, while the rest of setup
 * still runs beneath it.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.cashless.BayarDenganKartuKreditListActivity;
import com.ic.cashless.CashlessBayarInvoiceQrcodeActivity;
import com.ic.cashless.CashlessBayarTagihanInvoiceActivity;

public class Menu2cActivity extends AppCompatActivity {
    final String LOG = "Menu2c";
    SharedPreferences pref;
    String email, password;

    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu2c);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force portrait mode
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enable back button

        // Evaluated only on creation; the retry relaunches with getIntent, so the check runs again
        // on the new instance.
        if (!ConnectivityHelper.isConnectedToNetwork(Menu2cActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Menu2cActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    startActivity(getIntent());
                }
            });
            // Keeps the back key and outside taps from closing the dialog, so retrying is the only
            // way forward while offline.
            builder.setCancelable(false);
            builder.show();
        }

        // Reads the session email and password from the preferences named by R.string.session,
        // defaulting each to an empty string when absent.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");
        password = pref.getString("password", "");

        Button btnInvoice = (Button) findViewById(R.id.btnInvoice);
        Button btnInvoiceKartuKredit = (Button) findViewById(R.id.btnInvoiceKartuKredit);
        // The local name differs from the view id; only the id ties this variable to the layout's
        // button.
        final Button btnTagihan = (Button) findViewById(R.id.btnScanPembayaran);


        // None of the three intents carries extras, so the target activities get nothing from this
        // screen's email or password fields.
        btnInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu2cActivity.this, CashlessBayarTagihanInvoiceActivity.class);
                startActivity(intent);
            }
        });

        btnInvoiceKartuKredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu2cActivity.this, BayarDenganKartuKreditListActivity.class);
                startActivity(intent);
            }
        });

        btnTagihan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu2cActivity.this, CashlessBayarInvoiceQrcodeActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Back opens MainActivity with no intent flags, finishes this screen and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
