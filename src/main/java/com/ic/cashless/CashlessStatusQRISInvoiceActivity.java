/*
 * Lists the signed-in user's QRIS transactions from either the getlistcair or the getlisthold
 * endpoint, chosen by the status_qris session value. onCreate checks connectivity, reads the
 * session, picks link and posts the user id. The AsyncResponse callback turns the reply's data
 * array into Store rows bound through a FunDapter, or shows a toast when the reply fails or cannot
 * be parsed. This screen reuses the layouts of the credit-card status screen, so the view ids
 * match.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;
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
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CashlessStatusQRISInvoiceActivity extends AppCompatActivity {
    final String LOG = CashlessStatusQRISInvoiceActivity.class.getSimpleName();

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Null until a reply with a 200 statuscode arrives; it backs the adapter's rows.
     */
    private ArrayList<Store> storeArrayList;
    private ListView lvStore;
    private FunDapter<Store> adapter;

    /**
     * status_qris both labels the screen and selects link.
     */
    String email,nik,userid,status_qris,link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same layout as the credit-card status screen, which supplies the toolbar, tvStatus and
        // listView ids used below.
        setContentView(R.layout.activity_cashless_status_kartu_kredit_invoice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The alert below does not halt onCreate; preferences are still read and the request is
        // still sent while offline.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Informasi");

            alertDialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");

            alertDialog.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // finish followed by startActivity(getIntent()) restarts the screen
                            // with its original intent, repeating the whole setup.
                            finish();
                            startActivity(getIntent());
                        }
                    });

            // With cancel disabled, Back and outside taps leave the dialog up until retry is
            // pressed.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        Log.d(LOG, pref.getString("email", "")); //mendapatkan id/email user
        Log.d(LOG, pref.getString("nik", "")); //mendapatkan nik

        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");
        userid = pref.getString("userid", "");
        // An absent key gives "", shown as an empty status and routed to getlisthold.
        status_qris=pref.getString("status_qris", "");

        lvStore = findViewById(R.id.listView);

        TextView tvStatus=(TextView)findViewById(R.id.tvStatus);
        tvStatus.setText(""+status_qris);

        // The match is exact and case-sensitive: "cair" picks getlistcair, while "CAIR", "" or any
        // other text picks getlisthold.
        if(status_qris.equals("cair")){
            link = "https://payments.example/appuat/nobuqris/getlistcair";
        }else{
            link = "https://payments.example/appuat/nobuqris/getlisthold";
        }

        // Form body: id is a fixed value, and tipe is the userid from the session, or "" if none
        // is stored.
        HashMap postData = new HashMap();
        postData.put("id", "$4360");
        postData.put("tipe", ""+userid);
        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
            @Override
            public void processFinish(String result) {
                Log.d(LOG, result);
                try {
                    JSONObject obj = new JSONObject(result.toString());

                    // A missing statuscode or message throws JSONException. The catch below then
                    // shows a message, leaving the list without an adapter.
                    String status = obj.getString("statuscode");
                    String msg = obj.getString("message");

                    // A substring test: "200" passes, as does any longer code that contains it,
                    // and every other code falls to the toast branch.
                    if (status.contains("200")) {
                        // The data field is read as a string and handed to JsonConverter, which
                        // returns one Store per array element.
                        String data2 = obj.getString("data");
                        //Update data
                        JsonConverter<Store> converter = new JsonConverter<Store>();
                        storeArrayList = converter.toArrayList(data2, Store.class);

                        BindDictionary<Store> dict = new BindDictionary<Store>();

                        //Field Mapping
                        dict.addStringField(R.id.tvNoInvoice, new StringExtractor<Store>() {
                            @Override
                            public String getStringValue(Store item, int position) {
                                return item.trx_id;
                            }
                        });
                        dict.addStringField(R.id.tvNominal, new StringExtractor<Store>() {
                            @Override
                            public String getStringValue(Store item, int position) {
                                // Grouping uses the default locale, so "2500000" renders
                                // "2,500,000" in an English locale and "2.500.000" in an
                                // Indonesian one. A blank or decimal nominal makes
                                // Integer.parseInt throw while the row is drawn.
                                DecimalFormat decim =
                                        (DecimalFormat) NumberFormat.getInstance();
                                decim.applyPattern("#,###");
                                return "Nominal : Rp. " + decim.format(Integer.parseInt(item.nominal));

                            }
                        });
                        dict.addStringField(R.id.tvBiaya, new StringExtractor<Store>() {
                            @Override
                            public String getStringValue(Store item, int position) {
                                // biaya_user follows the same rule as nominal: it must be a whole
                                // number within int range.
                                DecimalFormat decim =
                                        (DecimalFormat) NumberFormat.getInstance();
                                decim.applyPattern("#,###");
                                return "Fee : Rp. " + decim.format(Integer.parseInt(item.biaya_user));
                            }
                        });
                        dict.addStringField(R.id.tvTotalBayar, new StringExtractor<Store>() {
                            @Override
                            public String getStringValue(Store item, int position) {
                                // total_bayar is formatted identically, for example "2502500"
                                // becomes "2,502,500" in an English locale.
                                DecimalFormat decim =
                                        (DecimalFormat) NumberFormat.getInstance();
                                decim.applyPattern("#,###");
                                return "Total Payment : Rp. " + decim.format(Integer.parseInt(item.total_bayar));
                            }
                        });
                        dict.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
                            @Override
                            public String getStringValue(Store item, int position) {
                                return item.bayarwaktu;
                            }
                        });
                        //Create an adapter for the listView and add the ArrayList to the adapter.
                        adapter = new FunDapter<Store>(CashlessStatusQRISInvoiceActivity.this, storeArrayList,
                                R.layout.layout_list_hold, dict);
                        // The adapter inflates layout_list_hold per record and fills the five
                        // mapped views by calling the extractors as rows appear.
                        lvStore.setAdapter(adapter);
                    }
                    else{
                        // A non-200 status shows the server's message text, and no adapter is set.
                        Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // This fixed message covers replies that are not JSON or lack the expected
                    // keys.
                    Toast.makeText(getApplicationContext(), "Gagal memuat data, silahkan coba kembali !", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The request starts after every view it touches has been found, so the callback can use
        // lvStore directly.
        taskRead.execute(link);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts Menu6cActivity, finishes this activity and consumes the key by returning
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, Menu6cActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
