/*
 * Shows the user's history of cashless transfers to bank accounts, loaded in two chained requests.
 * onCreate reads the session email and calls getData, which fetches the user's virtual-account
 * record with Volley. showJSON parses that record, stores the account numbers and posts them to
 * the history endpoint asking for 10 rows. The reply rebuilds the list, and tapping a row opens a
 * dialog with that transfer's details. A "More" footer button posts the same account numbers with
 * a larger LIMIT and replaces the whole list with the reply. The back key returns to
 * TransferAntarBankCekActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashlessBankBuktiActivity extends AppCompatActivity {

    SharedPreferences pref;
    String email;

    final String LOG = CashlessBankBuktiActivity.class.getSimpleName ();

    String vanumber;
    String vanumberbni;
    String status_vanumber;
    String telephone_number;

    /**
     * The h_ copies are set only in showJSON and are what the "More" button sends, so a "More"
     * request depends on showJSON having run.
     */
    String h_vanumber, h_vanumberbni, h_status_vanumber, h_telephone_number;

    private FunDapter<Histori> adapter;
    private ListView lvHistori;
    private ArrayList<Histori> historiList;
    private ProgressDialog loading;

    /**
     * limit_awal is the step added to more_to on each "More" click. more_to starts at 0, so it
     * only grows as clicks add to it.
     */
    int limit_awal = 20;
    int more_to = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_cashless_bank_bukti);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);

        // When offline, this shows a dialog that cannot be cancelled and whose button restarts the
        // activity with the same intent.
        if (!ConnectivityHelper.isConnectedToNetwork (CashlessBankBuktiActivity.this)){
            AlertDialog.Builder builder1 = new AlertDialog.Builder (CashlessBankBuktiActivity.this);
            builder1.setTitle ("ERROR");
            builder1.setMessage ("Check your internet connection and try again ?");
            builder1.setPositiveButton (
                    "TRY AGAIN",
                    new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int id) {
                            finish ();
                            startActivity (getIntent ());
                        }
                    });
            builder1.setCancelable (false);

            AlertDialog alert11 = builder1.create ();
            alert11.show ();
        }

        pref = getSharedPreferences (getString (R.string.session), Context.MODE_PRIVATE);
        Log.d (LOG, pref.getString ("email", ""));

        email = pref.getString ("email", "");

        lvHistori = findViewById (R.id.listView);

        // getData starts the chain: account lookup, then showJSON, then the history request.
        getData();

        Button button = new Button (CashlessBankBuktiActivity.this);
        button.setText ("More");
        button.setBackgroundColor (Color.WHITE);
        // As a footer, the button sits after the last row, so row positions still match indexes in
        // historiList.
        lvHistori.addFooterView (button);
        button.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {

                // Each click raises the requested limit by 20. The first click asks for 20 rows
                // and the second for 40, after an initial load of 10.
                more_to = more_to + limit_awal;
                Log.d(LOG, "onClick: "+more_to);

                // The account numbers come from the h_ fields. Before showJSON has set them,
                // concatenation sends the text "null".
                HashMap map = new HashMap ();
                map.put ("VI_VANUMBER", "" + h_vanumber);
                map.put ("VI_BNI", "" + h_vanumberbni);
                map.put ("LIMIT", "" + more_to);

                // declare parameters that used on async task param
                AsyncResponse response = new AsyncResponse () {
                    @Override
                    public void processFinish(String result) {
                        Log.d (LOG, "processFinish: " + result);
                        JsonConverter<Histori> converter = new JsonConverter<Histori> ();
                        // The reply replaces historiList and the adapter below rather than being
                        // appended, so the list shows only what this response contains.
                        historiList = converter.toArrayList (result, Histori.class);

                        BindDictionary<Histori> dictionary = new BindDictionary<Histori> ();

                        dictionary.addStringField (R.id.tvJudul, new StringExtractor<Histori> () {
                            @Override
                            public String getStringValue(Histori item, int position) {
                                return "Send successfully Rp " + item.VI_AMOUNT + " to " + item.CUSTNAME + "-" + item.VI_VANUMBER +
                                        ",see transaction details here.";
                            }
                        });
                        dictionary.addStringField (R.id.tvWaktu, new StringExtractor<Histori> () {
                            @Override
                            public String getStringValue(Histori item, int position) {
                                return item.LOGS2;
                            }
                        });

                        /**
                         * Now, create a FunDapter using adapter initializer
                         *
                         * Last param is listView's layout, like usual BaseAdapter
                         */
                        adapter = new FunDapter<Histori> (
                                CashlessBankBuktiActivity.this, //context
                                historiList,        //item list
                                R.layout.layout_list_bank_bukti,        //layout file
                                dictionary);

                        /**
                         * Set your listView's adapter like usual
                         */
                        lvHistori.setAdapter (adapter);

                        // The listener reads historiList at click time, so it always indexes the
                        // list from the latest response.
                        lvHistori.setOnItemClickListener (new AdapterView.OnItemClickListener () {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Histori h = historiList.get (position);
                                //membuat alert dialog
                                final AlertDialog alertDialog = new AlertDialog.Builder (CashlessBankBuktiActivity.this).setView (R.layout.dialog_transaksi_bank).create ();
                                // show() is called first so that the dialog's content view exists
                                // when findViewById looks up bt_close and the text fields.
                                alertDialog.show ();
                                final ImageButton ibClose = (ImageButton) alertDialog.findViewById (R.id.bt_close);
                                ibClose.setOnClickListener (new View.OnClickListener () {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss ();
                                    }
                                });

                                TextView tvTgl = alertDialog.findViewById (R.id.tvTgl);
                                TextView tvCashless = alertDialog.findViewById (R.id.tvCashless);
                                TextView tvKeterangan = alertDialog.findViewById (R.id.tvKeterangan);
                                TextView tvTotalBayar = alertDialog.findViewById (R.id.tvTotalBayar);
                                TextView tvBiayaTransaksi = alertDialog.findViewById (R.id.tvBiayaTransaksi);

                                tvTgl.setText ("" + h.LOGS2);
                                tvCashless.setText ("" + h.VI_VANUMBER);
                                tvKeterangan.setText ("Transaction to [Bank]-" + h.VI_VANUMBER + " name " + h.CUSTNAME);
                                tvTotalBayar.setText ("Rp." + h.VI_AMOUNT);
                            }
                        });
                    }
                };
                // map is sent as the POST parameters, and the reply goes to the response callback
                // above.
                new PostResponseAsyncTask (CashlessBankBuktiActivity.this, map, response)
                        .execute ("https://api-va.example/histori_c2bank.php");
            }
        });
    }

    private void getData() {

        // The loading dialog is closed in both the success and the error listener, so it never
        // outlives the request.
        final loadingDialog loadingDialog = new loadingDialog (CashlessBankBuktiActivity.this);
        loadingDialog.startLoadingDialog ();

        // The session email goes in the kunci query parameter, percent-encoded by Uri.encode.
        String url = "https://portal.example/ic/cashless/va.php?kunci="+Uri.encode (email);
        StringRequest stringRequest = new StringRequest (url, new Response.Listener<String> () {
            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so it closes even if showJSON returns early
                // on bad data.
                loadingDialog.dismisDialog ();
                showJSON (response);
            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog ();

                // NoConnectionError is a subclass of Volley's NetworkError, so testing it here
                // first gives it the timeout/no-connection message instead of the generic network
                // one. Error types not listed here show no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText (getApplicationContext (),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show ();
                }
                else if (error instanceof AuthFailureError) {
                    //Error indicating that there was an Authentication Failure while performing the request
                    Toast.makeText (getApplicationContext (),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show ();

                }
                else if (error instanceof ServerError) {
                    //Indicates that the server responded with a error response
                    Toast.makeText (getApplicationContext (),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show ();

                }
                else if (error instanceof NetworkError) {
                    //Indicates that there was network error while performing the request
                    Toast.makeText (getApplicationContext (),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show ();

                }
                else if (error instanceof ParseError) {
                    // Indicates that the server response could not be parsed
                    Toast.makeText (getApplicationContext (),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show ();

                }
            }
        });

        // Goes through the app's shared AppSingleton queue.
        RequestQueue requestQueue = AppSingleton.getInstance(CashlessBankBuktiActivity.this).getRequestQueue();
        // Nothing happens until the request is added to the queue.
        requestQueue.add (stringRequest);
    }

    /**
     * Expects {"result":[{...}]} and reads only the first element. The locals start as "". A
     * parse failure shows a message and returns before any field is set or the history request
     * is sent.
     */
    private void showJSON(String json){
        String vanumbers = "";
        String vanumbersbni = "";
        String statusvanumbers = "";
        String telephonenumbers = "";
        try {
            // A reply that is not JSON, has no "result" array, or is missing any of the four keys
            // throws JSONException and ends in the catch block.
            JSONObject jsonObject=new JSONObject(json);
            JSONArray result= jsonObject.getJSONArray("result");
            // An empty "result" array also throws here, because index 0 does not exist.
            JSONObject vaData = result.getJSONObject(0);
            vanumbers = vaData.getString("vanumber");
            vanumbersbni = vaData.getString("vanumberbni");
            statusvanumbers = vaData.getString("status_vanumber");
            telephonenumbers = vaData.getString("telephone_number");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText (getApplicationContext (),
                    "Could not read the virtual account data", Toast.LENGTH_LONG).show ();
            return;
        }

        // The fields are assigned only after all four values were read, so they never hold a
        // partly parsed record.
        vanumber = vanumbers;
        vanumberbni = vanumbersbni;
        status_vanumber = statusvanumbers;
        telephone_number = telephonenumbers;

        // These copies are what the "More" click handler reads when it builds its request.
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber = status_vanumber;
        h_telephone_number = telephone_number;

        Log.d (LOG, h_vanumber);
        Log.d (LOG, h_vanumberbni);
        Log.d (LOG, h_status_vanumber);

        HashMap map = new HashMap ();
        map.put ("VI_VANUMBER", "" + h_vanumber);
        map.put ("VI_BNI", "" + h_vanumberbni);
        // The first load asks for 10 rows. Later "More" clicks send more_to (20, 40, ...) instead.
        map.put ("LIMIT", "10");

        // declare parameters that used on async task param
        AsyncResponse response = new AsyncResponse () {
            @Override
            public void processFinish(String result) {
                Log.d (LOG, "processFinish: " + result);
                Log.d (LOG, "processFinish: " + result);
                JsonConverter<Histori> converter = new JsonConverter<Histori> ();
                // Replacing historiList here keeps it in step with the adapter built below, since
                // the click listener indexes this field.
                historiList = converter.toArrayList (result, Histori.class);

                BindDictionary<Histori> dictionary = new BindDictionary<Histori> ();

                dictionary.addStringField (R.id.tvJudul, new StringExtractor<Histori> () {
                    @Override
                    public String getStringValue(Histori item, int position) {
                        return "Send successfully Rp " + item.VI_AMOUNT + " to " + item.CUSTNAME + "-" + item.VI_VANUMBER +
                                ",see transaction details here.";
                    }
                });
                dictionary.addStringField (R.id.tvWaktu, new StringExtractor<Histori> () {
                    @Override
                    public String getStringValue(Histori item, int position) {
                        return item.LOGS2;
                    }
                });

                /**
                 * Now, create a FunDapter using adapter initializer
                 *
                 * Last param is listView's layout, like usual BaseAdapter
                 */
                adapter = new FunDapter<Histori> (
                        CashlessBankBuktiActivity.this, //context
                        historiList,        //item list
                        R.layout.layout_list_bank_bukti,        //layout file
                        dictionary);

                /**
                 * Set your listView's adapter like usual
                 */
                lvHistori.setAdapter (adapter);

                // This is the same row-tap dialog as in the "More" path. Row positions map
                // directly to historiList because the footer comes after all rows.
                lvHistori.setOnItemClickListener (new AdapterView.OnItemClickListener () {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Histori h = historiList.get (position);
                        //membuat alert dialog
                        final AlertDialog alertDialog = new AlertDialog.Builder (CashlessBankBuktiActivity.this).setView (R.layout.dialog_transaksi_bank).create ();
                        // The dialog must be shown before its views can be found, so show() comes
                        // before the findViewById calls.
                        alertDialog.show ();
                        final ImageButton ibClose = (ImageButton) alertDialog.findViewById (R.id.bt_close);
                        ibClose.setOnClickListener (new View.OnClickListener () {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss ();
                            }
                        });

                        TextView tvTgl = alertDialog.findViewById (R.id.tvTgl);
                        TextView tvCashless = alertDialog.findViewById (R.id.tvCashless);
                        TextView tvKeterangan = alertDialog.findViewById (R.id.tvKeterangan);
                        TextView tvTotalBayar = alertDialog.findViewById (R.id.tvTotalBayar);
                        TextView tvBiayaTransaksi = alertDialog.findViewById (R.id.tvBiayaTransaksi);

                        tvTgl.setText ("" + h.LOGS2);
                        tvCashless.setText ("" + h.VI_VANUMBER);
                        tvKeterangan.setText ("Transaksi ke [Bank]-" + h.VI_VANUMBER + " a/n " + h.CUSTNAME);
                        tvTotalBayar.setText ("Rp." + h.VI_AMOUNT);
                    }
                });
            }
        };

        // This history request goes out only after the account lookup has succeeded and been
        // parsed.
        new PostResponseAsyncTask (CashlessBankBuktiActivity.this, map, response)
                .execute ("https://api-va.example/histori_c2bank.php");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens TransferAntarBankCekActivity and finishes this screen. Returning true
        // stops the default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity (new Intent (CashlessBankBuktiActivity.this, TransferAntarBankCekActivity.class));
            finish();
            return true;
        } else {
            return super.onKeyDown (keyCode, event);
        }
    }
}
