/*
 * Verifies a one-time SMS code and, once the server accepts it, runs a chain of network calls that
 * pays an amount and then raises a stored balance. onCreate reads the session preferences and
 * intent extras into fields. The "request code" link asks the OTP service to send a code and
 * starts a five-minute countdown, and the OK button posts the typed code for checking. On
 * acceptance, getData2 fetches a balance, showJSON2 stores it and creates a token, getVAInquiry
 * posts an inquiry, and on code "0001" getVA posts the payment and then two follow-up posts that
 * log it and update the balance. Each step starts the next from its response callback, so the
 * shared fields (token, responseCode, customerReference) must be set before the next step reads
 * them.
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
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry values between the chained callbacks. Each step reads what an earlier step stored,
 * so the order of calls set up in onCreate must be kept.
 */
public class DebitOtpActivity extends AppCompatActivity {
    /**
     * Set only after a successful code send. It is kept as a field so onDestroy can cancel it, and
     * each later successful send replaces the reference.
     */
    private CountDownTimer countDownTimer;

    final String LOG = DebitOtpActivity.class.getSimpleName();
    EditText etValidasiOTPSms;
    TextInputLayout input_layout_validasi_otp_sms;
    Button btnOK;
    String email, name;
    /**
     * Filled from intent extras in onCreate. They stay null when there are no extras or a key is
     * missing. getJumlah and getSaldoMasuk are later parsed as doubles, and the others are sent as
     * request fields.
     */
    String getTelephoneNumber, getJumlah, getVAP, getVABNI, getNama, getRek, getNokartu, getSaldoMasuk;
    TextView tvPesanOTP, tvPesan, tvOTPSms, tvRequestOTPSms;
    SharedPreferences pref;
    /**
     * Tag passed with every Volley request added to the shared queue.
     */
    String tag_json_obj = "json_obj_req";
    private ProgressDialog loading2, loadingVA, loadingVAInquiry;
    /**
     * token starts as "" and is replaced with a random UUID in showJSON2 before getVAInquiry
     * builds its body.
     */
    String saldoVA, hasil_saldo, customerReference, responseCode, token = "";
    String otpsms, today;
    Double plus, min;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debit_otp);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar on the line above makes this non-null, which lets the up arrow be
        // shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop onCreate, so the rest of the setup still runs offline. "TRY
        // AGAIN" finishes the activity and starts it again with the same intent, so the extras
        // come back.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        SimpleDateFormat sdf;
        // Day/month/year with a 24-hour clock. The formatted value is stored in today.
        sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Date currentDate = new Date();

        today = sdf.format(currentDate);
        // Missing keys fall back to "", so email and name are never null even with no session.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");
        name = pref.getString("name", "");
        // Each extra is cast to String. An extra stored with another type would throw
        // ClassCastException here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getTelephoneNumber = (String) extras.get("KirimTelephoneNumber");
            getJumlah = (String) extras.get("KirimJumlah");
            getVAP = (String) extras.get("KirimVA");
            getVABNI = (String) extras.get("KirimVABNI");
            getNama = (String) extras.get("KirimNama");
            getRek = (String) extras.get("KirimRek");
            getNokartu = (String) extras.get("KirimNokartu");
            getSaldoMasuk = (String) extras.get("KirimSaldoMasuk");
        } else {
            Intent intent = new Intent(DebitOtpActivity.this, MainActivity.class);
            startActivity(intent);
        }

        input_layout_validasi_otp_sms = (TextInputLayout) findViewById(R.id.input_layout_validasi_otp_sms);
        etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);
        // String concatenation turns a null number into the text "null".
        tvPesanOTP.setText("- Check OTP Code om your number phone : " + getTelephoneNumber + "\n if you havent received it, click 'Request Code OTP' ");
        tvOTPSms = (TextView) findViewById(R.id.tvOTPSms);
        tvRequestOTPSms = (TextView) findViewById(R.id.tvRequestOTPSms);

        // Opens a dialog offering to send a new code. The link is hidden while the countdown runs,
        // so it cannot be tapped again until onFinish.
        tvRequestOTPSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first because its layout views only exist after show().
                // Calling findViewById earlier would return null.
                final AlertDialog dialog = new AlertDialog.Builder(DebitOtpActivity.this).setView(R.layout.dialog_otp).create();
                dialog.show();

                ImageButton bt_close = dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView tv = dialog.findViewById(R.id.tvPesanDialog);
                tv.setText("We will send the OTP code to " + getTelephoneNumber + ".Use the code for verification");

                Button btnWhatsapp = dialog.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Form fields for the send-code request. The "" + prefix turns a null
                        // value into the text "null" rather than a null map entry.
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("nohp", "" + getTelephoneNumber);
                        postData.put("app", "BALIPAY");
                        postData.put("jenis", "OTP");
                        postData.put("isi", "");
                        postData.put("user", "" + name);
                        postData.put("via", "sms");
                        // processFinish receives the raw response body as a string on completion.
                        PostResponseAsyncTask gas2 = new PostResponseAsyncTask(DebitOtpActivity.this, postData, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                try {
                                    // Expects an object with "status" and "message". If either key
                                    // is missing, JSONException is thrown and only printed, so the
                                    // user sees nothing.
                                    JSONObject json = new JSONObject(s.toString());
                                    String status = json.getString("status");
                                    String xPesan = json.getString("message");
                                    // Uses a substring test, so any status text containing "true"
                                    // counts as success.
                                    if (status.contains("true")) {

                                        // Block a new OTP request for 5 minutes and show the countdown
                                        countDownTimer = new CountDownTimer(300000, 1000) {
                                            // Runs about once a second for 300000 ms. It keeps the
                                            // link hidden and shows the seconds left, from roughly
                                            // 300 down to 1, computed as millisUntilFinished /
                                            // 1000.
                                            public void onTick(long millisUntilFinished) {
                                                tvOTPSms.setVisibility(View.VISIBLE);
                                                tvRequestOTPSms.setVisibility(View.GONE);
                                                tvOTPSms.setText("Request Code OTP: " + millisUntilFinished / 1000);
                                            }

                                            // When the five minutes end, the label is hidden and
                                            // the request link is shown again.
                                            public void onFinish() {
                                                tvOTPSms.setVisibility(View.GONE);
                                                tvRequestOTPSms.setVisibility(View.VISIBLE);
                                            }
                                        }.start();

                                    }else{
                                        Toast.makeText(DebitOtpActivity.this,""+xPesan,Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        // The post runs in the background. The dialog is dismissed on the next
                        // line without waiting for the result.
                        gas2.execute("https://otp.payment.example/otp/api/regis");

                        dialog.dismiss();
                    }
                });
            }
        });

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateOTPSMS sets the error on the input layout itself, so nothing else is
                // needed before returning.
                if (!validateOTPSMS()) {
                    return;
                } else {
                    // Disabled so the code cannot be sent twice while the check is outstanding. It
                    // is re-enabled on rejection or a bad response and stays disabled after
                    // success, because the payment chain has started.
                    btnOK.setEnabled(false);

                    HashMap<String, String> postData = new HashMap<>();
                    postData.put("nohp", "" + getTelephoneNumber);
                    // The code is sent as typed, not trimmed. Validation trims only for its
                    // checks, so " 1234 " passes and is sent with its spaces.
                    postData.put("otp", "" + etValidasiOTPSms.getText().toString());
                    postData.put("app", "BALIPAY");
                    PostResponseAsyncTask gas2 = new PostResponseAsyncTask(DebitOtpActivity.this, postData, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG, s);
                            try {
                                JSONObject json = new JSONObject(s.toString());
                                String status = json.getString("status");
                                String pesan = json.getString("message");
                                // Same substring test as the send request. On success the error
                                // text is cleared and getData2 starts the payment chain.
                                if (status.contains("true")) {
                                    tvPesan.setVisibility(View.GONE);
                                    tvPesan.setText("");
                                    btnOK.setEnabled(false);
                                    getData2();
                                } else {
                                    tvPesan.setVisibility(View.VISIBLE);
                                    tvPesan.setText("" + pesan);
                                    btnOK.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(DebitOtpActivity.this, "OTP verification failed, please try again", Toast.LENGTH_LONG).show();
                                btnOK.setEnabled(true);
                            }

                        }
                    });
                    gas2.execute("https://otp.payment.example/otp/api/cekotp");
                }
            }
        });

    }

    /**
     * Trims the text and then rejects inner spaces and empty input. For example, "12 34" fails
     * with the space error, "   " trims to "" and fails as empty, and "1234" passes and clears any
     * earlier error. Only leading and trailing spaces are removed before the space check.
     */
    private boolean validateOTPSMS() {
        String validasi_otp_sms = etValidasiOTPSms.getText().toString().trim();

        if (validasi_otp_sms.contains(" ")) {
            input_layout_validasi_otp_sms.setError("A space is not allowed");
            return false;
        }

        if (validasi_otp_sms.isEmpty()) {
            input_layout_validasi_otp_sms.setError("OTP CODE is empty");
            return false;
        } else {
            input_layout_validasi_otp_sms.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Fetches a balance with a GET request whose query value is getVAP. A null value puts the text
     * "null" into the query. On success showJSON2 continues the chain; on error the chain stops
     * with a toast and OK stays disabled.
     */
    private void getData2() {

        // Not cancelable, so the user cannot dismiss it and act again until the response or error
        // arrives.
        loading2 = ProgressDialog.show(this, "Please wait", "......", false, false);

        String url = "https://api-va.payment.example/saldo.php?VI_VANUMBER=" + getVAP;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading2.dismiss();
                        showJSON2(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading2.dismiss();
                        //This indicates that the reuest has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            // Error indicating that there was an Authentication Failure while performing the request
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                            // Indicates that the server responded with a error response
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                            // Indicates that there was network error while performing the request
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                            // Indicates that the server response could not be parsed
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        //Adding request to request queue
        //60 second
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Expects {"result":[{"SALDO":...}]} and reads only the first element. An empty array, a
     * missing key or bad JSON throws JSONException, which is only printed. saldoVA then stays "",
     * and the chain continues anyway.
     */
    private void showJSON2(String response) {
        saldoVA = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0); // first json array object
            saldoVA = collegeData.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        hasil_saldo = saldoVA;

        // A new UUID for each run of the chain. getVAInquiry sends it as "token", and getVA later
        // sends the same value as "kamu".
        token = UUID.randomUUID().toString();
        getVAInquiry();

    }

    /**
     * Posts the inquiry form. Only a responseCode of "0001" moves on to getVA. Any other code, or
     * a network error, shows a message and opens MainActivity.
     */
    private void getVAInquiry() {

        loadingVAInquiry = ProgressDialog.show(DebitOtpActivity.this, "Wait", "...", false, false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://bni.payment.example/OGP/api/allinquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VAInquiry: ", response.toString());
                        try {
                            JSONObject js = new JSONObject(response);

                            // With no "response" key, nothing happens except closing the progress
                            // dialog. The user stays here and OK stays disabled.
                            if (js.has("response")) {
                                JSONObject js_response = js.getJSONObject("response");
                                // optString returns "" when the key is missing, so the exact
                                // "0001" comparison below falls to the else branch.
                                responseCode = js_response.optString("responseCode");

                                if (responseCode.equals("0001")) {
                                    getVA();

                                } else {
                                    Toast.makeText(DebitOtpActivity.this, "Proses Inquiry belum berhasil, coba sesaat lagi. ya ! ", Toast.LENGTH_LONG).show();

                                    // MainActivity is opened without finishing this activity.
                                    Intent intent = new Intent(DebitOtpActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Placed after the try block, so the dialog is closed on every path
                        // through onResponse, including a JSONException.
                        loadingVAInquiry.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingVAInquiry.dismiss();
                        Log.e(LOG, "Error VAInquiry: " + error.getMessage());

                        //This indicates that the reuest has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            // Error indicating that there was an Authentication Failure while performing the request
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                            // Indicates that the server responded with a error response
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                            // Indicates that there was network error while performing the request
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                            // Indicates that the server response could not be parsed
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                        // Every error type, including ones with no matching message, ends by
                        // opening MainActivity.
                        Intent intent = new Intent(DebitOtpActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("kamu", "" + getRek);
                params.put("naku", "" + getVABNI);
                params.put("bangmu", "009");
                params.put("token", "" + token);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(DebitOtpActivity.this).addToRequestQueue(postRequest, tag_json_obj);

    }

    /**
     * Posts the payment. On "0001" it runs two background posts in sequence: first a log of the
     * transfer, then, only if the log reply contains "success", the balance update.
     */
    private void getVA() {

        loadingVA = ProgressDialog.show(DebitOtpActivity.this, "Wait", "...", false, false);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://bni.payment.example/OGP/api/allpayment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());
                        try {
                            JSONObject js = new JSONObject(response);

                            if (js.has("response")) {
                                JSONObject js_response = js.getJSONObject("response");
                                responseCode = js_response.optString("responseCode");

                                // Read before the code check, and "" when missing. It is sent as
                                // txtIdReferensi in the log post.
                                customerReference = js_response.optString("customerReference");
                                Log.d(LOG, "customerReference: " + customerReference);

                                if (responseCode.equals("0001")) {

                                    HashMap<String, String> postData2 = new HashMap<>();
                                    // These values are put without the "" + prefix, so null extras
                                    // go into the map as null values.
                                    postData2.put("txtJumlah", getJumlah);
                                    postData2.put("txtVivanumber", getVABNI);
                                    postData2.put("txtVAPenerima", getNokartu);
                                    postData2.put("txtCustname", getNama);
                                    postData2.put("txtStat", "C@SHLESS TO DEBIT");
                                    postData2.put("txtIdReferensi", "" + customerReference);
                                    postData2.put("mobile", "android");
                                    PostResponseAsyncTask get = new PostResponseAsyncTask(DebitOtpActivity.this, postData2, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);
                                            // Substring test, so any reply containing "success"
                                            // counts as logged.
                                            if (s.contains("success")) {
                                                HashMap<String, String> postData2 = new HashMap<>();
                                                // New balance is the incoming balance plus the
                                                // amount. For example, "50000" and "25000" give
                                                // 75000.0, which is sent as "75000.0". A null value
                                                // throws NullPointerException and non-numeric text
                                                // throws NumberFormatException, and neither is
                                                // caught here.
                                                plus = Double.parseDouble(getSaldoMasuk) + Double.parseDouble(getJumlah);
                                                postData2.put("txtJumlah", ""+plus);
                                                postData2.put("txtEmail", email);
                                                postData2.put("mobile", "android");
                                                PostResponseAsyncTask get = new PostResponseAsyncTask(DebitOtpActivity.this, postData2, new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(String s) {
                                                        Log.d(LOG, s);
                                                        // Both the success and the failure reply of the
                                                        // update post end by opening MainActivity.
                                                        if (s.contains("success")) {
                                                            Toast.makeText(DebitOtpActivity.this, "Success, Add Debit Balance!", Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent(DebitOtpActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                        } else {
                                                            Toast.makeText(DebitOtpActivity.this, "Transfer done, but the Debit Balance was not added. Please contact the Admin !", Toast.LENGTH_SHORT).show();
                                                            Intent intent = new Intent(DebitOtpActivity.this, MainActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    }
                                                });
                                                get.execute("https://cashless.payment.example/ic/cashless/update_saldo_masuk_debit.php");
                                            } else {
                                                Toast.makeText(DebitOtpActivity.this, "Transfer done, but the Debit Balance was not added. Please contact the Admin !", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    get.execute("https://cashless.payment.example/ic/cashless/log_cashless_to_debit.php");

                                } else {
                                    // A code other than "0001" opens the transfer-check screen
                                    // instead of MainActivity.
                                    Toast.makeText(DebitOtpActivity.this, "Request timed out, please try again soon !...! ", Toast.LENGTH_LONG).show();

                                    Intent intent = new Intent(DebitOtpActivity.this, TransferAntarBankCekActivity.class);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // Runs as soon as the background posts are started, so the progress dialog
                        // closes before the log and update replies arrive.
                        loadingVA.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingVA.dismiss();
                        // Same error handling as getVAInquiry: a message chosen by error type,
                        // then MainActivity.
                        Log.e(LOG, "Login Error: " + error.getMessage());

                        //This indicates that the reuest has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            // Error indicating that there was an Authentication Failure while performing the request
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

                            // Indicates that the server responded with a error response
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();

                            // Indicates that there was network error while performing the request
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();

                            // Indicates that the server response could not be parsed
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                        Intent intent = new Intent(DebitOtpActivity.this, MainActivity.class);
                        startActivity(intent);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("kamu", "" + token);
                params.put("naku", "" + getVABNI);
                params.put("itung", "" + getJumlah);
                params.put("kelek", "" + getNokartu);
                params.put("token", "" + UUID.randomUUID().toString());
                return params;
            }
        };
        // Zero retries keeps the payment from being sent a second time after a timeout.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(DebitOtpActivity.this).addToRequestQueue(postRequest, tag_json_obj);

    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
