/*
 * Verifies a one-time code and then pays for a data package from the user's virtual account
 * balance. onCreate loads session values from shared preferences and purchase identifiers from the
 * intent extras, then starts a five-minute countdown that gates the resend link. The OK button
 * checks the code with the OTP service. On success, getData2 fetches the balance, showJSON2 checks
 * that it covers the price after a fixed reserve, and getVA posts the payment. When the payment
 * reply is accepted, a transaction log is sent, a WhatsApp notice goes to a fixed operator number
 * once the log reports success, and the user is returned to IsiUlangInternetActivity. The
 * activity's fields hold state that these network callbacks read long after onCreate has returned.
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
import com.ic.balipay.IsiUlangInternetActivity;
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

/**
 * Screen for the OTP step of a data package purchase; its fields are filled once in onCreate and
 * read later by the asynchronous callbacks.
 */
public class BeliInternetOTPActivity extends AppCompatActivity {
    /**
     * Replaced when a resend succeeds; onDestroy cancels whichever timer is current at that
     * moment.
     */
    private CountDownTimer countDownTimer;
    EditText etValidasiOTPSms;
    /**
     * tvPesan shows the server's rejection message, tvHitung shows the countdown, and tvKirimUlang
     * is the resend link that only appears once the countdown ends.
     */
    TextView tvPesan, tvKirimUlang, tvHitung, tvPesanOTP;
    /**
     * Acts as the in-flight guard: it is disabled from a valid click until a failure before the
     * payment request turns it back on.
     */
    Button btnOK;

    // Session
    SharedPreferences pref;
    String today;

    // get datas
    String email, telepon,name;
    /**
     * Read from preferences; if both are empty they are replaced by a fixed pair of numbers in
     * onCreate.
     */
    String agen1,agen2;

    /**
     * Purchase details saved in preferences by the previous screen; the product code and target
     * number go into the payment request, while the operator and name only appear in the operator
     * notice.
     */
    String beliinternetnomorponsel, beliinternetkodebarang, beliinternetoperator, beliinternetnama, beliinternetharga;
    /**
     * Filled from the intent extras; any extra that is missing leaves its field null.
     */
    String getTelephoneNumber, getPin, getVA, getToken, getNoinv,getDesc;
    /**
     * getVABNI is the account that appears in the payment, the log and the notice; the two agent
     * VAs are sent as va1 and va2 in the payment.
     */
    String getVABNI, getVaAgen1 , getVaAgen2;
    /**
     * Amount subtracted from the fetched balance before comparing it with the price; it is kept as
     * text and parsed in showJSON2.
     */
    String h_paketcek = "100000";
    /**
     * saldoVA holds the raw SALDO text from the balance reply, hasil_saldo is a copy of it, and
     * getJumlahTransfer is the package price string.
     */
    String hasil_saldo, saldoVA, getJumlahTransfer;
    /**
     * Balance minus the reserve in h_paketcek, compared against the price.
     */
    Double saldoVA2;

    /**
     * loading2 covers the balance lookup and loadingVA covers the payment; both are
     * non-cancelable, so each listener path has to dismiss them.
     */
    private ProgressDialog loading2, loadingVA;
    final String LOG = BeliInternetOTPActivity.class.getSimpleName();
    /**
     * Volley tag used for both requests added to the shared AppSingleton queue.
     */
    String tag_json_obj = "json_obj_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Membuat Activity Portrait
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // cek koneksi internet
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            // Shown when there is no network, but the rest of onCreate still runs below; the retry
            // button relaunches the same screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finish followed by startActivity(getIntent()) reopens the screen with the
                    // same extras, so the purchase data is kept.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // konversi Timestamp ke tanggal. jadi tanggal sekarang ex: "30/11/2017 11:00:00"
        SimpleDateFormat FormatTanggal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = FormatTanggal.format(new Date());

        // session
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        Log.d(LOG, pref.getString("nama", ""));
        email = pref.getString("email", "");
        // Read from the telephone_number key; this number is sent as nohp in every OTP request and
        // in the payment.
        telepon = pref.getString("telephone_number", "");
        name = pref.getString("name", "");
        agen1 = pref.getString("agen1", "");
        agen2 = pref.getString("agen2", "");

