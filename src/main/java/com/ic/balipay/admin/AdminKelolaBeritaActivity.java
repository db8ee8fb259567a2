/*
 * Admin screen that lists Berita items fetched from a server endpoint. A floating button opens
 * AdminKelolaBeritaTambahActivity, and tapping a row opens AdminKelolaBeritaDetailActivity with
 * that Berita passed as an extra. onCreate warns when offline, initialises Universal Image Loader,
 * reads the session email from shared preferences, and then starts a PostResponseAsyncTask.
 * processFinish converts the JSON response into Berita objects, binds the title, body, publish
 * time and first slide image to each row via FunDapter, and installs the row click handler. Back
 * opens AdminActivity and finishes this screen.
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AdminActivity;
import com.ic.balipay.R;
import com.ic.balipay.UILConfig;
import com.ic.balipay.model.Berita;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AdminKelolaBeritaActivity extends AppCompatActivity implements AsyncResponse {
    final String LOG = AdminKelolaBeritaActivity.class.getSimpleName();

    private FunDapter<Berita> adapter;
    private ArrayList<Berita> beritaArrayList;
    private ListView lvBerita;
    SharedPreferences pref;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_kelola_berita);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add screen is opened without extras, on top of this activity.
                Intent intent = new Intent(AdminKelolaBeritaActivity.this,AdminKelolaBeritaTambahActivity.class);
                startActivity(intent);
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // As on the other screens, the dialog does not stop the rest of onCreate. Its TRY AGAIN
        // button restarts this activity with the same intent.
        if (!ConnectivityHelper.isConnectedToNetwork(this)){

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
        // The process-wide ImageLoader must be initialised before the image loader in
        // processFinish calls displayImage, so this line has to run before the request finishes.
        ImageLoader.getInstance().init(UILConfig.config(this));

        // The session preferences file is named by the session string resource. The email falls
        // back to the given default when the key is absent.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG,pref.getString("email",""));
        email = pref.getString("email","");


        lvBerita = (ListView)findViewById(R.id.lvberita);

        String url = "http://api-host.example/ic/balipay-android/admin_list_berita.php";
        // This activity is the response listener, so the server's reply is passed to
        // processFinish.
        PostResponseAsyncTask listBerita = new PostResponseAsyncTask(this, this);
        listBerita.execute(url);
    }

    @Override
    public void processFinish(String output) {
        JsonConverter<Berita> converter = new JsonConverter<Berita>();
        // The list built here is shared by the adapter and the click handler below.
        beritaArrayList = converter.toArrayList(output, Berita.class);

        BindDictionary<Berita> dict = new BindDictionary<Berita>();

        dict.addStringField(R.id.tvJudul, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.judul_berita;
            }
        });

        dict.addStringField(R.id.tvKeterangan, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                // An ellipsis is appended to isi_berita as received; the text itself is not
                // shortened here.
                return item.isi_berita+"...";
            }
        });

        dict.addStringField(R.id.tvWaktuPublish, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.waktu_publish;
            }
        });

        // The extractor supplies each row's image URL, and the DynamicImageLoader draws that URL
        // into the row's image view.
        dict.addDynamicImageField(R.id.ivFoto, new StringExtractor<Berita>() {
            @Override
            public String getStringValue(Berita item, int position) {
                return item.slide_poto1;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView img) {
                // displayImage loads through the singleton set up in onCreate. Clearing the
                // padding and enabling adjustViewBounds lets the view size itself to the image's
                // aspect ratio.
                ImageLoader.getInstance().displayImage(url,img);
                img.setPadding(0, 0, 0, 0);
                img.setAdjustViewBounds(true);
            }
        });


        adapter = new FunDapter<Berita>(this,beritaArrayList, R.layout.layout_list_berita_admin, dict);
        lvBerita.setAdapter(adapter);

        // The handler is set again on every response. position indexes beritaArrayList, the same
        // list given to the adapter, so a tapped row and its item always match.
        lvBerita.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Berita berita = beritaArrayList.get(position);


                Intent intent = new Intent(AdminKelolaBeritaActivity.this, AdminKelolaBeritaDetailActivity.class);
                // This putExtra call compiles only if Berita is Serializable or Parcelable, which
                // lets the whole object travel to the detail screen.
                intent.putExtra("berita",berita);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts AdminActivity without intent flags, so its effect on the task stack depends
        // on AdminActivity's launch mode. This screen then finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(getIntentFor());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Intent getIntentFor(){
        Intent intent = new Intent(this,AdminActivity.class);
        return intent;
    }
}
