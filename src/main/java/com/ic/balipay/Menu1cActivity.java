/*
 * Presents two transfer choices, each button starting its own activity: TransferActivity or
 * TransferAntarBankCekActivity. Before wiring them, onCreate checks connectivity through
 * ConnectivityHelper. When offline it shows a dialog that cannot be cancelled, whose only button
 * restarts this screen, and the setup below still runs behind it. Session email and password are
 * read from the preferences named by R.string.session.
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

public class Menu1cActivity extends AppCompatActivity {
    final String LOG = "Menu1c";
    SharedPreferences pref;
    String email, password;

    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu1c);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force portrait mode
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line above, which is why it is
        // called only after setSupportActionBar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enable back button

        // Checked only once, at creation; losing the connection later is not detected on this
        // screen.
        if (!ConnectivityHelper.isConnectedToNetwork(Menu1cActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Menu1cActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finishing and then relaunching with the same intent reruns onCreate, so the
                    // dialog reappears on each retry while still offline.
                    finish();
                    startActivity(getIntent());
                }
            });
            // Non-cancelable, so neither the back key nor an outside tap closes it and the retry
            // button is the only way out.
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");
        password = pref.getString("password", "");

        // Both buttons start their targets with no extras, so the email and password read above
        // are not passed on.
        Button btnAntarCashless = (Button) findViewById(R.id.btnAntarCashless);
        Button btnAntarBank = (Button) findViewById(R.id.btnAntarBank);


        btnAntarCashless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu1cActivity.this, TransferActivity.class);
                startActivity(intent);
            }
        });
        btnAntarBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu1cActivity.this, TransferAntarBankCekActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Back opens MainActivity, finishes this screen and consumes the key.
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
