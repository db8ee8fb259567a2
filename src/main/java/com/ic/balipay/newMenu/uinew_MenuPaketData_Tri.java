/*
 * Shows a list of data packages fetched from a remote products API, lets the user type or pick a
 * phone number, and passes the chosen package to an invoice screen. onCreate reads the session
 * preferences and renders the balance. It then wires a text watcher that saves the typed number,
 * signs and queues one GET request whose response fills the RecyclerView adapter, and sets the
 * click handlers. The OK handler checks the phone number, the package and the balance in that
 * order, and starts the invoice activity only when all three pass. The sku_code, price and
 * nomor_telepon values come from the same preferences file the watcher writes to.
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
import com.ic.balipay.R;
import com.ic.balipay.newAdapter.AdapterPaketDataTri;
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

public class uinew_MenuPaketData_Tri extends AppCompatActivity {
    final String LOG = uinew_MenuPaketData_Tri.class.getSimpleName();

    Toolbar toolbar;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    EditText et_nomor_ponsel;
    LinearLayout btn_nomor_ponsel;
    Button btn_ok ;
    TextView txt_vanumber;
    String telepon;
    String vanumber;
    String saldoVA;
    /**
     * Holds the 10-character reference made by getSaltString; its latest value is sent as
     * reference_id.
     */
    String saltStr;
    LinearLayout linear  ;
    TextView txt_SALDO;
    ImageView btn_contact;






    private RecyclerView recycler_paket_tri;
    private AdapterPaketDataTri adapter;
    private ArrayList<DatapaketData> datalist;
    private LinearLayoutManager linearLayoutManager;
    private RequestQueue requestQueue;
    /**
     * sku_code and price are read from preferences in onCreate and nothing in this class assigns
     * them afterwards, so the OK handler sees the values stored when the screen opened.
     */
    String sku_code = "";
    String price = "";
    String nomor_telepon = "";
    /**
     * Spendable balance: saldoVA parsed as a number minus 100000. It is set once in onCreate and
     * compared with the package price in validasisaldo.
     */
    Double SaldoPengirim_Paket ;
    TextView tvSaldoAktif;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_paket_data_tri);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //shared preferences
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        telepon = pref.getString("telephone_number", "");
        vanumber = pref.getString("vanumber", "");
        // saldoVA is later parsed with Double.parseDouble, so it must hold a numeric string.
        saldoVA = pref.getString("saldoVA", "");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));



        vanumber = pref.getString("vanumber", "");
        sku_code = pref.getString("sku_code", "");
        price = pref.getString("price", "");
        nomor_telepon = pref.getString("nomor_telepon", "");
        Log.d(LOG, "vanumber : " + vanumber);
        Log.d(LOG, "sku_code : " + sku_code);
        Log.d(LOG, "price : " + price);
        Log.d(LOG, "nomor_telepon : " + nomor_telepon);


        linear = (LinearLayout) findViewById(R.id.linear);
        btn_contact = (ImageView) findViewById(R.id.btn_contact);

        et_nomor_ponsel = (EditText) findViewById(R.id.et_nomor_ponsel);
        btn_nomor_ponsel = (LinearLayout) findViewById(R.id.btn_nomor_ponsel);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);

        //saldo aktif
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);


        //saldo
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);

        //Balance
        DecimalFormat formatkoma = (DecimalFormat) NumberFormat.getInstance();
        // pattern representing a string
        // which is to be formatted
        formatkoma.applyPattern("#,###");


        txt_vanumber.setText("" + telepon);

        // The "#,###" pattern drops decimals and groups thousands with the default locale's
        // separator, so "250000" is shown as "Rp. 250,000" where that separator is a comma.
        tvSaldoAktif.setText("Rp. " + formatkoma.format(Double.parseDouble(saldoVA)));


        // For example, saldoVA "250000" gives 150000, shown as "Rp. 150,000"; a saldoVA under
        // 100000 gives a negative figure.
        SaldoPengirim_Paket = (Double.parseDouble(saldoVA))- 100000;
        txt_SALDO.setText("Rp. " + formatkoma.format(SaldoPengirim_Paket));





        // Each call makes a new reference and overwrites saltStr, so the string made by the log
        // call below, not by this first call, is the one the OK handler sends.
        getSaltString();
        Log.d(LOG, "String Random : " + getSaltString());


        // The watcher is attached before the saved number is restored below, so the restoring
        // setText also runs through it and saves the same value again.
        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is replaced by a single space. That setText fires this callback
                // again, and the trimmed value saved on that pass is the empty string.
                if (s.toString().length() == 0) {
                    et_nomor_ponsel.setText(" ");
                }

                String nomor_telepon = et_nomor_ponsel.getText().toString().trim();

                Log.d(LOG, "onTextChanged aaaa : " + nomor_telepon);
                // apply writes in the background; this is the same key that is read into
                // nomor_telepon the next time onCreate runs.
                editor.putString("nomor_telepon", "" + nomor_telepon);
                editor.apply();


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        if (!nomor_telepon.equals("")) {
            et_nomor_ponsel.setText("" + nomor_telepon);
        }


        //paket data tri
        datalist = new ArrayList<>();
        recycler_paket_tri = (RecyclerView) findViewById(R.id.recycler_paket_tri);
        linearLayoutManager = new LinearLayoutManager(uinew_MenuPaketData_Tri.this, LinearLayoutManager.VERTICAL, false);
        recycler_paket_tri.setLayoutManager(linearLayoutManager);
        recycler_paket_tri.setHasFixedSize(true);
        adapter = new AdapterPaketDataTri(uinew_MenuPaketData_Tri.this, datalist);
        recycler_paket_tri.setAdapter(adapter);

        // The timestamp is formatted once and shared by the signature and the X-TIMESTAMP header,
        // so both carry the same instant; XXX renders the zone offset, such as +07:00.
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK).format(new Date());
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);
        // The signed string joins method, URL, client secret and timestamp with colons; the URL in
        // it has to match the one passed to StringRequest.
        String request = "GET:https://pulsa.datautama.com/api/v1/products/data-tri:YOUR_CLIENT_SECRET:" + formattedDate;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] encodedhash = digest.digest(request.getBytes(StandardCharsets.UTF_8));
        // BigInteger drops leading zero bytes, so %064x pads the hash back to 64 lowercase hex
        // digits, the full width of a SHA-256 digest.
        String signature = String.format("%064x", new BigInteger(1, encodedhash));

        Log.d(LOG, "onCreate request : " + signature);
        Log.d(LOG,"onClick url : " + "https://pulsa.datautama.com/api/v1/products/data-tri");
        StringRequest strReq = new StringRequest(Request.Method.GET, "https://pulsa.datautama.com/api/v1/products/data-tri", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response paket indosat : " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    String code = jObj.getString("code");
                    jObj.getString("message");

                    // Only the code "200100" counts as success; any other code hides the list
                    // container.
                    if (code.equals("200100")) {

                        linear.setVisibility(View.VISIBLE);
                        JSONArray array = jObj.getJSONArray("data");
                        // Each item needs all seven keys. A missing key throws JSONException,
                        // which ends the loop, keeps the items already added in the list and shows
                        // the parse toast.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            // These locals shadow the sku_code and price fields, so loading the
                            // list does not change the values the OK handler checks.
                            String sku_code = object.getString("sku_code");
                            String name = object.getString("name");
                            String description = object.getString("description");
                            String image = object.getString("image");
                            String image_alt = object.getString("image_alt");
                            String available = object.getString("available");
                            String price = object.getString("price");


                            DatapaketData datapaket;
                            datapaket = new DatapaketData(
                                    sku_code.toString(),
                                    name.toString(),
                                    description.toString(),
                                    image.toString(),
                                    image_alt.toString(),
                                    available.toString(),
                                    price.toString()
                            );
                            datalist.add(datapaket);
                            // Notifying inside the loop refreshes the adapter once per item rather
                            // than once per response.
                            adapter.notifyDataSetChanged();
                        }


                    } else {

                        linear.setVisibility(View.GONE);

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(uinew_MenuPaketData_Tri.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                linear.setVisibility(View.GONE);
                Log.e(LOG, "Login Error: " + error.getMessage());
                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // before the NetworkError branch to get its own message; error types that match no
                // branch show no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Toast.makeText(uinew_MenuPaketData_Tri.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {

                    Toast.makeText(uinew_MenuPaketData_Tri.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {

                    Toast.makeText(uinew_MenuPaketData_Tri.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {

                    Toast.makeText(uinew_MenuPaketData_Tri.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {

                    Toast.makeText(uinew_MenuPaketData_Tri.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();

                }

            }
        }) {

            /**
             * Passing some request headers
             * */

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers use the formattedDate and signature captured from onCreate, so every
                // send of this request reuses the values computed when it was built.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-CLIENT-KEY" , "YOUR_CLIENT_KEY");
                headers.put("X-TIMESTAMP" , ""+ formattedDate);
                headers.put("X-SIGNATURE" ,""+ signature);

                Log.i(LOG, "Request timestamp: " + formattedDate);
                return headers;
            }



        };


        // Adding request to request queue
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // A 60-second timeout with zero retries means one failed attempt goes straight to the
        // error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));

        requestQueue.add(strReq);



        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the contact screen with startActivity, so no result comes back to this
                // activity through this call.
                Intent a = new Intent(uinew_MenuPaketData_Tri.this, uinew_AllContact_Tri_paket.class);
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



                // The checks stop at the first failure, each showing its own toast, so the balance
                // check only runs once a valid number and a stored package exist.
                if (!validasitelepon()) {
                    return;
                }

                if (!validasisku()) {
                    return;
                }

                if (!validasisaldo()) {
                    return;
                }



                Intent a = new Intent(uinew_MenuPaketData_Tri.this, uinew_invoicePaket.class);
                // The number sent is the trimmed text in the field, not the nomor_telepon field
                // read at startup.
                a.putExtra("customer_number", "" + et_nomor_ponsel.getText().toString().trim());
                a.putExtra("sku_code", "" + sku_code);
                // reference_id is the saltStr made in onCreate, so a new reference comes only when
                // the screen is created again.
                a.putExtra("reference_id", "" + saltStr);
                a.putExtra("price", "" + price);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
            }
        });

    }


    /**
     * Accepts a trimmed number of 10 to 13 characters; for example "0812345678" (10) passes, while
     * "081234567" (9) fails and shakes the number row for 1.5 seconds. Only the length is checked.
     */
    private boolean validasitelepon() {
        String nomor_telepon = et_nomor_ponsel.getText().toString().trim();

        if (nomor_telepon.isEmpty() || nomor_telepon.length() < 10 || nomor_telepon.length() > 13) {
            YoYo.with(Techniques.Shake)
                    .duration(1500)
                    .playOn(btn_nomor_ponsel);
            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Rejects an empty sku_code, which is the default when the preferences hold no selection.
     */
    private boolean validasisku() {
        String sku_code_value = sku_code;
        if (sku_code_value.isEmpty() || sku_code_value.equals("")) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        // nextFloat is in [0,1), so multiplying by 36 and truncating gives an index from 0 to 35,
        // covering every character of SALTCHARS.
        while (salt.length() < 10) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();

        return saltStr;

    }


    /**
     * Compares the package price with the spendable balance, not with the full saldoVA. For
     * example, a balance of 150000 with a price of 160000 fails, while a price of 150000 passes,
     * because only a strictly larger price is rejected.
     */
    private boolean validasisaldo() {
        Double saldo = SaldoPengirim_Paket;
        Double price_value = Double.parseDouble(price) ;
        if (price_value > saldo) {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }






    @Override
    protected void onDestroy() {
        // requestQueue is created in onCreate; stopping it halts its dispatcher threads so the
        // queue does not outlive the activity.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the toolbar up arrow behave the same as the back button.
        onBackPressed();
        return true;
    }



}
