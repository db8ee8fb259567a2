/*
 * Lets the user buy prepaid electricity tokens or look up a postpaid electricity bill, then hands
 * off to an invoice screen. onCreate reads session values from SharedPreferences, shows the
 * balance, builds a two-column grid of token products fetched by getdatalistrik, and wires two
 * radio buttons that switch between the token section and the bill section. The token path checks
 * the meter number, the chosen SKU and the spendable balance locally before starting the token
 * invoice screen. The bill path sends a signed inquiry POST and starts the bill invoice screen
 * from its reply. Both network calls share one lazily created Volley queue and the reference
 * string made by getSaltString.
 */
package com.ic.balipay.newMenu;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ic.balipay.R;
import com.ic.balipay.newAdapter.AdapterTokenListrik;
import com.ic.balipay.newData.DataTokenListrik;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class uinew_MenuListruikBuy extends AppCompatActivity {
final String LOG = uinew_MenuListruikBuy.class.getSimpleName();

    String tag_json_obj = "json_obj_req";

    TextView txt_vanumber, tvSaldoAktif,txt_SALDO;
    EditText et_id_pelanggan_token,et_id_pelanggan_tagihan;
    ImageView btn_hidtory;
    RadioButton radio_token,radio_tagihan;
    LinearLayout btn_token, btn_tagihan,linear,linear1;
    Button btn_lanjut,btn_lanjut1;

    //     DATA LIST TOKEN
    private AdapterTokenListrik adapter;
    /**
     * Backing list shared with AdapterTokenListrik; getdatalistrik appends to it and notifies the
     * adapter, so the grid shows whatever has been added so far.
     */
    private ArrayList<DataTokenListrik> datalist;
    private RecyclerView recycler_token_pln;
    private LinearLayoutManager linearLayoutManager;
    private RequestQueue requestQueue;



    Toolbar toolbar;
    private ProgressDialog loading;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * saltStr is the 10-character reference from getSaltString, sent as reference_id both in the
     * token invoice intent and in the bill inquiry.
     */
    String vanumber,saldoVA,saltStr;
    /**
     * Restored from SharedPreferences in onCreate; the two customer numbers are also written back
     * there by the field watchers on every edit.
     */
    String sku_code = "",price="",nomor_id_pelnggan_token = "",nomor_id_pelnggan_tagihan= "" ;
    /**
     * Spendable balance: the VA balance minus 100000, used by validasisaldo as the upper limit for
     * a token price.
     */
    Double SaldoPengirim_Paket;
    String telepon ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_listruik_buy);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //    Ambil Id
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        // All session values below come from this private preferences file, and the same editor is
        // reused by the text watchers and the history button to write values back.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

//        nohp dan va number
        telepon = pref.getString("telephone_number", "");
        vanumber = pref.getString("vanumber", "");
        // saldoVA must hold a parseable number, because onCreate parses it below for both the
        // displayed and the spendable balance.
        saldoVA = pref.getString("saldoVA", "");
        sku_code = pref.getString("sku_code", "");
        price = pref.getString("price", "");
        nomor_id_pelnggan_token = pref.getString("nomor_id_pelnggan_token", "");
        nomor_id_pelnggan_tagihan = pref.getString("nomor_id_pelnggan_tagihan", "");
        Log.d(LOG, "vanumber : " + vanumber);
        Log.d(LOG, "saldoVA : " + saldoVA);
        Log.d(LOG, "sku_code : " + sku_code);
        Log.d(LOG, "price : " + price);
        Log.d(LOG, "nomor_id_pelnggan_token : " + nomor_id_pelnggan_token);
        Log.d(LOG, "nomor_id_pelnggan_tagihan : " + nomor_id_pelnggan_tagihan);

//        format
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        // Grouping pattern with no decimals; symbols follow the default locale, so 1250000 shows
        // as 1,250,000 where commas group digits.
        formatter.applyPattern("#,###");

