/*
 * Verifies a one-time code the user typed and, once the code server accepts it, checks an account
 * balance and posts a purchase request, then logs the result and sends a summary message. Control
 * runs from the OK button through the cekotp check to getData2. getData2's balance reply goes to
 * showJSON2, which compares it with the transfer amount and then picks getVA or getVATagihan by
 * the getJenis extra. Both purchase methods post the same parameters, built from intent extras and
 * session preferences. Each logs the returned data to its own endpoint, and only a log reply
 * containing "success" triggers the summary message. A five-minute countdown, restarted by a
 * successful resend, decides when the resend link is shown; onDestroy cancels it.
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
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.BeliPlnHistoriActivity;
import com.ic.balipay.Menu3cActivity;
import com.ic.balipay.R;
import com.ic.balipay.TokenPlnPrabayarActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeliPlnOTPActivity extends AppCompatActivity {
    /**
     * Tag for every Log call in this activity, taken from the class name so it follows a rename.
     */
    final String LOG = BeliPlnOTPActivity.class.getSimpleName();
    EditText etValidasiOTPSms;
    /**
     * Values copied from the launching intent's extras in onCreate; they stay null when the intent
     * carries no extras, and the purchase parameters then concatenate them as the text "null".
     */
    String getKodeBarang, getNoTujuan, getPin, getVA, getVaAgen1, getVaAgen2, getToken, getJenis, getNoinv, getVoucher, getTelephoneNumber, getVABNI, responseCode, getJumlahTransfer;
    /**
     * h_paketcek is subtracted from the fetched balance in showJSON2 before the affordability
     * check, so the usable amount is always 100000 below the reported balance; the session values
     * here are read once in onCreate.
     */
    String hasil_saldo, h_paketcek = "100000", saldoVA, telepon, today, email, name, agen1, agen2;
    TextView tvHitung, tvKirimUlang, tvPesanOTP, tvPesan;
    Button btnOK;
    SharedPreferences pref;
    /**
     * Each progress dialog is created non-cancelable by the method that starts the matching
     * request and dismissed only from that request's callbacks.
     */
    private ProgressDialog loadingVA, loading2, loadingVATagihan;
    Double saldoVA2, min;
    /**
     * Tag passed with the purchase requests when they are added to the shared request queue.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Holds the most recently started countdown so onDestroy can cancel it; a successful resend
     * replaces it with a new timer.
     */
    private CountDownTimer otpTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);
        // Portrait is forced, so rotation does not recreate the activity while a request or timer
        // is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs only as a warning: setup below continues either way. The non-cancelable dialog's
        // only button finishes and relaunches this activity with the same intent, so all extras
        // survive the retry.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        }

        Date curDate = new Date();
        SimpleDateFormat fm = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = fm.format(curDate);

        // Session values come from the preferences file named by the session string resource;
        // missing keys read as empty strings, not null.
        pref = this.getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        Log.d(LOG, pref.getString("name", ""));

        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        name = pref.getString("name", "");
        agen1 = pref.getString("agen1", "");
        agen2 = pref.getString("agen2", "");

        Log.d(LOG,"agen1: "+agen1);
        Log.d(LOG,"agen2: "+agen2);

        // Defaults replace both agent numbers only when both are empty; if just one is set, both
        // keep their stored values.
        if (agen1.equals("") && agen2.equals("")) {
            agen1 = "080000000001";
            agen2 = "080000000002";
        } else {
            Log.d(LOG, "agen1 dan agen2 aman ");
        }

        // Extras are cast to String directly, so any extra stored under another type would throw
        // ClassCastException here.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getTelephoneNumber = (String) extras.get("KirimTelephoneNumber");
            getPin = (String) extras.get("KirimPin");
            getKodeBarang = (String) extras.get("KirimKodeBarang");
            getNoTujuan = (String) extras.get("KirimNoTujuan");
            getVA = (String) extras.get("KirimVA");
            getVABNI = (String) extras.get("KirimVABNI");
            getVaAgen1 = (String) extras.get("KirimVaAgen1");
            getVaAgen2 = (String) extras.get("KirimVaAgen2");
            getToken = (String) extras.get("KirimToken");
            getNoinv = (String) extras.get("KirimNoinv");
            getJenis = (String) extras.get("KirimJenis");
            getJumlahTransfer = (String) extras.get("KirimJumlahTransfer");
            getVoucher = (String) extras.get("KirimVoucher");
        } else {
            // The activity is not closed on missing extras; it stays usable with every extra field
            // null.
            Toast.makeText(this, "Gagal,", Toast.LENGTH_SHORT).show();
        }

        etValidasiOTPSms = findViewById(R.id.etValidasiOTPSms);

        tvPesan = findViewById(R.id.tvPesan);
        tvKirimUlang = findViewById(R.id.tvKirimUlang);
        tvHitung = findViewById(R.id.tvHitung);

        tvPesanOTP = findViewById(R.id.tvPesanOTP);
        // Shows the session phone number so the user can see where the code was sent.
        tvPesanOTP.setText("- Kami telah mengirimkan Kode OTP ke nomor telepon " + telepon + ", Jika belum menerima Kode OTP, klik 'Kirim ulang Kode OTP'");

        //durasi OTP


        otpTimer = new CountDownTimer(300000, 1000) {

            // The timer runs 300000 ms and ticks every 1000 ms, so the label counts down from
            // about 299 seconds; integer division drops the fraction, e.g. 299999 ms shows 299.
            // Each tick keeps the resend link hidden.
            public void onTick(long millisUntilFinished) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                tvHitung.setText("Tunggu pesan Kode OTP : " + millisUntilFinished / 1000);
            }

            // Only when the full five minutes have passed does the resend link replace the
            // countdown label.
            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang.setVisibility(View.VISIBLE);
            }
        }.start();

        // Resend asks the code server to send a new code to the session phone number; the empty
        // isi value leaves the message content to the server.
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> setData = new HashMap<String, String>();
                setData.put("nohp", "" + telepon);
                setData.put("app", "MAC");
                setData.put("jenis", "OTP");
                setData.put("isi", "");
                setData.put("user", "" + name);
                setData.put("via", "wa");

                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, setData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject json = new JSONObject(s.toString());
                            String stts = json.getString("status");
                            String msg = json.getString("message");
                            // The status is matched as a substring, so any status text containing
                            // "true" counts as success; only then is the countdown restarted,
                            // which hides the resend link again.
                            if (stts.contains("true")) {
                                otpTimer = new CountDownTimer(300000, 1000) {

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
                                // On a refused resend the link stays visible, so the user can try
                                // again at once.
                                Toast.makeText(BeliPlnOTPActivity.this, "" + msg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                task.execute("https://otp.example/otp/api/regis");
            }
        });

        btnOK = findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects blank or space-containing input before any network call, so the verify
                // request is sent only for a non-empty code.
                if (!validateOTPSMS()) {
                    return;
                }

                // Disabling before the request blocks repeated taps while the check is in flight;
                // every failure branch below re-enables it.
                btnOK.setEnabled(false);

                HashMap<String, String> setData = new HashMap<String, String>();
                setData.put("nohp", "" + telepon);
                // The typed code is sent as entered, untrimmed; validateOTPSMS trims only for its
                // own check.
                setData.put("otp", etValidasiOTPSms.getText().toString() + "");
                setData.put("app", "MAC");

                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, setData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject json = new JSONObject(s.toString());
                            String stts = json.getString("status");
                            String msg = json.getString("message");
                            // On acceptance the button stays disabled so the purchase chain cannot
                            // start twice, and the balance check begins.
                            if (stts.contains("true")) {
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");
                                btnOK.setEnabled(false);
                                getData2();
                            } else {
                                // A rejected code shows the server's message and allows another
                                // attempt.
                                tvPesan.setVisibility(View.VISIBLE);
                                tvPesan.setText("" + msg);
                                btnOK.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            btnOK.setEnabled(true);
                        }
                    }
                });
                task.execute("https://otp.example/otp/api/cekotp");
            }
        });

    }


    /**
     * Trimming first means leading or trailing spaces pass, but an inner space fails: " 12 34 "
     * trims to "12 34" and gets the no-space error, while "   " trims to "" and gets the
     * empty-code error. Only the first failing rule sets an error.
     */
    private boolean validateOTPSMS() {
        boolean result = true;
        String nm = etValidasiOTPSms.getText().toString().trim();
        if (nm.contains(" ")) {
            etValidasiOTPSms.setError("Tidak ada spasi yang diizinkan");
            result = false;
        } else if (nm.isEmpty()) {
            etValidasiOTPSms.setError("Kode OTP Kosong");
            result = false;
        }
        return result;
    }

    /**
     * Volley's three-argument StringRequest issues a GET; the getVA field, not the method of the
     * same name, becomes the VI_VANUMBER query value. Both callbacks dismiss the progress dialog
     * before doing anything else.
     */
    private void getData2() {
        loading2 = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://va.example/saldo.php?VI_VANUMBER=" + getVA;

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
                        // The timeout and no-connection case is tested first because Volley's
                        // NoConnectionError is a NetworkError subclass, and the NetworkError
                        // branch below would otherwise catch it. Only this case offers a restart;
                        // the other cases just show a toast.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(BeliPlnOTPActivity.this);
                            builder.setTitle("Alert");
                            builder.setMessage("This indicates that the request has either time out or there is no connection");
                            builder.setPositiveButton("Try Again",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Relaunching with getIntent() restarts the whole
                                            // flow, including a new code entry, with the same
                                            // extras.
                                            finish();
                                            startActivity(getIntent());
                                        }
                                    });
                            builder.setCancelable(false);
                            builder.show();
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
        // Uses the request queue held by AppSingleton, so the request is not tied to this activity
        // instance.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Reads SALDO from the first element of the result array; a missing key, empty array or
     * non-JSON reply shows a toast and stops here, so no purchase is attempted.
     */
    private void showJSON2(String response) {
        saldoVA = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            saldoVA = collegeData.getString("SALDO");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        hasil_saldo = saldoVA;

        // Example: SALDO "250000" gives 250000 - 100000 = 150000 usable; with a transfer amount of
        // "120000" the check passes, while "160000" would be refused.
        saldoVA2 = Double.parseDouble(hasil_saldo) - Double.parseDouble(h_paketcek);

        // The purchase runs only when the usable balance is at least the transfer amount, and it
        // is routed by an exact, case-sensitive match on "Token": that value calls getVA and any
        // other value calls getVATagihan.
        if (saldoVA2 < Double.parseDouble(getJumlahTransfer)) {
            Toast.makeText(this, "Saldo Account Tersedia tidak cukup !", Toast.LENGTH_LONG).show();

        } else if (getJenis.equals("Token")) {
            getVA();
        } else {
            getVATagihan();
        }

    }


    /**
     * Posts the purchase using the parameters from getParams. On a matching status it sends the
     * returned data fields to the token log endpoint and opens the history screen. The log
     * endpoint's reply decides whether the summary message is sent.
     */
    private void getVA() {

        loadingVA = ProgressDialog.show(BeliPlnOTPActivity.this, "Tunggu", "...", false, false);
        StringRequest stringRequest2 = new StringRequest(Request.Method.POST,
                "https://api.example/ppob/paymentpoint/dopayment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response2) {
                        Log.e("Response VA: ", response2.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response2.toString());
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // The status is matched as a substring, so any status containing "102"
                            // takes the success path; any other status shows the server's message.
                            if (status.contains("102")) {

                                // The same reply is parsed again into a second object; the "data"
                                // check below decides whether anything is logged.
                                JSONObject response = new JSONObject(response2);
                                boolean dataExist = response.has("data");

                                // Without a data object nothing is logged, no toast appears and
                                // the user stays on this screen; only the dialog is dismissed.
                                if (dataExist) {
                                    JSONObject data = response.getJSONObject("data");
                                    data.optString("ppob_invoice", "");
                                    // optString with an empty default means a missing field is
                                    // logged and messaged as an empty string, not as an error.
                                    String ppob_produk = data.optString("ppob_produk", "");
                                    String ppob_kodeproduk = data.optString("ppob_kodeproduk", "");
                                    String ppob_tanggal = data.optString("ppob_tanggal", "");
                                    String ppob_nomorpelanggan = data.optString("ppob_nomorpelanggan", "");
                                    String ppob_nomormeter = data.optString("ppob_nomormeter", "");
                                    String ppob_namapelanggan = data.optString("ppob_namapelanggan", "");
                                    String ppob_tarifdaya = data.optString("ppob_tarifdaya", "");
                                    String ppob_materai = data.optString("ppob_materai", "");
                                    String ppob_ppn = data.optString("ppob_ppn", "");
                                    String ppob_ppj = data.optString("ppob_ppj", "");
                                    String ppob_angsuran = data.optString("ppob_angsuran", "");
                                    String ppob_rptoken = data.optString("ppob_rptoken", "");
                                    String ppob_admin = data.optString("ppob_admin", "");
                                    String ppob_totalbayar = data.optString("ppob_totalbayar", "");
                                    String ppob_nominal = data.optString("ppob_nominal", "");
                                    String ppob_stroomtoken = data.optString("ppob_stroomtoken", "");
                                    String ppob_totalkwh = data.optString("ppob_totalkwh", "");
                                    String ppob_reff = data.optString("ppob_reff", "");
                                    String ppob_footer = data.optString("ppob_footer", "");

                                    // Log record combining the returned fields with session and
                                    // intent values; txtVoucher is passed through from the
                                    // launching intent.
                                    HashMap<String, String> setData = new HashMap<String, String>();
                                    setData.put("txtApp", "MAC");
                                    setData.put("txtVivanumber", "" + getVABNI);
                                    setData.put("txtNamaPengirim", "" + name);
                                    setData.put("txtEmail", "" + email);
                                    setData.put("txtInvoice", "" + getNoinv);
                                    setData.put("txtProduk", "" + ppob_produk);
                                    setData.put("txtKodeproduk", "" + ppob_kodeproduk);
                                    setData.put("txtTanggal", "" + ppob_tanggal);
                                    setData.put("txtNomorpelanggan", "" + ppob_nomorpelanggan);
                                    setData.put("txtNomormeter", "" + ppob_nomormeter);
                                    setData.put("txtNamapelanggan", "" + ppob_namapelanggan);
                                    setData.put("txtTarifdaya", "" + ppob_tarifdaya);
                                    setData.put("txtMaterai", "" + ppob_materai);
                                    setData.put("txtPpn", "" + ppob_ppn);
                                    setData.put("txtPpj", "" + ppob_ppj);
                                    setData.put("txtAngsuran", "" + ppob_angsuran);
                                    setData.put("txtRptoken", "" + ppob_rptoken);
                                    setData.put("txtAdmin", "" + ppob_admin);
                                    setData.put("txtTotalbayar", "" + ppob_totalbayar);
                                    setData.put("txtNominal", "" + ppob_nominal);
                                    setData.put("txtStroomtoken", "" + ppob_stroomtoken);
                                    setData.put("txtTotalkwh", "" + ppob_totalkwh);
                                    setData.put("txtReff", "" + ppob_reff);
                                    setData.put("txtFooter", "" + ppob_footer);
                                    setData.put("txtVoucher", "" + getVoucher);
                                    setData.put("mobile", "android");


                                    PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, setData, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String response) {
                                            Log.d(LOG, response.toString());
                                            // The summary is sent only when the log reply contains
                                            // "success" anywhere. It goes to a fixed number, not
                                            // the user's phone, and carries the token, kWh and
                                            // totals returned above.
                                            if (response.contains("success")) {
                                                HashMap<String, String> setData = new HashMap<String, String>();
                                                setData.put("nohp", "080000000003");
                                                setData.put("app", "MAC");
                                                setData.put("jenis", "BUKAN OTP");
                                                setData.put("isi", "Jenis Transaksi : Beli - Listrik PLN" +
                                                        "\nDari Akun : " + getVABNI + " - " + name +
                                                        "\nNomor Pelanggan : " + getNoTujuan +
                                                        "\nKode Barang : " + getKodeBarang +
                                                        "\nToken : " + ppob_stroomtoken +
                                                        "\nTotal KwH : " + ppob_totalkwh +
                                                        "\nBiaya : Rp. " + ppob_admin +
                                                        "\nJumlah Total : Rp. " + ppob_totalbayar +
                                                        "\nNo Invoice : " + getNoinv +
                                                        "\nApp : MAC" +
                                                        "\nVia :ANDROID" +
                                                        "\nStatus : SUKSES");
                                                setData.put("user", "");
                                                setData.put("via", "wa");

                                                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, setData, new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(String s) {
                                                        Log.d(LOG, s);
                                                    }
                                                });
                                                // The summary uses the same endpoint as code
                                                // resends, with jenis set so it is not treated as a
                                                // code request; its reply is only logged.
                                                task.execute("https://otp.example/otp/api/regis");
                                            }
                                        }
                                    });
                                    task.execute("https://cashless.example/ic/cashless/log_cashless_to_beli_pln_token.php");


                                    // The toast and navigation run right after the log task is
                                    // started, without waiting for it, so the history screen opens
                                    // whether or not logging or the summary succeeds.
                                    Toast.makeText(BeliPlnOTPActivity.this, "Berhasil, Beli Listrik PLN !", Toast.LENGTH_SHORT).show();
                                    Intent k = new Intent(BeliPlnOTPActivity.this, BeliPlnHistoriActivity.class);
                                    startActivity(k);

                                }

                            } else {
                                Toast.makeText(BeliPlnOTPActivity.this, "" + message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Dismissed after the try block so the dialog closes on success, on a
                        // non-matching status and on a JSON failure alike.
                        loadingVA.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors follow the same order as in getData2, so NoConnectionError is
                        // caught before the broader NetworkError check.
                        loadingVA.dismiss();

                        Log.e(LOG, "Login Error: " + error.getMessage());
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(BeliPlnOTPActivity.this);
                            builder.setTitle("Alert");
                            builder.setMessage("This indicates that the request has either time out or there is no connection");
                            builder.setPositiveButton("Try Again",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            finish();
                                            startActivity(getIntent());


                                        }
                                    });
                            builder.setCancelable(false);
                            builder.show();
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

                        // Every error ends by opening Menu3cActivity, even after the restart
                        // dialog has been shown, so the dialog's relaunch competes with this
                        // navigation.
                        Intent k = new Intent(BeliPlnOTPActivity.this, Menu3cActivity.class);
                        startActivity(k);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nohp", "" + telepon);
                params.put("otp", "" + etValidasiOTPSms.getText().toString());
                params.put("app", "MAC");
                params.put("pin", "" + getPin);
                params.put("kodebarang", "" + getKodeBarang);
                params.put("notujuan", "" + getNoTujuan);
                params.put("viva", "" + getVABNI);
                params.put("va1", "" + getVaAgen1);
                params.put("va2", "" + getVaAgen2);
                params.put("kode_paket", getKodeBarang + "MAC");
                params.put("token", "" + getToken);
                params.put("noinv", "" + getNoinv);

                return params;
            }
        };
        // A 60000 ms timeout with zero retries means Volley sends the purchase once and never
        // resubmits it on its own after a slow reply.
        stringRequest2.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest2, tag_json_obj);


    }


    /**
     * Same request, parameters and flow as getVA, but it reads billing fields from the reply and
     * logs them to the tagihan endpoint. It also opens BeliPlnHistori2Activity, which resolves
     * from this package because it is not imported.
     */
    private void getVATagihan() {

        loadingVATagihan = ProgressDialog.show(BeliPlnOTPActivity.this, "Tunggu", "...", false, false);
        StringRequest stringRequest3 = new StringRequest(Request.Method.POST,
                "https://api.example/ppob/paymentpoint/dopayment",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response3) {
                        Log.e("Response VA: ", response3.toString());

                        try {
                            JSONObject jsonObject = new JSONObject(response3.toString());
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            // As in getVA, a status containing "102" anywhere counts as success.
                            if (status.contains("102")) {

                                JSONObject response = new JSONObject(response3);
                                boolean dataExist = response.has("data");

                                // With no data object nothing is logged or shown apart from
                                // dismissing the dialog.
                                if (dataExist) {
                                    JSONObject data = response.getJSONObject("data");

                                    data.optString("ppob_invoice", "");
                                    String ppob_produk = data.optString("ppob_produk", "");
                                    String ppob_kodeproduk = data.optString("ppob_kodeproduk", "");
                                    String ppob_tanggal = data.optString("ppob_tanggal", "");
                                    String ppob_nomorpelanggan = data.optString("ppob_nomorpelanggan", "");
                                    String ppob_namapelanggan = data.optString("ppob_namapelanggan", "");
                                    // Billing fields that replace the token fields read by getVA;
                                    // missing ones become empty strings.
                                    String ppob_bulantagihan = data.optString("ppob_bulantagihan", "");
                                    String ppob_standmeter = data.optString("ppob_standmeter", "");
                                    String ppob_tarifdaya = data.optString("ppob_tarifdaya", "");
                                    String ppob_totaltagihan = data.optString("ppob_totaltagihan", "");
                                    String ppob_admin = data.optString("ppob_admin", "");
                                    String ppob_totalbayar = data.optString("ppob_totalbayar", "");
                                    String ppob_reff = data.optString("ppob_reff", "");


                                    HashMap<String, String> setData = new HashMap<String, String>();
                                    setData.put("txtApp", "MAC");
                                    setData.put("txtVivanumber", "" + getVABNI);
                                    setData.put("txtNamaPengirim", "" + name);
                                    setData.put("txtEmail", "" + email);
                                    setData.put("txtInvoice", "" + getNoinv);
                                    setData.put("txtProduk", "" + ppob_produk);
                                    setData.put("txtKodeproduk", "" + ppob_kodeproduk);
                                    setData.put("txtTanggal", "" + ppob_tanggal);
                                    setData.put("txtNomorpelanggan", "" + ppob_nomorpelanggan);
                                    setData.put("txtNamapelanggan", "" + ppob_namapelanggan);
                                    setData.put("txtBulantagihan", "" + ppob_bulantagihan);
                                    // txtJumlahtunggakan carries the voucher extra from the
                                    // launching intent, not a value from the server reply.
                                    setData.put("txtJumlahtunggakan", "" + getVoucher);
                                    setData.put("txtStandmeter", "" + ppob_standmeter);
                                    setData.put("txtTarifdaya", "" + ppob_tarifdaya);
                                    setData.put("txtTotaltagihan", "" + ppob_totaltagihan);
                                    setData.put("txtAdmin", "" + ppob_admin);
                                    setData.put("txtTotalbayar", "" + ppob_totalbayar);
                                    setData.put("txtReff", "" + ppob_reff);
                                    setData.put("mobile", "android");


                                    PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, setData, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String response) {
                                            Log.d(LOG, response.toString());
                                            // As with the token flow, the summary is sent only
                                            // when the log reply contains "success"; its text
                                            // lists stand meter, tariff and billing month instead
                                            // of the token.
                                            if (response.contains("success")) {
                                                HashMap<String, String> setData = new HashMap<String, String>();
                                                setData.put("nohp", "080000000003");
                                                setData.put("app", "MAC");
                                                setData.put("jenis", "BUKAN OTP");
                                                setData.put("isi", "Jenis Transaksi : Beli - Listrik PLN" +
                                                        "\nDari Akun : " + getVABNI + " - " + name +
                                                        "\nNomor Pelanggan : " + getNoTujuan +
                                                        "\nKode Barang : " + getKodeBarang +
                                                        "\nStand Meter : " + ppob_standmeter +
                                                        "\nTarif/Daya : " + ppob_tarifdaya +
                                                        "\nBulan : " + ppob_bulantagihan +
                                                        "\nBiaya : Rp. " + ppob_admin +
                                                        "\nJumlah Total : Rp. " + ppob_totalbayar +
                                                        "\nNo Invoice : " + getNoinv +
                                                        "\nApp : MAC" +
                                                        "\nVia :ANDROID" +
                                                        "\nStatus : SUKSES");
                                                setData.put("user", "");
                                                setData.put("via", "wa");

                                                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, setData, new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(String s) {
                                                        Log.d(LOG, s);
                                                    }
                                                });
                                                task.execute("https://otp.example/otp/api/regis");
                                            }
                                        }
                                    });
                                    task.execute("https://cashless.example/ic/cashless/log_cashless_to_beli_pln_tagihan.php");


                                    // The success toast and screen change do not wait for the
                                    // logging task started just above.
                                    Toast.makeText(BeliPlnOTPActivity.this, "Berhasil, Beli Listrik PLN !", Toast.LENGTH_SHORT).show();
                                    Intent k = new Intent(BeliPlnOTPActivity.this, BeliPlnHistori2Activity.class);
                                    startActivity(k);

                                }

                            } else {
                                Toast.makeText(BeliPlnOTPActivity.this, "" + message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Closes the dialog on every response path, including a JSON failure.
                        loadingVATagihan.dismiss();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingVATagihan.dismiss();

                        Log.e(LOG, "Login Error: " + error.getMessage());
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(BeliPlnOTPActivity.this);
                            builder.setTitle("Alert");
                            builder.setMessage("This indicates that the request has either time out or there is no connection");
                            builder.setPositiveButton("Try Again",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            finish();
                                            startActivity(getIntent());


                                        }
                                    });
                            builder.setCancelable(false);
                            builder.show();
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

                        // After any error the user is sent to Menu3cActivity, as in getVA.
                        Intent k = new Intent(BeliPlnOTPActivity.this, Menu3cActivity.class);
                        startActivity(k);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("nohp", "" + telepon);
                params.put("otp", "" + etValidasiOTPSms.getText().toString());
                params.put("app", "MAC");
                params.put("pin", "" + getPin);
                params.put("kodebarang", "" + getKodeBarang);
                params.put("notujuan", "" + getNoTujuan);
                params.put("viva", "" + getVABNI);
                params.put("va1", "" + getVaAgen1);
                params.put("va2", "" + getVaAgen2);
                params.put("kode_paket", getKodeBarang + "MAC");
                params.put("token", "" + getToken);
                params.put("noinv", "" + getNoinv);

                return params;
            }
        };
        // As in getVA, zero retries keep Volley from sending the purchase twice after a timeout.
        stringRequest3.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest3, tag_json_obj);


    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns to TokenPlnPrabayarActivity and finishes this screen, so the back
        // stack is not used and this screen is not kept.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            startActivity(new Intent(this, TokenPlnPrabayarActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops later ticks from touching the views of a destroyed activity; the
        // null check covers destruction before onCreate assigned the timer.
        if (otpTimer != null) {
            otpTimer.cancel();
        }
        super.onDestroy();
    }


}
