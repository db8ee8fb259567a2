/*
 * Shows one internet data package passed in through the intent and lets the user buy it for a
 * 10‑digit phone number, paying from a virtual‑account balance. On start, two Volley GET requests
 * run in sequence. The first finds the account number for the session email. The second fetches
 * that account's balance into tv_saldo. Pressing the button checks the phone number, then reads
 * the balance back from that label and compares it with the price. It then runs three POST
 * requests in a fixed order: purchase log, balance update, purchase record. Each request starts
 * only when the previous response contains "success", and the button stays disabled until the
 * chain ends.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailIsiUlangInternetActivity extends AppCompatActivity {

    /**
     * Tag for the session email logged in onCreate; the purchase callbacks log under the same text
     * written out literally.
     */
    final String LOG = "DetailIsiUlangInternet";
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    TextView tv_Operator, tv_Nominal, tv_Tempo, tv_Harga, tv_saldo, tv_vanumber;
    EditText et_Telepon;

    private IsiUlangInternet isiUlangInternet;
    Button btn_Proses;
    /**
     * today is the formatted timestamp sent with the purchase log, SaldoVA is the balance text
     * captured when the button is pressed, and SALDO is the last balance parsed from the server.
     */
    String today, email, vanumber, SALDO, SaldoVA, JumlahTransfer;
    private ProgressDialog loading;
    /**
     * Balance after the purchase: computed in the first callback and read again by the third, so
     * it must outlive the nested callbacks.
     */
    int min;
    /**
     * Created lazily by whichever of getData or getData2 runs first, shared by both, and stopped
     * in onDestroy.
     */
    private RequestQueue requestQueue;

    private TextInputLayout ii_input_layout_nomer_telepon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_isi_ulang_internet);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be dismissed, and its only button restarts the activity with the same
        // intent so the package extra is delivered again. The rest of onCreate still runs
        // underneath it.
        if(!ConnectivityHelper.isConnectedToNetwork(this))
        {

            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("ERROR");
            alert.setMessage("Check your internet connection and try again ?");
            alert.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    startActivity(getIntent());

                }
            });

            alert.setCancelable(false);
            alert.show();
        }

        // Email falls back to an empty string when the session has none; getData still sends it,
        // URI‑encoded.
        pref  = getSharedPreferences(getString(R.string.session),MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        email = pref.getString("email","");

        // Null when the extra is missing; the four package labels then keep whatever the layout
        // puts in them.
        isiUlangInternet = (IsiUlangInternet) getIntent().getSerializableExtra("isiUlangInternet");

        //validation
        ii_input_layout_nomer_telepon = (TextInputLayout) findViewById(R.id.input_layout_nomer_telepon);


        tv_Operator = (TextView) findViewById(R.id.textViewOperator);
        tv_Nominal = (TextView) findViewById(R.id.textViewNominal);
        tv_Tempo = (TextView) findViewById(R.id.textViewTempo);
        tv_Harga = (TextView) findViewById(R.id.textViewHarga);
        tv_saldo = (TextView) findViewById(R.id.textViewSaldo);
        tv_vanumber = (TextView) findViewById(R.id.textViewVanumber);


        et_Telepon = (EditText) findViewById(R.id.editTextTelepon);

        // Day/month/year with 24‑hour time. The purchase handler formats a fresh value before
        // sending, so this first value is only a placeholder.
        SimpleDateFormat sdf_new = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = sdf_new.format(new Date());

        // Starts the asynchronous account‑then‑balance lookup. Until it finishes, tv_saldo holds
        // layout text, which the purchase handler rejects because it cannot be parsed.
        getData();

        if (isiUlangInternet != null) {
            tv_Operator.setText(isiUlangInternet.operator);
            tv_Nominal.setText(isiUlangInternet.nominal);
            tv_Tempo.setText(isiUlangInternet.tempo);
            tv_Harga.setText(isiUlangInternet.harga);

        }
        // Registered before btn_Proses is looked up. This works because afterTextChanged only
        // fires on later edits, after onCreate has assigned the button.
        et_Telepon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // only numbers starting with 998 or 999 can be processed
                if (!s.toString().startsWith("998") && !s.toString().startsWith("999"))
                {
                    btn_Proses.setEnabled(false);
                }

                else
                {
                    btn_Proses.setEnabled(true);
                }
            }
        });
        btn_Proses = (Button) findViewById(R.id.buttonProses);

        btn_Proses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A failed check shows its error on the input layout and moves focus there;
                // nothing is sent.
                if (!validateNomerTelepon()) {
                    return;
                }

                // The balance comes from the label that showJSON2 fills. If that load has not
                // finished or failed, the parse below throws and the user is told to retry.
                SaldoVA = tv_saldo.getText().toString();

                try {
                    Integer.parseInt(SaldoVA);
                } catch (NumberFormatException e) {
                    Toast.makeText(DetailIsiUlangInternetActivity.this, "Saldo belum tersedia, silakan coba lagi", Toast.LENGTH_LONG).show();
                    return;
                }

                // Both values are compared as whole numbers. With balance "20000" and price
                // "25000", 20000 < 25000, so only the toast appears and no request is sent.
                if(Integer.parseInt(SaldoVA)<Integer.parseInt(tv_Harga.getText().toString())) {
                    Toast.makeText(DetailIsiUlangInternetActivity.this, "Maaf, Saldo Anda tidak cukup !", Toast.LENGTH_LONG).show();
                }else {

                    // Disabled so repeated taps cannot start parallel purchase chains. Every
                    // failure branch below, and the final success, enable it again.
                    btn_Proses.setEnabled(false);
                    final String nomerTelepon = et_Telepon.getText().toString();
                    // Re‑stamped at the moment of purchase, not at screen creation.
                    today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());

                    // First request: a purchase log entry with the price, account number,
                    // timestamp, target phone and a fixed customer label.
                    HashMap data = new HashMap();
                    data.put("txtJumlah", tv_Harga.getText().toString());
                    data.put("txtVivanumber", tv_vanumber.getText().toString());
                    data.put("txtWaktu", "" + today);
                    data.put("txtVAPenerima", nomerTelepon);
                    data.put("txtCustname", "PAKET DATA");
                    data.put("mobile", "android");

                    // Every step treats any response body containing "success" as a success.
                    // Anything else stops the chain at that step.
                    AsyncResponse responInsertLog = new AsyncResponse() {
                        @Override
                        public void processFinish(String result) {
                            Log.d("DetailIsiUlangInternet", result);

                            if (result.contains("success")) {
                                // Uses the balance captured at the tap, not a fresh one from the
                                // server. For example, 50000 − 25000 gives min = 25000.
                                min = (Integer.parseInt(SaldoVA)) - (Integer.parseInt(tv_Harga.getText().toString()));

                                // Second request: sends the new absolute balance for the account,
                                // not the amount to deduct.
                                HashMap data = new HashMap();
                                data.put("txtSaldo", "" + String.valueOf(min));
                                data.put("txtVivanumber", tv_vanumber.getText().toString());
                                data.put("mobile", "android");

                                AsyncResponse responUpdateSaldo = new AsyncResponse() {
                                    @Override
                                    public void processFinish(String result) {
                                        Log.d("DetailIsiUlangInternet", result);

                                        if (result.contains("success")) {


                                            // Third request: records which package was bought and
                                            // the phone number it was sent to.
                                            HashMap<String, String> data = new HashMap<String, String>();
                                            data.put("txtOperator", tv_Operator.getText().toString());
                                            data.put("txtNominal", tv_Nominal.getText().toString());
                                            data.put("txtTempo", tv_Tempo.getText().toString());
                                            data.put("txtHarga", tv_Harga.getText().toString());
                                            data.put("txtNomerTelepon", nomerTelepon);

                                            data.put("mobile", "android");

                                            AsyncResponse responInsertIsiUlang = new AsyncResponse() {
                                            @Override
                                            public void processFinish(String result) {
                                                Log.d("DetailIsiUlangInternet", result);

                                                if (result.contains("success")) {
                                                    Toast.makeText(DetailIsiUlangInternetActivity.this, "Sukses", Toast.LENGTH_LONG).show();
                                                    // Shows the locally computed balance instead of
                                                    // fetching it again from the server.
                                                    tv_saldo.setText(String.valueOf(min));
                                                    btn_Proses.setEnabled(true);

                                                    // Opens the menu screen on top; this activity is not
                                                    // finished.
                                                    Intent intent = new Intent(DetailIsiUlangInternetActivity.this, Menu3cActivity.class);
                                                    startActivity(intent);


                                                }
                                                else {
                                                    Toast.makeText(DetailIsiUlangInternetActivity.this, "Isi ulang gagal, silakan coba lagi", Toast.LENGTH_LONG).show();
                                                    btn_Proses.setEnabled(true);
                                                }
                                            }
                                        };

                                            PostResponseAsyncTask taskinsertisiulang =
                                                    new PostResponseAsyncTask(DetailIsiUlangInternetActivity.this,
                                                            data, responInsertIsiUlang);
                                            // Each task receives the activity, the form map and
                                            // the callback. The URL passed to execute is where the
                                            // map is posted.
                                            taskinsertisiulang.execute("http://shop-host.example/ic/mobile-android/app/insert_isiulanginternet.php");

                                            }
                                        else {
                                            Toast.makeText(DetailIsiUlangInternetActivity.this, "Transfer Not Successful, Please try again soon", Toast.LENGTH_SHORT).show();
                                            btn_Proses.setEnabled(true);
                                        }
                                    }
                                };

                                // Started only from inside the log callback, so the balance is
                                // written only after the log entry succeeded.
                                PostResponseAsyncTask taskupdateSaldo =
                                        new PostResponseAsyncTask(DetailIsiUlangInternetActivity.this,
                                                data, responUpdateSaldo);
                                taskupdateSaldo.execute("http://203.0.113.10/RegisterVAphp/update_saldo.php");

                            }
                            else {
                                Toast.makeText(DetailIsiUlangInternetActivity.this, "Log Failed", Toast.LENGTH_SHORT).show();
                                btn_Proses.setEnabled(true);
                            }
                        }
                    };

                    // Only the first request of the chain is launched here; the other two are
                    // launched from inside the callbacks.
                    PostResponseAsyncTask taskinsertLog =
                            new PostResponseAsyncTask(DetailIsiUlangInternetActivity.this,
                                    data, responInsertLog);
                    taskinsertLog.execute("http://203.0.113.10/RegisterVAphp/insert_log_buy.php");

                }
            }
        });

    }

    // Validating phone number
    private boolean validateNomerTelepon() {
        // Trimmed before checking, but the purchase sends the untrimmed field text. Any length
        // other than exactly 10 fails; for example, an 11‑character number shows "10 digit".
        String text = et_Telepon.getText().toString().trim();

        if (text.isEmpty()) {
            ii_input_layout_nomer_telepon.setError("Nomer Telepon Kosong");
            requestFocus(et_Telepon);
            return false;
        } else if (text.length() < 10 || text.length() > 10) {
            ii_input_layout_nomer_telepon.setError("10 digit");
            requestFocus(et_Telepon);
            return false;
        } else {
            ii_input_layout_nomer_telepon.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually accepted focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void getData(){
        // Not cancelable by the user; both the success and error listeners dismiss it.
        loading = ProgressDialog.show(DetailIsiUlangInternetActivity.this, "Mohon tunggu", "......", false, false);

        String encodedEmail = Uri.encode(email);
        // The same encoded email fills all three query parameters.
        String url = "http://shop-host.example/ic/mobile-android/app/va.php?email="+encodedEmail+"&nickname="+encodedEmail+"&telephone_number="+encodedEmail;

        // A StringRequest built with only a URL and listeners is a GET.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON(response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Checked before NetworkError because in Volley NoConnectionError is a subclass of
                // it; reordering would hide this branch. VolleyError types not listed produce no
                // toast.
                if ( error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        });

        // Reuses the queue if getData2 or an earlier call already created it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void showJSON(String response){
        // Expects an object whose "result" array has an object with "vanumber" in its first
        // element. An empty array or missing key throws, shows the toast and returns before
        // getData2, so the balance never loads and purchases are refused.
        vanumber ="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            vanumber = collegeData.getString("vanumber");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Data akun tidak dapat dimuat", Toast.LENGTH_LONG).show();
            return;
        }
        tv_vanumber.setText(vanumber);
        // Chained here because the balance URL needs the account number just written to the label.
        getData2();
    }

    // get saldo for the VA number

    private void getData2(){
        // A new dialog is opened because the previous one was dismissed before showJSON ran.
        loading = ProgressDialog.show(DetailIsiUlangInternetActivity.this, "Mohon tunggu", "......", false, false);

        // Account number is read back from the label, trimmed, and appended without encoding.
        String url = "http://203.0.113.10/RegisterVAphp/saldo.php?VI_VANUMBER="+tv_vanumber.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON2(response);
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                if ( error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                }
                else if ( error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    private void showJSON2(String response){
        // Reset first so a failed parse does not leave an older value in SALDO; on failure
        // tv_saldo is left unchanged.
        SALDO ="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            SALDO = collegeData.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Saldo tidak dapat dimuat", Toast.LENGTH_LONG).show();
            return;
        }
        // Stored only as label text; the purchase handler parses it back from there.
        tv_saldo.setText(""+SALDO);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so pending requests are not processed after the activity
        // is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }


}
