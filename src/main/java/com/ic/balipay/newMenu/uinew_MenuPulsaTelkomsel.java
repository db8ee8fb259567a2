/*
 * Lets the user pick a mobile credit product and a target phone number, check the price against
 * the stored balance, and pass the choice to an invoice screen. onCreate reads session values from
 * shared preferences and shows the balance. It also shows a usable balance kept 100000 below the
 * stored one. It then sends one signed GET request whose JSON items fill a three-column grid
 * through the adapter. The phone field writes each change back to preferences under
 * "nomor_telepon", so a later onCreate can restore it. The OK button runs the phone, product and
 * balance checks in that order and starts the invoice screen only when all three pass.
 */
package com.ic.balipay.newMenu;

import android.content.Context;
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
import com.ic.balipay.newAdapter.AdapterPulsaTelkomsel;
import com.ic.balipay.newData.DataPulsaTelkomsel;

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

public class uinew_MenuPulsaTelkomsel extends AppCompatActivity {

    final String LOG = uinew_MenuPulsaTelkomsel.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    TextView txt_vanumber,txt_SALDO,tvSaldoAktif;
    EditText et_nomor_ponsel;
    String saldoVA ;
    String telepon ,vanumber;
    Button btn_ok;
    LinearLayout linear,btn_nomor_ponsel;
    ImageView btn_contact;
    Toolbar toolbar ;
    /**
     * Usable balance: the stored balance minus 100000, set once in onCreate and read by
     * validasisaldo.
     */
    Double SaldoPengirim_Paket;

