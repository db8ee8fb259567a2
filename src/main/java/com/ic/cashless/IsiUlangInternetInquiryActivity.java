/*
 * Runs the confirmation screen for buying a data package for a phone number: it checks that the
 * user's balance and daily transfer limit allow the purchase, then completes it through a PIN or
 * OTP step. onCreate reads the chosen package and session values from shared preferences and
 * starts a chain of GET requests: account lookup, then balance, then limit used today, then the
 * account's limit. Each step starts only from the previous step's success handler, while two agent
 * lookups run alongside. The button only shows a toast until that chain has filled saldoVA2,
 * h_limithari and h_batas_c_to_c. Once the checks pass, getVAInquiry posts an inquiry and keeps
 * its token and invoice in fields: the PIN path pays here through getVA, and the OTP paths hand
 * the same fields to BeliInternetOTPActivity.
 */
package com.ic.cashless;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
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
import com.ic.balipay.IsiUlangInternetActivity;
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

public class IsiUlangInternetInquiryActivity extends AppCompatActivity {

    /**
     * Each request has its own progress dialog, so each callback dismisses only the dialog its
     * request opened. loading, loadingAgen1 and loadingAgen2 are all on screen at once, because
     * onCreate starts three requests together.
     */
    private ProgressDialog loading;
    private ProgressDialog loading2;
    private ProgressDialog loadingVA;
    private ProgressDialog loadingAgen1;
    private ProgressDialog loadingAgen2;
    private ProgressDialog loadingVAInquiry;
    private ProgressDialog loadingCekLimit;
    private ProgressDialog loadingBatasLimit;
    final String LOG = IsiUlangInternetInquiryActivity.class.getSimpleName();
    /**
     * Shows vanumberbni once showJSON has parsed the account record.
     */
    TextView et_darisaebo;
    String vanumber;
    String vanumberbni;
    String agen1, agen2;
    String va_agen1, telephone_number, status_vanumber, h_telephone_number, h_status_vanumber, va_agen2;
    /**
     * h_limithari and h_batas_c_to_c stay null until their responses parse. The button checks them
     * for null or empty before doing any arithmetic with them.
     */
    String h_vanumber, h_vanumberbni, limithari, h_limithari, batas_c_to_c, h_batas_c_to_c;
    TextView tv_saldo, textViewSaldo2, tvNoTujuan, tvOperator, tvNama, tvHarga;
    /**
     * The balance after subtracting h_paketcek. It is null until showJSON2 succeeds, and the
     * button handler treats null as "not loaded yet".
     */
    Double saldoVA2;
    Button btn_lanjut;
    String SALDO;
    SharedPreferences pref;
    String email, name, telepon, JumlahTransfer;
    String keamanancashless, SaldoVA, reff_data;
    Double JumlahTransferPlus;
    String beliinternetnomorponsel, beliinternetkodebarang, beliinternetoperator, beliinternetnama, beliinternetharga, desc, token, noinv;
    /**
     * The limit already used today plus this purchase's price, compared against h_batas_c_to_c.
     */
    double total_limitharian;
    /**
     * An amount, as text, that showJSON2 takes off the fetched balance before the result is shown
     * and compared with the price. With SALDO 250000 the usable balance is 150000.
     */
    String h_paketcek = "100000";
    /**
     * The tag attached to both POST requests when they are queued through AppSingleton.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Set only when getVAInquiry builds a PIN dialog. It stays null on the path that sends the OTP
     * directly, which is why that path checks it for null.
     */
    EditText etPin;
    TextInputLayout input_layout_pin;

