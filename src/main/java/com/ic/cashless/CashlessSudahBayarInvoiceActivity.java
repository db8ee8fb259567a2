/*
 * Shows the paid invoices for the session user's email as a tappable list. onCreate checks
 * connectivity, reads the email from the session and starts a request with the email in the query
 * string. processFinish, implemented by the activity itself, either reports no data or binds the
 * returned array to rows. A tapped row opens the detail screen with the chosen Store.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CashlessSudahBayarInvoiceActivity extends AppCompatActivity implements AsyncResponse {
    final String LOG = CashlessSudahBayarInvoiceActivity.class.getSimpleName();

    SharedPreferences pref;

    /**
     * Filled in processFinish and read again by the click listener, so row positions index into
     * it.
     */
    private ArrayList<Store> storeArrayList;
    private ListView lvStore;
    private FunDapter<Store> adapter;

    String email,nik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_sudah_bayar_invoice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The request below is still issued when the alert is shown; the check only adds the
        // dialog.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Informasi");

            alertDialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");

            alertDialog.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Relaunching with getIntent() re-runs onCreate, so the connectivity
                            // check and request happen again.
                            finish();
                            startActivity(getIntent());
                        }
                    });

            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);

        Log.d(LOG, pref.getString("email", "")); //mendapatkan id/email user
        Log.d(LOG, pref.getString("nik", "")); //mendapatkan nik

        // email defaults to "" when absent, and it is then sent as an empty query value.
        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");

        lvStore = findViewById(R.id.listView);

        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(this, this);
        taskRead.execute("https://payments.example/ic/smartvillage-android/smartdesa/list_cashless_invoice_sudah_bayar.php?email=" + Uri.encode(email));

    }

    @Override
    public void processFinish(String result) {
        // The server signals an empty result with the literal text "null"; anything else is
        // treated as a JSON array of invoices.
        if (result.equals("null")) {
            Toast.makeText(this, "Tidak ada data", Toast.LENGTH_SHORT).show();
        } else {
            //Update data
            JsonConverter<Store> converter = new JsonConverter<Store>();
            // The whole reply is the array here, not a field inside a wrapper object.
            storeArrayList = converter.toArrayList(result, Store.class);

            BindDictionary<Store> dict = new BindDictionary<Store>();

            //Field Mapping
            dict.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
                @Override
                public String getStringValue(Store item, int position) {
                    return item.no_invoice;
                }
            });
            dict.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
                @Override
                public String getStringValue(Store item, int position) {
                    DecimalFormat decim =
                            (DecimalFormat) NumberFormat.getInstance();
                    decim.applyPattern("#,###");
                    // jumlah_dibayar must be an integer string; "75000" shows as "75,000" under an
                    // English default locale, and a non-integer throws when the row is drawn.
                    return "Biaya telah dibayar : Rp. " + decim.format(Integer.parseInt(item.jumlah_dibayar));
                }
            });
            dict.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
                @Override
                public String getStringValue(Store item, int position) {
                    // Joins the payment system and creation time, for example "Transfer, Waktu
                    // buat: " followed by waktu_buat.
                    return item.sistem_pembayaran + ", Waktu buat: " + item.waktu_buat;
                }
            });
            //Create an adapter for the listView and add the ArrayList to the adapter.
            adapter = new FunDapter<Store>(CashlessSudahBayarInvoiceActivity.this, storeArrayList,
                    R.layout.layout_list_invoice, dict);
            lvStore.setAdapter(adapter);

            //OnClickListener item list
            lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    // The same list backs the adapter, so position maps straight to the tapped
                    // invoice.
                    Store selectedStore = storeArrayList
                            .get(position);

                    Intent i = new Intent(CashlessSudahBayarInvoiceActivity.this, CashlessSudahBayarInvoiceDetailActivity.class);
                    // The Store travels under the key "store", which the detail screen reads.
                    i.putExtra("store",
                            selectedStore);
                    startActivity(i);
                }

            });
        }
    }

}
