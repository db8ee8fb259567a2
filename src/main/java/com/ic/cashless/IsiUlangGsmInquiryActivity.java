/*
 * Shows a mobile-credit purchase summary read from shared preferences, checks the user's balance
 * and daily limit, and then runs the purchase as an inquiry call, a security step and a payment
 * call. On create, one chain of Volley GET requests runs in a fixed order: account lookup, then
 * balance, then today's used limit, then the limit ceiling. Each parse method starts the next
 * request, while two independent lookups fetch the agent account values alongside. The Lanjut
 * button does nothing useful until that chain has filled saldoVA2, h_limithari and h_batas_c_to_c.
 * A successful inquiry stores token and noinv, and the keamanan_vanumber preference decides
 * whether a PIN dialog leads to the payment call here or an OTP request hands off to
 * BeliPulsaOTPActivity. Fields carry every value between these asynchronous callbacks, which
 * Volley delivers on the main thread.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.IsiUlangGsmActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every value the flow passes between callbacks lives in a field, so later steps read what earlier
 * responses wrote. Nothing is saved for a recreate; the retry dialogs relaunch the activity with
 * its original intent, and the whole lookup chain starts over from empty fields.
 */
public class IsiUlangGsmInquiryActivity extends AppCompatActivity{

    /**
     * Summary labels, the account label and the two balance labels. They are bound in onCreate
     * after the requests are queued, which still works because Volley posts responses to the main
     * thread and so cannot run them before onCreate returns.
     */
    TextView tvNoTujuan,tvOperator,tvNama,tvNominal,tvHarga, et_darisaebo,tv_saldo,textViewSaldo2;

    Button btn_lanjut;
    /**
     * Session preferences opened under the name in R.string.session; all user and purchase values
     * on this screen are read from here once, in onCreate.
     */
    SharedPreferences pref;

    final String LOG = IsiUlangGsmInquiryActivity.class.getSimpleName();
    /**
     * Session values from preferences plus results of later calls. token and noinv are set only by
     * a successful inquiry and are sent again by the payment call or passed to the OTP screen.
     * va_agen1 and va_agen2 stay null until their lookups answer, then hold either the server
     * value or an empty string.
     */
    String email,name,telepon,noinv,token,telephone_number,va_agen1,va_agen2,belipulsanomorponsel,belipulsakodebarang,belipulsaoperator,belipulsanama,belipulsanominal,belipulsaharga;

    /**
     * Agent numbers from preferences, each used as the no query value of one agent lookup.
     */
    String agen1, agen2;
    /**
     * Raw values from the account lookup, reset to empty strings at the start of every parse in
     * showJSON.
     */
    String vanumber,vanumberbni,status_vanumber,reff_data;
    /**
     * The h_ copies are what later requests read: h_vanumber keys the balance call, h_vanumberbni
     * keys the limit, inquiry and payment calls, h_status_vanumber keys the ceiling call and
     * h_telephone_number goes to the OTP requests. h_paketcek is a fixed amount subtracted from
     * the balance to get the spendable figure.
     */
    String h_vanumber,h_vanumberbni,h_status_vanumber,h_telephone_number, h_paketcek ="100000";
    /**
     * SALDO is the raw balance string from the balance response; SaldoVA keeps a copy of it.
     */
    String SALDO,SaldoVA;
    /**
     * Spendable balance; it stays null until showJSON2 parses a balance, and the button handler
     * treats null as not loaded yet.
     */
    Double saldoVA2;
    /**
     * Each request has its own dialog field, so each callback dismisses only the dialog it opened;
     * several can be on screen together because three requests start at once in onCreate.
     */
    private ProgressDialog loading,loading2,loadingVAInquiry,loadingCekLimit,loadingVA;
    private ProgressDialog loadingAgen1, loadingAgen2;


    /**
     * Amount already used today, as text from the LIMIT field of the limit response.
     */
    String limithari;
    /**
     * Daily ceiling, as text from the limit_c_to_c field of the ceiling response.
     */
    String batas_c_to_c;
    /**
     * Assigned only after a successful parse, so null here means the limit lookup has not finished
     * or failed.
     */
    String h_limithari;
    /**
     * Assigned only after a successful parse and only as the last step of the chain, so once it is
     * set every value the button checks is available.
     */
    String h_batas_c_to_c;
    /**
     * Used amount plus purchase price, computed on each click and compared against the ceiling.
     */
    double total_limitharian;
    /**
     * Views of the PIN dialog, assigned when a PIN dialog is built. validatePinBaru and getVA read
     * them, so those methods must not run before a dialog has been created.
     */
    TextInputLayout input_layout_pin;
    EditText etPin;
    /**
     * Tag attached to both POST requests when they are added to the queue.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Security mode from the keamanan_vanumber preference: exactly PIN shows a PIN dialog, exactly
     * OTP dan PIN shows a PIN dialog followed by an OTP request, and any other value, including an
     * empty string, sends an OTP request straight away.
     */
    String keamanancashless;
    /**
     * Purchase price as text, copied from belipulsaharga on each click.
     */
    String JumlahTransfer;
    /**
     * Parsed price that the balance check compares against saldoVA2.
     */
    Double JumlahTransferPlus;
    /**
     * Dialog shown while the ceiling lookup runs.
     */
    private ProgressDialog loadingBatasLimit;