    /**
     * Sets up the screen and fires the lookups. The network-driven chain continues in the
     * callbacks after this method returns.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_isi_ulang_internet_inquiry);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set Potrate

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The check only shows a non-cancelable dialog whose button finishes and restarts this
        // activity with the same intent. It does not return, so the preference reads and requests
        // below still run.
        if (!ConnectivityHelper.isConnectedToNetwork(IsiUlangInternetInquiryActivity.this)) {
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            adb.setTitle("Informasi");
            adb.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            adb.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            adb.setCancelable(false);
            adb.show();
        }
        // Every key falls back to "" when absent. The beliinternet* keys describe the package
        // picked on the previous screen, and keamanan_vanumber later selects the PIN, OTP-and-PIN
        // or OTP-only path.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("name", ""));
        email = pref.getString("email", "");
        keamanancashless = pref.getString("keamanan_vanumber", "");
        name = pref.getString("name", "");
        telepon = pref.getString("telephone_number", "");
        agen1 = pref.getString("agen1", "");
        agen2 = pref.getString("agen2", "");
        beliinternetnomorponsel = pref.getString("beliinternetnomorponsel", "");
        beliinternetkodebarang = pref.getString("beliinternetkodebarang", "");
        beliinternetoperator = pref.getString("beliinternetoperator", "");
        beliinternetnama = pref.getString("beliinternetnama", "");
        beliinternetharga = pref.getString("beliinternetharga", "");
        // These three requests run in parallel. Volley posts callbacks to the main thread, so none
        // can run before onCreate finishes binding the views below; et_darisaebo and tv_saldo are
        // therefore set by the time a response is shown.
        getData(); // Untuk Mendapatkan VA
        getDataAgen1();
        getDataAgen2();


        et_darisaebo = (TextView) findViewById(R.id.tvVA);
        tv_saldo = (TextView) findViewById(R.id.textViewSaldo);
        textViewSaldo2 = (TextView) findViewById(R.id.textViewSaldo2);
        btn_lanjut = (Button) findViewById(R.id.btnLanjut);
        tvNoTujuan = (TextView) findViewById(R.id.tvNoTujuan);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvNama = (TextView) findViewById(R.id.tvNama);
        tvHarga = (TextView) findViewById(R.id.tvHarga);

        // NumberFormat.getInstance uses the default locale, so the grouping separator in "#,###"
        // follows that locale. 50000 shows as 50,000 in an English locale and 50.000 in an
        // Indonesian one.
        DecimalFormat formatterrupiah = (DecimalFormat) NumberFormat.getInstance();
        formatterrupiah.applyPattern("#,###");

        tvNoTujuan.setText("Nomor Tujuan : " + beliinternetnomorponsel);
        tvOperator.setText("Operator : " + beliinternetoperator);
        tvNama.setText("Deskripsi : " + beliinternetnama);
        // The same price string is parsed again as the transfer amount when the button is pressed.
        tvHarga.setText("Harga : Rp. " + formatterrupiah.format(Double.parseDouble(beliinternetharga)));

        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a tap made before the lookup chain finishes, or after it stopped on an
                // error or parse failure. saldoVA2 comes from showJSON2, h_limithari from
                // showJSON2CekLimit (which stores "" when parsing fails), and h_batas_c_to_c from
                // showJSONBatasLimit.
                if (saldoVA2 == null || h_limithari == null || h_limithari.isEmpty()
                        || h_batas_c_to_c == null || h_batas_c_to_c.isEmpty()) {
                    Toast.makeText(IsiUlangInternetInquiryActivity.this, "Saldo belum tersedia, silahkan coba lagi", Toast.LENGTH_LONG).show();
                    return;
                }
                JumlahTransfer = beliinternetharga;
                JumlahTransferPlus = Double.parseDouble(JumlahTransfer);
                // Worked example: h_limithari 900000 plus a price of 50000 gives 950000, which
                // passes a limit of 1000000. A price of 120000 gives 1020000 and is refused.
                total_limitharian = (Double.parseDouble(h_limithari) + Double.parseDouble(JumlahTransfer));

                // Balance is checked before the limit, so a user who fails both sees only the
                // balance message. An equal balance and price pass: with saldoVA2 at 150000, a
                // 150000 package proceeds.
                if (saldoVA2 < JumlahTransferPlus) {
                    Toast.makeText(IsiUlangInternetInquiryActivity.this, "Saldo Tidak Cukup !", Toast.LENGTH_LONG).show();
                } else if (total_limitharian > Double.parseDouble(h_batas_c_to_c)) {
                    Toast.makeText(IsiUlangInternetInquiryActivity.this, "Anda telah mencapai batas Transfer Anda hari ini. Jika Anda ingin menaikkan batas, tingkatkan keanggotaan Anda. ", Toast.LENGTH_LONG).show();
                } else {
                    // The inquiry is sent only when both checks pass, and every payment step
                    // starts from here.
                    getVAInquiry();
                }
            }
        });

    }
    // Mencari Nilai Dari URL Android
    // Untuk Mendapatkan VA CASHLESS PERSONAL
    private void getData() {
        // This dialog cannot be cancelled by the user. Both the success and error callbacks
        // dismiss it, so any response, good or bad, frees the screen.
        loading = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url = "https://portal.example/ic/app-cashless/va.php?kunci=" + Uri.encode(email) ;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                //Menampilkan Hasil Respon
                showJSON(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        loading.dismiss();
                        // TimeoutError and NoConnectionError are tested first because Volley's
                        // NoConnectionError extends NetworkError. If the NetworkError branch came
                        // first, a missing connection would only get a toast and lose the retry
                        // dialog.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                            adb.setTitle("Alert");
                            adb.setMessage("This indicates that the request has either time out or there is no connection");
                            adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Finishing and then starting the same intent creates a fresh
                                    // instance with every field reset, so the whole chain reruns
                                    // from onCreate.
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            adb.setCancelable(false);
                            adb.show();
                        } else if (error instanceof AuthFailureError) {
                            // The remaining error types only show a toast. The chain ends there,
                            // so the button keeps reporting that the balance is not available.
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

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();

        //Menambahkan request ke request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the four account fields from the first element of the "result" array, after resetting
     * them to "". A JSONException, including one from an empty array, shows a toast and returns.
     * In that case the h_ copies are left untouched and getData2 is never called, so the chain
     * stops.
     */
    private void showJSON(String response) {

        vanumber = "";
        vanumberbni = "";
        status_vanumber = "";
        telephone_number = "";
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
            Toast.makeText(getApplicationContext(),
                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }
        // Menampilkan nomor VA
        et_darisaebo.setText(vanumberbni);
        // The h_ copies are written only after a full parse, so later steps never read a
        // half-filled record. getData2 uses h_vanumber, and getDataCekLimit uses h_vanumberbni.
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber = status_vanumber;
        h_telephone_number = telephone_number;
        Log.d(LOG, h_vanumber);
        Log.d(LOG, h_status_vanumber);
        // Next link in the chain: the balance lookup needs h_vanumber, which is set just above.
        getData2();
    }

