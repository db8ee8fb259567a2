/*
 * Shows the user's data-package purchase history and lets them open one entry. onCreate reads
 * vabni from the session SharedPreferences and starts a PostResponseAsyncTask with that value
 * appended to the list URL. The task hands the response body back through processFinish, which
 * parses it into Histori objects, binds four text fields per row with FunDapter, and opens
 * BeliInternetHistoriDetailActivity when a row is tapped. The historiList field links the adapter
 * and the click listener. Both the toolbar arrow and the Back key lead to
 * IsiUlangInternetActivity.
 */
package com.ic.cashless;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Histori;
import com.ic.balipay.IsiUlangInternetActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;

public class BeliInternetHistoriActivity extends AppCompatActivity implements AsyncResponse {
    /**
     * vabni is the only session value that reaches the request; email is read and logged but not
     * sent.
     */
    String vabni, email;
    final String LOG = BeliInternetHistoriActivity.class.getSimpleName();

    SharedPreferences pref;
    ListView lvHistori;
    private FunDapter<Histori> adapter;
    /**
     * Replaced on every processFinish call and handed to the adapter as is, so a list position
     * maps straight to an index here.
     */
    private ArrayList<Histori> historiList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_internet_histori);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Starts IsiUlangInternetActivity without finishing this one, unlike the Back key handler
        // below, so this screen stays on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeliInternetHistoriActivity.this, IsiUlangInternetActivity.class);
                startActivity(intent);
            }
        });

        // The connected branch does nothing extra, and the offline dialog does not return early,
        // so the list request below is sent either way.
        if(ConnectivityHelper.isConnectedToNetwork(this)){
        }else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing and then starting the same intent rebuilds the screen, which
                    // repeats the connectivity check and the list request.
                    finish();
                    startActivity(getIntent());
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        // Missing keys default to the empty string, so a session without "vanumberbni" sends a URL
        // ending in "vabni=".
        pref = getSharedPreferences(getString(R.string.session),MODE_PRIVATE);
        Log.d(LOG,pref.getString("email",""));
        Log.d(LOG,pref.getString("vanumberbni",""));
        email = pref.getString("email","");
        vabni = pref.getString("vanumberbni","");

        lvHistori = (ListView) findViewById(R.id.listView);

        PostResponseAsyncTask posttask;
        // The activity is both the context and the AsyncResponse delegate, so the task calls
        // processFinish with the response text.
        posttask = new PostResponseAsyncTask(this,this);
        posttask.execute("https://cashless-host.example/ic/app-cashless/list_beli_paket_data.php?vabni="+vabni);
    }

    @Override
    public void processFinish(String output) {
        JsonConverter<Histori> converter = new JsonConverter<Histori>();
        // Each call builds a new list and a new adapter, replacing the earlier ones rather than
        // adding to them.
        historiList = converter.toArrayList(output,Histori.class);

        //bind listview item to histori object
        BindDictionary<Histori> dict = new BindDictionary<>();

        //tanggal transaksi
        dict.addStringField(R.id.tvWaktu, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                return "Tanggal Transaksi : "+histori.tanggal;
            }
        });

        //produk
        dict.addStringField(R.id.tvProduk, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                // Prefixing with "" turns a null deskripsi into the text "null" instead of passing
                // null to the view.
                return ""+histori.deskripsi;
            }
        });

        //No.Meter
        dict.addStringField(R.id.tvNoMeter, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                return "No. Ponsel : "+histori.nomortujuan;
            }
        });

        //total
        dict.addStringField(R.id.tvTotal, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                return "Total : Rp. "+histori.total;
            }
        });

        // Rows use the layout_list_beli_pln_token layout, so every view id bound in dict must
        // exist in that layout.
        adapter = new FunDapter<Histori>(this, historiList, R.layout.layout_list_beli_pln_token, dict);
        lvHistori.setAdapter(adapter);
        lvHistori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Histori selectedHistori = historiList.get(position);
                Intent i = new Intent(BeliInternetHistoriActivity.this, BeliInternetHistoriDetailActivity.class);
                // The detail screen reads this with getSerializableExtra under the same "histori"
                // key, so Histori must stay Serializable and the key names must match.
                i.putExtra("histori", selectedHistori);
                startActivity(i);
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens IsiUlangInternetActivity, finishes this activity and returns true, so the
        // default handling never runs.
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(BeliInternetHistoriActivity.this, IsiUlangInternetActivity.class);;
                startActivity(intent);
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
