/*
 * Loads the top-up price list for one target phone number and shows it in a RecyclerView through
 * CustomAdapterPulsa. onCreate reads the session preferences, shows the target number and calls
 * getHarga, which posts one request and fills data_list from the reply when its status contains
 * 102. A reply without that status, or most request errors, open IsiUlangGsmActivity and finish
 * this screen. A timeout or lost connection offers to relaunch this screen instead. The queued
 * request is kept in hargaReq so that onDestroy can cancel it if it is still in flight.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.IsiUlangGsmActivity;
import com.ic.balipay.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the price list for the phone number saved in the session preferences, fetched with one
 * POST; a non-102 status or a request error sends the user back to IsiUlangGsmActivity, except a
 * timeout or lost connection, which offers a retry dialog instead.
 */
public class IsiUlangGsmHargaActivity extends AppCompatActivity {
    final String LOG = IsiUlangGsmHargaActivity.class.getSimpleName();
    /**
     * Tag under which the request is added to the shared Volley queue in AppSingleton.
     */
    String tag_json_obj = "json_obj_req";

    //deklarasi Array dan adapter
    private List<DataPulsa> data_list;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private CustomAdapterPulsa adapter;
    private ProgressDialog loadingHarga;
    /**
     * Holds the queued request so onDestroy can cancel it; it stays null until getHarga runs.
     */
    private StringRequest hargaReq;

    //sharedpreference
    SharedPreferences pref;
    /**
     * Filled once in onCreate from the session preferences, with an empty string for any missing
     * key; telepon, vabni and belipulsanomorponsel become the POST parameters in getParams.
     */
    String email,telepon,vabni,belipulsanomorponsel;