    // Untuk Mendapatkan SALDO VIRTUAL CASHLESS PERSONAL
    private void getData2() {
        loading2 = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url2 = "https://va-api.example/saldo.php?VI_VANUMBER=" + h_vanumber;
        StringRequest stringRequest2 = new StringRequest(url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading2.dismiss();
                //Menampilkan Hasil Respon
                showJSON2(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        loading2.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                            adb.setTitle("Alert");
                            adb.setMessage("This indicates that the request has either time out or there is no connection");
                            adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            adb.setCancelable(false);
                            adb.show();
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

        RequestQueue requestQueue2 = AppSingleton.getInstance(this).getRequestQueue();

        //Menambahkan request ke request queue
        requestQueue2.add(stringRequest2);
    }


    /**
     * Reads SALDO from the first "result" element. A parse failure shows a toast and returns
     * before saldoVA2 is set, which keeps the purchase button blocked and skips both limit
     * lookups.
     */
    private void showJSON2(String response) {

        SALDO = "";
        try {
            JSONObject jsonObject2 = new JSONObject(response);
            JSONArray result2 = jsonObject2.getJSONArray("result");

            JSONObject collegeData = result2.getJSONObject(0);
            SALDO = collegeData.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        SaldoVA = SALDO;
        // tv_saldo shows the full balance; textViewSaldo2 shows the reduced one.
        tv_saldo.setText("" + formatter.format(Double.parseDouble(SALDO)));

        // Usable balance is SALDO minus h_paketcek. For SALDO "250000" this gives 150000.0, shown
        // as 150,000 with the locale's separator. A SALDO below 100000 gives a negative value, and
        // then every purchase fails the balance check.
        saldoVA2 = Double.parseDouble(SALDO) - Double.parseDouble(h_paketcek);
        textViewSaldo2.setText(formatter.format(saldoVA2));

        // The chain continues only once the balance is known.
        getDataCekLimit();
    }

    // Untuk Mendapatkan SALDO API LIMIT C TO C
    private void getDataCekLimit() {
        loadingCekLimit = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url3 = "https://va-api.example/saldolimit_c_to_c.php?VA=" + h_vanumberbni;
        StringRequest stringRequest3 = new StringRequest(url3, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingCekLimit.dismiss();
                //Menampilkan Hasil Respon
                showJSON2CekLimit(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        loadingCekLimit.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                            adb.setTitle("Alert");
                            adb.setMessage("This indicates that the request has either time out or there is no connection");
                            adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            adb.setCancelable(false);
                            adb.show();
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

        RequestQueue requestQueue3 = AppSingleton.getInstance(this).getRequestQueue();

        //Menambahkan request ke request queue
        requestQueue3.add(stringRequest3);
    }


    /**
     * Unlike the other chain parsers, this one only prints a JSONException. limithari stays "",
     * h_limithari becomes "", and getDataBatasLimit still runs. The button treats the empty value
     * as not loaded, so a purchase stays blocked.
     */
    private void showJSON2CekLimit(String response) {

        limithari = "";
        try {
            JSONObject jsonObject2 = new JSONObject(response);
            JSONArray result2 = jsonObject2.getJSONArray("result");

            JSONObject collegeData = result2.getJSONObject(0);
            limithari = collegeData.getString("LIMIT");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        h_limithari = limithari;
        Log.d("LIMIT HARI", h_limithari);

        getDataBatasLimit();
    }
    // Mengambil batas limit cashless
    private void getDataBatasLimit() {
        loadingBatasLimit = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url11 = "https://portal.example/ic/app-cashless/batas_limit_cashless.php?kunci=" + h_status_vanumber;
        StringRequest stringRequest11 = new StringRequest(url11, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingBatasLimit.dismiss();
                //Menampilkan Hasil Respon
                showJSONBatasLimit(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        loadingBatasLimit.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                            adb.setTitle("Alert");
                            adb.setMessage("This indicates that the request has either time out or there is no connection");
                            adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            adb.setCancelable(false);
                            adb.show();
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

        RequestQueue requestQueue11 = AppSingleton.getInstance(this).getRequestQueue();

        //Menambahkan request ke request queue
        requestQueue11.add(stringRequest11);
    }


    /**
     * Stores limit_c_to_c from the first "result" element as h_batas_c_to_c, the ceiling the
     * button compares today's total against. A parse failure shows a toast and returns, leaving
     * h_batas_c_to_c null. No further call follows, so the chain ends here either way.
     */
    private void showJSONBatasLimit(String response) {


        batas_c_to_c = "";
        try {
            JSONObject jsonObject2 = new JSONObject(response);
            JSONArray result2 = jsonObject2.getJSONArray("result");

            JSONObject collegeData = result2.getJSONObject(0);
            batas_c_to_c = collegeData.getString("limit_c_to_c");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),
                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }


        // This is the last value the chain assigns. Once it is non-empty and the two earlier
        // values are set, the button can move on to the inquiry.
        h_batas_c_to_c = batas_c_to_c;
        Log.d("BATAS\u00a0LIMIT", h_batas_c_to_c);

    }

    /**
     * Runs alongside the account chain, not as part of it. It looks up agent code agen1 and keeps
     * its va_agen value for the payment request and the OTP screen; no later step waits for it.
     */
    private void getDataAgen1() {
        loadingAgen1 = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url4 = "http://portal.example/ic/smartvillage-android/smartdesa/lihat_kode_agen.php?no=" + agen1;
        StringRequest stringRequest4 = new StringRequest(url4, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingAgen1.dismiss();
                //Menampilkan Hasil Respon
                showJSONAgen1(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        loadingAgen1.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                            adb.setTitle("Alert");
                            adb.setMessage("This indicates that the request has either time out or there is no connection");
                            adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            adb.setCancelable(false);
                            adb.show();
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

        RequestQueue requestQueue4 = AppSingleton.getInstance(this).getRequestQueue();

        //Menambahkan request ke request queue
        requestQueue4.add(stringRequest4);
    }


    /**
     * A parse failure is only printed and no toast is shown. va_agen1 then stays "", and that
     * empty string is what getVA sends as va1.
     */
    private void showJSONAgen1(String response) {

        va_agen1 = "";
        try {
            JSONObject jsonObject3 = new JSONObject(response);
            JSONArray result3 = jsonObject3.getJSONArray("result");

            JSONObject collegeData = result3.getJSONObject(0);
            va_agen1 = collegeData.getString("va_agen");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(LOG, "showJSONAgen1: " + va_agen1);

    }

    /**
     * The same lookup as getDataAgen1, done for agen2. Its result, va_agen2, is sent as va2 and
     * passed to the OTP screen.
     */
    private void getDataAgen2() {
        loadingAgen2 = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url5 = "http://portal.example/ic/smartvillage-android/smartdesa/lihat_kode_agen.php?no=" + agen2;
        StringRequest stringRequest5 = new StringRequest(url5, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingAgen2.dismiss();
                //Menampilkan Hasil Respon
                showJSONAgen2(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide the progress dialog
                        loadingAgen2.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                            adb.setTitle("Alert");
                            adb.setMessage("This indicates that the request has either time out or there is no connection");
                            adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    startActivity(getIntent());
                                }
                            });
                            adb.setCancelable(false);
                            adb.show();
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

        RequestQueue requestQueue5 = AppSingleton.getInstance(this).getRequestQueue();

        //Menambahkan request ke request queue
        requestQueue5.add(stringRequest5);
    }


    /**
     * Same parse as showJSONAgen1: va_agen2 stays "" when the body cannot be read.
     */
    private void showJSONAgen2(String response) {

        va_agen2 = "";
        try {
            JSONObject jsonObject4 = new JSONObject(response);
            JSONArray result4 = jsonObject4.getJSONArray("result");

            JSONObject collegeData = result4.getJSONObject(0);
            va_agen2 = collegeData.getString("va_agen");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(LOG, "showJSONAgen2: " + va_agen2);

    }


    /**
     * Posts the purchase inquiry. On a 102 status with a data object, it keeps token, noinv and
     * desc for the payment, and keamanancashless then picks one of three paths. "PIN" checks the
     * PIN and pays through getVA; "OTP dan PIN" checks a PIN of at least six characters, requests
     * an OTP and opens BeliInternetOTPActivity; any other value, "" included, requests the OTP
     * straight away.
     */
    private void getVAInquiry() {
        loadingVAInquiry = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url22 = "https://ppob-api.example/ppob/pulsa/inquiry";

        // This request waits up to 60000 ms and is never retried, so a slow inquiry is not sent a
        // second time.
        StringRequest request22 = new StringRequest(Request.Method.POST, url22, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                Log.e("Response VAInquiry: ", responseString.toString());
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString.toString());
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // contains is a substring test, so any status text holding 102 counts as
                    // success. A successful status without a data object does nothing beyond
                    // dismissing the progress dialog.
                    if (status.contains("102")) {
                        // The body is parsed a second time into jsonBody, which holds the same
                        // content as jsonObject.
                        String jsonData = responseString;
                        JSONObject jsonBody = new JSONObject(jsonData);
                        if (jsonBody.has("data")) {
                            JSONObject myData = jsonBody.getJSONObject("data");
                            // optString with a "" default gives "" for a missing key instead of
                            // throwing. getVA reads these three fields, and the OTP paths put them
                            // into the next screen's extras.
                            token = myData.optString("token", "");
                            noinv = myData.optString("noinv", "");
                            desc = myData.optString("desc", "");

                            Log.d(LOG, "onClick: " + keamanancashless);
                            if (keamanancashless.equals("PIN")) {
                                // dialog.findViewById is called only after show(), once the
                                // AlertDialog has installed the layout given to setView.
                                final AlertDialog dialog = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();
                                dialog.show();

                                // The dialog's views are stored in fields so that validatePinBaru
                                // and getVA can read them later. A second inquiry replaces them
                                // with the new dialog's views.
                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);

                                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                // This path has no length check, so whatever was typed is sent.
                                // The text stays in etPin, which getVA reads when it builds its
                                // parameters.
                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        HashMap<String, String> hashPin = new HashMap<>();
                                        hashPin.put("txtPin", etPin.getText().toString());
                                        hashPin.put("txtUser", email);
                                        // The task is handed hashPin and the URL passed to
                                        // execute, and processFinish receives the response text. A
                                        // body containing "success" anywhere counts as a match.
                                        PostResponseAsyncTask taskCekPin = new PostResponseAsyncTask(IsiUlangInternetInquiryActivity.this, hashPin, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d("PIN", s);
                                                if (s.contains("success")) {
                                                    Log.d("PIN", "OK");
                                                    //Jalankan pembayaran
                                                    getVA();

                                                    dialog.dismiss();

                                                } else {
                                                    Log.d("PIN", "NO");
                                                    // A mismatch closes the dialog. Pressing the button
                                                    // again repeats the inquiry and obtains a new token.
                                                    Toast.makeText(IsiUlangInternetInquiryActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();

                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        taskCekPin.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                    }
                                });

                            } else if (keamanancashless.equals("OTP dan PIN")) {
                                // Builds the same dialog as the PIN path, but OK first runs
                                // validatePinBaru and, after a matching PIN, requests an OTP
                                // instead of paying.
                                final AlertDialog dialog = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();
                                dialog.show();

                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);

                                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                });

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // On failure validatePinBaru marks the field and the
                                        // dialog stays open, so the entry can be corrected without
                                        // a new inquiry.
                                        if (!validatePinBaru()) {
                                            return;
                                        }

                                        HashMap<String, String> hashPin = new HashMap<>();
                                        hashPin.put("txtPin", etPin.getText().toString());
                                        hashPin.put("txtUser", email);
                                        PostResponseAsyncTask taskCekPin = new PostResponseAsyncTask(IsiUlangInternetInquiryActivity.this, hashPin, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                if (s.contains("success")) {

                                                    // The OTP goes to h_telephone_number from the
                                                    // account lookup, not to the session value telepon.
                                                    // "isi" is sent empty and "user" carries the session
                                                    // name.
                                                    HashMap<String, String> hashKirimOtp = new HashMap<String, String>();
                                                    hashKirimOtp.put("nohp", "" + h_telephone_number);
                                                    hashKirimOtp.put("app", "MAC");
                                                    hashKirimOtp.put("jenis", "OTP");
                                                    hashKirimOtp.put("isi", "");
                                                    hashKirimOtp.put("user", "" + name);
                                                    hashKirimOtp.put("via", "wa");
                                                    PostResponseAsyncTask taskSendOTP = new PostResponseAsyncTask(IsiUlangInternetInquiryActivity.this, hashKirimOtp, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);
                                                            JSONObject jsonObject;
                                                            try {
                                                                jsonObject = new JSONObject(s.toString());
                                                                String status = jsonObject.getString("status");
                                                                String message = jsonObject.getString("message");
                                                                // Another substring test on the status text. On
                                                                // success the OTP screen receives the PIN, both
                                                                // account numbers, both agent values, and the
                                                                // inquiry's token, invoice and description.
                                                                if (status.contains("true")) {
                                                                    Intent intent = new Intent(IsiUlangInternetInquiryActivity.this, BeliInternetOTPActivity.class);
                                                                    intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                                    intent.putExtra("KirimPin", etPin.getText().toString());
                                                                    intent.putExtra("KirimVA", h_vanumber);
                                                                    intent.putExtra("KirimVABNI", h_vanumberbni);
                                                                    intent.putExtra("KirimVaAgen1", va_agen1);
                                                                    intent.putExtra("KirimVaAgen2", va_agen2);
                                                                    intent.putExtra("KirimToken", token);
                                                                    intent.putExtra("KirimNoinv", noinv);
                                                                    intent.putExtra("KirimDesc", desc);
                                                                    startActivity(intent);
                                                                } else {
                                                                    Toast.makeText(IsiUlangInternetInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    taskSendOTP.execute("https://otp-gateway.example/otp/api/regis");

                                                } else {
                                                    // On this path only a mismatch dismisses the dialog.
                                                    Toast.makeText(IsiUlangInternetInquiryActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();

                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        taskCekPin.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");

                                    }
                                });

                            } else {
                                // Covers any other security setting. No PIN is asked, so etPin is
                                // usually null here and the PIN extra is sent as ""; if an earlier
                                // dialog was built, it holds that dialog's text instead.
                                HashMap<String, String> hashKirimOtp = new HashMap<String, String>();
                                hashKirimOtp.put("nohp", "" + h_telephone_number);
                                hashKirimOtp.put("app", "MAC");
                                hashKirimOtp.put("jenis", "OTP");
                                hashKirimOtp.put("isi", "");
                                hashKirimOtp.put("user", "" + name);
                                hashKirimOtp.put("via", "wa");
                                PostResponseAsyncTask taskSendOTP = new PostResponseAsyncTask(IsiUlangInternetInquiryActivity.this, hashKirimOtp, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        JSONObject jsonObject;
                                        try {
                                            jsonObject = new JSONObject(s.toString());
                                            String status = jsonObject.getString("status");
                                            String message = jsonObject.getString("message");
                                            if (status.contains("true")) {
                                                Intent intent = new Intent(IsiUlangInternetInquiryActivity.this, BeliInternetOTPActivity.class);
                                                intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                intent.putExtra("KirimPin", etPin != null ? etPin.getText().toString() : "");
                                                intent.putExtra("KirimVA", h_vanumber);
                                                intent.putExtra("KirimVABNI", h_vanumberbni);
                                                intent.putExtra("KirimVaAgen1", va_agen1);
                                                intent.putExtra("KirimVaAgen2", va_agen2);
                                                intent.putExtra("KirimToken", token);
                                                intent.putExtra("KirimNoinv", noinv);
                                                intent.putExtra("KirimDesc", desc);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(IsiUlangInternetInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                taskSendOTP.execute("https://otp-gateway.example/otp/api/regis");
                            }
                        }
                    } else {
                        // Any status without 102 shows the server's message and stays on this
                        // screen.
                        Toast.makeText(IsiUlangInternetInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or lacks status or message, is only printed.
                    // Execution still falls through to the dismiss below.
                    e.printStackTrace();
                }

                // Reached after every path of the success handler, the JSON exception included, so
                // the dialog never stays up after a response.
                loadingVAInquiry.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Error VAInquiry: " + error.getMessage());
                loadingVAInquiry.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                    adb.setTitle("Alert");
                    adb.setMessage("This indicates that the request has either time out or there is no connection");
                    adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    adb.setCancelable(false);
                    adb.show();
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
                // Runs after the branch above for every error type. Even when the retry dialog is
                // shown, the app still moves on to IsiUlangInternetActivity.
                Intent intent9 = new Intent(IsiUlangInternetInquiryActivity.this, IsiUlangInternetActivity.class);
                startActivity(intent9);
            }
        }) {
            // Volley calls getParams when it builds the POST body, so these fields are read at
            // send time, not when the request object is created. The "" + concatenation turns a
            // null field into the text "null".
            @Override
            protected Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                params.put("nohp", "" + telepon);
                params.put("kodebarang", "" + beliinternetkodebarang);
                params.put("notujuan", "" + beliinternetnomorponsel);
                params.put("viva", "" + h_vanumberbni);
                params.put("app", "MAC");
                return params;
            }
        };

        // Timeout 60 detik tanpa retry
        request22.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the string request to the queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request22, tag_json_obj);
    }

    /**
     * Pays for the package once the PIN has matched on the "PIN" path, its only caller, sending a
     * fixed otp of "-1". On a 102 status with data, it posts a log record, shows a success toast
     * and returns to IsiUlangInternetActivity. A notification is sent only when the log post
     * reports success.
     */
    private void getVA() {

        Log.d(LOG, "getVA: Jalan");


        loadingVA = ProgressDialog.show(this, "Tunggu", "...", false, false);

        String url2 = "https://ppob-api.example/ppob/pulsa/dopayment";

        // Like the inquiry, this POST uses a 60000 ms timeout with no retries.
        StringRequest request2 = new StringRequest(Request.Method.POST, url2, new Response.Listener<String>() {
            @Override
            public void onResponse(String responseString) {
                Log.e("Response VA: ", responseString.toString());
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString.toString());
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // The same substring test as the inquiry. A success without a data object only
                    // dismisses the dialog.
                    if (status.contains("102")) {
                        String jsonData = responseString;
                        JSONObject jsonBody = new JSONObject(jsonData);
                        if (jsonBody.has("data")) {
                            JSONObject myData = jsonBody.getJSONObject("data");
                            // Each receipt field defaults to "" when absent and is copied into the
                            // log record below.
                            String tanggal = myData.optString("tanggal", "");
                            String transaksi = myData.optString("transaksi", "");
                            String operator = myData.optString("operator", "");
                            String kodeoperator = myData.optString("kodeoperator", "");
                            String nominal = myData.optString("nominal", "");
                            String nomortujuan = myData.optString("nomortujuan", "");
                            String serial = myData.optString("serial", "");
                            String status1 = myData.optString("status", "");
                            String totals = myData.optString("total", "");

                            // txtVivanumber reads vanumberbni, which showJSON set to the same
                            // value as h_vanumberbni. The invoice and description come from the
                            // inquiry; the other fields come from this response.
                            HashMap<String, String> hash = new HashMap<String, String>();
                            hash.put("txtApp", "MAC");
                            hash.put("txtVivanumber", "" + vanumberbni);
                            hash.put("txtNamaPengirim", "" + name);
                            hash.put("txtEmail", "" + email);
                            hash.put("txtInvoice", "" + noinv);
                            hash.put("txtTanggal", "" + tanggal);
                            hash.put("txtTransaksi", "" + transaksi);
                            hash.put("txtOperator", "" + operator);
                            hash.put("txtKodeoperator", "" + kodeoperator);
                            hash.put("txtNominal", "" + nominal);
                            hash.put("txtNomortujuan", "" + nomortujuan);
                            hash.put("txtSerial", "" + serial);
                            hash.put("txtStatus", "" + status1);
                            hash.put("txtTotal", "" + totals);
                            hash.put("txtDeskripsi", "" + desc);
                            hash.put("mobile", "android");
                            PostResponseAsyncTask task = new PostResponseAsyncTask(IsiUlangInternetInquiryActivity.this, hash, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // The notification is sent only after the log post answers
                                    // with a body containing "success". The notification's own
                                    // response is only logged.
                                    if (s.contains("success")) {
                                        // NOTIF WA
                                        HashMap<String, String> hashNotifMobile = new HashMap<String, String>();
                                        hashNotifMobile.put("nohp", "080000000000");
                                        hashNotifMobile.put("app", "MAC");
                                        hashNotifMobile.put("jenis", "BUKAN OTP");
                                        // The message text combines the session's package values,
                                        // the account number and name, and this response's total.
                                        hashNotifMobile.put("isi", "Jenis Transaksi : Beli - Paket Data\nDari Akun : " + vanumberbni + " - " + name + "\nNomor Tujuan : " + beliinternetnomorponsel + "\nOperator : " + beliinternetoperator + "\nDeskripsi : " + beliinternetnama + "\nKode Barang : " + beliinternetkodebarang + "\nJumlah Total : Rp. " + totals + "\nNo Invoice : " + noinv + "\nApp : MAC\nVia :ANDROID\nStatus : SUKSES");
                                        hashNotifMobile.put("user", "");
                                        hashNotifMobile.put("via", "wa");
                                        PostResponseAsyncTask taskNotifMobile = new PostResponseAsyncTask(IsiUlangInternetInquiryActivity.this, hashNotifMobile, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                            }
                                        });
                                        taskNotifMobile.execute("https://otp-gateway.example/otp/api/regis");
                                    }

                                }
                            });
                            // execute starts the log post and returns at once. The toast and
                            // navigation below follow immediately, without waiting for the log
                            // result.
                            task.execute("https://portal.example/ic/app-cashless/log_cashless_to_beli_paket_data.php");

                            Toast.makeText(IsiUlangInternetInquiryActivity.this, "Berhasil, Beli Paket Data !", Toast.LENGTH_SHORT).show();

                            Intent intentkembali = new Intent(IsiUlangInternetInquiryActivity.this, IsiUlangInternetActivity.class);
                            startActivity(intentkembali);

                        }

                    } else {
                        // A non-102 status shows the server's message and keeps this screen.
                        Toast.makeText(IsiUlangInternetInquiryActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Dismissed after every path of the handler, as in the inquiry.
                loadingVA.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingVA.dismiss();
                Log.e(LOG, "VA Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder adb = new AlertDialog.Builder(IsiUlangInternetInquiryActivity.this);
                    adb.setTitle("Alert");
                    adb.setMessage("This indicates that the request has either time out or there is no connection");
                    adb.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    adb.setCancelable(false);
                    adb.show();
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
                // Every failure also returns to IsiUlangInternetActivity, as in getVAInquiry.
                Intent intentkembali = new Intent(IsiUlangInternetInquiryActivity.this, IsiUlangInternetActivity.class);
                startActivity(intentkembali);
            }
        }) {
            // Read when Volley builds the body. etPin is non-null here because the PIN dialog,
            // getVA's only caller, set it. va1 and va2 carry whatever the agent lookups stored; ""
            // + null yields "null" if a lookup has not answered yet.
            @Override
            protected Map<String, String> getParams() {
                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();
                params.put("nohp", "" + telepon);
                params.put("otp", "-1");
                params.put("app", "MAC");
                params.put("pin", "" + etPin.getText().toString());
                params.put("kodebarang", "" + beliinternetkodebarang);
                params.put("notujuan", "" + beliinternetnomorponsel);
                params.put("viva", "" + h_vanumberbni);
                params.put("va1", "" + va_agen1);
                params.put("va2", "" + va_agen2);
                params.put("kode_paket", "PAKETDATAMAC");
                params.put("token", "" + token);
                params.put("noinv", "" + noinv);
                return params;
            }
        };

        // Timeout 60 detik tanpa retry
        request2.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding the string request to the queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request2, tag_json_obj);
    }

    /**
     * Checks the trimmed PIN. An empty PIN gives "Pin Account Kosong" and fewer than 6 characters
     * gives the six-digit message; both set the error on input_layout_pin, focus etPin and return
     * false. Only emptiness and a minimum length are tested, so "1234567" or "abcdef" pass, and
     * callers send the untrimmed text.
     */
    private boolean validatePinBaru() {
        String pin = etPin.getText().toString().trim();

        if (pin.isEmpty()) {
            input_layout_pin.setError("Pin Account Kosong");
            requestFocus(etPin);
            return false;
        } else if (pin.length() < 6) {
            input_layout_pin.setError("Pin Account harus 6 Angka");
            requestFocus(etPin);
            return false;
        } else {
            // Clearing the error state removes a message left by an earlier failed attempt.
            input_layout_pin.setErrorEnabled(false);
        }


        return true;
    }

    /**
     * Forces the soft keyboard visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Back opens IsiUlangInternetHargaActivity and finishes this screen, discarding the lookup
     * results and any inquiry token. Returning true stops the default back handling; other keys go
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intentkembali = new Intent(IsiUlangInternetInquiryActivity.this, IsiUlangInternetHargaActivity.class);
            startActivity(intentkembali);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
