/*
 * Final confirmation step of a transfer to another bank. The user enters an OTP sent to the phone
 * number from the intent extras, the OTP service checks it, and only then is the balance fetched
 * and the transfer posted. Control runs from btnOK through validateOTPSMS and the OTP check to
 * getDataSaldo and then getDataTransfer, each stage started from the previous one's success
 * callback. btnOK stays disabled while a stage is in flight, and the rejection and network-error
 * branches re-enable it. A five-minute countdown hides the resend link until it runs out, and the
 * resend dialog can request a new code and restart the countdown.
 */
package com.ic.balipay;

import android.annotation.SuppressLint;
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

public class BankLainOtpActivity extends AppCompatActivity {
    final String LOG = BankLainOtpActivity.class.getSimpleName();
    /**
     * Session values are read from preferences in onCreate. h_paketcek is a fixed reserve of
     * 100000 subtracted from the active balance before the affordability check, and hasil_saldo
     * holds the last fetched active balance.
     */
    String token,h_paketcek = "100000",hasil_saldo,today,nama,email,telepon,vabni,status_vanumber;
    /**
     * Transfer details copied from the intent extras. They stay null when no extras arrive, and
     * getJumlah and getBiayaTransfer must parse as numbers for getDataSaldo to go on.
     */
    String getTelephoneNumber,getNamaBank,getKode,getNama,getRek,getBiayaTransfer,getKeterangan,getJumlah,getToken,getVAP,getVABNI;


    Button btnOK;
    TextView tvHitung,tvKirimUlang,tvPesan,tvPesanOTP;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    EditText etValidasiOTPSms;

    /**
     * saldoVA2 is the spendable balance after the reserve, and JumlahTransferPlus is the amount
     * plus the fee. Both are recomputed on each balance fetch.
     */
    Double saldoVA2,JumlahTransferPlus;
    /**
     * Holds the most recently started OTP countdown so onDestroy can cancel it.
     */
    CountDownTimer countDownTimer;

    /**
     * Volley request tag used by getDataTransfer; getDataSaldo passes the same text as a literal.
     */
    String tag_json_obj = "json_obj_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_lain_otp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a network, a non-cancelable dialog offers only TRY AGAIN, which finishes and
        // relaunches this activity with the same intent and extras. The rest of onCreate still
        // runs underneath the dialog.
        if(!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
            builder1.setTitle("ERROR");
            builder1.setMessage("Check your internet connection and try again ?");
            builder1.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder1.setCancelable(false);
            builder1.show();
        }


        // Timestamp of when the screen opened, kept in today.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = sdf.format(new Date());

        // The session file holds the login data; token_b becomes the bearer token on both API
        // requests below.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nama", ""));
        email = pref.getString("email", "");
        nama = pref.getString("name", "");
        vabni = pref.getString("vanumberbni", "");
        telepon = pref.getString("telephone_number", "");
        token = pref.getString("token_b", "");
        status_vanumber = pref.getString("status_vanumber", "");

