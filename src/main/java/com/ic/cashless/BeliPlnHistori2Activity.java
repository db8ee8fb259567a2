/*
 * Shows the PLN bill purchase history for the virtual account number stored in the session
 * preferences. onCreate reads that number and starts a PostResponseAsyncTask. The result comes
 * back through processFinish, which turns the JSON into Histori objects, binds four labels per row
 * through FunDapter, and opens BeliPlnHistori2DetailActivity when a row is tapped. The toolbar
 * arrow and the back key both go to TokenPlnPrabayarActivity. btnToken opens
 * BeliPlnHistoriActivity, and btnTagihan opens this screen again. historiList and the row click
 * listener are set only once the response arrives.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.ConnectivityHelper;
import com.ic.balipay.BeliPlnHistoriActivity;
import com.ic.balipay.Histori;
import com.ic.balipay.R;
import com.ic.balipay.TokenPlnPrabayarActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;

public class BeliPlnHistori2Activity extends AppCompatActivity implements AsyncResponse {
    final String LOG = BeliPlnHistori2Activity.class.getSimpleName();
    private ListView lvHistori;
    /**
     * Filled only in processFinish; the same list backs the adapter, so a row position is a valid
     * index into it.
     */
    private ArrayList<Histori> historiList;
    private FunDapter<Histori> adapter;
    SharedPreferences pref;
    String email;
    /**
     * Read from the "vanumberbni" key and sent as the query value; it is an empty string when the
     * key is absent.
     */
    String vabni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_pln_histori2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BeliPlnHistori2Activity.this, TokenPlnPrabayarActivity.class);
                startActivity(intent);
            }
        });

        // When offline, shows a dialog that cannot be cancelled; its button finishes this screen
        // and relaunches it with the same intent. The code below still runs, so the request is
        // sent anyway.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("vanumberbni", ""));
        email = pref.getString("email", "");
        vabni = pref.getString("vanumberbni", "");

        lvHistori = (ListView) findViewById(R.id.listView);
        // Passing this as the AsyncResponse makes the task hand the response body to
        // processFinish.
        PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnHistori2Activity.this, this);
        // vabni is appended as is, so an empty value yields a query ending in "vabni=" with no
        // value.
        task.execute("https://paygate.example/ic/paygate-cashless/list_beli_listrik_pln_tagihan.php?vabni=" + vabni);

        final Button btnToken = (Button) findViewById(R.id.btnToken);
        final Button btnTagihan = (Button) findViewById(R.id.btnTagihan);
        btnToken.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BeliPlnHistori2Activity.this, BeliPlnHistoriActivity.class);
                startActivity(intent);

            }
        });

        btnTagihan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Starts a new instance of this same activity, which loads the list again; the
                // current instance is not finished, so both stay on the back stack.
                Intent intent = new Intent(BeliPlnHistori2Activity.this, BeliPlnHistori2Activity.class);
                startActivity(intent);

            }
        });

    }

    @Override
    public void processFinish(String response) {
        JsonConverter<Histori> converter = new JsonConverter<Histori>();
        // Rebuilt on each response; the JSON is mapped into Histori objects.
        historiList = converter.toArrayList(response, Histori.class);
        BindDictionary<Histori> dictionary = new BindDictionary<>();
        dictionary.addStringField(R.id.tvWaktu, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                // Each extractor builds the text for one view in the row layout from the Histori
                // at that position.
                String waktu = "Tanggal Transaksi : " + histori.ppob_tanggal;
                return waktu;
            }
        });

        dictionary.addStringField(R.id.tvProduk, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                // Concatenating with "" turns the product code into its string form.
                String produk = "" + histori.ppob_kodeproduk;
                return produk;
            }
        });

        dictionary.addStringField(R.id.tvNoMeter, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                String noMeter = "No. Pelanggan : " + histori.ppob_nomorpelanggan;
                return noMeter;
            }
        });

        dictionary.addStringField(R.id.tvTotal, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori histori, int position) {
                String total = "Total : Rp. " + histori.ppob_totalbayar;
                return total;
            }
        });

        // Rows use layout_list_beli_pln_token, and the dictionary fills its tvWaktu, tvProduk,
        // tvNoMeter and tvTotal views.
        adapter = new FunDapter<Histori>(this, historiList, R.layout.layout_list_beli_pln_token, dictionary);
        lvHistori.setAdapter(adapter);

        lvHistori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The Histori goes under the "histori" extra, which the detail screen reads back
                // with getSerializableExtra.
                Histori histori = historiList.get(position);
                Intent intent = new Intent(BeliPlnHistori2Activity.this, BeliPlnHistori2DetailActivity.class);
                intent.putExtra("histori", histori);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and finishes this screen. Like the toolbar
        // arrow, it always starts TokenPlnPrabayarActivity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(BeliPlnHistori2Activity.this, TokenPlnPrabayarActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