    /**
     * Sets up the screen, loads the selected purchase from preferences and queues the data
     * requests; the button handler depends on those requests having finished before it lets a
     * purchase start.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi_ulang_gsm_inquiry);

        // Fixing portrait avoids the recreate that rotation normally triggers, which would run
        // onCreate again, repeat every request below and lose the values held in fields.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Set ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //1. CEK KONEKSI JARINGAN
        if (!ConnectivityHelper.isConnectedToNetwork(IsiUlangGsmInquiryActivity.this)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

            // Set Dialog Title
            alertDialog.setTitle("Informasi");

            // Set Dialog Message
            alertDialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");

            // The only button relaunches the screen; because the dialog cannot be cancelled, the
            // user either retries or leaves the app.
            alertDialog.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // finish and then startActivity with the same intent gives a fresh instance
                    // whose onCreate runs the network check and all lookups again.
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        //==GET DATA PREFERENCES==
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        // Logs the session email and name read from the preferences.
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("name", ""));


        //Pref
        email = pref.getString("email", "");
        // Missing preference keys give empty strings, and for keamanancashless an empty string
        // falls into the OTP-only branch of getVAInquiry.
        keamanancashless = pref.getString("keamanan_vanumber", "");
        name = pref.getString("name", "");
        telepon = pref.getString("telephone_number", "");
        agen1 = pref.getString("agen1", "");
        agen2 = pref.getString("agen2", "");

        // The purchase details under the belipulsa keys: destination number, product code,
        // operator, description, nominal and price, all as text.
        belipulsanomorponsel = pref.getString("belipulsanomorponsel", "");
        belipulsakodebarang = pref.getString("belipulsakodebarang", "");
        belipulsaoperator = pref.getString("belipulsaoperator", "");
        belipulsanama = pref.getString("belipulsanama", "");
        belipulsanominal = pref.getString("belipulsanominal", "");
        belipulsaharga = pref.getString("belipulsaharga", "");


        // getData starts the ordered chain that ends with the ceiling lookup; the two agent
        // lookups run independently, so their answers may arrive before, between or after the
        // chain steps.
        getData();
        getDataAgen1();
        getDataAgen2();

        et_darisaebo = (TextView)findViewById(R.id.tvVA);
        tv_saldo = (TextView)findViewById(R.id.textViewSaldo);
        textViewSaldo2 = (TextView)findViewById(R.id.textViewSaldo2);
        btn_lanjut = (Button)findViewById(R.id.btnLanjut);

        tvNoTujuan = (TextView)findViewById(R.id.tvNoTujuan);
        tvOperator = (TextView)findViewById(R.id.tvOperator);
        tvNama = (TextView)findViewById(R.id.tvNama);
        tvNominal = (TextView)findViewById(R.id.tvNominal);
        tvHarga = (TextView)findViewById(R.id.tvHarga);

        // NumberFormat.getInstance returns a format for the default locale, cast to DecimalFormat
        // so a pattern can be applied. The pattern groups thousands with no decimals, so 25000
        // prints as 25,000 where the locale groups with commas and 25.000 where it groups with
        // dots.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");


        // Each label joins a fixed caption with the preference value; destination, operator and
        // description are shown unchanged.
        tvNoTujuan.setText("Nomor Tujuan : "+belipulsanomorponsel);
        tvOperator.setText("Operator : "+belipulsaoperator);
        tvNama.setText("Deskripsi : "+belipulsanama);
        // Both preference values must hold numeric text here, because Double.parseDouble throws
        // NumberFormatException on an empty or non-numeric string.
        tvNominal.setText("Nominal : "+formatter.format(Double.parseDouble(belipulsanominal)));
        tvHarga.setText("Harga : Rp. "+formatter.format(Double.parseDouble(belipulsaharga)));


        // On click, checks that the data has loaded, then balance, then daily limit, and only
        // starts the inquiry when all three pass.
        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The three values are filled in chain order, balance first and ceiling last, so
                // any null or empty value means a lookup has not finished or failed; the click
                // then only shows a toast and nothing is sent.
                if (saldoVA2 == null || h_limithari == null || h_limithari.isEmpty()
                        || h_batas_c_to_c == null || h_batas_c_to_c.isEmpty()) {
                    Toast.makeText(IsiUlangGsmInquiryActivity.this, "Saldo belum tersedia, silahkan coba lagi", Toast.LENGTH_LONG).show();
                    return;
                }
                // The purchase price from preferences is the amount checked against both balance
                // and limit.
                JumlahTransfer = belipulsaharga;
                JumlahTransferPlus = Double.parseDouble(JumlahTransfer);

                // Example: 300000 already used today plus a price of 25000 gives 325000.
                total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(JumlahTransfer);

                // Compares against the spendable figure, which already has h_paketcek taken off.
                // Example: a balance of 125000 gives saldoVA2 25000, so a price of 25000 passes
                // this check, while 26000 fails with Saldo Tidak Cukup.
                if (saldoVA2 < JumlahTransferPlus) {

                    Toast.makeText(IsiUlangGsmInquiryActivity.this, "Saldo Tidak Cukup !", Toast.LENGTH_LONG).show();

                } else if(total_limitharian > Double.parseDouble(h_batas_c_to_c)) {

                    Toast.makeText(IsiUlangGsmInquiryActivity.this, "Anda telah mencapai batas Transfer Anda hari ini. Jika Anda ingin menaikkan batas, tingkatkan keanggotaan Anda. ", Toast.LENGTH_LONG).show();

                } else {

                    // Reached only when the balance covers the price and the new total stays
                    // within the ceiling.
                    getVAInquiry();

                }

            }

        });

    }


    // GET WEB SERVICES UNTUK ID USER DAN LIHAT VA
    private void getData() {
        // Looks up the account for the logged-in email. The dialog is non-cancelable and is not
        // indeterminate-styled, so it stays until one of the two listeners dismisses it, and
        // success hands the body to showJSON, which starts the balance request.
        loading = ProgressDialog.show(IsiUlangGsmInquiryActivity.this, "Tunggu", "...", false, false);
        // Uri.encode percent-encodes the email, so characters such as @ or + reach the server as
        // part of the kunci value instead of being read as query syntax.
        String url = "https://portal.example/ic/cashless/va.php?kunci="+ Uri.encode(email);
        // This StringRequest constructor takes no method argument, so Volley sends a GET.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed before the error type is inspected, so it closes
                        // whatever the failure was.
                        loading.dismiss();

                        //This indicates that the request has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            // Only timeouts and missing connections get a blocking dialog; the
                            // other error types show a toast and leave the screen as it is.
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                            // Set Dialog Title
                            alertDialog.setTitle("Alert");

                            // Set Dialog Message
                            alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Relaunching with the same intent restarts the whole screen,
                                    // so every lookup runs again, not only the one that failed.
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();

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
                }
        );

        // Requests go onto the queue returned by AppSingleton and run off the main thread; the
        // listeners run when Volley delivers the result.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object with a result array and reads only its first element. The four values are
     * reset to empty strings first, so a failed parse cannot leave values from an earlier
     * response.
     */
    private void showJSON(String response) {
        vanumber = "";
        vanumberbni = "";
        status_vanumber = "";
        telephone_number = "";
        // On JSONException any keys read before the failing one keep their values; for example a
        // missing telephone_number still leaves vanumber, vanumberbni and status_vanumber filled.
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            status_vanumber = collegeData.getString("status_vanumber");
            telephone_number = collegeData.getString("telephone_number");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The account label shows the BNI VA number, the same number later sent as viva in the
        // inquiry and payment calls.
        et_darisaebo.setText(vanumberbni);
        // The h_ copies are what the following requests and the OTP step read, so they are
        // assigned before getData2 starts.
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber = status_vanumber;
        h_telephone_number = telephone_number;

        Log.d(LOG, h_vanumber);
        Log.d(LOG, h_status_vanumber);

        // Runs even after a parse failure, in which case the balance request goes out with an
        // empty account number.
        getData2();
    }


