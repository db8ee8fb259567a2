/*
 * Shows a list of items fetched from a server and opens a detail screen for a tapped row. onCreate
 * checks connectivity, reads session values for logging and initialises the image loader. It then
 * starts a POST request with this activity as the callback. processFinish parses the JSON reply
 * into Berita objects, binds four row views through a FunDapter and installs the click handler.
 * The parsed list is shared by the adapter and the click handler, so row positions map straight to
 * list entries. Back goes to Menu7Activity rather than the previous screen.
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class IndosatActivity extends AppCompatActivity implements AsyncResponse {
    /**
     * Log tag used by every Log.d call in this class.
     */
    final String LOG = "Menu2";
    String email;
    SharedPreferences pref;
    private FunDapter<Berita> adapter;
    private ListView lvBerita;
    /**
     * Stays null until processFinish parses the server reply; the click handler indexes into it by
     * row position, matching the adapter built over the same list.
     */
    private ArrayList<Berita> beritaArrayList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indosat);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The dialog cannot be dismissed, so TRY AGAIN is the only way out; it finishes and
        // restarts this activity with its original intent. onCreate keeps running behind the
        // dialog, so the request below is still sent while offline.
        if (!ConnectivityHelper.isConnectedToNetwork(IndosatActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(IndosatActivity.this);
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
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        // Missing keys read as an empty string; email and nik are only logged here, and email is
        // also kept in the field.
        String j = pref.getString("email", "");
        Log.d(LOG, j);
        Log.d(LOG, pref.getString("nik", ""));
        email=j;
        // The shared ImageLoader must be initialised before processFinish binds rows, because the
        // row image loader calls displayImage on it.
        ImageLoader.getInstance().init(UILConfig.config(IndosatActivity.this));

        // Passing this as the AsyncResponse makes processFinish receive the raw reply body.
        new PostResponseAsyncTask(this, this)
                .execute("http://catalog.example/ic/balipay-android/admin_list_indosat.php");
        // Looked up after the request starts; processFinish sets the adapter on this view.
        lvBerita = (ListView) findViewById(R.id.listBerita);
    }

    @Override
    public void processFinish(String result) {
        // Each JSON object in the reply becomes one Berita, and the resulting list is the single
        // source for both the rows and the click handler.
        beritaArrayList = new JsonConverter<Berita>().toArrayList(result, Berita.class);
        BindDictionary<Berita> dictionary = new BindDictionary<>();
        // The row title shows nomor and the subtitle shows judul, each bound by view id in
        // layout_list_indosat.
        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.nomor;
            }
        });

        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.judul;
            }
        });


        dictionary.addStringField(R.id.tvHarga, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                // harga is parsed as a double and grouped in thousands with the default locale's
                // separator, so 15000 becomes Rp. 15,000 in an English locale; a harga that is not
                // numeric makes parseDouble throw NumberFormatException.
                DecimalFormat myFormatter = (DecimalFormat) NumberFormat.getInstance();
                myFormatter.applyPattern("#,###");
                return "Rp. " + myFormatter.format(Double.parseDouble(item.harga));
            }
        });



        // The first slide image URL goes to the shared ImageLoader; padding is cleared and view
        // bounds are adjusted so the image keeps its aspect ratio in the row.
        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.slide_poto1;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView iv_bus_logo) {
                ImageLoader.getInstance().displayImage(url, iv_bus_logo);
                iv_bus_logo.setPadding(0, 0, 0, 0);
                iv_bus_logo.setAdjustViewBounds(true);
            }
        });
        adapter = new FunDapter<>(IndosatActivity.this, beritaArrayList, R.layout.layout_list_indosat, dictionary);
        lvBerita.setAdapter(adapter);
        lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Berita berita = beritaArrayList.get(position);
                // Connectivity is checked again at tap time; when offline, the same non-cancelable
                // retry dialog as in onCreate restarts the screen.
                if (ConnectivityHelper.isConnectedToNetwork(IndosatActivity.this)) {
                    Log.d(LOG, "connected: ");
                    Intent intent = new Intent(IndosatActivity.this, IndosatDetailActivity.class);
                    // Every field is passed as a string extra by concatenating with an empty
                    // string, so an id of 7 arrives as 7 and a null field arrives as null.
                    intent.putExtra("id_services", "" + berita.id_services);
                    intent.putExtra("judul", "" + berita.judul);
                    intent.putExtra("keterangan", "" + berita.keterangan);
                    intent.putExtra("harga", "" + berita.harga);
                    intent.putExtra("nomor", "" + berita.nomor);
                    intent.putExtra("slide_poto1", "" + berita.slide_poto1);
                    intent.putExtra("slide_poto2", "" + berita.slide_poto2);
                    intent.putExtra("slide_poto3", "" + berita.slide_poto3);
                    intent.putExtra("slide_poto4", "" + berita.slide_poto4);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(IndosatActivity.this);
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
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes back; Menu7Activity opens and this screen is finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myIntent = new Intent(this, Menu7Activity.class);
            startActivity(myIntent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