    /**
     * sku_code, price and nomor_telepon are read from preferences only in onCreate, so the button
     * checks see the values as they were when this screen was created.
     */
    String sku_code = "";
    String price = "";
    String nomor_telepon = "";
    /**
     * Set by getSaltString and sent as reference_id; it is made once per creation, so repeated OK
     * taps reuse the same reference.
     */
    String saltStr ;

    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recycler_paket_telkomsel;
    private AdapterPulsaTelkomsel adapter;
    private ArrayList<DataPulsaTelkomsel> datalist;
    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_telkomsel);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        telepon = pref.getString("telephone_number", "");
        vanumber = pref.getString("vanumber", "");
        saldoVA = pref.getString("saldoVA","");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        sku_code = pref.getString("sku_code", "");
        price = pref.getString("price", "");
        nomor_telepon = pref.getString("nomor_telepon", "");

        Log.d(LOG, "sku_code : " + sku_code);
        Log.d(LOG, "price : " + price);
        Log.d(LOG, "nomor_telepon : " + nomor_telepon);

        linear = (LinearLayout) findViewById(R.id.linear) ;

        btn_contact = (ImageView) findViewById(R.id.btn_contact) ;
        et_nomor_ponsel = (EditText) findViewById(R.id.et_nomor_ponsel) ;
        btn_nomor_ponsel = (LinearLayout) findViewById(R.id.btn_nomor_ponsel) ;
        btn_ok = (Button) findViewById(R.id.btn_ok) ;

        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber) ;

        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif) ;
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO) ;

        DecimalFormat decFormat = (DecimalFormat) NumberFormat.getInstance();
        decFormat.applyPattern("#,###");

        txt_vanumber.setText(""+telepon);
        // Example: saldoVA "250000" shows "Rp. 250,000" here and "Rp. 150,000" as the usable
        // balance below. The grouping separator comes from the default locale.
        tvSaldoAktif.setText("Rp. "+decFormat.format(Double.parseDouble(saldoVA)));

        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. "+decFormat.format(SaldoPengirim_Paket));

        // The returned string is only logged; the call matters because it stores the reference in
        // saltStr.
        String st = getSaltString();
        Log.d(LOG,"String Random : "+st);

        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is replaced by a single space. That setText re-enters this
                // watcher once with length 1, so it does not loop, and the trimmed value saved is
                // still empty.
                if (s.toString().length()==0){
                    et_nomor_ponsel.setText(" ");
                }
                String nmr = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG,"onTextChanged aaaa : "+nmr);

                // Saves on every keystroke; apply writes asynchronously.
                editor.putString("nomor_telepon", "" + nmr);
                editor.apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Restoring the saved number fires the watcher above, which writes the same value back.
        if (!nomor_telepon.equals("")){
            et_nomor_ponsel.setText(""+nomor_telepon);
        }

        datalist = new ArrayList<>();
        recycler_paket_telkomsel = (RecyclerView) findViewById(R.id.recycler_paket_telkomsel) ;
        linearLayoutManager = new GridLayoutManager(uinew_MenuPulsaTelkomsel.this,3, RecyclerView.VERTICAL,false);
        recycler_paket_telkomsel.setLayoutManager(linearLayoutManager);
        recycler_paket_telkomsel.setHasFixedSize(true);
        adapter = new AdapterPulsaTelkomsel(uinew_MenuPulsaTelkomsel.this, datalist);
        recycler_paket_telkomsel.setAdapter(adapter);

        // The pattern gives an ISO-8601 time with a colon offset, e.g. "+07:00". This one value is
        // both hashed into the signature and sent as X-TIMESTAMP, so the two always match.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        String formattedDate = s.format(new Date());
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);

        // StringToSign = HTTPMethod + ":" + EndpointUrl + ":" + SecretKey + ":" + Timestamp
        String rawString = "GET:https://pulsa-api.example/api/v1/products/pulsa-telkomsel:YOUR_SECRET_KEY:" + formattedDate;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // The signature is SHA-256 over method, endpoint, key and timestamp joined by colons,
        // rendered as lowercase hex.
        byte[] hash = digest.digest(rawString.getBytes(StandardCharsets.UTF_8));
        // The signum 1 keeps the 32 bytes non-negative. BigInteger drops leading zero digits, so
        // the loop below pads to 64 hex characters. For example, a hash whose first byte is 0x0A
        // renders as 63 characters and gets one '0' in front.
        BigInteger number = new BigInteger(1, hash);
        StringBuilder hexString = new StringBuilder(number.toString(16));
        while (hexString.length() < 64) {
            hexString.insert(0, '0');
        }
        final String request = hexString.toString();
        Log.d(LOG, "onCreate request : " + request);

        final String url = "https://pulsa-api.example/api/v1/products/pulsa-telkomsel" ;
        Log.d(LOG, "onClick url : " + url);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response pulsa telkomsel : " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String code = jObj.getString("code");
                    String message = jObj.getString("message");

                    // Only code "200100" counts as success. Any other code, even with valid JSON,
                    // hides the product section.
                    if (code.equals("200100")) {
                        linear.setVisibility(View.VISIBLE);
                        JSONArray json = jObj.getJSONArray("data");
                        // A missing field in any item throws JSONException, which hides the whole
                        // section. Items added before that point stay in datalist.
                        for (int i = 0; i < json.length(); i++) {
                            DataPulsaTelkomsel dataPulsaTelkomsel;
                            JSONObject obj = json.getJSONObject(i);

                            String sku_code = obj.getString("sku_code");
                            String name = obj.getString("name");
                            String description = obj.getString("description");
                            String image = obj.getString("image");
                            String image_alt = obj.getString("image_alt");
                            String available = obj.getString("available");
                            String price = obj.getString("price");

                            dataPulsaTelkomsel = new DataPulsaTelkomsel(sku_code.toString(),
                                    name.toString(), description.toString(), image.toString(),
                                    image_alt.toString(), available.toString(), price.toString());
                            datalist.add(dataPulsaTelkomsel);
                            // The grid is refreshed after each item, not once after the loop.
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        linear.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    linear.setVisibility(View.GONE);
                    Toast.makeText(uinew_MenuPulsaTelkomsel.this,"Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the product section first so that every error type, including ones not
                // matched below, leaves the grid hidden.
                linear.setVisibility(View.GONE);


                Log.e(LOG, "Login Error: " + error.getMessage());
                // TimeoutError and NoConnectionError are tested before NetworkError because in
                // Volley NoConnectionError is a subclass of NetworkError. Otherwise the more
                // specific message would be unreachable.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(uinew_MenuPulsaTelkomsel.this,"This indicates that the reuest has either time out or there is no connection",Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(uinew_MenuPulsaTelkomsel.this,"Error indicating that there was an Authentication Failure while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(uinew_MenuPulsaTelkomsel.this,"Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(uinew_MenuPulsaTelkomsel.this,"Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(uinew_MenuPulsaTelkomsel.this,"Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when the request is sent. The signature and timestamp were
                // fixed in onCreate, so the server sees the time of screen creation, not the send
                // time.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                headers.put("X-TIMESTAMP", "" + formattedDate);
                headers.put("X-SIGNATURE", "" + request);
                // Logs only the header names, not their values.
                Log.i(LOG, "Request body: " + headers.keySet());
                return headers;
            }
        };
        requestQueue = Volley.newRequestQueue(this.getApplicationContext());
        // 60000 ms timeout with zero retries, so a slow server gets one attempt before
        // onErrorResponse runs.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(strReq);

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(uinew_MenuPulsaTelkomsel.this,uinew_AllContact_Telkomsel.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing contact screen in the back stack
                // instead of stacking a new one.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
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

                // Checks short-circuit in order. The product is checked before the balance, so
                // validasisaldo never sees a press where no product was stored.
                if (!validasitelepon()) {
                    return;
                }

                if (!validasisku()) {
                    return;
                }

                if (!validasisaldo()) {
                    return;
                }

                Intent nextScreen = new Intent(uinew_MenuPulsaTelkomsel.this, uinew_invoicepulsabuy.class);
                // The number is taken from the field, not from nomor_telepon, so edits made on
                // this screen are used.
                nextScreen.putExtra("customer_number", "" + et_nomor_ponsel.getText().toString().trim());
                nextScreen.putExtra("sku_code", "" + sku_code);
                nextScreen.putExtra("reference_id", "" + saltStr);
                nextScreen.putExtra("price", "" + price);
                nextScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(nextScreen);
            }
        });

    }

    /**
     * Accepts 10 to 13 characters after trimming. For example, "0812345678" (10) passes and
     * "081234567" (9) fails. Only the length is tested, not the character types. On failure it
     * shakes the phone row and shows a toast.
     */
    private boolean validasitelepon() {
        String nomor_hp = et_nomor_ponsel.getText().toString().trim();
        if (nomor_hp.isEmpty() || nomor_hp.length() < 10 || nomor_hp.length() > 13) {
            YoYo.with(Techniques.Shake)
                    .duration(1500)
                    .playOn(btn_nomor_ponsel);
            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Fails when no product code was stored in preferences before this screen was created.
     */
    private boolean validasisku() {
        String skucode = sku_code;
        if (skucode.isEmpty() || skucode.equals("")) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Builds 10 characters from a 36-symbol alphabet. nextFloat is in [0,1), so the index runs
     * from 0 to 35 and stays in range. The result is also stored in saltStr for the OK button.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;

    }

    /**
     * Rejects only when the price is strictly above the usable balance. For example, with a usable
     * balance of 150000, a price of 150000 passes and 150001 fails.
     */
    private boolean validasisaldo() {
        double sisaSaldo = SaldoPengirim_Paket;
        double priceperbulan = Double.valueOf(price);

        if (priceperbulan > sisaSaldo) {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // The queue is created in onCreate after the request is built. Stopping it here halts its
        // dispatchers so no response callbacks touch this destroyed screen's views.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow behave exactly like the back button.
        onBackPressed();
        return true;
    }
}
