/*
 * Runs a checkout screen that charges one prepaid purchase against the user's account balance. On
 * creation it reads the session, fills the summary from the intent extras, and starts a chain of
 * two GET requests (getData, then getData2) whose last step sets SaldoPengirim_Paket. The button
 * flow needs that value: validasisaldo blocks the purchase until it is set, then a PIN dialog
 * posts the PIN for checking, and only a reply containing "success" leads to the signed
 * transaction POST. The transaction reply then picks a second POST that records the result, and
 * that POST's reply picks the next screen. The callbacks share the activity's fields
 * (reference_id, sku_code, price, vanumber, status), so these must already hold their values when
 * each request builds its body.
 */
package com.ic.balipay.newMenu;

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
 * Activity state is kept in plain fields because the nested Volley and async-task callbacks read
 * and write them long after onCreate returns.
 */
public class uinew_invoicepulsabuy extends AppCompatActivity {
    /**
     * Log tag taken from the class name, so renaming the class changes the tag.
     */
    final String LOG = uinew_invoicepulsabuy.class.getSimpleName();
    Toolbar toolbar;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Filled only by showJSON from the first element of the "result" array; each is reset to an
     * empty string first, so a failed parse leaves blanks rather than older values.
     */
    String cdc, nama, nama_bni, nokartu_bni, saldomasuk_bni, vanumberbni, image;
    String saldoVA, saldoAndaru;

    String hasil_cdc, hasil_nama, hasil_image, hasil_vanumber, h_nokartu_bni;

    /**
     * customer_number, sku_code, reference_id and price come from intent extras; status is written
     * by the transaction reply handler and read later by the log request's getParams.
     */
    String customer_number, sku_code, reference_id, status, price;
    String tanggal;

    Button btn_lanjut;

    /**
     * Usable balance computed in showJSON2. It stays null until the balance reply has been parsed,
     * and validasisaldo treats null as "not loaded yet".
     */
    Double SaldoPengirim_Paket;

    TextView txt_customer_number,txt_sku_code,txt_price,txt_total_price,txt_SALDO;

    /**
     * email and telepon come from the session preferences; vanumber is set by showJSON and sent
     * with both the transaction and the log requests.
     */
    String email,telepon,vanumber;
    TextView txt_vanumber;

    TextInputLayout input_layout_pin;
    EditText etPin;
    /**
     * One dialog per request stage (transaction, success log, failure log). Each is shown
     * non-cancelable and closed only by its own request's listeners.
     */
    private ProgressDialog loading, loading2, loading3;
    /**
     * Tag passed with every queued POST so the singleton queue can group these requests.
     */
    String tag_json_obj = "json_obj_req";

