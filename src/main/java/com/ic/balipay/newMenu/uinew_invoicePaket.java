/*
 * Shows an invoice for a prepaid package purchase and, once the user confirms with a PIN, places
 * the order and records its outcome. onCreate fills the invoice from intent extras and starts a
 * chain of two requests. getData loads the user's virtual-account record, and showJSON then
 * triggers getData2 to load that account's balance. showJSON2 turns the balance into
 * SaldoPengirim_Paket, which the confirm button checks before opening the PIN dialog. After the
 * server accepts the PIN, a signed POST places the transaction, and its result (success or FAILED)
 * is posted to a log endpoint before the user is sent to another screen. Fields such as vanumber,
 * status and the progress dialogs are shared between these asynchronous callbacks, so each later
 * step depends on an earlier callback having filled them.
 */
package com.ic.balipay.newMenu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every network callback runs on the main thread through Volley or the async task, so the plain,
 * unsynchronised fields below are written and read on that one thread.
 */
public class uinew_invoicePaket extends AppCompatActivity{
    final String LOG = uinew_invoicePaket.class.getSimpleName();
    Toolbar toolbar;
    /**
     * Session preferences supply email, phone and the stored date. After a successful transaction,
     * the editor writes a few keys before the history screen opens.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Button btn_lanjut;
    TextView txt_customer_number;
    TextView txt_sku_code;
    TextView txt_price;
    TextView txt_total_price;
    TextView txt_vanumber;
    TextView txt_SALDO;
    /**
     * One progress dialog per network stage: the transaction call, the success log and the failure
     * log. Each one is non-cancelable and is dismissed as soon as its callback fires.
     */
    private ProgressDialog loading,loading2,loading3;
    String customer_number;
    String sku_code;
    /**
     * Comes from the intent extras and is sent unchanged as the reference both to the transaction
     * API and to the log endpoint.
     */
    String reference_id;
    String price;
    /**
     * Read from preferences rather than taken from the clock, and sent to the log as
     * txttanggalbuat.
     */
    String tanggal;
    /**
     * Kept as a field rather than a local because the log request's getParams reads it later,
     * after the transaction response has set it.
     */
    String status;
    String email;
    String telepon;
    TextInputLayout input_layout_pin;
    EditText etPin;

    /**
     * Empty until showJSON parses the account record. It is used in the balance URL and in both
     * transaction and log parameters.
     */
    String vanumber;
    String vanumberbni;
    String nama;
    String cdc;
    String saldoAndaru;
    /**
     * Stays null until showJSON2 has parsed a balance; validasisaldo uses that null to tell that
     * the balance has not loaded yet.
     */
    Double SaldoPengirim_Paket;

    /**
     * Raw balance string from the second request. It is reset to empty before each parse, so an
     * empty value means the parse failed.
     */
    String saldoVA;

    String hasil_image,hasil_nama,hasil_cdc,hasil_vanumber;

    String nokartu_bni;
    String nama_bni;
    String saldomasuk_bni;

