/*
 * Second step of the device move: it shows the email the code went to, takes the code the user
 * types, and confirms it. Values from the first screen arrive as extras and stay in fields for the
 * final posts. On OK, a Volley GET fetches a JSON record for that email, showJSON reads its otp
 * value and compares it with the typed text. On a match, two posts follow in order, the second
 * only after the first reports success, and then the login screen opens. The request queue is
 * created on first use and stopped in onDestroy.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PindahHpEmailActivity extends AppCompatActivity {

    final String LOG = PindahHpEmailActivity.class.getSimpleName();

    private ProgressDialog progressDialog;

    TextInputLayout input_layout_validasi_otp;
    EditText etValidasiOTP;
    Button btnOK;

    TextView tvPesan;
    TextView tvPesanOTP;



    //hasil getData JSON
    private ProgressDialog loading;
    /**
     * Reset to "" at the start of each showJSON, so a code from an earlier reply never carries
     * over.
     */
    String otp;
    /**
     * Created on the first getData call and reused for later taps of OK.
     */
    private RequestQueue requestQueue;

    //dari pindahhp activity
    String getNickname;
    String getEmail;
    String getTelepon;
    String getImei1;
    String getImei2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pindah_hp_email);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean cekKoneksi = ConnectivityHelper.isConnectedToNetwork(PindahHpEmailActivity.this);

        // The dialog cannot be dismissed, but onCreate continues. TRY AGAIN restarts with the same
        // intent, so the extras survive.
        if (!cekKoneksi) {


            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");

            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                /// TRY AGAIN button clicked
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });

            builder.setCancelable(false);
            builder.show();

        }

        //tangkap nilai dari pindahhp activity

        Bundle extras = getIntent().getExtras();

        if (extras != null){
            // The keys must match the ones PindahHpActivity puts; a missing key leaves the field
            // null.
            getNickname = (String)extras.get("KirimNickname");
            getEmail= (String)extras.get("KirimEmail");
            getTelepon= (String)extras.get("KirimTelepon");
            getImei1 = (String)extras.get("KirimImei1");
            getImei2 = (String)extras.get("KirimImei2");


        } else {
            // LupaPasswordActivity is started, and this activity keeps running below it.
            startActivity(new Intent(PindahHpEmailActivity.this, LupaPasswordActivity.class));
        }


        input_layout_validasi_otp = (TextInputLayout) findViewById(R.id.input_layout_validasi_otp);
        etValidasiOTP = (EditText) findViewById(R.id.etValidasiOTP);
        tvPesan = findViewById(R.id.tvPesan);
        tvPesanOTP = findViewById(R.id.tvPesanOTP);
        // A null getEmail would appear in the text as "null".
        tvPesanOTP.setText("We have sent OTP code to your email " + getEmail + " ,Please input the code in the box below");

        btnOK = findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!validateOTP()) {
                    return;
                }

                getData();
            }
        });

    }

    /**
     * Only rejects an inner space or an empty value after trimming, with no length or digit rules.
     * Unlike the first screen, it does not move focus.
     */
    private boolean validateOTP() {

        String getKodeOTP = etValidasiOTP.getText().toString().trim();

        if (getKodeOTP.contains(" ")) {
            input_layout_validasi_otp.setError("No space is allowed");
            return false;
        } else if (getKodeOTP.isEmpty()){
            input_layout_validasi_otp.setError("OTP Code is empty");
            return false;
        } else {
            input_layout_validasi_otp.setErrorEnabled(false);
        }

        return true;

    }

    private void getData() {

        // The dialog cannot be cancelled by the user. Both listeners dismiss it, so every outcome
        // of the request closes it.
        loading = ProgressDialog.show(this, "Mohon tunggu", "......", false,false);

        String url = "https://appserver.example/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_3.php?email=" + Uri.encode(getEmail);


        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loading.dismiss();

                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before the NetworkError branch to get its own message. Error types not listed
                // here show no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError){

                    Toast.makeText(getApplicationContext(),"This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError){

                    Toast.makeText(getApplicationContext(),"Error indicating that there was an Authentication Failure while performing the request",
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof ServerError){

                    Toast.makeText(getApplicationContext(),"Indicates that the server responded with a error response",
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof NetworkError) {

                    Toast.makeText(getApplicationContext(),"Indicates that there was network error while performing the request",
                            Toast.LENGTH_LONG).show();

                } else if (error instanceof ParseError){

                    Toast.makeText(getApplicationContext(),"Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }

            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        requestQueue.add(stringRequest);

    }

    /**
     * Expects a reply like {"result":[{"otp":"..."}]} and reads only the first element. An empty
     * array leaves otp as "", which can never equal the input, because validateOTP already
     * rejected empty text.
     */
    private void showJSON(String response) {

        otp = "";

        try {

            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            if (result.length() > 0) {
                otp = result.getJSONObject(0).getString("otp");
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),"Indicates that the server response could not be parsed",
                    Toast.LENGTH_LONG).show();
            // On a parse failure it returns before the comparison, so no "do not match" message
            // appears.
            return;
        }

        // An exact string comparison after trimming: "004821" does not equal "4821".
        if (otp.equals(etValidasiOTP.getText().toString().trim())) {

            tvPesan.setVisibility(View.INVISIBLE);


            final HashMap params = new HashMap();
            // Values are put as they are, without the ""+ conversion the first screen uses, so
            // null fields stay null in the map.
            params.put("txtNickname", getNickname);
            params.put("txtEmail", getEmail);
            params.put("txtTelepon", getTelepon);
            params.put("txtImei1", getImei1);
            params.put("txtImei2", getImei2);
            params.put("mobile", "android");

            PostResponseAsyncTask taskRead = new PostResponseAsyncTask(PindahHpEmailActivity.this, params,
                    new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG, s);

                            // Same substring test as on the first screen: any reply containing
                            // "success" counts.
                            if (s.contains("success")) {

                                    HashMap params = new HashMap();
                                    params.put("txtEmail", getEmail);
                                    params.put("mobile", "android");

                                    // This second post starts only after the first succeeds, and
                                    // it sends just the email with the platform flag.
                                    PostResponseAsyncTask taskRead = new PostResponseAsyncTask(PindahHpEmailActivity.this, params,
                                            new AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    Log.d(LOG, s);

                                                    if (s.contains("success")) {

                                                        Toast.makeText(PindahHpEmailActivity.this, "Succed, your account is verified", Toast.LENGTH_LONG).show();

                                                        Intent intentLogin = new Intent(PindahHpEmailActivity.this, LoginActivity.class);
                                                                startActivity(intentLogin);

                                                    } else {

                                                        Toast.makeText(PindahHpEmailActivity.this, "Failed, your account is not verified", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            });
                                    taskRead.execute("http://fcmserver.example/aplikasi_firebase/fcm_gfa/delete_user.php");

                            } else {

                                Toast.makeText(PindahHpEmailActivity.this, "Not yet successful, verify your account", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
            // Starts the chain: this post runs first, and its callback starts the second.
            taskRead.execute("https://appserver.example/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_4.php");

        } else {
            tvPesan.setVisibility(View.VISIBLE);
            tvPesan.setText("OTP codes do not match");
        }
    }

    @Override
    protected void onDestroy() {
        // The queue is null if OK was never tapped. Stopping it halts Volley's dispatcher threads
        // when the screen goes away.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens LupaPasswordActivity and then lets super handle the key, which by default
        // finishes this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(PindahHpEmailActivity.this, LupaPasswordActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
