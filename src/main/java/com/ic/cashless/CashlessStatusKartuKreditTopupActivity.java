/*
 * Lists the signed-in user's transactions from one of two gateway endpoints, getlistcair or
 * getlisthold, chosen by the status_cc session value. onCreate checks connectivity, reads the
 * session preferences, builds link and posts the user id. The anonymous AsyncResponse parses the
 * reply and binds each record to a list row through a FunDapter. Rows only display data and have
 * no click handling.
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
import com.ic.balipay.R;
import com.ic.balipay.TambahSaldoCashlessActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CashlessStatusKartuKreditTopupActivity extends AppCompatActivity {
    final String LOG = CashlessStatusKartuKreditTopupActivity.class.getSimpleName();

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Assigned only inside a successful response; the adapter draws its rows from this list.
     */
    private ArrayList<Store> storeArrayList;
    private ListView lvStore;
    private FunDapter<Store> adapter;

    /**
     * link is derived from status_cc in onCreate before the request starts.
     */
    String email,nik,userid,status_cc,link;
    // The gateway's list folder and the Back target; CashlessStatusKartuKreditInvoiceActivity
    // sets its own for the merchant's card-paid invoices.
    String gateway = "https://payments.example/appuat/cc_ipay88/";
    Class<?> kembali = TambahSaldoCashlessActivity.class;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_status_kartu_kredit_invoice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // This getSupportActionBar call returns the toolbar only because setSupportActionBar ran
        // on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The check only decides whether the dialog appears; onCreate carries on, and the request
        // below is sent either way.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle("Informasi");

            alertDialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");

            alertDialog.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry finishes this screen and relaunches it with the same intent,
                            // so onCreate runs again from the connectivity check.
                            finish();
                            startActivity(getIntent());
                        }
                    });

            // Not cancelable, so Back or a tap outside cannot dismiss it and retry is the only way
            // out.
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
        // A missing status_cc yields "", which shows as a blank status and falls into the hold
        // branch below.
        status_cc=pref.getString("status_cc", "");

        lvStore = findViewById(R.id.listView);

        TextView tvStatus=(TextView)findViewById(R.id.tvStatus);
        tvStatus.setText(""+status_cc);

        // Only the exact, case-sensitive "cair" selects getlistcair; "Cair" or "" selects
        // getlisthold.
        if(status_cc.equals("cair")){
            link = gateway + "getlistcair";
        }else{
            link = gateway + "getlisthold";
        }

        // Two form fields: id carries a fixed value and tipe carries userid, which is "" when the
        // session has none.
        HashMap postData = new HashMap();
        postData.put("id", "$4360");
        postData.put("tipe", ""+userid);
        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
            @Override
            public void processFinish(String result) {
                Log.d(LOG, result);
                try {
                    // The reply must be a JSON object; getString throws JSONException when
                    // statuscode or message is missing, which lands in the catch below.
                    JSONObject obj = new JSONObject(result.toString());

                    String status = obj.getString("statuscode");
                    String msg = obj.getString("message");

                    // contains, not equals, so any statuscode that includes "200" takes the list
                    // path; any other code shows message as a toast.
                    if (status.contains("200")) {
                        // data holds the record array as a string, which JsonConverter turns into
                        // one Store per element.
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
                                // Grouping follows the default locale: nominal "150000" shows as
                                // "150,000" in an English locale and "150.000" in an Indonesian
                                // one. Integer.parseInt throws NumberFormatException for a
                                // non-integer or anything above 2147483647.
                                DecimalFormat decim =
                                        (DecimalFormat) NumberFormat.getInstance();
                                decim.applyPattern("#,###");
                                return "Nominal : Rp. " + decim.format(Integer.parseInt(item.nominal));

                            }
                        });
                        dict.addStringField(R.id.tvBiaya, new StringExtractor<Store>() {
                            @Override
                            public String getStringValue(Store item, int position) {
                                DecimalFormat decim =
                                        (DecimalFormat) NumberFormat.getInstance();
                                decim.applyPattern("#,###");
                                // Same formatting as the nominal field, so biaya_user must also be
                                // an integer string.
                                return "Fee : Rp. " + decim.format(Integer.parseInt(item.biaya_user));
                            }
                        });
                        dict.addStringField(R.id.tvTotalBayar, new StringExtractor<Store>() {
                            @Override
                            public String getStringValue(Store item, int position) {
                                DecimalFormat decim =
                                        (DecimalFormat) NumberFormat.getInstance();
                                decim.applyPattern("#,###");
                                // total_bayar is parsed and grouped the same way, for example
                                // "152500" becomes "152,500" in an English locale.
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
                        adapter = new FunDapter<Store>(CashlessStatusKartuKreditTopupActivity.this, storeArrayList,
                                R.layout.layout_list_hold, dict);
                        // Each Store becomes one layout_list_hold row holding the five mapped
                        // fields. The extractors run when rows are drawn, so a non-numeric amount
                        // fails at display time, not while parsing.
                        lvStore.setAdapter(adapter);
                    }
                    else{
                        // The server's own message is shown as it arrives; the list is left
                        // without an adapter.
                        Toast.makeText(getApplicationContext(), "" + msg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Only the stack trace is printed, so the user sees no message and the list
                    // stays empty.
                    e.printStackTrace();
                }
            }
        });
        // lvStore is assigned above this call, so it is ready when the callback arrives with the
        // response string.
        taskRead.execute(link);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to kembali (TambahSaldoCashlessActivity), clearing the screens above it. Returning
        // true skips the default handling, and this activity is finished explicitly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, kembali);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
