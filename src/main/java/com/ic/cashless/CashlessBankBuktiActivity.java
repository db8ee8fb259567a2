/*
 * Shows a list of bank transfer records for the signed-in user's virtual account numbers. onCreate
 * checks connectivity, reads the email from the session preferences and calls getData. getData
 * fetches the account numbers with a Volley GET, and showJSON parses them into the h_ fields and
 * posts them to the history endpoint with a limit of 10. Each history reply is converted to
 * Histori objects, bound to the list through a FunDapter, and tapping a row opens a detail dialog.
 * A footer button reposts the same account numbers with a growing limit and rebuilds the whole
 * list from the reply, so it relies on showJSON having filled the h_ fields first.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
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
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.Histori;
import com.ic.balipay.R;
import com.ic.balipay.TransferAntarBankCekActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashlessBankBuktiActivity extends AppCompatActivity {

    final String LOG = CashlessBankBuktiActivity.class.getSimpleName();

    /**
     * Account fields parsed from the lookup reply; showJSON resets them to empty strings before
     * parsing, so a failed parse leaves them empty rather than holding earlier values.
     */
    String vanumber, vanumberbni, telephone_number, status_vanumber;
    /**
     * Copies read by both history requests; they stay null until the first lookup reply reaches
     * showJSON, so a footer click before that sends the text null for each account number.
     */
    String h_vanumber, h_vanumberbni, h_telephone_number, h_status_vanumber;

    String email;
    private ProgressDialog loading;
    SharedPreferences pref;

    private ListView lvHistori;
    /**
     * Replaced as a whole by each history reply; item clicks index into it, so it has to stay
     * paired with the adapter built from the same reply.
     */
    private ArrayList<Histori> historiList;
    private FunDapter<Histori> adapter;

    /**
     * Page step for the footer button: more_to starts at 0 and grows by limit_awal on each click,
     * so successive clicks send LIMIT 20, 40, 60, independent of the 10 used for the first load.
     */
    int limit_awal = 20;
    int more_to = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bank_bukti);
        //portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop onCreate, so the rest of setup, including the lookup request,
        // still runs; its button restarts the screen by finishing it and relaunching the same
        // intent.
        if (!ConnectivityHelper.isConnectedToNetwork(CashlessBankBuktiActivity.this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBankBuktiActivity.this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        //session
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));

        email = pref.getString("email", "");
        lvHistori = (ListView) findViewById(R.id.listView);
        // Starts the asynchronous lookup; the list is filled only when its reply reaches showJSON,
        // after onCreate has returned.
        getData();

        final Button lebihBanyakbtn = new Button(this);
        lebihBanyakbtn.setText("Lihat lebih banyak");
        lebihBanyakbtn.setBackgroundColor(Color.WHITE);
        // Added as a footer, so the button sits below the last loaded row however many rows the
        // current reply holds.
        lvHistori.addFooterView(lebihBanyakbtn);

        lebihBanyakbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the first click moves more_to from 0 to 20 and the second to 40; the
                // running total, not the step, is what goes out as LIMIT.
                more_to = more_to + limit_awal;
                Log.d(LOG, "onClick: "+more_to);

                // Built from the h_ copies with string concatenation, so a null field is sent as
                // the text null rather than being left out.
                HashMap map = new HashMap();
                map.put("VI_VANUMBER", "" + h_vanumber);
                map.put("VI_BNI", "" + h_vanumberbni);
                map.put("LIMIT", more_to + "");


                AsyncResponse callback = new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, "processFinish: " + s);
                        JsonConverter<Histori> converter = new JsonConverter<Histori>();
                        // The reply replaces historiList and a new adapter is set below, so the
                        // list is rebuilt from this reply rather than appended to.
                        historiList = converter.toArrayList(s, Histori.class);
                        BindDictionary<Histori> dict = new BindDictionary<Histori>();
                        // The title joins amount, customer name and account number into one
                        // sentence; the time row shows LOGS2 exactly as received.
                        dict.addStringField(R.id.tvJudul, new StringExtractor<Histori>() {
                            @Override
                            public String getStringValue(Histori item, int position) {
                                return "Berhasil mengirim Rp " + item.VI_AMOUNT + " ke " + item.CUSTNAME + "-" + item.VI_VANUMBER + "," + "lihat detail transaksi disini.";
                            }
                        });
                        dict.addStringField(R.id.tvWaktu, new StringExtractor<Histori>() {
                            @Override
                            public String getStringValue(Histori item, int position) {
                                return item.LOGS2;
                            }
                        });
                        adapter = new FunDapter<Histori>(CashlessBankBuktiActivity.this, historiList, R.layout.layout_list_bank_bukti, dict);
                        lvHistori.setAdapter(adapter);
                        // Reinstalled with every reply; it reads historiList at click time, which
                        // was assigned in the same callback as the adapter, so position i maps to
                        // the row that was tapped.
                        lvHistori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                final Histori d = historiList.get(i);

                                AlertDialog dialog = new AlertDialog.Builder(CashlessBankBuktiActivity.this).setView(R.layout.dialog_transaksi_bank).create();
                                dialog.show();

                                // Views from the setView layout exist only after the dialog has
                                // been shown, so these lookups must come after dialog.show();
                                // called before it they would return null.
                                ImageButton mTest = (ImageButton) dialog.findViewById(R.id.bt_close);
                                mTest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                TextView tvTgl = (TextView) dialog.findViewById(R.id.tvTgl);
                                TextView tvCashless = (TextView) dialog.findViewById(R.id.tvCashless);
                                TextView tvKeterangan = (TextView) dialog.findViewById(R.id.tvKeterangan);
                                TextView tvTotalBayar = (TextView) dialog.findViewById(R.id.tvTotalBayar);
                                TextView tvBiayaTransaksi = (TextView) dialog.findViewById(R.id.tvBiayaTransaksi);

                                // Concatenating with an empty string turns a null field into the
                                // text null on screen.
                                tvTgl.setText("" + d.LOGS2);
                                tvCashless.setText("" + d.VI_VANUMBER);

                                tvKeterangan.setText("Transaksi ke [Bank]-" + d.VI_VANUMBER + " a/n " + d.CUSTNAME);

                                tvTotalBayar.setText("Rp." + d.VI_AMOUNT);
                            }
                        });
                    }
                };
                // Only the map and callback are handed over; everything done with the reply lives
                // in processFinish above.
                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBankBuktiActivity.this, map, callback);
                task.execute("https://api-va.example/histori_c2bank.php");
            }
        });

    }


    /**
     * Shows a non-cancelable progress dialog, then queues a Volley GET for the user's account
     * numbers; both the success and the error listener dismiss it, so every outcome clears the
     * dialog.
     */
    private void getData() {
        loading = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url = "https://portal.example/ic/cashless/va.php?kunci=" + Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to
                        // be tested first; with the NetworkError branch above it, lost connections
                        // would get only a toast and no retry dialog.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                            // Only timeouts and lost connections get this blocking retry dialog;
                            // the other error types below just show a toast, and the list keeps no
                            // adapter.
                            AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBankBuktiActivity.this);
                            builder.setTitle("Alert");
                            builder.setMessage("This indicates that the request has either time out or there is no connection");
                            // Add the buttons
                            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Goes through the app's shared AppSingleton queue.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the first entry of the result array, copies it into the h_ fields and starts the first
     * history request. An empty result array makes getJSONObject(0) throw JSONException, which is
     * caught, and the request still goes out with empty account numbers; if one key is missing,
     * the fields read before it keep their values and the rest stay empty.
     */
    private void showJSON(String response) {
        vanumber = "";
        vanumberbni = "";
        status_vanumber = "";
        telephone_number = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            status_vanumber = collegeData.getString("status_vanumber");
            telephone_number = collegeData.getString("telephone_number");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Copied after the try block so the history request and the footer button see defined
        // values even when parsing failed.
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber = status_vanumber;
        h_telephone_number = telephone_number;

        Log.d(LOG, h_vanumber);
        Log.d(LOG, h_vanumberbni);
        Log.d(LOG, h_status_vanumber);

        HashMap map = new HashMap();
        map.put("VI_VANUMBER", "" + h_vanumber);
        map.put("VI_BNI", "" + h_vanumberbni);
        // The first page asks for 10 rows; the footer button's first click asks for 20 because
        // more_to counts from 0 separately.
        map.put("LIMIT", "10");


        AsyncResponse callback = new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                Log.d(LOG, "processFinish: " + s);
                Log.d(LOG, "processFinish: " + s);
                JsonConverter<Histori> converter = new JsonConverter<Histori>();
                // Same binding as the footer button callback; both build a fresh adapter and click
                // listener from their own reply.
                historiList = converter.toArrayList(s, Histori.class);
                BindDictionary<Histori> dict = new BindDictionary<Histori>();
                dict.addStringField(R.id.tvJudul, new StringExtractor<Histori>() {
                    @Override
                    public String getStringValue(Histori item, int position) {
                        return "Berhasil mengirim Rp " + item.VI_AMOUNT + " ke " + item.CUSTNAME + "-" + item.VI_VANUMBER + "," + "lihat detail transaksi disini.";
                    }
                });
                dict.addStringField(R.id.tvWaktu, new StringExtractor<Histori>() {
                    @Override
                    public String getStringValue(Histori item, int position) {
                        return item.LOGS2;
                    }
                });
                adapter = new FunDapter<Histori>(CashlessBankBuktiActivity.this, historiList, R.layout.layout_list_bank_bukti, dict);
                lvHistori.setAdapter(adapter);
                lvHistori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        final Histori d = historiList.get(i);

                        AlertDialog dialog = new AlertDialog.Builder(CashlessBankBuktiActivity.this).setView(R.layout.dialog_transaksi_bank).create();
                        dialog.show();

                        ImageButton mTest = (ImageButton) dialog.findViewById(R.id.bt_close);
                        mTest.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        TextView tvTgl = (TextView) dialog.findViewById(R.id.tvTgl);
                        TextView tvCashless = (TextView) dialog.findViewById(R.id.tvCashless);
                        TextView tvKeterangan = (TextView) dialog.findViewById(R.id.tvKeterangan);
                        TextView tvTotalBayar = (TextView) dialog.findViewById(R.id.tvTotalBayar);
                        TextView tvBiayaTransaksi = (TextView) dialog.findViewById(R.id.tvBiayaTransaksi);

                        tvTgl.setText("" + d.LOGS2);
                        tvCashless.setText("" + d.VI_VANUMBER);

                        tvKeterangan.setText("Transaksi ke [Bank]-" + d.VI_VANUMBER + " a/n " + d.CUSTNAME);

                        tvTotalBayar.setText("Rp." + d.VI_AMOUNT);
                    }
                });
            }
        };
        PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBankBuktiActivity.this, map, callback);
        task.execute("https://api-va.example/histori_c2bank.php");


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed, opens TransferAntarBankCekActivity and finishes this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, TransferAntarBankCekActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
