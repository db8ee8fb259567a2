/*
 * Shows one phone credit purchase from the history list and then asks the server for its current
 * status. onCreate takes the Histori from the "histori" extra and fills the views from its fields.
 * Only when that extra is present does it call getData, which POSTs the virtual account,
 * destination number, invoice and app values. The response listener writes a matching status
 * message into tvStatus or toasts it. The error listener either offers a restart or opens
 * BeliPulsaHistoriActivity. The loading dialog opened in getData is dismissed by whichever
 * listener runs.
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
import com.ic.balipay.Histori;
import com.ic.balipay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeliPulsaHistoriDetailActivity extends AppCompatActivity {
    /**
     * tvStatus is the only view left to the status check; the rest are filled from histori in
     * onCreate.
     */
    TextView tvStatus,tvNominal,tvOperator,tvNomorTujuan,tvDeskripsi,tvNoInvoice,tvWaktu,tvHarga,tvTotalBayar;
    private Histori histori;
    final String LOG = BeliPulsaHistoriDetailActivity.class.getSimpleName();
    String tag_json_obj = "json_obj_req";
    private ProgressDialog loading;
    SharedPreferences pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_pulsa_histori_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Neither branch returns, so the views are still filled and the request is still sent
        // while the dialog is up.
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
                            // The relaunch reuses getIntent(), so the same "histori" extra is read
                            // again.
                            startActivity(getIntent());
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        Intent intent =getIntent();
        // This is null when no "histori" extra is present. The views then keep their layout text
        // and getData is never called.
        histori = (Histori) intent.getSerializableExtra("histori");
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        tvStatus =(TextView) findViewById(R.id.tvStatus);
        tvNominal =(TextView) findViewById(R.id.tvNominal);
        tvOperator =(TextView) findViewById(R.id.tvOperator);
        tvNomorTujuan =(TextView) findViewById(R.id.tvNomorTujuan);
        tvDeskripsi =(TextView) findViewById(R.id.tvDeskripsi);
        tvNoInvoice =(TextView) findViewById(R.id.tvNoInvoice);
        tvWaktu =(TextView) findViewById(R.id.tvWaktu);
        tvHarga =(TextView) findViewById(R.id.tvHarga);
        tvTotalBayar =(TextView) findViewById(R.id.tvTotalBayar);
        if(histori != null) {
            // Concatenating with "" shows a null field as "null" rather than throwing.
            tvNominal.setText(""+histori.nominal);
            tvOperator.setText(""+histori.operator);
            tvNomorTujuan.setText(""+histori.nomortujuan);
            tvDeskripsi.setText(""+histori.transaksi);
            tvNoInvoice.setText(""+histori.invoice);
            tvWaktu.setText(""+histori.tanggal);
            tvHarga.setText("Rp. "+histori.total);
            // Both tvHarga and tvTotalBayar show histori.total; a total of 15000 reads "Rp. 15000"
            // in both views.
            tvTotalBayar.setText("Rp. "+histori.total);
            // getData is called only here, so getParams can read histori without a null check.
            getData();
        }
    }

    private void getData() {
        // The last argument, false, makes the dialog non-cancelable, so it closes only through
        // loading.dismiss in a listener.
        loading = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://api.vendor.example/ppob/pulsa/cektrx";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response : ", response.toString());

                try {
                    JSONObject json = new JSONObject(response.toString());
                    // A missing "status" or "message" key throws JSONException and skips the
                    // branch below.
                    String status = json.getString("status");
                    String message = json.getString("message");
                    // This is a substring test: "102" matches, and so would "1102". Any other
                    // status leaves tvStatus as it was and shows the message only as a toast.
                    if (status.contains("102")) {
                        tvStatus.setText(""+message);
                    } else {
                        Toast.makeText(BeliPulsaHistoriDetailActivity.this, ""+message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, so the user sees no message and tvStatus
                    // keeps its text. The dismiss below still runs because it sits after the
                    // try/catch.
                    e.printStackTrace();
                }
                loading.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Error VAInquiry: " + error.getMessage());
                loading.dismiss();
                // NoConnectionError extends NetworkError in Volley, so this test must come before
                // the NetworkError branch for a lost connection to reach the retry dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(BeliPulsaHistoriDetailActivity.this);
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
                    // This return skips the toasts below and the navigation to the list.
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
                // This is reached for every error type except those that show the retry dialog.
                Intent iProfile = new Intent(BeliPulsaHistoriDetailActivity.this, BeliPulsaHistoriActivity.class);
                // This starts the list without flags and does not finish this screen, so this
                // screen stays on the back stack under it.
                startActivity(iProfile);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Parameters for the transaction status check
                Map<String, String> params = new HashMap<String, String>();

                params.put("viva", ""+histori.dari_va);
                params.put("notujuan", ""+histori.nomortujuan);
                params.put("noinv", ""+histori.invoice);
                params.put("app", ""+histori.app);

                Log.d(LOG, "kodebarang: " + histori.kodeoperator);
                Log.d(LOG, "notujuan: " + histori.nomortujuan);
                Log.d(LOG, "viva: " + histori.dari_va);
                Log.d(LOG, "app: " + histori.app);

                return params;
            }

        };
        // With a 60000 ms timeout and zero retries, the request is tried once. A silent server
        // leads to TimeoutError after 60 seconds, and the backoff multiplier never applies.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }
}
