/*
 * Lists mobile data packages and starts a purchase for a typed phone number. onCreate reads the
 * session preferences, shows the balance and a spendable amount, and sends one signed GET whose
 * JSON fills the adapter's list. A text watcher writes the typed number back to the preferences
 * under "nomor_telepon". The chosen sku_code and price are read from the same preferences, but
 * only once in onCreate. The OK button runs the phone, package and balance checks in that order
 * before it opens the invoice screen with the number, package, price and a random reference id.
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
import com.ic.balipay.newAdapter.AdapterPaketDataTelkomsel;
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

public class uinew_MenuPaketData_Telkomsel extends AppCompatActivity {
    final String LOG = uinew_MenuPaketData_Telkomsel.class.getSimpleName();
    EditText et_nomor_ponsel;
    Button btn_ok;
    Toolbar toolbar;
    TextView txt_vanumber, tvSaldoAktif, txt_SALDO;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * sku_code, price and nomor_telepon default to empty strings. onCreate then overwrites them
     * from the preferences, so the OK handler checks the values stored when the activity was
     * created.
     */
    String vanumber, telepon, saldoVA, saltStr, sku_code = "", price = "", nomor_telepon = "";
    /**
     * This is the balance minus a fixed 100000 held back, and validasisaldo compares package
     * prices against it.
     */
    Double SaldoPengirim_Paket;

    ImageView btn_contact;
    LinearLayout btn_nomor_ponsel, linear;



    /**
     * The adapter holds this same list instance, so rows added to it appear after
     * notifyDataSetChanged.
     */
    private ArrayList<DatapaketData> datalist;
    private RecyclerView recycler_paket_telkomsel;
    private AdapterPaketDataTelkomsel adapter;
    private LinearLayoutManager linearLayoutManager;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_paket_data_telkomsel);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pref = this.getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        // A missing key yields an empty string, and saldoVA is later parsed as a double.
        telepon = pref.getString("telephone_number", "");
        vanumber = pref.getString("vanumber", "");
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
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);

        // NumberFormat.getInstance uses the default locale, so the grouping separator shown with
        // the "#,###" pattern follows the device settings.
        NumberFormat numberFormat = NumberFormat.getInstance();
        DecimalFormat formatter = (DecimalFormat) numberFormat;
        formatter.applyPattern("#,###");


        txt_vanumber.setText("" + telepon);
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));
        // With saldoVA "250000", the spendable amount is 250000 - 100000 = 150000, shown as "Rp.
        // 150,000" under a comma-grouping locale.
        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000;
        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));


        // random reference id
        getSaltString();
        // Each call builds a new string and overwrites saltStr, so the value from this second call
        // is the one logged and later sent as reference_id.
        Log.d(LOG, "String Random : " + getSaltString());


        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field is never left empty, because a blank space is put back. That setText
                // fires this callback again with length 1, and trimming then stores an empty
                // number.
                if (s.toString().length() == 0) {
                    et_nomor_ponsel.setText(" ");
                }

                String aaaa = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG, "onTextChanged aaaa : " + aaaa);
                // The trimmed text is stored on every change, so the number is still there the
                // next time this screen is created.
                editor.putString("nomor_telepon", "" + aaaa);
                editor.apply();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // Prefilling fires the text watcher, which stores the same trimmed number again.
        if (!nomor_telepon.equals("")) {
            et_nomor_ponsel.setText("" + nomor_telepon);
        }


        datalist = new ArrayList<DatapaketData>();
        recycler_paket_telkomsel = (RecyclerView) findViewById(R.id.recycler_paket_telkomsel);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_paket_telkomsel.setLayoutManager(linearLayoutManager);
        // The list size changes, but each row's size does not, so the RecyclerView can skip
        // relayout of its own bounds.
        recycler_paket_telkomsel.setHasFixedSize(true);
        adapter = new AdapterPaketDataTelkomsel(this, datalist);
        recycler_paket_telkomsel.setAdapter(adapter);


        String formattedDate;
        Date date = new Date();

        // Locale.UK keeps the digits ASCII. The XXX pattern prints the zone offset as "+07:00", or
        // "Z" at UTC. This exact string is both signed and sent in X-TIMESTAMP, so the two must
        // match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);

        formattedDate = sdf.format(date);

        Log.d(LOG, "onCreate formattedDate : " + formattedDate);

        // The signature input is the method, URL, key and timestamp joined by colons. It must use
        // the same URL and timestamp that the request sends.
        String stringToSign = "GET:https://pulsa.datautama.com/api/v1/products/data-telkomsel:YOUR_SECRET_KEY:" + formattedDate;

        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hash = digest.digest(stringToSign.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 treats the 32-byte digest as unsigned, so toString(16) never
        // has a minus sign but drops leading zero digits.
        BigInteger number = new BigInteger(1, hash);
        StringBuilder hexStringrequest = new StringBuilder(number.toString(16));
        // Left-padding restores the fixed 64-character hex form. A digest whose first byte is 0x0a
        // gives 63 digits, and one '0' is added in front.
        while (hexStringrequest.length() < 64) {
            hexStringrequest.insert(0, '0');
        }
        String request = hexStringrequest.toString();

        Log.d(LOG, "onCreate request : " + request);

        // These are final copies because the anonymous request's getHeaders reads them later, when
        // Volley builds the request.
        final String hashStr = request;
        final String timestamp = formattedDate;

        Log.d(LOG, "onClick url : " + "https://pulsa.datautama.com/api/v1/products/data-telkomsel");
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://pulsa.datautama.com/api/v1/products/data-telkomsel", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response paket telkomsel : " + response);

                try {

                    JSONObject jObj = new JSONObject(response);

                    String code = jObj.getString("code");
                    String message = jObj.getString("message");

                    // Only the code "200100" is treated as success. Any other code hides the
                    // package section and leaves the list empty.
                    if (code.equals("200100")) {

                        linear.setVisibility(View.VISIBLE);

                        JSONArray data = jObj.getJSONArray("data");
                        // getString throws JSONException if any of the seven fields is missing,
                        // which ends the loop and shows the parse toast. Items added before that
                        // stay in the list.
                        for(int i=0;i<data.length();i++){
                            JSONObject detail = data.getJSONObject(i);

                            String sku_code = detail.getString("sku_code");
                            String name = detail.getString("name");
                            String description = detail.getString("description");
                            String image = detail.getString("image");
                            String image_alt = detail.getString("image_alt");
                            String available = detail.getString("available");
                            String price = detail.getString("price");

                            DatapaketData item = new DatapaketData(""+sku_code.toString(), "" + name.toString(), ""+description.toString(), ""+image.toString(),""+image_alt.toString(),""+available.toString(),""+price.toString());

                            datalist.add(item);
                            // The adapter is notified after each added item, so the list redraws
                            // once per package instead of once per response.
                            adapter.notifyDataSetChanged();
                        }


                    } else {
                        linear.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(uinew_MenuPaketData_Telkomsel.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The package section is hidden on any failure before the error is classified.
                linear.setVisibility(View.GONE);

                Log.e(LOG, "Login Error: " + error.getMessage());

                // NoConnectionError is a subclass of NetworkError in Volley. It is tested here
                // first, so a missing connection gets the timeout message and not the generic
                // network one.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Toast.makeText(uinew_MenuPaketData_Telkomsel.this, "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {

                    Toast.makeText(uinew_MenuPaketData_Telkomsel.this, "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {

                    Toast.makeText(uinew_MenuPaketData_Telkomsel.this, "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {

                    Toast.makeText(uinew_MenuPaketData_Telkomsel.this, "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {

                    Toast.makeText(uinew_MenuPaketData_Telkomsel.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }


            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                headers.put("X-TIMESTAMP", "" + timestamp);
                headers.put("X-SIGNATURE", "" + hashStr);
                // Only the header names are logged, not their values.
                Log.i(LOG, "Request body: " + headers.keySet());
                return headers;
            }

        };


        // The queue is created per activity and stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(strReq);

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(uinew_MenuPaketData_Telkomsel.this, uinew_AllContact_Telkomsel_paket.class);
                // NEW_TASK with CLEAR_TOP removes any activities above an existing instance of the
                // target in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // These logs show the values read at creation. A package chosen since then reaches
                // sku_code and price only if this activity is created again.
                Log.d(LOG, "pengecekan nomor telepon : " + nomor_telepon);
                Log.d(LOG, "pengecekan sku_code  : " + sku_code);
                Log.d(LOG, "pengecekan et Nomor  telepon : " + et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG, "saltStr saltStr : " + saltStr);
                Log.d(LOG, "price  price : " + price);


                // The checks run in order and stop at the first failure, so only one toast is
                // shown per tap.
                if (!validasitelepon()) {
                    return;
                }

                if (!validasisku()) {
                    return;
                }

                if (!validasisaldo()) {
                    return;
                }

                Intent intent = new Intent(uinew_MenuPaketData_Telkomsel.this, uinew_invoicePaket.class);
                // The number sent is the current field text, not the nomor_telepon value read at
                // creation.
                intent.putExtra("customer_number", "" + et_nomor_ponsel.getText().toString().trim());
                intent.putExtra("sku_code", "" + sku_code);
                // saltStr is the 10-character id made in onCreate, so repeated taps in one session
                // send the same reference id.
                intent.putExtra("reference_id", "" + saltStr);
                intent.putExtra("price", "" + price);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


            }
        });


    }


    private boolean validasitelepon() {

        String nohaopeAwhal = et_nomor_ponsel.getText().toString().trim();
        // The length is checked after trimming and must be 10 to 13 characters. For example,
        // "08123456789" has 11 and passes, while a single space trims to empty and fails.
        if (nohaopeAwhal.isEmpty() || nohaopeAwhal.length() < 10 || nohaopeAwhal.length() > 13) {
            // The number container shakes for 1.5 seconds to point at the field being rejected.
            YoYo.with(Techniques.Shake)
                    .duration(1500)
                    .playOn(btn_nomor_ponsel);

            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        } else {
        }
        return true;
    }

    private boolean validasisku() {

        String sku = sku_code;
        // Both tests cover the same empty case, so any non-empty stored sku_code passes, whether
        // or not it matches a listed package.
        if (sku.isEmpty() || sku.equals("")) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        } else {
        }
        return true;
    }


    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        // The loop builds exactly 10 characters.
        while (salt.length() < 10) { // length of the random string.
            // nextFloat is in [0, 1), so index is always 0 to 35 and within the 36-character
            // alphabet. For example, 0.5 × 36 = 18 picks 'S'.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;

    }

    private boolean validasisaldo() {

        Double saldovirtual = SaldoPengirim_Paket;
        // price is the string stored in the preferences and is parsed as a double each time the
        // check runs.
        Double aaa = Double.valueOf(Double.parseDouble(price));

        // The comparison uses the spendable amount, not the full balance. A price of 160000
        // against 250000 - 100000 = 150000 is rejected, while a price of exactly 150000 passes.
        if (aaa > saldovirtual){
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        } else {
        }
        return true;
    }



    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue ends its dispatcher threads. A response arriving after that is
            // not delivered to the listeners.
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
