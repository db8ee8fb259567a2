/*
 * Lists the user's phone credit purchases and opens the detail screen for a tapped row. onCreate
 * reads the virtual account number from the session preferences and starts a PostResponseAsyncTask
 * on a URL that carries it as the vabni query value. The task hands its output to processFinish,
 * which turns the JSON text into Histori objects, binds them to the ListView and attaches the
 * click handler. Up and Back both return to IsiUlangGsmActivity with clear-top and single-top
 * flags and finish this screen.
 */
package com.ic.cashless;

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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Histori;
import com.ic.balipay.IsiUlangGsmActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;

public class BeliPulsaHistoriActivity extends AppCompatActivity implements AsyncResponse {
    final String LOG = BeliPulsaHistoriActivity.class.getSimpleName();
    private ListView lvHistori;
    /**
     * Filled in processFinish and read by the row click listener. That listener is attached in the
     * same method, so no tap can reach it before the list exists.
     */
    private ArrayList<Histori> historiList;
    String email,vabni;
    SharedPreferences pref;
    private FunDapter<Histori> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_pulsa_histori);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up returns to IsiUlangGsmActivity and closes this screen, matching the Back key
                // handling below.
                Intent iHome = new Intent(BeliPulsaHistoriActivity.this, IsiUlangGsmActivity.class);
                // With CLEAR_TOP and SINGLE_TOP, an IsiUlangGsmActivity already in the task has
                // the activities above it removed and is reused instead of a new copy being
                // stacked.
                iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(iHome);
                finish();
            }
        });
        // The dialog does not stop onCreate, so the history request below is still started.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("Informasi")
                    .setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !")
                    .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // restart this screen to retry
                            finish();
                            startActivity(getIntent());
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG,pref.getString("email", ""));
        Log.d(LOG,pref.getString("vanumberbni", ""));
        email = pref.getString("email", "");
        // The value falls back to "" when the key is missing. It is appended to the URL below
        // without URL encoding.
        vabni = pref.getString("vanumberbni", "");
        lvHistori = (ListView) findViewById(R.id.listView);
        // This activity is passed both as the context and as the AsyncResponse whose processFinish
        // receives the task's output.
        PostResponseAsyncTask task2 = new PostResponseAsyncTask(this, this);
        task2.execute("https://portal.vendor.example/ic/vendor-cashless/list_beli_pulsa.php?vabni=" + vabni);
    }

    @Override
    public void processFinish(String output) {
        JsonConverter<Histori> converter = new JsonConverter<Histori>();
        // historiList is replaced on each call. The adapter built below and the click listener
        // both use this same list.
        historiList = converter.toArrayList(output, Histori.class);
        // Each addStringField pairs a view id in the row layout with an extractor that builds that
        // row's text from its Histori.
        BindDictionary<Histori> dict = new BindDictionary<Histori>();
        dict.addStringField(R.id.tvWaktu, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                // For example, a tanggal value of T is shown as "Tanggal Transaksi : T".
                return "Tanggal Transaksi : " + item.tanggal;
            }
        });
        dict.addStringField(R.id.tvProduk, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                // The operator and nominal are joined by one space; operator "A" and nominal
                // "10000" give "A 10000".
                return item.operator+" "+item.nominal;
            }
        });
        dict.addStringField(R.id.tvNoMeter, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                // The view id tvNoMeter comes from the reused row layout, but here it shows the
                // phone number.
                return "No. Ponsel : " + item.nomortujuan;
            }
        });
        dict.addStringField(R.id.tvTotal, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return "Total : Rp. " + item.total;
            }
        });
        adapter = new FunDapter<Histori>(this, historiList,
                R.layout.layout_list_beli_pln_token, dict);
        lvHistori.setAdapter(adapter);
        lvHistori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The adapter was built on historiList, so the clicked position picks the matching
                // Histori.
                Histori emp = historiList.get(position);
                Intent iHistoriDetail = new Intent(BeliPulsaHistoriActivity.this, BeliPulsaHistoriDetailActivity.class);
                // The "histori" key is the one BeliPulsaHistoriDetailActivity reads with
                // getSerializableExtra.
                iHistoriDetail.putExtra("histori", emp);
                startActivity(iHistoriDetail);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back is intercepted; every other key goes to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent iHome = new Intent(BeliPulsaHistoriActivity.this, IsiUlangGsmActivity.class);
            iHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(iHome);
            finish();
            // Returning true consumes Back; this screen finishes itself above. Back behaves like
            // the toolbar Up button.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
