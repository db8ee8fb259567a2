/*
 * Lets the signed-in user attach a debit card number to their account through a chain of server
 * calls. The card field is validated on every edit and on button click, where a pass runs getData,
 * a GET lookup of the card number whose JSON reply goes to showJSON. showJSON rejects an unknown
 * card or one whose account name differs from the name passed in the KirimNama extra, then posts
 * the card number to a check endpoint; a reply containing "success" means the card is already in
 * use, and anything else triggers a registration post with the session email, card, name and
 * account. getNama, email and h_rek are set earlier and read inside these nested callbacks, and
 * each outcome of the registration returns to MainActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TambahNomorDebitActivity extends AppCompatActivity {

    final String LOG = TambahNomorDebitActivity.class.getSimpleName();
    SharedPreferences pref;
    private ProgressDialog loading;
    /**
     * Reset at the start of every showJSON call and filled from the first entry of the lookup
     * reply.
     */
    String nama, rek;
    /**
     * Copies of nama and rek that the registration callback reads once the lookup has succeeded.
     */
    String h_nama, h_rek;

    private TextInputLayout input_layout_nokartu;
    /**
     * Created lazily on the first lookup, reused for later ones, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    /**
     * getNama comes from the KirimNama extra and must match the server's name for the card; email
     * comes from the session preferences, "" when absent.
     */
    String getNama, email;
    EditText etNoKartu;
    Button btnTambahNomorDebit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_nomor_debit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Offline, a non-cancelable dialog is shown whose only button restarts this activity by
        // finishing it and starting the same intent; the rest of onCreate still runs meanwhile.
        if (!ConnectivityHelper.isConnectedToNetwork(TambahNomorDebitActivity.this)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(TambahNomorDebitActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));

        email = pref.getString("email", "");

        Bundle extras = getIntent().getExtras();
        // Without extras MainActivity is opened, but this activity is not finished and getNama
        // stays null.
        if (extras != null) {
            //Mengambil data dari activity sebelumnya
            getNama = (String) extras.get("KirimNama");
        } else {
            Intent menu = new Intent(this, MainActivity.class);
            startActivity(menu);
        }

        input_layout_nokartu = (TextInputLayout) findViewById(R.id.input_layout_nokartu);
        etNoKartu = (EditText) findViewById(R.id.etNoKartu);
        // Validating after each change shows or clears the error as the user types, not only on
        // submit.
        etNoKartu.addTextChangedListener(new TambahNomorDebitActivity.MyTextWatcher(etNoKartu));
        btnTambahNomorDebit = (Button) findViewById(R.id.etTambahNomorDebit);

        btnTambahNomorDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup request is sent only when the card number passes validation.
                if (!validateNomorDebit()) {
                    return;
                } else {
                    getData();
                }
            }
        });
    }

    private void getData() {
        // Non-cancelable, so the user waits for the reply; both the success and the error listener
        // dismiss it.
        loading = ProgressDialog.show(this, "Please wait", "......", false, false);
        // Uri.encode escapes the typed text before it is used as the kunci query value.
        String url = "https://cashless-server.example/ic/cashless/lihat_rek.php?kunci=" + Uri.encode(etNoKartu.getText().toString());
        // Built without a method argument, so Volley sends it as GET.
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
                        loading.dismiss();
                        // Only these listed error types produce a toast; any other VolleyError
                        // just dismisses the progress dialog.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue when the activity is destroyed halts its dispatching of queued
        // requests.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    private void showJSON(String response) {
        nama = "";
        rek = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first entry of "result" is used; an empty array, a missing key or non-JSON
            // text throws JSONException and ends in the failure toast.
            JSONObject userData = result.getJSONObject(0);

            // For a JSON null value getString returns the text "null", which is what the check on
            // h_rek tests for.
            rek = userData.getString("rek");
            nama = userData.getString("nama");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, " Failed to read card data !", Toast.LENGTH_LONG).show();
            return;
        }

        h_nama = nama;
        h_rek = rek;

        // The literal "null" means the server found no account for this card.
        if (h_rek.equals("null")) {
            Toast.makeText(this, " Card number is invalid !", Toast.LENGTH_LONG).show();
        } else {
            // Exact, case-sensitive comparison between the name passed in and the name on the
            // card's account.
            if (!getNama.equals(nama)) {
                Toast.makeText(this, " Name is not the same !", Toast.LENGTH_LONG).show();
            } else {
                HashMap postData = new HashMap();
                postData.put("txtNokartu", etNoKartu.getText().toString());
                PostResponseAsyncTask taskCekKartu = new PostResponseAsyncTask(TambahNomorDebitActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Any reply containing "success" means the card is already registered, so
                        // registration is not attempted.
                        if (s.contains("success")) {
                            Toast.makeText(TambahNomorDebitActivity.this, "Card number cannot be used", Toast.LENGTH_LONG).show();
                        } else {
                            // Registration runs only after the check, making the two posts
                            // strictly sequential.
                            HashMap kirimReg = new HashMap();
                            kirimReg.put("txtEmail", email);
                            kirimReg.put("txtNokartu", "" + etNoKartu.getText().toString());
                            kirimReg.put("txtNama", "" + getNama);
                            kirimReg.put("txtRek", "" + h_rek);
                            kirimReg.put("mobile", "android");
                            PostResponseAsyncTask kirimRegister = new PostResponseAsyncTask(TambahNomorDebitActivity.this, kirimReg, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // Success and failure both go to MainActivity; only the toast
                                    // text differs.
                                    if (s.contains("success")) {
                                        Toast.makeText(TambahNomorDebitActivity.this, "Success, Add Card Number", Toast.LENGTH_SHORT).show();
                                        Intent tambah_nokartu = new Intent(TambahNomorDebitActivity.this, MainActivity.class);
                                        startActivity(tambah_nokartu);
                                    } else {
                                        Toast.makeText(TambahNomorDebitActivity.this, "Failed, Add Card Number", Toast.LENGTH_SHORT).show();
                                        Intent tambah_nokartu = new Intent(TambahNomorDebitActivity.this, MainActivity.class);
                                        startActivity(tambah_nokartu);
                                    }
                                }
                            });
                            kirimRegister.execute("https://cashless-server.example/ic/cashless/update_kartu_user.php");
                        }
                    }
                });
                taskCekKartu.execute("https://cashless-server.example/ic/cashless/cekkartu.php");
            }
        }
    }

    /**
     * Counts trimmed characters, not digits: "1234 5678" has 9 and fails, while any 16 or more
     * non-blank characters pass.
     */
    private boolean validateNomorDebit() {
        String noKartu = etNoKartu.getText().toString().trim();
        if (noKartu.isEmpty()) {
            input_layout_nokartu.setError("Card Number Blank");
            requestFocus(input_layout_nokartu);
            return false;
        } else if (noKartu.length() < 16) {
            input_layout_nokartu.setError("The card number must be atleast 16 digits");
            requestFocus(input_layout_nokartu);
            return false;
        } else {
            // Turning error display off removes both the message and the space reserved for it.
            input_layout_nokartu.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and finishes this screen, consuming the key so the default back
        // handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent kembali = new Intent(this, MainActivity.class);
            startActivity(kembali);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps the watched view so afterTextChanged can dispatch on its id; only etNoKartu triggers
     * validation.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etNoKartu:
                    validateNomorDebit();
                    break;
            }
        }
    }
}
