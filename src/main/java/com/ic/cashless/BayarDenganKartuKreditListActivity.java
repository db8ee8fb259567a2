/*
 * Shows the credit card payments for the user's VA number, fetched by one request at creation
 * whose only input is the VA in the query string. This activity is its own AsyncResponse, so the
 * response arrives in processFinish, which parses it into Store objects and binds five fields of
 * each to a list row. The floating button opens the payment form, and the Back key goes to
 * Menu2cActivity instead of the previous screen.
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
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Menu2cActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class BayarDenganKartuKreditListActivity extends AppCompatActivity implements AsyncResponse {
    String email;
    String vabni;
    final String  LOG = BayarDenganKartuKreditListActivity.class.getSimpleName();
    SharedPreferences pref;
    private ListView lvStore;
    /**
     * Replaced wholesale by each parsed response; the adapter wraps this list.
     */
    private ArrayList<Store > storeArrayList;
    private FunDapter<Store > adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar_dengan_kartu_kredit_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The form starts on top without finishing this screen; the form's Back handler starts a
        // fresh list, which fetches again.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BayarDenganKartuKreditListActivity.this, BayarDenganKartuKreditActivity.class);
                startActivity(intent);
            }
        });


        // Offline only shows the dialog; the request below is still sent.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Retry recreates the activity with its intent, which repeats the
                            // fetch.
                            finish();
                            startActivity(getIntent());
                        }
                    });
            builder.setCancelable(false);
            builder.show();

        }


        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        Log.d(LOG, pref.getString("va",""));
        email = pref.getString("email","");
        vabni = pref.getString("vanumberbni","");
        lvStore=(ListView)findViewById(R.id.listView);
        // This activity is both the context and the callback.
        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(this, this);
        // vabni is appended as is, so an empty VA sends an empty va parameter.
        taskRead.execute("https://api.cashless.example/ic/smartvillage-android/smartdesa/list_cashless_bayar_dengan_cc.php?va="+vabni);


    }

    @Override
    public void processFinish(String s) {
        Log.d(LOG, "processFinish: "+s);

        // The body is expected to be a JSON array of Store objects. Each parsed response replaces
        // the whole list and adapter.
        try {
            storeArrayList = new JsonConverter<Store>().toArrayList(s, Store.class);
        } catch (Exception e) {
            Log.e(LOG, "processFinish: ", e);
            return;
        }
        if (storeArrayList == null) {
            return;
        }
        // Maps each row view id to text taken from a Store.
        BindDictionary<Store > dictionary = new BindDictionary<Store >();
        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Store >() {
            @Override
            public String getStringValue(Store  item, int position) {
                return item.no_inv;
            }
        });
        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Store >() {
            @Override
            public String getStringValue(Store  item, int position) {
                // Each amount cell needs an integer string within int range. The formatter keeps
                // the default locale's grouping symbol under pattern #,###, so 1500000 shows as
                // 1,500,000 in an English locale or 1.500.000 in an Indonesian one.
                DecimalFormat myFormatter = (DecimalFormat)
                        NumberFormat.getInstance();
                myFormatter.applyPattern("#,###");
                return "Amount Rp. " + myFormatter.format(Integer.parseInt(item.jumlah));
            }
        });
        dictionary.addStringField(R.id.tvBiaya, new StringExtractor<Store >() {
            @Override
            public String getStringValue(Store  item, int position) {
                DecimalFormat myFormatter = (DecimalFormat)
                        NumberFormat.getInstance();
                myFormatter.applyPattern("#,###");
                return "Fee Rp. " + myFormatter.format(Integer.parseInt(item.biaya));
            }
        });
        dictionary.addStringField(R.id.tvTotal, new StringExtractor<Store >() {
            @Override
            public String getStringValue(Store  item, int position) {
                DecimalFormat myFormatter = (DecimalFormat)
                        NumberFormat.getInstance();
                myFormatter.applyPattern("#,###");
                return "Total Payment Rp. " + myFormatter.format(Integer.parseInt(item.jumlah_total));
            }
        });
        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store >() {
            @Override
            public String getStringValue(Store  item, int position) {
                // Status followed by the edit time in parentheses: status abc and time t give abc(
                // t ).
                return item.status + "( " + item.waktu_edit + " )";
            }
        });


        // A new adapter per response; the row layout must contain all five ids bound above.
        adapter = new FunDapter<Store >(this, storeArrayList, R.layout.layout_list_bayar_dengan_cc, dictionary);
        lvStore.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back opens Menu2cActivity and finishes this screen, consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intentex = new Intent(this, Menu2cActivity.class);
            startActivity(intentex);
            finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
