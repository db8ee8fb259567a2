/*
 * Shows three buttons, and each one starts its purchase screen without finishing this menu, so
 * back from those screens lands here again. On create it first checks connectivity and, when
 * offline, puts a non-cancellable dialog on top whose only button restarts this screen with the
 * same intent. Back from the menu leaves through MainActivity rather than through the normal back
 * stack.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;

/**
 * Buy menu: PLN token, airtime top-up and internet package top-up.
 */
public class Menu3cActivity extends AppCompatActivity {
    /**
     * Log tag; nothing in this class logs with it.
     */
    final String LOG = "Menu3c";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu3c);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force portrait mode
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enable back button

        // Setup below still runs when offline; the dialog only covers the screen.
        if (!ConnectivityHelper.isConnectedToNetwork(Menu3cActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Menu3cActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // finish() before startActivity(getIntent()) swaps this screen for a fresh
                    // copy, which runs the connectivity check again.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Looked up in the layout set just above, so setContentView must come before these calls.
        Button btnTokenPln = (Button) findViewById(R.id.btnTokenPln);
        Button btnIsiUlangGsm = (Button) findViewById(R.id.btnIsiUlangGsm);
        Button btnIsiUlangInternet = (Button) findViewById(R.id.btnIsiUlangInternet);

        // This screen is not finished here, so the menu stays under the purchase screen.
        btnTokenPln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu3cActivity.this, TokenPlnPrabayarActivity.class);
                startActivity(intent);
            }
        });
        btnIsiUlangGsm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu3cActivity.this, IsiUlangGsmActivity.class);
                startActivity(intent);
            }
        });
        btnIsiUlangInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Menu3cActivity.this, IsiUlangInternetActivity.class);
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
            // Back does not simply pop to whatever screen lies below; it always goes to
            // MainActivity.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
