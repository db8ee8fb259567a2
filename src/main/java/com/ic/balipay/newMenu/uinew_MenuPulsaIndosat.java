/*
 * Shows the user's saved balance and phone number, loads a list of prepaid top-up products from a
 * signed HTTP GET into a three-column grid, and sends a checked purchase on to the invoice screen.
 * Session values come from SharedPreferences in onCreate, and a TextWatcher writes the typed
 * number back under "nomor_telepon". The product request goes out once per onCreate through a
 * Volley queue that onDestroy stops. The confirm button runs the phone, product and balance checks
 * in that order, and only then starts uinew_invoicepulsabuy with the number, SKU, a random
 * reference id and the price.
 */
package com.ic.balipay.newMenu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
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
import com.ic.balipay.newAdapter.AdapterPulsaIndosat;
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

public class uinew_MenuPulsaIndosat extends AppCompatActivity {

    /**
     * Log tag taken from the class's simple name, so renaming the class changes the tag.
     */
    final String LOG = uinew_MenuPulsaIndosat.class.getSimpleName();

    Button btn_ok;
    TextView txt_vanumber, tvSaldoAktif, txt_SALDO;
    Toolbar toolbar;
    EditText et_nomor_ponsel;
    ImageView btn_contact;
    LinearLayout btn_nomor_ponsel;
    LinearLayout linear;


    private RecyclerView recycler_paket_indosat;
    private LinearLayoutManager  linearLayoutManager;
    /**
     * sku_code, price and nomor_telepon are read from preferences once in onCreate, and nothing in
     * this class assigns them again, so the confirm checks see the values stored when the screen
     * opened.
     */
    String sku_code = "";
    String price = "";
    String nomor_telepon = "";

    private ArrayList<DataPulsaTelkomsel> datalist;
    private AdapterPulsaIndosat adapter;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String telepon, vanumber, saldoVA;

    String tag_json_obj = "json_obj_req";
    /**
     * Balance the user may spend, equal to the stored balance minus a fixed 100000 reserve; set in
     * onCreate and compared against the price in validasisaldo.
     */
    Double SaldoPengirim_Paket;

    /**
     * Holds the most recent output of getSaltString and is sent as the purchase reference id.
     */
    String saltStr;

