/*
 * Runs the OTP check and then the payment for one bill. onCreate reads the user's name and phone
 * from the session and the payment details from the intent extras into fields. It then starts the
 * resend countdown and wires the resend link and the OK button. The resend dialog posts a WhatsApp
 * resend request and restarts the countdown when it succeeds. OK checks the code with the OTP
 * service, and only a "true" status leads to getVA. getVA sends the transfer and, on bank code
 * "200", posts the invoice number to mark it paid, while btnOK's enabled state and responseCode
 * decide whether the user may try again.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.Menu2cActivity;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP step for paying a bill (pay-later invoice) from CashlessBayarTagihanInvoiceDetailActivity:
 * checks the OTP sent to the user's phone, moves the amount from the buyer's account to the
 * seller's and marks the invoice paid.
 */
public class Invoice2OTPActivity extends AppCompatActivity {
    /**
     * Holds the latest timer made by startHitung, so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;
    final String LOG = Invoice2OTPActivity.class.getSimpleName();
    String tag_json_obj = "json_obj_req";
    EditText etValidasiOTPSms;
    Button btnOK;
    TextView tvPesan, tvKirimUlang, tvHitung, tvPesanOTP;
    /**
     * Filled from the extras in onCreate; getVA sends getJumlah, getVABnike, getKeterangan,
     * getVABniDari and getToken, and the marking step sends getNomorInvoice. Each is prefixed with
     * "" when sent, so a missing extra goes out as the text null.
     */
    String getJumlah, getVADari, getVABniDari, getVAKe, getVABnike, getNamaKe, getKeterangan, getToken;
    String getNomorInvoice;
    SharedPreferences pref;
    String nama, telepon;
    String responseCode;
    /**
     * Shown by getVA and dismissed by both of its listeners.
     */
    private ProgressDialog loadingVA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);
        //force portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //set tool bar jadi  action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //add back arrow  action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //jika tidak ada koneksi internet / wifi
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    // getIntent() still returns this activity's intent after finish(), so the
                    // restarted screen gets the same extras.
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        //get session data login
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("nama", ""));
        nama = pref.getString("nama", "");
        // The bill screen sent the OTP to this number, the extras carry no phone.
        telepon = pref.getString("telephone_number", "");
        //get bundle
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is cast to String, so an extra stored under one of these keys with
            // another type would throw ClassCastException here.
            getJumlah = (String) extras.get("KirimJumlah");
            getVADari = (String) extras.get("KirimVADari");
            getVABniDari = (String) extras.get("KirimVABniDari");
            getVAKe = (String) extras.get("KirimVAKe");
            getVABnike = (String) extras.get("KirimVABniKe");
            getNamaKe = (String) extras.get("KirimNamaKe");
            getKeterangan = (String) extras.get("KirimKeterangan");
            getToken = (String) extras.get("KirimToken");
            getNomorInvoice = (String) extras.get("KirimNomorInvoice");

            Log.d(LOG, "getJumlah: " + getJumlah);
            Log.d(LOG, "getVADari: " + getVADari);
            Log.d(LOG, "getVABniDari: " + getVABniDari);
            Log.d(LOG, "getVAKe: " + getVAKe);
            Log.d(LOG, "getVABnike: " + getVABnike);
            Log.d(LOG, "getNamaKe: " + getNamaKe);
            Log.d(LOG, "getKeterangan: " + getKeterangan);
            // Only whether a token is present reaches the log, never its value.
            Log.d(LOG, "getToken: " + (getToken != null ? "***" : null));
            Log.d(LOG, "getNomorInvoice: " + getNomorInvoice);

        } else {
            // Without extras this opens Menu2cActivity, but the lines below still run and the
            // fields stay null.
            Toast.makeText(Invoice2OTPActivity.this, "Gagal,", Toast.LENGTH_SHORT).show();
            Intent INF = new Intent(Invoice2OTPActivity.this, Menu2cActivity.class);
            startActivity(INF);
        }
        etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        //TextView OTP
        tvKirimUlang = (TextView) findViewById(R.id.tvKirimUlang);
        tvHitung = (TextView) findViewById(R.id.tvHitung);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);
        // set text message
        tvPesanOTP.setText("- Kami telah mengirimkan Kode OTP ke nomor telepon " + telepon + ", Jika belum menerima Kode OTP, klik 'Kirim ulang Kode OTP'");
        //hitung
        startHitung();
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //alert dialog custom
                final AlertDialog dialog = new AlertDialog.Builder(Invoice2OTPActivity.this)
                        .setView(R.layout.dialog_otp)
                        .create();
                // show() must come before the findViewById calls on the dialog, because its views
                // only exist once it has been shown.
                dialog.show();
                ImageButton close = dialog.findViewById(R.id.bt_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView tvPesanDialog = dialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send the OTP Code to  " + telepon + ".Use for verification");

                Button btnWhatsapp = dialog.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks the OTP service to send a new code to the session phone over
                        // WhatsApp ("via" = "wa") with an empty "isi".
                        Map<String, String> params = new HashMap<>();
                        params.put("nohp", "" + telepon);
                        params.put("app", "BALIPAY");
                        params.put("jenis", "OTP");
                        params.put("isi", "");
                        params.put("user", "" + nama);
                        params.put("via", "wa");
                        AsyncResponse asyncResponse = new AsyncResponse() {
                            @Override
                            public void processFinish(String output) {
                                Log.d(LOG, output);
                                try {
                                    JSONObject jObj = new JSONObject(output.toString());
                                    String succes_val = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    // A status containing "true" restarts the countdown, so the
                                    // link is hidden for another five minutes. Otherwise the
                                    // server message is shown. A reply that is not JSON, or lacks
                                    // status or message, only prints a stack trace.
                                    if (succes_val.contains("true")) {
                                        startHitung();
                                    } else {
                                        Toast.makeText(Invoice2OTPActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        PostResponseAsyncTask task = new PostResponseAsyncTask(Invoice2OTPActivity.this, params, asyncResponse);
                        task.execute("https://otp.example/otp/api/regis");
                        // The dialog closes as soon as the request is started, not when the reply
                        // arrives.
                        dialog.dismiss();
                    }
                });
            }
        });
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateOTPSMS has already put an error on the field, so nothing is sent.
                if (!validateOTPSMS()) {
                    return;
                }
                // matikan tombol ok sampai ada jawaban
                btnOK.setEnabled(false);
                Map<String, String> params = new HashMap<>();
                params.put("nohp", "" + telepon);
                // The code is sent as typed; validateOTPSMS trims it only for its own check.
                params.put("otp", "" + etValidasiOTPSms.getText().toString());
                params.put("app", "BALIPAY");
                AsyncResponse asyncResponse = new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {
                        Log.d(LOG, output);
                        try {
                            JSONObject jObj = new JSONObject(output.toString());
                            String succes_val = jObj.getString("status");
                            String message = jObj.getString("message");
                            // On success the button stays disabled while getVA decides whether it
                            // comes back. A wrong code or an unreadable reply re-enables it so the
                            // user can try again.
                            if (succes_val.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                getVA();
                            } else {
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + message);
                                btnOK.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            tvPesan.setVisibility(View.VISIBLE);
                            tvPesan.setText("Gagal memeriksa Kode OTP, silahkan coba lagi");
                            btnOK.setEnabled(true);
                        }
                    }
                };
                PostResponseAsyncTask task = new PostResponseAsyncTask(Invoice2OTPActivity.this, params, asyncResponse);
                task.execute("https://otp.example/otp/api/cekotp");
            }
        });
    }

    /**
     * Five-minute wait before "Kirim ulang Kode OTP" can be tapped again.
     */
    private void startHitung() {
        // Runs 300000 ms with a tick every 1000 ms. Integer division shows whole seconds left,
        // e.g. 125400 ms left displays 125.
        countDownTimer = new CountDownTimer(300000, 1000) {

            // Every tick sets both visibilities again, so the resend link stays hidden for the
            // whole count.
            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Tunggu pesan Kode OTP : " + millisUntilFinished / 1000);
            }

            // Only when the count ends does the resend link come back in place of the counter.
            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }

        }.start();
    }

    /**
     * Trims first, so only an inner space is rejected: " 12 34 " becomes "12 34" and fails with
     * the space error, while "   " becomes "" and fails as empty. Length and digits are not
     * checked here.
     */
    private boolean validateOTPSMS() {
        String kodeOtp = etValidasiOTPSms.getText().toString().trim();
        if (kodeOtp.contains(" ")) {
            etValidasiOTPSms.setError("Tidak ada spasi yang diizinkan");
            return false;
        } else if (kodeOtp.isEmpty()) {
            etValidasiOTPSms.setError("Kode OTP Kosong");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Transfers the bill amount to the seller's account and, when the bank answers "200", marks
     * the invoice paid with update_cashless_invoice_later2.php.
     */
    private void getVA() {
        // The last argument makes the dialog non-cancelable, so only the listeners below can close
        // it.
        loadingVA = ProgressDialog.show(Invoice2OTPActivity.this, "Tunggu", "...", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://gateway.example/CSS/api/CToCv2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // Expects an outer object with a "response" object. optString gives "" when
                    // responseCode is missing, and "" is not "200".
                    if (jsonResponse.has("response")) {
                        JSONObject jsonResponse2 = jsonResponse.getJSONObject("response");
                        responseCode = jsonResponse2.optString("responseCode", "");
                        // Only bank code "200" leads to marking the invoice paid, and that reply
                        // counts as success when its text contains "success".
                        if (responseCode.equals("200")) {
                            Map<String, String> params = new HashMap<>();
                            params.put("txtNomorInvoice", "" + getNomorInvoice);
                            params.put("mobile", "android");
                            AsyncResponse asyncResponse = new AsyncResponse() {
                                @Override
                                public void processFinish(String output) {
                                    Log.d(LOG, output);
                                    if (output.contains("success")) {
                                        Toast.makeText(Invoice2OTPActivity.this, "Berhasil, Bayar Tagihan Invoice", Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent(Invoice2OTPActivity.this, Menu2cActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(Invoice2OTPActivity.this, "Failed !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            };
                            PostResponseAsyncTask task = new PostResponseAsyncTask(Invoice2OTPActivity.this, params, asyncResponse);
                            task.execute("https://server.example/ic/smartvillage-android/smartdesa/update_cashless_invoice_later2.php");
                        } else {
                            Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                                    "Request timed out , Silahkan coba sesaat lagi ya !  ...", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Invoice2OTPActivity.this, Menu6cActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                                "Status pembayaran belum diketahui, cek saldo Anda sebelum mencoba lagi", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                            "Status pembayaran belum diketahui, cek saldo Anda sebelum mencoba lagi", Toast.LENGTH_LONG).show();
                }
                loadingVA.dismiss();
                // E.g. code "200" leaves the button off, while "500" or a null responseCode turns
                // it back on.
                btnOK.setEnabled(!"200".equals(responseCode));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error closes the dialog, re-enables the button and ends in
                // Menu6cActivity. An error of none of the five tested types gets no toast.
                Log.e(LOG, "Error: " + error.getMessage());
                loadingVA.dismiss();
                btnOK.setEnabled(true);
                // Volley's NoConnectionError is a subclass of NetworkError, so this test must come
                // before the NetworkError branch or that branch would catch it.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(Invoice2OTPActivity.this.getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                Intent intent = new Intent(Invoice2OTPActivity.this, Menu6cActivity.class);
                startActivity(intent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sends these six form fields. getVAKe, getVADari and getNamaKe are read from the
                // extras but never sent.
                Map<String, String> params = new HashMap<>();
                params.put("payment_amount", "" + getJumlah);
                params.put("virtual_account", "" + getVABnike);
                params.put("description", "" + getKeterangan);
                params.put("vapermata", "" + getVABniDari);
                params.put("token", "" + getToken);
                params.put("app", "BALIPAY");
                return params;
            }
        };
        // 60 second timeout, no retries
        int socketTimeout = 60000;
        // With zero retries Volley makes a single attempt, so a slow gateway reply does not cause
        // the transfer to be posted again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // Queued on the app-wide request queue under tag_json_obj.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes to CashlessBayarTagihanInvoiceActivity and finishes this screen. Returning
            // true skips the default back handling.
            Intent INF = new Intent(Invoice2OTPActivity.this, CashlessBayarTagihanInvoiceActivity.class);
            startActivity(INF);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
