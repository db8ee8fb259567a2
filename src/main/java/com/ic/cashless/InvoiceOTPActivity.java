/*
 * Runs the one-time-code step of paying an invoice from a virtual account. It reads the payment
 * details from the launching intent and the user's name from the session preferences, then checks
 * the typed code against a remote service. Only when that check reports success does getVA post
 * the payment through Volley, and only a payment reply of 200 leads on to the invoice update. A
 * five-minute countdown hides the resend link until it ends, and the resend dialog asks for a new
 * code and restarts the countdown on success. The OK button is disabled while a check or payment
 * is pending, and the responseCode field carries the payment result from the Volley handler to the
 * final button state.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceOTPActivity extends AppCompatActivity {
    /**
     * Holds the running countdown so onDestroy can cancel it. A successful resend replaces it with
     * a new timer.
     */
    private CountDownTimer countDownTimer;
    final String LOG = InvoiceOTPActivity.class.getSimpleName();
    String tag_json_obj = "json_obj_req";
    EditText etValidasiOTPSms;
    Button btnOK;
    TextView tvPesan, tvKirimUlang, tvHitung, tvPesanOTP;
    /**
     * These are filled from the intent extras in onCreate and read later by the request parameter
     * maps. Each stays null when its extra is absent.
     */
    String getJumlah, getVADari, getVABnike, getNamaKe, getKeterangan, getToken, getVABniDari;
    String getNomorInvoice, getTelepon;
    SharedPreferences pref;
    private ProgressDialog loadingsms;
    String otpsms;
    String email, nik, nama;
    String today;
    /**
     * Set from the payment reply in getVA and read at the end of that handler to decide whether
     * btnOK is re-enabled. It starts as null and keeps its earlier value when a reply has no
     * response object.
     */
    String responseCode;
    /**
     * Shown while the payment request is pending and dismissed by both Volley callbacks.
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
            // The dialog is not cancellable, so the user must press its button; onCreate keeps
            // setting up the screen behind it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finishing and restarting with getIntent() relaunches this activity with the
                    // same extras, so the connectivity check runs again.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        //get date time
        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        //get session data login
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        // pengambilan data dari sharedPreference
        Log.d(LOG, pref.getString("nama", ""));
        // Missing keys fall back to empty strings, so nama goes into the resend request as an
        // empty user value rather than null.
        nik = pref.getString("identity_card", "");
        email = pref.getString("email", "");
        nama = pref.getString("nama", "");
        //get bundle
        Bundle extras = getIntent().getExtras();
        // The payment values come only from these extras. With no extras they stay null and the
        // code continues after starting Menu2cActivity.
        if (extras != null) {
            getJumlah = (String) extras.get("KirimJumlah");
            getVADari = (String) extras.get("KirimVADari");
            getVABniDari = (String) extras.get("KirimVABniDari");
            getVABnike = (String) extras.get("KirimVABniKe");
            getNamaKe = (String) extras.get("KirimNamaKe");
            getKeterangan = (String) extras.get("KirimKeterangan");
            getToken = (String) extras.get("KirimToken");

            getNomorInvoice = (String) extras.get("KirimNomorInvoice");
            getTelepon = (String) extras.get("KirimTelepon");

            Log.d(LOG, "getJumlah: " + getJumlah);
            Log.d(LOG, "getVADari: " + getVADari);
            Log.d(LOG, "getVABniDari: " + getVABniDari);
            Log.d(LOG, "getVABnike: " + getVABnike);
            Log.d(LOG, "getNamaKe: " + getNamaKe);
            Log.d(LOG, "getKeterangan: " + getKeterangan);
            // Logs only whether a token is present, never its value.
            Log.d(LOG, "getToken: " + (getToken != null ? "***" : null));
            Log.d(LOG, "getNomorInvoice: " + getNomorInvoice);
            Log.d(LOG, "getTelepon: " + getTelepon);

        } else {
            Toast.makeText(InvoiceOTPActivity.this, "Gagal,", Toast.LENGTH_SHORT).show();
            Intent INF = new Intent(InvoiceOTPActivity.this, Menu2cActivity.class);
            startActivity(INF);
        }
        etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        //TextView OTP
        tvKirimUlang = (TextView) findViewById(R.id.tvKirimUlang);
        tvHitung = (TextView) findViewById(R.id.tvHitung);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);
        // set text message
        tvPesanOTP.setText("- Kami telah mengirimkan Kode OTP ke nomor telepon " + getTelepon + ", Jika belum menerima Kode OTP, klik 'Kirim ulang Kode OTP'");
        //hitung
        countDownTimer = new CountDownTimer(300000, 1000) {

            // Called about once per second over 300000 ms. Integer division truncates, so the
            // first tick shows 300 and 4500 ms left shows 4.
            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Tunggu pesan Kode OTP : " + millisUntilFinished / 1000);
            }

            // When five minutes have passed, the countdown text is hidden and the resend link
            // appears, so a new code can only be asked for after the timer runs out.
            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }

        }.start();
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //alert dialog custom
                final AlertDialog dialog = new AlertDialog.Builder(InvoiceOTPActivity.this)
                        .setView(R.layout.dialog_otp)
                        .create();
                dialog.show();
                // The views of the custom layout are looked up after show(), because before that
                // the dialog has no inflated content to search.
                ImageButton close = dialog.findViewById(R.id.bt_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Accessing views from the custom layout
                TextView tvPesanDialog = dialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send the OTP Code to  " + getTelepon + ".Use for verification");

                Button btnWhatsapp = dialog.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks the code service to send a new code to the same phone number from
                        // the intent. The message body is left empty and the other fields carry
                        // fixed values.
                        Map<String, String> params = new HashMap<>();
                        params.put("nohp", "" + getTelepon);
                        params.put("app", "BALIPAY");
                        params.put("jenis", "OTP");
                        params.put("isi", "");
                        params.put("user", "" + nama);
                        params.put("via", "wa");
                        AsyncResponse asyncResponse = new AsyncResponse() {
                            @Override
                            public void processFinish(String output) {//this you will received result fired from async class  of onPostExecute(result) method.
                                Log.d(LOG, output);
                                JSONObject jObj;
                                try {
                                    jObj = new JSONObject(output.toString());
                                    String succes_val = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    // The status is matched as a substring, so any status text
                                    // containing "true" counts as success. Success starts a fresh
                                    // five-minute countdown, which hides the resend link again.
                                    if (succes_val.contains("true")) {
                                        countDownTimer = new CountDownTimer(300000, 1000) {

                                            public void onTick(long millisUntilFinished) {
                                                tvHitung.setVisibility(View.VISIBLE);
                                                tvKirimUlang.setVisibility(View.GONE);
                                                tvHitung.setText("Tunggu pesan Kode OTP : " + millisUntilFinished / 1000);
                                            }

                                            public void onFinish() {
                                                tvHitung.setVisibility(View.GONE);
                                                tvKirimUlang.setVisibility(View.VISIBLE);
                                            }

                                        }.start();

                                    } else {
                                        // Failure shows the server's message as is.
                                        Toast.makeText(InvoiceOTPActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };

                        PostResponseAsyncTask task = new PostResponseAsyncTask(InvoiceOTPActivity.this, params, asyncResponse);
                        task.execute("https://otp.vendor.example/otp/api/regis");
                        // The dialog closes as soon as the request is started, before any reply
                        // arrives.
                        dialog.dismiss();
                    }
                });
                //end btn whatsApp
            }
        });
        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops before any network call when the typed code fails the local checks.
                if (!validateOTPSMS()) {
                    return;
                }
                // set disable btn OK
                btnOK.setEnabled(false);
                // matikan tombol ok
                Map<String, String> params = new HashMap<>();
                params.put("nohp", "" + getTelepon);
                params.put("otp", "" + etValidasiOTPSms.getText().toString());
                params.put("app", "BALIPAY");
                AsyncResponse asyncResponse = new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {//this you will received result fired from async class  of onPostExecute(result) method.
                        Log.d(LOG, output);
                        JSONObject jObj;
                        try {
                            jObj = new JSONObject(output.toString());
                            String succes_val = jObj.getString("status");
                            String message = jObj.getString("message");
                            // On success the button stays disabled while getVA posts the payment,
                            // so no second check or payment can be started from this screen during
                            // that time.
                            if (succes_val.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                //set disable btn OK
                                btnOK.setEnabled(false);
                                getVA();
                            } else {
                                // A rejected code shows the server's message and re-enables OK for
                                // another try.
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + message);
                                btnOK.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            // Reached when the reply is not JSON or lacks status or message. OK is
                            // re-enabled so the user can retry.
                            e.printStackTrace();
                            tvPesan.setVisibility(View.VISIBLE);
                            tvPesan.setText("Gagal memeriksa Kode OTP, silahkan coba lagi");
                            btnOK.setEnabled(true);
                        }
                    }
                };
                PostResponseAsyncTask task = new PostResponseAsyncTask(InvoiceOTPActivity.this, params, asyncResponse);
                task.execute("https://otp.vendor.example/otp/api/cekotp");
            }
        });
    }

    /**
     * The input is trimmed first, so only inner spaces are rejected: " 12 34 " trims to "12 34"
     * and fails, while " 1234 " passes. An all-space entry trims to empty and gets the empty-code
     * message. There is no length or digit check.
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

    private void getVA() {
        // Neither cancellable nor dismissable by touch, so the user cannot leave the screen while
        // the payment is pending.
        loadingVA = ProgressDialog.show(InvoiceOTPActivity.this, "Tunggu", "...", false, false);
        // Posts the payment as form fields built in getParams. Volley delivers both callbacks on
        // the main thread, so they can touch views and show toasts directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://bank.vendor.example/CSS/api/CToCv2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                //showing json response
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A reply without a response object leaves the payment result unknown. The
                    // user is asked to check the balance and stays on this screen.
                    if (jsonResponse.has("response")) {
                        JSONObject jsonResponse2 = jsonResponse.getJSONObject("response");
                        // optString with a default of "" makes a missing responseCode fall into
                        // the non-200 branch instead of throwing.
                        responseCode = jsonResponse2.optString("responseCode", "");
                        if (responseCode.equals("200")) {
                            // The invoice is updated only after the payment reports 200. It sends
                            // the invoice number, the destination account, the amount and both
                            // buyer accounts.
                            Map<String, String> params = new HashMap<>();
                            params.put("txtNomorInvoice", "" + getNomorInvoice);
                            params.put("txtVA", getVABnike);
                            params.put("txtTotal", getJumlah);
                            params.put("txtVaPembeli", getVADari);
                            params.put("txtVaBniPembeli", getVABniDari);
                            params.put("mobile", "android");
                            AsyncResponse asyncResponse = new AsyncResponse() {
                                @Override
                                public void processFinish(String output) {//this you will received result fired from async class  of onPostExecute(result) method.
                                    Log.d(LOG, output);
                                    // The reply is matched as a substring. Either way
                                    // Menu6cActivity is started; only the toast differs.
                                    if (output.contains("success")) {
                                        Toast.makeText(InvoiceOTPActivity.this, "Berhasil, Bayar Dengan BaliPay Account", Toast.LENGTH_SHORT).show();
                                        //start back
                                        Intent intent = new Intent(InvoiceOTPActivity.this, Menu6cActivity.class);
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(InvoiceOTPActivity.this, "Gagal !, Bayar Dengan BaliPay Account", Toast.LENGTH_SHORT).show();
                                        // start back
                                        Intent intent = new Intent(InvoiceOTPActivity.this, Menu6cActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            };
                            PostResponseAsyncTask task = new PostResponseAsyncTask(InvoiceOTPActivity.this, params, asyncResponse);
                            task.execute("https://vendor-tech.example/ic/smartvillage-android/smartdesa/update_cashless_invoice.php");
                        } else {
                            //gagal
                            Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                                    "Request timed out , Silahkan coba sesaat lagi ya !  ...", Toast.LENGTH_LONG).show();
                            // A payment code other than 200 also goes to Menu6cActivity without
                            // touching the invoice.
                            Intent intent = new Intent(InvoiceOTPActivity.this, Menu6cActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                                "Status pembayaran belum diketahui, cek saldo Anda sebelum mencoba lagi", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                            "Status pembayaran belum diketahui, cek saldo Anda sebelum mencoba lagi", Toast.LENGTH_LONG).show();
                }
                // Runs after every parse outcome, including a JSONException, so the loading dialog
                // is always dismissed here.
                loadingVA.dismiss();
                // After a 200 payment OK stays disabled, so the payment cannot be sent again from
                // this screen. For any other code, or a null one, OK is enabled again.
                btnOK.setEnabled(!"200".equals(responseCode));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Login Error: " + error.getMessage());
                loadingVA.dismiss();
                // Any request failure re-enables OK before the type-specific handling below.
                btnOK.setEnabled(true);
                String errorMsg = "";
                //Handle errors
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    errorMsg = "This indicates that the request has either time out or there is no connection";

                    // Show alert message to user
                    Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                    /*
                    * Here you can do something like re-trying the request or informing the user about the error
                    * here the request can be retried
                    * */
                    AlertDialog.Builder builder = new AlertDialog.Builder(InvoiceOTPActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage(errorMsg);
                    builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Relaunching with the same extras returns the user to the code-entry
                            // step of this payment.
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    errorMsg = "Error indicating that there was an Authentication Failure while performing the request";
                    //Error indicating that there was an Authentication Failure while performing the request
                    Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    //Indicates that the server responded with a error response
                    errorMsg = "Indicates that the server responded with a error response";
                    Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    errorMsg = "Indicates that there was network error while performing the request";
                    //Indicates that there was network error while performing the request
                    Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    errorMsg = "Indicates that the server response could not be parsed";
                    // Indicates that the server response could not be parsed
                    Toast.makeText(InvoiceOTPActivity.this.getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                }
                // back
                Intent intent = new Intent(InvoiceOTPActivity.this, Menu6cActivity.class);
                startActivity(intent);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when building the request body. Because "" + null gives the
                // text "null", any missing extra is sent as that word. The token travels in the
                // form body.
                Map<String, String> params = new HashMap<>();
                //form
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
        // With zero retries, Volley sends the payment at most once per getVA call. No reply within
        // 60000 ms reaches onErrorResponse as a TimeoutError.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens Menu6cActivity and finishes this screen. Returning true skips the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent INF = new Intent(InvoiceOTPActivity.this, Menu6cActivity.class);
            startActivity(INF);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only the timer held in the field is cancelled. Cancelling it stops ticks from updating
        // the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
