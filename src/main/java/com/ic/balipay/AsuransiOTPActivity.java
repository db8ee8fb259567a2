/*
 * Verifies a one-time code sent to the session's phone number and, once the code is accepted, runs
 * a chained insurance payment. onCreate reads session values from shared preferences and purchase
 * details from the launching intent, starts the agent lookups, and starts a five-minute countdown
 * that keeps the resend link hidden. Pressing OK validates the field and posts the code for
 * checking; acceptance calls getVA, a 200 from getVA calls getVA2, and a 200 from getVA2 posts the
 * order record. getVA2 reads the agent fields that the lookup responses fill, and both payment
 * steps write the shared responseCode. The toolbar arrow and the back key return to the insurance
 * screen with the service details passed back.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values gathered in onCreate are kept in fields so the anonymous listeners and request builders
 * can read them after onCreate has returned.
 */
public class AsuransiOTPActivity extends AppCompatActivity {
    /**
     * Only the latest timer is referenced: a successful resend replaces it. onDestroy cancels
     * whichever timer is stored here.
     */
    private CountDownTimer countDownTimer;
    final String LOG = AsuransiOTPActivity.class.getSimpleName();
    EditText etValidasiOTPSms;
    SharedPreferences pref;
    /**
     * Session values read in onCreate. telepon is the number shown to the user and sent with both
     * the resend and the check requests, name goes with the resend, and email with the order
     * record.
     */
    String email,name,telepon,today, agen1, agen2,otpsms;
    TextView tvPesan,tvHitung,tvKirimUlang,tvPesanOTP;
    Button btnOK;
    TextInputLayout input_layout_validasi_otp_sms;

    /**
     * Each request has its own progress dialog, so each response handler dismisses only its own.
     * All are created non-cancelable, so only those handlers close them.
     */
    private ProgressDialog loadingsms,loadingVA,loadingVA2,loadingAgen1,loadingAgen2;

    /**
     * Tag passed with every request this activity adds to the shared queue.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Payment details from the launching intent's extras. getVA sends getJumlah, getVABnike,
     * getKeterangan, getVABniDari and getToken. getVA2 reuses getVABniDari and getToken.
     */
    String getJumlah;
    String getVADari;
    String getVAKe;
    String getNamaKe;
    String getKeterangan;
    String getVABniDari;
    String getVABnike;
    String getToken;

    /**
     * Filled by showJSONAgen1. They stay null until the first lookup answers and become empty text
     * if its reply can't be parsed.
     */
    String va_agen1 ;
    String kode_agen1;

    /**
     * Filled by showJSONAgen2 in the same way, from the second lookup.
     */
    String va_agen2;
    String kode_agen2;
    /**
     * Written by both the getVA and getVA2 responses. getVA's listener reads it afterwards to
     * decide whether OK stays disabled.
     */
    String responseCode ;