        // Extras come from the previous transfer screen; without them the user is sent back to
        // TransferAntarBankCekActivity.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getTelephoneNumber = (String) extras.get("KirimTelephoneNumber");
            getJumlah = (String) extras.get("KirimJumlah");
            getVAP = (String) extras.get("KirimVA");
            getVABNI = (String) extras.get("KirimVABNI");
            getRek = (String) extras.get("KirimRek");
            getNama = (String) extras.get("KirimNama");
            getKode = (String) extras.get("KirimKode");
            getNamaBank = (String) extras.get("KirimNamaBank");
            getKeterangan = (String) extras.get("KirimKeterangan");
            getToken = (String) extras.get("KirimToken");
            getBiayaTransfer = (String) extras.get("KirimBiayaTransfer");

        }
        else {
            Intent i = new Intent(BankLainOtpActivity.this, TransferAntarBankCekActivity.class);
            startActivity(i);
        }

        etValidasiOTPSms = findViewById(R.id.etValidasiOTPSms);
        tvPesan = findViewById(R.id.tvPesan);
        tvKirimUlang = findViewById(R.id.tvKirimUlang);
        tvHitung = findViewById(R.id.tvHitung);

        tvPesanOTP = findViewById(R.id.tvPesanOTP);
        // getTelephoneNumber is also the nohp sent to the OTP service, so the number shown here is
        // the one that receives and verifies codes.
        tvPesanOTP.setText("- We have sent an OTP Code to the phone number "+getTelephoneNumber+", If you haven't received the OTP Code, click 'Resend OTP Code'");

        //COUNTDOWN TIMER
        countDownTimer = new CountDownTimer(1  * 300000, 1000) {
            // The timer runs 300000 ms (five minutes) and ticks every 1000 ms, so the label counts
            // down in seconds, for example 299 after the first tick. The resend link stays hidden
            // until onFinish reveals it.
            public void onTick(final long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Wait for the OTP Code message : "+(millisUntilFinished /1000));
            }
            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();

        // The resend link becomes visible only when a countdown finishes.
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(BankLainOtpActivity.this)
                        .setView(R.layout.dialog_otp)
                        .create();
                dialog.show();

                // Views are looked up after show() because the AlertDialog inflates its layout
                // only when it is first shown; before that these lookups would return null.
                ImageButton bt_close = dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                TextView tvPesanDialog = dialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send an OTP Code to "+getTelephoneNumber+". Use it for verification");

                Button btnWhatsapp = dialog.findViewById(R.id.btnWhatsapp);

                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Request body for the OTP service: the target number, the app name, type
                        // OTP, an empty isi, the user name, and via set to wa.
                        HashMap params = new HashMap();
                        params.put("nohp", ""+ getTelephoneNumber);
                        params.put("app", "BALIPAY");
                        params.put("jenis", "OTP");
                        params.put("isi", "");
                        params.put("user", ""+ nama);
                        params.put("via", "wa");

                        PostResponseAsyncTask task = new PostResponseAsyncTask(BankLainOtpActivity.this, params, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                try {
                                    JSONObject obj = new JSONObject(s.toString());
                                    String status = obj.getString("status");
                                    String message = obj.getString("message");

                                    // Success is any status whose text contains true. It starts a
                                    // fresh five-minute countdown, which hides the resend link
                                    // again; otherwise the service message is shown.
                                    if (status.contains("true")) {
                                        countDownTimer = new CountDownTimer(1  * 300000, 1000) {
                                            public void onTick(final long millisUntilFinished) {
                                                tvHitung.setVisibility(View.VISIBLE);
                                                tvKirimUlang.setVisibility(View.GONE);
                                                tvHitung.setText("Wait for the OTP Code message : "+(millisUntilFinished /1000));
                                            }
                                            public void onFinish() {
                                                tvHitung.setVisibility(View.GONE);
                                                tvKirimUlang.setVisibility(View.VISIBLE);
                                            }
                                        }.start();
                                    } else {
                                        Toast.makeText(BankLainOtpActivity.this,"" + message , Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                        task.execute("https://otp.paydemo.example/otp/api/regis");
                        // The dialog closes as soon as the request is sent, and the response is
                        // handled later in processFinish. The dismiss in the failure branch may
                        // therefore act on a dialog that is already closed.
                        dialog.dismiss();
                    }
                });

            }
        });

        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input only sets an error on the field and leaves the button enabled.
                if(!validateOTPSMS()) {
                    return;
                }
                // Disabled before sending so repeated taps cannot start parallel OTP checks; the
                // later stages re-enable it when they reject or fail on the network.
                btnOK.setEnabled(false);

                // The OTP check sends the phone number, the entered code and the app name.
                HashMap params = new HashMap();
                params.put("nohp","" + getTelephoneNumber);
                params.put("otp", ""+ etValidasiOTPSms.getText().toString());
                params.put("app", "BALIPAY");

                PostResponseAsyncTask task = new PostResponseAsyncTask(BankLainOtpActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject obj = new JSONObject(s.toString());
                            String status = obj.getString("status");
                            String message = obj.getString("message");

                            // A true status moves on to the balance check and keeps btnOK disabled
                            // through the remaining stages.
                            if (status.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                btnOK.setEnabled(false);
                                getDataSaldo();

                            } else {
                                // A rejection shows the service's message under the field and lets
                                // the user try another code.
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText(""+ message);
                                btnOK.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            // A response that is not JSON, or that lacks status or message, lands
                            // here and only re-enables the button.
                            e.printStackTrace();
                            btnOK.setEnabled(true);
                        }

                    }
                });
                task.execute("https://otp.paydemo.example/otp/api/cekotp");
            }
        });

    }

    /**
     * Returns true when the trimmed input is not empty and contains no space. For example, '12 34'
     * fails with 'No spaces allowed', while an all-space entry trims to empty and fails as empty.
     */
    private boolean validateOTPSMS(){
        String otpINPUT = etValidasiOTPSms.getText().toString().trim();
        // checking if otpINPUT contains any white space or not
        if (otpINPUT.contains(" ")){
            etValidasiOTPSms.setError("No spaces allowed");
            return false;
        }
        if(otpINPUT.isEmpty()){
            etValidasiOTPSms.setError("OTP Code is empty");
            return false;
        }

        return true;
    }

    /**
     * Fetches the account balances with a GET. If the active balance, after the reserve, covers
     * the amount plus the fee, control passes to getDataTransfer; the other outcomes re-enable
     * btnOK. The loading dialog is dismissed on each response or error.
     */
    private void getDataSaldo() {
        final loadingDialog loadingDialog = new loadingDialog(BankLainOtpActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://apiweb.paydemo.example/apipay/api/v1/user/belence-account", new Response.Listener<String>() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());

                try {
                    final JSONObject obj = new JSONObject(response.toString());

                    String status = obj.getString("status");
                    String message = obj.getString("message");

                    // status is matched by substring, so any status text containing 200 counts as
                    // success.
                    if (status.contains("200")) {
                        JSONObject data = new JSONObject(response).getJSONObject("data");

                        // optString returns an empty string for a missing key. Only saldo_active
                        // is used below, and an empty value makes parseDouble throw into the
                        // catch.
                        String saldo = data.optString("saldo", "");
                        String saldo_active = data.optString("saldo_active", "");
                        String saldo_pasif = data.optString("saldo_pasif", "");
                        String kaya = data.optString("kaya", "");
                        String poin = data.optString("poin", "");
                        String andaru = data.optString("andaru", "");
                        String bni = data.optString("bni", "");
                        String bca = data.optString("bca", "");
                        String permata = data.optString("permata", "");
                        String bri = data.optString("bri", "");
                        String biaya_va_bca = data.optString("biaya_va_bca", "");
                        String biaya_va_permata = data.optString("biaya_va_permata", "");
                        String biaya_va_bri = data.optString("biaya_va_bri", "");
                        String biaya_tr_bca = data.optString("biaya_tr_bca", "");
                        String biaya_tr_lain = data.optString("biaya_tr_lain", "");

                        hasil_saldo = saldo_active;
                        // Worked example: saldo_active 250000 minus the 100000 reserve gives
                        // 150000. An amount of 140000 with a fee of 6500 totals 146500, which
                        // fits, so the transfer proceeds; 145000 plus 6500 gives 151500, which is
                        // refused with the toast.
                        saldoVA2 = Double.parseDouble(hasil_saldo) - Double.parseDouble(h_paketcek);
                        JumlahTransferPlus = Double.parseDouble(getJumlah) + Double.parseDouble(getBiayaTransfer);

                        if (saldoVA2 < JumlahTransferPlus){
                            btnOK.setEnabled(true);
                            Toast.makeText(BankLainOtpActivity.this,"Insufficient balance for transfer amount and transfer fees" , Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            // getToken from the extras is sent as the transfer's reference number.
                            getDataTransfer("" + getToken, "");
                        }

                    } else {
                        btnOK.setEnabled(true);
                        Toast.makeText(getApplicationContext(), "" + message,  Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException | NumberFormatException | NullPointerException e) {
                    // NumberFormatException covers a non-numeric balance or amount, and
                    // NullPointerException covers a missing getJumlah or getBiayaTransfer extra.
                    // Both end like a rejected response.
                    e.printStackTrace();
                    btnOK.setEnabled(true);
                }
                // Placed after the try/catch so the loading dialog closes on success, rejection
                // and exception alike.
                loadingDialog.dismisDialog();

            }}, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                btnOK.setEnabled(true);
                // NoConnectionError is tested before NetworkError because Volley makes it a
                // subclass of NetworkError, so it would otherwise get the generic network message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    // An authentication failure wipes the whole session file with a synchronous
                    // commit and opens the login screen, so the stored token is gone before the
                    // user logs in again.
                    editor = pref.edit();
                    editor.clear();
                    editor.commit();
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }

        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Both requests authenticate with the session's token_b value as a bearer token;
                // only the header names are logged.
                headers.put("Authorization", "Bearer "+token);
                Log.i("LOG", "customHeaders: "+headers.keySet());
                return headers;
            }
        };

        // A 60-second timeout with zero retries means Volley sends the request once and does not
        // hit a slow server again on its own.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * Posts the transfer with the given reference number and shows the server's message. On
     * success it opens TransferAntarBankCekActivity; btnOK is re-enabled on a rejection and on
     * network errors.
     */
    private void getDataTransfer(final String reference_no, final String pin){

        final loadingDialog loadingDialog = new loadingDialog(BankLainOtpActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://apiweb.paydemo.example/apipay/api/v1/cashless-to-bank/transfer", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response: ", response.toString());

                try {
                    JSONObject obj = new JSONObject(response.toString());

                    String status = obj.getString("status");
                    String message = obj.getString("message");

                    // As with the balance call, success means the status text contains 200.
                    if (status.contains("200")) {
                        JSONObject data = obj.getJSONObject("data");

                        String status_code = data.optString("status_code", "");

                        Toast.makeText(getApplicationContext(), ""+ message,  Toast.LENGTH_LONG).show();
                        // This screen is not finished after the next activity starts, so it stays
                        // on the back stack.
                        Intent i = new Intent(BankLainOtpActivity.this, TransferAntarBankCekActivity.class);
                        startActivity(i);
                    } else {
                        btnOK.setEnabled(true);
                        Toast.makeText(getApplicationContext(), ""+ message,  Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                loadingDialog.dismisDialog();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                // Network failures are logged under a login error label, and the branches below
                // match the handling in getDataSaldo.
                Log.e(LOG,"Login Error: " + error.getMessage());
                btnOK.setEnabled(true);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    editor = pref.edit();
                    editor.clear();
                    editor.commit();
                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(i);
                    Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer "+token);
                Log.i("LOG", "customHeaders: "+headers.keySet());
                return headers;
            }

            // Volley sends these as form fields in the POST body: the reference number, the pin
            // and the session's status_vanumber.
            @Override
            protected Map<String, String> getParams() {
                // Posting transfer params
                Map<String, String> params = new HashMap<>();
                params.put("reference_no", ""+ reference_no);
                params.put("pin", ""+ "");
                params.put("status_vanumber", ""+ status_vanumber);

                Log.i("LOG", "params: "+params);
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns to TransferAntarBankCekActivity and finishes this screen. Returning
        // true consumes the key so the default back handling does not also run.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) //Override Back
        {
            Intent i = new Intent(BankLainOtpActivity.this, TransferAntarBankCekActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick calls from touching this screen's views after it is
        // destroyed. Only the timer currently held in the field is cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
