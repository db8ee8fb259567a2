/*
 * Lists invoices for the session's va value. onCreate checks connectivity, reads the session
 * preferences and starts PostResponseAsyncTask with va as a query parameter. processFinish
 * receives the response, converts it to Store objects with JsonConverter and binds three texts per
 * row through a FunDapter. Tapping a row passes the chosen Store to
 * CashlessBayarTagihanInvoiceDetailActivity under the "store" extra, and back opens
 * Menu2cActivity.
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
import com.ic.balipay.Menu2cActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CashlessBayarTagihanInvoiceActivity extends AppCompatActivity implements AsyncResponse {
    final String LOG = CashlessBayarTagihanInvoiceActivity.class.getSimpleName();

    SharedPreferences pref;
    String email;
    String va;

    /**
     * Replaced on each processFinish call. The item click listener indexes this same list, so the
     * tapped position matches the row shown.
     */
    private ArrayList<Store> storeArrayList;
    private FunDapter<Store> adapter;
    private ListView lvStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bayar_tagihan_invoice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The offline dialog does not stop the request below from being started. Its only button
        // restarts this activity with the same intent.
        if (ConnectivityHelper.isConnectedToNetwork(this))
        {
            Log.d(LOG,"connected: "+"");
        } else
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alertDialogBuilder.setPositiveButton("Coba Kembali",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, "" + pref.getString("email",""));
        Log.d(LOG, "" + pref.getString("va", ""));
        email = pref.getString("email","");
        // va defaults to an empty string when absent and is appended to the request query as is.
        va = pref.getString("va", "");

        lvStore = (ListView) findViewById(R.id.listView);
        // The activity is passed as the AsyncResponse, so the result arrives in processFinish.
        // lvStore is bound before the request starts because processFinish sets its adapter.
        PostResponseAsyncTask task = new PostResponseAsyncTask(this, this);
        task.execute("https://backend.example/ic/smartvillage-android/smartdesa/list_cashless_invoice_bayar_tagihan2.php?va="+va);
    }

    @Override
    public void processFinish(String s) {
        // Every Store field read by the extractors and the detail screen comes from this
        // conversion of the response body.
        this.storeArrayList = new JsonConverter<Store>().toArrayList(s, Store.class);
        BindDictionary<Store> dict = new BindDictionary<>();

        dict.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                return item.no_invoice;
            }
        });
        dict.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                // A new formatter is built each time a row is bound. jumlah_dibayar must be
                // integer text, or parseInt throws while the list is drawn; for example, 25000
                // shows as "Rp. 25,000" with comma grouping.
                DecimalFormat formatRp = (DecimalFormat) DecimalFormat.getInstance();
                formatRp.applyPattern("#,###");
                return "Biaya harus dibayar : Rp. "+formatRp.format(Integer.parseInt(item.jumlah_dibayar));
            }
        });
        dict.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                return item.sistem_pembayaran+", Waktu buat: "+item.waktu_buat;
            }
        });

        adapter = new FunDapter<Store>(CashlessBayarTagihanInvoiceActivity.this, storeArrayList, R.layout.layout_list_invoice, dict);
        lvStore.setAdapter(adapter);
        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list the adapter displays, and the whole Store object is
                // handed to the detail screen.
                Store transaksivillage = storeArrayList.get(position);
                Intent intent = new Intent(CashlessBayarTagihanInvoiceActivity.this,CashlessBayarTagihanInvoiceDetailActivity.class);
                intent.putExtra("store", transaksivillage);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back always returns to this menu and finishes the activity.
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(this, Menu2cActivity.class));
                finish();
                return true;
        }

        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
