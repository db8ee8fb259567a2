/*
 * Shows one Histori record passed under the "histori" extra, then asks a server for that
 * transaction's current status. onCreate fills ten text views from the record and calls getData
 * only when the record is present. getData shows a progress dialog that cannot be cancelled and
 * queues a Volley POST through AppSingleton. On success the reply's message goes into tvStatus or
 * a toast. On error a toast is chosen by error type, and the user either gets a retry dialog or is
 * sent back to the list screen. Both listeners dismiss the progress dialog on every path they
 * take.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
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

public class BeliPlnHistori2DetailActivity extends AppCompatActivity {

    final String LOG = BeliPlnHistori2DetailActivity.class.getSimpleName();
    /**
     * Null when the extra is missing; then no text is set, no request is made, and the layout's
     * default texts stay.
     */
    private Histori histori;
    SharedPreferences pref;
    /**
     * Created in getData and dismissed only by the two Volley listeners.
     */
    private ProgressDialog loading;
    TextView tvNoInvoice, tvBiayaTransaksi, tvStatus;
    TextView tvTotalTagihan, tvTotalBayar, tvWaktu, tvBulantagihan, tvNomorMeter, tvStandMeter, tvNamaPelanggan, tvTarifDaya;
    /**
     * Passed as the request tag when the POST is added to the AppSingleton queue.
     */
    String tag_json_obj = "json_obj_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_beli_pln_histori2_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Online only logs. Offline shows a dialog that cannot be cancelled and restarts this
        // screen, but the record is still shown and the request is still sent.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "" + "connected: ");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Cast back from the Serializable the list screen put under the same key.
        histori = (Histori) getIntent().getSerializableExtra("histori");


        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStandMeter = (TextView) findViewById(R.id.tvStandMeter);
        tvBulantagihan = (TextView) findViewById(R.id.tvBulantagihan);
        tvNomorMeter = (TextView) findViewById(R.id.tvNomorMeter);
        tvNamaPelanggan = (TextView) findViewById(R.id.tvNamaPelanggan);
        tvTarifDaya = (TextView) findViewById(R.id.tvTarifDaya);
        tvNoInvoice = (TextView) findViewById(R.id.tvNoInvoice);
        tvWaktu = (TextView) findViewById(R.id.tvWaktu);
        tvTotalTagihan = (TextView) findViewById(R.id.tvTotalTagihan);
        tvBiayaTransaksi = (TextView) findViewById(R.id.tvBiayaTransaksi);
        tvTotalBayar = (TextView) findViewById(R.id.tvTotalBayar);


        if (histori != null){
            tvStandMeter.setText(histori.ppob_standmeter + "");
            tvBulantagihan.setText(histori.ppob_bulantagihan + "");
            tvNomorMeter.setText(histori.ppob_nomorpelanggan + "");
            tvNamaPelanggan.setText(histori.ppob_namapelanggan + "");
            tvTarifDaya.setText(histori.ppob_tarifdaya + "");
            tvNoInvoice.setText(histori.ppob_invoice + "");
            tvWaktu.setText(histori.ppob_tanggal + "");
            // Amounts get only a "Rp. " prefix with no formatting; a total of 150000 shows as "Rp.
            // 150000".
            tvTotalTagihan.setText("Rp. " + histori.ppob_totaltagihan);
            tvBiayaTransaksi.setText("Rp. " + histori.ppob_admin);
            tvTotalBayar.setText("Rp. " + histori.ppob_totalbayar);

            // Called after the stored values are shown, so the screen is filled while the status
            // request is pending; tvStatus is the only view the response updates.
            getData();
        }




    }

    private void getData() {
        // The last argument false makes the dialog impossible to cancel, so only the response or
        // error listener can close it.
        loading = ProgressDialog.show(this, "Tunggu", "...", false, false);

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.paygate.example/ppob/paymentpoint/cektrx",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response : ",response.toString());
                        try {
                            // A reply without "status" or "message" throws JSONException. It is
                            // only printed, so neither tvStatus nor a toast changes, but the
                            // dialog is still dismissed below.
                            JSONObject js = new JSONObject(response.toString());
                            String status = js.getString("status");
                            String vamessage = js.getString("message");

                            // This is a substring test, so any status text containing "102"
                            // counts, "1023" included; every other status shows the message as a
                            // toast.
                            if (status.contains("102")){
                                tvStatus.setText("" + vamessage);
                            }else {
                                Toast.makeText(BeliPlnHistori2DetailActivity.this, "" + vamessage, Toast.LENGTH_LONG).show();
                            }



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        loading.dismiss();
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG, "Error VAInquiry: " + error.getMessage());
                        loading.dismiss();
                        // For these two errors the user gets a retry dialog that relaunches this
                        // screen with the same intent, and the return skips the navigation to the
                        // list.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(BeliPlnHistori2DetailActivity.this);
                            builder.setTitle("Alert");
                            builder.setMessage("This indicates that the request has either time out or there is no connection");
                            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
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
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }

                        // Every error type except timeout and no-connection ends here, so the
                        // retry dialog is never covered by the list screen.
                        Intent intent = new Intent(BeliPlnHistori2DetailActivity.this, BeliPlnHistori2Activity.class);
                        startActivity(intent);

                    }
                }
        ) {
            // Volley calls this when it builds the POST body. histori is non-null here because
            // getData runs only after the null check. Each value is turned into a string, so a
            // null field is sent as "null".
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("viva", histori.dari_va + "");
                params.put("notujuan", histori.ppob_nomormeter + "");
                params.put("noinv", histori.ppob_invoice + "");
                params.put("app", histori.app + "");



                Log.d(LOG, "kodebarang: " + histori.ppob_kodeproduk + "");
                Log.d(LOG, "notujuan: " + histori.ppob_invoice + "");
                Log.d(LOG, "viva: " + histori.dari_va + "");
                Log.d(LOG, "app: " + histori.app + "");


                return params;
            }

        };

        // A 60000 ms timeout with 0 retries means one attempt lasting up to 60 seconds; when it
        // runs out, a TimeoutError leads to the retry dialog.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest, tag_json_obj);

    }


}
