/*
 * Verifies a one-time code and then performs a transfer between two accounts. onCreate reads the
 * sender's phone, email and name from the session preferences and the transfer details from the
 * launching intent's extras into fields. It then starts a five-minute countdown that hides the
 * resend link until it ends, and wires the resend link and the OK button. Resend posts a code
 * request through PostResponseAsyncTask and restarts the countdown when the reply's status
 * contains "true". OK validates the typed code and posts it with the phone number; on a "true"
 * status it calls getVA, which sends the transfer as a Volley POST built from the same fields and,
 * on a "200" response code, records the transaction and posts a summary message before returning
 * to MainActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndaruOTPActivity extends AppCompatActivity {

    /**
     * Tag for every Log call in this activity, taken from the class's simple name.
     */
    final String LOG = AndaruOTPActivity.class.getSimpleName();
    SharedPreferences pref;

    EditText etValidasiOTPSms;
    TextView tvHitung, tvPesanOTP, tvPesan, tvKirimUlang;
    Button btnOK;
    /**
     * Filled from the session in onCreate; telepon comes from the "telephone_number" key, while
     * the "telepon" key is only logged.
     */
    String telepon, email, name, otpsms;

    /**
     * The get* fields hold the intent extras and are read later by getVA, both in getParams and in
     * the follow-up record request; responseCode and id_referensi are filled from the transfer
     * reply, and today is formatted once in onCreate.
     */
    String getJumlah, getVADari, getVABniDari, getVAKe, getVABnike, getNamaKe, getKeterangan, getToken, responseCode, id_referensi, today;

    private ProgressDialog loadingVA, loadingsms;
    /**
     * Holds the current countdown; the resend handler replaces it with a new one, and onDestroy
     * cancels whichever one is stored here at that time.
     */
    CountDownTimer timer;
    /**
     * Tag passed with the Volley request when it is added to the shared queue.
     */
    String tag_json_obj = "json_obj_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //cek internet connection
        if (!ConnectivityHelper.isConnectedToNetwork(AndaruOTPActivity.this)) {
            // When offline, shows a non-cancelable dialog whose only button finishes and restarts
            // this activity; onCreate still goes on to set up the views below.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(AndaruOTPActivity.this);
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage("Check your internet connection and try again ?");
            alertDialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // Restarting with getIntent() keeps the same extras, so the transfer details
                    // survive the retry.
                    startActivity(getIntent());
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        Date date = new Date();
        // Day-first, 24-hour timestamp such as two-digit day/month, four-digit year, then
        // hours:minutes:seconds, using the device's default locale and time zone.
        SimpleDateFormat s = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = s.format(date);

        // SHARED PREF
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        // Missing keys become empty strings, so the later "" + telepon concatenations send an
        // empty value rather than the text "null".
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        name = pref.getString("name", "");

        // AMBIL INTENT
        Bundle extras = getIntent().getExtras();
        // Each extra is cast to String; a missing key leaves its field null, and the later "" +
        // field concatenations turn that into the text "null".
        if (extras != null) {
            getJumlah = (String) extras.get("KirimJumlah");
            getVADari = (String) extras.get("KirimVADari");
            getVABniDari = (String) extras.get("KirimVABniDari");

            getVAKe = (String) extras.get("KirimVAKe");
            getVABnike = (String) extras.get("KirimVABniKe");
            getNamaKe = (String) extras.get("KirimNamaKe");
            getKeterangan = (String) extras.get("KirimKeterangan");
            getToken = (String) extras.get("KirimToken");

            Log.d(LOG, "getJumlah: " + getJumlah);
            Log.d(LOG, "getVADari: " + getVADari);
            Log.d(LOG, "getVAKe: " + getVAKe);
            Log.d(LOG, "getNamaKe: " + getNamaKe);
            Log.d(LOG, "getKeterangan: " + getKeterangan);
        } else {
            // Without extras, MainActivity is started and execution continues with the view setup
            // below.
            Toast.makeText(this, "Failed,", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(AndaruOTPActivity.this, MainActivity.class));
        }

        // VIEW ACTIVITY
        etValidasiOTPSms = findViewById(R.id.etValidasiOTPSms);
        tvPesan = findViewById(R.id.tvPesan);
        tvKirimUlang = findViewById(R.id.tvKirimUlang);

        tvHitung = findViewById(R.id.tvHitung);
        tvPesanOTP = findViewById(R.id.tvPesanOTP);
        tvPesanOTP.setText("We have sent the OTP Code to the telephone number " + telepon + ", " +
                "If you haven't received the OTP Code, click 'Resend OTP Code'");
        // 300000 ms with a 1000 ms tick gives a five-minute countdown whose label updates about
        // once per second.
        timer = new CountDownTimer(300000, 1000) {

            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);

                DecimalFormat f = new DecimalFormat("00");
                long hour = (millisUntilFinished / 3600000) % 24;
                // Minutes and seconds come from the remaining milliseconds, e.g. 125000 ms gives
                // min = 2 and sec = 5, shown as "02:05" by the "00" format.
                long min = (millisUntilFinished / 60000) % 60;
                long sec = (millisUntilFinished / 1000) % 60;
                tvHitung.setText("Wait for the verification code " + f.format(min) + ":" + f.format(sec));
            }

            // Only when the countdown ends is the resend link shown, so a new code can be
            // requested only after the wait.
            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();

        // Builds the resend dialog from dialog_otp; its findViewById calls work only after show(),
        // which is when the dialog inflates that layout.
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(AndaruOTPActivity.this)
                        .setView(R.layout.dialog_otp)
                        .create();
                dialog.show();

                final ImageButton bt_close = dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView tvPesanDialog = dialog.findViewById(R.id.tvPesanDialog);
                // The dialog text names the session phone number that the request below also
                // sends.
                tvPesanDialog.setText("We will send the OTP code to " + telepon + ".Use the code for verification");

                Button btnWhatsapp = dialog.findViewById(R.id.btnWhatsapp);
                // Posts a code request to be delivered by WhatsApp ("via" = "wa") with empty
                // content, then dismisses the dialog without waiting for the reply.
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("nohp", "" + telepon);
                        postData.put("app", "BALIPAY");
                        postData.put("jenis", "OTP");
                        postData.put("isi", "");
                        postData.put("user", "" + name);
                        postData.put("via", "wa");
                        // The reply must be JSON with string "status" and "message" fields;
                        // anything else only prints the JSONException and leaves the link as it
                        // was.
                        PostResponseAsyncTask task = new PostResponseAsyncTask(AndaruOTPActivity.this, postData, new AsyncResponse() {
                            @Override
                            public void processFinish(String result) {
                                Log.d(LOG, result);
                                try {
                                    JSONObject responseJSON = new JSONObject(result.toString());
                                    String status = responseJSON.getString("status");
                                    String message = responseJSON.getString("message");
                                    // contains rather than equals, so any status text that
                                    // includes "true" counts as success.
                                    if (status.contains("true")) {
                                        // A fresh five-minute countdown replaces the field, hiding
                                        // the resend link again until it finishes.
                                        timer = new CountDownTimer(300000, 1000) {

                                            public void onTick(long millisUntilFinished) {
                                                tvHitung.setVisibility(View.VISIBLE);
                                                tvKirimUlang.setVisibility(View.GONE);

                                                DecimalFormat f = new DecimalFormat("00");
                                                long hour = (millisUntilFinished / 3600000) % 24;
                                                long min = (millisUntilFinished / 60000) % 60;
                                                long sec = (millisUntilFinished / 1000) % 60;
                                                tvHitung.setText("Wait for the verification code " + f.format(min) + ":" + f.format(sec));
                                            }

                                            public void onFinish() {
                                                tvHitung.setVisibility(View.GONE);
                                                tvKirimUlang.setVisibility(View.VISIBLE);
                                            }
                                        }.start();
                                    } else {
                                        // On failure the server's message is shown and the resend
                                        // link stays visible for another attempt.
                                        Toast.makeText(AndaruOTPActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        task.execute("https://otp.provider-otp.example/otp/api/regis");

                        // Runs right after execute, so the dialog closes before the reply arrives.
                        dialog.dismiss();
                    }
                });
            }
        });


        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate form
                if (!validateOTPSMS()) {
                    return;
                }
                // Disabled before sending so a second tap cannot submit the code again while the
                // check runs; the false-status and parse-failure branches turn it back on.
                btnOK.setEnabled(false);

                HashMap<String, String> postData = new HashMap<>();
                postData.put("nohp", "" + telepon);
                // The code is trimmed here just as validateOTPSMS trimmed it when checking.
                postData.put("otp", "" + etValidasiOTPSms.getText().toString().trim());
                postData.put("app", "BALIPAY");
                PostResponseAsyncTask task = new PostResponseAsyncTask(AndaruOTPActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String result) {
                        Log.d(LOG, result);
                        try {
                            JSONObject responseJSON = new JSONObject(result.toString());
                            String status = responseJSON.getString("status");
                            String message = responseJSON.getString("message");

                            // On success the error text is cleared and getVA starts the transfer,
                            // with the button kept disabled while it runs.
                            if (status.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                btnOK.setEnabled(false);
                                getVA();

                            } else {
                                // On a false status the server's message is shown under the field
                                // and the button allows another try.
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + message);
                                btnOK.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not the expected JSON shows a generic failure and
                            // re-enables the button.
                            Toast.makeText(AndaruOTPActivity.this, "Failed, please try again", Toast.LENGTH_LONG).show();
                            btnOK.setEnabled(true);
                        }

                    }
                });
                task.execute("https://otp.provider-otp.example/otp/api/cekotp");
            }
        });
    }

    //********************************VALIDASI FORM*****************************************
    private boolean validateOTPSMS() {
        // Trims first, so only spaces between characters are rejected: " 1234 " passes while "12
        // 34" sets the space error; returning false stops the OK handler before anything is sent.
        String otp = etValidasiOTPSms.getText().toString().trim();
        if (otp.contains(" ")) {
            etValidasiOTPSms.setError("A space is not allowed");
            return false;
        }
        // Checked after the space test, so blank or all-space input ends here with the empty
        // error.
        if (otp.isEmpty()) {
            etValidasiOTPSms.setError("OTP CODE is empty");
            return false;
        }
        return true;
    }

    /**
     * Sends the transfer as a form-encoded POST through the shared Volley queue, showing a loading
     * dialog that both the success and error listeners dismiss; the request body comes from
     * getParams, built from the fields set in onCreate.
     */
    private void getVA() {
        //Showing the progress dialog
        final loadingDialog loadingDialog = new loadingDialog(AndaruOTPActivity.this);
        loadingDialog.startLoadingDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://bni.provider-bank.example/CSS/api/CToATopUp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //Disimissing the progress dialog
                loadingDialog.dismisDialog();
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject obj = new JSONObject(response);
                    // Expects an object with a nested "response" object; optString turns a missing
                    // "responseCode" into "", which then simply fails the "200" check.
                    if (obj.has("response")) {
                        JSONObject statusMessage = obj.getJSONObject("response");
                        responseCode = statusMessage.optString("responseCode", ""); // return default value "" if not found
                        id_referensi = statusMessage.optString("id_referensi", ""); // return default value "" if not found
                        // Only response code "200" counts as a completed transfer.
                        if (responseCode.equals("200")) {
                            // The follow-up request records the transfer on another server, using
                            // the reference id just returned plus the amount, both accounts,
                            // names, note and session email.
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("txtJumlah", "" + getJumlah);
                            postData.put("txtVivanumber", "" + getVABniDari);
                            postData.put("txtVAPenerima", "" + getVABnike);
                            postData.put("txtCustname", "" + getNamaKe);
                            postData.put("txtStat", "C@SHLESS TO AND@RU");
                            postData.put("txtIdReferensi", "" + id_referensi);
                            postData.put("txtKeterangan", "" + getKeterangan);
                            postData.put("txtEmail", "" + email);
                            postData.put("txtNamaPengirim", "" + name);
                            postData.put("mobile", "android");
                            PostResponseAsyncTask task = new PostResponseAsyncTask(AndaruOTPActivity.this, postData, new AsyncResponse() {
                                @Override
                                public void processFinish(String result) {
                                    Log.d(LOG, result);
                                    // The record reply is checked with contains("success"); only
                                    // then is a summary message posted, listing both accounts, the
                                    // amount as both amount and total with a fee of Rp. 0, the
                                    // note and the reference id.
                                    if (result.contains("success")) {
                                        HashMap<String, String> postDataOTPWA = new HashMap<>();
                                        postDataOTPWA.put("nohp", "081234567890");
                                        postDataOTPWA.put("app", "BALIPAY");
                                        postDataOTPWA.put("jenis", "BUKAN OTP");
                                        postDataOTPWA.put("isi", "Jenis Transaksi :Transfer C@shless ke AND@RU" +
                                                "\nDari Akun :" + getVABniDari + " - " + name +
                                                "\nKe Akun :" + getVABnike + " - " + getNamaKe +
                                                "\nJumlah :Rp. " + getJumlah +
                                                "\nBiaya :Rp. 0" +
                                                "\nJumlah Total :Rp. " + getJumlah +
                                                "\nPesan :" + getKeterangan +
                                                "\nReferensi :" + id_referensi +
                                                "\nStatus :SUKSES");
                                        postDataOTPWA.put("user", "");
                                        postDataOTPWA.put("via", "wa");
                                        PostResponseAsyncTask task = new PostResponseAsyncTask(AndaruOTPActivity.this, postDataOTPWA, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String result) {
                                                // The summary message reply is only logged.
                                                Log.d(LOG, result);
                                            }
                                        });
                                        task.execute("https://otp.provider-otp.example/otp/api/regis");
                                    }
                                }
                            });
                            task.execute("https://provider-tech.example/ic/app-cashless/log_cashless_to_cashless.php");

                            // Shown as soon as the record request is queued, without waiting for
                            // its reply; the activity then opens MainActivity and finishes, and
                            // return skips re-enabling the button below.
                            Toast.makeText(AndaruOTPActivity.this, "Success, Transfer to AND@RU" , Toast.LENGTH_SHORT).show();
                            Intent gologin = new Intent(AndaruOTPActivity.this, MainActivity.class);
                            startActivity(gologin);
                            finish();
                            return;
                        } else {
                            // A code other than "200" shows a failure and opens MainActivity, but
                            // this activity is not finished.
                            Toast.makeText(getApplicationContext(), "Failed, Transfer to BaliPay Account  ...", Toast.LENGTH_LONG).show();
                            Intent gologin = new Intent(AndaruOTPActivity.this, MainActivity.class);
                            startActivity(gologin);
                        }
                    } else {
                        // A reply without a "response" object shows the same failure without
                        // leaving this screen.
                        Toast.makeText(getApplicationContext(), "Failed, Transfer to BaliPay Account  ...", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after the non-"200", missing-"response" and parse-failure paths.
                btnOK.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Disimissing the progress dialog
                loadingDialog.dismisDialog();
                Log.e(LOG, "Login Error: " + error.getMessage());

                // Checks run in this order, and NoConnectionError is a subclass of NetworkError in
                // Volley, so a lost connection gets the first toast rather than the network-error
                // one.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // Every error, whatever its type, ends by opening MainActivity.
                Intent gologin = new Intent(AndaruOTPActivity.this, MainActivity.class);
                startActivity(gologin);
            }
        }) {
            //Overriding getParams() to pass our parameters
            @Override
            protected Map<String, String> getParams() {
                // Form fields for the transfer POST; the "" + prefix turns a null field into the
                // text "null".
                Map<String, String> params = new HashMap<>();

                params.put("vapermata", "" + getVABniDari);
                params.put("trx_amount", "" + getJumlah);
                params.put("description", "" + getKeterangan);
                params.put("token", "" + getToken);
                params.put("type", "TYPE_KEY_PLACEHOLDER");
                params.put("apa", "ANDROID");
                params.put("app", "BALIPAY");

                return params;
            }
        };
        // 60-second timeout with zero retries, so the transfer POST is attempted only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks no longer change the views once the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and finishes this activity instead of returning to the previous
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent goHome = new Intent(AndaruOTPActivity.this, MainActivity.class);
            startActivity(goHome);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