    private RequestQueue requestQueue;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_indosat);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Opens the session preferences file named by R.string.session; the editor is kept so the
        // TextWatcher can save each edit.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        telepon = pref.getString("telephone_number","");
        vanumber = pref.getString("vanumber","");
        saldoVA = pref.getString("saldoVA","");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow =getResources().getDrawable(R.drawable.component_2_8);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);


        // vanumber is read a second time here; the value is the same as the read above because
        // nothing writes it in between.
        vanumber = pref.getString("vanumber","");
        sku_code = pref.getString("sku_code","");
        price = pref.getString("price","");
        nomor_telepon = pref.getString("nomor_telepon","");

        Log.d(LOG,"vanumber : "+vanumber);
        Log.d(LOG,"sku_code : "+sku_code);
        Log.d(LOG,"price : "+price);
        Log.d(LOG,"nomor_telepon : "+nomor_telepon);

        linear = (LinearLayout) findViewById(R.id.linear);
        btn_contact = (ImageView) findViewById(R.id.btn_contact);
        et_nomor_ponsel = (EditText) findViewById(R.id.et_nomor_ponsel);
        btn_nomor_ponsel = (LinearLayout) findViewById(R.id.btn_nomor_ponsel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);

        // style text saldo
        DecimalFormat Rp = (DecimalFormat) NumberFormat.getInstance();
        // The "#,###" pattern drops decimals and groups thousands with the device locale's
        // separator, so 1250000 becomes "1,250,000" under an English locale.
        Rp.applyPattern("#,###");


        // Set data text Virtual Account & saldo
        txt_vanumber.setText(""+telepon);
        tvSaldoAktif.setText("Rp. "+Rp.format(Double.parseDouble(saldoVA)));

        // Example: a stored saldoVA of "250000" gives 250000 - 100000 = 150000, shown as "Rp.
        // 150,000"; a balance below 100000 gives a negative spendable amount.
        SaldoPengirim_Paket= Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. "+Rp.format(SaldoPengirim_Paket));

        // Called twice in a row, and each call overwrites saltStr, so the reference id sent later
        // is the one produced by the logging call on the next line.
        getSaltString( );
        Log.d(LOG,"String Random : " +getSaltString());


        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // When the field is cleared it is set to a single space, which fires this listener
                // again with length 1; the trimmed value saved below is then "".
                if(s.toString().length()==0)
                {
                    et_nomor_ponsel.setText(" ");
                }

                String nomor_telepon = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG,"onTextChanged aaaa : "+nomor_telepon);

                // Every keystroke saves the trimmed number, so the field can be refilled from
                // "nomor_telepon" the next time onCreate runs.
                editor.putString("nomor_telepon", ""+nomor_telepon);
                editor.apply();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Restores the saved number, which also fires the TextWatcher above and saves the same
        // value again.
        if(!nomor_telepon.equals("")){
            et_nomor_ponsel.setText(""+nomor_telepon);
        }

        datalist = new ArrayList<>();

        recycler_paket_indosat = (RecyclerView) findViewById(R.id.recycler_paket_indosat);
        // Three columns, vertical scrolling; it fits the LinearLayoutManager field because
        // GridLayoutManager extends that class.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 3,
                GridLayoutManager.VERTICAL, false);
        linearLayoutManager = mLayoutManager;

        recycler_paket_indosat.setLayoutManager(linearLayoutManager);
        recycler_paket_indosat.setHasFixedSize(true);

        adapter = new AdapterPulsaIndosat(uinew_MenuPulsaIndosat.this, datalist);
        recycler_paket_indosat.setAdapter(adapter);





        // get data dari api pulsa indosat
        String URL_VIEW_ORDER_ALLTYPE = "https://pulsa.api.example/api/v1/products/pulsa-indosat";

        // format waktu sekarang ke ISO 8601 / xxx
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        // Timestamp with a colon-separated zone offset, for example "2020-01-31T09:05:00+07:00";
        // the same string is signed and sent in X-TIMESTAMP so the two match.
        final String formattedDate = sdf.format(new Date());
        Log.d(LOG,"onCreate formattedDate : "+formattedDate);

        // The signed text joins the method, full URL, key and timestamp with colons; changing any
        // part, including the URL, changes the signature.
        String mystrx = "GET:"+URL_VIEW_ORDER_ALLTYPE+":"+"YOUR_SECRET_KEY"+":"+formattedDate;
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hashInBytes = md.digest(mystrx.getBytes(StandardCharsets.UTF_8));

        // Signum 1 makes the digest read as a positive number, and %064x left-pads with zeros so a
        // hash starting with zero bytes still gives 64 hex characters.
        BigInteger number = new BigInteger(1, hashInBytes);
        final String hashtext = String.format("%064x", number);
        Log.d(LOG,"onCreate request : "+hashtext);

        Log.d(LOG, "onClick url : " + URL_VIEW_ORDER_ALLTYPE);
        StringRequest strReq = new StringRequest(Request.Method.GET, URL_VIEW_ORDER_ALLTYPE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response pulsa indosat : " + response);



                try {
                    JSONObject jsonObj = new JSONObject(response);
                    String code = jsonObj.getString("code");
                    String message = jsonObj.getString("message");

                    // Only the code "200100" counts as success and shows the list container; any
                    // other code hides it and adds no items.
                    if(code.equals("200100")){
                        linear.setVisibility(View.VISIBLE);

                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        // Each product is appended and the adapter refreshed per item; if a field
                        // is missing, getString throws and the items added before it stay in the
                        // list.
                        for(int a = 0; a < jsonArray.length(); a++)
                        {

                            JSONObject object = jsonArray.getJSONObject(a);
                            String sku_code =  object.getString("sku_code");
                            String name =  object.getString("name");
                            String description =  object.getString("description");
                            String image =  object.getString("image");
                            String image_alt =  object.getString("image_alt");
                            String available =  object.getString("available");
                            String price =  object.getString("price");



                            DataPulsaTelkomsel dataPulsa = new DataPulsaTelkomsel( sku_code.toString(), name.toString(), description.toString(), image.toString(),  image_alt.toString(),  available.toString(),  price.toString());
                            datalist.add(dataPulsa);
                            adapter.notifyDataSetChanged();

                        }
                    }else {
                        linear.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // A malformed body or missing field lands here and shows a parse-error toast
                    // without changing the list container's visibility.
                    e.printStackTrace();
                    Toast.makeText(uinew_MenuPulsaIndosat.this,
                            "Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure hides the product list before a message is chosen.
                linear.setVisibility(View.GONE);

                Log.e(LOG, "Login Error: " + error.getMessage());

                // TimeoutError and NoConnectionError are tested first because Volley's
                // NoConnectionError extends NetworkError and would otherwise get the generic
                // network message; error types not listed show no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(uinew_MenuPulsaIndosat.this,
                            "This indicates that the reuest has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(uinew_MenuPulsaIndosat.this,
                            "Error indicating that there was an Authentication Failure while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(uinew_MenuPulsaIndosat.this,
                            "Indicates that the server responded with a error response",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(uinew_MenuPulsaIndosat.this,
                            "Indicates that there was network error while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(uinew_MenuPulsaIndosat.this,
                            "Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> headerss = new HashMap<>();
                String TOKEN = "YOUR_CLIENT_KEY";
                headerss.put("X-CLIENT-KEY", TOKEN);
                // Timestamp and signature are captured as final locals from onCreate, so every
                // send of this request carries the values computed at creation.
                headerss.put("X-TIMESTAMP",""+formattedDate);
                headerss.put("X-SIGNATURE",""+hashtext);


                // only header names are logged, the values are credentials
                Log.i(LOG, "Request body: " + headerss.keySet());
                return headerss;
            }



        };

        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // 60-second timeout with zero retries, so a slow or failed request reports once instead of
        // being sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(strReq);









        // untuk memanggil aplikasi kontact
        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(uinew_MenuPulsaIndosat.this, uinew_AllContact_indosat.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        // validasi lalu lanjut ke invoice pembelian pulsa
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Log.d(LOG,"pengecekan nomor telepon : " +nomor_telepon);
                Log.d(LOG,"pengecekan sku_code  : " +sku_code);
                Log.d(LOG,"pengecekan et Nomor  telepon : " +et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG,"saltStr saltStr : " +saltStr);
                Log.d(LOG,"price  price : " +price);

                // Checks short-circuit in order phone, product, balance, so at most one failure
                // toast appears per tap.
                if (!validasitelepon()) {
                    return;
                }
                if (!validasisku()) {
                    return;
                }
                if (!validasisaldo()) {
                    return;
                }


                // Sends the trimmed typed number rather than the nomor_telepon field, which may
                // differ if the number was edited after the screen opened.
                Intent i = new Intent(uinew_MenuPulsaIndosat.this, uinew_invoicepulsabuy.class);
                i.putExtra("customer_number", "" + et_nomor_ponsel.getText().toString().trim());
                i.putExtra("sku_code", "" + sku_code);
                i.putExtra("reference_id", "" + saltStr);
                i.putExtra("price", "" + price);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });


    }



    // validasi
    private boolean validasitelepon(){
        String nomor_telepon = et_nomor_ponsel.getText().toString().trim();

        // Accepts 10 to 13 characters after trimming; for example "08123" fails with a shake of
        // the number row, while "081234567890" (12 characters) passes.
        if (nomor_telepon.isEmpty() || nomor_telepon.length() < 10 || nomor_telepon.length() > 13) {
            YoYo.with(Techniques.Shake).duration(1500).playOn(btn_nomor_ponsel);
            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        } else {
           return true;
        }
    }

    private boolean validasisku(){

        // The empty check covers both tests, since isEmpty and equals("") agree for any non-null
        // string.
        if (sku_code.isEmpty() || sku_code.equals("")) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Builds a 10-character string of uppercase letters and digits and stores it in saltStr as a
     * side effect as well as returning it.
     */
    protected String getSaltString( ) {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) { // length of the random string.
            // nextFloat is in [0, 1), so the index runs from 0 to 35 for the 36 allowed
            // characters.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;

    }




    private boolean validasisaldo(){


        // Parses the price read at creation; with a spendable balance of 150000, a price of 160000
        // fails and 150000 passes, because only a strictly greater price is refused.
        Double BiayaTransaksi = Double.valueOf(price);
        Double SaldoPengirim = SaldoPengirim_Paket;
        if (BiayaTransaksi > SaldoPengirim) {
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

    @Override
    protected void onDestroy() {
        // Stopping the queue on destroy means responses arriving after the screen closes are not
        // delivered to these listeners.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

}