    /**
     * Service details received as extras. They are handed back unchanged when the user leaves
     * through the toolbar or the back key, and id_services also names the service in the order
     * record.
     */
    String id_services;
    String judul;
    String keterangan;
    String harga;
    String jk_plan;
    String slide_poto1;
    String slide_poto2;
    String slide_poto3;
    String slide_poto4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Navigates to the insurance screen with the service details. The "" prefix turns a null
        // field into the text null instead of leaving the extra out.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent a = new Intent(AsuransiOTPActivity.this, AsuransiActivity.class);
                a.putExtra("id_services", "" + id_services);
                a.putExtra("judul", "" + judul);
                a.putExtra("keterangan", "" + keterangan);
                a.putExtra("harga", "" + harga);
                a.putExtra("jk_plan", "" + jk_plan);
                a.putExtra("slide_poto1", "" + slide_poto1);
                a.putExtra("slide_poto2", "" + slide_poto2);
                a.putExtra("slide_poto3", "" + slide_poto3);
                a.putExtra("slide_poto4", "" + slide_poto4);
                startActivity(a);
            }
        });

        // When offline, a non-cancelable dialog offers only a retry. The retry finishes this
        // screen and starts it again with the same intent, so the extras survive. The rest of
        // onCreate still runs behind the dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            String positiveText = "TRY AGAIN";
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

        // The session file name comes from a string resource. Each key that is missing reads as
        // empty text.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));

        email = pref.getString("email", "");
        // The phone number is read from the telephone_number key, which is not the key logged just
        // above.
        telepon = pref.getString("telephone_number", "");

        agen1 = pref.getString("agen1", "");
        agen2 = pref.getString("agen2", "");

        name = pref.getString("name","");

        // Each extra is cast to String. A missing key yields null, and that null later turns into
        // the text null wherever it is prefixed with "".
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getJumlah = (String) extras.get("KirimJumlah");
            getVADari = (String) extras.get("KirimVADari");
            getVABniDari = (String) extras.get("KirimVABniDari");
            getVAKe = (String) extras.get("KirimVAKe");
            getVABnike = (String) extras.get("KirimVABniKe");
            getNamaKe = (String) extras.get("KirimNamaKe");
            getKeterangan = (String) extras.get("KirimKeterangan");
            getToken = (String) extras.get("KirimToken");

            id_services  = (String) extras.get("id_services");
            judul        = (String) extras.get("judul");
            keterangan   = (String) extras.get("keterangan");
            harga        = (String) extras.get("harga");
            jk_plan      = (String) extras.get("jk_plan");
            slide_poto1  = (String) extras.get("slide_poto1");
            slide_poto2  = (String) extras.get("slide_poto2");
            slide_poto3  = (String) extras.get("slide_poto3");
            slide_poto4  = (String) extras.get("slide_poto4");


            Log.d(LOG, "getJumlah: " + getJumlah);
            Log.d(LOG, "getVADari: " + getVADari);
            Log.d(LOG, "getVAKe: " + getVAKe);
            Log.d(LOG, "getNamaKe: " + getNamaKe);
            Log.d(LOG, "getKeterangan: " + getKeterangan);

            // Both lookups start here, while the user is still typing the code, so their results
            // can be stored before getVA2 builds its parameters. Each lookup shows its own
            // blocking progress dialog.
            getDataAgen1();
            getDataAgen2();
        } else {
            // Without extras the user is sent back to the insurance screen. This activity is not
            // finished, so view setup below still runs.
            Toast.makeText(AsuransiOTPActivity.this, "Failed,", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(AsuransiOTPActivity.this, AsuransiActivity.class));
        }

        etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);
        input_layout_validasi_otp_sms = (TextInputLayout) findViewById(R.id.input_layout_validasi_otp_sms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        tvKirimUlang = (TextView) findViewById(R.id.tvKirimUlang);
        tvHitung = (TextView) findViewById(R.id.tvHitung);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);
        // The message names the session phone number and points the user to the resend link, which
        // appears only when the countdown ends.
        tvPesanOTP.setText("We have sent the OTP Code to the telephone number " + telepon + ", If you haven't received the OTP Code, click 'Resend OTP Code'");

