/*
 * Fetches a list of items for the session's "jk" value and shows each one with a title, text,
 * formatted price and image, opening a detail screen on tap. onCreate reads the session,
 * initialises the shared ImageLoader and starts a PostResponseAsyncTask with this activity as its
 * callback. processFinish converts the JSON reply into Berita objects, binds their fields to list
 * rows through a FunDapter, and on a tap copies the chosen item's fields into extras for
 * AsuransiDetailActivity.
 */
package com.ic.balipay;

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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class AsuransiActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Fixed tag for every Log call in this activity.
     */
    final String LOG = "Menu2";
    SharedPreferences pref;
    /**
     * jk is sent as the list query value and is empty when the session lacks it.
     */
    String jk, email;

    private ArrayList<Berita> beritaArrayList;
    private ListView lvBerita;
    private FunDapter<Berita> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asuransi);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //cek internet connection
        if (!ConnectivityHelper.isConnectedToNetwork(AsuransiActivity.this)) {
            // When offline, a non-cancelable dialog offers only a restart of this activity;
            // onCreate still continues and starts the request below.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AsuransiActivity.this);
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage("Check your internet connection and try again ?");
            alertDialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        // SHARED PREF
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");
        jk = pref.getString("jk", "");

        // Initialise the ImageLoader
        ImageLoader.getInstance().init(UILConfig.config(this));

        // Passing this activity as the AsyncResponse routes the reply to processFinish below.
        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(AsuransiActivity.this, AsuransiActivity.this);
        // jk is appended to the query string as is, with no encoding.
        taskRead.execute("http://provider-tech.example/ic/balipay-android/list_asuransi.php?jk=" + jk);
        // processFinish sets the adapter and click listener on this view once the reply arrives.
        lvBerita = (ListView) findViewById(R.id.listBerita);
    }

    @Override
    public void processFinish(String s) {
        // The converted list is kept in a field so the click handler can map a row position back
        // to its item.
        JsonConverter<Berita> converter = new JsonConverter<Berita>();
        beritaArrayList = converter.toArrayList(s, Berita.class);
        BindDictionary<Berita> dictionary = new BindDictionary<Berita>();
        // tvJudul shows jk_plan, while tvKeterangan shows judul.
        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita berita, int position) {
                return berita.jk_plan;
            }
        });
        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita berita, int position) {
                return berita.judul;
            }
        });
        dictionary.addStringField(R.id.tvHarga, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita berita, int position) {
                // harga is parsed as a double and grouped with "#,###", e.g. "1500000" becomes
                // "Rp. 1,500,000" where the default locale groups with commas; non-numeric harga
                // throws NumberFormatException.
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                formatter.applyPattern("#,###");
                String hrg = "Rp. " + formatter.format(Double.parseDouble(berita.harga));
                return hrg;
            }
        });
        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita berita, int position) {
                return berita.slide_poto1;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                // Loads the image from the slide_poto1 URL, with no padding and bounds adjusted to
                // keep its aspect ratio.
                ImageLoader.getInstance().displayImage(url, imageView);
                imageView.setPadding(0,0,0,0);
                imageView.setAdjustViewBounds(true);
            }
        });
        adapter = new FunDapter<Berita>(this, beritaArrayList, R.layout.layout_list_indosat, dictionary);
        lvBerita.setAdapter(adapter);
        lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Berita berita = beritaArrayList.get(position);
                // Connectivity is checked again on every tap; offline shows the same restart
                // dialog instead of opening the detail screen.
                if (ConnectivityHelper.isConnectedToNetwork(AsuransiActivity.this)) {
                    Log.d(LOG, "connected: ");
                    Intent goActivity = new Intent(AsuransiActivity.this, AsuransiDetailActivity.class);
                    // Each extra is prefixed with "" so a null field arrives as the text "null"
                    // rather than a missing extra.
                    goActivity.putExtra("id_services", "" + berita.id_services);
                    goActivity.putExtra("judul", "" + berita.judul);
                    goActivity.putExtra("keterangan", "" + berita.keterangan);
                    goActivity.putExtra("harga", "" + berita.harga);
                    goActivity.putExtra("jk_plan", "" + berita.jk_plan);
                    goActivity.putExtra("slide_poto1", "" + berita.slide_poto1);
                    goActivity.putExtra("slide_poto2", "" + berita.slide_poto2);
                    goActivity.putExtra("slide_poto3", "" + berita.slide_poto3);
                    goActivity.putExtra("slide_poto4", "" + berita.slide_poto4);
                    startActivity(goActivity);

                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(AsuransiActivity.this);
                    alertDialog.setTitle("ERROR");
                    alertDialog.setMessage("Check your internet connection and try again ?");
                    alertDialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens Menu7Activity and finishes this one rather than returning to the previous
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent goHome = new Intent(AsuransiActivity.this , Menu7Activity.class);
            startActivity(goHome);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
