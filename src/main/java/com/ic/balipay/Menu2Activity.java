/*
 * Lists Berita records fetched by a PostResponseAsyncTask and opens BeritaDetailActivity for the
 * tapped one. onCreate checks connectivity, initialises the Universal Image Loader singleton and
 * starts the task with this activity as its AsyncResponse. processFinish then converts the body
 * with JsonConverter, binds four row views through a FunDapter BindDictionary and installs the
 * click handler. The same ArrayList backs both the adapter and beritaArrayList, so a clicked
 * position indexes the matching record.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.ic.ConnectivityHelper;
import com.ic.balipay.model.Berita;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Menu2Activity extends AppCompatActivity implements AsyncResponse {
    final String LOG = "Menu2";
    SharedPreferences pref;
    String email;

    private ListView lvBerita;
    /**
     * Set in processFinish to the very list handed to the adapter; the click handler relies on
     * that identity to map a row position to its record.
     */
    private ArrayList<Berita> beritaArrayList;
    private FunDapter<Berita> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force portrait mode
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enable back button

        // When offline, the dialog's retry finishes and relaunches this screen, but the setup
        // below, including the fetch, still runs beneath the dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(Menu2Activity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Menu2Activity.this);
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

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));
        email = pref.getString("email", "");

        // Has to run before processFinish, because the row image loader calls displayImage on this
        // same singleton.
        ImageLoader.getInstance().init(UILConfig.config(this)); //setup imageloader

        // Passing this as the second argument is what routes the response body into processFinish.
        PostResponseAsyncTask task = new PostResponseAsyncTask(Menu2Activity.this, this);
        task.execute("https://api.example/ic/balipay-android/admin_list_berita.php");

        // processFinish sets the adapter and click listener on lvBerita, so this lookup must stay
        // in onCreate ahead of any result delivery.
        lvBerita = (ListView) findViewById(R.id.listBerita);
    }

    /**
     * Rebuilds everything from one response: a new list, a new dictionary and a fresh adapter that
     * replaces any earlier one on the ListView.
     */
    @Override
    public void processFinish(String output) {
        //variable output adalah hasil return dari post task
        //digunakan untuk menampung JSON, maka perlu di parse terlebih dahulu ke dalam array
        ArrayList<Berita> beritaList = new JsonConverter<Berita>().toArrayList(output, Berita.class);
        this.beritaArrayList = beritaList;

        // Each entry maps a row view id to an extractor; rows show judul_berita, isi_berita and
        // tgl, whereas the detail screen is given isi_berita_html and waktu_publish.
        BindDictionary<Berita> dictionary = new BindDictionary<Berita>();
        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.judul_berita;
            }
        });

        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.isi_berita;
            }
        });

        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.tgl;
            }
        });

        // The extractor supplies slide_poto1 as the URL, and the loader below receives that URL
        // together with the row's ImageView.
        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.slide_poto1;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView img) {
                ImageLoader.getInstance().displayImage(url, img);
                img.setPadding(0, 0, 0, 0); //no padding
                img.setAdjustViewBounds(true); //adjust view to bound
            }
        });

        adapter = new FunDapter<>(this, beritaList, R.layout.layout_list_berita, dictionary);

        //set adapter
        lvBerita.setAdapter(adapter);

        //set ListView ItemClick
        lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i comes straight from the ListView, which has no header rows added, so
                // it equals the index into beritaArrayList.
                Berita berita  = beritaArrayList.get(i);

                // Connectivity is re-checked on every tap, not only at creation.
                if (ConnectivityHelper.isConnectedToNetwork(Menu2Activity.this)) {
                    Log.d(LOG, "connected: ");
                    Intent intent = new Intent(Menu2Activity.this, BeritaDetailActivity.class);
                    // String concatenation turns a null field into the text "null" instead of
                    // leaving the extra unset.
                    intent.putExtra("id_berita", ""+berita.id_berita);
                    intent.putExtra("judul_berita", ""+berita.judul_berita);
                    intent.putExtra("isi_berita_html", ""+berita.isi_berita_html);
                    intent.putExtra("waktu_publish", ""+berita.waktu_publish);
                    intent.putExtra("slide_poto1", ""+berita.slide_poto1);
                    intent.putExtra("slide_poto2", ""+berita.slide_poto2);
                    intent.putExtra("slide_poto3", ""+berita.slide_poto3);
                    intent.putExtra("slide_poto4", ""+berita.slide_poto4);
                    intent.putExtra("tgl", ""+berita.tgl);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Menu2Activity.this);
                    builder.setTitle("ERROR");
                    builder.setMessage("Check your internet connection and try again ?");
                    builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Relaunching with getIntent reruns onCreate, which also starts a new
                            // fetch of the whole list.
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });
    }

    /**
     * Back opens MainActivity, finishes this screen and consumes the key.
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