//timer 5 menit, 1000 /1 detik
        countDownTimer = new CountDownTimer(300000,1000) {

            // Called about once a second, and each tick keeps the resend link hidden. Example:
            // 125000 ms left gives 125000/60000 % 60 = 2 minutes and 125000/1000 % 60 = 5 seconds,
            // shown as 02:05 through the two-digit format.
            @Override
            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                NumberFormat f = new DecimalFormat("00");
                long hour = (millisUntilFinished / 3600000) % 24;
                long min = (millisUntilFinished / 60000) % 60;
                long sec = (millisUntilFinished / 1000) % 60;
                tvHitung.setText("Wait for the verification code " + f.format(min) + ":" + f.format(sec));
            }

            @Override
            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();

        // The resend dialog is built from a layout. Its views are looked up after show(), because
        // an AlertDialog installs its content view only when it is first shown.
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(AsuransiOTPActivity.this)
                        .setView(R.layout.dialog_otp).create();

                dialog.show();

                ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                TextView tvPesanDialog = (TextView) dialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send the OTP code to " + telepon + ".Use the code for verification");

                Button btnWhatsapp = (Button) dialog.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Resend request from the WhatsApp button: via is wa, jenis marks it as
                        // OTP, isi is sent empty, and the phone number and user name come from the
                        // session.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("nohp", ""+telepon);
                        params.put("app", "BALIPAY");
                        params.put("jenis", "OTP");
                        params.put("isi", "");
                        params.put("user", ""+name);
                        params.put("via", "wa");

                        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(AsuransiOTPActivity.this, params, new AsyncResponse() {
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                try {
                                    JSONObject obj = new JSONObject(s.toString());
                                    String get_status  = obj.getString("status");
                                    String get_message = obj.getString("message");

                                    // Status is matched with contains, so any status text that
                                    // includes true counts. Success starts a fresh five-minute
                                    // countdown, whose first tick hides the resend link again.
                                    if (get_status.contains("true")) {
                                        countDownTimer = new CountDownTimer(300000,1000) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                tvHitung.setVisibility(View.VISIBLE);
                                                tvKirimUlang.setVisibility(View.GONE);
                                                NumberFormat f = new DecimalFormat("00");
                                                long hour = (millisUntilFinished / 3600000) % 24;
                                                long min = (millisUntilFinished / 60000) % 60;
                                                long sec = (millisUntilFinished / 1000) % 60;
                                                tvHitung.setText("Wait for the verification code " + f.format(min) + ":" + f.format(sec));
                                            }
                                            @Override
                                            public void onFinish() {
                                                tvHitung.setVisibility(View.GONE);
                                                tvKirimUlang.setVisibility(View.VISIBLE);
                                            }
                                        }.start();
                                    } else {
                                        // On a refused resend the server's message is shown and no
                                        // new timer starts, so the resend link stays visible for
                                        // another try.
                                        Toast.makeText(AsuransiOTPActivity.this, "" + get_message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    // A reply that isn't JSON, or lacks status or message, is only
                                    // logged. The dialog has already been closed below.
                                    e.printStackTrace();
                                }
                            }
                        });
                        taskRead.execute("https://otp.otpgateway.example/otp/api/regis");
                        // The dialog closes as soon as the request is started, without waiting for
                        // the reply.
                        dialog.dismiss();
                    }
                });

            }
        });


        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An invalid field stops here, before anything is sent, and the button stays
                // enabled.
                if (!validateOTPSMS()) {
                    return;
                }

                // Disabled before sending so repeated taps don't submit the code twice. The
                // refusal and parse-error branches below enable it again.
                btnOK.setEnabled(false);

                Map<String, String> params = new HashMap<String, String>();
                params.put("nohp", "" + telepon);
                // The field text is sent as typed. Trimming in validateOTPSMS is only used for the
                // check.
                params.put("otp", "" +etValidasiOTPSms.getText().toString());
                params.put("app", "BALIPAY");

                PostResponseAsyncTask tasksms = new PostResponseAsyncTask(AsuransiOTPActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject obj = new JSONObject(s.toString());
                            String get_status = obj.getString("status");
                            String get_message = obj.getString("message");

                            // Accepted code: the message is cleared, OK stays disabled, and the
                            // payment chain begins with getVA.
                            if (get_status.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                btnOK.setEnabled(false);

                                getVA();
                            } else {
                                // The server's refusal text is shown under the field, and OK is
                                // enabled for another attempt.
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + get_message);
                                btnOK.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unreadable reply gets a generic failure toast and OK is enabled
                            // again, so the user can resubmit.
                            Toast.makeText(AsuransiOTPActivity.this, "Failed, please try again", Toast.LENGTH_LONG).show();
                            btnOK.setEnabled(true);
                        }
                    }
                });
                tasksms.execute("https://otp.otpgateway.example/otp/api/cekotp");
            }
        });
    }

    /**
     * Trims first, so leading or trailing spaces pass, but an inner space such as "12 34" is
     * rejected before the empty check. A field of only spaces trims to empty and gets the empty
     * message. Turning errorEnabled off removes an earlier message.
     */
    private boolean validateOTPSMS() {
        String otpsms2 = etValidasiOTPSms.getText().toString().trim();

        if (otpsms2.contains(" ")) {
            input_layout_validasi_otp_sms.setError("A space is not allowed");
            return false;
        } else if (otpsms2.isEmpty()) {
            input_layout_validasi_otp_sms.setError("OTP CODE is empty");
            return false;
        } else {
            input_layout_validasi_otp_sms.setErrorEnabled(false);
        }

        return true;
    }


    /**
     * First payment step: posts the transfer behind a blocking dialog. Only responseCode 200
     * inside the response object leads on to getVA2.
     */
    private void getVA() {

        loadingVA = ProgressDialog.show(AsuransiOTPActivity.this, "Wait", "......", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://va.bankgateway.example/CSS/api/CToCv2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a response object leaves responseCode as it was and only
                    // closes the dialog below.
                    if (jObj.has("response")) {
                        JSONObject obj = jObj.getJSONObject("response");
                        responseCode = obj.optString("responseCode", "");

                        if (responseCode.equals("200")) {

                            getVA2();
                        }else{
                            // Any code other than 200 shows a failure toast and opens the
                            // insurance screen. getVA2 is not called.
                            Toast.makeText(getApplicationContext(), "Failed, Transfer to Health Insurance  ...", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(AsuransiOTPActivity.this, AsuransiActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingVA.dismiss();
                // OK stays disabled only while the stored code is 200, which is when getVA2 was
                // started. Any other value re-enables it, including one left over when the reply
                // had no response object.
                btnOK.setEnabled(!"200".equals(responseCode));


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Login Error: " + error.getMessage());

                // NoConnectionError is checked before NetworkError because it is a Volley subclass
                // of it. In the other order it would get the generic network text. Error types not
                // listed show no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }
                loadingVA.dismiss();
                // After any transport error the button is enabled again and the insurance screen
                // is opened.
                btnOK.setEnabled(true);
                Intent intent = new Intent(AsuransiOTPActivity.this, AsuransiActivity.class);
                startActivity(intent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting transfer parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("payment_amount", "" + getJumlah);
                params.put("virtual_account", "" + getVABnike);
                params.put("description", "" + getKeterangan);
                params.put("vapermata", "" + getVABniDari);
                params.put("token", "" + getToken);
                params.put("app", "BALIPAY");
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above gives a 60-second timeout and zero retries, so Volley
        // never sends this payment post a second time by itself. The request goes onto the
        // app-wide queue held by AppSingleton.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Second payment step, reached only after getVA returned 200. It posts the admin fee with both
     * agents' accounts and codes, and on a 200 it records the order.
     */
    private void getVA2() {

        loadingVA2 = ProgressDialog.show(AsuransiOTPActivity.this, "Wait", "......", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://va.bankgateway.example/STBC/api/AdminFee", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA2: ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("response")) {
                        JSONObject obj = jObj.getJSONObject("response");
                        responseCode = obj.optString("responseCode", "");

                        if (responseCode.equals("200")) {

                            // Order record parameters: the service id, the session email as user,
                            // and a fixed mobile marker.
                            Map<String, String> param3 = new HashMap<String, String>();
                            param3.put("txtServices", id_services);
                            param3.put("txtUser", email);
                            param3.put("mobile", "android");

                            PostResponseAsyncTask task2 = new PostResponseAsyncTask(AsuransiOTPActivity.this, param3, new AsyncResponse() {
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // The reply is plain text, and success anywhere in it counts.
                                    // Only then is the user returned to the insurance screen.
                                    // Otherwise they stay here with the message and OK still
                                    // disabled.
                                    if (s.contains("success")) {
                                        Toast.makeText(AsuransiOTPActivity.this, "Success, Transfer to Health Insurance", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(AsuransiOTPActivity.this, AsuransiActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Transfer to Health Insurance done, but the order was not recorded. Please contact the Admin !", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                            task2.execute("https://backend.appserver.example/ic/balipay-android/insert_services_pesan.php");

                        }else{
                            // A code other than 200 gets the same toast as a failed order record,
                            // then the insurance screen is opened.
                            Toast.makeText(getApplicationContext(),
                                    "Transfer to Health Insurance done, but the order was not recorded. Please contact the Admin !", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(AsuransiOTPActivity.this, AsuransiActivity.class);
                            startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadingVA2.dismiss();
                }

                // Reached after both branches and after a parse error, so the dialog closes in
                // every outcome of a delivered reply.
                loadingVA2.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Login Error: " + error.getMessage());

                // Same error-to-toast mapping as getVA, with NoConnectionError again tested before
                // its superclass NetworkError.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }

                // After a transport error the user is sent to the insurance screen. OK is not
                // re-enabled here, unlike getVA's error path.
                Intent intent = new Intent(AsuransiOTPActivity.this, AsuransiActivity.class);
                startActivity(intent);

                loadingVA2.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting admin fee parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("ketek", "ASURANSIGFA");
                params.put("aku", "" + getVABniDari);

                params.put("naku", "" + va_agen1);
                params.put("namu", "" + va_agen2);

                params.put("emku", "" + kode_agen1);
                params.put("emmu", "" + kode_agen2);
                params.put("kelek", "harga");
                params.put("token", "" + getToken);
                return params;
            }

        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }


    /**
     * The single-URL StringRequest constructor issues a GET. The session's agen1 value is appended
     * as the no parameter.
     */
    private void getDataAgen1() {

        loadingAgen1 = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "https://backend.appserver.example/ic/balipay-android/lihat_kode_agen.php?no="+agen1;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before parsing, so a parse failure can't leave
                        // it open.
                        loadingAgen1.dismiss();
                        showJSONAgen1(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed lookup only shows a toast. va_agen1 and kode_agen1 stay null,
                        // and getVA2 would later send them as the text null.
                        loadingAgen1.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Both fields are cleared first, so a failed parse leaves empty text instead of null. Only the
     * first element of result is read. Example: {"result":[{"kode_agen":"A1","va_agen":"V1"}]}
     * stores A1 and V1. If va_agen is missing, kode_agen1 keeps its parsed value and va_agen1
     * stays empty.
     */
    private void showJSONAgen1(String response) {
        kode_agen1 = "";
        va_agen1 = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            // An empty result array throws here, so both fields stay empty.
            JSONObject collegeData = result.getJSONObject(0);

            kode_agen1 = collegeData.getString("kode_agen");
            va_agen1 = collegeData.getString("va_agen");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same lookup as getDataAgen1, keyed by the session's agen2 value. Its results go to the
     * second agent's fields.
     */
    private void getDataAgen2() {

        loadingAgen2 = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "https://backend.appserver.example/ic/balipay-android/lihat_kode_agen.php?no="+agen2;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingAgen2.dismiss();
                        showJSONAgen2(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first on failure too. va_agen2 and kode_agen2 then stay null.
                        loadingAgen2.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Same parsing as showJSONAgen1, filling kode_agen2 and va_agen2 from the first result
     * element. Both are cleared first, so a failed parse leaves empty text.
     */
    private void showJSONAgen2(String response) {
        kode_agen2 = "";
        va_agen2 = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);

            kode_agen2 = collegeData.getString("kode_agen");
            va_agen2 = collegeData.getString("va_agen");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent a = new Intent(AsuransiOTPActivity.this, AsuransiActivity.class);
                a.putExtra("id_services", "" + id_services);
                a.putExtra("judul", "" + judul);
                a.putExtra("keterangan", "" + keterangan);
                a.putExtra("harga", "" + harga);
                a.putExtra("jk_plan", "" + jk_plan);
                a.putExtra("slide_poto1", "" + slide_poto1);
                a.putExtra("slide_poto2", "" + slide_poto2);
                a.putExtra("slide_poto3", "" + slide_poto3);
                a.putExtra("slide_poto4", "" + slide_poto4);
                startActivity(a);
                finish();
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
