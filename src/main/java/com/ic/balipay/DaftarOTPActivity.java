/*
 * Runs the second registration step: the user types a PID code sent by email and an OTP code sent
 * to the phone, and two separate server calls check them in sequence. The name, email and phone
 * come in as intent extras from the previous screen. A five-minute countdown hides the resend link
 * until it ends, and the resend dialog asks the OTP service for a new code by WhatsApp and
 * restarts the countdown. The OK button checks the phone OTP through PostResponseAsyncTask and,
 * only on success, calls cekOtpEmail, which checks the email code over Volley and opens
 * LoginActivity when it passes.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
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
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DaftarOTPActivity extends AppCompatActivity {
    /**
     * Holds the countdown that is currently running; a successful resend replaces it, and
     * onDestroy cancels whichever instance is stored here.
     */
    private CountDownTimer countDownTimer;

    final String LOG = DaftarOTPActivity.class.getSimpleName();
    EditText etValidasiOTP, etValidasiOTPSms;
    /**
     * Filled from the intent extras in onCreate; they stay null when the intent carries no extras.
     */
    String getName, getEmailDaftar, getTelephoneNumber;
    TextView tvPesan, tvKirimUlang, tvHitung, tvPesanOTP;
    Button btnOK;

    String otp, today;
    /**
     * Created by cekOtpEmail the first time it runs, so it stays null until an email check is
     * sent; onDestroy checks for null before stopping it.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_otp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The offline dialog cannot be cancelled, and its only button finishes this activity and
        // starts it again with the same intent, which reruns this check. onCreate itself carries
        // on past the dialog.
        boolean isOnline = ConnectivityHelper.isConnectedToNetwork(DaftarOTPActivity.this);
        if (!isOnline) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DaftarOTPActivity.this.finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Format tanggal dan waktu
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = sdf.format(new Date());

        // Extras are read by key with unchecked casts to String, and a missing key yields null.
        // With no extras at all, LoginActivity is started, but this method still goes on to set up
        // the screen.
        Bundle bundle8 = getIntent().getExtras();
        if (bundle8 != null) {
            getName = (String) bundle8.get("KirimName");
            getEmailDaftar = (String) bundle8.get("KirimEmailDaftar");
            getTelephoneNumber = (String) bundle8.get("KirimTelephoneNumber");
        } else {
            Toast.makeText(this, "Failed", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
        }

        etValidasiOTP = findViewById(R.id.etValidasiOTP);
        etValidasiOTPSms = findViewById(R.id.etValidasiOTPSms);
        tvPesan = findViewById(R.id.tvPesan);
        tvKirimUlang = findViewById(R.id.tvKirimUlang);
        tvHitung =findViewById(R.id.tvHitung);

        tvPesanOTP =findViewById(R.id.tvPesanOTP);
        tvPesanOTP.setText("- Check PID code in email "+getEmailDaftar+" ,You can check your inbox/spam email" + "\n\n- Check the OTP code on your phone number "+getTelephoneNumber +"\n If you have not received the OTP code, click the 'Resend OTP Code' menu");

        // 300000 ms with 1000 ms ticks gives a five-minute wait. Each tick shows the whole seconds
        // left by integer division, so 299500 ms displays 299, and keeps the resend link hidden.
        // onFinish swaps the countdown text for the link, so the user can only resend once the
        // wait has ended.
        countDownTimer = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millis) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Wait for OTP Code : " + millis / 1000);
            }

            @Override
            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();

        // Builds a new dialog on every tap. Its views are looked up after show(), because an
        // AlertDialog built with setView only inflates its content when it is shown.
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog alertDialog = new AlertDialog.Builder(DaftarOTPActivity.this).setView(R.layout.dialog_otp).create();
                alertDialog.show();

                ImageButton bt_close = alertDialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        alertDialog.dismiss();
                    }
                });

                TextView tvPesanDialog = alertDialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send the OTP code to "+getTelephoneNumber +".Use code for verification");

                 Button btnWhatsapp = alertDialog.findViewById(R.id.btnWhatsapp);
                 btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view2) {

                         // Request fields for the OTP service: the phone number, the app name,
                         // message type OTP, an empty body and the user name, with via set to wa
                         // for the WhatsApp button.
                         HashMap<String, String> mWA = new HashMap<String, String>();
                         mWA.put("nohp", "" + getTelephoneNumber);
                         mWA.put("app", "BALIPAY");
                         mWA.put("jenis", "OTP");
                         mWA.put("isi", "");
                         mWA.put("user", "" + getName);
                         mWA.put("via", "wa");

                         // PostResponseAsyncTask posts the map to the given URL and passes the raw
                         // response text to processFinish. The dialog below is dismissed as soon
                         // as the call starts, without waiting for the reply.
                         new PostResponseAsyncTask(DaftarOTPActivity.this, mWA, new AsyncResponse() {
                             @Override
                             public void processFinish(String s) {

                                 Log.d(LOG, s);
                                 try {
                                     JSONObject jsonObj = new JSONObject(s.toString());
                                     String status = jsonObj.getString("status");
                                     String message = jsonObj.getString("message");

                                     // status is matched as a substring, so any value that
                                     // contains true counts as success. On success a new
                                     // five-minute countdown replaces the stored one; the previous
                                     // timer has already finished, since the resend link only
                                     // shows after onFinish. Otherwise the server message is
                                     // shown.
                                     if (status.contains("true")) {
                                         countDownTimer = new CountDownTimer(300000, 1000) {
                                             @Override
                                             public void onTick(long millis) {
                                                 tvHitung.setVisibility(View.VISIBLE);
                                                 tvKirimUlang.setVisibility(View.GONE);
                                                 tvHitung.setText("Wait for OTP Code : " + millis / 1000);
                                             }

                                             @Override
                                             public void onFinish() {
                                                 tvHitung.setVisibility(View.GONE);
                                                 tvKirimUlang.setVisibility(View.VISIBLE);
                                             }
                                         }.start();
                                     } else {
                                         Toast.makeText(DaftarOTPActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                     }

                                 } catch (JSONException e) {
                                     // A reply that is not JSON, or that lacks status or message,
                                     // only prints the stack trace, and the user sees nothing.
                                     e.printStackTrace();
                                 }
                             }
                         }).execute("https://otp.provider.example/otp/api/regis");

                         alertDialog.dismiss();


                     }
                 });
            }
        });

        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must pass before any request is sent: the email PID code first, then
                // the SMS code. Each check stops at its first error and focuses that field.
                if (!validateOTP()) {
                    return;
                }
                if (!validateOTPSMS()) {
                    return;
                }

                // The phone OTP is checked first on the OTP service; the email PID code is checked
                // only after this call reports success.
                HashMap<String, String> mCek = new HashMap<String, String>();
                mCek.put("nohp", "" + getTelephoneNumber);
                // The SMS code is sent as typed, untrimmed; validateOTPSMS checked only its
                // trimmed form.
                mCek.put("otp", "" + etValidasiOTPSms.getText().toString());
                mCek.put("app", "BALIPAY");

                new PostResponseAsyncTask(DaftarOTPActivity.this, mCek, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject jsonObj = new JSONObject(s.toString());
                            String status = jsonObj.getString("status");
                            String message = jsonObj.getString("message");

                            // On success the error line is cleared and hidden before cekOtpEmail
                            // starts the second check. On a failed status or an unparseable reply,
                            // the text stays visible in tvPesan until the next attempt.
                            if (status.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                cekOtpEmail();
                            } else {
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tvPesan.setVisibility(View.VISIBLE);
                            tvPesan.setText("Indicates that the server response could not be parsed");
                        }
                    }
                }).execute("https://otp.provider.example/otp/api/cekotp");
            }
        });
    }

    /**
     * Second check: posts the registration email and the typed email PID code to the check-email
     * endpoint while a loading dialog covers the screen. A status containing 200 shows the server
     * message and opens LoginActivity; any other status only shows the message and leaves the user
     * here to try again.
     */
    private void cekOtpEmail(){

        final loadingDialog loadingDialog = new loadingDialog(DaftarOTPActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest strReq3 = new StringRequest(Request.Method.POST, "https://apiweb.provider.example/apiweb/api/v1/auth/check-email", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The loading dialog is dismissed before parsing, so a parse failure still clears
                // it.
                loadingDialog.dismisDialog();
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    if (status.contains("200")) {
                        Toast.makeText(getApplicationContext(),""+ message, Toast.LENGTH_LONG).show();

                        Intent intent = new Intent (DaftarOTPActivity.this, LoginActivity.class);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), ""+ message, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        } , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                Log.e(LOG, "Login Error: " + error.getMessage());
                // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
                // must be tested before the NetworkError branch. An error of any other type is
                // only logged.
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if(error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                } else if(error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if(error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if(error instanceof ParseError){
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> map = new HashMap<>();
                map.put("email",""+getEmailDaftar);
                map.put("otp",""+ etValidasiOTP.getText().toString());

                return map;
            }
        };
        // All checks share one request queue, which is stopped when the activity is destroyed.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(DaftarOTPActivity.this);
        }
        requestQueue.add(strReq3);
    }

    /**
     * After trimming, any inner space is rejected first, as in 12 34, and then an empty value.
     * Input of only spaces trims to empty and gets the blank error, while leading and trailing
     * spaces pass.
     */
    private boolean validateOTP() {
        String email = etValidasiOTP.getText().toString().trim();

        if (email.contains(" ")) {
            etValidasiOTP.setError("No spaces allowed");
            requestFocus(etValidasiOTP);
            return false;
        }
        if (email.isEmpty()) {
            etValidasiOTP.setError("Blank Email PID Code");
            requestFocus(etValidasiOTP);
            return false;
        }
        return true;
    }

    /**
     * Applies the same rules as validateOTP to the SMS code field.
     */
    private boolean validateOTPSMS() {
        String emailSMS = etValidasiOTPSms.getText().toString().trim();

        if (emailSMS.contains(" ")) {
            etValidasiOTPSms.setError("No spaces allowed");
            requestFocus(etValidasiOTPSms);
            return false;
        }
        if (emailSMS.isEmpty()) {
            etValidasiOTPSms.setError("Blank OTP Code");
            requestFocus(etValidasiOTPSms);
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops its callbacks from touching this activity's views after it is
        // gone; stopping the queue halts dispatch of pending email checks.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens DaftarActivity, and super still runs afterwards, so the default back handling
        // also applies to this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, DaftarActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
