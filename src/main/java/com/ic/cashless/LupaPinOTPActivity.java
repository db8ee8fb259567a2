/*
 * Handles the second step of PIN recovery, where the user enters a code sent by email and an OTP
 * sent to their phone. A five-minute countdown keeps the resend link hidden until it ends. The
 * resend dialog asks the OTP service to send a new code by WhatsApp and restarts the countdown
 * when the service reports success. On OK, both fields are validated, the expected email code is
 * fetched from the backend by email address and compared with the entry, and only on a match is
 * the phone OTP checked with the OTP service. When that check reports success, both codes are
 * passed to LupaPinActivity.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.ProfilUser;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LupaPinOTPActivity extends AppCompatActivity {
    /**
     * Holds the most recently started countdown so onDestroy can cancel it; a successful resend
     * replaces it with a new timer.
     */
    private CountDownTimer countDownTimer;

    EditText etValidasiOTP,etValidasiOTPSms;
    TextView tvKirimUlang,tvPesanOTP,tvPesan,tvHitung;
    Button btnOK;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    final String LOG = LupaPinOTPActivity.class.getSimpleName();
    /**
     * Session values are read once in onCreate; otp is filled by showJSON with the code the
     * backend returns.
     */
    String status,message,telepon,email,name,today,otp,otpsms;

    private ProgressDialog loading,loadingsms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_pin_otp);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Uses the same offline handling as the PIN screen: a retry dialog that cannot be
        // cancelled restarts the activity, and setup continues in the meantime.
        if (!ConnectivityHelper.isConnectedToNetwork(LupaPinOTPActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LupaPinOTPActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(this.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG, pref.getString("email",""));
        Log.d(LOG, pref.getString("telepon",""));
        Log.d(LOG, pref.getString("vanumberbni",""));
        Log.d(LOG, pref.getString("statuspin",""));

        email = pref.getString("email","");
        telepon = pref.getString("telephone_number","");
        name = pref.getString("name","");

        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

        etValidasiOTP = (EditText) findViewById(R.id.etValidasiOTP);
        etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        tvKirimUlang = (TextView) findViewById(R.id.tvKirimUlang);
        tvHitung = (TextView) findViewById(R.id.tvHitung);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);


        tvPesanOTP.setText("- Check PID code on email "+email+" ,you may check your email inbox/spam\n\n"+
                "- Check  OTP code on your phone number "+telepon+"\n If you have not received the OTP code, click 'Resend OTP Code' menu");


        // 300000 ms with 1000 ms ticks is five minutes. Each tick shows the whole seconds left by
        // integer division, so 299,400 ms shows 299, and keeps the resend link hidden until
        // onFinish swaps it back.
        countDownTimer = new CountDownTimer(300000, 1000) { // adjust the milli seconds here
            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Wait for the OTP Code : " + millisUntilFinished/1000);
            }

            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();



        tvKirimUlang.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog is shown before findViewById is called on it, because the views of
                // the layout passed to setView exist only once the dialog has been created by
                // show.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(LupaPinOTPActivity.this)
                        .setView(R.layout.dialog_otp);
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();

                ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView tvPesanDialog = (TextView) dialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send the OTP code to "+telepon+".Use the code for verification");


                Button btnWhatsapp  = (Button) dialog.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {

                        // These are the request fields for the OTP service: the phone number, app
                        // and code type, an empty message body, the user's name and the WhatsApp
                        // channel.
                        HashMap<String, String> dataSMS = new HashMap<>();
                        dataSMS.put("nohp",""+telepon);
                        dataSMS.put("app", "MAC");
                        dataSMS.put("jenis", "OTP");
                        dataSMS.put("isi", "");
                        dataSMS.put("user", ""+name);
                        dataSMS.put("via", "wa");
                        PostResponseAsyncTask smsOTP = new PostResponseAsyncTask(LupaPinOTPActivity.this, dataSMS, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                try {
                                    JSONObject data = new JSONObject(s.toString());
                                    String status = data.getString("status");
                                    String message = data.getString("message");

                                    // Success is any status text containing "true". In that case a
                                    // fresh five-minute countdown starts, which is what hides the
                                    // resend link again; any other status shows the server's
                                    // message as a toast.
                                    if (status.contains("true")) {

                                        countDownTimer = new CountDownTimer(300000, 1000) { // adjust the milli seconds here
                                            public void onTick(long millisUntilFinished) {
                                                tvHitung.setVisibility(View.VISIBLE);
                                                tvKirimUlang.setVisibility(View.GONE);
                                                tvHitung.setText("Wait for the OTP Code : " + millisUntilFinished/1000);
                                            }

                                            public void onFinish() {
                                                tvHitung.setVisibility(View.GONE);
                                                tvKirimUlang.setVisibility(View.VISIBLE);
                                            }
                                        }.start();
                                    }else{
                                        Toast.makeText(LupaPinOTPActivity.this, ""+message, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        smsOTP.execute("https://otp.example/otp/api/regis");
                        // The dialog closes as soon as the request is sent, before the reply
                        // arrives.
                        dialog.dismiss();

                    }
                });
            }
        });


        btnOK = (Button) findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // Both validators run before any network call, and a failure leaves its error on
                // the field.
                if (!validateOTP()) {
                    return;
                }

                if (!validateOTPSMS()) {
                    return;
                }

                getData();


            }
        });


    }






    /**
     * Because the input is trimmed first, only spaces inside the code are rejected; leading and
     * trailing spaces pass and are trimmed again when the code is compared and sent. The space
     * check comes first, so an empty field falls through to the empty message.
     */
    private boolean validateOTP() {
        String input = etValidasiOTP.getText().toString().trim();
        if (input.contains(" ")) {
            etValidasiOTP.setError("No spaces allowed");
            return false;
        }
        if (input.isEmpty()) {
            etValidasiOTP.setError("Empty Email PID Code");
            return false;
        }
        return true;
    }



    /**
     * Applies the same rules as validateOTP, to the phone OTP field.
     */
    private boolean validateOTPSMS() {
        String input = etValidasiOTPSms.getText().toString().trim();
        if (input.contains(" ")) {
            etValidasiOTPSms.setError("No spaces allowed");
            return false;
        }
        if (input.isEmpty()) {
            etValidasiOTPSms.setError("OTP SMS Empty Code");
            return false;
        }
        return true;
    }



    /**
     * Forces the soft keyboard visible when the view takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Fetches the expected email code for this user with a Volley GET on the app's shared request
     * queue. The email is URL-encoded so characters such as '+' and '@' survive the query string.
     * A progress dialog that cannot be cancelled stays up until either callback dismisses it.
     */
    private void getData() {
        loading = ProgressDialog.show(this,"Please wait","......",false,false);

        String url = "https://backend.example/ic/gfa-android/v10/lupa_pin_tahap_2.php?email="+Uri.encode(email);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON(response);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loading.dismiss();
                // String.valueOf turns a missing error message into the text "null" for the toast.
                Toast.makeText(LupaPinOTPActivity.this,String.valueOf(error.getMessage()),Toast.LENGTH_LONG).show();
            }
        });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    // Compares the email PID code from the server, then verifies the SMS OTP
    private void showJSON(String response){
        // The code is reset before parsing, and a parse failure returns early, so an earlier
        // attempt's code is never compared. The parse reads result[0].otp; for example,
        // {"result":[{"otp":"482913"}]} yields "482913".
        otp="";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject data = result.getJSONObject(0);

            otp = data.getString("otp");

        } catch (JSONException e) {
            // An empty result array, a missing key or non-JSON text all end up here and stop the
            // flow with an on-screen message.
            e.printStackTrace();
            tvPesan.setVisibility(View.VISIBLE);
            tvPesan.setText("Indicates that the server response could not be parsed");
            return;
        }
        // The entered code is trimmed before comparing, and the match is exact and case-sensitive.
        if(otp.equals(etValidasiOTP.getText().toString().trim())){

            HashMap<String, String> datacekot = new HashMap<>();
            datacekot.put("nohp",""+telepon);
            datacekot.put("otp", ""+etValidasiOTPSms.getText().toString().trim());
            datacekot.put("app", "MAC");
            // Only after the email code matches is the phone OTP sent for checking, together with
            // the phone number.
            PostResponseAsyncTask otpCheckTask = new PostResponseAsyncTask(LupaPinOTPActivity.this, datacekot, new AsyncResponse() {
                @Override
                public void processFinish(String s) {
                    Log.d(LOG, s);
                    try {
                        JSONObject data = new JSONObject(s.toString());
                        final String status = data.getString("status");
                        final String message = data.getString("message");


                        // A status containing "true" moves on to setting the PIN, passing both
                        // trimmed codes under the extra keys LupaPinActivity reads. This activity
                        // is not finished, so it stays on the back stack.
                        if (status.contains("true")) {
                            Intent i = new Intent(LupaPinOTPActivity.this, LupaPinActivity.class);

                            i.putExtra("KirimOTPEmail", etValidasiOTP.getText().toString().trim());
                            i.putExtra("KirimOTPSMS",etValidasiOTPSms.getText().toString().trim());
                            startActivity(i);

                        }else{
                            // Any other status shows the server's message; a reply that cannot be
                            // parsed only prints a stack trace.
                            tvPesan.setVisibility(View.VISIBLE);
                            tvPesan.setText(""+message);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            otpCheckTask.execute("https://otp.example/otp/api/cekotp");

        }else{
            tvPesan.setVisibility(View.VISIBLE);
            tvPesan.setText("The Latest Email PID Codes do not match");
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent KEvent) {
        switch(keyCode) {
            // Back opens the profile screen, and the default handling still runs afterwards.
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(LupaPinOTPActivity.this, ProfilUser.class));
                break;
        }

        return super.onKeyDown(keyCode, KEvent);
    }

    @Override
    protected void onDestroy() {
        // Stops the tick callbacks from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