    //deklarasi screen
    TextView etNomerTelepon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi_ulang_gsm_harga);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Set basic screen
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Initiate screen
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        email = pref.getString("email","");
        telepon = pref.getString("telephone_number","");
        vabni = pref.getString("vanumberbni","");
        belipulsanomorponsel = pref.getString("belipulsanomorponsel","");
        //cek internet koneksi
        boolean isConnected = ConnectivityHelper.isConnectedToNetwork(this);
        // The check only decides whether a dialog appears; getHarga below runs in both cases.
        if (isConnected){
            Log.d(LOG, "connected: ");
        }else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // finish followed by startActivity(getIntent()) replaces this screen with a
                    // fresh copy, so onCreate rereads the preferences and repeats the check and
                    // the request.
                    finish();
                    startActivity(getIntent());
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }
        //init recyclerview (from adapter)
        recyclerView = findViewById(R.id.recycler_view);

        //MAIN PROGGRAM
        etNomerTelepon = findViewById(R.id.etNomerTelepon);
        etNomerTelepon.setText(""+belipulsanomorponsel);

        // The request is queued before data_list and adapter exist, but Volley delivers its
        // response later on the main thread, after onCreate has returned, so the callback finds
        // both already built.
        getHarga();

        //deklarasi array-list adapter
        data_list = new ArrayList<>();
        //Linear layout manager (from adapter)
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        //Initiate adapter
        adapter = new CustomAdapterPulsa(this, data_list);
        recyclerView.setAdapter(adapter);

        //akhir main program
    }

    //ambil harga pulsa
    private void getHarga() {
        // The last argument makes the dialog non-cancelable, so it stays until the success or
        // error callback dismisses it.
        loadingHarga = ProgressDialog.show(IsiUlangGsmHargaActivity.this,
                "Tunggu",
                "...",
                false,
                false);
        // Volley sends this on its own worker threads and runs both listeners on the main thread,
        // which lets them touch the adapter, toasts and dialogs directly.
        StringRequest movieReq = new StringRequest(Request.Method.POST, "https://api.ppob-host.example/ppob/pulsa/hargapulsa",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response Harga: ", response.toString());
                        try {
                            //cek json
                            JSONObject jsonObject =new JSONObject(response.toString());
                            // The check uses contains, not equals. "102" passes, and so would any
                            // status text holding those digits, such as "1020"; any other value is
                            // treated as no data and sends the user back.
                            if (jsonObject.getString("status").contains("102")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                // An empty data array adds nothing and leaves an empty list on
                                // screen. If an item lacks any of the five keys, getString throws,
                                // the loop ends there, and the items added before it stay shown.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String kodebarang = obj.getString("kodebarang");
                                    String operator = obj.getString("operator");
                                    String nama = obj.getString("nama");
                                    String denom = obj.getString("denom");
                                    String harga = obj.getString("harga");
                                    DataPulsa dataPulsa = new DataPulsa(kodebarang.toString(), operator.toString(), nama.toString(),denom.toString(), harga.toString());
                                    data_list.add(dataPulsa);
                                    // This runs once per item, so a reply with n items rebinds the
                                    // whole list n times.
                                    adapter.notifyDataSetChanged();
                                }
                            }else {
                                Toast.makeText(IsiUlangGsmHargaActivity.this,"Data Harga Tidak Ditemukan, Pastikan Masukkan Nomor Ponsel Tujuan dengan benar",Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(IsiUlangGsmHargaActivity.this, IsiUlangGsmActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(IsiUlangGsmHargaActivity.this,"Data Harga Tidak Dapat Dibaca, Silahkan Coba Kembali",Toast.LENGTH_LONG).show();
                        }
                        // This line runs after both the success branch and the JSON failure
                        // branch, so the progress dialog closes whenever a response arrives.
                        loadingHarga.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Error Harga: " + error.getMessage());
                // The dialog is dismissed before branching, so every path below, including the
                // early return for the retry dialog, leaves no progress dialog on screen.
                loadingHarga.dismiss();
                // This check must come before the NetworkError branch, because Volley's
                // NoConnectionError is a subclass of NetworkError. In the opposite order, a lost
                // connection would show the network toast and navigate away instead of offering a
                // retry.
                if( error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(IsiUlangGsmHargaActivity.this);
                    dialog.setTitle("Alert");
                    dialog.setMessage("This indicates that the request has either time out or there is no connection");
                    dialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                    // Returning here skips the navigation at the end, so the retry dialog stays
                    // over this screen until its button relaunches it.
                    return;
                } else if (error instanceof AuthFailureError) {

                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {

                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {

                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    // A VolleyError of any type not tested above matches no branch and shows no
                    // toast, but it still falls through to the navigation below.
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // This is reached for every error type except the ones that show the retry dialog.
                Intent intent = new Intent(IsiUlangGsmHargaActivity.this, IsiUlangGsmActivity.class);
                startActivity(intent);
                finish();
            }
        }) {
            // Volley calls this when it builds the form-encoded body. viva carries vabni, nohp
            // carries telepon, notujuan carries the target number, and app is fixed to MAC.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsO = new HashMap<>();
                // the POST parameters:
                paramsO.put("viva", ""+vabni);
                paramsO.put("nohp", ""+telepon);
                paramsO.put("notujuan", ""+belipulsanomorponsel);
                paramsO.put("app", "MAC");
                return paramsO;
            }
        };
        //Timeout 60 detik tanpa retry
        int socketTimeout = 60000;
        // A 60000 ms timeout with 0 retries means a single attempt. A server that stays silent
        // yields a TimeoutError after about 60 seconds, which leads to the retry dialog. With no
        // retries, the backoff multiplier never takes effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        movieReq.setRetryPolicy(policy);
        // Adding request to request queue
        hargaReq = movieReq;
        // Adding the request only queues it, so getHarga returns before either listener runs.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(movieReq, tag_json_obj);
    }

    @Override
    protected void onDestroy() {
        if (hargaReq != null) {
            // A cancelled Volley request delivers to neither listener, so no callback reaches the
            // progress dialog, adapter or navigation of a destroyed screen.
            hargaReq.cancel();
        }
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens IsiUlangGsmActivity and closes this screen. Returning true skips super's
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, IsiUlangGsmActivity.class));
            finish();
            return true; //because I handled the event
        }
        return super.onKeyDown(keyCode, event);
    }
}
