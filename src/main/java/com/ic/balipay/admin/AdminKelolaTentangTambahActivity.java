/*
 * Validates the two fields, posts them with PostResponseAsyncTask and reacts to the text the
 * server sends back. onCreate runs in a fixed order. It sets up the toolbar, then the offline
 * check, whose dialog does not stop the rest. It then finds the form views and sets the save
 * listener, which reads the fields only when tapped. Both the response callback and the back key
 * lead to AdminKelolaTentangActivity.
 */
package com.ic.balipay.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

/**
 * Form that adds an "about" entry (category name and text). On a "success" response it goes back
 * to the list of entries.
 */
public class AdminKelolaTentangTambahActivity extends AppCompatActivity {
    final String LOG = AdminKelolaTentangTambahActivity.class.getSimpleName();

    EditText etNamaKategori, etIsi;
    Button btnSimpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_kelola_tentang_tambah);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, the non-cancelable dialog leaves Try Again as the only way out. That
        // button finishes this instance and starts it again with the same intent, so onCreate and
        // this check run afresh.
        if (!ConnectivityHelper.isConnectedToNetwork(AdminKelolaTentangTambahActivity.this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(AdminKelolaTentangTambahActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        etNamaKategori = (EditText) findViewById(R.id.etNamaKategori);
        etIsi = (EditText) findViewById(R.id.etIsi);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed before checking and sending, so a field holding only
                // spaces counts as empty and "  Sejarah " is sent as "Sejarah".
                String namaKategori = etNamaKategori.getText().toString().trim();
                String isi = etIsi.getText().toString().trim();

                // Checks stop at the first empty field, so each tap shows at most one error marker
                // and moves focus once.
                if (namaKategori.isEmpty()) {
                    etNamaKategori.setError("Category name is empty");
                    etNamaKategori.requestFocus();
                    return;
                }
                if (isi.isEmpty()) {
                    etIsi.setError("About content is empty");
                    etIsi.requestFocus();
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtNamaKategori", namaKategori);
                postData.put("txtIsi", isi);
                postData.put("mobile", "android");

                // The task sends postData to the URL given to execute and later hands the response
                // text to processFinish, so this click returns without waiting for the server.
                PostResponseAsyncTask task = new PostResponseAsyncTask(AdminKelolaTentangTambahActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Any response containing "success" anywhere counts as success. Every
                        // other response, an empty one included, only shows the failure toast and
                        // leaves the form filled for another try.
                        if (s.contains("success")) {
                            Toast.makeText(AdminKelolaTentangTambahActivity.this, "Success, Add About", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AdminKelolaTentangTambahActivity.this, AdminKelolaTentangActivity.class);
                            // This form is not finished here, so it stays on the back stack under
                            // the list.
                            startActivity(intent);
                        } else {
                            Toast.makeText(AdminKelolaTentangTambahActivity.this, "Failed, Add About", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("http://backend.example/ic/balipay-android/insert_tentang.php");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens a new list screen and finishes this form instead of returning to whatever was
        // below it. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent(AdminKelolaTentangTambahActivity.this, AdminKelolaTentangActivity.class);
            startActivity(backIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
