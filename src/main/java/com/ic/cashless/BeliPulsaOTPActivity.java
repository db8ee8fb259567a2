/*
 * Runs the OTP confirmation step of a prepaid phone-credit purchase: the user enters a code sent
 * to their phone, and the code is checked with an OTP service. After that, the screen reads the
 * virtual-account balance and, if enough remains after a fixed reserve, posts the payment.
 * Purchase details come from the session SharedPreferences, while account numbers, PIN, token and
 * invoice come from intent extras. Control runs from the OK tap through the OTP check, then
 * getData2 (balance GET), then showJSON2 (the comparison), then getVA (payment POST). On success,
 * a log request is sent and, if it succeeds, a WhatsApp notice follows, with the user sent back to
 * IsiUlangGsmActivity. A five-minute countdown held in yourCountDownTimer controls when the resend
 * link appears, and resending replaces that timer.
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
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.IsiUlangGsmActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeliPulsaOTPActivity extends AppCompatActivity {
    /**
     * Holds the countdown that hides the resend link; a successful resend assigns a new timer
     * here, and onDestroy cancels whichever timer this field holds at that point.
     */
    private CountDownTimer yourCountDownTimer;

    final String LOG = BeliPulsaOTPActivity.class.getSimpleName();

    EditText etValidasiOTPSms;
    TextView tvPesan, tvKirimUlang;
    Button btnOK;
    String today;

    SharedPreferences pref;
    /**
     * Session values read once in onCreate; each read defaults to an empty string, so a missing
     * key never leaves these null.
     */
    String email, telepon, name, agen1, agen2, belipulsanomorponsel, belipulsakodebarang, belipulsaoperator,belipulsanama,belipulsanominal,belipulsaharga;

    /**
     * Values taken from the launching intent's extras; each is null when the intent had no extras
     * or lacked that key.
     */
    String getTelephoneNumber, getPin, getToken, getNoinv, getVA, getVABNI, getVaAgen1, getVaAgen2;
    /**
     * getJumlahTransfer is the purchase price copied from belipulsaharga; saldoVA and hasil_saldo
     * hold the raw SALDO string read in showJSON2.
     */
    String responseCode, getJumlahTransfer, saldoVA, hasil_saldo;

    /**
     * Amount held back from the balance before comparing it with the price, so 100000 of the
     * balance is never counted as spendable.
     */
    String h_paketcek = "100000";
    /**
     * saldoVA2 is the balance after the reserve is subtracted, computed in showJSON2.
     */
    Double saldoVA2, min;

    /**
     * Non-cancelable progress dialogs, one for the balance request and one for the payment
     * request; each listener dismisses its own dialog.
     */
    private ProgressDialog loadingVA, loading2;
    /**
     * Tag attached to both Volley requests added to the shared queue.
     */
    String tag_json_obj = "json_obj_req";
    TextView tvHitung, tvPesanOTP;

    /**
     * Builds the screen, loads session and extras, starts the first countdown and wires the resend
     * and OK handlers; nothing is sent until the user taps one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cashless_otp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog is shown but onCreate keeps running. Its button finishes and restarts this
        // activity with the same intent, so the extras survive and the check runs again.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Informasi");
            alert.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alert.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    finish();
                    startActivity(getIntent());
                }
            });
            alert.setCancelable(false);
            alert.show();

        }

        // Formats the creation time as day/month/year with a 24-hour clock.
        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date currentTime = new Date();
        today = curFormater.format(currentTime);

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        Log.d(LOG, pref.getString("name", ""));

        email = pref.getString("email", "");
        // The phone number comes from the "telephone_number" key rather than the "telepon" key
        // logged above; this number receives the OTP and is sent as nohp in every request.
        telepon = pref.getString("telephone_number", "");
        name = pref.getString("name", "");
        agen1 = pref.getString("agen1", "");
        agen2 = pref.getString("agen2", "");
        belipulsanomorponsel = pref.getString("belipulsanomorponsel", "");
        belipulsakodebarang = pref.getString("belipulsakodebarang", "");
        belipulsaoperator = pref.getString("belipulsaoperator", "");
        belipulsanama = pref.getString("belipulsanama", "");
        belipulsanominal = pref.getString("belipulsanominal", "");
        belipulsaharga = pref.getString("belipulsaharga", "");
        // The price string becomes the amount compared against the balance in showJSON2.
        getJumlahTransfer = belipulsaharga;

        Log.d(LOG, "agen1: " + agen1);
        Log.d(LOG, "agen2: " + agen2);

        // Placeholder agent numbers are used only when both values are empty; if just one is
        // empty, both are kept as read.
        if (agen1.equals("") && agen2.equals("")) {
            agen1 = "080000000001";
            agen2 = "080000000002";

        } else {
            Log.d(LOG, "agen1 dan agen2 aman ");
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Each extra is cast to String, so a missing key gives null here rather than an
            // exception.
            getTelephoneNumber = (String) bundle.get("KirimTelephoneNumber");
            getPin = (String) bundle.get("KirimPin");
            getVA = (String) bundle.get("KirimVA");
            getVABNI = (String) bundle.get("KirimVABNI");
            getVaAgen1 = (String) bundle.get("KirimVaAgen1");
            getVaAgen2 = (String) bundle.get("KirimVaAgen2");
            getToken = (String) bundle.get("KirimToken");
            getNoinv = (String) bundle.get("KirimNoinv");

        } else {
            // Without extras, the user is sent to IsiUlangGsmActivity, but this activity is not
            // finished and setup continues with every extra field left null.
            Toast.makeText(BeliPulsaOTPActivity.this, "Gagal,", Toast.LENGTH_SHORT).show();
            Intent goV = new Intent(BeliPulsaOTPActivity.this, IsiUlangGsmActivity.class);
            startActivity(goV);
        }

        etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        tvKirimUlang = (TextView) findViewById(R.id.tvKirimUlang);
        tvHitung = (TextView) findViewById(R.id.tvHitung);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);

        // Tells the user which number the code went to and how to request another.
        tvPesanOTP.setText("- Kami telah mengirimkan Kode OTP ke nomor telepon " + telepon + ", Jika belum menerima Kode OTP, klik 'Kirim ulang Kode OTP'");

        // Runs for 300000 ms with 1000 ms ticks, which is five minutes. Each tick shows whole
        // seconds left, so 299500 ms displays 299. The resend link stays hidden until onFinish
        // shows it.
        yourCountDownTimer = new CountDownTimer(300000, 1000) {
            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Tunggu pesan Kode OTP : " + millisUntilFinished / 1000);
            }

            public void onFinish() {

                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);

            }
        };

        yourCountDownTimer.start();

        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resend goes to the same number over WhatsApp ("via" "wa") with jenis "OTP"
                // and an empty isi; the user name from the session is sent as user.
                HashMap<String, String> params = new HashMap<>();
                params.put("nohp", "" + telepon);
                params.put("app", "MAC");
                params.put("jenis", "OTP");
                params.put("isi", "");
                params.put("user", "" + name);
                params.put("via", "wa");

                String kirimUlangOtpURL = "https://otp.provider.example/otp/api/regis";

                PostResponseAsyncTask taskRead = new PostResponseAsyncTask(BeliPulsaOTPActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {

                        Log.d(LOG, s);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(s.toString());
                            String responseCode = json.getString("status");
                            String pesan = json.getString("message");

                            // This is a substring match on the status text. On success a fresh
                            // five-minute timer is stored in the same field, so the resend link
                            // hides again and onDestroy cancels this newest timer.
                            if (responseCode.contains("true")) {

                                yourCountDownTimer = new CountDownTimer(300000, 1000) {

                                    public void onTick(long millisUntilFinished) {

                                        tvHitung.setVisibility(View.VISIBLE);
                                        tvKirimUlang.setVisibility(View.GONE);
                                        tvHitung.setText("Tunggu pesan Kode OTP : " + millisUntilFinished / 1000);

                                    }

                                    public void onFinish() {

                                        tvHitung.setVisibility(View.GONE);
                                        tvKirimUlang.setVisibility(View.VISIBLE);

                                    }

                                };

                                yourCountDownTimer.start();

                            } else {
                                // Any other status shows the server's message; no new timer
                                // starts, so the resend link stays visible for another try.
                                Toast.makeText(BeliPulsaOTPActivity.this, "" + pesan, Toast.LENGTH_LONG).show();

                            }

                        } catch (JSONException e) {
                            // A response that is not valid JSON, or lacks status or message, is
                            // only printed, and the screen does not change.
                            e.printStackTrace();
                        }

                    }
                });
                taskRead.execute(kirimUlangOtpURL);

            }
        });

        btnOK = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation runs before the button is disabled, so rejected input leaves the
                // button usable.
                if (!validateOTPSMS()) {
                    return;

                }

                // This is disabled before the request so a second tap cannot send a second check.
                // It is re-enabled when the server returns a non-true status or an unreadable
                // response.
                btnOK.setEnabled(false);

                // The check sends the session phone number, the typed code and the fixed app name.
                HashMap<String, String> params = new HashMap<>();
                params.put("nohp", "" + telepon);
                params.put("otp", "" + etValidasiOTPSms.getText().toString());
                params.put("app", "MAC");

                String cekOtpURL = "https://otp.provider.example/otp/api/cekotp";

                PostResponseAsyncTask taskRead = new PostResponseAsyncTask(BeliPulsaOTPActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {

                        Log.d(LOG, s);
                        JSONObject json = null;
                        try {
                            json = new JSONObject(s.toString());
                            String responseCode = json.getString("status");
                            String pesan = json.getString("message");

                            if (responseCode.contains("true")) {

                                // Clears any earlier error text before moving on to the balance
                                // check.
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                // The button stays disabled after a good code, so the code cannot
                                // be submitted again while the balance and payment requests run.
                                btnOK.setEnabled(false);

                                // get data saldo soft ware va
                                getData2();


                            } else {

                                // A failed check shows the server's message and re-enables the
                                // button for another attempt.
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + pesan);
                                btnOK.setEnabled(true);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            btnOK.setEnabled(true);
                        }

                    }
                });
                taskRead.execute(cekOtpURL);
            }
        });
    }

    /**
     * Trims first, so leading or trailing spaces are accepted, and then rejects any inner space.
     * For example, " 12 34 " becomes "12 34" and fails with the no-space error, while "   "
     * becomes "" and fails with the empty error. Length and digit content are not checked.
     */
    private boolean validateOTPSMS() {
        String sms_otp = etValidasiOTPSms.getText().toString().trim();

        if (sms_otp.contains(" ")) {
            etValidasiOTPSms.setError("Tidak ada spasi yang diizinkan");
            return false;

        } else if (sms_otp.isEmpty()) {
            etValidasiOTPSms.setError("Kode OTP Kosong");
            return false;

        }
        return true;
    }

    /**
     * This reads the balance of the VA number passed in as KirimVA. It is a plain GET with the
     * number appended to the URL, sent on the shared request queue.
     */
    private void getData2() {
        // The last argument makes the dialog non-cancelable, so the user cannot dismiss it while
        // the balance request is pending; both listeners dismiss it.
        loading2 = ProgressDialog.show(this, "Tunggu", "...", false, false);
        // The VA number is appended as is, without URL encoding; a null value becomes the text
        // "null".
        String url = "https://api-va.provider.example/saldo.php?VI_VANUMBER=" + getVA;
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading2.dismiss();
                        // The body is handed to showJSON2, which decides whether the payment is
                        // sent.
                        showJSON2(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loading2.dismiss();

                        // Order matters here, because Volley's NoConnectionError is a subclass of
                        // NetworkError and would otherwise land in the NetworkError branch. Only
                        // timeout and no-connection show the restart dialog; the other types just
                        // show a toast and leave the user on this screen.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alert = new AlertDialog.Builder(BeliPulsaOTPActivity.this);
                            alert.setTitle("Alert");
                            alert.setMessage("This indicates that the request has either time out or there is no connection");
                            alert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Restarting with getIntent() keeps the same extras, so the
                                    // whole OTP step starts over with a new countdown.
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alert.setCancelable(false);
                            alert.show();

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

        // Sent through the app-wide queue with Volley's default retry policy, unlike the payment
        // request.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Expects a body shaped like {"result":[{"SALDO":"..."}]} and reads only the first row. Any
     * step it cannot read leaves saldoVA at the empty string set first.
     */
    private void showJSON2(String json) {

        // Resetting here means a failed parse leaves "", and Double.parseDouble then throws
        // NumberFormatException, which the second try turns into the read-failure toast.
        saldoVA = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject row = result.getJSONObject(0);
            saldoVA = row.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        hasil_saldo = saldoVA;

        try {
            // Subtracts the reserve; for example, a SALDO of "150000" gives 50000 spendable.
            saldoVA2 = Double.parseDouble(hasil_saldo) - Double.parseDouble(h_paketcek);
        } catch (NumberFormatException e) {
            Toast.makeText(BeliPulsaOTPActivity.this, "Gagal membaca saldo !", Toast.LENGTH_LONG).show();
            // Returning here means the payment is not attempted when the balance cannot be read as
            // a number.
            return;
        }

        Double jumlahTransfer = Double.parseDouble(getJumlahTransfer);

        // With 50000 spendable, a price of "25000" passes and calls getVA, while "60000" shows the
        // insufficient-balance toast. A price equal to the spendable amount also passes, because
        // the test is strictly less-than.
        if (saldoVA2 < jumlahTransfer) {
            // saldo tidak cukup
            Toast.makeText(BeliPulsaOTPActivity.this, "Saldo Account Tersedia tidak cukup !", Toast.LENGTH_LONG).show();

        } else {
            // saldo cukup
            getVA();

        }
    }

    /**
     * Posts the purchase with the typed OTP, the PIN, the token and the invoice. A status
     * containing "102" that includes a data object counts as success. The response fields are then
     * forwarded to a logging endpoint, and the user is returned to IsiUlangGsmActivity.
     */
    private void getVA() {
        Log.d(LOG, "getVA: Jalan");

        loadingVA = ProgressDialog.show(this, "Tunggu", "...", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.provider.example/ppob/pulsa/dopayment", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                JSONObject json = null;
                try {
                    json = new JSONObject(response.toString());

                    String responseCode = json.getString("status");
                    String pesan = json.getString("message");

                    // This is a substring match, so any status text containing "102" is treated as
                    // a completed payment.
                    if (responseCode.contains("102")) {

                        // Parses the same body again into a second object; it holds the same
                        // content as json.
                        JSONObject jsonResponse = new JSONObject(response);

                        // When data is absent, nothing is shown apart from the dialog closing, and
                        // the user stays on this screen.
                        if (jsonResponse.has("data")) {
                            JSONObject data = jsonResponse.getJSONObject("data");

                            // optString with an empty default means missing fields become "" in
                            // the log request instead of throwing.
                            String getTanggal = data.optString("tanggal", "");
                            String getTransaksi = data.optString("transaksi", "");
                            String getOperator = data.optString("operator", "");
                            String getKodeoperator = data.optString("kodeoperator", "");
                            String getNominal = data.optString("nominal", "");
                            String getNomortujuan = data.optString("nomortujuan", "");
                            String getSerial = data.optString("serial", "");
                            String getStatus = data.optString("status", "");
                            String getTotal = data.optString("total", "");

                            // log cashless transaction
                            HashMap<String, String> params = new HashMap<>();
                            // The log combines the account number from KirimVABNI, session
                            // identity and invoice with the fields the payment server returned.
                            params.put("txtApp", "MAC");
                            params.put("txtVivanumber", "" + getVABNI);
                            params.put("txtNamaPengirim", "" + name);
                            params.put("txtEmail", "" + email);
                            params.put("txtInvoice", "" + getNoinv);

                            params.put("txtTanggal", "" + getTanggal);
                            params.put("txtTransaksi", "" + getTransaksi);
                            params.put("txtOperator", "" + getOperator);
                            params.put("txtKodeoperator", "" + getKodeoperator);
                            params.put("txtNominal", "" + getNominal);
                            params.put("txtNomortujuan", "" + getNomortujuan);
                            params.put("txtSerial", "" + getSerial);
                            params.put("txtStatus", "" + getStatus);
                            params.put("txtTotal", "" + getTotal);

                            params.put("mobile", "android");

                            String logTransaksiURL = "https://web.provider.example/ic/cashless/log_cashless_to_beli_pulsa.php";

                            PostResponseAsyncTask taskRead = new PostResponseAsyncTask(BeliPulsaOTPActivity.this, params, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // The WhatsApp notice is sent only when the log response text
                                    // contains "success"; its own reply is only written to the
                                    // log.
                                    if (s.contains("success")) {

                                        // kirim notif wa utk diri sendiri
                                        HashMap<String, String> pdr = new HashMap<>();
                                        // Goes to a fixed number with jenis "BUKAN OTP". The
                                        // message is built from session purchase values plus the
                                        // total returned by the payment server.
                                        pdr.put("nohp", "080000000003");
                                        pdr.put("app", "MAC");
                                        pdr.put("jenis", "BUKAN OTP");
                                        pdr.put("isi", "Jenis Transaksi : Beli - Pulsa"
                                                + "\nDari Akun : " + getVABNI + " - " + name
                                                + "\nNomor Tujuan : " + belipulsanomorponsel
                                                + "\nOperator : " + belipulsaoperator
                                                + "\nNominal : " + belipulsanominal
                                                + "\nKode Barang : " + belipulsakodebarang
                                                + "\nJumlah Total : Rp. " + getTotal
                                                + "\nNo Invoice : " + getNoinv
                                                + "\nApp : MAC"
                                                + "\nVia :ANDROID"
                                                + "\nStatus : SUKSES");
                                        pdr.put("user", "");
                                        pdr.put("via", "wa");

                                        String OTPURL = "https://otp.provider.example/otp/api/regis";

                                        PostResponseAsyncTask tasks = new PostResponseAsyncTask(BeliPulsaOTPActivity.this, pdr, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {

                                                Log.d(LOG, s);

                                            }
                                        });
                                        tasks.execute(OTPURL);

                                    }
                                }
                            });
                            // The log task runs asynchronously, and the toast and navigation below
                            // happen right after it starts, without waiting for the log or notice
                            // result.
                            taskRead.execute(logTransaksiURL);

                            Toast.makeText(BeliPulsaOTPActivity.this, "Berhasil, Beli Pulsa !", Toast.LENGTH_SHORT).show();

                            Intent goV = new Intent(BeliPulsaOTPActivity.this, IsiUlangGsmActivity.class);
                            // IsiUlangGsmActivity is started here without finishing this activity.
                            startActivity(goV);
                        }

                    } else {
                        // A status without "102" shows the server's message and leaves the user
                        // here with the OK button still disabled.
                        Toast.makeText(BeliPulsaOTPActivity.this, "" + pesan, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Placed after the try/catch, so the dialog closes both for parsed responses and
                // for those that fail JSON parsing.
                loadingVA.dismiss();
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadingVA.dismiss();

                        Log.e(LOG, "VA Error: " + error.getMessage());

                        // Uses the same ordering as the balance request, so no-connection is
                        // caught before the broader NetworkError branch.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alert = new AlertDialog.Builder(BeliPulsaOTPActivity.this);
                            alert.setTitle("Alert");
                            alert.setMessage("This indicates that the request has either time out or there is no connection");
                            alert.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alert.setCancelable(false);
                            alert.show();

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

                        // Runs for every error type, so the user is moved to IsiUlangGsmActivity
                        // even in the timeout case that has just shown the restart dialog.
                        Intent goV = new Intent(BeliPulsaOTPActivity.this, IsiUlangGsmActivity.class);
                        startActivity(goV);

                    }
                }) {

            //memasukkan parameter post
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the OTP is read from the
                // field at send time. String concatenation turns any null extra into the text
                // "null".
                Map<String, String> params = new HashMap<String, String>();

                params.put("nohp", "" + telepon);
                params.put("otp", "" + etValidasiOTPSms.getText().toString());
                params.put("app", "MAC");
                params.put("pin", "" + getPin);

                params.put("kodebarang", "" + belipulsakodebarang);
                params.put("notujuan", "" + belipulsanomorponsel);

                // viva carries the KirimVABNI account, while the balance check used KirimVA; va1
                // and va2 come from the extras, not from the session agen values.
                params.put("viva", "" + getVABNI);
                params.put("va1", "" + getVaAgen1);
                params.put("va2", "" + getVaAgen2);
                params.put("kode_paket", "PULSAMAC");
                params.put("token", "" + getToken);
                params.put("noinv", "" + getNoinv);
                return params;

            }

        };

        // no retries for the payment request
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default back handling does not also run.
        // Instead, IsiUlangGsmActivity is opened and this screen is finished.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent Back = new Intent(BeliPulsaOTPActivity.this, IsiUlangGsmActivity.class);
            startActivity(Back);
            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating this screen's views after it is destroyed;
        // the null check covers a destroy that happens before the timer was created.
        if (yourCountDownTimer != null) {
            yourCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
