/*
 * Loads one product category, passed in the launching intent as a serialized Store, fills the form
 * from it and posts the edited name and description back to the server, keyed by the category id.
 * Inside onCreate the views are bound before the extra is read. The extra is checked before any
 * field is filled, and only then is the send button wired, so its handler can use store without
 * another null check. The server reply is matched as text. On a match a new category list activity
 * is started; otherwise a failure toast is shown and the form keeps the edits.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.balipay.R;
import com.ic.balipay.UILConfig;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * Shows the product category tapped in CashlessProductCategoryActivity (extra "store") with its
 * name and description editable. On a "success" response it goes back to the category list.
 */
public class CashlessProductCategoryDetailActivity extends AppCompatActivity {
    final String LOG = CashlessProductCategoryDetailActivity.class.getSimpleName();
    /**
     * Category being edited, taken from the "store" extra; its id_produk_kategori is the key the
     * update is sent with.
     */
    private Store store;
    EditText etNama, etKeterangan;
    TextView tvWaktuPublish;
    ImageView ivFoto;
    Button btnKirim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_product_category_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sets up the shared image loader before displayImage below uses it for the category
        // photo.
        ImageLoader.getInstance().init(UILConfig.config(CashlessProductCategoryDetailActivity.this));

        if (ConnectivityHelper.isConnectedToNetwork(CashlessProductCategoryDetailActivity.this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessProductCategoryDetailActivity.this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            // The dialog cannot be cancelled, so the only way on is this button: finish plus
            // startActivity(getIntent()) relaunches this screen with the same intent and therefore
            // the same extra.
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

        ivFoto = (ImageView) findViewById(R.id.ivFoto);
        tvWaktuPublish = (TextView) findViewById(R.id.tvWaktuPublish);
        etNama = (EditText) findViewById(R.id.etNama);
        etKeterangan = (EditText) findViewById(R.id.etKeterangan);
        btnKirim = (Button) findViewById(R.id.btnKirim);

        // Without the extra there is nothing to edit: the list screen is started and onCreate
        // returns before any field or the button listener is set up.
        store = (Store) getIntent().getSerializableExtra("store");
        if (store == null) {
            Toast.makeText(this, "Gagal", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, CashlessProductCategoryActivity.class);
            startActivity(i);
            return;
        }

        // waktu_buat is shown as it stands; through string concatenation a null value reads as
        // "Waktu buat: null".
        tvWaktuPublish.setText("Waktu buat: " + store.waktu_buat);
        etNama.setText(store.nama_produk_kategori == null ? "" : store.nama_produk_kategori);
        etKeterangan.setText(store.keterangan == null ? "" : store.keterangan);
        ImageLoader.getInstance().displayImage(store.foto, ivFoto);

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name is required. Trimming makes a name of only spaces count as empty,
                // while the description may be left blank.
                if (etNama.getText().toString().trim().isEmpty()) {
                    etNama.setError("Nama kategori masih kosong");
                    etNama.requestFocus();
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                // The "" + prefix turns each value into its text form for the form fields; name
                // and description are sent trimmed, the same way the check above reads them.
                postData.put("txtID", "" + store.id_produk_kategori);
                postData.put("txtNama", "" + etNama.getText().toString().trim());
                postData.put("txtKeterangan", "" + etKeterangan.getText().toString().trim());
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessProductCategoryDetailActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Any reply text that contains "success" counts as done; every other
                        // reply, error pages included, goes to the failure toast.
                        if (s.contains("success")) {
                            Toast.makeText(CashlessProductCategoryDetailActivity.this, "Berhasil , Edit Kategori Produk", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(CashlessProductCategoryDetailActivity.this, CashlessProductCategoryActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(CashlessProductCategoryDetailActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://cashless.example/ic/smartvillage-android/smartdesa/update_cashless_toko_produk_kategori.php");
            }
        });
    }
}
