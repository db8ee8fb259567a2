/*
 * Runs the confirmation screen for a postpaid electricity bill payment: it shows bill details
 * passed in by the caller, loads the user's balance, and submits the payment. On start, getData,
 * showJSON, getData2 and showJSON2 run as a chain of requests, each starting the next only after
 * the previous reply parses. That chain ends by setting SaldoPengirim_Paket, which validasisaldo
 * checks before the PIN dialog opens. After the PIN is confirmed, a signed POST creates the
 * transaction. A second POST then logs the outcome, using vanumber from showJSON and the status
 * field set by the transaction reply, before the next screen opens.
 */
package com.ic.balipay.newMenu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
 * Keeps every value as a field or as an effectively final local, because the nested Volley
 * callbacks and getParams overrides run later on the main thread and read them then, not when the
 * requests are built.
 */
public class uinew_invoiceListrik_tagihan extends AppCompatActivity {

    Toolbar toolbar;

    /**
     * Session preferences: they supply email, phone and tanggal at start, and the editor writes
     * report filter keys after a logged successful payment.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Each dialog covers one request stage: loading for the transaction POST, loading2 for the
     * success log, loading3 for the failure log. Each is dismissed in both the listener and the
     * error listener of its own request.
     */
    private ProgressDialog loading,loading2,loading3;

    /**
     * txt_vanumber is filled with the session phone number in showJSON, not with the vanumber
     * field.
     */
    TextView txt_vanumber,tvSaldoAktif,txt_SALDO;

    final String LOG = uinew_invoiceListrik_tagihan.class.getSimpleName();
    String tag_json_obj = "json_obj_req";

    /**
     * Bill fields come from intent extras in onCreate. status is written by the transaction reply
     * and read later by the log request's getParams, so it must be set before that request is
     * queued.
     */
    String email,reference_id,sku_code,customer_name,nomor_id_pelnggan_tagihan,price,tarif,daya,lembar_tagihan,
            periode,nilai_tagihan,admin,denda,telepon,status,tanggal;

    TextView txt_sku_code,txt_customer_number,txt_customer_name,txt_tarif,txt_lembar_tagihan,txt_pnilai_tagihan,
            txt_price_subtotal,txt_admin,txt_total;
    Button btn_lanjut;
    /**
     * Usable balance, equal to SALDO minus 100000. It stays null until showJSON2 parses a balance,
     * and validasisaldo refuses to proceed while it is null.
     */
    Double SaldoPengirim_Paket;

