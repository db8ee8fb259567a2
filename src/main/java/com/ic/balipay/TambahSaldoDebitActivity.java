/*
 * Hosts the debit top-up screen. onCreate wires two buttons, and each one builds a fresh fragment
 * and hands it to tampilkan, which swaps it into frameDebit. The cashless fragment is placed only
 * on a fresh start. After a recreation, the fragment manager restores whichever fragment was
 * showing. When there is no network, a blocking dialog offers to restart the activity, and the
 * button setup still runs underneath it.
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
 * Adds balance to the linked debit card, either from the cashless balance or from Kaya points.
 * Each button puts its fragment in the frame below; the cashless one shows first.
 */
public class TambahSaldoDebitActivity extends AppCompatActivity {
    final String LOG = TambahSaldoDebitActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_saldo_debit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be cancelled by back or by touching outside it. Its only button
        // finishes this activity and relaunches it with its original intent.
        if (!ConnectivityHelper.isConnectedToNetwork(TambahSaldoDebitActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TambahSaldoDebitActivity.this);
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

        Button btnDariCashless = (Button) findViewById(R.id.btnDariCashless);
        Button btnDariKaya = (Button) findViewById(R.id.btnDariKaya);

        btnDariCashless.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click creates a new fragment instance, so pressing the same button again
                // replaces the current form with an empty one.
                tampilkan(new DebitDariCashlessFragment());
            }
        });
        btnDariKaya.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tampilkan(new DebitDariKayaFragment());
            }
        });

        // This is skipped when restoring, because the fragment manager re-adds the saved fragment
        // itself. Replacing it here would throw away its restored state.
        if (savedInstanceState == null) {
            tampilkan(new DebitDariCashlessFragment());
        }
    }

    private void tampilkan(Fragment fragment) {
        // replace removes any fragment already in frameDebit before adding the new one, so only
        // one form shows at a time. The commit is scheduled and takes effect after this method
        // returns.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameDebit, fragment)
                .commit();
    }

    /**
     * Back opens MainActivity and consumes the key.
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