    // CEK SALDO
    private void getData2() {
        // Requests the balance for h_vanumber, which showJSON has just set; success goes to
        // showJSON2.
        loading2 = ProgressDialog.show(IsiUlangGsmInquiryActivity.this, "Tunggu", "...", false, false);
        // The account number is concatenated into the query without encoding.
        String url = "https://api-va.example/saldo.php?VI_VANUMBER="+h_vanumber;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog closes before parsing, so a parse failure in showJSON2 shows its
                // toast with no dialog left open.
                loading2.dismiss();
                showJSON2(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same error handling as the account lookup: any failure here ends the
                        // chain before the limit lookups.
                        loading2.dismiss();

                        //This indicates that the request has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                            // Set Dialog Title
                            alertDialog.setTitle("Alert");

                            // Set Dialog Message
                            alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();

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
                }
        );

        // Queued on the same AppSingleton queue as the other requests.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Reads SALDO from the first element of the result array. On a parse failure it shows a toast
     * and returns, so saldoVA2 stays null, the limit lookups never start and the button keeps
     * refusing.
     */
    private void showJSON2(String response) {
        SALDO = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);

            SALDO = collegeData.getString("SALDO");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        // Same grouping pattern as the summary labels in onCreate.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        SaldoVA = SALDO;
        // The first label shows the full balance as returned.
        tv_saldo.setText(""+formatter.format(Double.parseDouble(SALDO)));

        // Example: SALDO 250000 minus h_paketcek 100000 gives 150000 in the second label. A
        // balance under 100000 gives a negative figure, which fails the balance check for any
        // positive price.
        saldoVA2 = Double.parseDouble(SALDO) - Double.parseDouble(h_paketcek);
        textViewSaldo2.setText(formatter.format(saldoVA2));

