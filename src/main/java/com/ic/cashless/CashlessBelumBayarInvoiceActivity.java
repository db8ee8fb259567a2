/*
 * Shows the signed-in user's unpaid invoices on a portrait screen and opens a detail screen when
 * one is tapped. onCreate checks connectivity, reads the session email from shared preferences and
 * starts a PostResponseAsyncTask. The task returns its result through processFinish, the
 * AsyncResponse callback. processFinish turns the JSON array into Store objects and binds three
 * text fields per row through a FunDapter. It keeps the list in storeArrayList so the click
 * handler can find the tapped Store by position. The back key goes to Menu6cActivity instead of
 * the previous screen.
 */
package com.ic.cashless;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CashlessBelumBayarInvoiceActivity extends AppCompatActivity implements AsyncResponse {
    SharedPreferences pref;
    String email;
    String nik;
    private FunDapter<Store> adapter;
    private ListView lvStore;
    private ArrayList<Store> storeArrayList;
    final String LOG = CashlessBelumBayarInvoiceActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_belum_bayar_invoice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, a non-cancelable dialog offers a retry that finishes this activity and
        // restarts it with the same intent. The dialog does not stop onCreate, so the preference
        // reads and the request below still run.
        if(ConnectivityHelper.isConnectedToNetwork(CashlessBelumBayarInvoiceActivity.this)){
            Log.d(LOG, "connected: ");
        } else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }
        // The preferences file name comes from R.string.session, and a missing key gives an empty
        // string. Of these values, only email is sent to the server.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));
        email = pref.getString("email","");
        nik = pref.getString("identity_card","");
        lvStore = (ListView)findViewById(R.id.listView);
        /**
         * AsyncTask untuk mengambil file JSON
         */
        PostResponseAsyncTask task = new PostResponseAsyncTask(this, this);
        // Uri.encode escapes characters such as @ and + in the email so it survives as a query
        // parameter. The response arrives in processFinish on the UI thread.
        task.execute("https://payments.example/ic/smartvillage-android/smartdesa/list_cashless_invoice_belum_bayar.php?email="+Uri.encode(email));
    }

    @Override
    public void processFinish(String s) {
        // The literal text null in the body means the user has no invoices: only a toast is shown
        // and the list gets no adapter.
        if(s.equals("null")){
            Toast.makeText(this, "Tidak ada data", Toast.LENGTH_SHORT).show();
        } else{
            /**
             * Parsing JSON Array
             * Memasukkan hasil parsing ke ArrayList<Store>
             */
            JsonConverter<Store> storeJsonConverter = new JsonConverter<>();
            // storeArrayList is kept in a field because the item click handler indexes it with the
            // same position the adapter uses for its rows.
            storeArrayList = storeJsonConverter.toArrayList(s, Store.class);
            /**
             * Memasukkan / memprosess Array ListView dengan FunDapter
             */
            BindDictionary<Store> dictionary = new BindDictionary<Store>();

            dictionary.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
                @Override
                public String getStringValue(Store store, int position) {
                    return store.no_invoice;
                }
            });
            dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
                @Override
                public String getStringValue(Store store, int position) {
                    // The pattern #,### groups digits with the default locale's separator, so
                    // 1500000 shows as 1,500,000 or 1.500.000 depending on the device locale.
                    // jumlah_dibayar must be an integer string within int range, or parseInt
                    // throws NumberFormatException while the row is drawn.
                    DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
                    format.applyPattern("#,###");
                    return "Total Payment: Rp. "+format.format(Integer.parseInt(store.jumlah_dibayar));
                }
            });
            dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
                @Override
                public String getStringValue(Store store, int position) {
                    // The third line of each row joins the payment method and the creation time
                    // with a comma, for example CASH, followed by the time string as the server
                    // sent it.
                    return store.sistem_pembayaran+", "+store.waktu_buat;
                }
            });


            adapter = new FunDapter<Store>(
                    this,
                    storeArrayList,
                    R.layout.layout_list_invoice,
                    dictionary
            );
            lvStore.setAdapter(adapter);
            lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The tapped Store is passed whole under the key store.
                    // CashlessBelumBayarInvoiceDetailActivity reads it back with
                    // getSerializableExtra, so Store must stay Serializable.
                    Store store = storeArrayList.get(position);
                    Intent intent = new Intent(CashlessBelumBayarInvoiceActivity.this, CashlessBelumBayarInvoiceDetailActivity.class);
                    intent.putExtra("store",store);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ((keyCode == KeyEvent.KEYCODE_BACK))	{
            // Back opens Menu6cActivity and finishes this screen. Returning true consumes the key.
            startActivity(new Intent(CashlessBelumBayarInvoiceActivity.this, Menu6cActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
