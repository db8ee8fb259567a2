/*
 * Runs the screen that buys prepaid electricity tokens or pays an electricity bill from the user's
 * stored-value account. On start it chains GET requests, each started from the previous response
 * handler: account numbers, then balance, then today's used limit, then the limit ceiling, then
 * both agent lookups in parallel. These fill the fields that later checks read. The continue
 * button posts an inquiry, shows a confirmation dialog and checks balance and daily limit. Then,
 * depending on the stored security mode, it either verifies a PIN and posts the payment from here,
 * or requests an OTP and hands every transaction value to BeliPlnOTPActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.cashless.BeliPlnHistori2Activity;
import com.ic.cashless.BeliPlnOTPActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All transaction state lives in plain instance fields shared by the network callbacks, so each
 * step only works after the callback that fills its inputs has run. For example, the confirmation
 * check reads saldoVA2, h_limithari and h_batas_c_to_c, which only the startup chain sets, and the
 * payment body reads token, noinv and ppob_kodeproduk, which only the inquiry sets. Volley
 * delivers its listeners on the main thread, so the fields it touches are read and written there
 * without locking.
 */
public class TokenPlnPrabayarActivity extends AppCompatActivity {
    /**
     * Tag for most Log calls in this class; a few calls pass their own literal tags instead, such
     * as "PIN", "LIMIT HARI", "BATAS LIMIT" and the response tags, so filtering by this tag alone
     * misses those lines.
     */
    final String LOG = TokenPlnPrabayarActivity.class.getSimpleName();
    /**
     * Session preferences opened in onCreate. Their values are read once there and copied into
     * fields, so a preference change made elsewhere while this screen is open is not seen until
     * the activity is created again.
     */
    SharedPreferences pref;
    /**
     * email keys the account lookup and the PIN check, and name goes into the log, message and OTP
     * payloads. SaldoVA keeps the raw balance string. ppob_kodeproduk, ppob_nomorpelanggan,
     * ppob_namapelanggan, ppob_voucher, token and noinv are filled from the latest inquiry
     * response and reused, unchanged, by the payment request and the OTP hand-off.
     */
    String email, name,SaldoVA,ppob_kodeproduk,ppob_nomorpelanggan,ppob_namapelanggan,ppob_voucher,token,noinv;
    /**
     * telepon comes from the telephone_number preference and is sent as nohp with every inquiry
     * and payment. telephone_number is instead overwritten by the account lookup and copied into
     * h_telephone_number, which is the number every OTP request and the OTP screen use.
     */
    String telepon, telephone_number;

    EditText et_NomerMeteran, etPin;
    TextView et_darisaebo, tvNominal, tv_saldo, textViewSaldo2;
    /**
     * Inquiry results shown in the confirmation dialog. total matters beyond display: the bill
     * path charges it as JumlahTransfer, while the token path ignores it and charges nominalfee.
     */
    String ppob_tarifdaya,
            ppob_totaltagihan,ppob_admin,ppob_totalbayar,
            total,h_telephone_number;
    Button btnLanjut;
    Spinner sp_nominal;
    /**
     * Each request has its own progress dialog, shown non-cancelable when the request is queued
     * and dismissed in both its success and error listener. Separate fields matter because the two
     * agent lookups run at the same time: one shared field would be overwritten by the second show
     * and the first dialog could never be dismissed.
     */
    private ProgressDialog loading, loading2, loadingBatasLimit, loadingCekLimit, loadingAgen1, loadingAgen2, loadingVA, loadingVAInquiry, loadingVAInquiryTagihan, loadingVATagihan;
    /**
     * Account numbers from the first lookup, plus their h_ copies that every later request reads.
     * h_vanumber keys the balance query, h_vanumberbni keys the used-limit query and is sent as
     * viva, and h_status_vanumber keys the limit-ceiling query.
     */
    String vanumber, status_vanumber, today, vanumberbni,
            h_vanumber, h_status_vanumber, h_vanumberbni;
    /**
     * limithari is the amount already used today and batas_c_to_c the allowed ceiling. Both stay
     * strings until confirmation, when they are parsed as double.
     */
    String limithari, h_limithari, batas_c_to_c, h_batas_c_to_c;
    /**
     * Filled by the two agent lookups. Of these, only va_agen1 and va_agen2 are read again: they
     * are sent as va1 and va2 in the payment body and passed to the OTP screen as KirimVaAgen1 and
     * KirimVaAgen2.
     */
    String kode_agen1, va_agen1, kode_agen2, va_agen2;
    /**
     * Numbers used to look up the two agents, read from preferences. onCreate swaps in a pair of
     * fixed fallback numbers only when both are empty; if just one is empty it stays empty and its
     * lookup is sent with an empty number.
     */
    String agen1, agen2;
    private RadioGroup radioGroupKategori;
    private RadioButton radioButtonKategori;
    private TextInputLayout ii_input_layout_nomer_meteran;
    TextInputLayout input_layout_pin;
    /**
     * itemNominal holds the spinner text, and nominal, kodebarang and nominalfee are always set
     * together from it. jenis records "Token" or "Tagihan" for the OTP screen. JumlahTransfer is
     * the amount that is checked against balance and limit and then forwarded as
     * KirimJumlahTransfer.
     */
    String itemNominal, nominal, kodebarang, jenis,responseCode,JumlahTransfer;
    int selectedId;
    ArrayAdapter<CharSequence> adapterNominal;
    /**
     * Starts as "0" and is replaced when the spinner reports a selection. Every branch sets it to
     * the face value plus 2500; for example, a 50000 token becomes 52500. This is the amount the
     * token path charges against balance and limit.
     */
    String nominalfee = "0";
    /**
     * Amount held back from the balance. showJSON2 subtracts it from the parsed balance to get
     * saldoVA2, the spendable balance that every purchase is checked against.
     */
    String h_paketcek = "100000";
    String SALDO;
    /**
     * Security mode from the keamanan_vanumber preference. Only the exact text "PIN" or "OTP dan
     * PIN" opens a PIN dialog. Any other value, including empty, skips the PIN and goes straight
     * to the OTP request.
     */
    String keamanancashless;

    /**
     * Boxed Double that stays null until showJSON2 parses a balance. At confirmation it is
     * compared with the parsed JumlahTransfer.
     */
    Double saldoVA2;
    /**
     * Today's used amount plus the amount of the purchase being confirmed. It is recomputed on
     * every press of the confirm button and compared with the parsed ceiling.
     */
    double total_limitharian;

    /**
     * Bill-only inquiry fields. ppob_jumlahtunggakan is also read by getVATagihan's log payload
     * and is sent as KirimVoucher on the bill OTP path.
     */
    String ppob_produk,ppob_bulantagihan,ppob_jumlahtunggakan,ppob_standmeter;