        //CEK BATAS LIMIT HARIAN
        getDataCekLimit();
    }

    // CEK LIMIT HARI INI
    private void getDataCekLimit() {
        // Requests the amount used today for h_vanumberbni; success goes to showJSON2CekLimit.
        loadingCekLimit = ProgressDialog.show(IsiUlangGsmInquiryActivity.this, "Tunggu", "...", false, false);
        String url = "https://api-va.example/saldolimit_c_to_c.php?VA="+h_vanumberbni;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog closes before parsing, so a parse failure leaves no dialog behind.
                loadingCekLimit.dismiss();
                showJSON2CekLimit(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any error here ends the chain before the ceiling lookup, so
                        // h_batas_c_to_c stays null and purchases stay blocked.
                        loadingCekLimit.dismiss();

                        //This indicates that the request has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                            // Set Dialog Title
                            alertDialog.setTitle("Alert");

                            // Set Dialog Message
                            alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();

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
                }
        );

        // Queued on the shared AppSingleton queue like the other lookups.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Reads LIMIT from the first element of the result array. On a parse failure it shows a toast
     * and returns before h_limithari is assigned, so on a first run the value stays null and the
     * ceiling lookup is never sent.
     */
    private void showJSON2CekLimit(String response) {
        limithari = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);


            limithari = collegeData.getString("LIMIT");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        // Assigned only on success, just before the last step of the chain starts.
        h_limithari = limithari;

        Log.d("LIMIT HARI", h_limithari);

        //BATAS LIMIT
        getDataBatasLimit();
    }


    // BATAS TRANSFER C TO C
    private void getDataBatasLimit() {
        // Requests the ceiling using h_status_vanumber rather than an account number, so the
        // ceiling follows the account status returned by the account lookup; success goes to
        // showJSONBatasLimit.
        loadingBatasLimit = ProgressDialog.show(IsiUlangGsmInquiryActivity.this, "Tunggu", "...", false, false);
        String url = "https://portal.example/ic/cashless/batas_limit_cashless.php?kunci="+h_status_vanumber;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog closes before parsing, as in the earlier steps.
                loadingBatasLimit.dismiss();
                showJSONBatasLimit(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure at this last step leaves h_batas_c_to_c null, which keeps the
                        // button refusing even though balance and used limit are already loaded.
                        loadingBatasLimit.dismiss();

                        //This indicates that the request has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                            // Set Dialog Title
                            alertDialog.setTitle("Alert");

                            // Set Dialog Message
                            alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();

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
                }
        );

        // Queued on the shared AppSingleton queue.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Last step of the chain. It reads limit_c_to_c from the first element of the result array,
     * and on a parse failure it returns before h_batas_c_to_c is assigned, leaving purchases
     * blocked.
     */
    private void showJSONBatasLimit(String response) {
        batas_c_to_c = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);


            batas_c_to_c = collegeData.getString("limit_c_to_c");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        // Once this is set, the null and empty checks in the button handler pass.
        h_batas_c_to_c = batas_c_to_c;

        Log.d("BATAS\u00a0LIMIT", h_batas_c_to_c);
    }

    // GET WEB SERVICES UNTUK VA AGEN
    private void getDataAgen1() {
        // Looks up agent value one using agen1; this lookup is independent of the chain, but its
        // timeout error can still relaunch the whole screen.
        loadingAgen1 = ProgressDialog.show(this, "Tunggu", "...", false, false);
        // agen1 is concatenated into the query without encoding.
        String url = "https://portal.example/ic/smartvillage-android/smartdesa/lihat_kode_agen.php?no="+agen1;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success passes the body to showJSONAgen1; nothing waits on this result before
                // the button works.
                loadingAgen1.dismiss();
                showJSONAgen1(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are reported exactly as in the chain, but they do not block the
                        // button.
                        loadingAgen1.dismiss();

                        //This indicates that the request has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                            // Set Dialog Title
                            alertDialog.setTitle("Alert");

                            // Set Dialog Message
                            alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();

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
                }
        );

        // Queued on the shared AppSingleton queue alongside the chain requests.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Reads va_agen from the first element of the result array. A parse failure is only logged, so
     * va_agen1 is left as an empty string and the purchase can still go ahead with it.
     */
    private void showJSONAgen1(String response) {
        va_agen1 = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);


            va_agen1 = collegeData.getString("va_agen");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Logs the agent value that was stored.
        Log.d(LOG, "showJSONAgen1: " + va_agen1);

    }


    /**
     * Same lookup as getDataAgen1, for agen2 and its own dialog and field.
     */
    private void getDataAgen2() {
        loadingAgen2 = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "https://portal.example/ic/smartvillage-android/smartdesa/lihat_kode_agen.php?no="+agen2;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Success passes the body to showJSONAgen2.
                loadingAgen2.dismiss();
                showJSONAgen2(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are reported as in getDataAgen1 and do not block the button.
                        loadingAgen2.dismiss();

                        //This indicates that the request has either time out or there is no connection
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                            // Set Dialog Title
                            alertDialog.setTitle("Alert");

                            // Set Dialog Message
                            alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                            alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();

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
                }
        );

        // Queued on the shared AppSingleton queue.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Same parsing as showJSONAgen1, storing va_agen into va_agen2; a parse failure is only logged
     * and leaves an empty string.
     */
    private void showJSONAgen2(String response) {
        va_agen2 = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);


            va_agen2 = collegeData.getString("va_agen");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Logs the second agent value that was stored.
        Log.d(LOG, "showJSONAgen2: " + va_agen2);

    }


    /**
     * Posts the inquiry with the form fields from getParams below. On success it keeps token and
     * noinv and then runs the security step chosen by keamanancashless; every path ends in either
     * getVA or the OTP screen.
     */
    private void getVAInquiry() {
        loadingVAInquiry = ProgressDialog.show(IsiUlangGsmInquiryActivity.this, "Tunggu", "...", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/ppob/pulsa/inquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(
                    String response) {
                // Logs the raw inquiry response.
                Log.e("Response VAInquiry: ", response.toString());
                try {
                    JSONObject responObject = new JSONObject(response.toString());
                    // Both status and message must be present; a missing key throws JSONException,
                    // which is only logged before the dialog is dismissed.
                    String status = responObject.getString("status");
                    String message = responObject.getString("message");
                    // A substring test, so any status text containing 102 counts as success;
                    // anything else just shows the server message.
                    if (status.contains("102")) {
                        JSONObject obj = new JSONObject(response);
                        // Without a data object nothing further happens besides dismissing the
                        // dialog.
                        if (obj.has("data")) {
                            JSONObject data = obj.getJSONObject("data");
                            // optString returns an empty string for a missing key, so token and
                            // noinv are never null after a successful inquiry.
                            token = data.optString("token", "");
                            noinv = data.optString("noinv", "");

                            Log.d(LOG, "onClick: " + keamanancashless);
                            // An exact, case-sensitive comparison with the stored security mode.
                            if(keamanancashless.equals("PIN")){
                                // show dialog PIN
                                AlertDialog dialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();
                                // The dialog's custom view is installed when the dialog is shown,
                                // so the findViewById calls below come after show.
                                dialog.show();

                                // These assignments are what later let getVA read the PIN in its
                                // getParams.
                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);

                                // OK and Batal are TextViews in the dialog layout, wired as
                                // buttons below.
                                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                // Cancelling only closes the dialog; token and noinv stay in their
                                // fields, and pressing Lanjut again runs a fresh inquiry.
                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                // Posts the entered PIN with the user's email to the PIN check,
                                // and the payment call is made only if that answer says success.
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // The entered PIN is sent as txtPin and the user's email
                                        // as txtUser.
                                        java.util.HashMap<String, String> p = new java.util.HashMap<String, String>();
                                        p.put("txtPin", etPin.getText().toString());
                                        p.put("txtUser", email);

                                        PostResponseAsyncTask getPin= new PostResponseAsyncTask(IsiUlangGsmInquiryActivity.this, p, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d("PIN", s);
                                                // Any response text containing success counts as a
                                                // match.
                                                if (s.contains("success")) {

                                                    Log.d("PIN", "OK");

                                                    // getVA runs before the dismiss, but the field still
                                                    // holds the view after dismissal, so the PIN can
                                                    // still be read when Volley builds the payment body.
                                                    getVA();
                                                    dialog.dismiss();


                                                } else {

                                                    Log.d("PIN", "NO");
                                                    // A mismatch closes the dialog; the user has to
                                                    // press Lanjut again, which repeats the inquiry.
                                                    Toast.makeText(IsiUlangGsmInquiryActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();

                                                }
                                            }
                                        });
                                        // The PIN check runs asynchronously; this click returns at
                                        // once and the dialog stays open until the answer arrives.
                                        getPin.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                    }
                                });

                            } else if(keamanancashless.equals("OTP dan PIN")){

                                // show dialog PIN OTP
                                AlertDialog dialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();
                                // Shown before the views are looked up, for the same reason as in
                                // the PIN branch.
                                dialog.show();

                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);

                                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Cancelling only closes the dialog, as in the PIN branch.
                                        dialog.dismiss();
                                    }
                                });

                                // Validates the PIN locally, checks it with the server, and then
                                // asks for an OTP; payment is completed by the OTP screen, not
                                // here.
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // A failed local check keeps the dialog open with the
                                        // error shown in its input layout, and nothing is sent.
                                        if (!validatePinBaru()) {
                                            return;
                                        }

                                        java.util.HashMap<String, String> p = new java.util.HashMap<String, String>();
                                        p.put("txtPin", etPin.getText().toString());
                                        p.put("txtUser", email);

                                        // A lambda works here because the callback interface is
                                        // implemented with a single method elsewhere as an
                                        // anonymous class.
                                        PostResponseAsyncTask getPin= new PostResponseAsyncTask(IsiUlangGsmInquiryActivity.this, p, s -> {

                                            // proses ke Send OTP ke API
                                            Log.d(LOG, s);
                                            // Same success substring test as in the PIN branch.
                                            if (s.contains("success")) {

                                                // Send OTP ke API
                                                java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
                                                // The OTP goes to the phone number from the account
                                                // lookup, not the one in preferences; the user name
                                                // comes from preferences and the message body is
                                                // left empty.
                                                params.put("nohp", ""+h_telephone_number);
                                                params.put("app", "MAC");
                                                params.put("jenis", "OTP");
                                                params.put("isi", "");
                                                params.put("user", ""+name);
                                                params.put("via", "wa");

                                                PostResponseAsyncTask sendKodeOTP= new PostResponseAsyncTask(IsiUlangGsmInquiryActivity.this, params, new AsyncResponse() {
                                                    @Override
                                                    public void processFinish(String s) {
                                                        Log.d(LOG, s);
                                                        try {
                                                            JSONObject responObject = new JSONObject(s.toString());
                                                            String status = responObject.getString("status");
                                                            String message = responObject.getString("message");

                                                            // The OTP service answers with a status text, and
                                                            // only a status containing true moves on.
                                                            if (status.contains("true")) {

                                                                //LANGSUNG KE AKTIVITY OTP
                                                                Intent i = new Intent(IsiUlangGsmInquiryActivity.this, BeliPulsaOTPActivity.class);
                                                                // The extras carry everything the OTP screen needs
                                                                // to finish the purchase: phone, entered PIN, both
                                                                // VA numbers, both agent values, and the inquiry's
                                                                // token and noinv.
                                                                i.putExtra("KirimTelephoneNumber",h_telephone_number);
                                                                i.putExtra("KirimPin",etPin.getText().toString());
                                                                i.putExtra("KirimVA",h_vanumber);
                                                                i.putExtra("KirimVABNI",h_vanumberbni);
                                                                i.putExtra("KirimVaAgen1",va_agen1);
                                                                i.putExtra("KirimVaAgen2",va_agen2);
                                                                i.putExtra("KirimToken",token);
                                                                i.putExtra("KirimNoinv",noinv);
                                                                // This activity is not finished, and the PIN dialog
                                                                // is not dismissed on this path, so both remain
                                                                // behind the OTP screen.
                                                                startActivity(i);



                                                            } else {
                                                                //ERROR
                                                                Toast.makeText(IsiUlangGsmInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                            }

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });
                                                // Starts the OTP request; the OTP screen opens only
                                                // from its callback.
                                                sendKodeOTP.execute("https://otp.example/otp/api/regis");


                                            } else {

                                                // A PIN mismatch closes the dialog without asking
                                                // for an OTP.
                                                Toast.makeText(IsiUlangGsmInquiryActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                dialog.dismiss();

                                            }
                                        });
                                        // Starts the PIN check for this branch.
                                        getPin.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                    }
                                });

                            } else{
                                // Send OTP ke API
                                java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
                                // Any other security mode skips the PIN and asks for an OTP
                                // straight away, with the same fields as the OTP dan PIN branch.
                                params.put("nohp", ""+h_telephone_number);
                                params.put("app", "MAC");
                                params.put("jenis", "OTP");
                                params.put("isi", "");
                                params.put("user", ""+name);
                                params.put("via", "wa");

                                PostResponseAsyncTask sendKodeOTP= new PostResponseAsyncTask(IsiUlangGsmInquiryActivity.this, params, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        try {
                                            JSONObject responObject = new JSONObject(s.toString());
                                            String status = responObject.getString("status");
                                            String message = responObject.getString("message");

                                            // Same status test as the OTP request in the OTP dan
                                            // PIN branch.
                                            if (status.contains("true")) {

                                                //LANGSUNG KE AKTIVITY OTP
                                                Intent i = new Intent(IsiUlangGsmInquiryActivity.this, BeliPulsaOTPActivity.class);
                                                i.putExtra("KirimTelephoneNumber",h_telephone_number);
                                                // keamanancashless is set only in onCreate, so in
                                                // this branch no PIN dialog is ever built and etPin
                                                // is null; the guard sends an empty string as the
                                                // PIN extra.
                                                i.putExtra("KirimPin",etPin != null ? etPin.getText().toString() : "");
                                                i.putExtra("KirimVA",h_vanumber);
                                                i.putExtra("KirimVABNI",h_vanumberbni);
                                                i.putExtra("KirimVaAgen1",va_agen1);
                                                i.putExtra("KirimVaAgen2",va_agen2);
                                                i.putExtra("KirimToken",token);
                                                i.putExtra("KirimNoinv",noinv);
                                                // Opens the OTP screen with the same extras as the
                                                // other OTP path, leaving this activity in place.
                                                startActivity(i);



                                            } else {
                                                //ERROR
                                                Toast.makeText(IsiUlangGsmInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                // Starts the OTP-only request.
                                sendKodeOTP.execute("https://otp.example/otp/api/regis");

                            }
                        }

                    } else {
                        // Shows the server message for any status that does not contain 102.
                        Toast.makeText(IsiUlangGsmInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog is dismissed whether or not the
                // response parsed; PIN dialogs and async tasks started above carry on
                // independently.
                loadingVAInquiry.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the Volley error message before handling it.
                Log.e(LOG, "Error VAInquiry: " + error.getMessage());
                // The dialog is dismissed before the error type is inspected.
                loadingVAInquiry.dismiss();
                //This indicates that the request has either time out or there is no connection
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                    // Set Dialog Title
                    alertDialog.setTitle("Alert");

                    // Set Dialog Message
                    alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                    // The retry button relaunches this screen with its original intent.
                    alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();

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
                // Every error type, including the timeout case that also shows the relaunch
                // dialog, then opens IsiUlangGsmActivity without finishing this one.
                Intent i = new Intent(IsiUlangGsmInquiryActivity.this, IsiUlangGsmActivity.class);
                startActivity(i);
            }
        }){ @Override
        protected Map<String, String> getParams() {
            // Volley calls getParams when it encodes the POST body, so the fields are read at send
            // time. String concatenation turns each value into text, and a null field becomes the
            // text null.
            Map<String, String> params = new HashMap<String, String>();
            params.put("nohp", ""+telepon);
            params.put("kodebarang", ""+belipulsakodebarang);
            params.put("notujuan", ""+belipulsanomorponsel);
            // viva is the BNI VA number from the account lookup, the same number shown in the
            // account label.
            params.put("viva", ""+h_vanumberbni);
            params.put("app", "MAC");
            return params;

        }
        }
                ;

        // A 60-second timeout with zero retries means Volley sends the inquiry once and reports a
        // slow server as TimeoutError instead of posting again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Posts the payment and, on success, records the transaction and sends a notification. It is
     * called only from the PIN branch after the server accepts the PIN, so etPin is always bound
     * when getParams reads it.
     */
    private void getVA() {
        Log.d(LOG, "getVA: Jalan");
        loadingVA = ProgressDialog.show(IsiUlangGsmInquiryActivity.this, "Tunggu", "...", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/ppob/pulsa/dopayment", new Response.Listener<String>() {
            @Override
            public void onResponse(
                    String response) {
                // Logs the raw payment response.
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject responObject = new JSONObject(response.toString());
                    // As in the inquiry, missing status or message keys go to the catch below.
                    String status = responObject.getString("status");
                    String message = responObject.getString("message");
                    // Same convention as the inquiry: a status containing 102 means success.
                    if (status.contains("102")) {
                        JSONObject obj = new JSONObject(response);
                        // Without a data object nothing is logged, no success toast is shown and
                        // the screen stays; only the dialog is dismissed.
                        if(obj.has("data")){
                            JSONObject data = obj.getJSONObject("data");

                            // Each receipt field defaults to an empty string when the response
                            // leaves it out, so the log request always carries every key.
                            String xtanggal = data.optString("tanggal","");
                            String xtransaksi = data.optString("transaksi","");
                            String xoperator = data.optString("operator","");
                            String xkodeoperator = data.optString("kodeoperator","");
                            String xnominal = data.optString("nominal","");
                            String xnomortujuan = data.optString("nomortujuan","");
                            String xserial = data.optString("serial","");
                            String xstatus = data.optString("status","");
                            String xtotal = data.optString("total","");


                            // Simpan log transaksi
                            java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
                            // The transaction log uses vanumberbni directly; showJSON sets it to
                            // the same value as h_vanumberbni.
                            params.put("txtApp", "MAC");
                            params.put("txtVivanumber", ""+vanumberbni);
                            params.put("txtNamaPengirim", ""+name);
                            params.put("txtEmail", ""+email);
                            params.put("txtInvoice", ""+noinv);
                            params.put("txtTanggal", ""+xtanggal);
                            params.put("txtTransaksi", ""+xtransaksi);
                            params.put("txtOperator", ""+xoperator);
                            params.put("txtKodeoperator", ""+xkodeoperator);
                            params.put("txtNominal", ""+xnominal);
                            params.put("txtNomortujuan", ""+xnomortujuan);
                            params.put("txtSerial", ""+xserial);
                            params.put("txtStatus", ""+xstatus);
                            params.put("txtTotal", ""+xtotal);
                            params.put("mobile", "android");

                            // The log request runs asynchronously; the notification is sent only
                            // if the log response contains success, and a failed log is only
                            // written to logcat.
                            PostResponseAsyncTask logCashless= new PostResponseAsyncTask(IsiUlangGsmInquiryActivity.this, params, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);

                                    if (s.contains("success")) {

                                        // Kirim notifikasi transaksi
                                        java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
                                        // The notification goes to a fixed number rather than to
                                        // the user's phone, which is what the OTP requests use.
                                        params.put("nohp", "080000000000");
                                        params.put("app", "MAC");
                                        params.put("jenis", "BUKAN OTP");
                                        // The message joins labelled lines with newlines, mixing
                                        // preference values with the total from the payment
                                        // response; the status line is fixed because this code
                                        // only runs after a 102 payment status.
                                        params.put("isi", "Jenis Transaksi : Beli - Pulsa" + "\n"
                                                + "Dari Akun : " + vanumberbni + " - "+name + "\n"
                                                + "Nomor Tujuan : " + belipulsanomorponsel + "\n"
                                                + "Operator : " + belipulsaoperator + "\n"
                                                + "Nominal : " + belipulsanominal + "\n"
                                                + "Kode Barang : " + belipulsakodebarang + "\n"
                                                + "Jumlah Total : Rp. " + xtotal + "\n"
                                                + "No Invoice : " + noinv + "\n"
                                                + "App : MAC" + "\n"
                                                + "Via :" + "ANDROID" + "\n"
                                                + "Status : SUKSES");
                                        params.put("user", "");
                                        params.put("via", "wa");


                                        // The notification response is only logged.
                                        PostResponseAsyncTask sendNotif= new PostResponseAsyncTask(IsiUlangGsmInquiryActivity.this, params, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);


                                            }
                                        });
                                        sendNotif.execute("https://otp.example/otp/api/regis");

                                    }

                                }
                            });
                            logCashless.execute("https://portal.example/ic/cashless/log_cashless_to_beli_pulsa.php");



                            // The toast and navigation happen right after the log request is
                            // started, without waiting for it; this activity is not finished, so
                            // it stays on the back stack.
                            Toast.makeText(IsiUlangGsmInquiryActivity.this, "Berhasil, Beli Pulsa !", Toast.LENGTH_SHORT).show();

                            Intent i = new Intent(IsiUlangGsmInquiryActivity.this, IsiUlangGsmActivity.class);
                            startActivity(i);

                        }

                    } else {
                        // Shows the server message for a non-102 payment status.
                        Toast.makeText(IsiUlangGsmInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A parse failure shows a toast; in every case the dialog is dismissed just
                    // after.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // Placed after the try/catch so the dialog closes on every outcome.
                loadingVA.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog closes first, then the error is logged and reported.
                loadingVA.dismiss();
                Log.e(LOG, "VA Error: " + error.getMessage());
                //This indicates that the request has either time out or there is no connection
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(IsiUlangGsmInquiryActivity.this);

                    // Set Dialog Title
                    alertDialog.setTitle("Alert");

                    // Set Dialog Message
                    alertDialog.setMessage("This indicates that the request has either time out or there is no connection");

                    // The retry button relaunches this screen with its original intent.
                    alertDialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();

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
                // As with the inquiry, every error also opens IsiUlangGsmActivity without
                // finishing this screen.
                Intent i = new Intent(IsiUlangGsmInquiryActivity.this, IsiUlangGsmActivity.class);
                startActivity(i);
            }
        }){ @Override
        protected Map<String, String> getParams() {
            // Values are read when Volley builds the body, so the PIN is taken from etPin at send
            // time. token and noinv come from the inquiry that started this purchase, and va1 and
            // va2 are the agent values from the independent lookups, which can still be null if
            // those lookups have not answered.
            Map<String, String> params = new HashMap<String, String>();
            params.put("nohp", ""+telepon);
            // otp and kode_paket are sent as fixed values on this path.
            params.put("otp", "-1");
            params.put("app", "MAC");
            params.put("pin", ""+etPin.getText().toString());
            params.put("kodebarang", ""+belipulsakodebarang);
            params.put("notujuan", ""+belipulsanomorponsel);
            params.put("viva", ""+h_vanumberbni);
            params.put("va1", ""+va_agen1);
            params.put("va2", ""+va_agen2);
            params.put("kode_paket", "PULSAMAC");
            params.put("token", ""+token);
            params.put("noinv", ""+noinv);
            return params;

        }
        }
                ;

        // Zero retries here means a payment whose response is slow is not posted a second time by
        // Volley; the timeout goes to the error listener instead.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Checks the trimmed PIN for being empty or shorter than six characters. Example: 12345 gets
     * the six-digit message and keeps focus, while 1234567 passes because neither length over six
     * nor digit content is checked here. It is called only in the OTP dan PIN branch, after that
     * dialog has bound etPin and input_layout_pin.
     */
    private boolean validatePinBaru() {
        String pin = etPin.getText().toString().trim();

        // Empty is tested first so a blank field gets its own message rather than the length
        // message.
        if (pin.isEmpty()) {
            input_layout_pin.setError("Pin Account Kosong");
            requestFocus(etPin);
            return false;
        } else if(pin.length() < 6) {
            input_layout_pin.setError("Pin Account harus 6 Angka");
            requestFocus(etPin);
            return false;
        } else {
            // Turning the error off also removes the space the layout keeps for an error line.
            input_layout_pin.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Only when the view actually takes focus does it ask the window to show the soft keyboard, so
     * the user can correct the PIN at once.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Back opens IsiUlangGsmHargaActivity and finishes this screen; returning true consumes the
     * key so the default back handling does not also run. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent i = new Intent(IsiUlangGsmInquiryActivity.this, IsiUlangGsmHargaActivity.class);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