    /**
     * Lifecycle entry point. It sets up the toolbar and views, reads the session and extras,
     * formats the price, starts the balance lookup chain, and wires the purchase button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_invoicepulsabuy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        // All session keys are read from, and later written to, this one private preferences file,
        // whose name comes from a string resource.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        tanggal = pref.getString("tanggal","");
        Log.d(LOG, "tanggal : " + tanggal);

        // Extras may be absent. In that case price stays null and the later
        // Double.parseDouble(price) calls throw, so callers must supply a numeric "price".
        Bundle getdata = getIntent().getExtras();
        if (getdata != null) {

            customer_number = getdata.getString("customer_number");
            sku_code = getdata.getString("sku_code");
            reference_id = getdata.getString("reference_id");
            price = getdata.getString("price");

            Log.d(LOG, "customer_number : " + customer_number);
            Log.d(LOG, "sku_code : " + sku_code);
            Log.d(LOG, "reference_id : " + reference_id);
            Log.d(LOG, "price : " + price);

        }

        // Locale.UK keeps digits ASCII whatever the device language. XXX writes the zone offset
        // as, for example, "+07:00", or "Z" in UTC. The same formatter is reused for the request
        // timestamp inside the click handler.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        String formattedDate = sdfDate.format(new Date());

        Log.d(LOG, "onCreate formattedDate : " + formattedDate);

        txt_customer_number = (TextView) findViewById(R.id.txt_customer_number);
        txt_sku_code = (TextView) findViewById(R.id.txt_sku_code);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_total_price = (TextView) findViewById(R.id.txt_total_price);

        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);

        btn_lanjut = (Button) findViewById(R.id.btn_lanjut);

        // Indonesian locale for currency formatting. Its currency output puts the "Rp" symbol
        // before the amount and uses dots for thousands.
        Locale locale = new Locale("id", "id");
        // Regex character class matching 'R', 'p' and whitespace. It is used to strip the locale's
        // symbol and spacing so a single fixed "Rp " prefix can be added.
        String pattern = "[Rp\\s]";
        // The pattern has no format specifiers, so String.format returns it unchanged and
        // replaceString is the regex "[Rp\s]".
        String replaceString = String.format(pattern, NumberFormat.getCurrencyInstance().getCurrency().getSymbol(locale));
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        // Zero fraction digits, so a price of "15000.75" is rounded and shown without decimals.
        format.setMaximumFractionDigits(0);
        format.setParseIntegerOnly(true);

        txt_customer_number.setText("" + customer_number);
        txt_sku_code.setText("" + sku_code);
        // Example: price "15000" formats as "Rp15.000" or "Rp 15.000". Removing R, p and
        // whitespace leaves "15.000", shown as "Rp 15.000". The total shows the same value because
        // a single item with no fee is priced.
        txt_price.setText("Rp " + format.format(Double.parseDouble(price)).replaceAll(replaceString, ""));
        txt_total_price.setText("Rp " + format.format(Double.parseDouble(price)).replaceAll(replaceString, ""));

        //cek app cdc
        getData();

        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops here with a toast if the balance has not loaded or is smaller than the
                // price, so the PIN dialog never opens in those cases.
                if (!validasisaldo()) {
                    return;
                }

                final AlertDialog dialog;
                // A new dialog is built on every tap. Because input_layout_pin and etPin are
                // fields, they always point to the most recently created dialog.
                dialog = new AlertDialog.Builder(uinew_invoicepulsabuy.this)
                        .setView(R.layout.dialog_pin)
                        .create();
                dialog.show(); // <-- Tampilkan dialog

                // The dialog views exist only after show() has inflated the layout, so these
                // lookups must come after dialog.show().
                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                etPin = (EditText) dialog.findViewById(R.id.etPin);

                TextView dialogBtnOK = (TextView) dialog.findViewById(R.id.btnOk);
                TextView dialogBtnCancel = (TextView) dialog.findViewById(R.id.btnBatal);

                dialogBtnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialogBtnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Invalid PINs show an inline error and leave the OK button enabled so the
                        // user can retry.
                        if (!validatePinBaru()) {
                            return;
                        }
                        // Disabled after validation passes, so repeated taps cannot start several
                        // PIN checks or purchases from this dialog.
                        v.setEnabled(false);

                        HashMap<String, String> postData = new HashMap<>();
                        String url_pin = "https://wallet-app.example/ic/smartvillage-android/smartdesa/cek_user_pin.php";

                        // The PIN is sent as typed, without the trim that validatePinBaru applies
                        // for its checks.
                        postData.put("txtPin", etPin.getText().toString());
                        postData.put("txtUser", email);


                        // The async task posts postData to the PIN endpoint and hands the raw
                        // reply text to processFinish. Any reply containing "success" counts as a
                        // match.
                        PostResponseAsyncTask task = new PostResponseAsyncTask(uinew_invoicepulsabuy.this, postData, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                if (s.contains("success")) {

                                    // Non-cancelable progress dialog covering the transaction
                                    // POST. Both of that request's listeners dismiss it.
                                    loading = ProgressDialog.show(uinew_invoicepulsabuy.this, "Please wait", "......", false, false);

                                    String HashingKey = "YOUR_HASHING_KEY";
                                    String Method = "POST";
                                    String Url_post = "https://pulsa-api.example/api/v1/transactions/prepaid";
                                    // The timestamp is taken again at tap time, so the X-TIMESTAMP
                                    // header and the signed string carry exactly the same value.
                                    final String formattedDate = sdfDate.format(new Date());
                                    // Signature: SHA-256 of METHOD:URL:KEY:TIMESTAMP as hex
                                    String HashingString = Method + ":" + Url_post + ":" + HashingKey + ":" + formattedDate;
                                    // If SHA-256 were unavailable, md would stay null and digest()
                                    // would throw. The platform guarantees SHA-256, so the catch
                                    // block is not reached in practice.
                                    MessageDigest md = null;
                                    try {
                                        md = MessageDigest.getInstance("SHA-256");
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                    }
                                    byte[] hashInBytes = md.digest(HashingString.getBytes(StandardCharsets.UTF_8));
                                    // BigInteger drops leading zero bytes, so %064x pads the hex
                                    // back to the full 64 characters of a 32-byte digest. A digest
                                    // starting with a 0x00 byte would otherwise give only 62
                                    // characters and a different signature.
                                    String hashStr_post = String.format("%064x", new BigInteger(1, hashInBytes));


                                    Log.d(LOG, "onCreate request post  : " + hashStr_post);
                                    Log.d(LOG, "onClick url_post : " + Url_post);

                                    // Volley delivers both listeners on the main thread, so they
                                    // can safely dismiss dialogs, show toasts and start
                                    // activities.
                                    StringRequest postreq = new StringRequest(Request.Method.POST, Url_post,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    loading.dismiss();
                                                    Log.d(LOG, "onResponse post : " + response);

                                                    //    "code": "200100",
                                                    //    "message": "Success",
                                                    //    "data": {
                                                    //        "reference_id": "...",
                                                    //        "sku_code": "...",
                                                    //        "customer_number": "...",
                                                    //        "virtual_account": "...",
                                                    //        "serial_number": "",
                                                    //        "price": "...",
                                                    //        "status": "PENDING"
                                                    //    }

                                                    try {
                                                        JSONObject jsonObj = new JSONObject(response);
                                                        String code = jsonObj.getString("code");
                                                        // The value is not kept, but getString throws when
                                                        // "message" is missing, which sends the reply to the
                                                        // parse-error toast below.
                                                        jsonObj.getString("message");

                                                        // Code "200100", as in the sample reply above, takes
                                                        // the success path. Any other code still records the
                                                        // attempt, but as FAILED and without a serial
                                                        // number.
                                                        if (code.equals("200100")) {

                                                            JSONObject json = jsonObj.getJSONObject("data");

                                                            // Stored in the field so the nested log request's
                                                            // getParams can send the status the server returned,
                                                            // such as "PENDING".
                                                            status = json.getString("status");
                                                            // The serial number is kept in an effectively final
                                                            // local, which lets the anonymous request below
                                                            // capture it.
                                                            String serial_number = json.getString("serial_number");

                                                            loading2 = ProgressDialog.show(uinew_invoicepulsabuy.this, "Please wait", "......", false, false);

                                                            // Second POST that records the completed purchase.
                                                            // Its reply decides whether the user goes to the
                                                            // history screen or back to the buy menu.
                                                            StringRequest strreq = new StringRequest(Request.Method.POST, "https://uat-log-api.example/ppob/insert_log_pulsa.php",
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            loading2.dismiss();
                                                                                Log.d(LOG, "response insert log pulsa succea " + response);

                                                                            String hasil = response;

                                                                            // Any reply containing "succes" counts as logged;
                                                                            // this also matches "success".
                                                                            if (hasil.equals("succes") || hasil.contains("succes")) {
                                                                                dialog.dismiss();

                                                                                Toast.makeText(getApplicationContext(), "Berhasil melakukan transaksi", Toast.LENGTH_SHORT).show();
                                                                                Intent send = new Intent(uinew_invoicepulsabuy.this, uinew_MenuHistoryPulsa.class);

                                                                                // These session values are written before the
                                                                                // history screen opens, so that screen reads filter
                                                                                // choice "1" with both range dates blank.
                                                                                editor.putString("pilihan", "1");
                                                                                editor.putString("tanggal_laporan_dari_rentang", "");
                                                                                editor.putString("tanggal_laporan_dari_sampai", "");
                                                                                editor.apply();

                                                                                // CLEAR_TOP removes every activity above an existing
                                                                                // instance of the target in the task, so the back
                                                                                // button does not return to this checkout.
                                                                                send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(send);

                                                                            } else {

                                                                                // If the log write is not confirmed, the user is
                                                                                // sent back to the buy menu without the success
                                                                                // toast or the history-screen preference changes.
                                                                                Intent send = new Intent(uinew_invoicepulsabuy.this, uinew_MenuBuy.class);
                                                                                send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(send);
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            loading2.dismiss();
                                                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                                                            // NoConnectionError is a subclass of NetworkError in
                                                                            // Volley, so it must be tested before the
                                                                            // NetworkError branch to get its own message. Error
                                                                            // types not listed here show no toast.
                                                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                                                                            } else if (error instanceof AuthFailureError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof ServerError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof NetworkError) {

                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                                                                            } else if (error instanceof ParseError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                                            }

                                                                        }
                                                                    }) {
                                                                @Override
                                                                protected Map<String, String> getParams() {
                                                                    Map<String, String> params = new HashMap<String, String>();
                                                                    params.put("txtreferensi_id", "" + reference_id);
                                                                    params.put("txtsku_code", "" + sku_code);
                                                                    params.put("txtcustomer_number", "" + customer_number);
                                                                    params.put("txtprice", "" + price);
                                                                    params.put("txtva_number", "" + vanumber);
                                                                    params.put("txtstatus", "" + status);
                                                                    params.put("txtserial_number", "" + serial_number);
                                                                    params.put("txttanggalbuat", "" + tanggal);

                                                                    return params;
                                                                }

                                                            };
                                                            // 60-second timeout with zero retries, so Volley
                                                            // never resends this POST on its own.
                                                            strreq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                            // Adding request to request queue
                                                            AppSingleton.getInstance(uinew_invoicepulsabuy.this).addToRequestQueue(strreq, tag_json_obj);


                                                        } else {
                                                            // The failed outcome is written to the shared status
                                                            // field, so the toast below shows "FAILED".
                                                            status = "FAILED";

                                                            loading3 = ProgressDialog.show(uinew_invoicepulsabuy.this, "Please wait", "......", false, false);

                                                            StringRequest strreq = new StringRequest(Request.Method.POST, "https://uat-log-api.example/ppob/insert_log_pulsa.php",
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            loading3.dismiss();

                                                                            Log.d(LOG, "response insert log pulsa gagal: " + response);

                                                                            String hasil = response;

                                                                            // Both outcomes lead to the buy menu. Only a
                                                                            // confirmed log write adds the status toast.
                                                                            if (hasil.equals("succes") || hasil.contains("succes")) {
                                                                                Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_SHORT).show();

                                                                                Intent send = new Intent(uinew_invoicepulsabuy.this, uinew_MenuBuy.class);
                                                                                send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(send);

                                                                            } else {

                                                                                Intent send = new Intent(uinew_invoicepulsabuy.this, uinew_MenuBuy.class);
                                                                                send.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                startActivity(send);
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            loading3.dismiss();

                                                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                                                                            } else if (error instanceof AuthFailureError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof ServerError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof NetworkError) {

                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                                                                            } else if (error instanceof ParseError) {
                                                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }
                                                                    }) {
                                                                @Override
                                                                protected Map<String, String> getParams() {
                                                                    Map<String, String> params = new HashMap<String, String>();
                                                                    params.put("txtreferensi_id", "" + reference_id);
                                                                    params.put("txtsku_code", "" + sku_code);
                                                                    params.put("txtcustomer_number", "" + customer_number);
                                                                    params.put("txtprice", "" + price);
                                                                    params.put("txtva_number", "" + vanumber);
                                                                    // The failed path sends a literal "FAILED" status
                                                                    // and an empty serial number instead of reading the
                                                                    // fields.
                                                                    params.put("txtstatus", "FAILED");
                                                                    params.put("txtserial_number", "");
                                                                    params.put("txttanggalbuat", "" + tanggal);

                                                                    return params;
                                                                }

                                                            };
                                                            strreq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                            // Adding request to request queue
                                                            AppSingleton.getInstance(uinew_invoicepulsabuy.this).addToRequestQueue(strreq, tag_json_obj);

                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                    }


                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // The transaction dialog must be dismissed on failure
                                            // as well, because it was created non-cancelable.
                                            loading.dismiss();

                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                Toast.makeText(uinew_invoicepulsabuy.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                                            } else if (error instanceof AuthFailureError) {
                                                Toast.makeText(uinew_invoicepulsabuy.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof ServerError) {
                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof NetworkError) {

                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                                            } else if (error instanceof ParseError) {
                                                Toast.makeText(uinew_invoicepulsabuy.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }) {

                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<String, String>();
                                            // the POST parameters:
                                            params.put("reference_id", "" + reference_id);
                                            params.put("sku_code", "" + sku_code);
                                            params.put("customer_number", "" + customer_number);
                                            params.put("virtual_account", "" + vanumber);
                                            return params;
                                        }

                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                            HashMap<String, String> params = new HashMap<String, String>();
                                            params.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                                            params.put("X-TIMESTAMP", "" + formattedDate);
                                            params.put("X-SIGNATURE", "" + hashStr_post);
                                            Log.i(LOG, "Request body post : " + params.keySet());
                                            return params;
                                        }

                                    };

                                    // Same 60-second, no-retry policy as the log requests, so a
                                    // slow reply is reported as a timeout rather than sent a
                                    // second time.
                                    postreq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                    AppSingleton.getInstance(uinew_invoicepulsabuy.this).addToRequestQueue(postreq, tag_json_obj);


                                } else {
                                    // When the PIN check fails, the dialog is closed; the next tap
                                    // on the purchase button builds a fresh one.
                                    Toast.makeText(uinew_invoicepulsabuy.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        });

                        task.execute(url_pin);
                    }
                });

            }
        });
    }

    /**
     * First step of the balance chain. It fetches the account's VA data by the session email and
     * passes the reply to showJSON, which then triggers getData2.
     */
    private void getData() {
        // Uri.encode percent-encodes characters such as '@' and '+' in the email so it stays a
        // single query value.
        String url = "https://wallet-app.example/ic/cashless/va.php?kunci=" + Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "va va : " + response);
                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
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


