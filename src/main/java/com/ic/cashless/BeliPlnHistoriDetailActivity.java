/*
 * Shows one electricity purchase from the history list and then asks the server for its current
 * status. onCreate reads the Histori passed as the "histori" extra and fills the text views from
 * its ppob_ fields. Only when that extra is present does it call getData, which sends one POST
 * with the virtual account, meter number, invoice and app values. The response listener writes the
 * server message into tvStatus or toasts it. The error listener offers a restart or opens
 * BeliPlnHistoriActivity. The progress dialog held in loading is opened in getData and closed by
 * whichever listener runs.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.BeliPlnHistoriActivity;
import com.ic.balipay.Histori;
import com.ic.balipay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeliPlnHistoriDetailActivity extends AppCompatActivity {
    /**
     * tvStatus is the only view not filled from histori; it changes only when the status check
     * answers with a matching status.
     */
    TextView tvStatus,tvVoucherPln,tvToken,tvNomorMeter,tvNamaPelanggan,tvNoInvoice,tvWaktu,tvHarga,tvBiayaTransaksi,tvTotalBayar,tvKwh;
    private Histori histori;
    final String LOG = BeliPlnHistoriDetailActivity.class.getSimpleName();
    String tag_json_obj = "json_obj_req";
    /**
     * Created non-cancelable in getData, so the user cannot close it; only the two request
     * listeners dismiss it.
     */
    private ProgressDialog loading;
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_pln_histori_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Neither branch returns, so the rest of onCreate still runs while the dialog is showing,
        // and the status request is still queued.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Informasi")
                    .setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !")
                    .setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // restart this screen to retry
                            finish();
                            // Relaunching with getIntent() hands the same "histori" extra to the
                            // new instance, so it shows the same purchase.
                            startActivity(getIntent());
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        Intent intent =getIntent();
        // This is null when the intent carries no "histori" extra. In that case the views keep
        // their layout text and no request is made.
        histori = (Histori) intent.getSerializableExtra("histori");
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        tvStatus =(TextView) findViewById(R.id.tvStatus);
        tvVoucherPln =(TextView) findViewById(R.id.tvVoucherPln);
        tvToken =(TextView) findViewById(R.id.tvToken);
        tvNomorMeter =(TextView) findViewById(R.id.tvNomorMeter);
        tvNamaPelanggan =(TextView) findViewById(R.id.tvNamaPelanggan);
        tvNoInvoice =(TextView) findViewById(R.id.tvNoInvoice);
        tvWaktu =(TextView) findViewById(R.id.tvWaktu);
        tvHarga =(TextView) findViewById(R.id.tvHarga);
        tvBiayaTransaksi =(TextView) findViewById(R.id.tvBiayaTransaksi);
        tvTotalBayar =(TextView) findViewById(R.id.tvTotalBayar);
        tvKwh =(TextView) findViewById(R.id.tvKwh);
        if(histori != null) {
            // Concatenating with "" turns a null field into the text "null" instead of throwing.
            tvVoucherPln.setText(""+histori.ppob_voucher);
            tvToken.setText(""+histori.ppob_stroomtoken);
            tvNomorMeter.setText(""+histori.ppob_nomormeter);
            tvNamaPelanggan.setText(""+histori.ppob_namapelanggan);
            tvNoInvoice.setText(""+histori.ppob_invoice);
            tvWaktu.setText(""+histori.ppob_tanggal);
            // The amount is printed as stored, with no number formatting; a ppob_nominal of 20000
            // shows as "Rp. 20000".
            tvHarga.setText("Rp. "+histori.ppob_nominal);
            tvBiayaTransaksi.setText("Rp. "+histori.ppob_admin);
            tvTotalBayar.setText("Rp. "+histori.ppob_totalbayar);
            tvKwh.setText(""+histori.ppob_totalkwh);
            // This is the only call to getData, so histori is non-null whenever getParams later
            // reads it.
            getData();
        }
    }

    private void getData() {
        loading = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://api.vendor.example/ppob/paymentpoint/cektrx";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response : ", response.toString());

                try {
                    JSONObject json = new JSONObject(response.toString());
                    // getString throws JSONException when the key is absent, which sends control
                    // to the catch block below.
                    String status = json.getString("status");
                    String message = json.getString("message");
                    // contains matches a substring, so a status of "102" passes and so would
                    // "1102". Any other status leaves tvStatus unchanged and shows the message
                    // only as a toast.
                    if (status.contains("102")) {
                        tvStatus.setText(""+message);
                    } else {
                        Toast.makeText(BeliPlnHistoriDetailActivity.this, ""+message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(BeliPlnHistoriDetailActivity.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // The dismiss sits after the try/catch so the dialog also closes when the body is
                // not JSON or lacks "status" or "message". In that case a toast reports that the
                // response could not be parsed.
                loading.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage can be null, which logs as "Error VAInquiry: null".
                Log.e(LOG, "Error VAInquiry: " + error.getMessage());
                loading.dismiss();
                // In Volley, NoConnectionError is a subclass of NetworkError, so it has to be
                // tested here, before the NetworkError branch, to get the retry dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BeliPlnHistoriDetailActivity.this);
                    builder1.setTitle("Alert");
                    builder1.setMessage("This indicates that the request has either time out or there is no connection");
                    builder1.setPositiveButton(
                            "Try Again",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                    builder1.setCancelable(false);
                    builder1.show();
                    // Returning skips the navigation to the history list at the end of this
                    // method.
                    return;
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }
                // This runs after every error branch except the one that just showed the retry
                // dialog.
                Intent iProfile = new Intent(BeliPlnHistoriDetailActivity.this, BeliPlnHistoriActivity.class);
                // The intent has no flags and this activity is not finished, so this screen stays
                // on the back stack beneath the opened list.
                startActivity(iProfile);
            }
        }) {

            // Volley calls this while building the POST body. Each value goes through "" +
            // concatenation, so a null field is sent as "null".
            @Override
            protected Map<String, String> getParams() {
                // Parameters for the transaction status check
                Map<String, String> params = new HashMap<String, String>();

                params.put("viva", ""+histori.dari_va);
                params.put("notujuan", ""+histori.ppob_nomormeter);
                params.put("noinv", ""+histori.ppob_invoice);
                params.put("app", ""+histori.app);

                Log.d(LOG, "kodebarang: " + histori.ppob_kodeproduk);
                Log.d(LOG, "notujuan: " + histori.ppob_invoice);
                Log.d(LOG, "viva: " + histori.dari_va);
                Log.d(LOG, "app: " + histori.app);

                return params;
            }

        };
        // The timeout is 60000 ms with zero retries, so there is exactly one attempt. With no
        // answer after 60 seconds the TimeoutError branch shows the retry dialog, and the backoff
        // multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }
}
