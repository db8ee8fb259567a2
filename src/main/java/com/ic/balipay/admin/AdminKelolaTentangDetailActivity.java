/*
 * Edits one about entry. onCreate takes the Tentang passed by the list, shows its edit or publish
 * time, and fills the category name and text fields. If the extra is missing, it opens the list
 * and wires nothing. Save trims both fields, requires each to be non-empty, and posts the id,
 * name, text and a mobile flag through PostResponseAsyncTask. Any reply containing success counts
 * as done and opens the list.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.balipay.R;
import com.ic.balipay.data.Tentang;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

/**
 * Shows the "about" entry picked in AdminKelolaTentangActivity (extra "tentang") with its category
 * name and text editable. Simpan saves the changes and goes back to the list on "success".
 */
public class AdminKelolaTentangDetailActivity extends AppCompatActivity {
    final String LOG = AdminKelolaTentangDetailActivity.class.getSimpleName();

    /**
     * This is read once from the intent; the save handler sends its id_about as txtID.
     */
    private Tentang tentang;
    TextView tvWaktuEdit;
    EditText etNamaKategori, etIsi;
    Button btnSimpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_kelola_tentang_detail);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Relaunching with getIntent keeps the tentang extra, so the retry reopens the same entry.
        if (!ConnectivityHelper.isConnectedToNetwork(AdminKelolaTentangDetailActivity.this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(AdminKelolaTentangDetailActivity.this);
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

        tvWaktuEdit = (TextView) findViewById(R.id.tvWaktuEdit);
        etNamaKategori = (EditText) findViewById(R.id.etNamaKategori);
        etIsi = (EditText) findViewById(R.id.etIsi);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);

        tentang = (Tentang) getIntent().getSerializableExtra("tentang");
        // Returning here skips wiring the save button, so a save never runs without an entry.
        if (tentang == null) {
            Toast.makeText(this, "Fail, See About Details", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, AdminKelolaTentangActivity.class);
            startActivity(intent);
            return;
        }

        // The last edit time when there is one, otherwise the publish time.
        tvWaktuEdit.setText("" + (tentang.waktu_edit != null ? tentang.waktu_edit : tentang.waktu_publish));
        // Null fields show as empty text, so the user edits a blank field rather than the word
        // null.
        etNamaKategori.setText(tentang.nama_kategori == null ? "" : tentang.nama_kategori);
        etIsi.setText(tentang.isi_about == null ? "" : tentang.isi_about);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String namaKategori = etNamaKategori.getText().toString().trim();
                String isi = etIsi.getText().toString().trim();

                // The name is checked first. Each empty field gets its own inline error and focus,
                // and nothing is posted until both hold text.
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
                // id_about ties the update to the existing row; the name and text go out trimmed.
                postData.put("txtID", "" + tentang.id_about);
                postData.put("txtNamaKategori", namaKategori);
                postData.put("txtIsi", isi);
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(AdminKelolaTentangDetailActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // This is a substring test: a reply of success, or longer text containing
                        // it, passes. Anything else keeps the edits in the form.
                        if (s.contains("success")) {
                            Toast.makeText(AdminKelolaTentangDetailActivity.this, "Success, Edit About", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AdminKelolaTentangDetailActivity.this, AdminKelolaTentangActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AdminKelolaTentangDetailActivity.this, "Failed, Edit About", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("http://backend.example/ic/balipay-android/update_tentang.php");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back drops unsaved edits, opens the list and finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent backIntent = new Intent(AdminKelolaTentangDetailActivity.this, AdminKelolaTentangActivity.class);
            startActivity(backIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