    /**
     * Tag passed with every Volley request added to the shared queue from AppSingleton.
     */
    String tag_json_obj = "json_obj_req";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_pln_prabayar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar becomes the action bar and shows the up arrow. No up handling appears in
        // this class; the back key is handled in onKeyDown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //cek koneksi
        if(!ConnectivityHelper.isConnectedToNetwork(TokenPlnPrabayarActivity.this)){
            // When the connectivity helper reports no network, a non-cancelable dialog offers only
            // a retry. That dialog does not stop onCreate, so the views are still bound and the
            // startup requests are still queued behind it, where they fail with their own error
            // toasts.
            AlertDialog.Builder builder = new AlertDialog.Builder(TokenPlnPrabayarActivity.this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Finishing before starting the same intent replaces this screen with
                            // a fresh instance that runs the connectivity check and the whole
                            // startup chain again.
                            finish();
                            startActivity(getIntent());
                        }
                    });
            builder.setCancelable(false);
            builder.show();
        }

        // The floating button opens the token purchase history. Bill payments go to a separate
        // history screen, opened by getVATagihan on success.
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TokenPlnPrabayarActivity.this, BeliPlnHistoriActivity.class);
                startActivity(intent);
            }
        });

        // The preference file name comes from the session string resource. Every value below
        // defaults to an empty string when its key is missing, so later equals calls on these
        // fields do not meet null.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        Log.d(LOG, pref.getString("nama", ""));
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        // The security mode is read here once. Changing it requires recreating the screen before
        // the branches in the confirm handlers see the new value.
        keamanancashless = pref.getString("keamanan_vanumber", "");
        agen1 = pref.getString("agen1","");
        agen2 = pref.getString("agen2","");
        name = pref.getString("name","");

        Log.d(LOG, "agen1: " + agen1);
        Log.d(LOG, "agen2: " + agen2);

        // The fallback applies only when both agent numbers are empty. A single empty number still
        // produces a lookup with an empty no parameter, and that lookup's va_agen field stays
        // empty.
        if (agen1.equals("") && agen2.equals("")){
            agen1 = "080000000001";
            agen2 = "080000000002";
        }else {
            Log.d(LOG, "agen1 dan agen2 aman ");
        }

        et_darisaebo = (TextView) findViewById(R.id.tvVA);
        tv_saldo = (TextView) findViewById(R.id.textViewSaldo);
        textViewSaldo2 = (TextView) findViewById(R.id.textViewSaldo2);
        radioGroupKategori = (RadioGroup) findViewById(R.id.radioGroup);
        ii_input_layout_nomer_meteran = (TextInputLayout) findViewById(R.id.input_layout_nomer_meteran);
        et_NomerMeteran = (EditText) findViewById(R.id.etNomerMeteran);
        tvNominal = (TextView) findViewById(R.id.tvNominal);
        btnLanjut = (Button) findViewById(R.id.btnLanjut);

        // getData starts the chained startup requests. It has to run after the views above are
        // bound, because showJSON, showJSON2 and the limit handlers write into et_darisaebo,
        // tv_saldo, textViewSaldo2 and btnLanjut.
        getData();

        // today is formatted in day/month/year with a 24-hour time, using the device's default
        // locale and time zone, when the screen is created. It is not refreshed afterwards.
        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());


        // Shows or hides the nominal row when the user switches category. sp_nominal is assigned
        // further down in onCreate; the listener relies on that, since it runs only on a later
        // check change.
        radioGroupKategori.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The id is read back from the group rather than taken from checkedId; both name
                // the same button here. The radio button is then looked up in the activity layout
                // so that its label can be compared.
                selectedId = radioGroupKategori.getCheckedRadioButtonId();
                radioButtonKategori = (RadioButton) findViewById(selectedId);
                // The decision uses the button's visible label. Only the exact text "Token" shows
                // the spinner, and any other label is treated as a bill, which hides the nominal
                // row.
                if (radioButtonKategori.getText().toString().equals("Token")) {
                    Log.d(LOG, "Token");
                    tvNominal.setVisibility(View.VISIBLE);
                    sp_nominal.setVisibility(View.VISIBLE);
                } else {
                    Log.d(LOG, "Tagihan");
                    tvNominal.setVisibility(View.GONE);
                    sp_nominal.setVisibility(View.GONE);
                }
            }
        });

        sp_nominal = (Spinner) findViewById(R.id.spNominal);
        // Spinner choices come from the nominal string array. The selection listener below matches
        // them by exact text, so any item whose text matches no branch falls into the default
        // branch.
        adapterNominal = ArrayAdapter.createFromResource(this,
                R.array.nominal, R.layout.spinner_item);
        adapterNominal.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_nominal.setAdapter(adapterNominal);
        sp_nominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android reports the initial selection once the spinner is laid out, which is how
                // nominal, nominalfee and kodebarang get values before the user touches the
                // spinner.
                itemNominal = parent.getItemAtPosition(position).toString();

                // Each label maps to a face value, a charge of face value plus 2500, and a product
                // code. Example: choosing the 100000 item sets nominal to 100000 and nominalfee to
                // 102500, and 102500 is what the token confirmation checks against balance and
                // limit.
                if (itemNominal.equals("Rp.20.000")) {
                    nominal = "20000";
                    nominalfee = "22500";
                    kodebarang = "PLNS20";
                } else if (itemNominal.equals("Rp.50.000")) {
                    nominal = "50000";
                    nominalfee = "52500";
                    kodebarang = "PLNS50";
                } else if (itemNominal.equals("Rp.100.000")) {
                    nominal = "100000";
                    nominalfee = "102500";
                    kodebarang = "PLNS100";
                } else if (itemNominal.equals("Rp.200.000")) {
                    nominal = "200000";
                    nominalfee = "202500";
                    kodebarang = "PLNS200";
                } else if (itemNominal.equals("Rp.500.000")) {
                    nominal = "500000";
                    nominalfee = "502500";
                    kodebarang = "PLNS500";
                } else {
                    nominal = "20000";
                    nominalfee = "22500";
                    kodebarang = "PLNS20";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The continue button validates the meter number and then starts one of the two inquiries.
        // Each tap sends a new inquiry, and its response overwrites the ppob_ fields, token and
        // noinv.
        btnLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only meter number stops the tap here, and the error is
                // shown on the input layout.
                if (!validateNomerMeteran()) {
                    return;
                }
                selectedId = radioGroupKategori.getCheckedRadioButtonId();
                radioButtonKategori = (RadioButton) findViewById(selectedId);
                // The bill path overwrites kodebarang with a fixed bill code before the inquiry.
                // This must happen first because the inquiry's getParams reads kodebarang when
                // Volley builds the request body. Switching back to Token leaves that code in
                // place until the spinner selection changes again.
                if (radioButtonKategori.getText().toString().equals("Token")) {
                    jenis = "Token";
                    getVAInquiry();
                } else {
                    jenis = "Tagihan";
                    kodebarang = "PLN";
                    getVAInquiryTagihan();
                }
            }
        });
    }

    /**
     * Looks up the account numbers by the session email. The email is URL-encoded so characters
     * such as plus or the at sign survive the query string. Unlike most of the later requests,
     * this one keeps Volley's default retry policy. On any error the chain stops after the toast,
     * so no balance or limit data is loaded.
     */
    private void getData() {

        StringRequest stringRequest;
        loading = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://portal.example/ic/cashless/va.php?kunci=" + Uri.encode(email);

        stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // The checks run in order and the first match wins. In Volley
                        // NoConnectionError is a subclass of NetworkError, so it is caught by the
                        // first branch before the NetworkError branch. An error of any other type
                        // only dismisses the dialog, with no message.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has "
                                    + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was "
                                    + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server "
                                    + "responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was "
                                    + "network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the "
                                    + "server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Resets the four account fields to empty first, so a malformed response leaves empty strings
     * rather than values from an earlier call. Only the first element of the result array is read.
     * A parse failure is only printed, and the chain still continues to getData2 with whatever
     * values were set.
     */
    private void showJSON(String response){
        vanumber = "";
        vanumberbni = "";
        status_vanumber = "";
        telephone_number = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject post = result.getJSONObject(0);
            vanumber = post.getString("vanumber");
            vanumberbni = post.getString("vanumberbni");
            status_vanumber = post.getString("status_vanumber");
            telephone_number = post.getString("telephone_number");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The displayed account number is vanumberbni, the same value later sent as viva and used
        // for the limit query.
        et_darisaebo.setText(vanumberbni);

        // The h_ copies are the values every later request reads. Keeping them separate means the
        // raw fields can be reset at the start of the next lookup without changing what the queued
        // requests already built from.
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber = status_vanumber;
        h_telephone_number = telephone_number;

        Log.d(LOG, h_vanumber);
        Log.d(LOG, h_status_vanumber);

        // Starts the balance request only after the account numbers are known, because it is keyed
        // by h_vanumber.
        getData2();
    }

    private void getData2() {

        StringRequest stringRequest;
        loading2 = ProgressDialog.show(this, "", "...", false, false);
        // h_vanumber is appended without encoding. If the account lookup failed, this sends the
        // empty value set by showJSON.
        String url = "https://api-va.example/saldo.php?VI_VANUMBER=" + h_vanumber;

        stringRequest = new StringRequest(url,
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
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has "
                                    + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was "
                                    + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server "
                                    + "responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was "
                                    + "network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the "
                                    + "server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        // A 60 second timeout with zero retries: a slow balance request fails once with a timeout
        // toast rather than being resent, and the chain stops there.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Parses the balance. On any JSON failure it disables the continue button, tells the user and
     * returns. The chain therefore ends here, and saldoVA2, the limit and the agent data stay
     * unset.
     */
    private void showJSON2(String response) {
        SALDO = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject post = result.getJSONObject(0);
            SALDO = post.getString("SALDO");
        } catch (JSONException e) {
            e.printStackTrace();
            btnLanjut.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Data saldo tidak dapat dibaca, silahkan coba kembali", Toast.LENGTH_LONG).show();
            return;
        }
        // The grouping separator follows the device locale. For example, 1250000 shows as
        // 1,250,000 in an English locale and as 1.250.000 in an Indonesian one. The pattern drops
        // decimals.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        SaldoVA = SALDO;
        tv_saldo.setText("" + formatter.format(Double.parseDouble(SALDO)));

        // saldo dikurangi h_paketcek
        saldoVA2 = Double.parseDouble(SaldoVA) - Double.valueOf(h_paketcek);
        // Worked example: SALDO 350000 minus h_paketcek 100000 gives saldoVA2 250000, which is
        // shown as the spendable amount. A balance below 100000 gives a negative saldoVA2, so
        // every purchase then fails the balance check.
        textViewSaldo2.setText(formatter.format(saldoVA2));

        // The used-limit request starts only after a balance has been parsed; the early return
        // above skips it when parsing failed.
        getDataCekLimit();

    }

    /**
     * Fetches the amount already used today, keyed by h_vanumberbni. It uses the same 60 second
     * timeout with no retries as the balance request.
     */
    private void getDataCekLimit() {
        StringRequest stringRequest;
        loadingCekLimit = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://api-va.example/saldolimit_c_to_c.php?VA=" + h_vanumberbni;

        stringRequest = new StringRequest(url,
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
                            Toast.makeText(getApplicationContext(), "This indicates that the request has "
                                    + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was "
                                    + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server "
                                    + "responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was "
                                    + "network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the "
                                    + "server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Unlike showJSON2, this handler does not return on a parse failure. The button is disabled,
     * limithari stays empty, and the chain still continues to the ceiling lookup.
     */
    private void showJSON2CekLimit(String response) {
        limithari = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject post = result.getJSONObject(0);
            limithari = post.getString("LIMIT");
        } catch (JSONException e) {
            e.printStackTrace();
            btnLanjut.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Data limit tidak dapat dibaca, silahkan coba kembali", Toast.LENGTH_LONG).show();
        }
        // h_limithari is the value the confirm handlers parse. A value left empty by a failed
        // parse would not parse as a number, which is why the button is disabled on that path.
        h_limithari = limithari;
        Log.d("LIMIT HARI", h_limithari);
        getDataBatasLimit();
    }

    /**
     * Fetches the ceiling keyed by h_status_vanumber, with Volley's default retry policy.
     */
    private void getDataBatasLimit() {

        StringRequest stringRequest;
        loadingBatasLimit = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://portal.example/ic/cashless/batas_limit_cashless.php?kunci=" + h_status_vanumber;

        stringRequest = new StringRequest(url,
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
                            Toast.makeText(getApplicationContext(), "This indicates that the request has "
                                    + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was "
                                    + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server "
                                    + "responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was "
                                    + "network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the "
                                    + "server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Same pattern as the used-limit handler: a parse failure disables the button and leaves the
     * value empty, but the agent lookups still start.
     */
    private void showJSONBatasLimit(String response) {
        batas_c_to_c = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject post = result.getJSONObject(0);
            batas_c_to_c = post.getString("limit_c_to_c");
        } catch (JSONException e) {
            e.printStackTrace();
            btnLanjut.setEnabled(false);
            Toast.makeText(getApplicationContext(), "Data batas transfer tidak dapat dibaca, silahkan coba kembali", Toast.LENGTH_LONG).show();
        }
        h_batas_c_to_c = batas_c_to_c;


        Log.d("BATAS LIMIT", h_batas_c_to_c);
        // Both agent lookups are queued together. Their responses can arrive in either order, and
        // each writes only its own pair of fields and dismisses its own dialog.
        getDataAgen1();
        getDataAgen2();
    }

    /**
     * Posts the token payment. It is called only from the PIN-only confirm path after the PIN
     * check succeeds, so etPin is already bound when getParams reads it. The body combines inquiry
     * results (product code, customer number, token, invoice) with the typed PIN, the agent VA
     * numbers, and otp fixed at -1.
     */
    private void getVA() {
        loadingVA = ProgressDialog.show(this, "Tunggu", "...", false, false);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/ppob/paymentpoint/dopayment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String responCode = object.getString("status");
                    String message = object.getString("message");

                    // The payment counts as done only when status contains the text 102 and a data
                    // object is present. A 102 status without data only dismisses the progress
                    // dialog. Any other status shows the server message and keeps the user on this
                    // screen.
                    if (responCode.contains("102")) {

                        JSONObject obj = new JSONObject(response);

                        // hanya diproses jika ada "data" di dalam json
                        if (obj.has("data")) {
                            JSONObject mainObj = obj.getJSONObject("data");
                            String ppob_invoice = mainObj.optString("ppob_invoice", "");
                            String produk = mainObj.optString("ppob_produk", "");
                            String kodeproduk = mainObj.optString("ppob_kodeproduk", "");
                            String tanggal = mainObj.optString("ppob_tanggal", "");
                            String nomorpelanggan = mainObj.optString("ppob_nomorpelanggan", "");
                            String nomormeter = mainObj.optString("ppob_nomormeter", "");
                            String namapelanggan = mainObj.optString("ppob_namapelanggan", "");
                            String tarifdaya = mainObj.optString("ppob_tarifdaya", "");
                            String materai = mainObj.optString("ppob_materai", "");
                            String ppn = mainObj.optString("ppob_ppn", "");
                            String ppj = mainObj.optString("ppob_ppj", "");
                            String angsuran = mainObj.optString("ppob_angsuran", "");
                            String rptoken = mainObj.optString("ppob_rptoken", "");
                            String admin = mainObj.optString("ppob_admin", "");
                            String totalbayar = mainObj.optString("ppob_totalbayar", "");
                            String nominal = mainObj.optString("ppob_nominal", "");
                            String stroomtoken = mainObj.optString("ppob_stroomtoken", "");
                            String totalkwh = mainObj.optString("ppob_totalkwh", "");
                            String reff = mainObj.optString("ppob_reff", "");
                            String footer = mainObj.optString("ppob_footer", "");

                            // Every receipt field is posted to the purchase log. txtInvoice takes
                            // noinv from the inquiry rather than ppob_invoice from this response,
                            // and txtVoucher takes the inquiry's ppob_voucher.
                            HashMap<String, String> hashMap_log = new HashMap<>();
                            hashMap_log.put("txtApp", "BALIPAY");
                            hashMap_log.put("txtVivanumber", "" + h_vanumberbni);
                            hashMap_log.put("txtNamaPengirim", "" + name);
                            hashMap_log.put("txtEmail", "" + email);
                            hashMap_log.put("txtInvoice", "" + noinv);
                            hashMap_log.put("txtProduk", "" + produk);
                            hashMap_log.put("txtKodeproduk", "" + kodeproduk);
                            hashMap_log.put("txtTanggal", "" + tanggal);
                            hashMap_log.put("txtNomorpelanggan", "" + nomorpelanggan);
                            hashMap_log.put("txtNomormeter", "" + nomormeter);
                            hashMap_log.put("txtNamapelanggan", "" + namapelanggan);
                            hashMap_log.put("txtTarifdaya", "" + tarifdaya);
                            hashMap_log.put("txtMaterai", "" + materai);
                            hashMap_log.put("txtPpn", "" + ppn);
                            hashMap_log.put("txtPpj", "" + ppj);
                            hashMap_log.put("txtAngsuran", "" + angsuran);
                            hashMap_log.put("txtRptoken", "" + rptoken);
                            hashMap_log.put("txtAdmin", "" + admin);
                            hashMap_log.put("txtTotalbayar", "" + totalbayar);
                            hashMap_log.put("txtNominal", "" + nominal);
                            hashMap_log.put("txtStroomtoken", "" + stroomtoken);
                            hashMap_log.put("txtTotalkwh", "" + totalkwh);
                            hashMap_log.put("txtReff", "" + reff);
                            hashMap_log.put("txtFooter", "" + footer);
                            hashMap_log.put("txtVoucher", "" + ppob_voucher);
                            hashMap_log.put("mobile", "android");

                            PostResponseAsyncTask taskLog = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap_log, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // The receipt message is sent only after the log call returns
                                    // text containing success. Its body mixes response fields with
                                    // the current contents of et_NomerMeteran and with the field
                                    // kodebarang, so editing the meter box after paying changes
                                    // the sent text.
                                    if (s.contains("success")) {
                                        HashMap<String, String> hashMap_kirim = new HashMap<>();
                                        hashMap_kirim.put("nohp", "080000000003");
                                        hashMap_kirim.put("app", "BALIPAY");
                                        hashMap_kirim.put("jenis", "BUKAN OTP");
                                        hashMap_kirim.put("isi", "Jenis Transaksi : Beli - Listrik PLN" +
                                                "\nDari Akun : " + h_vanumberbni + " - " + name +
                                                "\nNomor Pelanggan : " + et_NomerMeteran.getText().toString() +
                                                "\nKode Barang : " + kodebarang +
                                                "\nToken : " + stroomtoken + "" +
                                                "\nTotal KwH : " + totalkwh + "" +
                                                "\nBiaya : Rp. " + admin + "" +
                                                "\nJumlah Total : Rp. " + totalbayar + "" +
                                                "\nNo Invoice : " + noinv +
                                                "\nApp : BALIPAY" +
                                                "\nVia :ANDROID" +
                                                "\nStatus : SUKSES");
                                        hashMap_kirim.put("user", "");
                                        hashMap_kirim.put("via", "wa");

                                        PostResponseAsyncTask taskKirim = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap_kirim, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                            }
                                        });
                                        taskKirim.execute("https://otp.example/otp/api/regis");
                                    }
                                }
                            });
                            // The log task is started, and the success toast and the history
                            // screen follow at once without waiting for it. The log callback and
                            // the message send finish afterwards.
                            taskLog.execute("https://portal.example/ic/cashless/log_cashless_to_beli_pln_token.php");
                            Toast.makeText(TokenPlnPrabayarActivity.this, "Berhasil, Beli Listrik PLN !", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(TokenPlnPrabayarActivity.this, BeliPlnHistoriActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the parse in every case, including a JSON failure, so the dialog
                // never stays up after a response arrives.
                loadingVA.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG,"Login Error: " + error.getMessage());
                loadingVA.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has "
                            + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was "
                            + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server "
                            + "responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was "
                            + "network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the "
                            + "server response could not be parsed", Toast.LENGTH_LONG).show();
                }


                // After any payment error the user is sent to Menu3cActivity. This activity is not
                // finished, so it stays on the back stack beneath.
                Intent intent = new Intent(TokenPlnPrabayarActivity.this, Menu3cActivity.class);
                startActivity(intent);

            }
        }) {

            // Volley calls getParams when it builds the POST body, so every value here is read at
            // send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("nohp", "" + telepon);
                hashMap.put("otp", "-1");
                hashMap.put("app", "BALIPAY");
                hashMap.put("pin", "" + etPin.getText().toString());
                hashMap.put("kodebarang", "" + ppob_kodeproduk);
                hashMap.put("notujuan", "" + ppob_nomorpelanggan);
                hashMap.put("viva", "" + h_vanumberbni);
                hashMap.put("va1", "" + va_agen1);
                hashMap.put("va2", "" + va_agen2);
                hashMap.put("kode_paket", ppob_kodeproduk + "BALIPAY");
                hashMap.put("token", "" + token);
                hashMap.put("noinv", "" + noinv);
                return hashMap;
            }
        };
        // A 60 second timeout with zero retries, so a payment that times out is not resent by
        // Volley; the user gets the timeout toast and is moved to Menu3cActivity.
        sr.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, tag_json_obj);
    }

    /**
     * Posts the bill payment with the same body as getVA. It differs in which response fields it
     * reads, in the bill log endpoint, and in opening the second history screen on success. It is
     * called only from the bill PIN-only path, after the PIN check.
     */
    private void getVATagihan() {
        loadingVATagihan = ProgressDialog.show(this, "Tunggu", "...", false, false);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/ppob/paymentpoint/dopayment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String responCode = object.getString("status");
                    String message = object.getString("message");

                    if (responCode.contains("102")) {

                        JSONObject obj = new JSONObject(response);

                        // hanya diproses jika ada "data" di dalam json
                        if (obj.has("data")) {
                            JSONObject mainObj = obj.getJSONObject("data");
                            String ppob_invoice = mainObj.optString("ppob_invoice", "");
                            String produk = mainObj.optString("ppob_produk", "");
                            String kodeproduk = mainObj.optString("ppob_kodeproduk", "");
                            String tanggal = mainObj.optString("ppob_tanggal", "");
                            String nomorpelanggan = mainObj.optString("ppob_nomorpelanggan", "");
                            String namapelanggan = mainObj.optString("ppob_namapelanggan", "");
                            String bulantagihan = mainObj.optString("ppob_bulantagihan", "");
                            String standmeter = mainObj.optString("ppob_standmeter", "");
                            String tarifdaya = mainObj.optString("ppob_tarifdaya", "");
                            String totaltagihan = mainObj.optString("ppob_totaltagihan", "");
                            String admin = mainObj.optString("ppob_admin", "");
                            String totalbayar = mainObj.optString("ppob_totalbayar", "");
                            String reff = mainObj.optString("ppob_reff", "");

                            HashMap<String, String> hashMap_log = new HashMap<>();
                            hashMap_log.put("txtApp", "BALIPAY");
                            hashMap_log.put("txtVivanumber", "" + h_vanumberbni);
                            hashMap_log.put("txtNamaPengirim", "" + name);
                            hashMap_log.put("txtEmail", "" + email);
                            hashMap_log.put("txtInvoice", "" + noinv);
                            hashMap_log.put("txtProduk", "" + produk);
                            hashMap_log.put("txtKodeproduk", "" + kodeproduk);
                            hashMap_log.put("txtTanggal", "" + tanggal);
                            hashMap_log.put("txtNomorpelanggan", "" + nomorpelanggan);
                            hashMap_log.put("txtNamapelanggan", "" + namapelanggan);
                            hashMap_log.put("txtBulantagihan", "" + bulantagihan);
                            // The arrears count comes from the field set by the bill inquiry, not
                            // from this payment response.
                            hashMap_log.put("txtJumlahtunggakan", "" + ppob_jumlahtunggakan);
                            hashMap_log.put("txtStandmeter", "" + standmeter);
                            hashMap_log.put("txtTarifdaya", "" + tarifdaya);
                            hashMap_log.put("txtTotaltagihan", "" + totaltagihan);
                            hashMap_log.put("txtAdmin", "" + admin);
                            hashMap_log.put("txtTotalbayar", "" + totalbayar);
                            hashMap_log.put("txtReff", "" + reff);
                            hashMap_log.put("mobile", "android");

                            PostResponseAsyncTask taskLog = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap_log, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    if (s.contains("success")) {
                                        HashMap<String, String> hashMap_kirim = new HashMap<>();
                                        hashMap_kirim.put("nohp", "080000000003");
                                        hashMap_kirim.put("app", "BALIPAY");
                                        hashMap_kirim.put("jenis", "BUKAN OTP");
                                        // The message body lists meter stand, tariff and billing
                                        // month instead of token and kWh. It is still sent only
                                        // after the log call reports success.
                                        hashMap_kirim.put("isi", "Jenis Transaksi : Beli - Listrik PLN" +
                                                "\nDari Akun : " + h_vanumberbni + " - " + name +
                                                "\nNomor Pelanggan : " + et_NomerMeteran.getText().toString() +
                                                "\nKode Barang : " + kodebarang +
                                                "\nStand Meter : " + standmeter + "" +
                                                "\nTarif/Daya : " + tarifdaya + "" +
                                                "\nBulan : " + bulantagihan + "" +
                                                "\nBiaya : Rp. " + admin + "" +
                                                "\nJumlah Total : Rp. " + totalbayar + "" +
                                                "\nNo Invoice : " + noinv +
                                                "\nApp : BALIPAY" +
                                                "\nVia :ANDROID" +
                                                "\nStatus : SUKSES");
                                        hashMap_kirim.put("user", "");
                                        hashMap_kirim.put("via", "wa");

                                        PostResponseAsyncTask taskKirim = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap_kirim, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                            }
                                        });
                                        taskKirim.execute("https://otp.example/otp/api/regis");
                                    }
                                }
                            });
                            taskLog.execute("https://portal.example/ic/cashless/log_cashless_to_beli_pln_tagihan.php");
                            Toast.makeText(TokenPlnPrabayarActivity.this, "Berhasil, Beli Listrik PLN !", Toast.LENGTH_SHORT).show();
                            // Bill payments open the second history screen; token payments open
                            // the first.
                            Intent intent = new Intent(TokenPlnPrabayarActivity.this, BeliPlnHistori2Activity.class);
                            startActivity(intent);
                        }

                    } else {
                        Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingVATagihan.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG,"Login Error: " + error.getMessage());
                loadingVATagihan.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has "
                            + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was "
                            + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server "
                            + "responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was "
                            + "network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the "
                            + "server response could not be parsed", Toast.LENGTH_LONG).show();
                }


                Intent intent = new Intent(TokenPlnPrabayarActivity.this, Menu3cActivity.class);
                startActivity(intent);

            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("nohp", "" + telepon);
                hashMap.put("otp", "-1");
                hashMap.put("app", "BALIPAY");
                hashMap.put("pin", "" + etPin.getText().toString());
                hashMap.put("kodebarang", "" + ppob_kodeproduk);
                hashMap.put("notujuan", "" + ppob_nomorpelanggan);
                hashMap.put("viva", "" + h_vanumberbni);
                hashMap.put("va1", "" + va_agen1);
                hashMap.put("va2", "" + va_agen2);
                hashMap.put("kode_paket", ppob_kodeproduk + "BALIPAY");
                hashMap.put("token", "" + token);
                hashMap.put("noinv", "" + noinv);
                return hashMap;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, tag_json_obj);
    }

    /**
     * Looks up the first agent by number. The result only fills fields and changes no view. The
     * progress dialog is dismissed whether the lookup succeeds or fails.
     */
    private void getDataAgen1() {
        StringRequest stringRequest;
        loadingAgen1 = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://portal.example/ic/smartvillage-android/smartdesa/lihat_kode_agen.php?no=" + agen1;

        stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingAgen1.dismiss();
                        showJSONAgen1(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingAgen1.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has "
                                    + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was "
                                    + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server "
                                    + "responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was "
                                    + "network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the "
                                    + "server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Resets both fields before parsing, so a failed parse leaves va_agen1 empty. The payment body
     * and the OTP extras then carry an empty first agent value.
     */
    private void showJSONAgen1(String response) {
        kode_agen1 = "";
        va_agen1 = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject post = result.getJSONObject(0);
            kode_agen1 = post.getString("kode_agen");
            va_agen1 = post.getString("va_agen");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(LOG, "showJSONAgen1: " + kode_agen1);
        Log.d(LOG, "showJSONAgen1: " + va_agen1);
    }

    /**
     * Mirror of getDataAgen1 for the second number. It runs alongside it and writes only the agen2
     * fields.
     */
    private void getDataAgen2() {
        StringRequest stringRequest;
        loadingAgen2 = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://portal.example/ic/smartvillage-android/smartdesa/lihat_kode_agen.php?no=" + agen2;

        stringRequest = new StringRequest(url,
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
                            Toast.makeText(getApplicationContext(), "This indicates that the request has "
                                    + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was "
                                    + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server "
                                    + "responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was "
                                    + "network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the "
                                    + "server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
        );

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Same reset-then-parse pattern for the second agent; va_agen2 stays empty on a parse failure.
     */
    private void showJSONAgen2(String response) {
        kode_agen2 = "";
        va_agen2 = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject post = result.getJSONObject(0);
            kode_agen2 = post.getString("kode_agen");
            va_agen2 = post.getString("va_agen");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(LOG, "showJSONAgen2: " + kode_agen2);
        Log.d(LOG, "showJSONAgen2: " + va_agen2);

    }

    /**
     * Posts the token inquiry with kodebarang from the spinner and the meter number as typed, not
     * trimmed. A successful response fills the ppob_ fields, token, noinv and total, then opens
     * the confirmation dialog whose confirm button runs the balance, limit and security checks.
     */
    private void getVAInquiry() {
        loadingVAInquiry = ProgressDialog.show(this, "Tunggu", "...", false, false);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/ppob/paymentpoint/inquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VAInquiry: ", response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String responCode = object.getString("status");
                    String message = object.getString("message");

                    // As with the payment, success means status contains 102 and a data object is
                    // present. Otherwise the server message is shown and nothing is stored.
                    if (responCode.contains("102")) {
                        JSONObject obj = new JSONObject(response);

                        // hanya diproses jika ada "data" di dalam json
                        if (obj.has("data")) {
                            JSONObject mainObj = obj.getJSONObject("data");
                            ppob_produk = mainObj.optString("ppob_produk", "");
                            ppob_kodeproduk = mainObj.optString("ppob_kodeproduk", "");
                            ppob_namapelanggan = mainObj.optString("ppob_namapelanggan", "");
                            ppob_nomorpelanggan = mainObj.optString("ppob_nomorpelanggan", "");
                            ppob_tarifdaya = mainObj.optString("ppob_tarifdaya", "");
                            ppob_voucher = mainObj.optString("ppob_voucher", "");
                            ppob_totaltagihan = mainObj.optString("ppob_totaltagihan", "");
                            ppob_admin = mainObj.optString("ppob_admin", "");
                            ppob_totalbayar = mainObj.optString("ppob_totalbayar", "");
                            token = mainObj.optString("token", "");
                            noinv = mainObj.optString("noinv", "");
                            total = mainObj.optString("total", "");

                            // The dialog has to be shown before findViewById, because AlertDialog
                            // installs its custom layout only when it is first shown. Before that
                            // every lookup would return null.
                            AlertDialog dialogKonfirmasi = new AlertDialog.Builder(TokenPlnPrabayarActivity.this)
                                    .setView(R.layout.layout_konfirmasi_pembayaran_pln)
                                    .setTitle("Konfirmasi Pembayaran")
                                    .create();
                            dialogKonfirmasi.show();

                            TextView tvIdPelanggan = (TextView) dialogKonfirmasi.findViewById(R.id.tvIdPelanggan);
                            TextView tvNamaPelanggan = (TextView) dialogKonfirmasi.findViewById(R.id.tvNamaPelanggan);
                            TextView tvTarif = (TextView) dialogKonfirmasi.findViewById(R.id.tvTarif);
                            TextView tvVoucherPln = (TextView) dialogKonfirmasi.findViewById(R.id.tvVoucherPln);
                            TextView tvBiayaTransaksi = (TextView) dialogKonfirmasi.findViewById(R.id.tvBiayaTransaksi);
                            TextView tvTotal = (TextView) dialogKonfirmasi.findViewById(R.id.tvTotal);
                            Button btnBatal = (Button) dialogKonfirmasi.findViewById(R.id.btnBatal);
                            Button btnKonfirmasi = (Button) dialogKonfirmasi.findViewById(R.id.btnKonfirmasi);

                            tvIdPelanggan.setText("" + ppob_nomorpelanggan);
                            tvNamaPelanggan.setText("" + ppob_namapelanggan);
                            tvTarif.setText("" + ppob_tarifdaya);
                            tvVoucherPln.setText("Rp. " + ppob_totaltagihan);
                            tvBiayaTransaksi.setText("Rp. " + ppob_admin);
                            tvTotal.setText("Rp. " + ppob_totalbayar);

                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogKonfirmasi.dismiss();
                                }
                            });
                            // Confirm is the only path to a payment. It recomputes the limit sum
                            // on every press, so pressing again after a refused check repeats the
                            // same result until the screen reloads its data.
                            btnKonfirmasi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The token path charges nominalfee, the spinner amount plus
                                    // 2500, rather than the inquiry's ppob_totalbayar. Example:
                                    // the 20000 item sets JumlahTransfer to 22500.
                                    JumlahTransfer = nominalfee;

                                    // Worked example: with h_limithari 150000 and JumlahTransfer
                                    // 102500, total_limitharian is 252500. Against a ceiling of
                                    // 250000 that exceeds the limit; against 300000 it passes.
                                    total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(JumlahTransfer);
                                    Log.d("total_limitharian", "" + total_limitharian);
                                    Log.d("JumlahTransfer", "" + JumlahTransfer);

                                    // The balance is checked before the limit, so when both fail
                                    // only the low-balance toast appears. Example: saldoVA2 100000
                                    // against 102500 fails here. The confirmation dialog stays
                                    // open on either refusal so the user can cancel.
                                    if (saldoVA2 < Double.parseDouble(JumlahTransfer)) {
                                        Toast.makeText(TokenPlnPrabayarActivity.this, "Saldo tidak cukup !", Toast.LENGTH_LONG).show();
                                    } else if (total_limitharian > Double.parseDouble(h_batas_c_to_c)) {
                                        Toast.makeText(TokenPlnPrabayarActivity.this, " Anda telah mencapai batas Transfer hari ini. Jika Anda ingin menaikkan batas, tingkatkan keanggotaan Anda. ", Toast.LENGTH_LONG).show();
                                    } else {
                                        dialogKonfirmasi.dismiss();

                                        Log.d(LOG, "onClick: " + keamanancashless);

                                        // Three security modes. "PIN" verifies the PIN and pays
                                        // from this screen. "OTP dan PIN" verifies the PIN, then
                                        // requests an OTP and moves to the OTP screen. Every other
                                        // value requests the OTP without a PIN.
                                        if (keamanancashless.equals("PIN")) {
                                            AlertDialog dialog = new AlertDialog.Builder(TokenPlnPrabayarActivity.this)
                                                    .setView(R.layout.dialog_pin)
                                                    .create();
                                            dialog.show();

                                            input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                            // etPin and input_layout_pin are reassigned to the
                                            // views in this dialog. getVA's getParams and
                                            // validatePinBaru read them through these fields, so
                                            // they must point at the live dialog.
                                            etPin = (EditText) dialog.findViewById(R.id.etPin);
                                            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                            TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            // This handler posts the PIN with the session email to
                                            // the PIN check without calling validatePinBaru, so
                                            // any length, including empty, reaches the server.
                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("txtPin", "" + etPin.getText().toString());
                                                    hashMap.put("txtUser", "" + email);

                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d("PIN", s);
                                                            // Any reply containing the text success counts as a
                                                            // match, and the payment request is queued before
                                                            // the dialog closes. Any other reply closes the
                                                            // dialog with a mismatch toast.
                                                            if (s.contains("success")) {
                                                                Log.d("PIN", "OK");
                                                                getVA();
                                                                dialog.dismiss();
                                                            } else {
                                                                Log.d("PIN", "NO");
                                                                Toast.makeText(TokenPlnPrabayarActivity.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                    task.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                                }
                                            });
                                        } else if (keamanancashless.equals("OTP dan PIN")) {

                                            AlertDialog dialog = new AlertDialog.Builder(TokenPlnPrabayarActivity.this)
                                                    .setView(R.layout.dialog_pin)
                                                    .create();
                                            dialog.show();

                                            input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                            etPin = (EditText) dialog.findViewById(R.id.etPin);
                                            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                            TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // In this mode the PIN must pass the local empty and
                                                    // length check before any request is made; a failure
                                                    // leaves the dialog open showing the error.
                                                    if (!validatePinBaru()) {
                                                        return;
                                                    }
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("txtPin", "" + etPin.getText().toString());
                                                    hashMap.put("txtUser", "" + email);

                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);
                                                            // After the PIN matches, an OTP is requested for
                                                            // h_telephone_number, the number from the account
                                                            // lookup, not the session preference.
                                                            if (s.contains("success")) {
                                                                HashMap<String, String> hashMap3 = new HashMap<>();
                                                                hashMap3.put("nohp", "" + h_telephone_number);
                                                                hashMap3.put("app", "BALIPAY");
                                                                hashMap3.put("jenis", "OTP");
                                                                hashMap3.put("isi", "");
                                                                hashMap3.put("user", "" + name);
                                                                hashMap3.put("via", "wa");

                                                                PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap3, new AsyncResponse() {
                                                                    @Override
                                                                    public void processFinish(String s) {
                                                                        Log.d(LOG, s);

                                                                        try {
                                                                            JSONObject object = new JSONObject(s.toString());
                                                                            String responCode = object.getString("status");
                                                                            String message = object.getString("message");

                                                                            // A status containing true opens the OTP screen,
                                                                            // which receives every value the payment needs.
                                                                            // KirimNoTujuan is the typed meter number rather
                                                                            // than the inquiry's ppob_nomorpelanggan, and
                                                                            // KirimJumlahTransfer is the amount that passed the
                                                                            // checks.
                                                                            if (responCode.contains("true")) {
                                                                                Intent intent = new Intent(TokenPlnPrabayarActivity.this, BeliPlnOTPActivity.class);
                                                                                intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                                                intent.putExtra("KirimPin", etPin.getText().toString());
                                                                                intent.putExtra("KirimKodeBarang", ppob_kodeproduk);
                                                                                intent.putExtra("KirimNoTujuan", et_NomerMeteran.getText().toString());
                                                                                intent.putExtra("KirimVA", h_vanumber);
                                                                                intent.putExtra("KirimVABNI", h_vanumberbni);
                                                                                intent.putExtra("KirimVaAgen1", va_agen1);
                                                                                intent.putExtra("KirimVaAgen2", va_agen2);
                                                                                intent.putExtra("KirimToken", token);
                                                                                intent.putExtra("KirimNoinv", noinv);
                                                                                intent.putExtra("KirimJenis", jenis);
                                                                                intent.putExtra("KirimVoucher", ppob_voucher);
                                                                                intent.putExtra("KirimJumlahTransfer", JumlahTransfer);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                                task.execute("https://otp.example/otp/api/regis");
                                                            } else {
                                                                Toast.makeText(TokenPlnPrabayarActivity.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                    task.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                                }
                                            });
                                        } else {
                                            // No PIN dialog in this mode: the OTP is requested at
                                            // once after the balance and limit checks pass.
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put("nohp", "" + h_telephone_number);
                                            hashMap.put("app", "BALIPAY");
                                            hashMap.put("jenis", "OTP");
                                            hashMap.put("isi", "");
                                            hashMap.put("user", "" + name);
                                            hashMap.put("via", "wa");

                                            PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap, new AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    Log.d(LOG, s);

                                                    try {
                                                        JSONObject object = new JSONObject(s.toString());
                                                        String responCode = object.getString("status");
                                                        String message = object.getString("message");

                                                        if (responCode.contains("true")) {
                                                            Intent intent = new Intent(TokenPlnPrabayarActivity.this, BeliPlnOTPActivity.class);
                                                            intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                            // tanpa dialog PIN, etPin belum pernah diisi
                                                            intent.putExtra("KirimPin", etPin != null ? etPin.getText().toString() : "");
                                                            intent.putExtra("KirimKodeBarang", ppob_kodeproduk);
                                                            intent.putExtra("KirimNoTujuan", et_NomerMeteran.getText().toString());
                                                            intent.putExtra("KirimVA", h_vanumber);
                                                            intent.putExtra("KirimVABNI", h_vanumberbni);
                                                            intent.putExtra("KirimVaAgen1", va_agen1);
                                                            intent.putExtra("KirimVaAgen2", va_agen2);
                                                            intent.putExtra("KirimToken", token);
                                                            intent.putExtra("KirimNoinv", noinv);
                                                            intent.putExtra("KirimJenis", jenis);
                                                            intent.putExtra("KirimVoucher", ppob_voucher);
                                                            intent.putExtra("KirimJumlahTransfer", JumlahTransfer);
                                                            startActivity(intent);

                                                        } else {
                                                            Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                }
                                            });
                                            task.execute("https://otp.example/otp/api/regis");

                                        }

                                    }
                                }
                            });
                        }
                    } else {
                        Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after parsing in every case; a JSON failure leaves no dialog and no
                // message.
                loadingVAInquiry.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG,"Error VAInquiry: " + error.getMessage());
                loadingVAInquiry.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has "
                            + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was "
                            + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server "
                            + "responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was "
                            + "network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the "
                            + "server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // Any inquiry error sends the user to Menu3cActivity without finishing this
                // screen.
                Intent intent = new Intent(TokenPlnPrabayarActivity.this, Menu3cActivity.class);
                startActivity(intent);
            }
        }) {
            // The inquiry body is built at send time. kodebarang is whatever the spinner or the
            // bill branch last set, and notujuan is the untrimmed meter text.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("nohp", "" + telepon);
                hashMap.put("kodebarang", "" + kodebarang);
                hashMap.put("notujuan", "" + et_NomerMeteran.getText().toString());
                hashMap.put("viva", "" + h_vanumberbni);
                hashMap.put("app", "BALIPAY");
                return hashMap;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, tag_json_obj);
    }

    /**
     * Bill counterpart of getVAInquiry. It also stores billing month, arrears count and meter
     * stand, uses the second confirmation layout, charges the inquiry's total, and routes to
     * getVATagihan instead of getVA.
     */
    private void getVAInquiryTagihan() {
        loadingVAInquiryTagihan = ProgressDialog.show(this, "Tunggu", "...", false, false);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/ppob/paymentpoint/inquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response", response.toString());
                try {
                    JSONObject object = new JSONObject(response.toString());
                    String responCode = object.getString("status");
                    String message = object.getString("message");

                    if (responCode.contains("102")) {
                        JSONObject obj = new JSONObject(response);

                        // hanya diproses jika ada "data" di dalam json
                        if (obj.has("data")) {
                            JSONObject mainObj = obj.getJSONObject("data");
                            ppob_produk = mainObj.optString("ppob_produk", "");
                            ppob_kodeproduk = mainObj.optString("ppob_kodeproduk", "");
                            ppob_namapelanggan = mainObj.optString("ppob_namapelanggan", "");
                            ppob_nomorpelanggan = mainObj.optString("ppob_nomorpelanggan", "");
                            ppob_tarifdaya = mainObj.optString("ppob_tarifdaya", "");
                            ppob_bulantagihan = mainObj.optString("ppob_bulantagihan", "");
                            ppob_jumlahtunggakan = mainObj.optString("ppob_jumlahtunggakan", "");
                            ppob_standmeter = mainObj.optString("ppob_standmeter", "");
                            ppob_voucher = mainObj.optString("ppob_voucher", "");
                            ppob_totaltagihan = mainObj.optString("ppob_totaltagihan", "");
                            ppob_admin = mainObj.optString("ppob_admin", "");
                            ppob_totalbayar = mainObj.optString("ppob_totalbayar", "");
                            token = mainObj.optString("token", "");
                            noinv = mainObj.optString("noinv", "");
                            total = mainObj.optString("total", "");

                            // The bill confirmation layout adds rows for the arrears count and the
                            // billing month; the other rows match the token dialog.
                            AlertDialog dialogKonfirmasi = new AlertDialog.Builder(TokenPlnPrabayarActivity.this)
                                    .setView(R.layout.layout_konfirmasi_pembayaran_pln2)
                                    .setTitle("Konfirmasi Pembayaran")
                                    .create();
                            dialogKonfirmasi.show();

                            TextView tvIdPelanggan = (TextView) dialogKonfirmasi.findViewById(R.id.tvIdPelanggan);
                            TextView tvNamaPelanggan = (TextView) dialogKonfirmasi.findViewById(R.id.tvNamaPelanggan);
                            TextView tvTarif = (TextView) dialogKonfirmasi.findViewById(R.id.tvTarif);
                            TextView tvJumlahBulan = (TextView) dialogKonfirmasi.findViewById(R.id.tvJumlahBulan);
                            TextView tvBulanTahun = (TextView) dialogKonfirmasi.findViewById(R.id.tvBulanTahun);
                            TextView tvVoucherPln = (TextView) dialogKonfirmasi.findViewById(R.id.tvVoucherPln);
                            TextView tvBiayaTransaksi = (TextView) dialogKonfirmasi.findViewById(R.id.tvBiayaTransaksi);
                            TextView tvTotal = (TextView) dialogKonfirmasi.findViewById(R.id.tvTotal);
                            Button btnBatal = (Button) dialogKonfirmasi.findViewById(R.id.btnBatal);
                            Button btnKonfirmasi = (Button) dialogKonfirmasi.findViewById(R.id.btnKonfirmasi);

                            tvIdPelanggan.setText("" + ppob_nomorpelanggan);
                            tvNamaPelanggan.setText("" + ppob_namapelanggan);
                            tvTarif.setText("" + ppob_tarifdaya);
                            tvJumlahBulan.setText("" + ppob_jumlahtunggakan);
                            tvBulanTahun.setText("" + ppob_bulantagihan);
                            tvVoucherPln.setText("Rp. " + ppob_totaltagihan);
                            tvBiayaTransaksi.setText("Rp. " + ppob_admin);
                            tvTotal.setText("Rp. " + ppob_totalbayar);

                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogKonfirmasi.dismiss();
                                }
                            });
                            btnKonfirmasi.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // Bills charge the inquiry's total as sent by the server.
                                    // Example: total 215000 with h_limithari 50000 gives a limit
                                    // sum of 265000, compared with the ceiling after the balance
                                    // check.
                                    JumlahTransfer = total;

                                    total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(JumlahTransfer);
                                    Log.d("total_limitharian", "" + total_limitharian);
                                    Log.d("JumlahTransfer", "" + JumlahTransfer);


                                    // Same order as the token path: the balance check runs first,
                                    // then the daily limit.
                                    if (saldoVA2 < Double.parseDouble(JumlahTransfer)) {
                                        Toast.makeText(TokenPlnPrabayarActivity.this, "Saldo tidak cukup !", Toast.LENGTH_LONG).show();
                                    } else if (total_limitharian > Double.parseDouble(h_batas_c_to_c)) {
                                        Toast.makeText(TokenPlnPrabayarActivity.this, " Anda telah mencapai batas Transfer hari ini. Jika Anda ingin menaikkan batas, tingkatkan keanggotaan Anda. ", Toast.LENGTH_LONG).show();
                                    } else {
                                        dialogKonfirmasi.dismiss();

                                        Log.d(LOG, "onClick: " + keamanancashless);

                                        if (keamanancashless.equals("PIN")) {
                                            AlertDialog dialog = new AlertDialog.Builder(TokenPlnPrabayarActivity.this)
                                                    .setView(R.layout.dialog_pin)
                                                    .create();
                                            dialog.show();

                                            input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                            etPin = (EditText) dialog.findViewById(R.id.etPin);
                                            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                            TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("txtPin", "" + etPin.getText().toString());
                                                    hashMap.put("txtUser", "" + email);

                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d("PIN", s);
                                                            if (s.contains("success")) {
                                                                Log.d("PIN", "OK");
                                                                // A matching PIN queues the bill payment, which
                                                                // reuses the token payment body fields from the bill
                                                                // inquiry.
                                                                getVATagihan();
                                                                dialog.dismiss();
                                                            } else {
                                                                Log.d("PIN", "NO");
                                                                Toast.makeText(TokenPlnPrabayarActivity.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                    task.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                                }
                                            });
                                        } else if (keamanancashless.equals("OTP dan PIN")) {

                                            AlertDialog dialog = new AlertDialog.Builder(TokenPlnPrabayarActivity.this)
                                                    .setView(R.layout.dialog_pin)
                                                    .create();
                                            dialog.show();

                                            input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                            etPin = (EditText) dialog.findViewById(R.id.etPin);
                                            TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                            TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (!validatePinBaru()) {
                                                        return;
                                                    }
                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("txtPin", "" + etPin.getText().toString());
                                                    hashMap.put("txtUser", "" + email);

                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);
                                                            if (s.contains("success")) {
                                                                HashMap<String, String> hashMap3 = new HashMap<>();
                                                                hashMap3.put("nohp", "" + h_telephone_number);
                                                                hashMap3.put("app", "BALIPAY");
                                                                hashMap3.put("jenis", "OTP");
                                                                hashMap3.put("isi", "");
                                                                hashMap3.put("user", "" + name);
                                                                hashMap3.put("via", "wa");

                                                                PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap3, new AsyncResponse() {
                                                                    @Override
                                                                    public void processFinish(String s) {
                                                                        Log.d(LOG, s);

                                                                        try {
                                                                            JSONObject object = new JSONObject(s.toString());
                                                                            String responCode = object.getString("status");
                                                                            String message = object.getString("message");

                                                                            if (responCode.contains("true")) {
                                                                                Intent intent = new Intent(TokenPlnPrabayarActivity.this, BeliPlnOTPActivity.class);
                                                                                intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                                                intent.putExtra("KirimPin", etPin.getText().toString());
                                                                                intent.putExtra("KirimKodeBarang", ppob_kodeproduk);
                                                                                intent.putExtra("KirimNoTujuan", et_NomerMeteran.getText().toString());
                                                                                intent.putExtra("KirimVA", h_vanumber);
                                                                                intent.putExtra("KirimVABNI", h_vanumberbni);
                                                                                intent.putExtra("KirimVaAgen1", va_agen1);
                                                                                intent.putExtra("KirimVaAgen2", va_agen2);
                                                                                intent.putExtra("KirimToken", token);
                                                                                intent.putExtra("KirimNoinv", noinv);
                                                                                intent.putExtra("KirimJenis", jenis);
                                                                                // On the bill path KirimVoucher carries
                                                                                // ppob_jumlahtunggakan, while the token path sends
                                                                                // ppob_voucher under the same key.
                                                                                intent.putExtra("KirimVoucher", "" + ppob_jumlahtunggakan);
                                                                                intent.putExtra("KirimJumlahTransfer", JumlahTransfer);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                });
                                                                task.execute("https://otp.example/otp/api/regis");
                                                            } else {
                                                                Toast.makeText(TokenPlnPrabayarActivity.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                                dialog.dismiss();
                                                            }
                                                        }
                                                    });
                                                    task.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                                }
                                            });
                                        } else {
                                            HashMap<String, String> hashMap = new HashMap<>();
                                            hashMap.put("nohp", "" + h_telephone_number);
                                            hashMap.put("app", "BALIPAY");
                                            hashMap.put("jenis", "OTP");
                                            hashMap.put("isi", "");
                                            hashMap.put("user", "" + name);
                                            hashMap.put("via", "wa");

                                            PostResponseAsyncTask task = new PostResponseAsyncTask(TokenPlnPrabayarActivity.this, hashMap, new AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    Log.d(LOG, s);

                                                    try {
                                                        JSONObject object = new JSONObject(s.toString());
                                                        String responCode = object.getString("status");
                                                        String message = object.getString("message");

                                                        if (responCode.contains("true")) {
                                                            Intent intent = new Intent(TokenPlnPrabayarActivity.this, BeliPlnOTPActivity.class);
                                                            intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                            // tanpa dialog PIN, etPin belum pernah diisi
                                                            intent.putExtra("KirimPin", etPin != null ? etPin.getText().toString() : "");
                                                            intent.putExtra("KirimKodeBarang", ppob_kodeproduk);
                                                            intent.putExtra("KirimNoTujuan", et_NomerMeteran.getText().toString());
                                                            intent.putExtra("KirimVA", h_vanumber);
                                                            intent.putExtra("KirimVABNI", h_vanumberbni);
                                                            intent.putExtra("KirimVaAgen1", va_agen1);
                                                            intent.putExtra("KirimVaAgen2", va_agen2);
                                                            intent.putExtra("KirimToken", token);
                                                            intent.putExtra("KirimNoinv", noinv);
                                                            intent.putExtra("KirimJenis", jenis);
                                                            intent.putExtra("KirimVoucher", "" + ppob_jumlahtunggakan);
                                                            intent.putExtra("KirimJumlahTransfer", JumlahTransfer);
                                                            startActivity(intent);

                                                        } else {
                                                            Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }


                                                }
                                            });
                                            task.execute("https://otp.example/otp/api/regis");
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        Toast.makeText(TokenPlnPrabayarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loadingVAInquiryTagihan.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG,"Error VAInquiry: " + error.getMessage());
                loadingVAInquiryTagihan.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has "
                            + "either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was "
                            + "an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server "
                            + "responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was "
                            + "network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the "
                            + "server response could not be parsed", Toast.LENGTH_LONG).show();
                }

                Intent intent = new Intent(TokenPlnPrabayarActivity.this, Menu3cActivity.class);
                startActivity(intent);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("nohp", "" + telepon);
                hashMap.put("kodebarang", "" + kodebarang);
                hashMap.put("notujuan", "" + et_NomerMeteran.getText().toString());
                hashMap.put("viva", "" + h_vanumberbni);
                hashMap.put("app", "BALIPAY");

                // The body values are logged each time Volley builds the request, mirroring the
                // map above.
                Log.d(LOG, "nohp: " + telepon);
                Log.d(LOG, "kodebarang: " + kodebarang);
                Log.d(LOG, "notujuan: " + et_NomerMeteran.getText().toString());
                Log.d(LOG, "viva: " + h_vanumberbni);
                Log.d(LOG, "app: BALIPAY");
                return hashMap;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(sr, tag_json_obj);
    }

    /**
     * Trims only for the check, so a whitespace-only entry counts as empty, but the untrimmed text
     * is what the inquiry sends. A valid entry clears any earlier error on the layout.
     */
    private boolean validateNomerMeteran() {
        if (et_NomerMeteran.getText().toString().trim().isEmpty()) {
            ii_input_layout_nomer_meteran.setError("Nomor Meter/ID Pelanggan Masih Kosong !");
            requestFocus(et_NomerMeteran);
            return false;
        } else {
            ii_input_layout_nomer_meteran.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Reads etPin and input_layout_pin, which exist only after a PIN dialog has set them; it is
     * called only from the OTP-and-PIN handlers, where that holds. Empty input or fewer than six
     * characters is rejected, while longer input passes: 12345 fails, and 123456 and 1234567 both
     * pass.
     */
    private boolean validatePinBaru() {
        String Pin = etPin.getText().toString().trim();
        if (Pin.isEmpty()) {
            input_layout_pin.setError("Pin BaliPay Account Kosong");
            requestFocus(etPin);
            return false;
        } else if (Pin.length() < 6) {
            input_layout_pin.setError("Pin BaliPay Account harus 6 Angka");
            requestFocus(etPin);
            return false;
        } else {
            input_layout_pin.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus. The soft-input mode
     * is set on the activity's window even when the view sits inside a dialog.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Back opens Menu3cActivity and finishes this screen. Returning true stops the default back
     * handling from also running; other keys fall through to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(this, Menu3cActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
