/*
 * Shows a screen for buying a phone credit product. It loads session values from shared
 * preferences, shows the stored phone number and balance, then sends a signed GET request for the
 * product list and fills a three-column grid with the results. Every change to the phone number
 * field is saved back to preferences, so the number comes back when the screen is opened again.
 * The OK button runs three checks in order (phone length, a chosen product code, enough spendable
 * balance) and opens the invoice screen only when all pass. The request queue created in onCreate
 * is stopped in onDestroy.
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
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.binary.Hex;
import com.ic.balipay.R;
import com.ic.balipay.newAdapter.AdapterPulsaAxis;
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

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All work starts in onCreate, and the validation helpers read fields set there, so they assume
 * onCreate has already run.
 */
public class uinew_MenuPulsaAxis extends AppCompatActivity {

    final String LOG = uinew_MenuPulsaAxis.class.getSimpleName();
    private LinearLayoutManager linearLayoutManager;
    private AdapterPulsaAxis adapter;
    private ArrayList<DataPulsaTelkomsel> datalist;
    Toolbar toolbar;
    LinearLayout linear;
    /**
     * Session values read from preferences in onCreate. saldoVA is a numeric string that is parsed
     * both for display and for the spendable balance.
     */
    String vanumber,telepon,saldoVA;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    EditText et_nomor_ponsel;
    LinearLayout btn_nomor_ponsel;
    TextView txt_vanumber,txt_SALDO,tvSaldoAktif;
    /**
     * Balance left for purchases, equal to saldoVA minus 100000. It is computed once in onCreate
     * and compared against the price in validasisaldo.
     */
    Double SaldoPengirim_Paket;
    Button btn_ok;
    ImageView btn_contact;
    /**
     * Product code and price are read only from preferences in onCreate. The button handler and
     * validators use these values, not the parsed product list.
     */
    String sku_code = "";
    String price = "";
    String nomor_telepon = "";
    /**
     * Reference id for the purchase, overwritten each time getSaltString is called.
     */
    String saltStr;
    
    
    private RecyclerView recycler_paket_axis;
    private RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_axis);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pref = getSharedPreferences(getString(R.string.session),Context.MODE_PRIVATE);
        editor = pref.edit();
        telepon = pref.getString("telephone_number","");
        vanumber = pref.getString("vanumber","");
        saldoVA = pref.getString("saldoVA","");
        //toolbar
        toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));
        sku_code = pref.getString("sku_code","");
        price = pref.getString("price","");
        nomor_telepon = pref.getString("nomor_telepon","");
        
        Log.d(LOG, "sku_code : " + sku_code);
        Log.d(LOG, "price : " + price);
        Log.d(LOG, "nomor_telepon : " + nomor_telepon);
        
        linear = (LinearLayout) findViewById(R.id.linear);
        btn_contact = (ImageView) findViewById(R.id.btn_contact);
        et_nomor_ponsel = (EditText) findViewById(R.id.et_nomor_ponsel);
        btn_nomor_ponsel = findViewById(R.id.btn_nomor_ponsel);
        btn_ok = findViewById(R.id.btn_ok);
        txt_vanumber = findViewById(R.id.txt_vanumber);
        tvSaldoAktif = findViewById(R.id.tvSaldoAktif);
        txt_SALDO = findViewById(R.id.txt_SALDO);
        // The pattern #,### groups thousands with the default locale's separator, so 1500000 shows
        // as 1,500,000 in an English locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        txt_vanumber.setText(""+telepon);
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));
        // For example, saldoVA "250000" gives 150000 here, and that value is both displayed and
        // used as the purchase limit.
        SaldoPengirim_Paket =(Double.parseDouble(saldoVA) - 100000 );
        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));
    
        // Each call makes a fresh value and stores it in saltStr. The second call inside the log
        // replaces the first, and its value is the reference sent with the invoice.
        getSaltString();
        Log.d(LOG,"String Random : " +getSaltString());
    
        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
        
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Replacing an emptied field with one space fires this callback again with length
                // 1, which does not re-enter this branch. The trimmed text stored below is then
                // empty.
                if (charSequence.toString().length() == 0) {
                
                    et_nomor_ponsel.setText(" ");
                }
                String aaaa = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG, "onTextChanged aaaa : " + aaaa);
                // Writing on every change lets onCreate restore the number the next time the
                // screen opens.
                editor.putString("nomor_telepon", "" + aaaa);
                editor.apply();
            }
        
            @Override
            public void afterTextChanged(Editable editable) {
            
            }
        });
        
        // Setting the text here fires the watcher, which stores the same number back into
        // preferences.
        if (!nomor_telepon.equals("")) {
            et_nomor_ponsel.setText("" + nomor_telepon);
        }
        
        datalist = new ArrayList<>();
        recycler_paket_axis = findViewById(R.id.recycler_paket_axis);
        // GridLayoutManager extends LinearLayoutManager, so it fits this field. Items are laid out
        // three per row and scroll vertically.
        linearLayoutManager = new GridLayoutManager(this,3,GridLayoutManager.VERTICAL,false);
        recycler_paket_axis.setLayoutManager(linearLayoutManager);
        recycler_paket_axis.setHasFixedSize(true);
        adapter = new AdapterPulsaAxis(this,datalist);
        recycler_paket_axis.setAdapter(adapter);
    
    
        // One timestamp is used both in the signed string and in the X-TIMESTAMP header, so the
        // two match. XXX writes the zone as an offset such as +07:00.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK).format(new Date());
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);
        String clientID = "YOUR_CLIENT_ID";
        // Signature is SHA-256 of "METHOD:URL:clientID:timestamp"
        String sto = "GET:https://api.topup-provider.example/api/v1/products/pulsa-axis:"+clientID+":"+formattedDate;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] messageDigest = md.digest(sto.getBytes(StandardCharsets.UTF_8));
        BigInteger no = new BigInteger(1, messageDigest);
        // BigInteger(1, ...) reads the digest as a positive number, and %064x pads it back to 64
        // hex digits. This restores leading zeros the number drops, so a digest starting with byte
        // 0x0a still yields text starting "0a".
        String hashtext = String.format("%064x", no);
        Log.d(LOG,"onCreate request : " + hashtext);
        Log.d(LOG, "onClick url : " + "https://api.topup-provider.example/api/v1/products/pulsa-axis");
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://api.topup-provider.example/api/v1/products/pulsa-axis", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jObj = new JSONObject(response);
                    // The code field is read as a string and compared with "200100". Any other
                    // value hides the product area.
                    String status = jObj.getString("code");
                    // getString throws JSONException when message is missing, which sends control
                    // to the catch block below.
                    jObj.getString("message");

                    if (status.equals("200100")) {
                        linear.setVisibility(View.VISIBLE);
                        JSONArray jsonArray;
                        jsonArray = jObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);//melakuakn get array
                            // These locals shadow the sku_code and price fields, so parsing the
                            // list leaves the chosen product unchanged.
                            String sku_code  = jsonObject.getString("sku_code");
                            String name  = jsonObject.getString("name");
                            String description  = jsonObject.getString("description");
                            String image  = jsonObject.getString("image");
                            String image_alt  = jsonObject.getString("image_alt");
                            // Every key is required. A missing one throws JSONException and stops
                            // the loop, keeping the items already added.
                            String available = jsonObject.getString("available");
                            String price  = jsonObject.getString("price");

                            DataPulsaTelkomsel dataPulsaTelkomsel = new DataPulsaTelkomsel(sku_code.toString(),
                                                                                            name.toString(),
                                                                                            description.toString(),
                                                                                            image.toString(),
                                                                                            image_alt.toString(),
                                                                                            available.toString(),
                                                                                            price.toString());
                            datalist.add(dataPulsaTelkomsel);
                            // Notifies after each add, so the grid refreshes once per item.
                            adapter.notifyDataSetChanged();
                        }

                    } else {

                        linear.setVisibility(View.GONE);

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(uinew_MenuPulsaAxis.this,"Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                linear.setVisibility(View.GONE);
                Log.e(LOG, "Login Error: " + error.getMessage());

                // Timeout and no-connection are tested first. In Volley, NoConnectionError is a
                // subclass of NetworkError, so this order gives it its own message. Error types
                // not listed get no toast, but the product area is still hidden.
                if(error instanceof TimeoutError  || error instanceof NoConnectionError){
                    Toast.makeText(uinew_MenuPulsaAxis.this,"This indicates that the reuest has either time out or there is no connection",Toast.LENGTH_LONG).show();
                } else if(error instanceof AuthFailureError) {
                    Toast.makeText(uinew_MenuPulsaAxis.this,"Error indicating that there was an Authentication Failure while performing the request",Toast.LENGTH_LONG).show();
                } else if(error instanceof ServerError) {
                    Toast.makeText(uinew_MenuPulsaAxis.this,"Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();
                } else if(error instanceof NetworkError) {
                    Toast.makeText(uinew_MenuPulsaAxis.this,"Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();
                } else if(error instanceof ParseError) {
                    Toast.makeText(uinew_MenuPulsaAxis.this,"Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {


                // Built from the captured formattedDate and hashtext, so every send of this
                // request carries the timestamp and signature computed in onCreate.
                final Map<String, String> headers = new HashMap<>();
                headers.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                headers.put("X-TIMESTAMP",""+formattedDate);
                headers.put("X-SIGNATURE",""+hashtext);

                // Logs only the header names, not their values.
                Log.i(LOG, "Request body: " + headers.keySet());

                return headers;

            }
        };

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // A 60 second timeout with zero retries means Volley sends the request once and reports
        // TimeoutError if no answer arrives in time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        requestQueue.add(strReq);
        
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact list screen. The flags start it with FLAG_ACTIVITY_NEW_TASK
                // and clear activities above an existing instance.
                Intent i = new Intent(uinew_MenuPulsaAxis.this,uinew_AllContact.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
        
        //BUTTON OK
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOG,"pengecekan nomor telepon : " + nomor_telepon);
                Log.d(LOG,"pengecekan sku_code  : " + sku_code);
                Log.d(LOG,"pengecekan et Nomor  telepon : " + et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG,"saltStr saltStr : " + saltStr);
                Log.d(LOG,"price  price : " + price);

                //Validasi Telepon
                if (!validasitelepon()) {
                    return;
                }
                //validasi sku
                if (!validasisku()) {
                    return;
                }
                //Validasi saldo
                if (!validasisaldo()) {
                    return;
                }
                Intent i = new Intent(uinew_MenuPulsaAxis.this, uinew_invoicepulsabuy.class);
                // Values are passed as strings. The number is the trimmed field text, not the
                // nomor_telepon value loaded at start.
                i.putExtra("customer_number",""+et_nomor_ponsel.getText().toString().trim());
                i.putExtra("sku_code",""+sku_code);
                // saltStr is set only in onCreate, so repeated taps send the same reference until
                // the activity is created again.
                i.putExtra("reference_id",""+saltStr);
                i.putExtra("price",""+price);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });
         
    }

    private boolean validasitelepon() {
        String tSMS = et_nomor_ponsel.getText().toString().trim();
        // Length is counted after trimming, so 11 characters pass while 9 or 14 fail. Any
        // characters count, not only digits.
        if (tSMS.isEmpty() || tSMS.length() < 10 || tSMS.length()> 13) {
            // Shakes the number container for 1.5 seconds next to the toast.
            YoYo.with(Techniques.Shake).duration(1500).playOn(btn_nomor_ponsel);
            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private boolean validasisku() {
        String sku = sku_code;
        // An empty sku_code, the default when preferences hold none, blocks the purchase.
        if (sku.isEmpty() || sku.equals("")) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    /**
     * Returns the HMAC-SHA256 of message keyed by secret as 64 lowercase hex characters. Both
     * strings become bytes in the platform default charset, and any exception yields an empty
     * string.
     */
    public String HMAC_SHA256(String secret, String message) {
        String hash = "";
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
            hash = Hex.encodeHexString(sha256_HMAC.doFinal(message.getBytes()));
        } catch (Exception e) {

        }
        return hash.trim();
    }
    
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        // Loops until 10 characters are drawn from the 36-character set.
        while (salt.length() < 10) { // length of the random string.
            // nextFloat lies in [0,1), so index runs from 0 to 35. For example, 0.5 gives 18, the
            // letter S, and values near 1 give 35, the digit 0.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;

    }
    
    private boolean validasisaldo() {
        Double cash = SaldoPengirim_Paket;
        // The price string from preferences is parsed to a double. A purchase passes when the
        // price is at most the spendable amount, so 50000 against 150000 passes, and equal values
        // also pass.
        double valuebayar = Double.valueOf(Double.parseDouble(price));
        if (valuebayar > cash) {
            Toast.makeText(getApplicationContext(),"Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    
    @Override
    protected void onDestroy() {
        // The null check covers destruction before onCreate assigned the queue. stop() halts its
        // dispatchers so no further queued requests are processed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow act like the back key. Returning true marks the event as
        // handled.
        onBackPressed();
        return true;
    }
}
