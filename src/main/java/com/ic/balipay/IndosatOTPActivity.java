/*
 * Verifies a one-time code typed by the user and then runs a chain of POST requests that move an
 * amount and record an order. onCreate reads session values and intent extras, then starts two
 * lookups whose replies fill the kode_agen and va_agen fields. The user can ask for a code, which
 * starts a five-minute countdown, and the OK button posts the typed code. If the code check
 * succeeds, getVA posts the first transfer, and only a responseCode of "200" leads to getVA2.
 * getVA2 reads the looked-up agent fields, so it depends on both lookups having answered first;
 * its success runs an insert post and then an update post.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndosatOTPActivity extends AppCompatActivity {
    /**
     * Set only after a successful code request and cancelled in onDestroy; it stays null if no
     * code was ever requested.
     */
    private CountDownTimer countDownTimer;
    final String LOG = IndosatOTPActivity.class.getSimpleName();
    TextInputLayout input_layout_validasi_otp_sms;
    EditText etValidasiOTPSms;
    TextView tvPesan,tvPesanOTP,tvRequestOTPSms, tvOTPSms;
    Button btnOK;
    /**
     * Each dialog is shown when its request starts and dismissed from that request's listeners, so
     * the user cannot work the screen while a call is pending.
     */
    private ProgressDialog loadingVA2, loadingAgen1,loadingAgen2,loadingVA,loadingsms;
    /**
     * kode_agen1/2 and va_agen1/2 stay null until their lookup reply is parsed. After parsing they
     * hold either the server values or "" if the reply could not be read.
     */
    String agen1, agen2, kode_agen1, kode_agen2, va_agen1, va_agen2,getVABnike;
    String nomor, slide_poto1, slide_poto2, slide_poto3, slide_poto4, id_services, judul,
            keterangan, harga, getVADari,getVABniDari,getVAKe, getJumlah, getToken, otpsms;
    /**
     * responseCode is written by both getVA and getVA2. After its try block, getVA reads it to
     * decide whether btnOK is enabled again.
     */
    String email, telepon, responseCode,getNamaKe,getKeterangan,name;
    /**
     * Passed as the tag with every request added to the shared queue.
     */
    String tag_json_obj = "json_obj_req";
    SharedPreferences pref;
    /**
     * Filled once in onCreate with the local time, formatted day first as dd/MM/yyyy HH:mm:ss.
     */
    String today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Sends the service fields back with the intent. The "" + prefix turns a null field into
        // the text "null", so the receiver always gets a String. Unlike the back key, this path
        // does not finish this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(IndosatOTPActivity.this, IndosatActivity.class);
                i.putExtra("id_services", "" + id_services);
                i.putExtra("judul", "" + judul);
                i.putExtra("keterangan", "" + keterangan);
                i.putExtra("harga", "" + harga);
                i.putExtra("nomor", "" + nomor);
                i.putExtra("slide_poto1", "" + slide_poto1);
                i.putExtra("slide_poto2", "" + slide_poto2);
                i.putExtra("slide_poto3", "" + slide_poto3);
                i.putExtra("slide_poto4", "" + slide_poto4);
                startActivity(i);

            }
        });
        // The dialog cannot be cancelled, so TRY AGAIN is the only way out, and it restarts the
        // activity with the same intent. The setup below still runs while the dialog is shown.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setMessage("Check your internet connection and try again ?");
            alertDialogBuilder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    finish();
                    startActivity(getIntent());

                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        // All user values come from the private session preferences; a missing key yields ""
        // rather than null.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        email = pref.getString("email", "");
        // telepon is the number that the code is sent to and checked against, and it is also shown
        // in both messages.
        telepon = pref.getString("telephone_number", "");
        agen1 = pref.getString("agen1", "");
        agen2 = pref.getString("agen2", "");
        name = pref.getString("name", "");

        // Each extra is cast to String, so an absent key gives null and a non-String value would
        // throw ClassCastException.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getJumlah = (String) extras.get("KirimJumlah");
            getVADari = (String) extras.get("KirimVADari");
            getVABniDari = (String) extras.get("KirimVABniDari");
            getVAKe = (String) extras.get("KirimVAKe");
            getVABnike = (String) extras.get("KirimVABniKe");
            getNamaKe = (String) extras.get("KirimNamaKe");
            getKeterangan = (String) extras.get("KirimKeterangan");
            getToken = (String) extras.get("KirimToken");
            id_services = (String) extras.get("id_services");
            judul = (String) extras.get("judul");
            keterangan = (String) extras.get("keterangan");
            harga = (String) extras.get("harga");
            nomor = (String) extras.get("nomor");
            slide_poto1 = (String) extras.get("slide_poto1");
            slide_poto2 = (String) extras.get("slide_poto2");
            slide_poto3 = (String) extras.get("slide_poto3");
            slide_poto4 = (String) extras.get("slide_poto4");

            Log.d(LOG, "getJumlah: " + getJumlah);
            Log.d(LOG, "getVADari: " + getVADari);
            Log.d(LOG, "getVAKe: " + getVAKe);
            Log.d(LOG, "getNamaKe: " + getNamaKe);
            Log.d(LOG, "getKeterangan: " + getKeterangan);

            // Both lookups run only when extras exist and go out together. Their replies can
            // arrive in either order, and getVA2 later needs both.
            getDataAgen1();
            getDataAgen2();

        } else {
            // When there are no extras, the return activity is started, but this one is not
            // finished, so the view setup below still runs.
            Toast.makeText(this, "Failed,", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(this, IndosatActivity.class);
            startActivity(i);
        }

        //OTP SMS
        input_layout_validasi_otp_sms = findViewById(R.id.input_layout_validasi_otp_sms);
        etValidasiOTPSms = findViewById(R.id.etValidasiOTPSms);
        tvPesan = findViewById(R.id.tvPesan);
        tvPesanOTP = findViewById(R.id.tvPesanOTP);
        tvPesanOTP.setText("- Check OTP Code om your number phone : "+telepon+"\n if you havent received it, click 'Request Code OTP' ");
        tvOTPSms = findViewById(R.id.tvOTPSms);
        tvRequestOTPSms = findViewById(R.id.tvRequestOTPSms);

        tvRequestOTPSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog must be shown before findViewById is called on it, because
                // AlertDialog builds its content only on show(). Called earlier, the lookups below
                // would return null.
                AlertDialog dialog = new AlertDialog.Builder(IndosatOTPActivity.this)
                        .setView(R.layout.dialog_otp).create();
                dialog.show();

                final ImageButton bt_close = (ImageButton)dialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                TextView tvPesanDialog = (TextView)dialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send the OTP code to "+telepon+".Use the code for verification");
                final Button btnWhatsapp = (Button)dialog.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Request body for sending a code: the phone number, the user's name,
                        // "OTP" as jenis, "wa" as via and an empty isi.
                        final HashMap<String, String> params_kabar = new HashMap<>();
                        params_kabar.put("nohp","" + telepon);
                        params_kabar.put("app","BALIPAY");
                        params_kabar.put("jenis", "OTP");
                        params_kabar.put("isi", "");
                        params_kabar.put("user",""+name);
                        params_kabar.put("via", "wa");
                        // The posted reply text reaches processFinish. It must be a JSON object
                        // with both status and message, or getString throws and the reply is only
                        // printed.
                        PostResponseAsyncTask kirim_kabar = new PostResponseAsyncTask(IndosatOTPActivity.this, params_kabar, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                try {
                                    JSONObject jObj = new JSONObject(s.toString());
                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    // contains is a substring test, so a status of "true" passes
                                    // and so does any longer text that includes it.
                                    if (status.contains("true")) {
                                        // Runs 300000 ms (five minutes) with a tick every 1000 ms.
                                        // Each tick hides the request link and shows the remaining
                                        // whole seconds; for example, 299000 ms left shows 299.
                                        // The link only comes back in onFinish.
                                        countDownTimer = new CountDownTimer(300000 ,1000){

                                            @Override
                                            public void onTick(long l) {
                                                tvOTPSms.setVisibility(View.VISIBLE);
                                                tvRequestOTPSms.setVisibility(View.GONE);
                                                tvOTPSms.setText("Request Code OTP: "+l/1000);
                                            }
                                            @Override
                                            public void onFinish() {
                                                tvOTPSms.setVisibility(View.GONE);
                                                tvRequestOTPSms.setVisibility(View.VISIBLE);
                                            }

                                        }.start();
                                    } else {
                                        Toast.makeText(IndosatOTPActivity.this, ""+ message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        String urlKirimOtp = "https://otp.paygate.example/otp/api/regis";
                        kirim_kabar.execute(urlKirimOtp);
                        // The dialog closes as soon as the post is queued, without waiting for the
                        // reply.
                        dialog.dismiss();

                    }
                });
            }
        });


        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateOTPSMS()) {
                    return;
                }
                // Disabled before posting so a second tap cannot send the code twice. Only the
                // failure branches below turn it back on.
                btnOK.setEnabled(false);

                // The typed code is sent as entered, while validateOTPSMS checked a trimmed copy.
                final HashMap<String, String> params_otp = new HashMap<>();
                params_otp.put("nohp", "" + telepon);
                params_otp.put("otp", "" + etValidasiOTPSms.getText().toString());
                params_otp.put("app", "BALIPAY");
                PostResponseAsyncTask cek_otp = new PostResponseAsyncTask(IndosatOTPActivity.this, params_otp,
                        new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                try {
                                    JSONObject jObj = new JSONObject(s.toString());
                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");
                                    // On success the button stays disabled and the transfer
                                    // starts. On any other status, the server message is shown and
                                    // the user may retry.
                                    if (status.contains("true")) {
                                        tvPesan.setVisibility(View.GONE);
                                        tvPesan.setText("");
                                        btnOK.setEnabled(false);
                                        getVA();
                                    } else {
                                        tvPesan.setVisibility(View.VISIBLE);
                                        tvPesan.setText("" + message);
                                        btnOK.setEnabled(true);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(IndosatOTPActivity.this, "Failed to check OTP code, please try again", Toast.LENGTH_LONG).show();
                                    btnOK.setEnabled(true);
                                }
                            }

                        });

                String urlCekOtp = "https://otp.paygate.example/otp/api/cekotp";
                cek_otp.execute(urlCekOtp);
            }
        });

    }

    // validasi text
    private boolean validateOTPSMS() {
        // The text is trimmed first, so only inner spaces reach the space check. For example, "
        // 1234 " passes as "1234", while "12 34" is rejected. An all-space entry trims to "" and
        // fails the empty check. Passing clears any earlier error shown on the layout.
        String kodeOtp = etValidasiOTPSms.getText().toString().trim();
        if (kodeOtp.contains(" ")) {
            input_layout_validasi_otp_sms.setError("A space is not allowed");
            return false;
        } else if (kodeOtp.isEmpty()) {
            input_layout_validasi_otp_sms.setError("OTP CODE is empty");
            return false;
        } else {
            input_layout_validasi_otp_sms.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Posts the transfer built in getParams, behind a dialog that cannot be cancelled. A reply
     * whose response.responseCode is "200" hands off to getVA2. Any other code shows a failure
     * message and starts the return activity. A reply with no "response" key does nothing beyond
     * closing the dialog.
     */
    private void getVA() {
        loadingVA = ProgressDialog.show(this, "Wait", "......", false, false);
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://bank.paygate.example/CSS/api/CToCv2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("response")) {

                        JSONObject rsp = jObj.getJSONObject("response");
                        // optString falls back to "", so a missing code never equals "200" and
                        // takes the failure branch.
                        responseCode = rsp.optString("responseCode", "");
                        if (responseCode.equals("200")) {
                            getVA2();
                        }else {
                            Toast.makeText(getApplicationContext(), "Failed, Transfer to Indosat  ...", Toast.LENGTH_LONG).show();

                            Intent i7 = new Intent(IndosatOTPActivity.this, IndosatActivity.class);
                            startActivity(i7);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed leaves the outcome unknown, so the user is
                    // told to check the balance rather than told it failed.
                    Toast.makeText(getApplicationContext(), "Transfer status unknown, please check your balance", Toast.LENGTH_LONG).show();
                }

                loadingVA.dismiss();
                // The button stays disabled only after a "200". For example, "500" enables it. If
                // responseCode was never set, equals(null) is false and the button is also
                // enabled.
                btnOK.setEnabled(!"200".equals(responseCode));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The instanceof checks run in order and only the first match shows a message.
                // TimeoutError and NoConnectionError are tested before NetworkError because
                // Volley's NoConnectionError is a subclass of NetworkError. Any other error type
                // shows no message.
                Log.e(LOG, "Login Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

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

                // Every error leaves this screen and re-enables the button, whatever the cause.
                Intent i7 = new Intent(IndosatOTPActivity.this, IndosatActivity.class);
                loadingVA.dismiss();
                btnOK.setEnabled(true);
                startActivity(i7);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley calls this when it builds the form body of the POST. Each value goes
                // through "" +, so a missing extra is sent as the text "null".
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
        // Waits up to 60000 ms and allows zero retries, so Volley never resends the transfer after
        // a timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the queue held by AppSingleton, tagged with tag_json_obj.
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(req, tag_json_obj);

    }

    /**
     * Runs only after getVA got a "200". It posts a second request that carries the agent codes
     * and accounts, and again treats "200" as success. On success it posts to the insert script,
     * and only if that reply contains "success" does it post to the update script. Each failure
     * after the first step shows the same message asking the user to contact the admin.
     */
    private void getVA2() {
        loadingVA2 = ProgressDialog.show(this, "Wait", "......", false, false);
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://bank.paygate.example/STBC/api/AdminFee", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA2: ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("response")) {

                        JSONObject rsp = jObj.getJSONObject("response");
                        responseCode = rsp.optString("responseCode", "");
                        if (responseCode.equals("200")) {

                            final HashMap<String, String> params_harga = new HashMap<>();
                            // id_services and email are put in as they are, without the "" + used
                            // elsewhere, so null values stay null in this map.
                            params_harga.put("txtServices", id_services);
                            params_harga.put("txtUser", email);
                            params_harga.put("mobile", "android");
                            PostResponseAsyncTask taskInsertPesan = new PostResponseAsyncTask(IndosatOTPActivity.this, params_harga, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // A substring test: any reply text containing "success" counts
                                    // as recorded.
                                    if (s.contains("success")) {

                                        final HashMap<String, String> params_insert = new HashMap<>();
                                        params_insert.put("txtServices", id_services);
                                        params_insert.put("mobile", "android");
                                        PostResponseAsyncTask taskUpdatePesan = new PostResponseAsyncTask(IndosatOTPActivity.this, params_insert, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                if (s.contains("success")) {

                                                    Toast.makeText(IndosatOTPActivity.this, "Success, Transfer to Indosat", Toast.LENGTH_SHORT).show();
                                                    Intent i6 = new Intent(IndosatOTPActivity.this, IndosatActivity.class);
                                                    startActivity(i6);

                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Transfer to Indosat done, but the order was not recorded. Please contact the Admin !", Toast.LENGTH_LONG).show();


                                                }


                                            }
                                        });
                                        // The update is posted only after the insert reported
                                        // success, so the two order scripts always run in that
                                        // order.
                                        String urlUpdatePesan = "http://apps.paygate.example/ic/balipay-android/update_services_pesan.php";
                                        taskUpdatePesan.execute(urlUpdatePesan);

                                    } else {
                                        Toast.makeText(getApplicationContext(), "Transfer to Indosat done, but the order was not recorded. Please contact the Admin !", Toast.LENGTH_LONG).show();


                                    }

                                }
                            });
                            String urlInsertPesan = "http://apps.paygate.example/ic/balipay-android/insert_services_pesan.php";
                            taskInsertPesan.execute(urlInsertPesan);
                        }else {
                            // A code other than "200" still shows the "done but not recorded"
                            // message and returns to the previous activity.
                            Toast.makeText(getApplicationContext(), "Transfer to Indosat done, but the order was not recorded. Please contact the Admin !", Toast.LENGTH_LONG).show();

                            Intent i7 = new Intent(IndosatOTPActivity.this, IndosatActivity.class);
                            startActivity(i7);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The dialog is dismissed here and again just below. Calling Dialog.dismiss a
                    // second time on a closed dialog has no effect.
                    loadingVA2.dismiss();
                }

                loadingVA2.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Login Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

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

                // As in getVA, every error shows at most one message and returns to the previous
                // activity. Here the button is not re-enabled.
                Intent i7 = new Intent(IndosatOTPActivity.this, IndosatActivity.class);
                startActivity(i7);
                loadingVA2.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // The agent values come from showJSONAgen1/2. If a lookup has not answered yet, ""
                // + sends "null"; if its reply could not be parsed, it sends an empty string.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ketek", "INDOSATGFA");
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
        // Same single-attempt 60-second policy as getVA, so this post is not resent either.
        req.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(req, tag_json_obj);

    }

    /**
     * Fetches the first agent's record by GET, with agen1 from the session appended as the no
     * query value, and passes the reply text to showJSONAgen1.
     */
    private void getDataAgen1() {
        loadingAgen1 = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "http://apps.paygate.example/ic/balipay-android/lihat_kode_agen.php?no=" + agen1;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before parsing, so a parse failure cannot leave it
                        // on screen.
                        loadingAgen1.dismiss();
                        showJSONAgen1(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error only a message is shown, and kode_agen1 and va_agen1 stay null.
                        loadingAgen1.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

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
                });

        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Both fields are reset to "" first, so a bad reply leaves "" instead of an earlier value.
     * Only the first element of result is read. An empty array makes getJSONObject(0) throw, which
     * leaves both fields "". If kode_agen parses but va_agen is missing, kode_agen1 keeps its
     * value while va_agen1 stays "".
     */
    private void showJSONAgen1(String json) {
        kode_agen1 = "";
        va_agen1 = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            kode_agen1 = collegeData.getString("kode_agen");
            va_agen1 = collegeData.getString("va_agen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as getDataAgen1, but for agen2, with the reply parsed by showJSONAgen2.
     */
    private void getDataAgen2() {
        loadingAgen2 = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "http://apps.paygate.example/ic/balipay-android/lihat_kode_agen.php?no=" + agen2;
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
                        loadingAgen2.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();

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
                });

        AppSingleton.getInstance(getApplicationContext()).
                addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Works like showJSONAgen1, but fills kode_agen2 and va_agen2 from the first element of
     * result.
     */
    private void showJSONAgen2(String json) {
        kode_agen2 = "";
        va_agen2 = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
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
        // Returning true consumes the back key, so the default back behaviour never runs. This
        // activity finishes after starting the return activity with the service fields.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(IndosatOTPActivity.this, IndosatActivity.class);

            i.putExtra("id_services", "" + id_services);
            i.putExtra("judul", "" + judul);
            i.putExtra("keterangan", "" + keterangan);
            i.putExtra("harga", "" + harga);
            i.putExtra("nomor", "" + nomor);
            i.putExtra("slide_poto1", "" + slide_poto1);
            i.putExtra("slide_poto2", "" + slide_poto2);
            i.putExtra("slide_poto3", "" + slide_poto3);
            i.putExtra("slide_poto4", "" + slide_poto4);

            startActivity(i);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops a running countdown so that onTick and onFinish do not touch views after the
        // activity is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
