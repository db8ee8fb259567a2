/*
 * Collects a destination phone number for an internet data top-up and opens the internet price
 * list. The trimmed number is rejected with a toast when empty. Otherwise it is saved in the
 * session preferences under beliinternetnomorponsel, a different key from the GSM screen, before
 * IsiUlangInternetHargaActivity starts. Unlike the GSM screen, it does not lock orientation. The
 * up arrow is enabled after the connectivity check, whose non-cancelable dialog only offers a
 * restart.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.cashless.IsiUlangInternetHargaActivity;

public class IsiUlangInternetActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi_ulang_internet);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Setup continues behind the dialog, so the button is wired even while offline.
        if (!ConnectivityHelper.isConnectedToNetwork(IsiUlangInternetActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(IsiUlangInternetActivity.this);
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
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The price list reads the target number from the session.
        final EditText etNomerTelepon = (EditText) findViewById(R.id.etNomerTelepon);
        Button btnLanjut = (Button) findViewById(R.id.btnLanjut);
        btnLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces is treated as empty.
                String nomor = etNomerTelepon.getText().toString().trim();
                if (nomor.isEmpty()) {
                    Toast.makeText(IsiUlangInternetActivity.this, "Nomor Ponsel Tujuan Masih Kosong !", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The number must be stored before startActivity because the next screen reads it
                // from this session file; apply updates the in-memory copy immediately.
                getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE).edit()
                        .putString("beliinternetnomorponsel", nomor).apply();
                startActivity(new Intent(IsiUlangInternetActivity.this, IsiUlangInternetHargaActivity.class));
            }
        });
    }
}