    /**
     * Bound again each time the PIN dialog opens, so validatePinBaru and the OK handler always
     * read the dialog currently shown.
     */
    EditText etPin;
    TextInputLayout input_layout_pin;

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or those lookups return null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_invoice_listrik_tagihan);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must come first so that getSupportActionBar on the next lines
        // returns the toolbar's bar instead of null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        // Missing keys fall back to an empty string. The email becomes both the account lookup key
        // in getData and txtUser in the PIN check.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        tanggal = pref.getString("tanggal", "");
        Log.d(LOG,"tanggal : "+tanggal);

        // With no extras, every bill field stays null. The numeric parsing below then throws, so
        // callers must pass nilai_tagihan, admin and price as decimal strings.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            reference_id = extras.getString("reference_id");
            sku_code = extras.getString("sku_code");
            customer_name = extras.getString("customer_name");
            nomor_id_pelnggan_tagihan = extras.getString("nomor_id_pelnggan_tagihan");
            price = extras.getString("price");
            tarif = extras.getString("tarif");
            daya = extras.getString("daya");
            lembar_tagihan = extras.getString("lembar_tagihan");
            periode = extras.getString("periode");
            nilai_tagihan = extras.getString("nilai_tagihan");
            admin = extras.getString("admin");
            denda = extras.getString("denda");

            Log.d(LOG,"reference_id : "+reference_id);
            Log.d(LOG,"sku_code : "+sku_code);
            Log.d(LOG,"customer_name : "+customer_name);
            Log.d(LOG,"nomor_id_pelnggan_tagihan : "+nomor_id_pelnggan_tagihan);
            Log.d(LOG,"price : "+price);
            Log.d(LOG,"tarif : "+tarif);
            Log.d(LOG,"daya : "+daya);
            Log.d(LOG,"lembar_tagihan : "+lembar_tagihan);
            Log.d(LOG,"periode : "+periode);
            Log.d(LOG,"nilai_tagihan : "+nilai_tagihan);
            Log.d(LOG,"admin : "+admin);
            Log.d(LOG,"denda : "+denda);
        }

        /**
         *   implementsi request
         **/
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        String formattedDate = sdf.format(new Date());

        Log.d(LOG,"onCreate formattedDate : "+formattedDate);


        // id-ID locale, so grouping uses dots; the character class removes the letters R and p and
        // whitespace from formatted values.
        Locale localeID = new Locale("id", "id");
        String symbol = NumberFormat.getCurrencyInstance().getCurrency().getSymbol(localeID);
        String regexp = String.format("[Rp\\s]",symbol); // matches the characters R, p and empty spaces

        // No fraction digits, so amounts show as whole rupiah. A value such as 150000.6 is rounded
        // by the formatter rather than cut off.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance(localeID);
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setParseIntegerOnly(true);

        btn_lanjut = (Button) findViewById(R.id.btn_lanjut);
        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);

        txt_sku_code = (TextView) findViewById(R.id.txt_sku_code);
        txt_customer_number = (TextView) findViewById(R.id.txt_customer_number);
        txt_customer_name = (TextView) findViewById(R.id.txt_customer_name);
        txt_tarif = (TextView) findViewById(R.id.txt_tarif);
        txt_lembar_tagihan = (TextView) findViewById(R.id.txt_lembar_tagihan);
        txt_pnilai_tagihan = (TextView) findViewById(R.id.txt_pnilai_tagihan);

        txt_price_subtotal = (TextView) findViewById(R.id.txt_price_subtotal);
        txt_admin = (TextView) findViewById(R.id.txt_admin);
        txt_total = (TextView) findViewById(R.id.txt_total);


        // Prefixing with an empty string turns a null extra into the text null instead of
        // throwing.
        txt_sku_code.setText(""+sku_code);
        txt_customer_number.setText(""+nomor_id_pelnggan_tagihan);
        txt_customer_name.setText(""+customer_name);
        // Tariff and power are shown joined by a slash, for example R1 and 1300 appear as R1/1300.
        txt_tarif.setText(tarif+"/"+daya);
        txt_lembar_tagihan.setText(""+lembar_tagihan);
        // The same nilai_tagihan value fills both the bill amount and the subtotal. The total
        // below shows price as given, not a sum computed here.
        txt_pnilai_tagihan.setText("Rp "+numberFormat.format(Double.parseDouble(nilai_tagihan)).replaceAll(regexp, ""));
        txt_price_subtotal.setText("Rp "+numberFormat.format(Double.parseDouble(nilai_tagihan)).replaceAll(regexp, ""));
        txt_admin.setText("Rp "+numberFormat.format(Double.parseDouble(admin)).replaceAll(regexp, ""));
        txt_total.setText("Rp "+numberFormat.format(Double.parseDouble(price)).replaceAll(regexp, ""));


        // Starts the account and balance chain. Until it finishes, SaldoPengirim_Paket is null and
        // the continue button only shows a toast.
        getData();

        /**
         *   implementsi btn lanjut
         **/
        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validasi saldo
                if (!validasisaldo()) {
                    return;
                }

                // Dialog views exist only after show(), which is why the lookups on the following
                // lines come after dialog.show().
                final AlertDialog dialog = new AlertDialog.Builder(uinew_invoiceListrik_tagihan.this)
                        .setView(R.layout.dialog_pin)
                        .create();
                dialog.show();
                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                etPin = (EditText) dialog.findViewById(R.id.etPin);
                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);
                btnBatal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // The OK handler chains three network steps: PIN check, then the signed
                // transaction POST, then a log POST whose content depends on the transaction
                // reply.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!validatePinBaru()) {
                            return;
                        }
                        // Disabling OK blocks repeat taps while requests run. Only a PIN mismatch
                        // enables it again, so after a network or parse error it stays disabled
                        // until the dialog is reopened.
                        v.setEnabled(false);

                        // The PIN check sends txtPin and txtUser to the endpoint given to execute,
                        // and its reply text arrives in processFinish.
                        final HashMap<String, String> param = new HashMap<>();
                        param.put("txtPin", etPin.getText().toString());
                        param.put("txtUser", email);
                        PostResponseAsyncTask task = new PostResponseAsyncTask(uinew_invoiceListrik_tagihan.this, param, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                // Any reply text containing success counts as a matching PIN.
                                // Anything else runs the mismatch branch.
                                if (s.contains("success")) {
                                    loading = ProgressDialog.show(uinew_invoiceListrik_tagihan.this,"Please wait", "......", false, false);


                                    String url_post,keyyID;
                                    keyyID="YOUR_KEY_ID";
                                    // A fresh timestamp for each attempt. The same string goes
                                    // into the signed text and the X-TIMESTAMP header, so the two
                                    // always agree for one request.
                                    final String formattedDate = sdf.format(new Date());

                            /**
                             *   implementsi signature
                             **/
                            String stringToBeSigned = "POST" + ":" +
                                    "https://pulsa.datautama.com/api/v1/transactions/postpaid" + ":" +
                                    keyyID+":" +
                                    formattedDate;

                            // The string signed above is the method, URL, key id and timestamp
                            // joined by colons, and its SHA-256 digest becomes X-SIGNATURE.
                            MessageDigest messageDigest = null;
                            try {
                                messageDigest = MessageDigest.getInstance("SHA-256");
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                            }
                            // The digest is taken over UTF-8 bytes, so the signed bytes match the
                            // ASCII text of the method, URL, key id and timestamp.
                            final byte[] textDigest =  messageDigest.digest(stringToBeSigned.getBytes(StandardCharsets.UTF_8));
                            // BigInteger with signum 1 reads the digest as unsigned, and %064x
                            // pads with leading zeros. A digest starting with bytes 00 3f
                            // therefore gives hex starting 003f and always 64 characters long.
                            final String textHash = String.format("%064x", new BigInteger(1, textDigest));

                            Log.d(LOG, "onCreate request post  : " + textHash);

                            // This URL must stay character-for-character equal to the one inside
                            // stringToBeSigned, since the signature covers it.
                            url_post="https://pulsa.datautama.com/api/v1/transactions/postpaid";

                            Log.d(LOG, "onClick url_post : " + url_post);
                            /**
                             *   implementsi transaksi postpaid
                             **/
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, url_post,
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            // The progress dialog closes first, so it disappears
                                                            // even when the JSON parsing below throws.
                                                            loading.dismiss(); //Disimiss loadingnya
                                                            Log.d(LOG, "onResponse post : " + response);

                                                            try {
                                                                JSONObject jsonObject = new JSONObject(response);

                                                                String code = jsonObject.getString("code");
                                                                String message = jsonObject.getString("message");

                                                                // Only code 200100 takes the success path. Any other
                                                                // code, with message ignored, is logged as a
                                                                // failure.
                                                                if (code.equals("200100")) {

                                                                    JSONObject dataObject = jsonObject.getJSONObject("data");

                                                                    // Stored in the field rather than a local, because
                                                                    // the log request's getParams reads status when
                                                                    // Volley builds the body.
                                                                    status = dataObject.getString("status");
                                                                    String serial_number = dataObject.getString("serial_number");

                                                                    // serial_number is captured by the getParams
                                                                    // override below as an effectively final local.
                                                                    loading2 = ProgressDialog.show(uinew_invoiceListrik_tagihan.this,"Please wait", "......", false, false);

                                                                        // The success log sends reference, SKU, customer
                                                                        // number, price, vanumber from showJSON, the
                                                                        // returned status and serial, and the session
                                                                        // tanggal.
                                                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://log-server.example/ppob/insert_log_listrik_token.php",
                                                                                new Response.Listener<String>() {
                                                                                    @Override
                                                                                    public void onResponse(String response) {
                                                                                        loading2.dismiss(); //Disimiss loadingnya
                                                                                        Log.d(LOG, "response insert log listrik token succes "+response);

                                                                                        // Any reply containing succes passes, so success
                                                                                        // also matches. Otherwise the user is sent to the
                                                                                        // buy menu without the PIN dialog being dismissed.
                                                                                        if (response.equals("succes") || response.contains("succes")) {

                                                                                            // The PIN dialog is closed only here and in the
                                                                                            // parse error branch. Other outcomes leave it open
                                                                                            // behind the next activity.
                                                                                            dialog.dismiss();
                                                                                            Toast.makeText(getApplicationContext(),"Berhasil melakukan transaksi", Toast.LENGTH_SHORT).show();

                                                                                            Intent intent = new Intent(uinew_invoiceListrik_tagihan.this, uinew_MenuHistoryLitrik.class);
                                                                                            // Before the history screen starts, the session
                                                                                            // stores pilihan as 1 and clears both report date
                                                                                            // range keys.
                                                                                            editor.putString("pilihan", "1");
                                                                                            editor.putString("tanggal_laporan_dari_rentang", "");
                                                                                            editor.putString("tanggal_laporan_dari_sampai", "");
                                                                                            editor.apply();
                                                                                            // CLEAR_TOP removes activities above an existing
                                                                                            // instance of the target, so back does not return to
                                                                                            // this confirmation.
                                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            startActivity(intent);


                                                                                        }else{
                                                                                            Intent intent = new Intent(uinew_invoiceListrik_tagihan.this, uinew_MenuBuy.class);
                                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            startActivity(intent);
                                                                                        }
                                                                                    }
                                                                                },
                                                                                new Response.ErrorListener() {
                                                                                    @Override
                                                                                    public void onErrorResponse(VolleyError error) {
                                                                                        // A failed log request only shows a toast. The
                                                                                        // transaction may already be done, and no navigation
                                                                                        // happens.
                                                                                        loading2.dismiss();
                                                                                        Log.e(LOG, "Login Error: " + error.getMessage());

                                                                                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof AuthFailureError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof ServerError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof NetworkError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof ParseError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();

                                                                                        }
                                                                                    }
                                                                                }) {

                                                                            // Volley calls this when it builds the body, so it
                                                                            // reads reference_id, vanumber and status as they
                                                                            // are at send time.
                                                                            @Override
                                                                            protected Map<String, String> getParams() {
                                                                                Map<String, String> param = new HashMap<String, String>();

                                                                                param.put("txtreferensi_id",""+reference_id);
                                                                                param.put("txtsku_code",""+sku_code);
                                                                                param.put("txtcustomer_number",""+nomor_id_pelnggan_tagihan);
                                                                                param.put("txtprice",""+price);
                                                                                param.put("txtva_number",""+vanumber);
                                                                                param.put("txtstatus",""+status);
                                                                                param.put("txtserial_number",""+serial_number);
                                                                                param.put("txttanggalbuat",""+tanggal);

                                                                                return param;
                                                                            }

                                                                        };
                                                                        // 60 second timeout and zero retries, so a log
                                                                        // record is posted at most once per transaction
                                                                        // reply.
                                                                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                                                                                0,
                                                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                                        AppSingleton.getInstance(uinew_invoiceListrik_tagihan.this).addToRequestQueue(stringRequest, tag_json_obj);

                                                                } else {
                                                                    // A non-200100 code marks the attempt as FAILED and
                                                                    // still sends a log record, with an empty serial.
                                                                    status = "FAILED";
                                                                    loading3 = ProgressDialog.show(uinew_invoiceListrik_tagihan.this,"Please wait", "......", false, false);

                                                                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://log-server.example/ppob/insert_log_listrik_token.php",
                                                                                new Response.Listener<String>() {
                                                                                    @Override
                                                                                    public void onResponse(String response) {
                                                                                        loading3.dismiss(); //Disimiss loadingnya
                                                                                        Log.d(LOG, "response insert log listrik token gagal: "+response);

                                                                                        if (response.equals("succes") || response.contains("succes")) {

                                                                                            // The toast shows the status field, which is FAILED
                                                                                            // on this path. Both branches open the buy menu, so
                                                                                            // the log reply only affects the toast.
                                                                                            Toast.makeText(getApplicationContext(), ""+status, Toast.LENGTH_SHORT).show();


                                                                                            Intent intent = new Intent(uinew_invoiceListrik_tagihan.this, uinew_MenuBuy.class);
                                                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                            startActivity(intent);

                                                                                        }else{
                                                                                            Intent intent = new Intent(uinew_invoiceListrik_tagihan.this, uinew_MenuBuy.class);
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

                                                                                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof AuthFailureError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof ServerError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof NetworkError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                                                                                        } else if (error instanceof ParseError) {
                                                                                            Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();

                                                                                        }
                                                                                    }
                                                                                }) {

                                                                            @Override
                                                                            protected Map<String, String> getParams() {
                                                                                Map<String, String> param = new HashMap<String, String>();

                                                                                param.put("txtreferensi_id",""+reference_id);
                                                                                param.put("txtsku_code",""+sku_code);
                                                                                param.put("txtcustomer_number",""+nomor_id_pelnggan_tagihan);
                                                                                param.put("txtprice",""+price);
                                                                                param.put("txtva_number",""+vanumber);
                                                                                // Sends the literal FAILED and an empty serial,
                                                                                // whatever the transaction reply contained.
                                                                                param.put("txtstatus","FAILED");
                                                                                param.put("txtserial_number","");
                                                                                param.put("txttanggalbuat",""+tanggal);

                                                                                return param;
                                                                            }

                                                                        };
                                                                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                                                                                0,
                                                                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                                        AppSingleton.getInstance(uinew_invoiceListrik_tagihan.this).addToRequestQueue(stringRequest, tag_json_obj);


                                                                }

                                                            } catch (JSONException e) {
                                                                // A reply that is not the expected JSON, or lacks
                                                                // code, message, data, status or serial_number, ends
                                                                // here. No log record is sent, and the user is told
                                                                // to check history.
                                                                e.printStackTrace();
                                                                Log.e(LOG, "postpaid response parse error", e);
                                                                dialog.dismiss();
                                                                Toast.makeText(uinew_invoiceListrik_tagihan.this, "Status transaksi belum diketahui, silahkan cek riwayat transaksi", Toast.LENGTH_LONG).show();
                                                            }

                                                        }
                                                    },
                                                    new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // A network failure on the transaction call sends no
                                                            // log record and leaves the dialog open with OK
                                                            // disabled.
                                                            loading.dismiss();
                                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                        "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                                                            } else if (error instanceof AuthFailureError) {
                                                                Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                        "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                                                            } else if (error instanceof ServerError) {
                                                                Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                        "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                                                            } else if (error instanceof NetworkError) {
                                                                Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                        "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                                                            } else if (error instanceof ParseError) {
                                                                Toast.makeText(uinew_invoiceListrik_tagihan.this,
                                                                        "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();

                                                            }
                                                        }
                                                    }) {

                                                @Override
                                                protected Map<String, String> getParams() {
                                                    // The body carries only reference_id as a form
                                                    // field. Amount and customer come from the earlier
                                                    // inquiry that issued that reference.
                                                    Map<String, String> param = new HashMap<String, String>();

                                                    param.put("reference_id", ""+reference_id);

                                                    return param;
                                                }

                                                @Override
                                                public Map<String, String> getHeaders() throws AuthFailureError {
                                                    // The three auth headers belong together:
                                                    // X-SIGNATURE only matches if X-TIMESTAMP is the
                                                    // exact timestamp that was hashed.
                                                    Map<String, String> headers = new HashMap<String, String>();
                                                    headers.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                                                    headers.put("X-TIMESTAMP", "" + formattedDate);
                                                    headers.put("X-SIGNATURE", "" +textHash);

                                                    // Only the header names are logged, not their
                                                    // values.
                                                    Log.i(LOG, "Request body post : " + headers.keySet());

                                                    return headers;
                                                }

                                            };

                                            // Zero retries, so the payment POST is sent once.
                                            // Reusing the timestamp and signature on a second send
                                            // would repeat the same signed request.
                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                                                    0,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                            // The request goes to the app-wide queue under
                                            // tag_json_obj, the same tag used by the log requests.
                                            AppSingleton.getInstance(uinew_invoiceListrik_tagihan.this).addToRequestQueue(stringRequest, tag_json_obj);

                                        } else {
                                            Toast.makeText(uinew_invoiceListrik_tagihan.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                            v.setEnabled(true);
                                        }
                                    }
                                });
                                // Starts the PIN check. Everything above in this handler runs only
                                // when its reply arrives.
                                task.execute("https://app-server.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                            }

                        });
            }
        });


    }

    /**
     * Looks up the account by session email, encoded with Uri.encode so characters such as + or @
     * reach the server as data. A successful reply continues into showJSON.
     */
    private void getData() {
        String url = "http://app-server.example/ic/saebo-cashless/va.php?kunci=" + Uri.encode(email);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG,"va va : "+response);
                showJSON(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any error the chain stops here. SaldoPengirim_Paket stays null, so the
                // continue button keeps showing the balance-not-ready toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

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
            }
        });
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Account data filled from the first element of the lookup reply. vanumber is later used as
     * the balance key and sent in both log requests.
     */
    String vanumber,vanumberbni,cdc,nama,image,nama_bni,nokartu_bni,saldomasuk_bni;
    String h_nokartu_bni,hasil_cdc,hasil_image,hasil_nama,hasil_vanumber;
    private void showJSON(String response) {
        // Resetting to empty strings first means a failed parse leaves blanks rather than values
        // from an earlier response.
        vanumber = "";
        vanumberbni = "";
        cdc = "";
        nama = "";
        image = "";
        nama_bni = "";
        nokartu_bni = "";
        saldomasuk_bni= "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // An empty result array makes getJSONObject(0) throw JSONException, which is caught
            // below like a missing key.
            JSONObject collegeData = result.getJSONObject(0);
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            cdc = collegeData.getString("cdc");
            nama = collegeData.getString("name");
            image = collegeData.getString("image");
            nama_bni = collegeData.getString("nama_bni");
            nokartu_bni = collegeData.getString("nokartu_bni");
            saldomasuk_bni = collegeData.getString("saldomasuk_bni");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Data akun tidak dapat dimuat, silahkan coba lagi", Toast.LENGTH_LONG).show();
            // Returning here means getData2 is never called, so no balance is loaded after an
            // unreadable account reply.
            return;
        }
        Log.d(LOG,"vanumber : "+vanumber);
        Log.d(LOG,"vanumberbni : "+vanumberbni);

        // The label shows the session phone number, not the vanumber just parsed.
        txt_vanumber.setText(""+telepon);

        DecimalFormat formatter2 = (DecimalFormat) NumberFormat.getInstance();
        formatter2.applyPattern("#,###");

        // The balance lookup starts only after vanumber is set, because its URL is built from that
        // field.
        getData2();

    }

    String saldoVA,saldoAndaru;
    /**
     * Fetches the balance for vanumber, which is appended to the query without encoding. It uses a
     * 60 second timeout and no retries, and success continues into showJSON2.
     */
    private void getData2() {
        String url = "https://va-server.example/saldo.php?VI_VANUMBER=" + vanumber;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG,"onResponse saldo : "+response);
                showJSON2(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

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
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Reads SALDO and ANDARU from the first result element. SALDO must be a decimal string, since
     * it is parsed without a NumberFormatException handler.
     */
    private void showJSON2(String response) {
        // Cleared first so a failed parse does not leave an older balance in the fields.
        saldoVA = "";
        saldoAndaru = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            saldoVA = collegeData.getString("SALDO");
            saldoAndaru = collegeData.getString("ANDARU");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Saldo tidak dapat dimuat, silahkan coba lagi", Toast.LENGTH_LONG).show();
            // Returning before the assignment keeps SaldoPengirim_Paket as it was, null on first
            // load, so payment stays blocked.
            return;
        }

        // The #,### pattern groups thousands with the default locale's separator and drops
        // fractions. For example, 250000 becomes 250,000 in a locale that groups with commas.
        DecimalFormat formatter2 = (DecimalFormat) NumberFormat.getInstance();
        formatter2.applyPattern("#,###");

        // Shows the full balance, while txt_SALDO below shows what can be spent.
        tvSaldoAktif.setText("Rp. "+formatter2.format(Double.parseDouble(saldoVA)));

        //tolok ukur saldo aktif
        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;

        // Usable balance is SALDO minus 100000. For example, SALDO 250000 gives 150000, and SALDO
        // 80000 gives -20000, so every positive price fails validasisaldo.
        txt_SALDO.setText("Rp. "+formatter2.format(SaldoPengirim_Paket));

    }

    /**
     *   implementsi validasi saldo from txt to txt
     **/
    private boolean validasisaldo() {
        // Compares the bill price with the usable balance. It returns false with a toast when the
        // balance is missing or too low.
        String nominal =  price;
        Double SaldoPengirim = SaldoPengirim_Paket;

        // Null means showJSON2 has not yet parsed a balance, either because the chain is still
        // running or because a step failed.
        if (SaldoPengirim == null) {
            Toast.makeText(getApplicationContext(),"Saldo belum tersedia, silahkan coba lagi",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Strictly greater fails: with usable 150000, a price of 150000 passes and 150001 is
        // refused. price must parse as a number.
        if (Double.valueOf(Double.parseDouble(nominal)) > SaldoPengirim) {
            Toast.makeText(getApplicationContext(),"Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     *   implementsi validasi dialog pin
     **/
    private boolean validatePinBaru() {
        // The trimmed text is checked: empty shows one error, fewer than 6 characters shows
        // another, and 6 or more passes, with no check on digits or upper length.
        String pin = etPin.getText().toString().trim();
        if (pin.isEmpty()) {
            input_layout_pin.setError("Blank Pin BaliPay Account");
            requestFocus(etPin);
            return false;
        } else if (pin.length() < 6) {
            input_layout_pin.setError("Pin BaliPay Account must be 6 digits");
            requestFocus(etPin);
            return false;
        } else {
            // Clearing the error state removes any message left by an earlier invalid attempt in
            // this dialog.
            input_layout_pin.setErrorEnabled(false);
        }

        return true;
    }
    private void requestFocus(View view) {
        // The soft keyboard is forced visible only when the field actually takes focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back button instead of opening a parent activity.
        onBackPressed();
        return true;
    }


}
