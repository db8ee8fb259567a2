/*
 * Shows the invoice for a prepaid electricity purchase and carries it through payment. onCreate
 * reads the meter number, SKU code, reference id and price from the launching intent and displays
 * them. It then starts a chain of two GET requests: getData loads the user's virtual account data
 * into fields, and getData2 uses the fetched vanumber to load the balance. showJSON2 turns that
 * balance into the usable amount held in SaldoPengirim_Paket. Pressing continue checks that amount
 * against the price, asks for a PIN, verifies it on the server and posts a signed purchase; the
 * outcome is then written to a log endpoint before the screen moves to the history list or the buy
 * menu.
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
 * Kelas aktivitas ini digunakan untuk menampilkan detail transaksi listrik sebelum pembeli membayarnya.
 * Pengguna dapat meninjau informasi transaksi dan memilih untuk melanjutkan atau membatalkan.
 */
public class uinew_invoiceListrik extends AppCompatActivity {

    // Deklarasi variabel
    final String LOG = uinew_invoiceListrik.class.getSimpleName();
    /**
     * Volley tag passed with most requests this screen queues through AppSingleton; getData2
     * passes the literal text "tag_json_obj" instead of this field's value.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Filled by showJSON from the first element of the virtual account response and reset to empty
     * strings before each parse. vanumber is the value reused later: by getData2 for the balance
     * URL, and by the purchase and log requests.
     */
    String vanumber, vanumberbni, cdc, nama, image, nama_bni, nokartu_bni, saldomasuk_bni;
    /**
     * Raw SALDO and ANDARU strings from the balance response, reset to empty at the start of each
     * showJSON2 call.
     */
    String saldoVA, saldoAndaru;
    TextView tvSaldoAktif, txt_SALDO, txt_txt_price_subtotal;
    /**
     * Usable balance, equal to the SALDO value minus 100000. It stays null until a balance
     * response parses, and validasisaldo blocks the purchase while it is null.
     */
    Double SaldoPengirim_Paket;
    EditText etPin;
    TextInputLayout input_layout_pin;
    Button btn_lanjut;
    String h_nokartu_bni, hasil_vanumber, hasil_cdc, hasil_nama, hasil_image;
    /**
     * Each network stage has its own progress dialog: loading covers the purchase request,
     * loading2 the success log post and loading3 the failure log post. Each callback dismisses
     * only the dialog of its own stage.
     */
    private ProgressDialog loading;
    private ProgressDialog loading2;
    private ProgressDialog loading3;
    /**
     * Purchase values taken from the launching intent. price must be present and numeric, because
     * onCreate and validasisaldo both pass it to Double.parseDouble, which throws on null or
     * non-numeric text.
     */
    String price, sku_code, nomor_id_pelnggan_token,reference_id;
    TextView txt_price, txt_sku_code, txt_nomor_meteran, txt_vanumber;
    Toolbar toolbar;
    /**
     * status is set just before a log post is queued and read by that post's getParams when Volley
     * builds the body. tanggal comes from the session preferences and is sent as txttanggalbuat.
     */
    String tanggal,status;
    SharedPreferences pref;
    /**
     * Used after a successful purchase to write the pilihan and report date range keys before the
     * history screen opens.
     */
    SharedPreferences.Editor editor;
    String telepon, email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Menetapkan layout untuk aktivitas ini
        setContentView(R.layout.activity_uinew_invoice_listrik);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Setup Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        // Mendapatkan preferensi bersama
        pref = this.getSharedPreferences(this.getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        tanggal = pref.getString("tanggal", "");
        Log.d(LOG, "tanggal : " + tanggal);
        // When there are no extras, every purchase field stays null and the price formatting below
        // throws.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            nomor_id_pelnggan_token = extras.getString("nomor_id_pelnggan_token");
            sku_code = extras.getString("sku_code");
            reference_id = extras.getString("reference_id");
            price = extras.getString("price");

            Log.d(LOG, "nomor_id_pelnggan_token : " + nomor_id_pelnggan_token);
            Log.d(LOG, "sku_code : " + sku_code);
            Log.d(LOG, "reference_id : " + reference_id);
            Log.d(LOG, "price : " + price);

        }
        // This timestamp is only logged. The purchase signs and sends a fresh timestamp taken when
        // the PIN check succeeds.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK).format(new Date());
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);

        Locale localeID = new Locale("id", "id");
        String currencySymbol = NumberFormat.getCurrencyInstance()
                .getCurrency()
                .getSymbol(localeID);
        // The format string has no conversion specifier, so String.format returns it unchanged.
        // The result is the regex character class [Rp\s], which matches every single R, p or
        // whitespace character.
        String stringToReplace = String.format("[Rp\\s]", currencySymbol);

        // Indonesian currency format with no fraction digits, so amounts are shown as whole
        // rupiah.
        NumberFormat uangg = NumberFormat.getCurrencyInstance(localeID);
        uangg.setMaximumFractionDigits(0);
        uangg.setParseIntegerOnly(true);

        btn_lanjut=(Button)findViewById(R.id.btn_lanjut);
        txt_vanumber=(TextView)findViewById(R.id.txt_vanumber);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO=(TextView)findViewById(R.id.txt_SALDO);
        txt_sku_code=(TextView)findViewById(R.id.txt_sku_code);
        txt_nomor_meteran=(TextView)findViewById(R.id.txt_nomor_meteran);
        txt_price=(TextView)findViewById(R.id.txt_price);
        txt_txt_price_subtotal=(TextView)findViewById(R.id.txt_txt_price_subtotal);
        txt_sku_code.setText(""+sku_code);
        txt_nomor_meteran.setText(""+nomor_id_pelnggan_token);
        // The formatted amount has every R, p and whitespace character stripped, and a single "Rp
        // " prefix is added back. For example, price "20000" formats to something like "Rp20.000",
        // becomes "20.000" and is displayed as "Rp 20.000", so the output keeps one consistent
        // prefix whatever spacing the locale data produces.
        txt_price.setText("Rp " + uangg.format(Double.parseDouble(price)).replaceAll(stringToReplace, ""));
        txt_txt_price_subtotal.setText("Rp " + uangg.format(Double.parseDouble(price)).replaceAll(stringToReplace, ""));


        // Starts the account and balance chain. The continue button only works once that chain has
        // set SaldoPengirim_Paket.
        getData();

        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops before the PIN dialog when the balance is not loaded yet or is below the
                // price.
                if (!validasisaldo()) {
                    return;
                }
                // A new dialog is built on every tap. The etPin and input_layout_pin fields are
                // rebound to that dialog's views, which is what validatePinBaru reads.
                final AlertDialog dialog = new AlertDialog.Builder(uinew_invoiceListrik.this).setView(R.layout.dialog_pin).create();
                dialog.show();
                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                etPin = (EditText) dialog.findViewById(R.id.etPin);

                TextView btn_ok = (TextView) dialog.findViewById(R.id.btnOk);
                TextView btn_batal = (TextView) dialog.findViewById(R.id.btnBatal);

                btn_batal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!validatePinBaru()) {
                            return;
                        }
                        // Disables OK so a second tap cannot start another PIN check and purchase
                        // while this one runs. The dialog is dismissed in both outcomes of the
                        // check.
                        v.setEnabled(false);
                        HashMap<String, String> params_url = new HashMap<>();
                        params_url.put("txtPin", etPin.getText().toString());
                        params_url.put("txtUser", email);

                        // Posts txtPin and txtUser to the PIN check endpoint. The reply is treated
                        // as a pass whenever it contains the text "success" anywhere.
                        PostResponseAsyncTask task_cek_pin = new PostResponseAsyncTask(uinew_invoiceListrik.this, params_url, new AsyncResponse() {
                            @Override
                            public void processFinish(String result) {
                                Log.d(LOG, result);
                                if (result.contains("success")) {
                                    loading = ProgressDialog.show(uinew_invoiceListrik.this, "Please wait", "......", false, false);
                                    // A fresh timestamp in ISO-8601 form with an offset suffix.
                                    // The X-TIMESTAMP header sends exactly this string, so the
                                    // signed text and the header always agree.
                                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK).format(new Date());
                                    // The text to sign joins the method, the full endpoint URL,
                                    // the API secret and the timestamp with colons. url_post below
                                    // must stay identical to the URL inside this text, or the
                                    // signature covers a different endpoint from the one actually
                                    // posted to.
                                    String script_post="POST:https://prepaid-api.example/api/v1/transactions/prepaid:YOUR_API_SECRET:"+formattedDate;

                                    MessageDigest digest_post = null;
                                    try {
                                        digest_post = MessageDigest.getInstance("SHA-256");
                                    } catch (NoSuchAlgorithmException e) {
                                        e.printStackTrace();
                                    }
                                    byte[] hash_post = digest_post.digest(script_post.getBytes(StandardCharsets.UTF_8));
                                    // BigInteger(1, ...) reads the 32 digest bytes as a positive
                                    // number, and %064x prints it as lowercase hex padded to 64
                                    // digits. Without the padding, a digest that starts with zero
                                    // bytes would yield a shorter string.
                                    String hashStr_post = String.format("%064x", new BigInteger(1, hash_post));
                                    Log.d(LOG,"onCreate request post  : "+hashStr_post);

                                    String url_post = "https://prepaid-api.example/api/v1/transactions/prepaid";
                                    Log.d(LOG, "onClick url_post : " + url_post);
                                    // The signed purchase request. Its listener decides between
                                    // the success and failure log posts from the JSON code it
                                    // receives.
                                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url_post,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    loading.dismiss();
                                                    Log.d(LOG, "onResponse post : " + response);

                                                    try {
                                                        JSONObject js = new JSONObject(response);
                                                        String code = js.getString("code");
                                                        String message = js.getString("message");

                                                        // Only the exact code "200100" reads the data object
                                                        // and logs the returned status and serial number.
                                                        // Any other code takes the failure path with status
                                                        // forced to FAILED. If the code or message key is
                                                        // missing, the catch below runs and no log is
                                                        // written.
                                                        if (code.equals("200100")) {
                                                            JSONObject jsonObject = js.getJSONObject("data");

                                                            // getString throws when data, status or
                                                            // serial_number is missing. In that case the catch
                                                            // below shows the unknown-status toast and skips
                                                            // both the log post and navigation.
                                                            status = jsonObject.getString("status");
                                                            String serial_number = jsonObject.getString("serial_number");

                                                            loading2 = ProgressDialog.show(uinew_invoiceListrik.this, "Please wait", "......", false, false);
                                                            // Records the completed purchase with the provider's
                                                            // status and serial number. The screen only
                                                            // navigates once this post answers.
                                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://log-api.example/ppob/insert_log_listrik_token.php",
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            loading2.dismiss();
                                                                            Log.d(LOG, "response insert log listrik token succes " + response);
                                                                            // Any reply containing "succes" counts as stored.
                                                                            // Any other reply sends the user back to the buy
                                                                            // menu with no toast, even though the purchase
                                                                            // itself succeeded.
                                                                            if (response.equals("succes") || response.contains("succes")) {
                                                                                dialog.dismiss();
                                                                                Toast.makeText(getApplicationContext(),
                                                                                        "Berhasil melakukan transaksi",
                                                                                        Toast.LENGTH_SHORT).show();
                                                                                Intent intent = new Intent(uinew_invoiceListrik.this, uinew_MenuHistoryLitrik.class);
                                                                                // Sets pilihan to 1 and blanks both report date
                                                                                // range keys in the session preferences before the
                                                                                // history screen is opened.
                                                                                editor.putString("pilihan", "1");
                                                                                editor.putString("tanggal_laporan_dari_rentang", "");
                                                                                editor.putString("tanggal_laporan_dari_sampai", "");
                                                                                editor.apply();
                                                                                // CLEAR_TOP together with NEW_TASK removes
                                                                                // activities above an existing instance of the
                                                                                // target, so pressing back does not return to this
                                                                                // invoice.
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                Intent intent = new Intent(uinew_invoiceListrik.this, uinew_MenuBuy.class);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                startActivity(intent);
                                                                            }
                                                                        }
                                                                    },
                                                                    new Response.ErrorListener() {
                                                                        @Override
                                                                        public void onErrorResponse(VolleyError error) {
                                                                            loading2.dismiss();
                                                                            Log.e(LOG, "Login Error: " + error.getMessage());
                                                                            // Timeout and no-connection are checked first
                                                                            // because NoConnectionError is a subclass of
                                                                            // Volley's NetworkError and would otherwise fall
                                                                            // into the later network branch. Error types not
                                                                            // listed show no toast.
                                                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "This indicates that the reuest has either time out or there is no connection",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof AuthFailureError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Error indicating that there was an Authentication Failure while performing the request",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof ServerError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Indicates that the server responded with a error response",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof NetworkError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Indicates that there was network error while performing the request",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof ParseError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Indicates that the server response could not be parsed",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }
                                                                    }) {
                                                                // Sent as form fields. Each value is concatenated
                                                                // with "" so a null becomes the text "null".
                                                                // vanumber is empty when the account lookup failed
                                                                // to parse.
                                                                @Override
                                                                protected Map<String, String> getParams() {

                                                                    Map<String, String> params = new HashMap<String, String>();

                                                                    params.put("txtreferensi_id", "" + reference_id);
                                                                    params.put("txtsku_code", "" + sku_code);
                                                                    params.put("txtcustomer_number", "" + nomor_id_pelnggan_token);
                                                                    params.put("txtprice", "" + price);
                                                                    params.put("txtva_number", "" + vanumber);
                                                                    params.put("txtstatus", "" + status);
                                                                    params.put("txtserial_number", "" + serial_number);
                                                                    params.put("txttanggalbuat", "" + tanggal);
                                                                    return params;
                                                                }
                                                            };

                                                            // 60-second timeout and zero retries, so Volley
                                                            // sends this log post at most once.
                                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                                    60000,
                                                                    0,
                                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                            AppSingleton.getInstance(uinew_invoiceListrik.this).addToRequestQueue(stringRequest, tag_json_obj);

                                                        }
                                                        else
                                                        {
                                                            // Status is set before the request is queued. The
                                                            // toast in this request's listener reads the field
                                                            // and shows FAILED.
                                                            status = "FAILED";
                                                            loading3 = ProgressDialog.show(uinew_invoiceListrik.this, "Please wait", "......", false, false);
                                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://log-api.example/ppob/insert_log_listrik_token.php",
                                                                    new Response.Listener<String>() {
                                                                        @Override
                                                                        public void onResponse(String response) {
                                                                            loading3.dismiss();
                                                                            Log.d(LOG, "response insert log listrik token gagal: " + response);
                                                                            // Both branches open the buy menu. The only
                                                                            // difference is that a stored log also shows the
                                                                            // FAILED toast.
                                                                            if (response.equals("succes") || response.contains("succes")) {
                                                                                Toast.makeText(getApplicationContext(),
                                                                                        ""+status,
                                                                                        Toast.LENGTH_SHORT).show();

                                                                                Intent intent = new Intent(uinew_invoiceListrik.this, uinew_MenuBuy.class);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                                startActivity(intent);
                                                                            } else {

                                                                                Intent intent = new Intent(uinew_invoiceListrik.this, uinew_MenuBuy.class);
                                                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                                                        Intent.FLAG_ACTIVITY_NEW_TASK);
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
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "This indicates that the reuest has either time out or there is no connection",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof AuthFailureError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Error indicating that there was an Authentication Failure while performing the request",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof ServerError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Indicates that the server responded with a error response",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof NetworkError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Indicates that there was network error while performing the request",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            } else if (error instanceof ParseError) {
                                                                                Toast.makeText(uinew_invoiceListrik.this,
                                                                                        "Indicates that the server response could not be parsed",
                                                                                        Toast.LENGTH_LONG).show();
                                                                            }
                                                                        }
                                                                    }) {
                                                                @Override
                                                                protected Map<String, String> getParams() {

                                                                    Map<String, String> params = new HashMap<String, String>();

                                                                    params.put("txtreferensi_id", "" + reference_id);
                                                                    params.put("txtsku_code", "" + sku_code);
                                                                    params.put("txtcustomer_number", "" + nomor_id_pelnggan_token);
                                                                    params.put("txtprice", "" + price);
                                                                    params.put("txtva_number", "" + vanumber);
                                                                    // The failure log always sends FAILED and an empty
                                                                    // serial number, whatever the provider returned.
                                                                    params.put("txtstatus", "" + "FAILED");
                                                                    params.put("txtserial_number", "" + "");
                                                                    params.put("txttanggalbuat", "" + tanggal);
                                                                    return params;
                                                                }
                                                            };

                                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                                    60000,
                                                                    0,
                                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                                            AppSingleton.getInstance(uinew_invoiceListrik.this).addToRequestQueue(stringRequest, tag_json_obj);

                                                        }
                                                    }catch (JSONException e) {
                                                        e.printStackTrace();
                                                        Toast.makeText(uinew_invoiceListrik.this, "Status transaksi tidak diketahui, silahkan cek riwayat transaksi", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            },
                                            new Response.ErrorListener() {
                                                // A failed purchase request only dismisses its
                                                // progress dialog and shows a toast. No log entry is
                                                // written and the screen stays open.
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    loading.dismiss();
                                                    Log.e(LOG, "Login Error: " + error.getMessage());
                                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                        Toast.makeText(uinew_invoiceListrik.this,
                                                                "This indicates that the reuest has either time out or there is no connection",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof AuthFailureError) {
                                                        Toast.makeText(uinew_invoiceListrik.this,
                                                                "Error indicating that there was an Authentication Failure while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ServerError) {
                                                        Toast.makeText(uinew_invoiceListrik.this,
                                                                "Indicates that the server responded with a error response",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof NetworkError) {
                                                        Toast.makeText(uinew_invoiceListrik.this,
                                                                "Indicates that there was network error while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ParseError) {
                                                        Toast.makeText(uinew_invoiceListrik.this,
                                                                "Indicates that the server response could not be parsed",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }) {


                                        // Body of the purchase request. The price is not sent; the
                                        // provider receives only the reference, SKU, meter number
                                        // and virtual account.
                                        @Override
                                        protected Map<String, String> getParams() {

                                            Map<String, String> params = new HashMap<String, String>();

                                            params.put("reference_id", "" + reference_id);
                                            params.put("sku_code", "" + sku_code);
                                            params.put("customer_number", "" + nomor_id_pelnggan_token);
                                            params.put("virtual_account", "" + vanumber);

                                            return params;

                                        }
                                        // Volley calls this when sending, after hashStr_post and
                                        // the timestamp are already fixed. Only the header names
                                        // are logged, not their values.
                                        @Override
                                        public Map<String, String> getHeaders() throws AuthFailureError {

                                            HashMap<String, String> params_header = new HashMap<String, String>();
                                            params_header.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                                            params_header.put("X-TIMESTAMP", "" + formattedDate);
                                            params_header.put("X-SIGNATURE", "" + hashStr_post);
                                            Log.i(LOG, "Request body post : " + params_header.keySet());
                                            return params_header;
                                        }

                                    };
                                    // Zero retries means a timed-out purchase is not resent
                                    // automatically, so a single tap cannot produce two charges
                                    // through Volley retries.
                                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                            60000,
                                            0,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    AppSingleton.getInstance(uinew_invoiceListrik.this).addToRequestQueue(stringRequest, tag_json_obj);

                                    // The PIN dialog closes right after the purchase is queued,
                                    // while the progress dialog stays up until the purchase
                                    // response or error arrives.
                                    dialog.dismiss();
                                } else {
                                    // Any PIN reply without "success", including a server error
                                    // page, is reported as a mismatch.
                                    Toast.makeText(uinew_invoiceListrik.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        });
                        // The check runs asynchronously; processFinish above receives its reply.
                        task_cek_pin.execute("https://app-server.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                    }
                });
            }
        });
    }


    /**
     * First step of the balance chain. It is a GET request with Volley's default retry policy, and
     * its response is handed to showJSON.
     */
    private void getData() {
        // Uri.encode percent-encodes the email so characters such as @ or + survive in the query
        // string.
        String url = "http://app-server.example/ic/cashless/va.php?kunci=" + Uri.encode(email);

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
                        // Only toasts are shown here. showJSON is not called on error, so the
                        // balance step never starts and the continue button keeps reporting that
                        // the balance is unavailable.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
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

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Resets every account field first, so a failed parse leaves empty strings rather than values
     * from an earlier response.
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

            // Only the first element is read, and an empty array throws. Fields are read in order,
            // so a missing key leaves that field and every later one empty.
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
        }
        Log.d(LOG, "vanumber : " + vanumber);
        Log.d(LOG, "vanumberbni : " + vanumberbni);
        // The label shows the session phone number, not the fetched virtual account number.
        txt_vanumber.setText(""+telepon);
        NumberFormat formatter = NumberFormat.getInstance();
        DecimalFormat myFormatter = (DecimalFormat) formatter;
        String pattern = "#,###";
        myFormatter.applyPattern(pattern);

        // Runs even after a parse failure, in which case the balance lookup is sent with an empty
        // vanumber.
        getData2();
    }
    private void getData2() {
        // vanumber is appended without encoding. The request uses the default GET method with the
        // retry policy set below.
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
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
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

        // Adding String request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Parses the balance reply and derives the usable amount that gates the purchase.
     */
    private void showJSON2(String response) {
        saldoVA = "";
        saldoAndaru="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);
            saldoVA = collegeData.getString("SALDO");
            saldoAndaru = collegeData.getString("ANDARU");

        } catch (JSONException e) {
            e.printStackTrace();
            // Returning early keeps SaldoPengirim_Paket unchanged, so on a first load it stays
            // null and validasisaldo blocks the purchase. The labels keep their previous text.
            return;
        }
        NumberFormat formatter = NumberFormat.getInstance();
        DecimalFormat myFormatter = (DecimalFormat) formatter;
        String pattern = "#,###";
        myFormatter.applyPattern(pattern);
        // Uses a #,### pattern in the default locale, so SALDO "150000" shows as "Rp. 150,000" in
        // an English locale. A non-numeric SALDO throws NumberFormatException here, which this
        // method does not catch.
        tvSaldoAktif.setText("Rp. " + myFormatter.format(Double.parseDouble(saldoVA)));
        // 100000 is held back from the balance. SALDO 150000 gives 50000 usable, while SALDO 80000
        // gives -20000, which blocks any positive price.
        SaldoPengirim_Paket = Double.parseDouble(saldoVA)-100000;
        txt_SALDO.setText("Rp. " + myFormatter.format(SaldoPengirim_Paket));


    }

    /**
     * Returns true only when a balance is loaded and the price does not exceed the usable amount.
     * With 50000 usable, a price of 20000 or exactly 50000 passes and 60000 fails.
     */
    private boolean validasisaldo() {
        if (SaldoPengirim_Paket == null) {
            Toast.makeText(getApplicationContext(), "Saldo belum tersedia, silahkan coba lagi", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (Double.valueOf(Double.parseDouble(price)) > SaldoPengirim_Paket) {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The PIN is trimmed, then rejected when empty or shorter than six characters. Any length of
     * six or more passes, and no digit check is made here.
     */
    private boolean validatePinBaru() {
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
            // Clears an error left by an earlier attempt in the same dialog.
            input_layout_pin.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Forces the soft keyboard to show only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * The toolbar's up arrow behaves like the back button instead of navigating to a parent
     * activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
