package com.ic.balipay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session strings are copied from preferences once in onCreate; getDataSaldo later writes
 * other keys to the same preferences but never refreshes these fields, so they keep their onCreate
 * values for the life of the activity.
 */
public class TransferAntarBankLainActivity extends AppCompatActivity {
    /**
     * Log tag set to the simple class name; several log calls below pass the literal text "LOG"
     * instead, so filtering on this tag shows only part of the output.
     */
    final String LOG = TransferAntarBankLainActivity.class.getSimpleName();
    /**
     * Session preference file named by R.string.session; editor is taken from it in onCreate and
     * replaced by a fresh edit() in each authentication-failure handler before clearing.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Mostly copied from the session in onCreate with empty-string defaults; JumlahTransfer is set
     * on the continue click and later added to the fee, and SaldoVA keeps the raw active-balance
     * text from getDataSaldo.
     */
    String token_b, email, nama, telepon, keamanancashless,va,vabni,status_vanumber,JumlahTransfer,SaldoVA;
    EditText etPin, et_jumlah, et_keterangan;
    TextView et_darisaebo;
    /**
     * saldoVA2 stays null until the balance response arrives, so the continue click tests for null
     * before comparing; it is the active balance minus h_paketcek and may be negative.
     * JumlahTransferPlus is the amount plus the switching fee, computed on the confirm click.
     */
    Double saldoVA2,JumlahTransferPlus;

    Button btn_lanjut;
    TextInputLayout input_layout_pin;
    /**
     * Kept as text and parsed in getDataSaldo, where it is subtracted from the active balance; an
     * active balance of 250000 leaves a spendable 150000.
     */
    String h_paketcek = "100000";
    /**
     * Tag used for the PIN check and transfer requests; the balance and inquiry requests pass the
     * literal text "tag_json_obj" rather than this field's value, so the two groups carry
     * different tags.
     */
    String tag_json_obj = "json_obj_req";
    TextView tv_saldo,textViewSaldo2;
    TextView tvNamaBank,tvRekening,tvNama;
    /**
     * Recipient details read from the intent extras KirimRek, KirimNama, KirimKode and
     * KirimNamaBank; they remain null when the activity starts without extras, and are sent with
     * the inquiry and forwarded to BankLainOtpActivity.
     */
    String getRek, getNama,getKode,getNamaBank;
    private TextInputLayout input_layout_jumlah;