        beliinternetnomorponsel = pref.getString("beliinternetnomorponsel", "");
        beliinternetkodebarang = pref.getString("beliinternetkodebarang", "");
        beliinternetoperator = pref.getString("beliinternetoperator", "");
        beliinternetnama = pref.getString("beliinternetnama", "");
        beliinternetharga = pref.getString("beliinternetharga", "");
        // The price string is parsed as a double in showJSON2, so it has to be numeric text.
        getJumlahTransfer = beliinternetharga;

        Log.d(LOG, "agen1: " + agen1);
        Log.d(LOG, "agen2: " + agen2);
        // The fallback only applies when both values are empty; if only one is set, the other
        // stays empty.
        if (agen1.equals("") && agen2.equals("")){
            agen1 = "080000000001";
            agen2 = "080000000002";
        } else {
            Log.d(LOG, "agen1 dan agen2 aman ");
        }

        // Each value is cast to String from the extras; a key that is absent yields null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getTelephoneNumber = (String)extras.get("KirimTelephoneNumber");
            getPin = (String)extras.get("KirimPin");
            getVA = (String)extras.get("KirimVA");
            getVABNI = (String) extras.get("KirimVABNI");
            getVaAgen1 = (String) extras.get("KirimVaAgen1");
            getVaAgen2 = (String) extras.get("KirimVaAgen2");
            getToken = (String)extras.get("KirimToken");
            getNoinv = (String) extras.get("KirimNoinv");
            getDesc = (String) extras.get("KirimDesc");
        } else {
            // When there are no extras, IsiUlangInternetActivity is started, but this activity is
            // not finished and onCreate continues.
            Toast.makeText(this, "Gagal,", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(BeliInternetOTPActivity.this, IsiUlangInternetActivity.class));
        }

        etValidasiOTPSms = (EditText) findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        tvKirimUlang = (TextView) findViewById(R.id.tvKirimUlang);
        tvHitung = (TextView) findViewById(R.id.tvHitung);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);
        tvPesanOTP.setText("- Kami telah mengirimkan Kode OTP ke nomor telepon " +telepon +", Jika belum menerima Kode OTP, klik 'Kirim ulang Kode OTP'");
        // 300000 ms with a 1000 ms tick counts down five minutes; the label shows whole seconds
        // left, so 61500 ms displays 61.
        countDownTimer = new CountDownTimer(300000, 1000) {

            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                // The resend link stays hidden while the countdown runs, so a resend is only
                // possible after onFinish.
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Tunggu pesan Kode OTP : " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();

        /*Tombol Kirim Ulang*/
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resend payload: jenis OTP with an empty isi asks the OTP service to generate a
                // new code and deliver it via wa to the session phone number.
                HashMap<String, String> A = new HashMap<>();
                A.put("nohp", "" + telepon);
                A.put("app", "MAC");
                A.put("jenis", "OTP");
                A.put("isi", "");
                A.put("user", "" + name);
                A.put("via", "wa");

                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliInternetOTPActivity.this, A,
                        new AsyncResponse() {

                            @Override
                            public void processFinish(String output) {
                                Log.d(LOG, output);

                                try {
                                    // The reply must be JSON with status and message; if either
                                    // key is missing, getString throws and only a stack trace is
                                    // printed.
                                    JSONObject jObj = new JSONObject(output.toString());

                                    String status = jObj.getString("status");
                                    String message = jObj.getString("message");

                                    // A substring test, so any status text containing true counts
                                    // as a successful resend.
                                    if (status.contains("true")) {
                                        // OTP terkirim ulang, mulai hitung mundur lagi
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
                                        Toast.makeText(BeliInternetOTPActivity.this, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                // Sends map A through PostResponseAsyncTask to the regis endpoint; processFinish
                // receives the raw reply text.
                task.execute("https://otp-service.example/otp/api/regis");


            }
        });

        /*Tombol OK*/
        btnOK = (Button) findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validasi OTP SMS
                if (!validateOTPSMS()) {
                    // Invalid input returns before the button is disabled, so the user can correct
                    // the code and click again.
                    return;
                }

                btnOK.setEnabled(false); // untuk cegah double klik

                // The check payload pairs the session phone number with the entered code under app
                // MAC.
                HashMap<String, String> A = new HashMap<>();
                A.put("nohp", "" + telepon);
                // The same EditText is read again in getVA's getParams, so the field must still
                // hold the code when the payment is built.
                A.put("otp", "" + etValidasiOTPSms.getText().toString());
                A.put("app", "MAC");

                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliInternetOTPActivity.this, A,
                    new AsyncResponse() {

                        @Override
                        public void processFinish(String output) {
                            Log.d(LOG, output);

                            try {
                                JSONObject jObj = new JSONObject(output.toString());

                                String status = jObj.getString("status");
                                String message = jObj.getString("message");

                                // Like the resend check, any status containing true is accepted;
                                // the error line is then cleared and the balance lookup starts.
                                if (status.contains("true")) {

                                    //JSON no error, message = error hilang
                                    tvPesan.setVisibility(View.GONE);
                                    tvPesan.setText("");

                                    btnOK.setEnabled(false);

                                    getData2(); // Dapatkan saldo VA

                                }
                                else {
                                    // Rejection: the server message is shown under the field and
                                    // the button is re-enabled for another try.
                                    tvPesan.setVisibility(View.VISIBLE);
                                    tvPesan.setText(message);
                                    btnOK.setEnabled(true);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not valid JSON, or lacks status or message,
                                // lands here and also re-enables the button.
                                Toast.makeText(BeliInternetOTPActivity.this, "Gagal, silahkan coba kembali", Toast.LENGTH_LONG).show();
                                btnOK.setEnabled(true);
                            }
                        }
                    });

                task.execute("https://otp-service.example/otp/api/cekotp");

            }
        });
    }

    /**
     * Trims first, so " 1234 " passes while "12 34" fails the space check and "   " fails the
     * empty check; no length or digit rule is applied.
     */
    private boolean validateOTPSMS() {
        String sValidateOTPSMS = etValidasiOTPSms.getText().toString().trim();
        if (sValidateOTPSMS.contains(" ")){
            etValidasiOTPSms.setError("Tidak ada spasi yang diizinkan");
            return false;
        }
        if (sValidateOTPSMS.isEmpty()){
            etValidasiOTPSms.setError("Kode OTP Kosong");
            return false;
        }

        return true;
    }

    /**
     * Fetches the VA balance and passes the reply to showJSON2; this is the only place a payment
     * can be reached from.
     */
    private void getData2() {
        // Showing progress dialog before making http request
        loading2 = ProgressDialog.show(this, "Tunggu", "...", false, false);

        /*Dapatkan Saldo VA*/
        String urls = "https://va-api.example/saldo.php?VI_VANUMBER=" + getVA;

        // This constructor uses GET; the VA from the KirimVA extra is appended to the query string
        // as is.
        StringRequest stringRequest2 = new StringRequest(urls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing progress dialog
                        loading2.dismiss();

                        // Calling method to parse saldo
                        showJSON2(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissing progress dialog
                        loading2.dismiss();
                        // Re-enabled on every error type so the purchase can be retried without
                        // reopening the screen.
                        btnOK.setEnabled(true);
                        // Timeout or no connection shows a blocking dialog whose button relaunches
                        // the screen with the same intent; this restarts the countdown and empties
                        // the code field.
                        if ((error instanceof TimeoutError)|| (error instanceof NoConnectionError)) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(BeliInternetOTPActivity.this);
                            builder.setTitle("Alert");
                            builder.setMessage("This indicates that the request has either time out or there is no connection");
                            builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            builder.setCancelable(false);
                            builder.show();
                        } else if (error instanceof AuthFailureError) {
                            //  Indicates that there was an authentication failure when performing a Request.
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            //Indicates that the server responded with a error response
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            //Indicates that there was network error while performing the request.
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            // Indicates that the server response could not be parsed
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // Adding request to the shared request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest2, tag_json_obj);
    }

    /**
     * Expects a reply of the form {"result":[{"SALDO":...}]} and reads only the first element of
     * the array.
     */
    private void showJSON2(String response) {


        // Reset before parsing so a value from an earlier call is not reused.
        saldoVA = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            saldoVA = collegeData.getString("SALDO");
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing result array, an empty array or a missing SALDO ends here with a toast and
            // a re-enabled button, and no payment is made.
            Toast.makeText(this, "Gagal, silahkan coba kembali", Toast.LENGTH_LONG).show();
            btnOK.setEnabled(true);
            return;
        }

        hasil_saldo = saldoVA;


        // Worked example: SALDO "250000" gives 250000 − 100000 = 150000 available for the
        // purchase.
        saldoVA2 = Double.parseDouble(hasil_saldo) - Double.parseDouble(h_paketcek);

        // Strict comparison: with 150000 available, a price of 120000 or 150000 goes ahead, while
        // 160000 is refused and the button is re-enabled.
        if (saldoVA2 < Double.parseDouble(getJumlahTransfer)) {
            Toast.makeText(this, "Saldo Account Tersedia tidak cukup !", Toast.LENGTH_LONG).show();
            btnOK.setEnabled(true);
        }
        else{
            // Enough balance, so the payment is sent.
            getVA();
        }
    }

    /*Kirim pembayaran paket data*/
    private void getVA() {
        // Posts the payment, with the form fields supplied by getParams below, using a 60 second
        // timeout and no retries.
        Log.d(LOG, "getVA: Jalan");
        // Dismissed at the end of onResponse and at the start of onErrorResponse.
        loadingVA = ProgressDialog.show(this, "Tunggu", "...", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api-service.example/ppob/pulsa/dopayment",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());

                        try {
                            JSONObject jObj = new JSONObject(response.toString());

                            String status = jObj.getString("status");
                            String message = jObj.getString("message");

                            // Only a status containing 102 counts as a completed payment; any
                            // other status shows the server message.
                            if (status.contains("102")) {
                                // The same reply is parsed again to reach its data object.
                                JSONObject jsonResponse = new JSONObject(response);

                                // Without a data object, nothing is logged and there is no
                                // navigation; only the dialog is dismissed, and the button stays
                                // disabled.
                                if (jsonResponse.has("data")) {
                                    JSONObject data = jsonResponse.getJSONObject("data");

                                    // optString with an empty default turns any missing field into
                                    // an empty string instead of throwing.
                                    String tanggal     = data.optString("tanggal", "");
                                    String transaksi   = data.optString("transaksi", "");
                                    String operator    = data.optString("operator", "");
                                    String kodeoperator= data.optString("kodeoperator", "");
                                    String nominal     = data.optString("nominal", "");
                                    String nomortujuan = data.optString("nomortujuan", "");
                                    String serial      = data.optString("serial", "");
                                    String status2     = data.optString("status", "");
                                    String total       = data.optString("total", "");

                                    // Transaction log payload combining the account, user and
                                    // invoice with the fields returned by the payment.
                                    HashMap<String, String> UP = new HashMap<>();
                                    UP.put("txtApp", "MAC");
                                    UP.put("txtVivanumber", "" + getVABNI);
                                    UP.put("txtNamaPengirim", "" + name);
                                    UP.put("txtEmail", "" + email);
                                    UP.put("txtInvoice", "" + getNoinv);
                                    UP.put("txtTanggal", "" + tanggal);
                                    UP.put("txtTransaksi", "" + transaksi);
                                    UP.put("txtOperator", "" + operator);
                                    UP.put("txtKodeoperator", "" + kodeoperator);
                                    UP.put("txtNominal", "" + nominal);
                                    UP.put("txtNomortujuan", "" + nomortujuan);
                                    UP.put("txtSerial", "" + serial);
                                    UP.put("txtStatus", "" + status2);
                                    UP.put("txtTotal", "" + total); // total
                                    UP.put("txtDeskripsi", "" + getDesc);
                                    UP.put("mobile", "android");

                                    // simpan log transaksi
                                    PostResponseAsyncTask task = new PostResponseAsyncTask(BeliInternetOTPActivity.this, UP,
                                            new AsyncResponse() {

                                                @Override
                                                public void processFinish(String output) {
                                                    Log.d(LOG, output);

                                                    // A substring test on the log reply; only when it
                                                    // contains success is the operator notice sent, and
                                                    // otherwise nothing more happens.
                                                    if (output.contains("success")) {
                                                        /*Kirim WA ke Operator*/
                                                        HashMap<String, String> B = new HashMap<>();
                                                        // Fixed recipient; jenis BUKAN OTP makes the service
                                                        // deliver the isi text below instead of a code.
                                                        B.put("nohp", "080000000003");
                                                        B.put("app", "MAC");
                                                        B.put("jenis", "BUKAN OTP");
                                                        // Summary built from the purchase details in
                                                        // preferences plus the total returned by the
                                                        // payment.
                                                        B.put("isi", "Jenis Transaksi : Beli - Pulsa\nDari Akun : " + getVABNI + " - " + name + "\nNomor Tujuan : " + beliinternetnomorponsel + "\nOperator : "+ beliinternetoperator + "\nDeskripsi : "+ beliinternetnama + "\nKode Barang : " + beliinternetkodebarang + "\nJumlah Total : Rp. " + total + "\nNo Invoice : " + getNoinv + "\nApp : MAC\nVia :ANDROID\nStatus : SUKSES");
                                                        B.put("user", "");
                                                        B.put("via", "wa");

                                                        PostResponseAsyncTask task = new PostResponseAsyncTask(BeliInternetOTPActivity.this, B,
                                                                new AsyncResponse() {

                                                                    @Override
                                                                    public void processFinish(String output) {
                                                                        // The notice reply is only logged; its result does
                                                                        // not affect this screen.
                                                                        Log.d(LOG, output);

                                                                    }
                                                                });

                                                        task.execute("https://otp-service.example/otp/api/regis");

                                                    }
                                                }
                                            });

                                    // The log request runs in the background; the toast and
                                    // navigation below happen right away, without waiting for its
                                    // reply.
                                    task.execute("https://log-service.example/ic/app-cashless/log_cashless_to_beli_paket_data.php");


                                    Toast.makeText(BeliInternetOTPActivity.this, "Berhasil, Beli Pulsa !", Toast.LENGTH_SHORT).show();

                                    // Returns to the purchase screen; this activity is not
                                    // finished here.
                                    Intent b = new Intent(BeliInternetOTPActivity.this, IsiUlangInternetActivity.class);
                                    startActivity(b);
                                }
                            } else {
                                Toast.makeText(BeliInternetOTPActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Reached after both branches and after a JSONException, so the dialog
                        // never outlives the reply.
                        loadingVA.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Dismissed first, so the dialog is gone before any toast or alert appears.
                loadingVA.dismiss();
                Log.e (LOG, "VA Error: " + error.getMessage());

                if ((error instanceof TimeoutError)|| (error instanceof NoConnectionError)) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(BeliInternetOTPActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else if (error instanceof AuthFailureError) {
                    //  Indicates that there was an authentication failure when performing a Request.
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    //Indicates that the server responded with a error response
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    //Indicates that there was network error while performing the request.
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    // Indicates that the server response could not be parsed
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

                // Every error type ends by opening IsiUlangInternetActivity, including after the
                // retry dialog has been shown.
                Intent b = new Intent(BeliInternetOTPActivity.this, IsiUlangInternetActivity.class);
                startActivity(b);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Payment form: the session phone number, the code typed on this screen again, the
                // PIN, the product and target number, the account and agent VAs, a fixed package
                // code, the token and the invoice number.
                Map<String, String> UP = new HashMap<>();
                UP.put("nohp", "" + telepon);
                UP.put("otp", "" + etValidasiOTPSms.getText().toString());
                UP.put("app", "MAC");
                UP.put("pin", "" + getPin);
                UP.put("kodebarang", "" + beliinternetkodebarang);
                UP.put("notujuan", "" + beliinternetnomorponsel);
                UP.put("viva", "" + getVABNI);
                UP.put("va1", "" + getVaAgen1);
                UP.put("va2", "" + getVaAgen2);
                UP.put("kode_paket", "PAKETDATAMAC");
                UP.put("token", "" + getToken);
                UP.put("noinv", "" + getNoinv);

                return UP;
            }
        };

        // timeout 60 detik, tanpa pengulangan percobaan
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the purchase screen and finishes this one; returning true consumes the event
        // so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent a = new Intent(BeliInternetOTPActivity.this, IsiUlangInternetActivity.class);
            startActivity(a);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancels the current countdown so its ticks stop updating this screen's views after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
