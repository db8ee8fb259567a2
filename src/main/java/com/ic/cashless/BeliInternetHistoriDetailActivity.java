/*
 * Shows one purchase handed over from the history list and asks the server for its current
 * transaction status. onCreate takes the Histori from the "histori" extra and fills the text views
 * from it. Only when that object is present does it call getData. getData sends a Volley POST
 * built from the same Histori and keeps a non-cancelable progress dialog up until a response or an
 * error comes back. On success, the message goes into tvStatus or a toast. On error, the screen
 * either offers to restart itself or opens the history list.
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

public class BeliInternetHistoriDetailActivity extends AppCompatActivity {
    final String LOG = BeliInternetHistoriDetailActivity.class.getSimpleName();

    SharedPreferences pref;
    /**
     * Tag under which the request is added to the AppSingleton queue.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Null when the extra is missing. In that case the views keep their layout text and getData is
     * never called.
     */
    private Histori histori;
    TextView tvStatus,tvOperator, tvNomorTujuan, tvDeskripsi, tvNoInvoice, tvWaktu, tvHarga, tvTotalBayar;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beli_internet_histori_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only logs when connected. When offline, the dialog does not stop the rest of onCreate.
        if(ConnectivityHelper.isConnectedToNetwork(this)){
            Log.d(LOG,"connected: ");
        }else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        //ambil data dari histori adapter
        Intent intent = getIntent();
        // The key must match the putExtra in BeliInternetHistoriActivity.
        histori = (Histori) intent.getSerializableExtra("histori");

        pref = getSharedPreferences(getString(R.string.session),MODE_PRIVATE);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvNomorTujuan = (TextView) findViewById(R.id.tvNomorTujuan);
        tvDeskripsi = (TextView) findViewById(R.id.tvDeskripsi);
        tvNoInvoice = (TextView) findViewById(R.id.tvNoInvoice);
        tvWaktu = (TextView) findViewById(R.id.tvWaktu);
        tvHarga = (TextView) findViewById(R.id.tvHarga);
        tvTotalBayar = (TextView) findViewById(R.id.tvTotalBayar);

        if(histori != null){
            tvOperator.setText(""+histori.operator);
            tvNomorTujuan.setText(""+histori.nomortujuan);
            tvDeskripsi.setText(""+histori.deskripsi);
            tvNoInvoice.setText(""+histori.invoice);
            tvWaktu.setText(""+histori.tanggal);
            // Price and total paid are both filled from histori.total, so the two always show the
            // same amount.
            tvHarga.setText("Rp. "+histori.total);
            tvTotalBayar.setText("Rp. "+histori.total);
            // Called only inside the null check, because getParams dereferences histori for every
            // field.
            getData();;
        }
    }
    private void getData() {
        // The last two arguments make the dialog determinate and not cancelable. The user can't
        // dismiss it, so every response and error path below must call loading.dismiss().
        loading = ProgressDialog.show(this,"Tunggu","...",false,false);
        String urlCek = "https://api.payment-host.example/ppob/pulsa/cektrx";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlCek,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response : ",response.toString());
                        JSONObject transaksi = null;
                        try {
                            // getString throws JSONException when "status" or "message" is absent.
                            // The catch below swallows it, and tvStatus keeps its current text.
                            transaksi = new JSONObject(response.toString());
                            String status = transaksi.getString("status");
                            String deskripsi = transaksi.getString("message");
                            // This is a substring test, not an equality test, so any status whose
                            // text contains "102" takes this branch. Every other status shows the
                            // message as a toast.
                            if (status.contains(("102"))){
                                tvStatus.setText(""+deskripsi);
                            } else {
                                Toast.makeText(BeliInternetHistoriDetailActivity.this,""+deskripsi,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the dialog closes on both a parsed reply
                        // and a JSONException.
                        loading.dismiss();
                        //Disimissing the progress dialog
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(LOG, "Error VAInquiry: " + volleyError.getMessage());
                        loading.dismiss();
                        // Checked before the NetworkError branch because Volley's
                        // NoConnectionError is a subclass of NetworkError. In the other order,
                        // no-connection failures would get the generic network toast and skip the
                        // retry dialog.
                        if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BeliInternetHistoriDetailActivity.this);
                            alertDialogBuilder.setTitle("Alert");
                            alertDialogBuilder.setMessage("This indicates that the request has either time out or there is no connection");
                            alertDialogBuilder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Restarting with the same intent keeps the "histori" extra,
                                    // so the status request is sent again.
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                            // Returning here keeps the retry dialog on screen instead of falling
                            // through to open the history list.
                            return;
                        } else if (volleyError instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (volleyError instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (volleyError instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (volleyError instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                        // This runs after every branch except the retry dialog above, including error
                        // types that show no toast. So the history list is opened after any other
                        // failure.
                        Intent intent = new Intent(BeliInternetHistoriDetailActivity.this, BeliInternetHistoriActivity.class);
                        startActivity(intent);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("viva", ""+histori.dari_va);
                params.put("notujuan", ""+histori.nomortujuan);
                params.put("noinv", ""+histori.invoice);
                params.put("app",""+histori.app);
                // kodeoperator is logged here but is not put in the parameters.
                Log.d(LOG, "kodebarang: "+histori.kodeoperator);
                Log.d(LOG, "notujuan: "+histori.nomortujuan);
                Log.d(LOG,"viva: "+histori.dari_va);
                Log.d(LOG,"app: "+histori.app);

                return params;
            }
        };

        //Adding request to the queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The application context is used here, so the queue does not hold a reference to this
        // activity.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }
}
