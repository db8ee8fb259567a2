/*
 * onCreate sets the toolbar, warns with a blocking dialog when offline, reads the session's email
 * and identity_card and the store id extra, then wires the send button. Each tap checks the
 * trimmed name and the store id, builds the POST body and hands it to PostResponseAsyncTask. The
 * response text alone decides between returning to CashlessProductCategoryActivity and showing a
 * failure toast.
 */
package com.ic.cashless;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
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
 * Form that adds a product category to the store whose id CashlessProductCategoryActivity sends
 * as "KirimIdToko". On a "success" response it goes back to the category list.
 */
public class CashlessProductCategoryAddActivity extends AppCompatActivity {
    final String LOG = CashlessProductCategoryAddActivity.class.getSimpleName();
    /**
     * Read once in onCreate. email and nik become "" when the session lacks them and are still
     * sent.
     */
    String nik, email, getIdToko;
    SharedPreferences pref;
    EditText etNama, etKeterangan;
    Button btnKirim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_product_category_add);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Being offline only shows a non-cancelable dialog whose button finishes this instance and
        // restarts it with the same intent, so the store id extra survives the retry. The form
        // below is still set up.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessProductCategoryAddActivity.this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessProductCategoryAddActivity.this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alertDialogBuilder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        // The preferences file is named by the R.string.session resource, so this screen sees only
        // what was saved under that name with the keys email and identity_card.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");

        // null or empty when the list screen had not loaded its store yet.
        getIdToko = getIntent().getStringExtra("KirimIdToko");

        etNama = (EditText) findViewById(R.id.etNama);
        etKeterangan = (EditText) findViewById(R.id.etKeterangan);
        btnKirim = (Button) findViewById(R.id.btnKirim);

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name is required, after trimming; an empty description is sent as "".
                // The name is checked first, so a missing store is reported only once the name is
                // filled.
                if (etNama.getText().toString().trim().isEmpty()) {
                    etNama.setError("Nama kategori masih kosong");
                    etNama.requestFocus();
                    return;
                }
                // The store id is checked here rather than in onCreate, so the form opens without
                // one but never posts.
                if (getIdToko == null || getIdToko.isEmpty()) {
                    Toast.makeText(CashlessProductCategoryAddActivity.this, "Toko tidak ditemukan", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtIdToko", "" + getIdToko);
                postData.put("txtNama", "" + etNama.getText().toString().trim());
                postData.put("txtKeterangan", "" + etKeterangan.getText().toString().trim());
                postData.put("txtEmail", "" + email);
                postData.put("txtNik", "" + nik);
                // Fixed marker, the same value the admin form sends.
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessProductCategoryAddActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // A response containing "success" anywhere counts as success. Anything
                        // else only shows "Gagal" and keeps the form filled for a retry.
                        if (s.contains("success")) {
                            Toast.makeText(CashlessProductCategoryAddActivity.this, "Berhasil , Tambah Kategori Produk", Toast.LENGTH_SHORT).show();
                            // Starts a new category list with no extras. This form is not finished
                            // and stays beneath it on the back stack.
                            Intent i = new Intent(CashlessProductCategoryAddActivity.this, CashlessProductCategoryActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(CashlessProductCategoryAddActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Sends postData to this endpoint; the reply reaches processFinish above.
                task.execute("https://cashless.example/ic/smartvillage-android/smartdesa/insert_cashless_toko_produk_kategori.php");
            }
        });
    }
}