//        ambil id
        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);
        et_id_pelanggan_token = (EditText) findViewById(R.id.et_id_pelanggan_token);
        et_id_pelanggan_tagihan = (EditText) findViewById(R.id.et_id_pelanggan_tagihan);
        btn_hidtory = (ImageView) findViewById(R.id.btn_hidtory);


//        set value
        txt_vanumber.setText("" +telepon);
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));

        // Example: saldoVA "250000" gives 150000, shown as Rp. 150,000; a balance below 100000
        // gives a negative spendable amount, which makes validasisaldo reject every positive
        // price.
        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));

        // Each call replaces saltStr, so the reference kept afterwards is the one produced by the
        // call inside the log line that follows.
        getSaltString();
        Log.d(LOG, "String Random : " + getSaltString());

        // Persists the token customer number on every keystroke, so reopening the screen refills
        // the field from preferences.
        et_id_pelanggan_token.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the field is cleared, a single space is put back and the cursor is moved past
            // it; setText re-enters this method with length 1, so it does not loop, and trim still
            // stores an empty string.
            if (s.toString().length() == 0) {
                et_id_pelanggan_token.setText(" ");
                et_id_pelanggan_token.setSelection(et_id_pelanggan_token.getText().length());
            }
            String nomor_id_pelnggan_token = et_id_pelanggan_token.getText().toString().trim();
            Log.d(LOG, "onTextChanged aaaa : " + nomor_id_pelnggan_token);
            editor.putString("nomor_id_pelnggan_token", "" +nomor_id_pelnggan_token);
            editor.apply();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

        // Runs after the watcher is attached, so filling in the saved number writes the same value
        // back to preferences.
        if (nomor_id_pelnggan_token.equals("")) {
            et_id_pelanggan_token.setHint("Nomor Meter/ID Pelanggan");
        } else {
            et_id_pelanggan_token.setText("" +nomor_id_pelnggan_token);
        }

        // Same persistence as the token field, under the bill customer number key.
        et_id_pelanggan_tagihan.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.toString().length() == 0) {
                et_id_pelanggan_tagihan.setText(" ");
                et_id_pelanggan_tagihan.setSelection(et_id_pelanggan_tagihan.getText().length());
            }
            String nomor_id_pelnggan_tagihan = et_id_pelanggan_tagihan.getText().toString().trim();
            Log.d(LOG, "onTextChanged aaaa : " + nomor_id_pelnggan_tagihan);
            editor.putString("nomor_id_pelnggan_tagihan", "" +nomor_id_pelnggan_tagihan);
            editor.apply();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    });

        if (nomor_id_pelnggan_tagihan.equals("")) {
            et_id_pelanggan_tagihan.setHint("Nomor Meter/ID Pelanggan");
        } else {
            et_id_pelanggan_tagihan.setText("" +nomor_id_pelnggan_tagihan);
        }


        radio_token = (RadioButton) findViewById(R.id.radio_token);
        radio_tagihan = (RadioButton) findViewById(R.id.radio_tagihan);
        btn_token = (LinearLayout) findViewById(R.id.btn_token);
        btn_tagihan = (LinearLayout) findViewById(R.id.btn_tagihan);
        linear = (LinearLayout) findViewById(R.id.linear);
        linear1 = (LinearLayout) findViewById(R.id.linear1);
        btn_lanjut = (Button) findViewById(R.id.btn_lanjut);
        btn_lanjut1 = (Button) findViewById(R.id.btn_lanjut1);


