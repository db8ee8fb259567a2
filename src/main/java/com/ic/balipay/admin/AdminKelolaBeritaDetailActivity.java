/*
 * Edits or deletes one news item. onCreate reads the Berita passed by the list, fills the form,
 * loads its first slide image through Universal Image Loader and wires two buttons. Save derives
 * plain text from the editor's HTML, checks the title and text, and posts both forms of the body
 * with the item id and the session email as publisher. Delete asks for confirmation and then posts
 * only the id. Each PostResponseAsyncTask reply counts as success when it contains the word
 * success, which opens the news list; any other reply shows a failure toast and leaves the form as
 * it is.
 */
package com.ic.balipay.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.ic.ConnectivityHelper;
import com.ic.balipay.R;
import com.ic.balipay.UILConfig;
import com.ic.balipay.model.Berita;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Shows the news item picked in AdminKelolaBeritaActivity (extra "berita") with its title,
 * category and HTML body editable. Simpan saves the changes, Hapus deletes the item; both go back
 * to the news list on a "success" response.
 */
public class AdminKelolaBeritaDetailActivity extends AppCompatActivity {
    final String LOG = AdminKelolaBeritaDetailActivity.class.getSimpleName();

    /**
     * This is held for the click handlers, which send its id_berita as txtID.
     */
    private Berita berita;
    SharedPreferences pref;
    /**
     * The email comes from the session preferences and is empty when absent. Save sends it as
     * txtPublisher.
     */
    String email;
    EditText etJudul, etKategori;
    TextView tvWaktuPublish;
    ImageView ivFoto;
    private RichEditor mEditor;
    Button btnSimpan, btnHapus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_kelola_berita_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The retry dialog relaunches this activity with getIntent, which still carries the berita
        // extra, so the same item reopens.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
            myAlertDialog.setTitle("ERROR");
            myAlertDialog.setMessage("Check your internet connection and try again ?");
            myAlertDialog.setPositiveButton("TRY AGAIN",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            myAlertDialog.setCancelable(false);
            myAlertDialog.show();
        }
        // This must run before displayImage below, which needs an initialized loader.
        ImageLoader.getInstance().init(UILConfig.config(this));

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");

        tvWaktuPublish = (TextView) findViewById(R.id.tvWaktuPublish);
        ivFoto = (ImageView) findViewById(R.id.ivFoto);
        etJudul = (EditText) findViewById(R.id.etJudul);
        etKategori = (EditText) findViewById(R.id.etKategori);
        mEditor = (RichEditor) findViewById(R.id.editor);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);
        btnHapus = (Button) findViewById(R.id.btnHapus);

        berita = (Berita) getIntent().getSerializableExtra("berita");
        // A missing extra opens the list and returns before the views are filled or the buttons
        // are wired, so no handler can run with a null berita.
        if (berita == null) {
            Toast.makeText(this, "Fail, See News Details", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, AdminKelolaBeritaActivity.class);
            startActivity(intent);
            return;
        }

        tvWaktuPublish.setText("" + berita.waktu_publish);
        // Title, category and body fall back to empty text when null, so the form never shows the
        // word null in them.
        etJudul.setText(berita.judul_berita == null ? "" : berita.judul_berita);
        etKategori.setText(berita.kategori_berita == null ? "" : berita.kategori_berita);
        mEditor.setHtml(berita.isi_berita_html == null ? "" : berita.isi_berita_html);
        // slide_poto1 is passed to the loader as an image URI. The loader fetches it
        // asynchronously and caches it in memory and on disk, as UILConfig sets.
        ImageLoader.getInstance().displayImage(berita.slide_poto1, ivFoto);

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String judul = etJudul.getText().toString().trim();
                // The editor's HTML falls back to empty before parsing. fromHtml then strips the
                // tags: for example, <p><b>Hi</b></p> becomes Hi. A body made only of tags or
                // spaces trims to empty and is rejected below.
                String isiHtml = mEditor.getHtml() == null ? "" : mEditor.getHtml();
                String isi = HtmlCompat.fromHtml(isiHtml, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();

                // The title is checked before the body, so when both are empty only the title
                // error shows.
                if (judul.isEmpty()) {
                    etJudul.setError("News title is empty");
                    etJudul.requestFocus();
                    return;
                }
                if (isi.isEmpty()) {
                    Toast.makeText(AdminKelolaBeritaDetailActivity.this, "News content is empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                // The id ties the update to the existing row. The title and plain text go out
                // trimmed, while the HTML body is sent exactly as the editor gave it.
                postData.put("txtID", "" + berita.id_berita);
                postData.put("txtJudul", judul);
                postData.put("txtKategori", "" + etKategori.getText().toString().trim());
                postData.put("txtIsi", isi);
                postData.put("txtIsiHtml", isiHtml);
                postData.put("txtPublisher", "" + email);
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(AdminKelolaBeritaDetailActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // This is a substring test: a reply of success, or any longer text
                        // containing it, counts. Other replies keep the form filled for another
                        // try.
                        if (s.contains("success")) {
                            Toast.makeText(AdminKelolaBeritaDetailActivity.this, "Success, Edit News", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AdminKelolaBeritaDetailActivity.this, AdminKelolaBeritaActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AdminKelolaBeritaDetailActivity.this, "Failed, Edit News", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("http://api-host.example/ic/balipay-android/update_berita.php");
            }
        });

        btnHapus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is posted until YES is pressed; NO only dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(AdminKelolaBeritaDetailActivity.this);
                builder.setMessage("Are you sure you want to delete this news ?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        // A delete sends only the id and the mobile flag; any edits typed into the
                        // form are ignored.
                        postData.put("txtID", "" + berita.id_berita);
                        postData.put("mobile", "android");

                        PostResponseAsyncTask task = new PostResponseAsyncTask(AdminKelolaBeritaDetailActivity.this, postData, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                if (s.contains("success")) {
                                    Toast.makeText(AdminKelolaBeritaDetailActivity.this, "Success, Delete News", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(AdminKelolaBeritaDetailActivity.this, AdminKelolaBeritaActivity.class);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(AdminKelolaBeritaDetailActivity.this, "Failed, Delete News", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        task.execute("http://api-host.example/ic/balipay-android/delete_berita.php");
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the news list and finishes this screen, dropping unsaved edits.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, AdminKelolaBeritaActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
