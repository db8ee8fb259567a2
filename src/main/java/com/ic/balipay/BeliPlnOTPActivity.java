/*
 * Runs the OTP confirmation step of a prepaid electricity token purchase, then checks the balance
 * and daily limit and submits the purchase. onCreate reads the session and intent extras and
 * starts two limit lookups whose callbacks fill h_limithari and h_batas_c_to_c. It also starts a
 * resend countdown and wires the OK button. A press on OK verifies the OTP, then getData2 fetches
 * the account balance, and showJSON2 checks it against those limit fields before posting the
 * purchase and, when that returns "ok", posting a receipt log. Every failure before the purchase
 * request re-enables btnOK, so the user can try again.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeliPlnOTPActivity extends AppCompatActivity {

    /**
     * Log tag, taken from the class's simple name.
     */
    final String LOG = BeliPlnOTPActivity.class.getSimpleName();
    SharedPreferences pref;
    EditText etValidasiOTPSms;
    Button btnOK;
    TextView tvPesan, tvHitung, tvKirimUlang, tvPesanOTP;
    /**
     * Request parameters copied from the launching intent's "Kirim..." extras in onCreate and
     * reused by the later network calls.
     */
    String telepon, email, otpsms, name, getJenis, getKodeBarang, getNoTujuan, getJumlah, getVADari, getVABniDari ;
    String getNamaPaketGFA, getNominalPaketGFA, getVaAgen1, getVaAgen2;
    /**
     * The buy_ppob_* fields are filled from the purchase response's "message" object in showJSON2
     * and then copied one by one into the receipt log request.
     */
    String buy_ppob_invoice,  buy_ppob_produk, buy_ppob_nomorpelanggan, buy_ppob_namapelanggan, buy_ppob_angsuran, buy_ppob_materai, buy_ppob_ppj;
    String buy_ppob_reff, buy_ppob_tarifdaya, buy_ppob_totalbayar, limithari, batas_c_to_c, buy_ppob_kodeproduk, buy_ppob_admin;
    String buy_ppob_tanggal, buy_ppob_totalkwh, buy_ppob_nomormeter, buy_ppob_rptoken, buy_result, buy_ppob_nominal;
    String buy_ppob_ppn, buy_ppob_stroomtoken;
    /**
     * h_limithari and h_batas_c_to_c are written only by the two limit callbacks and read by
     * showJSON2. They stay null until those responses arrive, and showJSON2 refuses to continue
     * while either is null or empty.
     */
    String h_limithari, h_batas_c_to_c, hasil_saldo, getPin;
    String saldoVA,  today;
    /**
     * Balance left after subtracting the KirimNominalPaketGFA amount. showJSON2 compares it with
     * the purchase amount.
     */
    Double saldoVA2;
    /**
     * Limit already used today plus this purchase amount. showJSON2 compares it with the daily
     * cap.
     */
    double total_limitharian;
    /**
     * Tag attached to every request this screen adds to the shared request queue.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Holds only the most recent countdown. It is replaced on each successful resend, and
     * onDestroy cancels whichever one is current.
     */
    CountDownTimer countDownTimer;
    /**
     * Blocking progress dialogs, one per network call, each dismissed in both the success and
     * error callbacks of its request.
     */
    private ProgressDialog loading2, loadingCekLimit, loadingsms, loadingBatasLimit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_otp);


        //set toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The Up arrow is enabled here, but only the hardware back key is handled by onKeyDown
        // below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //cek internet connection
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            // Without a network connection this dialog offers only a restart: finish() and then
            // startActivity(getIntent()) relaunch the screen with the same extras. onCreate keeps
            // running behind the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("ERROR");
            dialog.setMessage("Check your internet connection and try again ?");
            dialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        //get details date time
        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

        //get data session
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG,pref.getString("email", ""));
        Log.d(LOG,pref.getString("telepon", ""));
        // The session values are read once here. telepon is the number the OTP is sent to and
        // verified against, and email goes into the receipt log.
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        name = pref.getString("name", "");

        //validasi data intent
        Bundle extra = getIntent().getExtras();
        // With extras present, both limit lookups start immediately, so their answers can arrive
        // while the user types the OTP. Without extras they never run, h_limithari and
        // h_batas_c_to_c stay null, and showJSON2 stops at its limit check.
        if(extra!=null){
            // The casts to String assume each extra was put as a String. A missing key simply
            // gives null.
            getJumlah = (String) extra.get("KirimJumlah");
            getVADari = (String) extra.get("KirimVADari");
            getVABniDari = (String) extra.get("KirimVABniDari");
            getKodeBarang = (String) extra.get("KirimKodeBarang");
            getNoTujuan = (String) extra.get("KirimNoTujuan");
            getVaAgen1 = (String) extra.get("KirimVaAgen1");
            getVaAgen2 = (String) extra.get("KirimVaAgen2");
            getJenis = (String) extra.get("KirimJenis");

            getNamaPaketGFA = (String) extra.get("KirimNamaPaketGFA");
            getNominalPaketGFA = (String) extra.get("KirimNominalPaketGFA");
            getPin = (String) extra.get("KirimPin");

            Log.d(LOG,"getPaketGFA: " + getNamaPaketGFA);

            getDataCekLimit();
            getDataBatasLimit();

        }else {
            Toast.makeText(BeliPlnOTPActivity.this, "Failed,", Toast.LENGTH_SHORT).show();
            Intent i = new Intent(BeliPlnOTPActivity.this, MainActivity.class);
            startActivity(i);
        }



        //deklarasi
        etValidasiOTPSms = (EditText)findViewById(R.id.etValidasiOTPSms);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        tvKirimUlang = (TextView) findViewById(R.id.tvKirimUlang);
        tvHitung = (TextView) findViewById(R.id.tvHitung);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);


        tvPesanOTP.setText("- We have sent the OTP Code to the telephone number "+telepon+", If you haven't received the OTP Code, click 'Resend OTP Code'");

        //timer
        countDownTimer = new CountDownTimer(300000, 1000) {// 1 min sama dengan 60000
            public void onTick(long l) {
                tvHitung.setVisibility(View.VISIBLE);
                tvKirimUlang.setVisibility(View.GONE);
                // "00" pads to two digits. For example, l = 287000 gives min = 287000 / 60000 % 60
                // = 4 and sec = 287000 / 1000 % 60 = 47, shown as "04:47".
                NumberFormat f = new DecimalFormat("00");
                long hour = (l / 3600000) % 24;
                long min = (l / 60000) % 60;
                long sec = (l / 1000) % 60;
                tvHitung.setText("Wait for the verification code " + f.format(min)  + ":" + f.format(sec));
            }

            public void onFinish() {
                tvHitung.setVisibility(View.GONE);
                tvKirimUlang .setVisibility(View.VISIBLE);

            }
        }.start();

        // The resend link becomes visible only when a countdown finishes. It opens a dialog that
        // asks the OTP service for a new code.
        tvKirimUlang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog dialog = new AlertDialog.Builder(BeliPlnOTPActivity.this)
                        .setView(R.layout.dialog_otp)
                        .create();
                // The views inside the dialog are looked up only after show(), because an
                // AlertDialog builds its content view when it is first shown. Before that,
                // findViewById returns null.
                dialog.show();

                ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.bt_close);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                TextView tvPesanDialog = (TextView) dialog.findViewById(R.id.tvPesanDialog);
                tvPesanDialog.setText("We will send the OTP code to " + telepon + ".Use the code for verification" );

                Button btnWhatsapp = (Button) dialog.findViewById(R.id.btnWhatsapp);
                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //request a new OTP code
                        HashMap<String, String> postData = new HashMap<>();
                        // Body for the OTP request: the phone number, the fixed app name, type
                        // "OTP", an empty "isi", the user name and the "wa" channel. ""+ turns a
                        // null field into the text "null".
                        postData.put("nohp", ""+telepon);
                        postData.put("app", "BALIPAY");
                        postData.put("jenis", "OTP");
                        postData.put("isi", "");
                        postData.put("user", ""+name);
                        postData.put("via", "wa");//wa untuk via whatsapp

                        PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, postData, new AsyncResponse() {

                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG,s);

                                try {
                                    JSONObject json = new JSONObject(s.toString());
                                    final String status = json.getString("status");
                                    String message = json.getString("message");

                                    // Any status string containing "true" counts as success. A
                                    // fresh five-minute countdown then replaces the old reference
                                    // and hides the resend link again.
                                    if (status.contains("true")){

                                        countDownTimer = new CountDownTimer(300000, 1000) {// 1 min sama dengan 60000
                                            public void onTick(long l) {
                                                tvHitung.setVisibility(View.VISIBLE);
                                                tvKirimUlang.setVisibility(View.GONE);
                                                NumberFormat f = new DecimalFormat("00");
                                                long hour = (l / 3600000) % 24;
                                                long min = (l / 60000) % 60;
                                                long sec = (l / 1000) % 60;
                                                tvHitung.setText("Wait for the verification code " + f.format(min)  + ":" + f.format(sec));
                                            }

                                            public void onFinish() {
                                                tvHitung.setVisibility(View.GONE);
                                                tvKirimUlang .setVisibility(View.VISIBLE);

                                            }
                                        }.start();

                                    }else{
                                        // On failure the countdown is not restarted, so the resend
                                        // link stays visible for another try.
                                        Toast.makeText(BeliPlnOTPActivity.this, ""+message, Toast.LENGTH_LONG).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        task.execute("https://otp.paygate.example/otp/api/regis");

                        // The dialog closes as soon as the request is queued, without waiting for
                        // the response.
                        dialog.dismiss();

                    }
                });

            }
        });


        btnOK = (Button) findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A failed check only marks the field with an error. No request is sent and the
                // button stays enabled.
                if (!validateOTPSMS()) {
                    return;
                }

                //untuk tombol dipencet dan mencegah 2 atau lebihan pencetan
                btnOK.setEnabled(false);


                // Verification body: the session phone number, the typed code as entered
                // (untrimmed), and the app name.
                HashMap<String, String> postData = new HashMap<>();
                postData.put("nohp", ""+telepon);
                postData.put("otp", ""+etValidasiOTPSms.getText().toString());
                postData.put("app", "BALIPAY");




                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, postData, new AsyncResponse() {

                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG,s);


                        try {
                            JSONObject json = new JSONObject(s.toString());
                            final String status = json.getString("status");
                            String message = json.getString("message");

                            // On success the button stays disabled while getData2 continues the
                            // chain. Both the rejection branch and a malformed response re-enable
                            // it.
                            if (status.contains("true")){
                                tvPesan.setVisibility(View.GONE);
                                tvPesan.setText("");

                                btnOK.setEnabled(false);
                                getData2();

                            }else{
                                tvPesan.setVisibility(View.VISIBLE);
                                // The server's own message is shown under the field as the
                                // rejection reason.
                                tvPesan.setText(message);
                                btnOK.setEnabled(true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            btnOK.setEnabled(true);
                        }


                    }
                });

                task.execute("https://otp.paygate.example/otp/api/cekotp");

            }
        });//end onclick
    }


    /**
     * Returns true only for a non-empty code without spaces. The text is trimmed first, so only
     * inner spaces trigger the space error: "12 34" fails, while " 1234 " passes as "1234".
     */
    private boolean validateOTPSMS() {
        String kodeOtp = etValidasiOTPSms.getText().toString().trim();


        if (kodeOtp.contains(" ")){
            etValidasiOTPSms.setError("No spaces allowed");
            return false;
        }

        if (kodeOtp.isEmpty()) {
            etValidasiOTPSms.setError("OTP SMS Empty Code");
            return false;
        }else{
            return true;
        }

    }

    /**
     * Fetches the balance of the KirimVADari account. The response goes to showJSON2, and any
     * Volley error re-enables btnOK and shows a toast chosen by the error's class.
     */
    private void getData2(){

        // The arguments are title, message, indeterminate = false and cancelable = false, so the
        // user cannot dismiss the dialog while the request runs.
        loading2 = ProgressDialog.show(BeliPlnOTPActivity.this, "Please wait", "......", false, false);

        String urlVA1 = "https://api-va.vabank.example/saldo.php?VI_VANUMBER=" + getVADari;

        StringRequest stringRequest = new StringRequest(urlVA1,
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
                        btnOK.setEnabled(true);

                        // Timeout and no-connection share one message. The chain is checked in
                        // order, and an error matching none of these classes shows no toast.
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



        // Adding request to request queue, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A 60-second timeout with zero retries means the balance lookup is attempted exactly
        // once.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);




    }


    /**
     * Parses the balance reply, runs the balance and daily-limit checks, and for the "Token" type
     * posts the purchase. The purchase's own callback then posts the receipt log and moves to the
     * next screen.
     */
    private void showJSON2(String response){

        String result = "";

        try {
            //Nampung respon class json object
            JSONObject jsonObject = new JSONObject(response);

            //ngambil data json array
            JSONArray result1 = jsonObject.getJSONArray("result");


            //mengambil data index pertama pd json array
            JSONObject isi = result1.getJSONObject(0);
            // The reply must look like {"result":[{"SALDO":...}]}, and only the first array
            // element is read. Any JSONException ends the method here with the button re-enabled.
            result = isi.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(BeliPlnOTPActivity.this,"Failed, Check your internet network !" , Toast.LENGTH_SHORT).show();
            btnOK.setEnabled(true);
            return;

        }

        saldoVA = result;

        hasil_saldo = saldoVA;

        // SALDO and KirimNominalPaketGFA must both parse as plain numbers, because parseDouble
        // throws on anything else. For example, SALDO "100000" minus "20000" gives saldoVA2 =
        // 80000.
        saldoVA2 = Double.parseDouble(hasil_saldo) - Double.parseDouble(getNominalPaketGFA);

        //CEK LIMIT PERHITUNGAN
        if (h_limithari == null || h_limithari.isEmpty() || h_batas_c_to_c == null || h_batas_c_to_c.isEmpty()) {
            Toast.makeText(BeliPlnOTPActivity.this,"Failed, Check your internet network !" , Toast.LENGTH_SHORT).show();
            btnOK.setEnabled(true);
            return;
        }
        // For example, a used limit of "900000" plus an amount of "50000" gives total_limitharian
        // = 950000.
        total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(getJumlah);
        Log.d(LOG,"total_limitharian: "+total_limitharian);

        // The balance check runs first. With saldoVA2 = 80000 and an amount of 50000 it passes.
        // Then 950000 against a cap of "1000000" also passes, while a cap of "900000" would show
        // the limit message instead.
        if (saldoVA2 < Double.parseDouble(getJumlah)) {
            Toast.makeText(BeliPlnOTPActivity.this,"Your balance is not enough !" , Toast.LENGTH_LONG).show();
            btnOK.setEnabled(true);
        }else if(total_limitharian > Double.parseDouble(h_batas_c_to_c)){
            Toast.makeText(BeliPlnOTPActivity.this," You have reached today's Transfer limit. If you wish to increase the limit, increase your membership. " , Toast.LENGTH_LONG).show();
            btnOK.setEnabled(true);
        }else{

            // Only the "Token" type submits a purchase. Any other value only shows a notice and
            // sends nothing.
            if(getJenis.equals("Token")){

                //api call
                HashMap<String, String> postData = new HashMap<>();
                // The purchase body reuses the session phone number, the typed OTP and the PIN
                // extra, along with the product code, destination number, the KirimVABniDari
                // account, both agent accounts and the amount. A null extra is sent as the text
                // "null".
                postData.put("nohp", ""+telepon);
                postData.put("otp", ""+etValidasiOTPSms.getText().toString());
                postData.put("app", "BALIPAY");
                postData.put("pin", ""+getPin);//MPIN API GFA

                postData.put("kodebarang", ""+getKodeBarang);
                postData.put("notujuan", ""+getNoTujuan);
                postData.put("viva", ""+getVABniDari);
                postData.put("va1", ""+getVaAgen1);
                postData.put("va2", ""+getVaAgen2);
                postData.put("amount", ""+getJumlah);
                postData.put("kode_paket", "BALIPAY");


                PostResponseAsyncTask task = new PostResponseAsyncTask(BeliPlnOTPActivity.this, postData, new AsyncResponse() {

                    @Override
                    public void processFinish(String s) {

                        Log.d(LOG,s);

                        try {
                            JSONObject obj = new JSONObject(s);
                            // The purchase details sit in a nested "message" object. When that key
                            // is missing, none of the branches below run.
                            if (obj.has("message")) {
                                JSONObject message = obj.getJSONObject("message");

                                // optString falls back to "" for any missing key, so absent
                                // receipt fields are logged as empty text rather than failing the
                                // parse.
                                buy_result = message.optString("result", "");
                                buy_ppob_invoice = message.optString("ppob_invoice", "");
                                buy_ppob_produk = message.optString("ppob_produk", "");
                                buy_ppob_kodeproduk = message.optString("ppob_kodeproduk", "");
                                buy_ppob_tanggal = message.optString("ppob_tanggal", "");
                                buy_ppob_nomorpelanggan = message.optString("ppob_nomorpelanggan", "");
                                buy_ppob_nomormeter = message.optString("ppob_nomormeter", "");
                                buy_ppob_namapelanggan = message.optString("ppob_namapelanggan", "");
                                buy_ppob_tarifdaya = message.optString("ppob_tarifdaya", "");
                                buy_ppob_materai = message.optString("ppob_materai", "");
                                buy_ppob_ppn = message.optString("ppob_ppn", "");
                                buy_ppob_ppj = message.optString("ppob_ppj", "");
                                buy_ppob_angsuran = message.optString("ppob_angsuran", "");
                                buy_ppob_rptoken = message.optString("ppob_rptoken", "");
                                buy_ppob_admin = message.optString("ppob_admin", "");
                                buy_ppob_totalbayar = message.optString("ppob_totalbayar", "");
                                buy_ppob_nominal = message.optString("ppob_nominal", "");
                                buy_ppob_stroomtoken = message.optString("ppob_stroomtoken", "");
                                buy_ppob_totalkwh = message.optString("ppob_totalkwh", "");
                                buy_ppob_reff = message.optString("ppob_reff", "");

                                // Only a result of exactly "ok" leads to the receipt log. Any
                                // other result sends the user back to the token screen.
                                if(buy_result.equals("ok")){


                                    // A new map local to this callback, separate from the purchase
                                    // body. It maps each purchase field onto the receipt log's
                                    // "txt..." parameter names and adds the session email.
                                    HashMap<String, String> postData = new HashMap<>();
                                    postData.put("txtResult", ""+buy_result);
                                    postData.put("txtNoMeter", ""+buy_ppob_nomormeter);
                                    postData.put("txtIdPel", ""+buy_ppob_nomorpelanggan);
                                    postData.put("txtNama", ""+buy_ppob_namapelanggan);
                                    postData.put("txtTarif_Daya", ""+buy_ppob_tarifdaya);
                                    postData.put("txtTanggal_Jam", ""+buy_ppob_tanggal);
                                    postData.put("txtAngsuran", ""+buy_ppob_angsuran);
                                    postData.put("txtMeterai", ""+buy_ppob_materai);
                                    postData.put("txtPower_Purchase", ""+buy_ppob_rptoken);
                                    postData.put("txtPPJ", ""+buy_ppob_ppj);
                                    postData.put("txtPPN", ""+buy_ppob_ppn);
                                    postData.put("txtKwh_unit", ""+buy_ppob_totalkwh);
                                    postData.put("txtToken", ""+buy_ppob_stroomtoken);
                                    postData.put("txtDenom", ""+buy_ppob_nominal);
                                    postData.put("txtAdmin", ""+buy_ppob_admin);
                                    postData.put("txtTotal", ""+buy_ppob_totalbayar);
                                    postData.put("txtEmail", ""+email);

                                    postData.put("mobile", "android");

                                    PostResponseAsyncTask task0 = new PostResponseAsyncTask(BeliPlnOTPActivity.this, postData, new AsyncResponse() {

                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG,s);
                                            // Success is detected by the substring "success"
                                            // anywhere in the log response. Either branch opens a
                                            // new screen without finishing this one.
                                            if(s.contains("success")) {


                                                Toast.makeText(BeliPlnOTPActivity.this, "Transaction Successful !", Toast.LENGTH_LONG).show();

                                                Intent i = new Intent(BeliPlnOTPActivity.this, BeliPlnHistoriActivity.class);
                                                startActivity(i);

                                            }else{

                                                // This branch runs when the log response lacks
                                                // "success", even though the purchase itself already
                                                // returned "ok".
                                                Toast.makeText(BeliPlnOTPActivity.this, "Failed, Check your internet network !", Toast.LENGTH_LONG).show();
                                                Intent i = new Intent(BeliPlnOTPActivity.this, MainActivity.class);
                                                startActivity(i);
                                            }
                                        }
                                    });
                                    task0.execute("https://appserver.example/ic/smartvillage-android/smartdesa/insert_log_beli_listrik_pln.php");

                                }else{

                                    Toast.makeText(BeliPlnOTPActivity.this,"Failed, Check your internet network !" , Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(BeliPlnOTPActivity.this, TokenPlnPrabayarActivity.class);
                                    startActivity(i);

                                }


                            }
                        } catch (JSONException e) {
                            // A purchase response that is not valid JSON, or whose "message" is
                            // not an object, lands here and returns the user to the token screen.
                            e.printStackTrace();
                            Toast.makeText(BeliPlnOTPActivity.this,"Failed, Check your internet network !" , Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(BeliPlnOTPActivity.this, TokenPlnPrabayarActivity.class);
                            startActivity(i);

                        }
                    }

                });

                task.execute("https://api-ppob.paygate.example/ppob/belippob");


            } else{

                Toast.makeText(BeliPlnOTPActivity.this,"Coming Soon !" , Toast.LENGTH_LONG).show();
            }}



    }


    /**
     * Fetches how much of today's limit the KirimVABniDari account has used. The reply is stored
     * by showJSON2CekLimit. Errors only show a toast and leave h_limithari null.
     */
    private void getDataCekLimit(){

        loadingCekLimit = ProgressDialog.show(BeliPlnOTPActivity.this, "Please wait", "......", false, false);

        String Url_saldolimit = "https://api-va.vabank.example/saldolimit_c_to_c.php?VA=" + getVABniDari;

        StringRequest stringRequest = new StringRequest(Url_saldolimit,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingCekLimit.dismiss();
                        showJSON2CekLimit(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingCekLimit.dismiss();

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



        // Adding request to request queue, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same single attempt with a 60-second timeout as the balance lookup.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);


    }


    /**
     * Reads result[0].LIMIT into h_limithari. On a JSONException result2 stays "", and showJSON2
     * then treats the limit as missing.
     */
    private void showJSON2CekLimit(String response){

        String result2 = "";

        try {
            //Nampung respon class json object
            JSONObject jsonObject2 = new JSONObject(response);

            //ngambil data json array
            JSONArray result12 = jsonObject2.getJSONArray("result");


            //mengambil data index pertama pd json array
            JSONObject isi2 = result12.getJSONObject(0);
            result2 = isi2.getString("LIMIT");

        } catch (JSONException e) {
            e.printStackTrace();

        }
        limithari = result2;

        h_limithari = limithari;

        Log.d("LIMIT HARI", h_limithari);

    }

    /**
     * Fetches the daily cap for the package named by KirimNamaPaketGFA. Errors only show a toast
     * and leave h_batas_c_to_c null.
     */
    private void getDataBatasLimit (){

        loadingBatasLimit = ProgressDialog.show(BeliPlnOTPActivity.this, "Please wait", "......", false, false);
        String Url_batas_limit = "http://appserver.example/ic/cashless/batas_limit_cifa.php?kunci=" + getNamaPaketGFA;

        StringRequest stringRequest = new StringRequest(Url_batas_limit,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingBatasLimit.dismiss();
                        showJSONBatasLimit(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingBatasLimit.dismiss();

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

        // No retry policy is set on this request, so Volley's default timeout and retry behaviour
        // applies, unlike the other two lookups.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);

    }


    /**
     * Reads result[0].limit_c_to_c into h_batas_c_to_c. On a JSONException result3 stays "", which
     * showJSON2 also treats as missing.
     */
    private void showJSONBatasLimit(String response){

        String result3 = "";

        try {
            //Nampung respon class json object
            JSONObject jsonObject3 = new JSONObject(response);

            //ngambil data json array
            JSONArray result13 = jsonObject3.getJSONArray("result");


            //mengambil data index pertama pd json array
            JSONObject isi3 = result13.getJSONObject(0);
            result3 = isi3.getString("limit_c_to_c");

        } catch (JSONException e) {
            e.printStackTrace();

        }
        batas_c_to_c = result3;

        h_batas_c_to_c = batas_c_to_c;

        Log.d("BATAS LIMIT", h_batas_c_to_c);


    }





    @Override
    //ketika keypad back diclick
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key always goes to the token purchase screen and finishes this one, instead of
        // returning to whatever screen launched it.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Intent i = new Intent(BeliPlnOTPActivity.this, TokenPlnPrabayarActivity.class);
            startActivity(i);
            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Stops the current countdown so its ticks do not keep updating views after the activity
        // is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
