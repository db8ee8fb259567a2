/*
 * Screen that confirms a cashless-to-cashless transfer with an OTP before sending it. onCreate
 * reads the session (bearer token, phone, name, status_vanumber) from shared preferences and the
 * transfer details from the launching intent's extras. It then starts a five-minute countdown that
 * hides the resend link until it ends. Resending posts a fresh OTP request and, on success,
 * replaces countdowntimeSMS with a new timer. Confirming posts the typed code for checking and,
 * only when the reply's status contains "true", calls getDataTransfer, which posts the transfer
 * with the session bearer token. onDestroy cancels whichever timer the field holds last, and the
 * back key always returns to TransferActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashlessOTPActivity extends AppCompatActivity {
    final String LOG = CashlessOTPActivity.class.getSimpleName();
    private ProgressDialog loadingsms, loadingVA;
    String tag_json_obj = "json_obj_req";
    String responseCode;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    EditText etValidasiOTPSms;
    Button btnOK;
    String email, token_b, telepon, nama;
    TextView tvHitung, tvKirimUlang, tvPesanOTP, tvPesan;
    /**
     * Filled from the intent extras in onCreate; only getToken is sent on to the server, as the
     * transfer's reference number.
     */
    String otpsms, id_referensi, getVADari, getVAKe, getNamaKe, getJumlah, getKeterangan, getVABnike, getToken, getVABniDari, status_vanumber;

    /**
     * Set once in onCreate from the current time, as two-digit day and month, four-digit year and
     * 24-hour time.
     */
    String today;
    /**
     * Holds the most recent countdown, because a successful resend swaps in a new timer; onDestroy
     * cancels this one.
     */
    private CountDownTimer countdowntimeSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be cancelled, so TRY AGAIN is the only way out. It restarts the
        // activity with the same intent and extras. Setup below still runs while the dialog is
        // showing.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        today = dateFormat.format(date);

        // Missing session keys read as empty strings, so telepon and nama can be empty in the
        // texts and request params below.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        Log.d(LOG, pref.getString("nama", ""));
        token_b = pref.getString("token_b", "");
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        nama = pref.getString("name", "");
        status_vanumber = pref.getString("status_vanumber", "");

        // get the Intent extras
        Bundle extras = getIntent().getExtras();
        // Bundle.get returns null for an absent key, so any single missing extra leaves its field
        // null. Without extras, TransferActivity is started, but this activity is not finished and
        // setup continues.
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
            Log.d(LOG, "getVABniDari: " + getVABniDari);
            Log.d(LOG, "getVABnike: " + getVABnike);
            Log.d(LOG, "getNamaKe: " + getNamaKe);
            Log.d(LOG, "getKeterangan: " + getKeterangan);
            Log.d(LOG, "getToken: " + getToken);
        } else {
            Toast.makeText(this, "Gagal,", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(CashlessOTPActivity.this, TransferActivity.class);
            startActivity(i);
        }

        etValidasiOTPSms = findViewById(R.id.etValidasiOTPSms);
        tvPesan = findViewById(R.id.tvPesan);
        tvKirimUlang = findViewById(R.id.tvKirimUlang);
        tvHitung = findViewById(R.id.tvHitung);

        tvPesanOTP = findViewById(R.id.tvPesanOTP);
        tvPesanOTP.setText("- We have sent an OTP Code to the phone number " + telepon +
                ", If you haven't received the OTP Code, click 'Resend OTP Code'");

        // 300000 ms ticking every 1000 ms gives five minutes. The shown seconds use integer
        // division, so 299500 ms left displays 299. The resend link is hidden on every tick and
        // shown only in onFinish.
        countdowntimeSMS = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Wait for the OTP Code message : " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();

        // Opens the resend dialog. Its button posts a new OTP request with via set to "wa", an
        // empty isi and the session phone and name.
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialogSMS = new AlertDialog.Builder(CashlessOTPActivity.this).setView(R.layout.dialog_otp).create();
                dialogSMS.show();

                ImageButton bt_close = dialogSMS.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialogSMS.dismiss();
                    }
                });

                TextView tvPesanDialog = dialogSMS.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send an OTP Code to " + telepon + ".Use it for verification");

                Button btnWhatsapp = dialogSMS.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("nohp", "" + telepon);
                        params.put("app", "BALIPAY");
                        params.put("jenis", "OTP");
                        params.put("isi", "");
                        params.put("user", "" + nama);
                        params.put("via", "wa");

                        PostResponseAsyncTask postTask1 = new PostResponseAsyncTask(CashlessOTPActivity.this, params, new AsyncResponse() {

                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                try {
                                    JSONObject jobj = new JSONObject(s.toString());

                                    String status = jobj.getString("status");
                                    String message = jobj.getString("message");

                                    // A successful reply restarts the five-minute wait. The resend
                                    // link is only reachable after the earlier countdown has
                                    // finished, so replacing the field does not leave a running
                                    // timer uncancelled.
                                    if (status.contains("true")) {
                                        countdowntimeSMS = new CountDownTimer(300000, 1000) {
                                            public void onTick(long millisUntilFinished) {
                                                tvHitung.setVisibility(View.VISIBLE);
                                                tvKirimUlang.setVisibility(View.GONE);
                                                tvHitung.setText("Wait for the OTP Code message : " + millisUntilFinished / 1000);
                                            }

                                            public void onFinish() {
                                                tvHitung.setVisibility(View.GONE);
                                                tvKirimUlang.setVisibility(View.VISIBLE);
                                            }
                                        }.start();
                                    } else {
                                        // Failed replies surface the server's message as a toast.
                                        // The dialog was already closed right after the request
                                        // started.
                                        Toast.makeText(CashlessOTPActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                        dialogSMS.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        postTask1.execute("https://otp.payservice.example/otp/api/regis");
                        // Closes the dialog as soon as the request is sent, without waiting for
                        // the reply.
                        dialogSMS.dismiss();
                    }
                });
            }
        });

        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An invalid code stops here, with the error already set on the input field, and
                // no request is made.
                if (!validateOTPSMS()) {
                    return;
                }

                // The code is sent exactly as typed. validateOTPSMS only trims its own copy, so
                // surrounding spaces reach the server.
                final Map<String, String> params1 = new HashMap<String, String>();
                params1.put("nohp", "" + telepon);
                params1.put("otp", "" + etValidasiOTPSms.getText().toString());
                params1.put("app", "BALIPAY");

                PostResponseAsyncTask postTask2 = new PostResponseAsyncTask(CashlessOTPActivity.this, params1, new AsyncResponse() {

                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject jobj = new JSONObject(s.toString());

                            String status = jobj.getString("status");
                            String message = jobj.getString("message");

                            // Only a verified code starts the transfer. The intent's KirimToken
                            // becomes the reference number, and any earlier error text is cleared.
                            if (status.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                getDataTransfer(getToken, "");

                            } else {
                                // A rejected code keeps the user here with the server's message
                                // shown under the input, so they can retype it.
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CashlessOTPActivity.this, "Failed to verify the OTP Code, please try again", Toast.LENGTH_LONG).show();
                        }

                    }
                });

                postTask2.execute("https://otp.payservice.example/otp/api/cekotp");
            }
        });
    }

    /**
     * Checks the trimmed text: " 1234 " passes, "12 34" fails on the inner space, and blank or
     * all-space input fails as empty. The local otpsms shadows the field of the same name, which
     * is left untouched.
     */
    private boolean validateOTPSMS() {
        String otpsms = etValidasiOTPSms.getText().toString().trim();

        if (otpsms.contains(" ")) {
            etValidasiOTPSms.setError("No spaces allowed");
            return false;
        }

        if (otpsms.isEmpty()) {
            etValidasiOTPSms.setError("OTP Code is empty");
            return false;
        }

        return true;
    }

    /**
     * Posts the transfer through Volley with a loading dialog shown. On a status containing "200"
     * it toasts the message and opens TransferActivity. On any other status it toasts the message
     * and stays on this screen.
     */
    private void getDataTransfer(final String kirimtrans1, final String pin) {
        final loadingDialog loadingDialog = new loadingDialog(CashlessOTPActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "https://api.payservice.example/apiweb/api/v1/cashless-to-cashless/transfer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response: ", response.toString());

                        try {
                            JSONObject jobj = new JSONObject(response.toString());
                            String message = jobj.getString("message");
                            String status = jobj.getString("status");

                            // The substring check also accepts values like "2000" or "200 OK".
                            // Both branches show the server message.
                            if (status.contains("200")) {
                                JSONObject dataobj = jobj.getJSONObject("data");
                                String st_code = dataobj.optString("status_code", "");
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                Intent i = new Intent(CashlessOTPActivity.this, TransferActivity.class);
                                startActivity(i);
                            } else {
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Transfer status could not be read, please check your transaction history", Toast.LENGTH_LONG).show();
                        }
                        // Runs after both the success and parse-failure paths, so the loading
                        // dialog is closed however the reply turned out.
                        loadingDialog.dismisDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Closes the loading dialog first, so every error type below ends with it
                        // dismissed.
                        loadingDialog.dismisDialog();
                        Log.e(LOG, "Login Error: " + error.getMessage());
                        // Each Volley error subclass gets its own toast. An error of another type
                        // only dismisses the dialog and logs.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            // An authentication failure wipes the whole session file synchronously
                            // with commit, then sends the user to LoginActivity.
                            editor = pref.edit();
                            editor.clear();
                            editor.commit();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> customHeader = new HashMap<String, String>();
                customHeader.put("Authorization", "Bearer " + token_b);

                // only header names are logged, the bearer token stays out of the log
                Log.i("LOG", "customHeaders: " + customHeader.keySet());
                return customHeader;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("reference_no", "" + kirimtrans1);
                params.put("pin", "");
                params.put("status_vanumber", "" + status_vanumber);

                Log.i("LOG", "params: " + params);

                return params;
            }

        };

        // A 60-second timeout with zero retries means one attempt only, so the backoff multiplier
        // has no effect. A slow transfer therefore surfaces as a TimeoutError rather than being
        // resent.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Sends the request through AppSingleton's request queue, under the tag_json_obj tag.
        AppSingleton.getInstance(CashlessOTPActivity.this.getApplicationContext()).addToRequestQueue(postRequest, tag_json_obj);
    }

    @Override
    protected void onDestroy() {
        // Stops the latest countdown, so it does not keep updating views after the activity is
        // gone.
        if (countdowntimeSMS != null) {
            countdowntimeSMS.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always leads to TransferActivity and closes this screen. Returning true consumes
        // the key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(CashlessOTPActivity.this, TransferActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