        // Added straight to the shared queue with no tag and Volley's default retry policy, unlike
        // the POSTs, which use 60 seconds and no retries.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

    }


    /**
     * Parses the VA reply and, on success only, continues to the balance lookup. A parse failure
     * returns early, so getData2 is never called and the purchase stays blocked by the null
     * balance.
     */
    private void showJSON(String response) {
        vanumber = "";
        vanumberbni = "";
        cdc = "";
        nama = "";
        image = "";
        nama_bni = "";
        nokartu_bni = "";
        saldomasuk_bni = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first element of "result" is read. An empty array throws JSONException and
            // takes the early-return path.
            JSONObject collegeData = result.getJSONObject(0);

            // Fields are assigned in order, so a missing later key such as "image" throws after
            // vanumber has already been set. The method still returns early in that case.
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
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }


        Log.d(LOG, "vanumber : " + vanumber);
        Log.d(LOG, "vanumberbni : " + vanumberbni);

        // The label shows the session phone number taken from preferences, not the VA number
        // parsed above.
        txt_vanumber.setText("" + telepon);

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        getData2();

    }

    /**
     * Second step of the chain. It looks up the balance for the vanumber set by showJSON and
     * passes the reply to showJSON2.
     */
    private void getData2() {

        // vanumber is appended as is, so it must already be safe to use in a URL query.
        String url = "https://va-api.example/saldo.php?VI_VANUMBER=" + vanumber;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "onResponse saldo : " + response);
                        showJSON2(response);
                    }
                },
                new Response.ErrorListener() {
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


        // 60-second timeout with no retry, as for the POST requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Parses the balance reply and sets SaldoPengirim_Paket, the value validasisaldo compares the
     * price against.
     */
    private void showJSON2(String response) {
        saldoVA = "";
        saldoAndaru = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);


            // SALDO is read before ANDARU, so a reply that lacks only ANDARU still leaves saldoVA
            // set, and the balance is computed.
            saldoVA = collegeData.getString("SALDO");
            saldoAndaru = collegeData.getString("ANDARU");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        // An empty saldoVA means parsing failed before SALDO was read. SaldoPengirim_Paket then
        // stays null and purchases stay blocked.
        if (saldoVA.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        // The usable amount is SALDO minus 100000. For example, "250000" gives 150000.0, and a
        // SALDO under 100000 gives a negative value that fails every price check. A non-numeric
        // SALDO makes parseDouble throw.
        SaldoPengirim_Paket = Double.parseDouble(saldoVA)-100000;
        // "#,###" drops decimals and groups thousands using the device locale's separator. For
        // example, 150000.0 shows as "Rp. 150,000" or "Rp. 150.000".
        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));
    }


    /**
     * Precondition check before the PIN dialog. It returns false with a toast while the balance
     * has not loaded or when the price exceeds the usable balance.
     */
    private boolean validasisaldo () {
        if (SaldoPengirim_Paket == null) {
            Toast.makeText(getApplicationContext(), "Saldo belum tersedia, silahkan coba lagi", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Example: price "20000" against a usable balance of 150000 passes. "200000" fails, and a
        // price equal to the balance passes.
        Double Nominal       = Double.valueOf(Double.parseDouble(price));

        if (Nominal > SaldoPengirim_Paket){
            Toast.makeText(getApplicationContext(),"Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }
        return  true;
    }

    /**
     * Reads the trimmed PIN from the current dialog. It rejects an empty PIN or one shorter than 6
     * characters; longer PINs pass.
     */
    private boolean validatePinBaru() {
        String pin = etPin.getText().toString().trim();
        if (pin.isEmpty()) {
            input_layout_pin.setError("Blank Pin BaliPay Account");
            requestFocus(etPin);
            return false;
        }

        else if  (pin.length()<6) {
            input_layout_pin.setError("Pin BaliPay Account must be 6 digits");
            requestFocus(etPin);
            return false;
        }
        else {
            // Disabling the error also clears any message left by an earlier failed attempt.
            input_layout_pin.setErrorEnabled(false);
        }
        return  true;
    }

    /**
     * Shows the soft keyboard only when the view actually accepts focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Makes the toolbar's up arrow act like the system back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


}
