/*
 * Runs the connectivity check, then wires each button to tampilkan with a newly created fragment,
 * and shows the cashless fragment only on a first creation. tampilkan replaces whatever is in
 * frameHistori without adding a back-stack entry, so switching between histories builds no
 * history. Back is taken over by onKeyDown.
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
import androidx.fragment.app.Fragment;

import com.ic.ConnectivityHelper;

/**
 * History screen: one button for each account (cashless, debit card, AND@RU) puts that account's
 * history fragment in the frame below. The cashless history shows first.
 */
public class HistoriActivity extends AppCompatActivity {
    final String LOG = HistoriActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_histori);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be dismissed, and TRY AGAIN restarts the screen. The fragment below is
        // still added while offline.
        if (!ConnectivityHelper.isConnectedToNetwork(HistoriActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HistoriActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        Button btnCashless = (Button) findViewById(R.id.btnCashless);
        Button btnDebit = (Button) findViewById(R.id.btnDebit);
        Button btnAndaru = (Button) findViewById(R.id.btnAndaru);

        btnCashless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap makes a new fragment instance, so tapping the history already on screen
                // replaces it and loads it again.
                tampilkan(new CashlessFragment());
            }
        });
        btnDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tampilkan(new DebitFragment());
            }
        });
        btnAndaru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tampilkan(new AndaruFragment());
            }
        });

        // On a restart the fragment manager restores the fragment that was showing.
        if (savedInstanceState == null) {
            tampilkan(new CashlessFragment());
        }
    }

    /**
     * replace() removes the fragment currently in frameHistori. Without addToBackStack, Back
     * cannot step through earlier selections. commit() applies the change asynchronously.
     */
    private void tampilkan(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameHistori, fragment)
                .commit();
    }

    /**
     * Back opens MainActivity and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to MainActivity and consumes the key, so the fragment choice is not kept.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
