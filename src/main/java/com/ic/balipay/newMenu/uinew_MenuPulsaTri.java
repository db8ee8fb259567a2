/*
 * Shows a Tri mobile-credit product grid and sends the chosen number and product on to an invoice
 * screen. onCreate reads the session preferences and shows the balance minus a 100000 reserve. It
 * then fetches the product list with a signed Volley GET and fills the adapter's list as the
 * response arrives. The phone field writes every edit back to the same preferences under
 * "nomor_telepon". The OK button checks the number, the product code and the balance, in that
 * order, and then starts the invoice activity with a random 10-character reference id.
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
import com.ic.balipay.newAdapter.AdapterPulsaTri;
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

public class uinew_MenuPulsaTri extends AppCompatActivity{

    final String LOG     = uinew_MenuPulsaTri.class.getSimpleName();
    /**
     * saltStr is filled only by getSaltString; sku_code, price and nomor_telepon hold the values
     * read from preferences in onCreate and are not re-read later.
     */
    String saltStr, sku_code="", price="", saldoVA,nomor_telepon="";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ImageView btn_contact;
    EditText et_nomor_ponsel;
    LinearLayout btn_nomor_ponsel, linear;
    TextView txt_vanumber, tvSaldoAktif, txt_SALDO;
    Toolbar toolbar;
    String vanumber,telepon;
    /**
     * Spendable balance: the stored VA balance minus a fixed 100000, used both for display and by
     * validasisaldo.
     */
    Double SaldoPengirim_Paket;
    Button btn_ok;

    private AdapterPulsaTri adapter;
    private ArrayList<DataPulsaTelkomsel> datalist;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recycler_paket_tri;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_tri);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same session file is read here and written by the phone field's watcher, so a number
        // typed earlier reappears when the screen opens again.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor          = pref.edit();

        telepon         = pref.getString("telephone_number", "");
        vanumber        = pref.getString("vanumber", "");
        saldoVA         = pref.getString("saldoVA", "");

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        sku_code            = pref.getString("sku_code", "");
        price               = pref.getString("price", "");
        nomor_telepon       = pref.getString("nomor_telepon", "");
        Log.d(LOG, "sku_code : " +sku_code );
        Log.d(LOG, "price : " +price );
        Log.d(LOG, "nomor_telepon : " +nomor_telepon );

        linear              = findViewById(R.id.linear);
        btn_contact         = (ImageView) findViewById(R.id.btn_contact);
        et_nomor_ponsel     = (EditText) findViewById(R.id.et_nomor_ponsel);
        btn_nomor_ponsel    = (LinearLayout) findViewById(R.id.btn_nomor_ponsel);
        btn_ok              = (Button) findViewById(R.id.btn_ok);
        txt_vanumber        = (TextView) findViewById(R.id.txt_vanumber);
        tvSaldoAktif        = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO           = (TextView) findViewById(R.id.txt_SALDO);

        // The grouping separator comes from the device's default locale, so 150000 prints as
        // "150,000" under an English locale.
        final DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        txt_vanumber.setText(""+telepon);
        tvSaldoAktif.setText("Rp. "+ formatter.format(Double.parseDouble(saldoVA)));
        // Example: saldoVA "250000" gives 250000 - 100000 = 150000, shown as "Rp. 150,000".
        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. "+ formatter.format(SaldoPengirim_Paket));

        // The second call on the next line replaces saltStr, so the reference id sent later is the
        // value that gets logged.
        getSaltString();
        Log.d(LOG, "String Random : " +getSaltString() );


        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared field is refilled with a single space. Because the value is trimmed
                // before storing, the saved number becomes "".
                if (s.toString().length() == 0) {
                    et_nomor_ponsel.setText(" ");
                }
                String nomor_telepon = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG, "onTextChanged aaaa : " +nomor_telepon);
                // Each keystroke is saved at once with apply(), so the preference always follows
                // the field's current trimmed text.
                editor.putString("nomor_telepon","" + nomor_telepon);
                editor.apply();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // This runs after the watcher is attached, so restoring the saved number also passes
        // through the watcher and is stored again unchanged.
        if (!nomor_telepon.equals("")){
            et_nomor_ponsel.setText(""+nomor_telepon);
        }

        datalist                    = new ArrayList<>();
        recycler_paket_tri          = (RecyclerView) findViewById(R.id.recycler_paket_tri);
        // Three columns, scrolling vertically; the field is typed as LinearLayoutManager, which
        // GridLayoutManager extends.
        linearLayoutManager         = new GridLayoutManager (uinew_MenuPulsaTri.this,3,GridLayoutManager.VERTICAL,false);
        recycler_paket_tri.setLayoutManager(linearLayoutManager);
        recycler_paket_tri.setHasFixedSize(true);
        // The adapter keeps this same list object, so items added later in onResponse show up
        // after notifyDataSetChanged without building a new adapter.
        adapter                     = new AdapterPulsaTri(uinew_MenuPulsaTri.this,datalist);
        recycler_paket_tri.setAdapter(adapter);

        //====="Mulai GET DATA PRODUCT"=====//
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        // The pattern XXX prints the zone offset as "+07:00", or "Z" at zero offset. The same
        // formatted string goes into both the signature and the X-TIMESTAMP header, so they always
        // match.
        String formattedDate = sdf.format(new Date());
        Log.d(LOG, "onCreate formattedDate : "+ formattedDate);

        String url = "https://api.example/api/v1/products/pulsa-tri";

        // Request signature: SHA-256 over "GET:<url>:<key>:<timestamp>", sent as hex
        String SIGNATURE = "GET:"+url+":"+ "YOUR_SIGNATURE_KEY" +":"+formattedDate;
        String request="";
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        final byte[] hash =  digest.digest(SIGNATURE.getBytes(StandardCharsets.UTF_8));
        // Signum 1 makes the 32-byte hash a non-negative number, so the hex form never carries a
        // minus sign.
        final BigInteger number = new BigInteger(1, hash);
        // The signature is lowercase hex, zero-padded to the full 64 characters.
        request =  String.format("%064x", number);
        // The value is copied into a separate local so the anonymous request class can capture it
        // for getHeaders.
        String finalRequest = request;
        Log.d(LOG, "onCreate request : "+ finalRequest);

        Log.d(LOG, "onClick url : "+ url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG,"response pulsa tri : "+response);
                        try {
                            JSONObject json = new JSONObject(response);

                            final String code       = json.getString("code");
                            json.getString("message");

                            // Success is recognised only by the exact string "200100" in "code".
                            // Any other code hides the product area and adds nothing.
                            if (code.equals("200100")){
                                linear.setVisibility(View.VISIBLE);
                                JSONArray arrayData  = json.getJSONArray("data");
                                String skuCode, name, description, image,imageAlt, available, price;
                                DataPulsaTelkomsel data;
                                // Every element must have all seven keys. A missing key throws
                                // JSONException, which ends the loop, while the items already
                                // added stay in the list.
                                for (int i=0;i<arrayData.length();i++){
                                    JSONObject obj      = arrayData.getJSONObject(i);

                                    skuCode         = obj.getString("sku_code");
                                    name            = obj.getString("name");
                                    description     = obj.getString("description");
                                    image           = obj.getString("image");
                                    imageAlt        = obj.getString("image_alt");
                                    available       = obj.getString("available");
                                    price           = obj.getString("price");

                            data                = new DataPulsaTelkomsel(skuCode.toString(),
                                                                    name.toString(),
                                                                    description.toString(),
                                                                    image.toString(),
                                                                    imageAlt.toString(),
                                                                    available.toString(),
                                                                    price.toString()
                                                                    );
                                    datalist.add(data);
                                    // The adapter is notified once per added item rather than once
                                    // after the loop.
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                linear.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                           e.printStackTrace();
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        linear.setVisibility(View.GONE);
                        Log.e(LOG, "Login Error: " + error.getMessage());
                        // NoConnectionError is tested here, before the NetworkError branch below,
                        // so a missing connection gets this message. Error types not listed in
                        // these branches show no toast, only the log line and the hidden product
                        // area.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(uinew_MenuPulsaTri.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(uinew_MenuPulsaTri.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(uinew_MenuPulsaTri.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(uinew_MenuPulsaTri.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(uinew_MenuPulsaTri.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params       = new HashMap<>();
                params.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                params.put("X-TIMESTAMP", "" + formattedDate);
                params.put("X-SIGNATURE", "" + finalRequest);
                Log.i(LOG,"Request body: "+params.keySet());
                return params;
            }
        };
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // 60000 ms timeout with 0 retries: a slow server gives one attempt and then a
        // TimeoutError.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        //===== AKHIR GET DATA PRODUCT"=====//


        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(uinew_MenuPulsaTri.this, uinew_AllContact_Tri.class);
                // NEW_TASK together with CLEAR_TOP makes an existing instance of the contact
                // activity in the task be brought forward, with the activities above it closed,
                // instead of stacking a copy.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOG, "pengecekan nomor telepon : " +nomor_telepon);
                Log.d(LOG, "pengecekan sku_code  : " +sku_code);
                Log.d(LOG, "pengecekan et Nomor  telepon : " +et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG, "saltStr saltStr : " +saltStr);
                Log.d(LOG, "price  price : " +price);

                // Checks run in order and stop at the first failure, so only one message shows:
                // phone, then product, then balance.
                if (!validasitelepon()){
                    return;
                }
                if (!validasisku()){
                    return;
                }
                if (!validasisaldo()){
                    return;
                }

                Intent mIntent = new Intent(uinew_MenuPulsaTri.this, uinew_invoicepulsabuy.class);
                mIntent.putExtra("customer_number", ""+et_nomor_ponsel.getText().toString().trim());
                // sku_code and price are the values read from preferences in onCreate, not
                // anything chosen on this screen after it opened.
                mIntent.putExtra("sku_code", ""+sku_code);
                // reference_id is the random string from the second getSaltString call in
                // onCreate, so it stays the same for every tap while this screen lives.
                mIntent.putExtra("reference_id", ""+saltStr);
                mIntent.putExtra("price", ""+price);
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);

            }
        });
    }

    private boolean validasitelepon() {
        // Valid means 10 to 13 characters after trimming. For example "0895123456" (10) passes and
        // "089512345" (9) fails. Characters are not checked to be digits.
        String nomor_telepon = et_nomor_ponsel.getText().toString().trim();
        if (nomor_telepon.isEmpty() || nomor_telepon.length() <10 || nomor_telepon.length() >13) {
            YoYo.with(Techniques.Shake).duration(1500).playOn(btn_nomor_ponsel);
            Toast toast = Toast.makeText(getApplicationContext(),"Please enter valid phone number", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        return  true;
    }

    private boolean validasisku() {
        String sku = sku_code;
        // Both tests reject only the empty string. The value comes from preferences with "" as its
        // default.
        if (sku.isEmpty() || sku.equals("")) {
            Toast toast = Toast.makeText(getApplicationContext(),"Silahkan pilih paket", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        return  true;
    }

    /**
     * Builds a 10-character string from SALTCHARS, stores it in saltStr and returns it.
     */
    protected String getSaltString() {
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) {
            // nextFloat() is in [0,1), so multiplying by 36 and truncating gives an index from 0
            // to 35 inside the 36-character alphabet.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;
    }

    /**
     * 26 capital letters and 10 digits, 36 characters in all.
     */
    protected final String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";

    private boolean validasisaldo() {
        // The stored product price is compared with the spendable balance, which already has the
        // 100000 reserve taken off. Example: price 50000 against 150000 passes; 160000 fails.
        Double Total_is = Double.parseDouble(price);
        Double Saldo_pengirim =  SaldoPengirim_Paket;
        // Equality passes, so a price equal to the spendable balance is allowed.
        if(Total_is > Saldo_pengirim) {
            Toast toast = Toast.makeText(getApplicationContext(),"Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        return  true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is created in onCreate. Stopping it here means its dispatchers handle no
        // further requests once the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
