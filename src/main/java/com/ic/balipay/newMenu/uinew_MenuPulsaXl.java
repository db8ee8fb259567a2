/*
 * Lists XL phone-credit products fetched from a remote API in a three-column grid, and lets the
 * user enter a number and go on to an invoice screen. onCreate reads the session preferences
 * (phone, balance, and any earlier sku, price and target number), then shows the full balance and
 * a spendable balance. It signs a GET request with a SHA-256 hex of method, URL, secret and
 * timestamp, sends it through Volley, and fills the adapter's list from the response. The OK
 * button runs three checks in order (number, chosen sku, enough balance) and starts the invoice
 * activity only if all pass.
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
import com.ic.balipay.newAdapter.AdapterPulsaXl;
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

public class uinew_MenuPulsaXl extends AppCompatActivity {
    Toolbar toolbar;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    LinearLayout linear;
    ImageView btn_contact;
    EditText et_nomor_ponsel;
    LinearLayout btn_nomor_ponsel;
    Button btn_ok;
    String telepon;
    String vanumber;
    String saldoVA;
    /**
     * Spendable balance: the stored balance minus 100000, set once in onCreate and compared
     * against the product price by validasisaldo.
     */
    Double SaldoPengirim_Paket;
    final String LOG = uinew_MenuPulsaXl.class.getSimpleName();

    /**
     * Last value produced by getSaltString; the OK handler forwards it as the "reference_id"
     * extra.
     */
    String saltStr;

    TextView txt_vanumber;
    TextView tvSaldoAktif;
    TextView txt_SALDO;
    private RecyclerView recycler_paket_xl;
    private LinearLayoutManager linearLayoutManager;
    private ArrayList<DataPulsaTelkomsel> datalist;
    private AdapterPulsaXl adapter;
    private RequestQueue queue;

    /**
     * These three are loaded from preferences once in onCreate; no code here reassigns them later.
     */
    String sku_code = "";
    String price = "";
    String nomor_telepon = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_xl);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        // These keys default to "", and saldoVA is parsed as a double below, so it must hold a
        // number.
        telepon = pref.getString("telephone_number", "");
        vanumber= pref.getString("vanumber", "");
        saldoVA= pref.getString("saldoVA", "");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        // Choice saved earlier under the same preference keys, so returning to the screen keeps a
        // selected product and number.
        sku_code = pref.getString("sku_code", "");
        price = pref.getString("price", "");
        nomor_telepon = pref.getString("nomor_telepon", "");
        Log.d(LOG, "sku_code : " + sku_code);
        Log.d(LOG, "price : " + price);
        Log.d(LOG, "nomor_telepon : " + nomor_telepon);

        linear = (LinearLayout) findViewById(R.id.linear);

        btn_contact = (ImageView) findViewById(R.id.btn_contact);
        et_nomor_ponsel = (EditText) findViewById(R.id.et_nomor_ponsel);
        btn_nomor_ponsel = (LinearLayout) findViewById(R.id.btn_nomor_ponsel);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);
        // The grouping pattern follows the default locale's separators. For example, saldoVA
        // "250000" shows as "Rp. 250,000" in an English locale, and the spendable line shows "Rp.
        // 150,000".
        DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        txt_vanumber.setText(telepon+"");
        tvSaldoAktif.setText("Rp. "+formatter.format(Double.parseDouble(saldoVA)));


        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. "+formatter.format(SaldoPengirim_Paket));


        // Each call makes a new string and overwrites saltStr, so the value logged on the next
        // line, not this one, is the reference id that the OK button sends.
        getSaltString();
        Log.d(LOG, "String Random : " + getSaltString());

        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            // Saves every edit to preferences, trimmed, so the number survives leaving the screen.
            // The local variable shadows the field of the same name, which stays unchanged; the OK
            // handler reads the EditText instead.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An emptied field is refilled with one space, which fires this listener
                    // again; the trim below turns that back into an empty string before it is
                    // stored.
                    if(s.toString().length()==0){
                        et_nomor_ponsel.setText(" ");
                    }
                    String nomor_telepon = et_nomor_ponsel.getText().toString().trim();
                    Log.d(LOG, "onTextChanged aaaa : "+nomor_telepon);
                    editor.putString("nomor_telepon",""+nomor_telepon);
                    editor.apply();

            }
        });
        // The watcher is already attached, so this restore also writes the same value straight
        // back to preferences.
        if (!nomor_telepon.equals("")){
            et_nomor_ponsel.setText(""+nomor_telepon);
        }


        datalist = new ArrayList<>();
        recycler_paket_xl = (RecyclerView) findViewById(R.id.recycler_paket_xl);
        // Three columns, vertical scroll, with the GridLayoutManager held in a
        // LinearLayoutManager-typed field.
        linearLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        recycler_paket_xl.setLayoutManager(linearLayoutManager);
        recycler_paket_xl.setHasFixedSize(true);
        adapter = new AdapterPulsaXl(this, datalist);
        recycler_paket_xl.setAdapter(adapter);
        // ISO-8601 with offset, e.g. 2000-01-01T10:00:00+08:00; the UK locale keeps the digits
        // ASCII. The same string feeds both the signature and the X-TIMESTAMP header, so they
        // always match.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        String formattedDate = s.format(new Date());
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);


        // Signature source: method, URL, client secret and timestamp
        String request = "GET:" + "https://api.example/api/v1/products/pulsa-xl" + ":" + "CLIENT_SECRET_PLACEHOLDER:"+formattedDate;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Hashes the colon-joined source as UTF-8 bytes.
        byte[] hash = digest.digest(request.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the hash as a positive number, and %064x left-pads to 64 hex
        // digits, so a hash starting with a zero byte still yields full length instead of a
        // shorter string.
        String bytesToHex = String.format("%064x", new BigInteger(1, hash));
        Log.d(LOG, "onCreate request : " + bytesToHex);

        final String url = "https://api.example/api/v1/products/pulsa-xl";
        Log.d(LOG, "onClick url : " + url);


        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response pulsa xl : " + response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    String code = jObj.getString("code");
                    // The value is discarded, but a missing "message" key still throws and lands
                    // in the catch below.
                    jObj.getString("message");
                    // Only this code shows the product area and reads "data"; any other code hides
                    // it and adds nothing.
                    if (code.equals("200100")) {
                        linear.setVisibility(View.VISIBLE);
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        // Every field is read with getString, so one missing key aborts the loop.
                        // Items already added stay in datalist, while the catch hides the list.
                        for(int i = 0; i < jsonArray.length(); i++){
                            JSONObject objek = jsonArray.getJSONObject(i);
                            String sku_code = objek.getString("sku_code");
                            String name = objek.getString("name");
                            String description = objek.getString("description");
                            String image = objek.getString("image");
                            String image_alt = objek.getString("image_alt");
                            String available = objek.getString("available");
                            String price = objek.getString("price");

                            DataPulsaTelkomsel data = new DataPulsaTelkomsel(sku_code.toString(),
                                    name.toString(),
                                    description.toString(),
                                    image.toString(),
                                    image_alt.toString(),
                                    available.toString(),
                                    price.toString());
                            // The list is shared with the adapter by reference, so adding here and
                            // notifying is what makes rows appear.
                            datalist.add(data);
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        linear.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    linear.setVisibility(View.GONE);
                    Toast.makeText(uinew_MenuPulsaXl.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure hides the product area first. Errors of a type not matched below get
                // no toast.
                linear.setVisibility(View.GONE);
                Log.e(LOG, "Login Error: " + error.getMessage());
                // TimeoutError and NoConnectionError come before NetworkError because in Volley
                // NoConnectionError is a subclass of NetworkError; reordering would change which
                // message shows.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(uinew_MenuPulsaXl.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(uinew_MenuPulsaXl.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(uinew_MenuPulsaXl.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(uinew_MenuPulsaXl.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(uinew_MenuPulsaXl.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();

                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                String mykey = "CLIENT_KEY_PLACEHOLDER";

                params.put("X-CLIENT-KEY", mykey);
                params.put("X-TIMESTAMP", "" + formattedDate);
                params.put("X-SIGNATURE", ""+bytesToHex);

                Log.i(LOG, "Request body: " + params.keySet());

                return params;
            }
        };

        queue = Volley.newRequestQueue(getApplicationContext());
        // 60-second timeout with zero retries, so each tap or screen load sends the request at
        // most once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(strReq);

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact picker screen, clearing any copy of it above in the back
                // stack.
                Intent a = new Intent(uinew_MenuPulsaXl.this, uinew_AllContact_xl.class);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
            }
        });


        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOG, "pengecekan nomor telepon : " + nomor_telepon);
                Log.d(LOG, "pengecekan sku_code  : " + sku_code);
                Log.d(LOG, "pengecekan et Nomor  telepon : " + et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG, "saltStr saltStr : " + saltStr);
                Log.d(LOG, "price  price : " + price);
                // The checks short-circuit in this order, so at most one error toast shows per
                // tap.
                if (!validasitelepon()) {
                    return;
                }
                if (!validasisku()) {
                    return;
                }
                if (!validasisaldo()) {
                    return;
                }

                // The number sent is the trimmed field text, not the nomor_telepon field, and the
                // price is passed on unchanged as a string.
                Intent a = new Intent(uinew_MenuPulsaXl.this, uinew_invoicepulsabuy.class);
                a.putExtra("customer_number", "" + et_nomor_ponsel.getText().toString().trim());
                a.putExtra("sku_code", ""+sku_code);
                a.putExtra("reference_id", ""+saltStr);
                a.putExtra("price", ""+price);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
            }
        });
    }

       //----------- awal validasi---------//
    private boolean validasitelepon(){

        String nomor_telepon = et_nomor_ponsel.getText().toString().trim();
        if (nomor_telepon.isEmpty() || nomor_telepon.length() < 10 || nomor_telepon.length() > 13 ) {
            YoYo.with(Techniques.Shake).duration(1500).playOn(btn_nomor_ponsel);
            Toast.makeText(this.getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Fails when no sku was loaded from preferences, which covers opening the screen before any
     * product has been chosen.
     */
    private boolean validasisku(){
        String sku = sku_code;
        if (sku.isEmpty() || sku.equals("")) {
            Toast.makeText(this.getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    /**
     * Builds a 10-character string from 36 uppercase letters and digits. nextFloat() is in [0, 1),
     * so nextFloat() * 36 truncates to an index from 0 to 35 and never runs past the end.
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
     * Requires price to parse as a number. It compares against the spendable balance, not the full
     * one. For example, with a balance of 250000 the limit is 150000, so a price of 5500 passes
     * and 200000 fails with the top-up toast.
     */
    private boolean validasisaldo(){
        Double SaldoWallet = SaldoPengirim_Paket;
        if (Double.valueOf(Double.parseDouble(price)) > SaldoWallet) {
            Toast.makeText(this.getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    //----------------tutup validasi-----------//
    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so the product request isn't processed after
        // the activity is gone.
        super.onDestroy();
        if (queue != null) {
            queue.stop();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar's up arrow act like the back button; returning true marks the
        // navigation as handled.
        onBackPressed();
        return true;
    }
}