    /**
     * Builds the screen, loads the session, starts the balance fetch and wires the continue
     * button. The offline dialog does not stop the setup below, which still runs behind it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_antar_bank_lain);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // add back arrow button
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // finish() runs first and the same Intent is started again, so the new
                    // instance keeps the extras and repeats onCreate, connectivity check included.
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        pref = this.getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        // The second line logs the "nama" key, while the nama field below is read from the "name"
        // key, so the log and the field can differ.
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nama", ""));

        // keamanan_vanumber later decides which confirmation path runs after the fee check, and
        // status_vanumber is sent unchanged with the transfer request.
        token_b = pref.getString("token_b","");
        email = pref.getString("email","");
        keamanancashless = pref.getString("keamanan_vanumber","");
        nama = pref.getString("name","");
        telepon = pref.getString("telephone_number","");
        va = pref.getString("va", "");
        vabni = pref.getString("vabni", "");
        status_vanumber = pref.getString("status_vanumber","");

        input_layout_jumlah = (TextInputLayout) findViewById(R.id.input_layout_jumlah);

        et_darisaebo = (TextView) findViewById(R.id.tvVA);
        et_jumlah = (EditText) findViewById(R.id.etJumlah);
        et_keterangan = (EditText) findViewById(R.id.etKeterangan);
        btn_lanjut = (Button)findViewById(R.id.btnLanjut);
        textViewSaldo2 = (TextView)findViewById(R.id.textViewSaldo2);
        tv_saldo = findViewById(R.id.textViewSaldo);

        tvNamaBank = (TextView)findViewById(R.id.tvNamaBank);
        tvRekening = (TextView)findViewById(R.id.tvRekening);
        tvNama = (TextView)findViewById(R.id.tvNama);

        // The watcher runs validateJumlah after every edit, so range errors appear while typing
        // and not only on the continue click.
        et_jumlah.addTextChangedListener(new TransferAntarBankLainActivity.MyTextWatcher(et_jumlah));

        // The balance arrives asynchronously; until its response is handled saldoVA2 is null and
        // the continue button reports insufficient balance for any amount.
        getDataSaldo();

        // With extras present the recipient labels are filled from them and the sender field shows
        // the stored telephone number; without extras the recipient fields stay null and
        // TransferAntarBankCekActivity is started on top.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Each extra is read as Object and cast to String, so a value of another type under
            // these keys throws ClassCastException here.
            getRek = (String) extras.get("KirimRek");
            getNama = (String) extras.get("KirimNama");
            getKode = (String) extras.get("KirimKode");
            getNamaBank = (String) extras.get("KirimNamaBank");

            et_darisaebo.setText(""+telepon);
            tvNamaBank.setText("To Bank Name : \n"+getNamaBank);
            tvRekening.setText("To Bank Account Number : \n"+getRek);
            tvNama.setText("To Bank Account Name : \n"+getNama);
        }else {
            startActivity(new Intent(TransferAntarBankLainActivity.this, TransferAntarBankCekActivity.class));
        }

        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateJumlah runs again so the error shows even if the field was never edited;
                // the switching fee is not known yet, so only the bare amount is compared with
                // saldoVA2 at this point.
                if (!validateJumlah()){
                    return;
                }else{
                    // Kept in a field because the confirm button in getDataInquery adds the fee to
                    // this value, not to whatever the input field holds by then.
                    JumlahTransfer = et_jumlah.getText().toString();
                    // Example: with saldoVA2 at 150000, an amount of 200000 shows the
                    // insufficient-balance toast and 120000 goes on to getDataInquery; a null
                    // saldoVA2 short-circuits before parseDouble.
                    if(saldoVA2 == null || saldoVA2 < Double.parseDouble(JumlahTransfer)){
                        Toast.makeText(TransferAntarBankLainActivity.this,"Insufficient Balance !",Toast.LENGTH_LONG).show();
                    }else{
                        getDataInquery();
                    }
                }
            }
        });
    }

    /**
     * GETs the account balance with the bearer token, stores the per-bank values and fee strings
     * in the session, shows the active and spendable balances and sets saldoVA2. The loading
     * dialog opens before the request and is closed in both the response and the error listener.
     */
    @SuppressLint("SetTextI18n")
    private void getDataSaldo() {
        final loadingDialog nrDialog = new loadingDialog(TransferAntarBankLainActivity.this);
        nrDialog.startLoadingDialog();
        String url = "https://apiweb.wallet.example/apiwallet/api/v1/user/belence-account";
        StringRequest strReq = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Logs the whole response body at error level, including the balance figures.
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    // contains("200") accepts any status text that includes those three
                    // characters, not only an exact "200"; any other status just shows the server
                    // message and leaves saldoVA2 unset.
                    if(status.contains("200")) {
                        JSONObject jsonData = new JSONObject(response).getJSONObject("data");
                        // The results of these optString calls are discarded; a missing key yields
                        // the empty-string default, and the assigned ones are stored as is.
                        jsonData.optString("saldo", "");
                        String saldo_active = jsonData.optString("saldo_active","");
                        jsonData.optString("saldo_pasif", "");
                        jsonData.optString("kaya", "");
                        jsonData.optString("poin", "");
                        jsonData.optString("andaru", "");
                        jsonData.optString("bni", "");
                        String bca = jsonData.optString("bca", "");
                        String permata = jsonData.optString("permata", "");
                        String bri = jsonData.optString("bri", "");
                        String biaya_va_bca = jsonData.optString("biaya_va_bca", "");
                        String biaya_va_permata = jsonData.optString("biaya_va_permata", "");
                        String biaya_va_bri = jsonData.optString("biaya_va_bri", "");
                        String biaya_tr_bca = jsonData.optString("biaya_tr_bca", "");
                        String biaya_tr_lain = jsonData.optString("biaya_tr_lain", "");
                        // Saved with apply(), which writes in the background; this activity takes
                        // its fee from the inquiry response rather than from these keys.
                        editor.putString("va_bca", "" + bca);
                        editor.putString("va_permata", "" + permata);
                        editor.putString("va_bri", "" + bri);
                        editor.putString("va_biayavabca", "" + biaya_va_bca);
                        editor.putString("va_biayavapermata", "" + biaya_va_permata);
                        editor.putString("va_biayavabri", "" + biaya_va_bri);
                        editor.putString("va_biayatrbca", "" + biaya_tr_bca);
                        editor.putString("va_biayatrlain", "" + biaya_tr_lain);
                        editor.apply();

                        // The "#,###" pattern rounds to a whole number and groups thousands with
                        // the default locale's symbols; for example 1250000.6 formats as
                        // "1,250,001" where the grouping separator is a comma.
                        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getInstance();
                        kursIndonesia.applyPattern("#,###");

                        // saldo_active must be numeric text, since parseDouble below throws
                        // NumberFormatException for anything else, which the JSONException catch
                        // does not handle.
                        SaldoVA = saldo_active;
                        tv_saldo.setText("" +kursIndonesia.format(Double.parseDouble(saldo_active)));

                        // Worked example: saldo_active "250000" gives 250000 − 100000 = 150000,
                        // shown as "150,000". With "60000" the result is −40000: the label shows
                        // "0", but saldoVA2 keeps the negative value, so every later balance check
                        // fails.
                        saldoVA2 = Double.parseDouble(saldo_active) - Double.parseDouble(h_paketcek);
                        if (saldoVA2 < 0) {
                            textViewSaldo2.setText("0");
                        }else {
                            textViewSaldo2.setText("" + kursIndonesia.format(saldoVA2));
                        }
                    }else{
                        Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) { e.printStackTrace(); }
                // Placed after the try block, so the loading dialog also closes when the body is
                // not valid JSON.
                nrDialog.dismisDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog closes first, whatever the error. In Volley NoConnectionError extends
                // NetworkError, so it must be tested before NetworkError to get the connection
                // message; error types not listed get no toast.
                nrDialog.dismisDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    // commit() writes synchronously, so the session, token_b included, is empty
                    // before LoginActivity starts; clear() removes every key in the file.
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
            // Volley calls getHeaders when sending, so token_b is read at send time; only the
            // header names reach the log, not the token.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> tokenHeader = new HashMap<String, String>();
                tokenHeader.put("Authorization", "Bearer " + token_b);
                Log.i("LOG", "customHeaders: " + tokenHeader.keySet());
                return tokenHeader;
            }
        };
        // 60000 ms timeout with zero retries, so a slow response fails once with TimeoutError
        // instead of being re-sent.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * POSTs the recipient, amount and remark to the inquiry endpoint and, on success, opens a
     * confirmation dialog with the returned reference_no and switching_fee. The nested listeners
     * capture those two values and pass them either to getDataTransfer or to BankLainOtpActivity.
     */
    private void getDataInquery() {
        final loadingDialog nrDialog = new loadingDialog(TransferAntarBankLainActivity.this);
        nrDialog.startLoadingDialog();
        String url = "https://apiweb.wallet.example/apiwallet/api/v1/cashless-to-bank/inquiry";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    // Same contains("200") rule as the balance response; from data only
                    // reference_no and switching_fee are kept, and the other optString results are
                    // discarded.
                    if(status.contains("200")) {
                        JSONObject jsonData = new JSONObject(response).getJSONObject("data");
                        String reference_no = jsonData.optString("reference_no", "");
                        jsonData.optString("bank_code", "");
                        jsonData.optString("bank_name", "");
                        jsonData.optString("account_no", "");
                        jsonData.optString("account_name", "");
                        jsonData.optString("amount", "");
                        jsonData.optString("remark", "");
                        jsonData.optString("created_at", "");
                        String switching_fee = jsonData.optString("switching_fee", "");

                        // The dialog is shown before the findViewById calls because an AlertDialog
                        // built with setView(int) inflates its layout only when shown; looking the
                        // views up earlier would return null.
                        AlertDialog dialogBank = new AlertDialog.Builder(TransferAntarBankLainActivity.this)
                                .setView(R.layout.layout_detail_konfirm_transfer_bank_lain)
                                .setTitle("Confirmation")
                                .create();
                        dialogBank.show();

                        TextView tvDariVA = (TextView) dialogBank.findViewById(R.id.textViewDariVA);
                        TextView tvBankPenerima = (TextView) dialogBank.findViewById(R.id.textViewBankPenerima);
                        TextView tvNomorRekeningPenerima = (TextView) dialogBank.findViewById(R.id.textViewNomorRekeningPenerima);
                        TextView tvNamaPenerima = (TextView) dialogBank.findViewById(R.id.textViewNamaPenerima);
                        TextView tvJumlah = (TextView) dialogBank.findViewById(R.id.textViewJumlah);
                        TextView tvBiaya = (TextView) dialogBank.findViewById(R.id.textViewBiaya);
                        TextView tvKeterangan = (TextView) dialogBank.findViewById(R.id.textViewKeterangan);

                        Button buttonBatal = (Button) dialogBank.findViewById(R.id.buttonBatal);
                        Button buttonTransfer = (Button) dialogBank.findViewById(R.id.buttonTransfer);

                        // The labels come from the extras, not from the inquiry's bank_name or
                        // account_name, and the amount and remark are read again from the input
                        // fields.
                        tvDariVA.setText(""+telepon);
                        tvBankPenerima.setText(""+getNamaBank);
                        tvNomorRekeningPenerima.setText(""+getRek);
                        tvNamaPenerima.setText(""+getNama);
                        DecimalFormat kursIndonesia = (DecimalFormat) DecimalFormat.getInstance();
                        kursIndonesia.applyPattern("#,###");
                        // Example: amount text "150000" shows "Rp.150,000" and switching_fee
                        // "6500" shows "Rp.6,500"; switching_fee must parse as a number or
                        // parseDouble throws NumberFormatException, which the JSONException catch
                        // does not handle.
                        tvJumlah.setText("Rp."+kursIndonesia.format(Double.parseDouble(et_jumlah.getText().toString())));
                        tvBiaya.setText("Rp."+kursIndonesia.format(Double.parseDouble(switching_fee)));
                        tvKeterangan.setText(et_keterangan.getText().toString());


                        // Cancel only dismisses; the reference_no is not kept, and pressing
                        // continue again runs a new inquiry with a new UUID.
                        buttonBatal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogBank.dismiss();
                            }
                        });

                        buttonTransfer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The balance is checked again now that the fee is known. Example:
                                // saldoVA2 150000, amount 145000 and fee 6500 give 151500, which
                                // exceeds 150000, so the toast shows and nothing is sent; an
                                // amount of 140000 gives 146500 and goes ahead. saldoVA2 is
                                // non-null here because the continue click already required it.
                                dialogBank.dismiss();
                                JumlahTransferPlus = Double.parseDouble(JumlahTransfer)+Double.parseDouble(switching_fee);

                                if(saldoVA2 < JumlahTransferPlus){
                                    Toast.makeText(TransferAntarBankLainActivity.this,"Insufficient balance for transfer amount and transfer fees",Toast.LENGTH_SHORT).show();
                                }else{
                                    // keamanancashless picks the path with case-sensitive equals:
                                    // exactly "PIN" means a PIN check and then the transfer,
                                    // exactly "OTP dan PIN" means a PIN check and then an OTP
                                    // screen, and any other value, the empty default included,
                                    // goes straight to the OTP request.
                                    Log.d(LOG, "onClick: "+keamanancashless);
                                    if(keamanancashless.equals("PIN")){
                                        AlertDialog dialogPin = new AlertDialog.Builder(TransferAntarBankLainActivity.this)
                                                .setView(R.layout.dialog_pin)
                                                .create();
                                        dialogPin.show();
                                        // These assign the shared fields input_layout_pin and
                                        // etPin to this dialog's views; getParams, the success
                                        // handler and validatePinBaru read them when they run, so
                                        // they see the most recently opened PIN dialog.
                                        input_layout_pin = (TextInputLayout) dialogPin.findViewById(R.id.input_layout_pin);
                                        etPin = (EditText) dialogPin.findViewById(R.id.etPin);
                                        TextView btnOk = (TextView) dialogPin.findViewById(R.id.btnOk);
                                        TextView btnBatal = (TextView) dialogPin.findViewById(R.id.btnBatal);

                                        btnBatal.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogPin.dismiss();
                                            }
                                        });

                                        // OK sends the PIN to check-pin; on a 200 status the same
                                        // field's text and the inquiry's reference_no go to
                                        // getDataTransfer, and only then is the PIN dialog closed.
                                        // On any other status the dialog stays open with the
                                        // server message so the PIN can be entered again.
                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                final loadingDialog nDialogPin = new loadingDialog(TransferAntarBankLainActivity.this);
                                                nDialogPin.startLoadingDialog();
                                                String url = "https://apiweb.wallet.example/apiwallet/api/v1/user/check-pin";

                                                StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        Log.d(LOG, "onResponse: " + response);
                                                        // Closed before parsing, so the loading dialog also
                                                        // goes away when the body is not JSON.
                                                        nDialogPin.dismisDialog();
                                                        try {
                                                            JSONObject jsonObj = new JSONObject(response.toString());
                                                            String status = jsonObj.getString("status");
                                                            String message = jsonObj.getString("message");
                                                            if (status.contains("200")) {
                                                                // etPin is read again at this point rather than
                                                                // reusing the value that was sent; both come from
                                                                // the same field of this dialog.
                                                                getDataTransfer(reference_no,etPin.getText().toString());
                                                                dialogPin.dismiss();
                                                            }else{
                                                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        nDialogPin.dismisDialog();
                                                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                                        } else if (error instanceof AuthFailureError) {
                                                            // Same handling as the other authentication
                                                            // failures: the whole session is cleared
                                                            // synchronously and LoginActivity is started, while
                                                            // the PIN dialog stays open.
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
                                                }
                                                ) {
                                                    @Override
                                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                                        Map<String, String> tokenHeader = new HashMap<String, String>();
                                                        tokenHeader.put("Authorization", "Bearer " + token_b);
                                                        Log.i("LOG", "customHeaders: " + tokenHeader.keySet());
                                                        return tokenHeader;
                                                    }

                                                    //declare parameter here
                                                    @Override
                                                    protected Map<String, String> getParams() {
                                                        Map<String, String> params = new HashMap<String, String>();
                                                        // Volley calls getParams while building the POST
                                                        // body, so the PIN text is read at send time and
                                                        // sent as a form field.
                                                        params.put("pin", "" + etPin.getText().toString());
                                                        return params;
                                                    }
                                                };
                                                // The PIN check goes through the shared AppSingleton
                                                // queue and sets no retry policy,
                                                // so it runs with Volley's default timeout and retry
                                                // count.
                                                AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
                                            }
                                        });
                                    } else if(keamanancashless.equals("OTP dan PIN")) {

                                        // Same PIN dialog layout as the PIN-only path, but here OK
                                        // runs validatePinBaru first, which depends on the two
                                        // shared fields being assigned just below.
                                        AlertDialog dialogPinOtp = new AlertDialog.Builder(TransferAntarBankLainActivity.this)
                                                .setView(R.layout.dialog_pin)
                                                .create();
                                        dialogPinOtp.show();
                                        input_layout_pin = (TextInputLayout) dialogPinOtp.findViewById(R.id.input_layout_pin);
                                        etPin = (EditText) dialogPinOtp.findViewById(R.id.etPin);
                                        TextView btnOk = (TextView) dialogPinOtp.findViewById(R.id.btnOk);
                                        TextView btnBatal = (TextView) dialogPinOtp.findViewById(R.id.btnBatal);

                                        btnBatal.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialogPinOtp.dismiss();
                                            }
                                        });

                                        btnOk.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // An empty entry or one shorter than six characters
                                                // sets the error on the layout, refocuses the field
                                                // and sends nothing.
                                                if (!validatePinBaru()) {
                                                    return;
                                                }else {
                                                    final loadingDialog nDialogPin = new loadingDialog(TransferAntarBankLainActivity.this);
                                                    nDialogPin.startLoadingDialog();
                                                    String url = "https://apiweb.wallet.example/apiwallet/api/v1/user/check-pin";

                                                    StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Log.d(LOG, "onResponse: " + response);
                                                            nDialogPin.dismisDialog();
                                                            // The PIN dialog closes on any response, accepted or
                                                            // not, and the confirmation dialog is already gone,
                                                            // so after a rejected PIN the flow restarts from the
                                                            // continue button with a new inquiry.
                                                            dialogPinOtp.dismiss();
                                                            try {
                                                                JSONObject jsonObj = new JSONObject(response.toString());
                                                                String status = jsonObj.getString("status");
                                                                String message = jsonObj.getString("message");
                                                                if (status.contains("200")) {
                                                                    // On a 200 status the OTP dialog opens; the PIN is
                                                                    // not passed on to BankLainOtpActivity, only the
                                                                    // reference, fee, amount and recipient details.
                                                                    AlertDialog dialogOtp = new AlertDialog.Builder(TransferAntarBankLainActivity.this)
                                                                            .setView(R.layout.dialog_otp)
                                                                            .create();
                                                                    dialogOtp.show();

                                                                    ImageButton bt_close = (ImageButton) dialogOtp.findViewById(R.id.bt_close);
                                                                    bt_close.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            dialogOtp.dismiss();
                                                                        }
                                                                    });
                                                                    TextView tvPesanDialog = (TextView)dialogOtp.findViewById(R.id.tvPesanDialog);
                                                                    // The message shows the stored telephone number, the
                                                                    // same value sent as nohp in the OTP request.
                                                                    tvPesanDialog.setText("Kami akan mengirimkan Kode OTP ke  "+telepon+".Gunakan untuk verifikasi");

                                                                    Button buttonWhatsapp = (Button) dialogOtp.findViewById(R.id.btnWhatsapp);
                                                                    buttonWhatsapp.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            // The OTP request goes through PostResponseAsyncTask
                                                                            // rather than Volley, as these form fields; isi is
                                                                            // sent empty and user carries the session nama.
                                                                            HashMap<String,String> postData = new HashMap<>();
                                                                            postData.put("nohp",""+telepon);
                                                                            postData.put("app","BALIPAY");
                                                                            postData.put("jenis","OTP");
                                                                            postData.put("isi","");
                                                                            postData.put("user",""+nama);
                                                                            postData.put("via","wa");
                                                                            // processFinish receives the raw response text; the
                                                                            // status is matched with contains("true"), and any
                                                                            // other status shows the service's message as a
                                                                            // toast.
                                                                            PostResponseAsyncTask task = new PostResponseAsyncTask(TransferAntarBankLainActivity.this, postData, new AsyncResponse() {
                                                                                @Override
                                                                                public void processFinish(String s) {
                                                                                    Log.d(LOG, s);
                                                                                    try {
                                                                                        JSONObject response = new JSONObject(s.toString());
                                                                                        String status = response.getString("status");
                                                                                        String message = response.getString("message");

                                                                                        if (status.contains("true")) {
                                                                                            // BankLainOtpActivity receives reference_no as
                                                                                            // KirimToken and switching_fee as KirimBiayaTransfer
                                                                                            // along with the recipient and amount; this activity
                                                                                            // is not finished, so it stays on the back stack.
                                                                                            Intent intent = new Intent(TransferAntarBankLainActivity.this, BankLainOtpActivity.class);
                                                                                            intent.putExtra("KirimTelephoneNumber", telepon);
                                                                                            intent.putExtra("KirimJumlah", et_jumlah.getText().toString());
                                                                                            intent.putExtra("KirimVA", va);
                                                                                            intent.putExtra("KirimVABNI", vabni);
                                                                                            intent.putExtra("KirimRek", getRek);
                                                                                            intent.putExtra("KirimNama", getNama);
                                                                                            intent.putExtra("KirimKode", getKode);
                                                                                            intent.putExtra("KirimNamaBank", getNamaBank);
                                                                                            intent.putExtra("KirimKeterangan", et_keterangan.getText().toString());
                                                                                            intent.putExtra("KirimToken",reference_no);
                                                                                            intent.putExtra("KirimBiayaTransfer",switching_fee);
                                                                                            startActivity(intent);
                                                                                        } else {
                                                                                            Toast.makeText(TransferAntarBankLainActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                            });
                                                                            // dialogOtp is dismissed right after the task
                                                                            // starts, before processFinish runs, so the outcome
                                                                            // is reported by a toast or by the new activity
                                                                            // rather than in this dialog.
                                                                            task.execute("https://otp.wallet.example/otp/api/regis");
                                                                            dialogOtp.dismiss();
                                                                        }
                                                                    });
                                                                }else{
                                                                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Unlike the response path, an error leaves
                                                            // dialogPinOtp open, so the same PIN can be sent
                                                            // again from it.
                                                            nDialogPin.dismisDialog();
                                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                                            } else if (error instanceof AuthFailureError) {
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
                                                    }
                                                    ) {
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            Map<String, String> tokenHeader = new HashMap<String, String>();
                                                            tokenHeader.put("Authorization", "Bearer " + token_b);
                                                            Log.i("LOG", "customHeaders: " + tokenHeader.keySet());
                                                            return tokenHeader;
                                                        }

                                                        //declare parameter here
                                                        @Override
                                                        protected Map<String, String> getParams() {
                                                            Map<String, String> params = new HashMap<String, String>();
                                                            params.put("pin", "" + etPin.getText().toString());
                                                            return params;
                                                        }
                                                    };
                                                    AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
                                                }
                                            }
                                        });
                                    } else {
                                        // Fallback path with no PIN step: the OTP dialog opens
                                        // straight after the balance re-check passes.
                                        AlertDialog dialog = new AlertDialog.Builder(TransferAntarBankLainActivity.this)
                                                .setView(R.layout.dialog_otp)
                                                .create();
                                        dialog.show();

                                        ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
                                        bt_close.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                dialog.dismiss();
                                            }
                                        });
                                        TextView tvPesanDialog = (TextView)dialog.findViewById(R.id.tvPesanDialog);
                                        tvPesanDialog.setText("Kami akan mengirimkan Kode OTP ke  "+telepon+".Gunakan untuk verifikasi");

                                        Button buttonWhatsapp = (Button) dialog.findViewById(R.id.btnWhatsapp);
                                        // Same OTP request as the PIN-and-OTP path, but this
                                        // dialog stays open while the request runs; it is
                                        // dismissed only when the status lacks "true", and on
                                        // success BankLainOtpActivity starts with the dialog still
                                        // showing.
                                        buttonWhatsapp.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                HashMap<String,String> postData = new HashMap<>();
                                                postData.put("nohp",""+telepon);
                                                postData.put("app","BALIPAY");
                                                postData.put("jenis","OTP");
                                                postData.put("isi","");
                                                postData.put("user",""+nama);
                                                postData.put("via","wa");
                                                PostResponseAsyncTask task = new PostResponseAsyncTask(TransferAntarBankLainActivity.this, postData, new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(String s) {
                                                        Log.d(LOG, s);
                                                        try {
                                                            JSONObject response = new JSONObject(s.toString());
                                                            String status = response.getString("status");
                                                            String message = response.getString("message");

                                                            if (status.contains("true")) {
                                                                Intent intent = new Intent(TransferAntarBankLainActivity.this, BankLainOtpActivity.class);
                                                                intent.putExtra("KirimTelephoneNumber", telepon);
                                                                intent.putExtra("KirimJumlah", et_jumlah.getText().toString());
                                                                intent.putExtra("KirimVA", va);
                                                                intent.putExtra("KirimVABNI", vabni);
                                                                intent.putExtra("KirimRek", getRek);
                                                                intent.putExtra("KirimNama", getNama);
                                                                intent.putExtra("KirimKode", getKode);
                                                                intent.putExtra("KirimNamaBank", getNamaBank);
                                                                intent.putExtra("KirimKeterangan", et_keterangan.getText().toString());
                                                                intent.putExtra("KirimToken",reference_no);
                                                                intent.putExtra("KirimBiayaTransfer",switching_fee);
                                                                startActivity(intent);
                                                            } else {
                                                                Toast.makeText(TransferAntarBankLainActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                                dialog.dismiss();
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                                // Each press of the button starts a new task, so
                                                // repeated presses send repeated OTP requests.
                                                task.execute("https://otp.wallet.example/otp/api/regis");
                                            }
                                        });

                                    }
                                }
                            }
                        });

                    }else{
                        // A non-200 inquiry status shows the server message and no confirmation
                        // dialog opens.
                        Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) { e.printStackTrace(); }
                // Reached after the confirmation dialog is built or after a JSON error; only the
                // loading dialog is dismissed, and the confirmation stays on screen.
                nrDialog.dismisDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                nrDialog.dismisDialog();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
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

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> tokenHeader = new HashMap<String, String>();
                tokenHeader.put("Authorization", "Bearer " + token_b);
                Log.i("LOG", "customHeaders: " + tokenHeader.keySet());
                return tokenHeader;
            }

            //declare parameter here
            @Override
            protected Map<String, String> getParams() {
                // A new random UUID is generated each time Volley calls getParams, so every
                // inquiry carries a fresh identifier. amount and remark are read from the fields
                // at send time, app is a fixed value, and the whole map, account number included,
                // goes to the log.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uuid", "" + UUID.randomUUID().toString());
                params.put("bank_code", "" + getKode);
                params.put("account_no", "" + getRek);
                params.put("amount", "" + et_jumlah.getText().toString());
                params.put("remark", "" + et_keterangan.getText().toString());
                params.put("app", "BALIPAY");
                Log.i("LOG", "params: " + params);
                return params;
            }
        };
        // Same 60-second, zero-retry policy as the balance request, so Volley sends each inquiry
        // only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * Sends the inquiry's reference_no with the checked PIN and the stored status_vanumber to the
     * transfer endpoint; in this class only the PIN-only path calls it. On a 200 status it shows
     * the server message and opens TransferAntarBankCekActivity; otherwise it only shows the
     * message, and another attempt has to go through the dialogs again.
     */
    private void getDataTransfer(String reference_no,String pin) {
        final loadingDialog nDialog = new loadingDialog(TransferAntarBankLainActivity.this);
        nDialog.startLoadingDialog();
        String url = "https://apiweb.wallet.example/apiwallet/api/v1/cashless-to-bank/transfer";
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response: ", response.toString());
                try {
                    JSONObject jsonObj = new JSONObject(response.toString());
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");

                    if(status.contains("200")) {
                        // Unlike the other responses, data is taken from the already-parsed
                        // object; its status_code is read and discarded, so success is judged only
                        // by the outer status.
                        JSONObject jsonData = jsonObj.getJSONObject("data");
                        jsonData.optString("status_code", "");
                        Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(TransferAntarBankLainActivity.this, TransferAntarBankCekActivity.class);
                        startActivity(intent);
                    }else{
                        Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try block, so the loading dialog also closes on a JSON error.
                nDialog.dismisDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                nDialog.dismisDialog();
                // getMessage() can be null for some Volley errors, in which case the concatenation
                // logs the text "null".
                Log.e(LOG, "Login Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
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
        }
        ) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> tokenHeader = new HashMap<String, String>();
                tokenHeader.put("Authorization", "Bearer " + token_b);
                Log.i("LOG", "customHeaders: " + tokenHeader.keySet());
                return tokenHeader;
            }

            //declare parameter here
            @Override
            protected Map<String, String> getParams() {
                // Only the key names are logged here, so the PIN and reference values do not reach
                // the log from this method.
                Map<String, String> params = new HashMap<String, String>();
                params.put("reference_no", "" + reference_no);
                params.put("pin", "" + pin);
                params.put("status_vanumber", "" + status_vanumber);
                Log.i("LOG", "params: " + params.keySet());
                return params;
            }
        };
        // The transfer is sent once with a 60-second timeout; on a TimeoutError the connection
        // toast shows, and this screen receives no result for that attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Checks the shared etPin of the most recently opened PIN dialog, so both shared fields must
     * already be assigned. Trimmed empty text and trimmed length below 6 are rejected with an
     * error on input_layout_pin and focus is moved back to the field; 6 or more characters pass
     * and clear the error. Example: "12345" fails with the six-digit message, "123456" passes.
     */
    private boolean validatePinBaru() {
        String pin = etPin.getText().toString().trim();
        if (pin.isEmpty()) {
            input_layout_pin.setError("Pin Account empty");
            requestFocus(etPin);
            return false;
        } else if (pin.length() < 6) {
            input_layout_pin.setError("Account pin must be 6 digits");
            requestFocus(etPin);
            return false;
        } else {
            input_layout_pin.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * The amount must be non-empty after trimming and lie between 10000 and 25000000 inclusive:
     * 9999 and 25000001 fail, while 10000 and 25000000 pass. The text goes through
     * Double.parseDouble, so non-numeric text throws NumberFormatException, while "10000.5" is
     * accepted. Errors are set on input_layout_jumlah, and a valid amount disables the error
     * display.
     */
    private boolean validateJumlah() {
        if (et_jumlah.getText().toString().trim().isEmpty()) {
            input_layout_jumlah.setError("Transfer Amount is empty");
            return false;
        }else if (Double.parseDouble(et_jumlah.getText().toString()) < 10000){
            input_layout_jumlah.setError("Minimum transfer Rp.10,000");
            return false;
        }else if (Double.parseDouble(et_jumlah.getText().toString()) > 25000000){
            input_layout_jumlah.setError("Maximum transfer Rp.25,000,000");
            return false;
        } else {
            input_layout_jumlah.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Forces the soft keyboard visible only when the view actually takes focus; validatePinBaru
     * uses it to send the user back to the PIN field.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs a validation after each change to the view it was built for, chosen by view id; only
     * etJumlah has a case, so a watcher on any other view does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        /**
         * Required by TextWatcher; the validation needs the finished text, so only
         * afterTextChanged does any work.
         */
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etJumlah:
                    validateJumlah();
                    break;
            }
        }
    }
    /**
     * Back opens TransferAntarBankCekActivity, finishes this activity and consumes the key, so
     * the default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(TransferAntarBankLainActivity.this, TransferAntarBankCekActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