    String image;
    /**
     * Tag attached to requests added to the shared queue in the transaction flow.
     */
    String tag_json_obj = "json_obj_req";
    String h_nokartu_bni;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_invoice_paket);
        // Locks the screen to portrait, so the activity is not recreated by rotation while
        // requests are in flight.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        // Missing keys fall back to empty strings, so email, telepon and tanggal are never null.
        // An empty email still produces a valid lookup URL.
        pref = getSharedPreferences(getString(R.string.session),MODE_PRIVATE);
        editor = pref.edit();

        email = pref.getString("email","");
        telepon = pref.getString("telephone_number","");
        tanggal = pref.getString("tanggal","");
        Log.d(LOG,"tanggal : "+ tanggal);

        Bundle extras = getIntent().getExtras();
        // Without extras, all four values stay null. price is later parsed with
        // Double.parseDouble, so callers must pass it as a decimal string such as "25000".
        if(extras != null){
            customer_number = extras.getString("customer_number");
            sku_code = extras.getString("sku_code");
            reference_id = extras.getString("reference_id");
            price  = extras.getString("price");
            Log.d(LOG,"customer_number : "+ customer_number);
            Log.d(LOG,"sku_code : "+ sku_code);
            Log.d(LOG,"reference_id : "+ reference_id);
            Log.d(LOG,"price : "+ price);

        }

        // The XXX pattern writes the zone offset with a colon, for example +08:00. Locale.UK keeps
        // the digits ASCII. This formatter is captured by the click listener and reused to stamp
        // each transaction signature.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        // Only logged; the timestamp that is actually signed is recomputed when the PIN is
        // confirmed.
        String formattedDate = df.format(new Date());

        Log.d(LOG,"onCreate formattedDate : "+ formattedDate);

        txt_customer_number = (TextView)findViewById(R.id.txt_customer_number);
        txt_sku_code = (TextView)findViewById(R.id.txt_sku_code);
        txt_price = (TextView)findViewById(R.id.txt_price);
        txt_total_price = (TextView)findViewById(R.id.txt_total_price);
        txt_vanumber = (TextView)findViewById(R.id.txt_vanumber);
        txt_SALDO = (TextView)findViewById(R.id.txt_SALDO);
        btn_lanjut = (Button)findViewById(R.id.btn_lanjut);

        Locale locale = new Locale("id", "id");
        String pattern = "[Rp\\s]";
        String currencySymbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol(locale);
        // The pattern has no % specifier, so String.format returns it unchanged: a character class
        // that matches R, p and whitespace.
        String regex = String.format(pattern, currencySymbol);

        // Indonesian currency format with no decimals. Stripping R, p and spaces from its output
        // leaves only the grouped digits, so a price of "15000" turns into the locale's "15.000"
        // with "Rp " put in front.
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setMaximumFractionDigits(0);
        format.setParseIntegerOnly(true);

        // String concatenation turns a missing extra into the text "null" rather than throwing.
        txt_customer_number.setText(""+customer_number);
        txt_sku_code.setText(""+ sku_code);
        txt_price.setText("Rp " + format.format(Double.parseDouble(price)).replaceAll(regex, ""));
        // Total equals price; nothing is added to the amount shown.
        txt_total_price.setText("Rp " + format.format(Double.parseDouble(price)).replaceAll(regex, ""));

        // Starts the account-then-balance chain. The balance arrives later, so the button may be
        // tapped first, and validasisaldo guards that case.
        getData();

        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The balance check runs before the PIN dialog, so an underfunded user never
                // reaches the PIN step.
                if(!validasisaldo()){
                    return;
                }

                final AlertDialog dialog = new AlertDialog.Builder(uinew_invoicePaket.this)
                        .setView(R.layout.dialog_pin)
                        .create();
                // An AlertDialog built from a layout resource inflates its content only when
                // shown, so the views are looked up after show().
                dialog.show();
                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                // Stored in fields because validatePinBaru reads the PIN field and its layout.
                etPin = (EditText) dialog.findViewById(R.id.etPin);
                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!validatePinBaru()) {
                            return;
                        }
                        // Disables OK once validation passes, so a second tap cannot start a
                        // second PIN check and transaction. The dialog is dismissed afterwards on
                        // both outcomes.
                        view.setEnabled(false);
                        //cek pin
                        HashMap<String,String> form = new HashMap<>();
                        // Posted as form fields to the PIN-check URL given to execute; the raw
                        // response body arrives in processFinish.
                        form.put("txtPin",etPin.getText().toString());
                        form.put("txtUser",email); //email

                        new PostResponseAsyncTask(uinew_invoicePaket.this, form, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG,s);
                                // Any response body containing the substring "success" counts as a
                                // matched PIN.
                                if (s.contains("success")){

                                    // Non-cancelable, so the user cannot back out while the
                                    // transaction request is pending.
                                    loading = ProgressDialog.show(uinew_invoicePaket.this,"Please wait","......",false,false);
                                    String API_KEY = "YOUR_API_KEY";
                                    final String URL = "https://topup-api.example";
                                    String API_NAME = "/api/v1/transactions/prepaid";

                                    // A fresh timestamp per request. The same string goes into the
                                    // signed text and the X-TIMESTAMP header, so the two always
                                    // agree.
                                    final String formattedDate = df.format(new Date());
                                    // request signature: SHA-256 of method, url, key and timestamp
                                    String final_text = "POST:"+URL+API_NAME+":"+API_KEY+":"+formattedDate;
                                    MessageDigest mDigest = null;
                                    try {
                                        // If SHA-256 were missing, mDigest would stay null; every
                                        // standard Java and Android runtime provides it.
                                        mDigest = MessageDigest.getInstance("SHA-256");
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                    }
                                    byte[] result = mDigest.digest(final_text.getBytes(StandardCharsets.UTF_8));
                                    // BigInteger(1, ...) reads the digest as a positive number,
                                    // and %064x pads it back to 64 hex digits. A digest starting
                                    // with a zero byte would otherwise lose its leading zeros.
                                    String hashStr_post = String.format("%064x", new BigInteger(1, result));

                                    Log.d(LOG,"onCreate request post  : "+hashStr_post);


                                    // The same base and path that were signed, so the URL the
                                    // server sees matches the signed text.
                                    String url_post = URL+API_NAME;

                                    Log.d(LOG,"onClick url_post : " + url_post);

                                    StringRequest stringRequest = new StringRequest(Request.Method.POST,url_post,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    // Dismissed first, so every path below, including a
                                                    // JSON failure, leaves no spinner behind.
                                                    loading.dismiss();
                                                    Log.d(LOG,"onResponse post : "+ response);

                                                    JSONObject jObj = null;
                                                    try {
                                                        jObj = new JSONObject(response);

                                                        // getString throws if either key is missing; the
                                                        // catch below then shows a toast and no log entry is
                                                        // sent.
                                                        final String code = jObj.getString("code");
                                                        final String message = jObj.getString("message");

                                                        // Only code "200100" is treated as success; any
                                                        // other code is logged as FAILED.
                                                        if(code.equals("200100")){
                                                            final JSONObject data = jObj.getJSONObject("data");
                                                            // Written to the shared field before the log request
                                                            // is queued, because that request's getParams reads
                                                            // it when Volley builds the body.
                                                            status = data.getString("status");
                                                            // Captured by the anonymous request below, so it
                                                            // must stay effectively final.
                                                            String serial_number = data.getString("serial_number");

                                                            loading2 = ProgressDialog.show(uinew_invoicePaket.this,"Please wait","......",false,false);

                                                            // Both branches post to this same log endpoint; only
                                                            // status and serial number differ.
                                                            String url = "https://log-api.example/ppob/insert_log_paket.php";
                                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            loading2.dismiss();
                                                                            Log.d(LOG,"response insert log paket succes "+response);

                                                                            // Any reply containing "succes" counts as logged.
                                                                            if (response.equals("succes") || response.contains("succes")) {
                                                                                dialog.dismiss();

                                                                                Toast.makeText(getApplicationContext(), "Berhasil melakukan transaksi", Toast.LENGTH_SHORT).show();

                                                                                final Intent intent = new Intent(uinew_invoicePaket.this, uinew_MenuHistoryPaketData.class);

                                                                                // apply writes asynchronously, but the new values
                                                                                // are visible at once to readers of the same
                                                                                // preferences, including the screen started next.
                                                                                editor.putString("pilihan", "1");
                                                                                editor.putString("tanggal_laporan_dari_rentang","");
                                                                                editor.putString("tanggal_laporan_dari_sampai","");
                                                                                editor.apply();
                                                                                // With CLEAR_TOP, if the target is already in the
                                                                                // stack, the activities above it, this one included,
                                                                                // are finished.
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(intent);

                                                                            } else {
                                                                                // If the log is not confirmed, the user goes to the
                                                                                // buy menu with no message, even though the
                                                                                // transaction itself succeeded.
                                                                                final Intent intent = new Intent(uinew_invoicePaket.this, uinew_MenuBuy.class);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(intent);
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {

                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            // The spinner is dismissed before the error is
                                                                            // reported, but the user stays on this screen.
                                                                            loading2.dismiss();
                                                                            Log.e(LOG, "Login Error: " + error.getMessage());
                                                                            // NoConnectionError is a subclass of Volley's
                                                                            // NetworkError, so it must be tested before the
                                                                            // NetworkError branch or it would be reported as a
                                                                            // generic network error.
                                                                            if( error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof AuthFailureError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof ServerError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof NetworkError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof ParseError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }
                                                                    }) {
                                                                @Override
                                                                protected Map<String, String> getParams() {
                                                                    Map<String, String> params = new HashMap<>();
                                                                    // Concatenation sends "null" for any value that was
                                                                    // never set.
                                                                    params.put("txtreferensi_id",""+ reference_id);
                                                                    params.put("txtsku_code",""+ sku_code);
                                                                    params.put("txtcustomer_number",""+ customer_number);
                                                                    params.put("txtprice",""+ price);
                                                                    params.put("txtva_number",""+ vanumber);
                                                                    params.put("txtstatus",""+ status);
                                                                    params.put("txtserial_number",""+ serial_number);
                                                                    params.put("txttanggalbuat",""+ tanggal);
                                                                    return params;
                                                                }
                                                            };

                                                            // 60-second timeout with zero retries, so a slow
                                                            // response cannot cause the same log row to be
                                                            // posted twice.
                                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                            AppSingleton.getInstance(uinew_invoicePaket.this).addToRequestQueue(stringRequest, tag_json_obj);


                                                        } else{
                                                            // Set for the toast below; the request body sends
                                                            // the literal "FAILED" on its own.
                                                            status = "FAILED";
                                                            // Shown again for the failure log; the transaction
                                                            // spinner was already dismissed.
                                                            loading3 = ProgressDialog.show(uinew_invoicePaket.this,"Please wait","......",false,false);

                                                            String url = "https://log-api.example/ppob/insert_log_paket.php";
                                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            loading3.dismiss();
                                                                            Log.d(LOG,"response insert log paket gagal: "+response);

                                                                            if (response.equals("succes") || response.contains("succes")) {
                                                                                // Shows the status text, which is always "FAILED" in
                                                                                // this branch.
                                                                                Toast.makeText(getApplicationContext(), ""+ status, Toast.LENGTH_SHORT).show();

                                                                                final Intent intent = new Intent(uinew_invoicePaket.this, uinew_MenuBuy.class);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(intent);

                                                                            } else {
                                                                                // Same destination as the logged case; only the
                                                                                // toast differs.
                                                                                final Intent intent = new Intent(uinew_invoicePaket.this, uinew_MenuBuy.class);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(intent);

                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {

                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            loading3.dismiss();
                                                                            Log.e(LOG, "Login Error: " + error.getMessage());
                                                                            if( error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof AuthFailureError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof ServerError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof NetworkError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                                                            } else if( error instanceof ParseError) {
                                                                                Toast.makeText(uinew_invoicePaket.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }
                                                                    }) {
                                                                @Override
                                                                protected Map<String, String> getParams() {
                                                                    Map<String, String> params = new HashMap<>();
                                                                    params.put("txtreferensi_id",""+ reference_id);
                                                                    params.put("txtsku_code",""+ sku_code);
                                                                    params.put("txtcustomer_number",""+ customer_number);
                                                                    params.put("txtprice",""+ price);
                                                                    params.put("txtva_number",""+ vanumber);
                                                                    params.put("txtstatus","FAILED");
                                                                    // No serial number exists for a failed transaction,
                                                                    // so an empty one is logged.
                                                                    params.put("txtserial_number","");
                                                                    params.put("txttanggalbuat",""+ tanggal);
                                                                    return params;
                                                                }
                                                            };

                                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                            AppSingleton.getInstance(uinew_invoicePaket.this).addToRequestQueue(stringRequest, tag_json_obj);

                                                        }


                                                    } catch (JSONException e) {
                                                        // Reached when the response is not JSON or lacks
                                                        // code, message, data, status or serial_number. No
                                                        // log request is sent in that case.
                                                        e.printStackTrace();
                                                        Toast.makeText(uinew_invoicePaket.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    // Network failure of the transaction itself. Nothing
                                                    // is logged, and because the PIN dialog was already
                                                    // dismissed, the user must tap the button again to
                                                    // retry.
                                                    loading.dismiss();

                                                    Log.e(LOG, "Login Error: " + error.getMessage());
                                                    if( error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                        Toast.makeText(uinew_invoicePaket.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                                    } else if( error instanceof AuthFailureError) {
                                                        Toast.makeText(uinew_invoicePaket.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                                    } else if( error instanceof ServerError) {
                                                        Toast.makeText(uinew_invoicePaket.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                                    } else if( error instanceof NetworkError) {
                                                        Toast.makeText(uinew_invoicePaket.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                                    } else if( error instanceof ParseError) {
                                                        Toast.makeText(uinew_invoicePaket.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<>();

                                            // The transaction body carries only reference, SKU,
                                            // customer number and virtual account; the amount is
                                            // not sent.
                                            params.put("reference_id",""+ reference_id);
                                            params.put("sku_code",""+ sku_code);
                                            params.put("customer_number",""+ customer_number);
                                            params.put("virtual_account",""+ vanumber);
                                            return params;
                                        }

                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            HashMap<String, String> params = new HashMap<>();
                                            // The three headers let the server check the request:
                                            // client key, the timestamp that was signed, and the
                                            // SHA-256 signature.
                                            params.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                                            params.put("X-TIMESTAMP", ""+formattedDate);
                                            params.put("X-SIGNATURE", ""+hashStr_post);
                                            // Logs only the header names, not their values.
                                            Log.i(LOG, "Request body post : " + params.keySet());
                                            return params;
                                        }
                                    };

                                    // Zero retries, so a timed-out purchase is never resent
                                    // automatically. A resend could place the same order twice.
                                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    AppSingleton.getInstance(uinew_invoicePaket.this).addToRequestQueue(stringRequest, tag_json_obj);

                                    // Dismisses the PIN dialog right after queuing, without
                                    // waiting for the transaction result.
                                    dialog.dismiss();
                                }else{
                                    // Any PIN response without "success" lands here; the dialog
                                    // closes, so the user must start over from the button.
                                    Toast.makeText(uinew_invoicePaket.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        }).execute("https://wallet.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                    }
                });

            }
        });
    }

    /**
     * Fetches the user's account record keyed by the session email. Uri.encode escapes characters
     * such as @ so the email survives as a single query value.
     */
    private void getData() {
        String URL ="https://wallet.example/ic/saebo-cashless/va.php?kunci="+Uri.encode(email) ;

        // The two-argument StringRequest issues a GET.
        StringRequest stringRequest = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG,"va va : "+response);
                // showJSON both fills the account fields and starts the balance request, so the
                // balance is never requested if this call fails.
                showJSON(response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if( error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if( error instanceof AuthFailureError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if( error instanceof ServerError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if( error instanceof NetworkError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if( error instanceof ParseError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // No retry policy is set here, so Volley's default timeout and retry count apply; this is
        // a read, so a repeat does no harm.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Resets every account field first, so a failed parse leaves empty strings rather than values
     * from an earlier response.
     */
    private void showJSON(String json){
        vanumber = "";
        vanumberbni = "";
        cdc = "";
        nama = "";
        image = "";
        nama_bni = "";
        nokartu_bni = "";
        saldomasuk_bni = "";

        try {
            //creating a json object of the retrieved json string
            JSONObject jsonObject = new JSONObject(json);

            //getting json array from the json object
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            //getting the first json object of the json array
            JSONObject obj = jsonArray.getJSONObject(0);

            // Only the first element of "result" is read. An empty array or a missing key throws,
            // and the catch below returns before the balance is requested.
            vanumber = obj.getString("vanumber");
            vanumberbni = obj.getString("vanumberbni");
            cdc = obj.getString("cdc");
            nama = obj.getString("name");
            image = obj.getString("image");
            nama_bni = obj.getString("nama_bni");
            nokartu_bni = obj.getString("nokartu_bni");
            saldomasuk_bni = obj.getString("saldomasuk_bni");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d(LOG,"vanumber : " + vanumber);

        Log.d(LOG,"vanumberbni : " + vanumberbni);

        // Shows the session phone number in the account line, not the parsed account number.
        txt_vanumber.setText(""+telepon);

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        // Runs only after a successful parse, because the balance URL needs vanumber.
        getData2();


    }

    /**
     * Loads the balance for the account number parsed in showJSON. vanumber is appended without
     * encoding, so it is expected to contain only URL-safe characters.
     */
    private void getData2() {
        String URL = "https://va-api.example/saldo.php?VI_VANUMBER="+vanumber;

        StringRequest stringRequest = new StringRequest(URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG,"onResponse saldo : " + response);
                showJSON2(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if( error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if( error instanceof AuthFailureError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if( error instanceof ServerError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if( error instanceof NetworkError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if( error instanceof ParseError) {
                    Toast.makeText(uinew_invoicePaket.this.getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // One 60-second attempt with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Parses the balance and derives the amount the user may spend. A parse error only prints a
     * trace, and the empty check below then handles it.
     */
    private void showJSON2(String response) {
        saldoVA = "";
        saldoAndaru = "";

        try {
            //creating a json object of the retrieved json string
            JSONObject jsonObject = new JSONObject(response);

            //getting json array from the json object
            JSONArray jsonArray = jsonObject.getJSONArray("result");

            //getting the first json object of the json array
            JSONObject obj = jsonArray.getJSONObject(0);
            // Both keys must be present; if ANDARU is missing, the exception leaves saldoVA set
            // but saldoAndaru empty.
            saldoVA = obj.getString("SALDO");
            saldoAndaru = obj.getString("ANDARU");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        // An empty saldoVA means parsing failed, so SaldoPengirim_Paket stays null and the confirm
        // button keeps refusing.
        if (saldoVA.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }
        // usable balance keeps 100000 in reserve
        SaldoPengirim_Paket = Double.parseDouble(saldoVA)-Double.parseDouble("100000");
        // Example: a SALDO of "250000" gives 150000, shown with the default locale's grouping as
        // "Rp. 150,000" or "Rp. 150.000". A balance below 100000, such as 80000, gives -20000, and
        // validasisaldo then rejects every positive price.
        txt_SALDO.setText("Rp. "+formatter.format(SaldoPengirim_Paket));

    }

    /**
     * Returns true only when a balance has loaded and the price does not exceed the usable amount.
     * With 150000 usable, a price of "150000" passes and "150001" is refused with a toast.
     */
    private boolean validasisaldo() {
        if (SaldoPengirim_Paket == null) {
            Toast.makeText(getApplicationContext(), "Saldo belum tersedia, silahkan coba lagi", Toast.LENGTH_SHORT).show();
            return false;
        }
        Double SaldoPengirim = Double.valueOf(SaldoPengirim_Paket);
        // price must be numeric, for the same reason as when it was displayed in onCreate.
        Double sipay = Double.valueOf(price);
        if(sipay > SaldoPengirim) {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;

    }

    /**
     * Checks the PIN field locally before any request: empty input and input shorter than six
     * characters after trimming are rejected with an inline error. Only length is checked here;
     * whether the PIN matches is decided by the server.
     */
    private boolean validatePinBaru() {
        String Apin = etPin.getText().toString().trim();
        if (Apin.isEmpty()) {
            input_layout_pin.setError("Blank Pin BaliPay Account");
            requestFocus(etPin);
            return false;
        } else if (Apin.length() < 6) {
            input_layout_pin.setError("Pin BaliPay Account must be 6 digits");
            requestFocus(etPin);
            return false;
        } else {
            // Clears any earlier error so the layout stops reserving space for it.
            input_layout_pin.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * If the view takes focus, keeps the soft keyboard shown so the user can correct the PIN right
     * away.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Makes the toolbar's up arrow behave exactly like the back button, returning to whichever
     * screen opened this one.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
