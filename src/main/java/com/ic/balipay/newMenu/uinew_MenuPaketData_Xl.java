/*
 * Shows a list of data packages fetched from a remote product endpoint, takes the phone number to
 * top up, and hands the chosen package on to an invoice screen. onCreate reads the session
 * preferences, shows the account number and balances, then sends one GET request whose headers
 * carry a SHA-256 signature built from the same timestamp. Each package in the reply is added to
 * the list behind the RecyclerView adapter. The OK button runs the phone, package and balance
 * checks in that order, then starts the invoice screen with the number, package code, price and a
 * random reference id.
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
import com.ic.balipay.newAdapter.AdapterPaketDataxl;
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

public class uinew_MenuPaketData_Xl extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Shared with the adapter by reference, so items appended here show up once the adapter is
     * notified.
     */
    private ArrayList<DatapaketData> datalist;
    private RecyclerView recycler_paket_xl;
    private LinearLayoutManager linearLayoutManager;
    private AdapterPaketDataxl adapter;
    final String LOG = uinew_MenuPaketData_Xl.class.getSimpleName();
    TextView txt_vanumber,tvSaldoAktif, txt_SALDO;
    /**
     * saltStr holds the most recent reference id made by getSaltString and is overwritten on every
     * call.
     */
    String saldoVA,saltStr;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * These hold the session values read once in onCreate and are never reassigned in this class,
     * so a later change to the stored selection is seen only when the activity is created again.
     */
    String sku_code  ="" ,   price = "" ,     nomor_telepon = ""  ;

    ImageView btn_contact;
    LinearLayout btn_nomor_ponsel;
    EditText et_nomor_ponsel;
    Button btn_ok ;
    LinearLayout linear;
    /**
     * Spendable balance: the stored balance minus the 100000 that must stay in the account.
     */
    Double SaldoPengirim_Paket;
    /**
     * telepon is the account's own number shown at the top; vanumber is read and logged only.
     */
    String  vanumber , telepon;
    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_paket_data_xl);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();



        // Each value is read with an empty-string default.
        telepon = pref.getString("telephone_number", "");
        vanumber = pref.getString("vanumber", "");
        saldoVA=pref.getString("saldoVA","");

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

        linear =  (LinearLayout) findViewById(R.id.linear);


        btn_contact = (ImageView) findViewById(R.id.btn_contact);
        et_nomor_ponsel= (EditText) findViewById(R.id.et_nomor_ponsel);
        btn_nomor_ponsel= (LinearLayout) findViewById(R.id.btn_nomor_ponsel);

        btn_ok = (Button ) findViewById(R.id.btn_ok);
        txt_vanumber = (TextView) findViewById(R.id.txt_vanumber);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        txt_SALDO = (TextView) findViewById(R.id.txt_SALDO);

        // The grouping pattern uses the default locale's separator, so 1250000 shows as
        // "1,250,000" in an English locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        txt_vanumber .setText(""+telepon);

        // Precondition: saldoVA must hold a number, since parseDouble throws on any other text.
        tvSaldoAktif.setText("Rp. "+formatter.format(Double.parseDouble(saldoVA)));

        // Example: a balance of 250000 leaves 150000 to spend; a balance under 100000 gives a
        // negative figure, which is shown as it is.
        SaldoPengirim_Paket = Double.parseDouble(saldoVA) - 100000  ;  //100000 sisa saldo yang wajib ada
        txt_SALDO.setText("Rp. "+formatter.format(SaldoPengirim_Paket  ));




        // The logging call below runs getSaltString a second time and overwrites saltStr, so the
        // logged value is the one later sent as reference_id.
        getSaltString();
        Log.d(LOG, "String Random : " + getSaltString());


        // Every edit saves the trimmed number under "nomor_telepon", so a later visit can refill
        // the field from the session.
        et_nomor_ponsel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // A cleared field is set back to a single space; because the text is trimmed
                // before saving, the stored number becomes the empty string.
                if (s.toString().length() == 0) {
                    et_nomor_ponsel.setText(" ");

                }

                String nomorTelepon = et_nomor_ponsel.getText().toString().trim();
                Log.d(LOG, "onTextChanged aaaa : " + nomorTelepon);
                editor.putString("nomor_telepon", "" + nomorTelepon);
                editor.apply();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // setText here fires the watcher above, which writes the same number back to the
        // preferences.
        if(!nomor_telepon.equals("")){
            et_nomor_ponsel.setText(""+nomor_telepon);
        }


        datalist = new ArrayList<>();
        recycler_paket_xl = (RecyclerView) findViewById(R.id.recycler_paket_xl);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler_paket_xl.setLayoutManager(linearLayoutManager);
        recycler_paket_xl.setHasFixedSize(true);
        adapter = new AdapterPaketDataxl(uinew_MenuPaketData_Xl.this, datalist);
        recycler_paket_xl.setAdapter(adapter);



        // The pattern gives local time with a colon-separated UTC offset such as +07:00; this one
        // string feeds both the signature and the X-TIMESTAMP header, so the two always match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
        final String formattedDate = sdf.format(new Date());

        Log.d(LOG, "onCreate formattedDate : " + formattedDate);

        // signature source: method:url:secret:timestamp
        String linkpaket = "https://pulsa.datautama.com/api/v1/products/data-xl";
        String secret = "YOUR_API_SECRET";
        // The signature input is the method, URL, secret and timestamp joined by colons, in that
        // order; changing any part or the order changes the hash.
        String requests = "GET"+":"+linkpaket+":"+secret+":"+formattedDate;

        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] hashInBytes = md.digest(requests.getBytes(StandardCharsets.UTF_8));

        // Signum 1 reads the digest as an unsigned number, and "%064x" writes it as lowercase hex
        // padded with leading zeros to 64 characters, because BigInteger drops leading zero bytes.
        String hasilSHA256 = String.format("%064x", new BigInteger(1, hashInBytes));
        Log.d(LOG, "onCreate request : " + hasilSHA256);


        final String urlpaketdata = "https://pulsa.datautama.com/api/v1/products/data-xl";


        Log.d(LOG, "onClick url : " + urlpaketdata);


        final String url = "https://pulsa.datautama.com/api/v1/products/data-xl";

        final String X_CLIENT_KEY = "YOUR_CLIENT_KEY";
        final String X_TIMESTAMP = "" + formattedDate;
        final String X_SIGNATURE = "" + hasilSHA256;


        // The request is sent only once, from onCreate; its headers reuse the timestamp and
        // signature computed above.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,//
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "response paket xl : " + response);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(response);

                            // A missing "code" or "message" throws JSONException, which is caught
                            // below and leaves the list unchanged.
                            String code = object.getString("code");
                            String message = object.getString("message");

                            // Only the code "200100" counts as success; any other code hides the
                            // package section.
                            if (code.equals("200100")) {
                                linear.setVisibility(View.VISIBLE);

                                JSONArray Jasonmasterdata = object.getJSONArray("data");
                                // The locals sku_code and price shadow the fields of the same
                                // name, so reading the reply never changes the selection used by
                                // the OK button.
                                for (int i = 0; i < Jasonmasterdata.length(); i++) {
                                    JSONObject Jasonjadwal = Jasonmasterdata.getJSONObject(i);
                                    String sku_code = Jasonjadwal.getString("sku_code");
                                    String name = Jasonjadwal.getString("name");
                                    String description = Jasonjadwal.getString("description");
                                    String image = Jasonjadwal.getString("image");
                                    String image_alt = Jasonjadwal.getString("image_alt");
                                    String available = Jasonjadwal.getString("available");

                                    String price = Jasonjadwal.getString("price");


                                    // The constructor takes sku_code, name, description, image,
                                    // image_alt, available and price in that order.
                                    DatapaketData datapaketData =
                                            new DatapaketData(sku_code.toString(), name.toString(),
                                                    description.toString(), image.toString(),
                                                    image_alt.toString(), available.toString(), price.toString());

                                    datalist.add(datapaketData);
                                    // The adapter is notified once per item; an empty "data" array
                                    // leaves the list empty while the section stays visible.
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
                // Any failure hides the package section; the toast depends on the error type, and
                // errors that match none of the types below show no toast.
                linear.setVisibility(View.GONE);

                Log.e(LOG, "Login Error: " + error.getMessage());

                // NoConnectionError is a subclass of NetworkError in Volley, so it is tested here,
                // before the NetworkError branch.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(uinew_MenuPaketData_Xl.this, "This indicates that the reuest has" +
                            " either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(uinew_MenuPaketData_Xl.this,
                            "Error indicating that there was an Authentication Failure while performing the request",
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError) {
                    Toast.makeText(uinew_MenuPaketData_Xl.this,
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {
                    Toast.makeText(uinew_MenuPaketData_Xl.this,
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError) {
                    Toast.makeText(uinew_MenuPaketData_Xl.this,
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is built on each call from the final values captured in onCreate.
                Map<String, String> params = new HashMap<String, String>();
                // request headers
                params.put("X-CLIENT-KEY", "" +
                        X_CLIENT_KEY);
                params.put("X-TIMESTAMP", "" +
                        X_TIMESTAMP);
                params.put("X-SIGNATURE", "" +
                        X_SIGNATURE);


                // Only the header names are logged, not their values.
                Log.i(LOG, "Request body: " + params.keySet());
                return params;

            }
        };


        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // A 60000 ms timeout with zero retries sends the request once; with no retries the backoff
        // multiplier has no effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);


        btn_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the contact screen with CLEAR_TOP and NEW_TASK set.
                Intent intent = new Intent(uinew_MenuPaketData_Xl.this, uinew_AllContact_Xl_paket.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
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

                // The checks run in order and stop at the first failure, so only one message shows
                // per tap.
                if (!validasitelepon()) {
                    return;
                }

                if (!validasisku()) {
                    return;
                }

                if (!validasisaldo()) {
                    return;
                }


            Intent intent = new Intent(uinew_MenuPaketData_Xl.this, uinew_invoicePaket.class);
            intent.putExtra("customer_number", "" + et_nomor_ponsel.getText().toString().trim());
            intent.putExtra("sku_code", "" + sku_code);
            // saltStr was set in onCreate, so repeated taps within one visit send the same
            // reference id.
            intent.putExtra("reference_id", "" + saltStr);
            intent.putExtra("price", "" + price);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        });

    }



    /**
     * Accepts a trimmed number of 10 to 13 characters: a 10-character number passes, while 9 or 14
     * characters fail, shake the input container and show a toast.
     */
    private boolean validasitelepon() {

        final String nomor_telepon = et_nomor_ponsel.getText().toString().trim();

        if (nomor_telepon.isEmpty() || nomor_telepon.length() < 10 || nomor_telepon.length() > 13 ) {
            YoYo.with(Techniques.Shake).duration(1500).playOn(btn_nomor_ponsel);
            Toast.makeText(getApplicationContext(), "Please enter valid phone number", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;


    }


    /**
     * Tests the sku_code read from the session at creation, not anything chosen in the list during
     * this visit; an empty code shows a toast asking the user to choose a package.
     */
    private boolean validasisku() {

        final String skucode = sku_code;

        if (skucode.isEmpty() || skucode.equals("")) {
            Toast.makeText(getApplicationContext(), "Silahkan pilih paket", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;


    }



    /**
     * Builds a 10-character id from 36 letters and digits; nextFloat is in [0, 1), so multiplying
     * by 36 and truncating gives an index from 0 to 35.
     */
    protected String getSaltString() {
        String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 10) { // length of the random string.
            int index = (int) (rnd.nextFloat() * SALTCHARS.length());
            salt.append(SALTCHARS.charAt(index));
        }

        // Saving into the field lets the OK handler send the last generated id.
        saltStr = salt.toString();
        return saltStr;

    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch when the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }




    /**
     * Compares the package price with the spendable balance worked out in onCreate; price must be
     * numeric for parseDouble.
     */
    private boolean validasisaldo() {

        Double saldo_VA = SaldoPengirim_Paket;
        Double price_paket  = Double.parseDouble( price)   ;


        // A price equal to the balance is allowed: with 150000 spendable, a price of 150000 passes
        // and 150001 fails with a top-up message.
        if (price_paket > saldo_VA) {

            Toast.makeText(getApplicationContext(), "Saldo yang bisa digunakan tidak cukup , silahkan melakukan topup", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }


}
