/*
 * Loads help articles from a server, shows them in a list and opens one in HelpDetailActivity on a
 * tap. onCreate starts a PostResponseAsyncTask with this activity as the listener, so the body
 * comes back through processFinish. That method converts the body into Berita objects, keeps the
 * list in a field and binds it to a FunDapter. The field and the adapter hold the same list, so a
 * tapped position indexes both. The universal image loader is set up in onCreate before the list
 * can ask for any thumbnail.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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

/**
 * Help list. Articles have the news shape; a tap opens HelpDetailActivity with the extras it
 * reads.
 */
public class Menu5Activity extends AppCompatActivity implements AsyncResponse {
    /**
     * Log tag; nothing in this class logs with it.
     */
    final String LOG = "Menu5";

    private ListView lvHelp;
    /**
     * Set in processFinish and read by the click handler; it is null until the first response
     * arrives, and no row can be tapped before then.
     */
    private ArrayList<Berita> helpArrayList;
    private FunDapter<Berita> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu5);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //force portrait mode
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //enable back button

        // Setup continues when offline, so the request below is still started behind the dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(Menu5Activity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Menu5Activity.this);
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

        // Must run before processFinish binds rows, because each row's image is loaded through
        // ImageLoader.getInstance().
        ImageLoader.getInstance().init(UILConfig.config(this)); //setup imageloader

        lvHelp = (ListView) findViewById(R.id.listHelp);

        // Passing this as the AsyncResponse routes the server body to processFinish below.
        PostResponseAsyncTask task = new PostResponseAsyncTask(Menu5Activity.this, this);
        task.execute("https://api.example/ic/balipay-android/list_help.php");
    }

    @Override
    public void processFinish(String output) {
        // The same list object goes to the field and to the adapter, so row i on screen is
        // helpArrayList.get(i).
        ArrayList<Berita> helpList = new JsonConverter<Berita>().toArrayList(output, Berita.class);
        this.helpArrayList = helpList;

        BindDictionary<Berita> dictionary = new BindDictionary<Berita>();
        // Each addStringField maps a view id in layout_list_berita to one Berita field, filled per
        // row by the adapter.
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
                // The date shown in the list is the tgl field, while waktu_publish is only passed
                // to the detail screen.
                return item.tgl;
            }
        });

        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                // Only the first slide photo becomes the row thumbnail; the other three are used
                // only by the detail screen.
                return item.slide_poto1;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView img) {
                ImageLoader.getInstance().displayImage(url, img);
                // Padding is removed and bounds are adjusted on every load, because list rows are
                // recycled and the setting must hold on each reuse.
                img.setPadding(0, 0, 0, 0); //no padding
                img.setAdjustViewBounds(true); //adjust view to bound
            }
        });

        adapter = new FunDapter<>(this, helpList, R.layout.layout_list_berita, dictionary);
        lvHelp.setAdapter(adapter);

        lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position from the list view indexes the same list the adapter was built
                // from.
                Berita help = helpArrayList.get(i);

                // Connectivity is checked again on each tap, not only at create, because the
                // detail screen needs the network.
                if (ConnectivityHelper.isConnectedToNetwork(Menu5Activity.this)) {
                    Intent intent = new Intent(Menu5Activity.this, HelpDetailActivity.class);
                    // Concatenating with "" turns a null field into the text "null", so every
                    // extra is a non-null string.
                    intent.putExtra("tgl", "" + help.tgl);
                    intent.putExtra("judul_berita", "" + help.judul_berita);
                    intent.putExtra("isi_berita_html", "" + help.isi_berita_html);
                    intent.putExtra("waktu_publish", "" + help.waktu_publish);
                    intent.putExtra("slide_poto1", "" + help.slide_poto1);
                    intent.putExtra("slide_poto2", "" + help.slide_poto2);
                    intent.putExtra("slide_poto3", "" + help.slide_poto3);
                    intent.putExtra("slide_poto4", "" + help.slide_poto4);
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Menu5Activity.this);
                    builder.setTitle("ERROR");
                    builder.setMessage("Check your internet connection and try again ?");
                    builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The outer method's position parameter is shadowed here. Restarting
                            // the screen fetches the whole list again.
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
        // Back always goes to MainActivity instead of popping the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
