/*
 * Collects a destination phone number for a GSM top-up and moves on to the price list screen. The
 * number is trimmed and rejected with a toast when empty. Otherwise it is stored in the session
 * preferences under belipulsanomorponsel before IsiUlangGsmHargaActivity starts, so the next
 * screen gets it from storage rather than from the intent. A non-cancelable connectivity dialog
 * offers only a retry that restarts this activity.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.cashless.IsiUlangGsmHargaActivity;

public class IsiUlangGsmActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi_ulang_gsm);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // onCreate continues after showing the dialog, so the form below is still wired up while
        // offline.
        if (!ConnectivityHelper.isConnectedToNetwork(IsiUlangGsmActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(IsiUlangGsmActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // The price list reads the target number from the session.
        final EditText etNomerTelepon = (EditText) findViewById(R.id.etNomerTelepon);
        Button btnLanjut = (Button) findViewById(R.id.btnLanjut);
        btnLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty.
                String nomor = etNomerTelepon.getText().toString().trim();
                if (nomor.isEmpty()) {
                    Toast.makeText(IsiUlangGsmActivity.this, "Nomor Ponsel Tujuan Masih Kosong !", Toast.LENGTH_SHORT).show();
                    return;
                }
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so the next screen sees the number when it reads the same session file.
                getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE).edit()
                        .putString("belipulsanomorponsel", nomor).apply();
                startActivity(new Intent(IsiUlangGsmActivity.this, IsiUlangGsmHargaActivity.class));
            }
        });
    }
}
