/*
 * Scans an invoice QR code, checks the invoice with the server, and then runs a chain of Volley
 * lookups in which each response handler starts the next request. The chain looks up the name for
 * the QR's VA, then the signed-in user's VA numbers by session email, then the balance, then the
 * amount already counted against the cap, and finally the cap itself. All results are kept in
 * shared fields. If both checks pass, a confirmation dialog leads to a PIN check, an OTP request
 * or both, chosen by a session setting. The PIN-only route pays in getVA, and the OTP routes hand
 * the payment data to InvoiceOTPActivity.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
import com.google.zxing.Result;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.BaseScannerActivity;
import com.ic.balipay.Menu2cActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashlessBayarInvoiceQrcodeActivity extends BaseScannerActivity implements ZXingScannerView.ResultHandler{

    final String LOG = "Qrcode";
    private ZXingScannerView mScannerView;
    private TextView tvDetail;
    private TextView tv_encode;
    private TextView tvHasil;
    /**
     * The first five are read from the session preferences in onCreate, and a missing key gives an
     * empty string. vanumber, vanumberbni and status_vanumber are filled by showJSONPembeli and
     * then copied into the h_ fields.
     */
    String nik, email, nama, telepon, vanumber, vanumberbni, status_vanumber;
    /**
     * Holds the balance minus the h_paketcifacek reserve. It is set in showJSONSaldoPembeli and
     * compared with the invoice amount in showJSONBatasLimit, and it stays null until the balance
     * step has run.
     */
    Double HASIL_SALDO_PEMBELI;
    /**
     * loading is shared by getDataPenjual and getDataPembeli. They run one after the other, so
     * only one of their progress dialogs is open at a time. loadingVA is used by getVA alone.
     */
    private ProgressDialog loading;
    private ProgressDialog loadingVA;
    /**
     * Created once per activity instance. It is sent as the token param of getVA and as the
     * KirimToken extra to InvoiceOTPActivity. The retry buttons that call finish() and
     * startActivity(getIntent()) create a new instance, and therefore a new token.
     */
    String token = UUID.randomUUID().toString();
    /**
     * total_bayar, nomor_invoice and va_penjual are cut from the QR text in handleResult.
     * JumlahTransfer is a copy of total_bayar made in showJSONBatasLimit, so getVA and the OTP
     * extras that read it only get a value once the chain has reached that step.
     */
    String tag_json_obj = "json_obj_req", JumlahTransfer, nama_penjual, va_penjual, total_bayar;
    /**
     * responseCode keeps the code from the last getVA response. SALDO_PEMBELI is the raw balance
     * text, and it is reset to empty before each parse.
     */
    String nomor_invoice, SALDO_PEMBELI, responseCode;
    /**
     * The h_ copies are the values that later requests, the confirmation dialog and the payment
     * read. h_paketcifacek is subtracted from the balance before the sufficiency check; for
     * example, a balance of 250000 leaves 150000 usable.
     */
    String h_vanumber, h_vanumberbni, h_status_vanumber,h_paketcifacek ="100000";
    SharedPreferences pref;
    /**
     * Both fields point into whichever PIN dialog was opened last. validatePinBaru reads them
     * there, so a PIN dialog must set them before its OK button can be checked.
     */
    EditText etPin;
    TextInputLayout input_layout_pin;
    /**
     * Chooses the route taken after Transfer. The exact text PIN asks only for the PIN, and the
     * exact text OTP dan PIN asks for the PIN and then the OTP. Any other value, including the
     * empty default, goes straight to the OTP request.
     */
    String keamanancashless;
    /**
     * limithari and h_limithari hold the LIMIT amount already counted against the cap.
     * batas_c_to_c and h_batas_c_to_c hold the cap, limit_c_to_c. All four are kept as text and
     * only parsed as numbers in showJSONBatasLimit.
     */
    String limithari, h_limithari, batas_c_to_c, h_batas_c_to_c;
    /**
     * LIMIT plus the invoice amount; this is the total that showJSONBatasLimit compares with the
     * cap.
     */
    double total_limitharian;
    // A payment dialog closed without paying (Batal, Back, a tap outside it, a PIN that doesn't
    // match, a refused OTP request) lets the camera scan again.
    private final DialogInterface.OnCancelListener scanAgain = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_cashless_bayar_invoice_qrcode);
        setupToolbar();
        // The warning does not stop setup. The scanner is still added below, and onResume still
        // starts the camera behind the non-cancelable dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(CashlessBayarInvoiceQrcodeActivity.this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Restarting with the same intent runs onCreate again, so the connectivity
                    // check repeats. The new instance also gets a fresh token.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        } else {
            Log.d(LOG, "connected: ");
        }
        // The scanner view is only created and attached here. Its result handler and camera are
        // set in onResume, so scanning begins once the activity is in front.
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);
        // Every value falls back to an empty string when its key is missing. An empty email still
        // goes into the account lookup, and an empty keamanancashless leads to the OTP-only route.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        nik = pref.getString("identity_card", "");
        email = pref.getString("email", "");
        keamanancashless = pref.getString("keamanan_vanumber", "");
        nama = pref.getString("nama", "");
        telepon = pref.getString("telephone_number", "");
        tv_encode = (TextView) findViewById(R.id.textViewEncode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set again on every resume before the camera starts. Together with
        // stopCamera in onPause, this keeps the camera open only while the activity is in front.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing the camera here means onResume must start it again when the activity returns.
        // A dialog that was open still has to be answered before scanning continues.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("handler", rawResult.getText());
        Log.e("handler", rawResult.getBarcodeFormat().toString());
        // The two fixed-width fields need at least 35 characters, and the amount is whatever
        // follows them. In a 41-character text, characters 0 to 18 are the invoice number, 19 to
        // 34 the VA and 35 to 40 a six-character amount such as 150000. A text of exactly 35
        // characters passes this check but leaves the amount empty. The null test comes first so
        // that length() is never called on null.
        if (rawResult.getText()== null || rawResult.getText().length() < 35) {
            Toast.makeText(this, "Tidak Ditemukan !", Toast.LENGTH_LONG).show();
        } else {
            tv_encode.setText(rawResult.getText());
            // QR layout: invoice number (19 chars), seller VA (16 chars), amount (rest)
            nomor_invoice = rawResult.getText().substring(0,19)+"";
            va_penjual = rawResult.getText().substring(19,35)+"";
            total_bayar = rawResult.getText().substring(35)+"";
            Log.d(LOG, "onCreate nomor_invoice : "+nomor_invoice);
            Log.d(LOG, "onCreate va_penjual : "+va_penjual);
            Log.d(LOG, "onCreate total_bayar : "+total_bayar);

            // Posts the three QR fields for an invoice check. Only a response text that contains
            // the substring success moves on to getDataPenjual; any other text is treated as an
            // unknown invoice.
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("txtInvoice", nomor_invoice);
            postData.put("txtVA", va_penjual);
            postData.put("txtTotal", total_bayar);
            PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarInvoiceQrcodeActivity.this, postData, new AsyncResponse() {
                @Override
                public void processFinish(String s) {
                    Log.d(LOG, s);
                    if (s.contains("success")){
                        getDataPenjual();
                    } else {
                        Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, "Invoice tidak dikenal. periksa kembali QRcode yang Anda scan.", Toast.LENGTH_LONG).show();
                        // A rejected invoice resumes scanning at once, without the two-second
                        // delay used for short codes.
                        mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
                    }
                }
            });
            taskRead.execute("https://app.example/ic/smartvillage-android/smartdesa/scan_qrcode_cashless_invoice4.php");
            // Returning here skips the delayed resume below. On this path scanning resumes only
            // through the failure branches further down the chain or through scanAgain.
            return;
        }
        // Reached only for a null or too-short text. After the toast, scanning resumes 2000 ms
        // later, so the same unusable code is not read and reported again straight away.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
            }
        }, 2000);
    }


    /**
     * Sends the payment and, when the response code is 200, records the invoice as paid through a
     * second post. Every outcome opens Menu2cActivity except two: a body that is not JSON, and a
     * JSON body without a response object. Both of those only dismiss loadingVA, and the parse
     * error also shows a toast.
     */
    private void getVA() {
        // The dialog is not cancelable, so it stays up until the response or error listener
        // dismisses it. The user cannot leave mid-payment through it.
        loadingVA = ProgressDialog.show(CashlessBayarInvoiceQrcodeActivity.this, "Tunggu", "...", false, false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://payment-gateway.example/CSS/api/CToCv2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            // A JSON body without a response key falls through with no message and
                            // no navigation; only loadingVA is dismissed below.
                            if (jsonRootObject.has("response")) {
                                JSONObject container = jsonRootObject.getJSONObject("response");
                                responseCode = container.optString("responseCode", "");
                                // The code is compared as text, so only the exact string 200
                                // counts as accepted.
                                if (responseCode.equals("200")){
                                    // Records the payment on the app server with the invoice
                                    // number, the QR's VA, the amount and both of the user's VA
                                    // numbers. Either answer shows a toast and opens
                                    // Menu2cActivity without finishing this activity.
                                    HashMap<String, String> postData = new HashMap<String, String>();
                                    postData.put("txtNomorInvoice", nomor_invoice+"");
                                    postData.put("txtVA", va_penjual);
                                    postData.put("txtTotal", total_bayar);
                                    postData.put("txtVaPembeli", h_vanumber);
                                    postData.put("txtVaBniPembeli", h_vanumberbni);
                                    postData.put("mobile", "android");
                                    PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarInvoiceQrcodeActivity.this, postData, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);
                                            if (s.contains("success")){
                                                Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, "Berhasil, Bayar Dengan BaliPay Account", Toast.LENGTH_SHORT).show();
                                                Intent t = new Intent(CashlessBayarInvoiceQrcodeActivity.this, Menu2cActivity.class);
                                                startActivity(t);
                                            } else {
                                                Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, "Gagal !, Bayar Dengan BaliPay Account", Toast.LENGTH_SHORT).show();
                                                Intent t = new Intent(CashlessBayarInvoiceQrcodeActivity.this, Menu2cActivity.class);
                                                startActivity(t);
                                            }
                                        }
                                    });
                                    taskRead.execute("https://app.example/ic/smartvillage-android/smartdesa/update_cashless_invoice.php");
                                } else {
                                    // Every gateway code other than 200 shows this same toast and
                                    // returns to Menu2cActivity.
                                    Toast.makeText(getApplicationContext(), "Request timed out , Silahkan coba sesaat lagi ya !  ...", Toast.LENGTH_LONG).show();
                                    Intent a = new Intent(CashlessBayarInvoiceQrcodeActivity.this, Menu2cActivity.class);
                                    startActivity(a);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // When the body cannot be parsed, the outcome of the payment is not
                            // known. So the user is told to check the balance before retrying and
                            // stays on this screen instead of being sent to the menu.
                            Toast.makeText(getApplicationContext(), "Status pembayaran belum diketahui, cek saldo Anda sebelum mencoba lagi", Toast.LENGTH_LONG).show();
                        }
                        // Placed after the try so that the dialog closes on every path through
                        // this listener, including the parse error.
                        loadingVA.dismiss();
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // loadingVA is closed first, and the listener always ends by opening
                        // Menu2cActivity. A timeout or no-connection error also shows a
                        // non-cancelable dialog whose button restarts this activity. The other
                        // Volley error types only get a toast.
                        Log.e(LOG, "Login Error: " + error.getMessage());
                        loadingVA.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this);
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
                        Intent a = new Intent(CashlessBayarInvoiceQrcodeActivity.this, Menu2cActivity.class);
                        startActivity(a);
                    }
                }) {

            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("payment_amount",""+JumlahTransfer);
                params.put("virtual_account",""+va_penjual);
                params.put("description","INVOICE PAYMENT "+nomor_invoice);
                params.put("vapermata",""+h_vanumberbni);
                params.put("token",""+token);
                params.put("app", "BALIPAY");
                return params;
            }
        };
        // Uses a 60-second timeout and zero retries, so Volley never sends this payment request a
        // second time on its own. A timeout goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Fetches the balance for h_vanumber and passes the body to showJSONSaldoPembeli. On any
     * Volley error it opens Menu2cActivity and then shows a toast by error type. A timeout or
     * no-connection error also shows a restart dialog.
     */
    private void getDataSaldoPembeli() {
        String url = "https://va-api.example/saldo.php?VI_VANUMBER=" + h_vanumber;
        StringRequest stringRequest = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                showJSONSaldoPembeli(response);
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Menu2cActivity is started before the error is reported. This activity is
                        // not finished, so the toast and the restart dialog below are still
                        // created from it.
                        Intent a = new Intent(CashlessBayarInvoiceQrcodeActivity.this, Menu2cActivity.class);
                        startActivity(a);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this);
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
        // Uses the shared queue from AppSingleton directly, without the tag that getVA adds.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Reads SALDO from the first entry of the result array. A malformed body, a missing key or an
     * empty array shows a toast and resumes scanning, which ends the chain for this scan.
     */
    private void showJSONSaldoPembeli(String response) {
        SALDO_PEMBELI="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            SALDO_PEMBELI = collegeData.getString("SALDO");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
            return;
        }
        // Double.parseDouble is outside the try, so SALDO must parse as a number for the chain to
        // continue. For example, SALDO 250000 minus h_paketcifacek 100000 gives a
        // HASIL_SALDO_PEMBELI of 150000, and then getDataCekLimit runs.
        HASIL_SALDO_PEMBELI = Double.parseDouble(SALDO_PEMBELI) -Double.parseDouble(h_paketcifacek);
        getDataCekLimit();
    }

    /**
     * Follows the same request pattern as the balance lookup, but uses h_vanumberbni as the key
     * and passes the body to showJSON2CekLimit. Errors open Menu2cActivity, show a toast by type
     * and, on a timeout or no connection, a restart dialog.
     */
    private void getDataCekLimit() {
        String url = "https://va-api.example/saldolimit_c_to_c.php?VA=" + h_vanumberbni;
        StringRequest stringRequest = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                showJSON2CekLimit(response);
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent a = new Intent(CashlessBayarInvoiceQrcodeActivity.this, Menu2cActivity.class);
                        startActivity(a);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this);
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
        requestQueue.add(stringRequest);
    }

    /**
     * Reads LIMIT from the first result entry. A parse failure shows a toast and resumes scanning.
     * The value is kept only as text in h_limithari until showJSONBatasLimit adds the invoice
     * amount to it.
     */
    private void showJSON2CekLimit(String response) {
        limithari="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            limithari = collegeData.getString("LIMIT");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
            return;
        }
        h_limithari=limithari;
        Log.d("LIMIT HARI", h_limithari);
        getDataBatasLimit();
    }

    /**
     * Looks up the cap using h_status_vanumber as the key, so the cap depends on the status read
     * in showJSONPembeli and not on a VA number. The error handling matches the balance and limit
     * requests.
     */
    private void getDataBatasLimit() {
        String url = "https://app.example/ic/cashless/batas_limit_cashless.php?kunci=" + h_status_vanumber;
        StringRequest stringRequest = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                showJSONBatasLimit(response);
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Intent a = new Intent(CashlessBayarInvoiceQrcodeActivity.this, Menu2cActivity.class);
                        startActivity(a);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this);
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
        requestQueue.add(stringRequest);
    }

    /**
     * The last step of the chain. It reads limit_c_to_c, copies the amount into JumlahTransfer and
     * runs the two checks. If both pass, it shows the confirmation dialog, whose Transfer button
     * starts the security route.
     */
    private void showJSONBatasLimit(String response) {
        batas_c_to_c="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            batas_c_to_c = collegeData.getString("limit_c_to_c");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
            return;
        }
        h_batas_c_to_c=batas_c_to_c;
        Log.d("BATAS LIMIT", h_batas_c_to_c);

        // From here on, JumlahTransfer is the amount that the dialog, getVA and the OTP extras all
        // read.
        JumlahTransfer = total_bayar;

        // All three values are parsed here, outside any try, so each must be numeric text. For
        // example, 900000 already counted plus an invoice of 150000 gives 1050000.
        total_limitharian = Double.parseDouble(h_limithari)+Double.parseDouble(JumlahTransfer);
        Log.d(LOG, "HASIL_SALDO_PEMBELI: "+HASIL_SALDO_PEMBELI);
        Log.d(LOG, "JumlahTransfer: "+JumlahTransfer);
        // Only a strictly smaller usable balance is refused. With 150000 usable, an amount of
        // 150000 passes and 150001 is refused.
        if (HASIL_SALDO_PEMBELI < Double.parseDouble(JumlahTransfer)) {
            Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, "Saldo tidak cukup, silahkan topup BaliPay Account", Toast.LENGTH_LONG).show();
            mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
        } else if(total_limitharian > Double.parseDouble(h_batas_c_to_c)){
            Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, "BaliPay Account anda telah mencapai batas Transfer hari ini.", Toast.LENGTH_LONG).show();
            mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
        }else {
            // Both refusals above resume scanning at once. This dialog waits for the user instead,
            // and canceling it runs scanAgain.
            final AlertDialog dialogVA = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this)
                    .setView(R.layout.layout_detail_konfirm_transfer)
                    .setTitle(
                            "Konfirmasi")
                    .create();
            dialogVA.setOnCancelListener(scanAgain);
            dialogVA.show();

            final TextView textViewDariVA = (TextView) dialogVA.findViewById(R.id.textViewDariVA);
            final TextView textViewVirtualAccountPenerima = (TextView) dialogVA.findViewById(R.id.textViewVirtualAccountPenerima);
            final TextView textViewNamaPenerima = (TextView) dialogVA.findViewById(R.id.textViewNamaPenerima);
            final TextView textViewJumlah = (TextView) dialogVA.findViewById(R.id.textViewJumlah);
            final TextView textViewKeterangan = (TextView) dialogVA.findViewById(R.id.textViewKeterangan);
            final Button buttonBatal = (Button) dialogVA.findViewById(R.id.buttonBatal);
            final Button buttonTransfer = (Button) dialogVA.findViewById(R.id.buttonTransfer);

            // The source account shown is h_vanumberbni, the same number getVA later sends as
            // vapermata.
            textViewDariVA.setText(h_vanumberbni);
            textViewVirtualAccountPenerima.setText(""+va_penjual);
            textViewNamaPenerima.setText(""+nama_penjual);
            // NumberFormat.getInstance follows the device locale, and the pattern keeps that
            // locale's grouping symbol and drops decimals. So 150000 shows as Rp.150,000 under an
            // English locale and Rp.150.000 under an Indonesian one.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
            formatter.applyPattern("#,###");
            textViewJumlah.setText("Rp."+formatter.format(Double.parseDouble(JumlahTransfer)));
            textViewKeterangan.setText("INVOICE PAYMENT "+nomor_invoice);
            buttonBatal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls cancel rather than dismiss so that scanAgain fires and scanning
                    // resumes.
                    dialogVA.cancel();
                }
            });
            buttonTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss does not run the cancel listener, so the scanner stays paused while
                    // the security step that follows is in progress.
                    dialogVA.dismiss();
                    Log.d(LOG, "keamanancashless: "+keamanancashless);
                    // equals needs an exact match, including case and spacing. Any other value,
                    // including the empty default, falls through to the OTP-only branch at the
                    // end.
                    if(keamanancashless.equals("PIN")){
                        AlertDialog dialogPin = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this)
                                .setView(R.layout.dialog_pin)
                                .create();
                        dialogPin.setOnCancelListener(scanAgain);
                        dialogPin.show();
                        // Pointing the shared fields at this dialog's views is what lets
                        // validatePinBaru check the PIN typed here.
                        input_layout_pin = (TextInputLayout) dialogPin.findViewById(R.id.input_layout_pin);
                        etPin = (EditText) dialogPin.findViewById(R.id.etPin);
                        TextView btnOk = (TextView) dialogPin.findViewById(R.id.btnOk);
                        TextView btnBatal = (TextView) dialogPin.findViewById(R.id.btnBatal);

                        btnBatal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogPin.cancel();
                            }
                        });
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A PIN that fails the local check keeps the dialog open with the
                                // error shown, so the user can type it again without a request
                                // being sent.
                                if (!validatePinBaru()) {
                                    return;
                                }
                                // The posted PIN is the untrimmed field text, sent with the
                                // session email. validatePinBaru only measured a trimmed copy of
                                // it.
                                HashMap<String, String> postData = new HashMap<String, String>();
                                postData.put("txtPin", etPin.getText().toString());
                                postData.put("txtUser", email);
                                PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarInvoiceQrcodeActivity.this, postData, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        if (s.contains("success")){
                                            // A matching PIN starts the payment at once.
                                            // Dismissing instead of canceling keeps scanAgain from
                                            // resuming the camera while getVA runs.
                                            getVA();
                                            dialogPin.dismiss();
                                        } else {
                                            Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                            // cancel runs scanAgain, so a wrong PIN returns the
                                            // user to scanning rather than letting them type
                                            // again.
                                            dialogPin.cancel();
                                        }
                                    }
                                });
                                taskRead.execute("https://app.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                            }
                        });
                    }
                    else if(keamanancashless.equals("OTP dan PIN")){
                        AlertDialog dialogPin = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this)
                                .setView(R.layout.dialog_pin)
                                .create();
                        dialogPin.setOnCancelListener(scanAgain);
                        dialogPin.show();
                        input_layout_pin = (TextInputLayout) dialogPin.findViewById(R.id.input_layout_pin);
                        etPin = (EditText) dialogPin.findViewById(R.id.etPin);
                        TextView btnOk = (TextView) dialogPin.findViewById(R.id.btnOk);
                        TextView btnBatal = (TextView) dialogPin.findViewById(R.id.btnBatal);

                        btnBatal.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogPin.cancel();
                            }
                        });
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!validatePinBaru()) {
                                    return;
                                }
                                HashMap<String, String> postData = new HashMap<String, String>();
                                postData.put("txtPin", etPin.getText().toString());
                                postData.put("txtUser", email);
                                PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarInvoiceQrcodeActivity.this, postData, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        if (s.contains("success")){
                                            final AlertDialog dialogOtp = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this)
                                                    .setView(R.layout.dialog_otp)
                                                    .create();
                                            dialogOtp.setOnCancelListener(scanAgain);
                                            dialogOtp.show();
                                            ImageButton bt_close = (ImageButton) dialogOtp.findViewById(R.id.bt_close);
                                            bt_close.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialogOtp.cancel();
                                                }
                                            });
                                            TextView tvPesanDialog = (TextView) dialogOtp.findViewById(R.id.tvPesanDialog);
                                            // The number shown is the session telephone_number,
                                            // the same value that the OTP request posts as nohp.
                                            tvPesanDialog.setText("We will send the OTP Code to  " + telepon + ".Use for verification");
                                            Button btnWhatsapp = dialogOtp.findViewById(R.id.btnWhatsapp);
                                            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Requests an OTP for the session phone with via set
                                                    // to wa and an empty isi. Each tap sends a new
                                                    // request, and the response decides whether
                                                    // InvoiceOTPActivity opens.
                                                    HashMap<String, String> postData = new HashMap<String, String>();
                                                    postData.put("nohp", ""+telepon);
                                                    postData.put("app", "BALIPAY");
                                                    postData.put("jenis", "OTP");
                                                    postData.put("isi", "");
                                                    postData.put("user", ""+nama);
                                                    postData.put("via", "wa");
                                                    PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarInvoiceQrcodeActivity.this, postData, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);
                                                            try {
                                                                // A response that is not JSON, or that lacks status
                                                                // or message, is only printed. The OTP dialog stays
                                                                // open so the button can be tapped again.
                                                                JSONObject jsonObject = new JSONObject(s.toString());
                                                                String status = jsonObject.getString("status");
                                                                String message = jsonObject.getString("message");

                                                                if (status.contains("true")){
                                                                    // Hands InvoiceOTPActivity the amount, both of the
                                                                    // user's VA numbers, the QR's VA and name, the
                                                                    // description, the token, the invoice number and the
                                                                    // phone. This is the same set of values that getVA
                                                                    // and the invoice update use.
                                                                    Intent i = new Intent(CashlessBayarInvoiceQrcodeActivity.this, InvoiceOTPActivity.class);
                                                                    i.putExtra("KirimJumlah", ""+JumlahTransfer);
                                                                    i.putExtra("KirimVADari", ""+h_vanumber);
                                                                    i.putExtra("KirimVABniDari", ""+h_vanumberbni);
                                                                    i.putExtra("KirimVABniKe", ""+va_penjual);
                                                                    i.putExtra("KirimNamaKe", nama_penjual);
                                                                    i.putExtra("KirimKeterangan", "INVOICE PAYMENT "+nomor_invoice);
                                                                    i.putExtra("KirimToken", ""+token);
                                                                    i.putExtra("KirimNomorInvoice", ""+nomor_invoice);
                                                                    i.putExtra("KirimTelepon", ""+telepon);
                                                                    startActivity(i);
                                                                    // Dismissed only after the next activity has
                                                                    // started. Using dismiss keeps scanAgain from
                                                                    // resuming the camera behind it.
                                                                    dialogOtp.dismiss();
                                                                } else {
                                                                    Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, ""+message, Toast.LENGTH_LONG).show();
                                                                    dialogOtp.cancel();
                                                                }

                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    taskRead.execute("https://otp.example/otp/api/regis");
                                                }
                                            });
                                        } else {
                                            Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                            dialogPin.cancel();
                                        }
                                    }
                                });
                                taskRead.execute("https://app.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                            }
                        });
                    }else {
                        // OTP-only route: no PIN is asked for before the OTP request is offered.
                        final AlertDialog dialogOtp = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this)
                                .setView(R.layout.dialog_otp)
                                .create();
                        dialogOtp.setOnCancelListener(scanAgain);
                        dialogOtp.show();
                        ImageButton bt_close = (ImageButton) dialogOtp.findViewById(R.id.bt_close);
                        bt_close.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogOtp.cancel();
                            }
                        });
                        TextView tvPesanDialog = (TextView) dialogOtp.findViewById(R.id.tvPesanDialog);
                        tvPesanDialog.setText("We will send the OTP Code to  " + telepon + ".Use for verification");
                        Button btnWhatsapp = dialogOtp.findViewById(R.id.btnWhatsapp);
                        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HashMap<String, String> postData = new HashMap<String, String>();
                                postData.put("nohp", ""+telepon);
                                postData.put("app", "BALIPAY");
                                postData.put("jenis", "OTP");
                                postData.put("isi", "");
                                postData.put("user", ""+nama);
                                postData.put("via", "wa");
                                PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarInvoiceQrcodeActivity.this, postData, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        try {
                                            JSONObject jsonObject = new JSONObject(s.toString());
                                            String status = jsonObject.getString("status");
                                            String message = jsonObject.getString("message");

                                            // status is matched by substring, so any value
                                            // containing true counts as accepted. On this route
                                            // the OTP dialog is not dismissed when
                                            // InvoiceOTPActivity starts.
                                            if (status.contains("true")){
                                                Intent i = new Intent(CashlessBayarInvoiceQrcodeActivity.this, InvoiceOTPActivity.class);
                                                i.putExtra("KirimJumlah", ""+JumlahTransfer);
                                                i.putExtra("KirimVADari", ""+h_vanumber);
                                                i.putExtra("KirimVABniDari", ""+h_vanumberbni);
                                                i.putExtra("KirimVABniKe", ""+va_penjual);
                                                i.putExtra("KirimNamaKe", nama_penjual);
                                                i.putExtra("KirimKeterangan", "INVOICE PAYMENT "+nomor_invoice);
                                                i.putExtra("KirimToken", ""+token);
                                                i.putExtra("KirimNomorInvoice", ""+nomor_invoice);
                                                i.putExtra("KirimTelepon", ""+telepon);
                                                startActivity(i);
                                            } else {
                                                Toast.makeText(CashlessBayarInvoiceQrcodeActivity.this, ""+message, Toast.LENGTH_LONG).show();
                                                dialogOtp.cancel();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                taskRead.execute("https://otp.example/otp/api/regis");
                            }
                        });

                    }
                }
            });
        }
    }

    /**
     * Looks up the signed-in user's VA records by the session email, encoded with Uri.encode, and
     * passes the body to showJSONPembeli. An error closes the progress dialog, resumes scanning
     * and shows a toast by type. Unlike the other lookups, it shows no restart dialog.
     */
    private void getDataPembeli() {
        //progressdialog
        loading = ProgressDialog.show(CashlessBayarInvoiceQrcodeActivity.this,"Please wait","......",false,false);
        String url = "https://app.example/ic/balipay-android/va.php?kunci=" + Uri.encode(email);
        StringRequest stringRequest = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                loading.dismiss();
                showJSONPembeli(response);
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
                        Log.d("TAG", "getData: " + error);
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
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void showJSONPembeli(String response) {
        // The fields are reset first, so a failed parse leaves empty strings instead of values
        // from an earlier scan. A failure partway through keeps the keys already read; for
        // example, vanumber can be set while vanumberbni and status_vanumber stay empty.
        vanumber="";
        vanumberbni="";
        status_vanumber="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            status_vanumber = collegeData.getString("status_vanumber");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber=status_vanumber;

        getDataSaldoPembeli();
    }

    /**
     * The first lookup after an accepted invoice. It fetches the name registered for the QR's VA,
     * encoded with Uri.encode, and passes the body to showJSON. An error closes the progress
     * dialog, resumes scanning and shows a toast; a timeout or no connection also shows a restart
     * dialog.
     */
    private void getDataPenjual() {
        //progressdialog
        loading = ProgressDialog.show(CashlessBayarInvoiceQrcodeActivity.this,"Tunggu","...",false,false);
        String url = "https://app.example/ic/smartvillage-android/smartdesa/validasi_va.php?nickname=" + Uri.encode(va_penjual);
        StringRequest stringRequest = new StringRequest(url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                loading.dismiss();
                showJSON(response);
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        mScannerView.resumeCameraPreview(CashlessBayarInvoiceQrcodeActivity.this);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                            AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarInvoiceQrcodeActivity.this);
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
        requestQueue.add(stringRequest);
    }

    /**
     * Takes name from the first result entry. On a parse failure the name stays empty and the
     * chain still continues, so the confirmation dialog would then show an empty recipient name.
     */
    private void showJSON(String response) {
        nama_penjual="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            nama_penjual = collegeData.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getDataPembeli();
    }

    /**
     * Checks the PIN field of the most recently opened PIN dialog. Trimmed text that is empty or
     * shorter than six characters sets an error on input_layout_pin and returns false. Six or more
     * characters of any kind pass. For example, the text "  12345 " trims to five characters and
     * is refused.
     */
    private boolean validatePinBaru() {
        String sPinBaru = etPin.getText().toString().trim();
        if (sPinBaru.isEmpty()) {
            input_layout_pin.setError("Pin Account Kosong");
            requestFocus(etPin);
            return false;
        } else if (sPinBaru.length()<6){
            input_layout_pin.setError("Pin Account harus 6 Angka");
            requestFocus(etPin);
            return false;
        } else {
            // Clears an error left by an earlier failed attempt, so a valid PIN no longer shows
            // the old message.
            input_layout_pin.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Asks for the soft keyboard only when the view really took focus. The mode is set on the
     * activity's window.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, Menu2cActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
