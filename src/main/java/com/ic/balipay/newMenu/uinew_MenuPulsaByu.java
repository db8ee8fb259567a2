/*
 * Lets the user buy a pulse product for one operator: it shows the stored balance and a usable
 * balance reduced by 100000, loads the product list from a remote API and shows it in a
 * three-column grid. The GET request is signed with a SHA-256 hash of the method, URL, client
 * secret and a timestamp, and the same timestamp is sent as a header. The phone number field is
 * saved to the session preferences on every change, and the selected product code and price are
 * read from those preferences when the screen is created. Confirming checks phone length, product
 * choice and balance in that order, then opens the invoice screen with the number, product code,
 * price and a random 10-character reference id as extras.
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.ic.balipay.R;
import com.ic.balipay.newAdapter.AdapterPulsaByu;
import com.ic.balipay.newData.DataPulsaTelkomsel;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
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

public class uinew_MenuPulsaByu extends AppCompatActivity {

    final String LOG = uinew_MenuPulsaByu.class.getSimpleName();

    Toolbar toolbar;
    LinearLayout btn_nomor_ponsel,linear;
    ImageView btn_contact;
    Button btn_ok;
    EditText et_nomor_ponsel;
    TextView txt_vanumber,tvSaldoAktif;
    TextView txt_SALDO;
    /**
     * Last value produced by getSaltString; sent as reference_id when the purchase is confirmed.
     */
    String saltStr;

    /**
     * Usable balance: stored balance minus 100000; validasisaldo compares the price against it.
     */
    Double SaldoPengirim_Paket;

    String telepon;
    String vanumber;
    String saldoVA;
    /**
     * These three fields are set only from preferences in onCreate; typing in the number field or
     * tapping grid items does not change them in this class.
     */
    String sku_code = "";
    String price = "";
    String nomor_telepon = "";


    private ArrayList<DataPulsaTelkomsel> datalist;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView recycler_paket_byu;
    private AdapterPulsaByu adapter;
    private RequestQueue queue;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_pulsa_byu);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        telepon = pref.getString("telephone_number","");
        vanumber = pref.getString("vanumber","");
        saldoVA = pref.getString("saldoVA","");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        sku_code = pref.getString("sku_code","");
        // price must later parse as a number in validasisaldo; Double.parseDouble throws
        // NumberFormatException on the empty default.
        price = pref.getString("price","");
        nomor_telepon = pref.getString("nomor_telepon","");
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


        DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
        formatter.applyPattern("#,###");

        txt_vanumber.setText(telepon + "");
        tvSaldoAktif.setText("Rp. " + formatter.format(Double.parseDouble(saldoVA)));

        // Example: saldoVA "150000" gives a usable balance of 50000.
        SaldoPengirim_Paket = (Double.parseDouble(saldoVA) - 100000);

        txt_SALDO.setText("Rp. " + formatter.format(SaldoPengirim_Paket));

        // getSaltString overwrites saltStr on each call, so the value used as reference_id is the
        // one produced by the second call in the log line, not this one.
        getSaltString();
        Log.d(LOG, "String Random : " + getSaltString());

        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Putting a space back into an emptied field triggers this method again with
                // length 1, so the nested call does not recurse, and trimming still stores an
                // empty number.
                if (charSequence.toString().length() == 0) {
                    et_nomor_ponsel.setText(" ");
                }

                String aa = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG, "onTextChanged aaaa : " + aa);
                // Every edit is written to preferences, so the number survives leaving the screen;
                // the nomor_telepon field itself is not updated here.
                editor.putString("nomor_telepon", "" + aa);
                editor.apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        if (!nomor_telepon.equals("")) {
            // setText fires the watcher above, which writes the same number back to preferences.
            et_nomor_ponsel.setText("" + nomor_telepon);
        }

        datalist = new ArrayList<>();
        recycler_paket_byu = (RecyclerView) findViewById(R.id.recycler_paket_byu);
        // Three columns scrolling vertically; the adapter wraps the datalist instance, so later
        // additions to that list show after a notify call.
        linearLayoutManager = new GridLayoutManager(this,3, LinearLayoutManager.VERTICAL, false);
        recycler_paket_byu.setLayoutManager(linearLayoutManager);
        recycler_paket_byu.setHasFixedSize(true);
        adapter = new AdapterPulsaByu(this, datalist);
        recycler_paket_byu.setAdapter(adapter);


        // XXX renders the zone offset as, for example, +08:00; the time zone is the device
        // default, and Locale.UK only fixes digit and symbol formatting.
        SimpleDateFormat iso8601Format = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        Date date = new Date();
        String formattedDate = iso8601Format.format(date);
        Log.d(LOG, "onCreate formattedDate : " + formattedDate);

        // Signature: SHA-256 of method, URL, client secret and timestamp
        String request = "GET:https://api.topup.example/api/v1/products/pulsa-byu:YOUR_CLIENT_SECRET:" + formattedDate;

        // If SHA-256 were unavailable, digest would stay null and the digest call below would
        // throw; SHA-256 is a required algorithm on Java platforms.
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hashbytes = digest.digest(request.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the bytes as a positive number, and %064x pads to 64 hex
        // digits, so a hash whose first byte is 0x00 still keeps its leading zeros.
        String hashStr = String.format("%064x", new BigInteger(1, hashbytes));
        Log.d(LOG, "onCreate request : " + hashStr);

        String url = "https://api.topup.example/api/v1/products/pulsa-byu";
        Log.d(LOG, "onClick url : " + url);

        // The timestamp and signature are computed once above and captured by getHeaders, so the
        // header timestamp always matches the one that was hashed.
        StringRequest req_syn = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d(LOG, "response pulsa byu : " + response);
                        try {
                            // Parse the response object
                            JSONObject jsonObject = new JSONObject(response);
                            String responseCode = jsonObject.getString("code");
                            String message = jsonObject.getString("message");
                            // Only the code string 200100 counts as success; any other code hides
                            // the product area without a message.
                            if (responseCode.equals("200100")) {
                                linear.setVisibility(View.VISIBLE);
                                JSONArray arr = jsonObject.getJSONArray("data");
                                for (int i = 0; i < arr.length(); i++) {

                                    // Get the object of current array
                                    JSONObject obj = arr.getJSONObject(i);

                                    // Read the product fields
                                    String sku_code = obj.getString("sku_code");
                                    String name = obj.getString("name");
                                    String description = obj.getString("description");
                                    String image = obj.getString("image");
                                    String image_alt = obj.getString("image_alt");
                                    String available = obj.getString("available");
                                    // These locals named sku_code and price shadow the fields of
                                    // the same names, so parsing products never changes the
                                    // selection read from preferences.
                                    String price = obj.getString("price");

                                    // add response in the datalist
                                    DataPulsaTelkomsel datapulsatelkomsel = new DataPulsaTelkomsel(sku_code.toString(), name.toString(),
                                            description.toString(), image.toString(), image_alt.toString(), available.toString(), price.toString());
                                    datalist.add(datapulsatelkomsel);
                                    // Notifying inside the loop refreshes the grid once per
                                    // product; a single call after the loop would show the same
                                    // final list.
                                    adapter.notifyDataSetChanged();

                                }

                            } else {
                                linear.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // Products added before a missing field made getString throw stay in
                            // the list and remain visible.
                            e.printStackTrace();
                            Toast.makeText(uinew_MenuPulsaByu.this,
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any failure hides the product area; an error type not matched below,
                        // such as a plain VolleyError, shows no toast.
                        linear.setVisibility(View.GONE);

                        Log.e(LOG, "Login Error: " + error.getMessage());

                        // In Volley, NoConnectionError is a subclass of NetworkError, so it is
                        // handled by this first branch before the NetworkError check is reached.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(uinew_MenuPulsaByu.this,
                                    "This indicates that the reuest has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(uinew_MenuPulsaByu.this,
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(uinew_MenuPulsaByu.this,
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(uinew_MenuPulsaByu.this,
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(uinew_MenuPulsaByu.this,
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                }
        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // The server receives the client key, the ISO-8601 timestamp and the hex signature
                // as request headers.
                params.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                params.put("X-TIMESTAMP", formattedDate + "");
                params.put("X-SIGNATURE", hashStr + "");

                Log.i(LOG, "Request body: " + params);

                return params;
            }

        };

        queue = Volley.newRequestQueue(getApplicationContext());
        // A 60-second timeout with 0 retries means one attempt only; if no answer arrives in 60 s,
        // the request ends in TimeoutError.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req_syn.setRetryPolicy(policy);
        // The queue is created per activity and stopped in onDestroy.
        queue.add(req_syn);

        btn_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(uinew_MenuPulsaByu.this, uinew_AllContact_Byu.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });

        // Each check shows its own message and stops the purchase at the first failure, so phone
        // is checked before product and product before balance.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOG, "pengecekan nomor telepon : " + nomor_telepon);
                Log.d(LOG, "pengecekan sku_code  : " + sku_code);
                Log.d(LOG, "pengecekan et Nomor  telepon : " + et_nomor_ponsel.getText().toString().trim());
                Log.d(LOG, "saltStr saltStr : " + saltStr);
                Log.d(LOG, "price  price : " + price);

                if (!validasitelepon()) {
                    return;
                }

                if (!validasisku()) {
                    return;
                }

                if (!validasisaldo()) {
                    return;
                }

                Intent i = new Intent(uinew_MenuPulsaByu.this, uinew_invoicepulsabuy.class);
                // The number comes from the edit text, while the product code and price come from
                // the fields loaded in onCreate.
                i.putExtra("customer_number", "" + et_nomor_ponsel.getText().toString().trim());
                i.putExtra("sku_code", "" + sku_code);
                i.putExtra("reference_id","" + saltStr);
                i.putExtra("price","" + price);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        });


    }

    /**
     * Accepts a trimmed number of 10 to 13 characters; otherwise it shakes the number row for 1500
     * ms and shows a toast.
     */
    private boolean validasitelepon() {

        String verifikasi = et_nomor_ponsel.getText().toString().trim();

        // Example: "0812345678" has 10 characters and passes, while "081234567" has 9 and fails;
        // the length is checked but not the characters.
        if (verifikasi.isEmpty() || verifikasi.length() < 10 || verifikasi.length() > 13) {

            YoYo.with(Techniques.Shake)
                    .duration(1500)
                    .playOn(btn_nomor_ponsel);

            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();

            return false;

        }
        return true;
    }

    private boolean validasisku() {
        String sku = sku_code;
        // An empty sku_code means no product was stored in preferences before this screen was
        // created.
        if (sku.isEmpty() || sku.equals("")) {

            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();

            return false;

        }
        return true;
    }

    /**
     * Builds a 10-character string from 36 uppercase letters and digits, stores it in saltStr and
     * returns it.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) { // length of the random string.
            // nextFloat returns a value in [0, 1), so the index runs from 0 to 35; for example,
            // 0.5 × 36 gives 18, which is 'S'.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }
        saltStr = salt.toString();
        return saltStr;


    }

    /**
     * Compares the product price against the usable balance, not the full stored balance.
     */
    private boolean validasisaldo() {

        Double MainBalance = SaldoPengirim_Paket;
        Double Pengeluaran = Double.valueOf(Double.parseDouble(price));
        Double Hasil = Pengeluaran;
        // Example: a stored balance of 150000 gives 50000 usable, so a price of 60000 is rejected
        // while a price of exactly 50000 passes, because only a strictly greater price fails.
        if (Hasil > MainBalance) {
            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatcher threads of the queue created in onCreate; the null check covers the
        // case where onCreate ended before the queue was assigned.
        if (queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    /**
     * Makes the toolbar's up arrow act as back; returning true marks the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