//        inisiasi recycler
        datalist = new ArrayList<>();
        recycler_token_pln = (RecyclerView) findViewById(R.id.recycler_token_pln);
        // Two columns with vertical scrolling; the field keeps the LinearLayoutManager type
        // because GridLayoutManager extends it.
        linearLayoutManager = new GridLayoutManager(this, 2, RecyclerView.VERTICAL, false);
        recycler_token_pln.setLayoutManager(linearLayoutManager);
        recycler_token_pln.setHasFixedSize(true);
        adapter = new AdapterTokenListrik(this,datalist);
        recycler_token_pln.setAdapter(adapter);


        // Starts the product fetch at once; the token continue button keeps its layout visibility
        // until the reply decides it.
        getdatalistrik();

        // Selecting token mode tints this radio with the highlight color, greys the other one, and
        // shows the token input, its button and the product grid while hiding the bill section;
        // the bill radio below does the reverse.
        radio_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_token.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#f95700")));
                radio_tagihan.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#707070")));
                btn_token.setVisibility(View.VISIBLE);
                linear.setVisibility(View.VISIBLE);
                linear1.setVisibility(View.GONE);
                btn_tagihan.setVisibility(View.GONE);
                recycler_token_pln.setVisibility(View.VISIBLE);

            }
        });

        radio_tagihan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radio_tagihan.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#f95700")));
                radio_token.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#707070")));
                btn_token.setVisibility(View.GONE);
                linear.setVisibility(View.GONE);
                linear1.setVisibility(View.VISIBLE);
                btn_tagihan.setVisibility(View.VISIBLE);
                recycler_token_pln.setVisibility(View.GONE);


            }
        });

        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG, "onClick token : ");
                Log.d(LOG, "pengecekan nomor_id_pelnggan_token: " +nomor_id_pelnggan_token);
                Log.d(LOG, "pengecekan sku_code  : " + sku_code);
                Log.d(LOG, "pengecekan et Nomor" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "" +
                        "  telepon : " + et_id_pelanggan_token.getText().toString().trim());
                Log.d(LOG, "saltStr saltStr : " + saltStr);
                Log.d(LOG, "price  price : " + price);

                // Checks run in the order meter number, SKU, balance; the first failure shows its
                // own message and stops, so later checks never run on bad earlier input.
                if (!validasiNomorMeter()) {
                    return;
                }else if (!validasisku()) {
                    return;
                }
                else if (!validasisaldo()) {
                    return;
                }
                else {

                    // The meter number is read from the field itself rather than from the
                    // nomor_id_pelnggan_token field, while the price is the one restored from
                    // preferences.
                    Intent i  = new Intent(uinew_MenuListruikBuy.this, uinew_invoiceListrik.class);
                    i.putExtra("nomor_id_pelnggan_token", "" + et_id_pelanggan_token.getText().toString().trim());
                    i.putExtra("sku_code", "" +sku_code);
                    i.putExtra("reference_id", "" + saltStr);
                    i.putExtra("price","" + price);
                    // CLEAR_TOP closes activities above an existing instance of the target in the
                    // task before it is shown.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }


            }
        });

        // On the bill path only the customer number is checked locally; the amount comes from the
        // server inquiry.
        btn_lanjut1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(LOG, "onClick tagihan : ");
                Log.d(LOG, "pengecekan nomor_id_pelnggan_tagihan: " +nomor_id_pelnggan_tagihan);
                Log.d(LOG, "pengecekan et Nomor  telepon tagihan: " + et_id_pelanggan_tagihan.getText().toString().trim());

                if (!validasiNomorMetertagihan()) {
                    return;
                }
                else {
                    // One timestamp per press goes into both the signed string and the X-TIMESTAMP
                    // header, so the two always match; the pattern yields an ISO-8601 time with an
                    // offset such as +07:00, or Z at UTC.
                    String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK).format(new Date());
                    Log.d(LOG, "onCreate formattedDate : " + formattedDate);

                    // The signature input joins method, endpoint, key and timestamp with colons; a
                    // change to the method or URL of the request below must be made here too, or
                    // the signature no longer fits the request.
                    String merge = "POST:https://api.provider.example/api/v1/transactions/postpaid/inquiry:YOUR_SECRET_KEY:" +formattedDate;
                    MessageDigest digest = null;

                    try {
                        digest = MessageDigest.getInstance("SHA-256");
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }

                    final byte[] hashbytes = digest.digest(
                            merge.getBytes(StandardCharsets.UTF_8));
                    // BigInteger with signum 1 reads the 32 digest bytes as a positive number, and
                    // %064x pads with leading zeros, so a digest that starts with a zero byte
                    // still gives exactly 64 hex characters.
                    String request_response_tagihan = String.format("%064x", new BigInteger(1, hashbytes));
                    Log.d(LOG, "onCreate request post  : " + request_response_tagihan);


                    Log.d(LOG, "onClick url : " + "https://api.provider.example/api/v1/transactions/postpaid/inquiry");
                    StringRequest strReq;
                    // The inquiry is sent as a form POST whose fields come from getParams and
                    // whose auth values come from getHeaders.
                    strReq = new StringRequest(Request.Method.POST, "https://api.provider.example/api/v1/transactions/postpaid/inquiry", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(LOG, "response cek injury tagihan  : " + response);
                            try {
                                JSONObject jObj = new JSONObject(response);
                                String rc = jObj.getString("code");
                                // The result is discarded, but a reply without message still
                                // throws and ends in the JSONException toast.
                                jObj.getString("message");
                                // Only code "200100" opens the bill screen; any other code shows
                                // the not-available toast.
                                if (rc.equals("200100")) {
                                    JSONObject data = jObj.getJSONObject("data");
                                    String reference_id = data.getString("reference_id");
                                    String sku_code = data.getString("sku_code");
                                    String customer_name= data.getString("customer_name");
                                    String customer_number = data.getString("customer_number");
                                    String price = data.getString("price");

                                    JSONObject description = data.getJSONObject("description");
                                    String tarif = description.getString("tarif");
                                    String daya = description.getString("daya");
                                    String lembar_tagihan = description.getString("lembar_tagihan");


                                    JSONArray detail = description.getJSONArray("detail");
                                    // The screen is started from the first detail entry and the
                                    // loop then breaks, so later periods are not passed on; an
                                    // empty detail array opens nothing and shows no message.
                                    for (int i = 0; i < detail.length(); i++) {
                                        JSONObject object_detail = detail.getJSONObject(i);
                                        String periode = object_detail.getString("periode");
                                        String nilai_tagihan = object_detail.getString("nilai_tagihan");
                                        String admin = object_detail.getString("admin");
                                        String denda = object_detail.getString("denda");

                                        Log.d(LOG, "onResponse admin : " + admin);

                                            Intent intent  = new Intent(uinew_MenuListruikBuy.this, uinew_invoiceListrik_tagihan.class);
                                            intent.putExtra("reference_id", "" + reference_id);
                                            intent.putExtra("sku_code","" + sku_code);
                                            intent.putExtra("customer_name","" + customer_name);
                                            intent.putExtra("nomor_id_pelnggan_tagihan","" + customer_number);
                                            intent.putExtra("price","" + price);
                                            intent.putExtra("tarif", "" + tarif);
                                            intent.putExtra("daya", "" + daya);
                                            intent.putExtra("lembar_tagihan", "" + lembar_tagihan);
                                            intent.putExtra("periode", "" +periode);
                                            intent.putExtra("nilai_tagihan", "" + nilai_tagihan);
                                            intent.putExtra("admin", "" + admin);
                                            intent.putExtra("denda","" + denda);
                                            startActivity(intent);
                                            // one pay screen for the bill: its price already totals every sheet
                                            break;

                                    }

                                } else {
                                    Toast.makeText(getApplicationContext(), "Tagihan belum tersedia atau nomor tagihan anda salah !!!", Toast.LENGTH_SHORT).show();


                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Data tagihan tidak dapat diproses", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e(LOG, "Login Error: " + error.getMessage());
                            // NoConnectionError is a subclass of Volley's NetworkError, so it is
                            // tested in this first branch to get its own message; errors matching
                            // no branch are only logged.
                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                Toast.makeText(getApplicationContext(),
                                        "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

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
                    }
                    ) {
                        // Form fields of the inquiry: the reference from getSaltString, the fixed
                        // product code PLN, the trimmed bill number and the VA number from the
                        // session.
                        @Override
                        protected Map<String, String> getParams() {
                            // Post params to be sent to the server
                            Map<String, String> params = new HashMap<>();

                            params.put("reference_id", "" + saltStr);
                            params.put("sku_code","PLN");
                            params.put("customer_number","" + et_id_pelanggan_tagihan.getText().toString().trim());
                            params.put("virtual_account","" + vanumber);

                            return params;
                        }

                        // Volley asks for headers when it sends the request, but they use the
                        // timestamp and signature captured above, so they belong to the click that
                        // created this request.
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            HashMap<String, String> headers = new HashMap<String, String>();
                            headers.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                            headers.put("X-TIMESTAMP", "" + formattedDate);
                            headers.put("X-SIGNATURE", "" + request_response_tagihan);

                            // Only header names are logged, not their values.
                            Log.i(LOG, "Request body: " + headers.keySet());
                            return headers;
                        }
                    };

                    RequestQueue requestQueueExecute = getRequestQueue();
                    // 60-second timeout with zero retries, so a slow inquiry is not resent; the
                    // backoff multiplier has no effect without retries.
                    strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    requestQueueExecute.add(strReq);

                }



            }
        });

        // Before opening history, stores pilihan as 1 and clears both report date keys, so the
        // history screen starts with no saved date range.
        btn_hidtory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(uinew_MenuListruikBuy.this,uinew_MenuHistoryLitrik.class);
                editor.putString("pilihan", "1");
                editor.putString("tanggal_laporan_dari_rentang", "");
                editor.putString("tanggal_laporan_dari_sampai", "");
                editor.apply();
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });



    }



    /**
     * The toolbar's up arrow behaves exactly like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Creates the Volley queue on first use from the application context and reuses it for every
     * later request of this activity.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Stops the queue's dispatchers; nulling the field makes getRequestQueue build a fresh queue
     * if one is asked for again.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches the token product list with a signed GET and fills datalist. The ProgressDialog is
     * non-cancelable and is dismissed at the start of both the success and the error callback, so
     * a JSON failure still closes it.
     */
    private void getdatalistrik() {
        final String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK).format(new Date());
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);
        loading = ProgressDialog.show(this, "Please wait", "......", false, false);

        // Same signing scheme as the bill inquiry, with GET and the product endpoint in place of
        // POST and the inquiry endpoint.
        String merge = "GET:https://api.provider.example/api/v1/products/token-pln:YOUR_SECRET_KEY:" +formattedDate;
        MessageDigest digest = null;

        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        final byte[] hashbytes = digest.digest(
                merge.getBytes(StandardCharsets.UTF_8));
        String request_response = String.format("%064x", new BigInteger(1, hashbytes));
        Log.d(LOG, "onCreate request : " + request_response);


        Log.d(LOG, "onClick url : " + "https://api.provider.example/api/v1/products/token-pln") ;
        StringRequest strReq;
        strReq = new StringRequest(Request.Method.GET, "https://api.provider.example/api/v1/products/token-pln", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response listrik : " + response);
                loading.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String rc = jObj.getString("code");
                    jObj.getString("message");
                    // A success code shows the continue button and appends each product; any other
                    // code hides it, so a failed list cannot be continued. A JSON error leaves the
                    // button as it was.
                    if (rc.equals("200100")) {
                        btn_lanjut.setVisibility(View.VISIBLE);

                        JSONArray arrayPincodeid = jObj.getJSONArray("data");
                        // The bound i <= length - 1 is the same as i < length; an empty data array
                        // adds nothing.
                        for (int i = 0; i <= arrayPincodeid.length()-1; i++) {
                            JSONObject object = arrayPincodeid.getJSONObject(i);
                            String sku_code = object.getString("sku_code");
                            String name = object.getString("name");
                            String description = object.getString("description");
                            String image = object.getString("image");
                            String image_alt = object.getString("image_alt");
                            String available = object.getString("available");
                            String price = object.getString("price");

                            DataTokenListrik dataTokenListrik;
                            dataTokenListrik = new DataTokenListrik
                                    (sku_code.toString(),name.toString(),description.toString(),image.toString(),
                                            image_alt.toString(),available.toString(),price.toString());
                            datalist.add(dataTokenListrik);
                            // Notified after each item; nothing here clears datalist, so each call
                            // of this method appends to what is already listed.
                            adapter.notifyDataSetChanged();

                        }

                    } else {
                        btn_lanjut.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(uinew_MenuListruikBuy.this, "Data produk tidak dapat diproses", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch hides the token continue button before the dialog closes and the
                // error toast shows.
                btn_lanjut.setVisibility(View.GONE);
                loading.dismiss();
                Log.e(LOG, "Login Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(uinew_MenuListruikBuy.this,
                            "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(uinew_MenuListruikBuy.this,
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(uinew_MenuListruikBuy.this,
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(uinew_MenuListruikBuy.this,
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    Toast.makeText(uinew_MenuListruikBuy.this,
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();

                }

            }
        }
        ){

            // With no getParams override, the GET carries only these three headers besides
            // Volley's own.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                headers.put("X-TIMESTAMP","" + formattedDate);
                headers.put("X-SIGNATURE", "" + request_response);

                Log.i(LOG, "Request body: " +headers.keySet());
                return headers;
            }
        };

        RequestQueue requestQueueExecute = getRequestQueue();
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueueExecute.add(strReq);

    }


    /**
     * Accepts a trimmed number of 10 to 13 characters; for example "12345678901" (11) passes,
     * while "12345" fails with a shake and a toast. Only the length is checked, not that the
     * characters are digits.
     */
    private boolean validasiNomorMeter() {
        String nmr_meter = et_id_pelanggan_token.getText().toString().trim();
        if (!nmr_meter.isEmpty() && nmr_meter.length() >= 10 && nmr_meter.length() <= 13) {
            return true;
        } else {
            YoYo.with(Techniques.Shake)
                    .duration(1500)
                    .playOn(et_id_pelanggan_token);
            Toast.makeText(getApplicationContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Same 10-to-13 length rule, applied to the bill field.
     */
    private boolean validasiNomorMetertagihan() {
        String nmr_meter = et_id_pelanggan_tagihan.getText().toString().trim();
        if (!nmr_meter.isEmpty() && nmr_meter.length() >= 10 && nmr_meter.length() <= 13) {
            return true;
        } else {
            YoYo.with(Techniques.Shake)
                    .duration(1500)
                    .playOn(et_id_pelanggan_tagihan);
            Toast.makeText(getApplicationContext(), "Please enter valid number", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Passes when sku_code is non-empty; the value checked is the one read from preferences in
     * onCreate, since nothing in this activity assigns it later.
     */
    private boolean validasisku() {
        String sku = sku_code;
        if (!sku.isEmpty() && !sku.equals("")) {
            return true;
        } else {


            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Rejects when the token price exceeds the spendable balance; equal amounts pass. Example:
     * spendable 150000 with price 20500 passes, while price 200000 fails and asks for a top-up.
     */
    private boolean validasisaldo() {
        Double saldo =SaldoPengirim_Paket;
        Double price_pulsa = Double.valueOf(Double.parseDouble(price));

        if (price_pulsa > saldo) {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;


        }


    }

    /**
     * Builds a 10-character string from 26 uppercase letters and 10 digits, stores it in saltStr
     * and returns it.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) { // length of the random string.
            // nextFloat is in [0, 1), so the index falls in 0..35; for example 0.5 × 36 = 18,
            // which picks S.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;

    }


}
