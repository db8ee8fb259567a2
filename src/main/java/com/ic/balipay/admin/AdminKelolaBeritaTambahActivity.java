/*
 * Publishes a new news item. onCreate takes the admin email from the session preferences and sets
 * up the rich editor. The save button derives plain text from the editor's HTML and checks the
 * title and text. It then posts the title, category, both body forms, the publisher and a mobile
 * flag through PostResponseAsyncTask. A reply containing success opens the news list; any other
 * reply shows a failure toast and keeps the form filled.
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.text.HtmlCompat;

import com.ic.ConnectivityHelper;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Form that publishes a news item: title, category and an HTML body written in the rich editor.
 * On a "success" response it goes back to the news list.
 */
public class AdminKelolaBeritaTambahActivity extends AppCompatActivity {
    final String LOG = AdminKelolaBeritaTambahActivity.class.getSimpleName();

    SharedPreferences pref;
    String email;
    EditText etJudul, etKategori;
    private RichEditor mEditor;
    Button btnSimpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_kelola_berita_tambah);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The retry dialog relaunches this activity, which gives an empty form again. The setup
        // below still runs while the dialog shows.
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

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        // The admin who writes the item is sent as its publisher.
        email = pref.getString("email", "");

        etJudul = (EditText) findViewById(R.id.etJudul);
        etKategori = (EditText) findViewById(R.id.etKategori);
        mEditor = (RichEditor) findViewById(R.id.editor);
        btnSimpan = (Button) findViewById(R.id.btnSimpan);

        // This placeholder is shown only while the editor is empty.
        mEditor.setPlaceholder("Isi Berita");

        btnSimpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String judul = etJudul.getText().toString().trim();
                // getHtml gives null until something has been written in the editor.
                String isiHtml = mEditor.getHtml() == null ? "" : mEditor.getHtml();
                // fromHtml drops the tags: for example, <p>Hello <b>world</b></p> gives Hello
                // world. Trimming turns a body of only tags or whitespace into an empty string,
                // which the check below rejects.
                String isi = HtmlCompat.fromHtml(isiHtml, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim();

                // The title is checked first, so when both are empty only the title error shows,
                // and the body toast waits for the next try.
                if (judul.isEmpty()) {
                    etJudul.setError("News title is empty");
                    etJudul.requestFocus();
                    return;
                }
                if (isi.isEmpty()) {
                    Toast.makeText(AdminKelolaBeritaTambahActivity.this, "News content is empty", Toast.LENGTH_SHORT).show();
                    return;
                }

                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtJudul", judul);
                // The category is optional; an empty field is sent as an empty string.
                postData.put("txtKategori", "" + etKategori.getText().toString().trim());
                // isi_berita is the plain text the list shows, isi_berita_html the body the
                // detail screens render.
                postData.put("txtIsi", isi);
                postData.put("txtIsiHtml", isiHtml);
                postData.put("txtPublisher", "" + email);
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(AdminKelolaBeritaTambahActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Any reply that contains success anywhere counts as published. On any
                        // other reply the form stays filled, and pressing save again posts the
                        // item again.
                        if (s.contains("success")) {
                            Toast.makeText(AdminKelolaBeritaTambahActivity.this, "Success, Add News", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(AdminKelolaBeritaTambahActivity.this, AdminKelolaBeritaActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(AdminKelolaBeritaTambahActivity.this, "Failed, Add News", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // This runs asynchronously; processFinish gets the reply text once the post
                // completes.
                task.execute("http://api-host.example/ic/balipay-android/insert_berita.php");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back discards the form and opens the news list.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, AdminKelolaBeritaActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
