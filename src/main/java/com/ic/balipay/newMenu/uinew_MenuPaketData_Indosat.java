/*
 * Shows a data-package purchase screen. It loads the user's number, balance, chosen package code,
 * price and target number from the session SharedPreferences, then fetches the package list with a
 * signed Volley GET and fills a RecyclerView. On confirm it validates the input and opens the
 * invoice screen with the order. The X-SIGNATURE header is a SHA-256 hex of the request line and
 * the timestamp, and the same timestamp goes out as X-TIMESTAMP, so the two must be built
 * together. The sku_code and price fields are read from the session only in onCreate, so confirm
 * uses values stored before this screen opened.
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
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;
import com.ic.balipay.newAdapter.AdapterPaketDataIndosat;
import com.ic.balipay.newData.DatapaketData;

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

public class uinew_MenuPaketData_Indosat extends AppCompatActivity {
    //Sesstion
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    Toolbar toolbar;
    final String LOG = uinew_MenuPaketData_Indosat.class.getSimpleName();
    EditText et_nomor_ponsel;
    LinearLayout btn_nomor_ponsel, linear;
    Button btn_ok;
    TextView txt_vanumber, tvSaldoAktif, txt_SALDO;
    ImageView btn_contact;
    private RecyclerView recycler_paket_indosat;
    String vanumber;
    String telepon;
    String saldoVA;
    /**
     * Spendable balance: the stored balance minus a fixed 100000 held back, used by validasisaldo.
     */
    Double SaldoPengirim_Paket;
    String sku_code = "";
    String price = "";
    String nomor_telepon = "";
    /**
     * Last value produced by getSaltString, sent to the invoice screen as reference_id.
     */
    String saltStr;

    private ArrayList<DatapaketData> datalist;
    private LinearLayoutManager linearLayoutManager;
    private AdapterPaketDataIndosat adapter;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_paket_data_indosat);
        //lock orinetasi portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // SharedPreference untuk menyimpan sesstion
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        telepon = pref.getString("telephone_number", ""); //nomor_hendphone
        vanumber = pref.getString("vanumber", "");
        // The session must already hold a numeric saldoVA, because an empty or missing value makes
        // Double.parseDouble below throw NumberFormatException.
        saldoVA = pref.getString("saldoVA", "");
        //toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        sku_code = pref.getString("sku_code", "");
        price = pref.getString("price", "");
        nomor_telepon = pref.getString("nomor_telepon", "");

        Log.d(LOG, "vanumber : " + vanumber);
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

        // Grouping follows the default locale, e.g. 1234567 becomes "1,234,567" in an English
        // locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###") ;
        txt_vanumber.setText(telepon + "");
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));
        // Example: a stored balance of 250000 leaves 150000 spendable, and a balance under 100000
        // gives a negative figure that rejects any price.
        SaldoPengirim_Paket = (Double.parseDouble(saldoVA) - 100000);
        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));

        // getSaltString overwrites saltStr on each call, so the value logged by the second call is
        // the one later sent as reference_id.
        getSaltString();
        Log.d(LOG,"String Random : " + getSaltString());

        // simpan nomor telepon yang diketik ke session
        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An emptied field is refilled with one space, which trims to an empty stored
                // number. That setText fires this watcher again with length 1, so it does not
                // repeat.
                if(charSequence.toString().length() == 0){
                    et_nomor_ponsel.setText(" ");
                }

                String aaa = et_nomor_ponsel.getText().toString().trim();

                Log.d(LOG, "onTextChanged aaaa : " + aaa);


                editor.putString("nomor_telepon",""+aaa);
                editor.apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // setText also fires the watcher, which writes the same trimmed value back to the session.
        if (!nomor_telepon.equals("")){
            et_nomor_ponsel.setText(nomor_telepon+"");
        }

        // Parsed packages are appended to datalist and the adapter is notified. Nothing clears the
        // list, so it holds exactly one response per created activity.
        datalist = new ArrayList<>();
        recycler_paket_indosat = findViewById(R.id.recycler_paket_indosat);
        linearLayoutManager = new LinearLayoutManager(uinew_MenuPaketData_Indosat.this, RecyclerView.VERTICAL, false);
        recycler_paket_indosat.setLayoutManager(linearLayoutManager);
        recycler_paket_indosat.setHasFixedSize(true);
        adapter = new AdapterPaketDataIndosat(uinew_MenuPaketData_Indosat.this, datalist);
        recycler_paket_indosat.setAdapter(adapter);

        //untuk pembuatan header
        String formattedDate = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", java.util.Locale.UK)
                .format(new java.util.Date());
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);
        // The signed text is the method, URL, secret and timestamp joined by colons, and it must
        // match byte for byte what the server rebuilds.
        String requrl = "GET:" + "https://api.provider.example/api/v1/products" + "/" + "data-indosat"+ ":" + "YOUR_CLIENT_SECRET"+ ":" + formattedDate;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // A signum of 1 makes the hash read as a positive number. The %064x format pads it to 64
        // hex digits, so a hash whose first byte is 0x0a keeps its leading "0a".
        byte[] hashByte = digest.digest(requrl.getBytes(StandardCharsets.UTF_8));
        BigInteger no = new BigInteger(1, hashByte);
        final String request = String.format("%064x", no);
        Log.d(LOG, "onCreate request : " + request);
        //akhir pembuatan header
        Log.d(LOG, "onClick url : " + "https://api.provider.example/api/v1/products/data-indosat");
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.provider.example/api/v1/products/data-indosat" , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response paket indosat : " + response);

                try {
                    JSONObject obj = new JSONObject(response);

                    // check for error
                    String code = obj.getString("code");
                    obj.getString("message");
                    // Only the code "200100" shows the list. Any other code hides the container
                    // and leaves the list empty.
                    if (code.equals("200100")) {

                        // success
                        linear.setVisibility(View.VISIBLE);

                        // Every element must carry all seven string keys. A missing key throws,
                        // and the catch below keeps the items already added.
                        JSONArray products = obj.getJSONArray("data");
                        for (int i = 0; i < products.length(); i++) {
                            JSONObject product = products.getJSONObject(i);
                                // These locals shadow the fields, so the sku_code and price loaded
                                // from the session stay unchanged.
                                String sku_code = product.getString("sku_code");
                                String name = product.getString("name");
                                String description = product.getString("description");
                                String image = product.getString("image");
                                String image_alt = product.getString("image_alt");
                                String available = product.getString("available");
                                String price = product.getString("price");

                                DatapaketData item = new DatapaketData(sku_code.toString(), name.toString(), description.toString(),
                                        image.toString(), image_alt.toString(), available.toString(), price.toString());
                            datalist.add(item);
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
                // Every failure hides the list. Only the five listed error types get a toast, and
                // any other type is only logged.
                linear.setVisibility(View.GONE);
                Log.e(LOG, "Login Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(uinew_MenuPaketData_Indosat.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(uinew_MenuPaketData_Indosat.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(uinew_MenuPaketData_Indosat.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(uinew_MenuPaketData_Indosat.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(uinew_MenuPaketData_Indosat.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }){
            // Volley calls this when sending. It captures the timestamp and signature computed
            // once in onCreate.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                params.put("X-TIMESTAMP", "" + formattedDate);
                params.put("X-SIGNATURE", ""+request);

                Log.i(LOG, "Request body: " + params.keySet());
                return params;
            }
        };


        // Adding request to request queue
        RequestQueue requestQueue = AppSingleton.getInstance(getApplicationContext()).getRequestQueue();
        // A 60000 ms timeout with zero retries means a failed request reaches the error listener
        // once and is not resent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);

        btn_contact.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(uinew_MenuPaketData_Indosat.this, uinew_AllContact_indosat_paket.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Log.d(LOG,"pengecekan nomor telepon : " + nomor_telepon);
                Log.d(LOG,"pengecekan sku_code  : " + sku_code );
                Log.d(LOG,"pengecekan et Nomor  telepon : " + et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG,"saltStr saltStr : " + saltStr);
                Log.d(LOG,"price  price : " + price);

                // Checks run in order (phone, package, balance) and stop at the first failure.
                // validasisaldo parses price, so it runs only after a package is confirmed.
                if (!validasitelepon()){
                    return;
                }

                if (!validasisku()){
                    return;
                }

                if (!validasisaldo()){
                    return;
                }

                Intent intent = new Intent(uinew_MenuPaketData_Indosat.this, uinew_invoicePaket.class);
                // The number comes from the text field, trimmed, rather than the session copy.
                intent.putExtra( "customer_number", et_nomor_ponsel.getText().toString().trim()+"");
                intent.putExtra( "sku_code", sku_code+"");
                // saltStr is set once in onCreate, so repeated taps in the same activity send the
                // same reference.
                intent.putExtra( "reference_id", saltStr+"");
                intent.putExtra( "price", price+"");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

    }

    /**
     * Accepts 10 to 13 characters after trimming: "0812345678" (10) passes and a 9-character entry
     * fails. A failure shakes the input row and shows a toast.
     */
    private boolean validasitelepon() {
        String nope = et_nomor_ponsel.getText().toString().trim();
        if (nope.isEmpty() || (nope.length() < 10 ) || (nope.length() > 13 )) {
            YoYo.with(Techniques.Shake).duration(1500).playOn(btn_nomor_ponsel);
            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Reads the sku_code loaded from the session in onCreate, not a value chosen later on this
     * screen.
     */
    private boolean validasisku() {
        String sku = sku_code;
        if (sku.isEmpty() || sku.equals("")) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a 10-character string from 36 symbols. nextFloat is below 1, so the index stays
     * within 0 to 35. Example: 0.5 × 36 = 18 picks 'S'. The result is also stored in saltStr.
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
     * price must parse as a number, so an empty session price throws. The check is strict: with
     * 150000 spendable, a price of 150000 passes and 150001 is rejected.
     */
    private boolean validasisaldo() {
        Double saldo = SaldoPengirim_Paket;
        Double harga = Double.valueOf(Double.parseDouble(price) );
        if (harga > saldo) {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        } else {

            return true;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
