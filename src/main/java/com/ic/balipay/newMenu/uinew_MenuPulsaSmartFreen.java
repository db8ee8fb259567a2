/*
 * Shows a grid of products fetched from a remote API, reads a target phone number, and moves on to
 * an invoice screen. onCreate reads the session preferences for the user's phone, balance and any
 * saved sku_code, price and nomor_telepon, and shows the balance. It then sends one signed GET,
 * and the JSON response fills datalist through the adapter. Each edit of the number field is
 * written back to the same preferences. Pressing OK checks the phone, the product and the balance
 * in that order, then starts the invoice activity with a fresh random reference id.
 */
package com.ic.balipay.newMenu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.ic.balipay.newAdapter.AdapterPulsaSmartfreen;
import com.ic.balipay.newData.DataPulsaTelkomsel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class uinew_MenuPulsaSmartFreen extends AppCompatActivity {
    final String LOG = uinew_MenuPulsaSmartFreen.class.getSimpleName();
    private RecyclerView recycler_paket_smartfreen;
    private AdapterPulsaSmartfreen adapter;
    private ArrayList<DataPulsaTelkomsel> datalist;
    private LinearLayoutManager linearLayoutManager;
    Toolbar toolbar;
    TextView txt_vanumber , txt_SALDO , tvSaldoAktif;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    LinearLayout linear;

    ImageView btn_contact;
    EditText et_nomor_ponsel;
    LinearLayout btn_nomor_ponsel;


    /**
     * Holds the string from the latest getSaltString call; each call replaces it, and the OK
     * handler sends it as reference_id.
     */
    String saltStr;
    String saldoVA,telepon,vanumber;
    /**
     * Read from the session preferences once, in onCreate; the OK handler and the validation
     * methods use these fields, not the locals of the same name inside the response loop.
     */
    String sku_code = "" , price = "" , nomor_telepon = "";
    /**
     * Usable balance: the saved saldoVA minus a fixed 100000, set in onCreate and compared with
     * price in validasisaldo.
     */
    Double SaldoPengirim_Paket;
    Button btn_ok;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_smart_freen);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        // An empty string is the default for each key, so a missing saldoVA reaches
        // Double.parseDouble below as "" and throws; the preference must hold a number.
        telepon = pref.getString("telephone_number", "");
        vanumber = pref.getString("vanumber", "");
        saldoVA = pref.getString("saldoVA", "");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        sku_code = pref.getString("sku_code", "");
        price = pref.getString("price", "");
        nomor_telepon = pref.getString("nomor_telepon", "");
        Log.d(LOG, "sku_code : " + sku_code);
        Log.d(LOG, "price : " + price);
        Log.d(LOG, "nomor_telepon : " + nomor_telepon);

        linear = findViewById(R.id.linear);

        btn_contact = findViewById(R.id.btn_contact);
        et_nomor_ponsel = findViewById(R.id.et_nomor_ponsel);
        btn_nomor_ponsel = findViewById(R.id.btn_nomor_ponsel);
        btn_ok = findViewById(R.id.btn_ok);

        txt_vanumber = findViewById(R.id.txt_vanumber);
        tvSaldoAktif = findViewById(R.id.tvSaldoAktif);
        txt_SALDO = findViewById(R.id.txt_SALDO);

        // The "#,###" pattern keeps grouping but drops decimals, and the separator follows the
        // default locale: a saldoVA of "250000" shows as "Rp. 250,000" in an English locale, and
        // the usable balance shows as "Rp. 150,000".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        txt_vanumber.setText("" + telepon);
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));
        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));

        // The second call, inside the log line, overwrites saltStr again, so the logged string is
        // the one later sent as reference_id.
        getSaltString();
        Log.d(LOG, "String Random : " + getSaltString());

        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // When the field is emptied it is refilled with one space; that setText re-enters
                // this listener with length 1, and the trimmed value stored is "" in both passes.
                if(arg0.toString().length() == 0)
                {
                    et_nomor_ponsel.setText(" ");
                }

                String nomor_telepon = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG, "onTextChanged aaaa : " + nomor_telepon);
                // apply writes asynchronously, so the nomor_telepon field of this activity is not
                // updated; only a later onCreate sees the stored number.
                editor.putString("nomor_telepon", ""+ nomor_telepon);
                editor.apply();

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Restoring the saved number fires the TextWatcher above, which writes the same value back
        // to the preferences.
        if (!nomor_telepon.equals("")) {
            et_nomor_ponsel.setText("" + nomor_telepon);
        }


        datalist = new ArrayList<>();
        recycler_paket_smartfreen = findViewById(R.id.recycler_paket_smartfreen);
        // The grid has three columns; it is kept in a LinearLayoutManager field, which works
        // because GridLayoutManager extends LinearLayoutManager.
        linearLayoutManager = new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false);

        recycler_paket_smartfreen.setLayoutManager(linearLayoutManager);
        recycler_paket_smartfreen.setHasFixedSize(true);

        // The adapter holds the same datalist instance, so items appended in onResponse show up
        // after notifyDataSetChanged.
        adapter = new AdapterPulsaSmartfreen(uinew_MenuPulsaSmartFreen.this, datalist);

        recycler_paket_smartfreen.setAdapter(adapter);



            // Request signature: SHA-256 of "GET:<url>:<secret>:<timestamp>"
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
            // The XXX pattern gives an ISO offset such as +07:00, or Z at UTC, and Locale.UK keeps
            // the digits ASCII; the same string goes into the signed text and the X-TIMESTAMP
            // header, and the two must match.
            String formattedDate = sdf.format(new Date());
             Log.d(LOG, "onCreate formattedDate : " + formattedDate);
            String stringToSign = "GET:https://pulsa.api.example/api/v1/products/pulsa-smartfren:YOUR_CLIENT_SECRET:"+formattedDate;
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            byte[] hash = digest.digest(
                    stringToSign.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes of the hash, so %064x pads the hex back to the
            // full 64 characters; a hash starting with 0x00 would otherwise give only 62 digits.
            String request = String.format("%064x", new BigInteger(1, hash));

            Log.d(LOG, "onCreate request : " + request);


            final String url = "https://pulsa.api.example/api/v1/products/pulsa-smartfren";
            Log.d(LOG,"onClick url : " + url);
            StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(LOG,"response pulsa smartfren : " + response);
                            try {
                                JSONObject jsonObj = new JSONObject(response);
                                // getString throws JSONException when a key is missing, so a
                                // response without code or message skips the whole block and
                                // leaves the list empty.
                                String code = jsonObj.getString("code");
                                jsonObj.getString("message");
                                // Only code "200100" counts as success; any other code hides the
                                // product area.
                                if (code.equals("200100")) {
                                    linear.setVisibility(View.VISIBLE);
                                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject object = jsonArray.getJSONObject(i);
                                        // These locals shadow the sku_code and price fields; the
                                        // parsed values go only into the list item and do not
                                        // change what the OK handler checks.
                                        String sku_code = object.getString("sku_code");
                                        String name = object.getString("name");
                                        String description = object.getString("description");
                                        String image = object.getString("image");
                                        String image_alt = object.getString("image_alt");
                                        String available = object.getString("available");
                                        String price = object.getString("price");

                                        DataPulsaTelkomsel docData = new DataPulsaTelkomsel(""+ sku_code.toString(), ""+ name.toString(), ""+ description.toString(), ""+ image.toString(), ""+ image_alt.toString(), ""+ available.toString(), ""+ price.toString() );
                                        datalist.add(docData);
                                        // Notifying after each append redraws the grid per item;
                                        // if a later item lacks a key, the loop stops, but items
                                        // already added stay visible.
                                        adapter.notifyDataSetChanged();

                                    }

                                } else {
                                    linear.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    linear.setVisibility(View.GONE);
                    Log.e(LOG, "Login Error: " + error.getMessage());
                    // NoConnectionError is a subclass of NetworkError in Volley, so it must be
                    // tested before the NetworkError branch to get its own message; error types
                    // not listed here show no toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(uinew_MenuPulsaSmartFreen.this,
                                "This indicates that the reuest has either time out or there is no connection",
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(uinew_MenuPulsaSmartFreen.this,
                                "Error indicating that there was an Authentication Failure while performing the request",
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(uinew_MenuPulsaSmartFreen.this,
                                "Indicates that the server responded with a error response",
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(uinew_MenuPulsaSmartFreen.this,
                                "Indicates that there was network error while performing the request",
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(uinew_MenuPulsaSmartFreen.this,
                                "Indicates that the server response could not be parsed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Volley calls this when it sends the request, so the headers use the
                    // timestamp and signature computed above in onCreate.
                    final HashMap<String, String> params = new HashMap<>();
                    params.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                    params.put("X-TIMESTAMP", ""+ formattedDate);
                    params.put("X-SIGNATURE", ""+ request);
                    Log.i(LOG, "Request body: " + params.keySet());
                    return params;
                }
            };

            requestQueue = Volley.newRequestQueue(getApplicationContext());
            // A 60-second timeout with zero retries means one slow attempt goes straight to the
            // error listener as a TimeoutError.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(stringRequest);


        btn_contact.setOnClickListener(   new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent  = new Intent(uinew_MenuPulsaSmartFreen.this, uinew_AllContact_smartfreen.class);
                // CLEAR_TOP removes any activities above an existing instance of the target in the
                // task, so the contact screen is not stacked twice.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(LOG, "pengecekan nomor telepon : " + nomor_telepon);
                Log.d(LOG, "pengecekan sku_code  : " + sku_code);
                Log.d(LOG, "pengecekan et Nomor  telepon : " + et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG, "saltStr saltStr : " + saltStr);
                Log.d(LOG, "price  price : " + price);

                // The checks run in order and stop at the first failure, so only one toast
                // appears; the product check comes before the balance check, which parses price.
                if (!validasitelepon())
                {
                    return;
                }

                if (!validasisku())
                {
                    return;
                }
                if (!validasisaldo())
                {
                    return;
                }


                Intent intent = new Intent(uinew_MenuPulsaSmartFreen.this, uinew_invoicepulsabuy.class);
                // The number is taken from the field at press time, not from the nomor_telepon
                // field read in onCreate.
                intent.putExtra("customer_number" ,""+et_nomor_ponsel.getText().toString().trim());
                intent.putExtra("sku_code" ,""+sku_code);
                intent.putExtra("reference_id" ,""+saltStr);
                intent.putExtra("price" ,""+price);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }


    /**
     * Accepts 10 to 13 characters after trimming: "08123456789" (11) passes, "0812345" (7) fails.
     * A failure shakes the number container for 1500 ms and shows a short toast.
     */
    private boolean validasitelepon()
    {
        String err = "";
        String nomor_hp = et_nomor_ponsel.getText().toString().trim();


        if (nomor_hp.isEmpty() || nomor_hp.length() < 10 || nomor_hp.length() > 13)
        {
            YoYo.with(Techniques.Shake)
                    .duration(1500)
                    .playOn(btn_nomor_ponsel);
            err = "Please enter valid phone number";
        }

        if(err.length() > 0)
        {
            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Rejects an empty sku_code field; the value comes from the preferences read in onCreate, so a
     * choice saved after this activity started is not seen here.
     */
    private boolean validasisku()
    {
        String err = "";
        String skucode = sku_code;
        if (skucode.isEmpty() || skucode.equals(""))
        {
            err = "Silahkan pilih paket";

        }

        if(err.length() > 0)
        {
            Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds a 10-character string by drawing each character independently from a 36-symbol
     * alphabet with SecureRandom, stores it in saltStr as a side effect, and returns it.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new SecureRandom();
        while (salt.length() < 10) { // length of the random string.
            int index = rnd.nextInt(SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;

    }

    /**
     * Passes when price is at most the usable balance: with 150000 usable, a price of 150000
     * passes and 155000 fails. Double.valueOf throws if price is empty or not a number.
     */
    private boolean validasisaldo()
    {
        Double mybalance = SaldoPengirim_Paket;
        Double price_topup = Double.valueOf(price);

        if (price_topup > mybalance)
        {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave the same as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatcher threads, so the product request is no longer
        // processed once the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }


    private void getdatatata() {
        final String url = "";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "response : " + response);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(LOG, "error : " + error.getMessage());

            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }


}
