/*
 * Checks connectivity on start, then loads the email and bearer token from the session
 * preferences. The button runs three checks in order (identity number, PIN, confirmation) and
 * stops at the first one that fails. Only then does it POST the identity number and PIN with the
 * token in an Authorization header, with a progress dialog shown until a reply or error arrives. A
 * reply whose status contains "200" counts as success. An authentication failure wipes the whole
 * session and sends the user to LoginActivity. Back returns to DaftarCashlessKTP2Activity.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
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
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.LoginActivity;
import com.ic.balipay.MainActivity;
import com.ic.balipay.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the account PIN tied to an identity card number. On success it marks status_pin as "1" and
 * opens the main screen.
 */
public class DaftarCashlessActivity extends AppCompatActivity {

    final String LOG = DaftarCashlessActivity.class.getSimpleName();
    private TextInputLayout input_layout_nik;
    TextInputLayout input_layout_pin_baru, input_layout_pin_baru2;
    EditText etPinBaru, etPinBaru2, etNik;
    Button etDaftar;

    String email;

    /**
     * Read once in onCreate and sent by getHeaders as "Bearer " plus this value; it is an empty
     * string when no token was stored.
     */
    String token_b;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_cashless);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        boolean isConnected = ConnectivityHelper.isConnectedToNetwork(this);

        // The offline dialog does not stop the rest of onCreate, so the screen is still wired up
        // behind it. It cannot be cancelled, and its only button finishes and restarts this
        // activity with the same intent to run the check again.
        if (!isConnected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DaftarCashlessActivity.this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Uses the same session preferences file as the adapters, so keys such as status_pin
        // written here are shared with the rest of the session.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG,pref.getString("email", ""));

        email = pref.getString("email", "");

        token_b = pref.getString("token_b","");

        input_layout_nik = (TextInputLayout) findViewById(R.id.input_layout_nik);
        input_layout_pin_baru = (TextInputLayout) findViewById(R.id.input_layout_pin_baru);
        input_layout_pin_baru2 = (TextInputLayout) findViewById(R.id.input_layout_pin_baru2);
        etPinBaru = (EditText) findViewById(R.id.etPinBaru);
        etPinBaru2 = (EditText) findViewById(R.id.etPinBaru2);
        etNik = (EditText) findViewById(R.id.etNik);

        etDaftar = (Button) findViewById(R.id.etDaftar);

        etDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failing validator sets its own field error and moves focus there. Returning
                // at that point means no dialog is shown and no request is sent.
                if (!validateNik()) {
                    return;
                }

                if (!validatePinBaru()) {
                    return;
                }

                if (!validatePinBaru2()) {
                    return;
                }
                // The dialog cannot be cancelled by the user. Both the success listener and the
                // error listener dismiss it, so every finished request closes it.
                final ProgressDialog loadingCekKTP = ProgressDialog.show(DaftarCashlessActivity.this, "", "", false, false);

                StringRequest strReq = new StringRequest(Request.Method.POST,
                        "https://apiweb.payment.example/apiweb/api/v1/user/update-pin-ktp", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Response: ", response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response.toString());
                            String mstatus = jsonObj.getString("status");
                            String mmessage = jsonObj.getString("message");

                            // This is a substring test on the status text, so "200" passes and any
                            // other status string containing those three digits would pass too.
                            if (mstatus.contains("200")) {
                                Toast.makeText(getApplicationContext(), ""+mmessage,Toast.LENGTH_LONG).show();
                                editor.putString("status_pin", "1");
                                editor.apply();
                                // This activity is not finished here, so it stays on the back
                                // stack beneath MainActivity.
                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), ""+mmessage,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A missing "status" or "message" key lands here. A stack trace
                            // is printed and a toast tells the user the reply was unreadable.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                        }
                        // Sits after the try/catch so the dialog closes both after a readable
                        // reply and after a JSON error.
                        loadingCekKTP.dismiss();
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissing first leaves the screen usable on every error path. An error
                        // type matching none of the branches below gets no toast.
                        loadingCekKTP.dismiss();
                        // In Volley, NoConnectionError is a subclass of NetworkError, so it has to
                        // be tested before the NetworkError branch to get its own message.
                        if(error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if(error instanceof AuthFailureError) {
                            // commit() clears the whole session, token included, synchronously, so
                            // the wipe is finished before LoginActivity starts.
                            editor = pref.edit();
                            editor.clear();
                            editor.commit();
                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(intent);
                            Toast.makeText(getApplicationContext(), "Authentication Failure",Toast.LENGTH_LONG).show();

                        } else if(error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();

                        } else if(error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();

                        } else if(error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                        }
                    }

                }) {

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Returns only the Authorization header, which overrides Volley's default
                        // of no extra headers.
                        Map<String,String> customHeaders = new HashMap<String, String>();
                        customHeaders.put("Authorization","Bearer "+token_b);

                        return customHeaders;
                    }

                    @Override
                    protected Map<String, String> getParams() {

                        // Volley calls this while building the form-encoded POST body. The
                        // identity number and PIN are read from the fields at that moment.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("identity_card", ""+etNik.getText().toString());
                        params.put("pin", ""+etPinBaru.getText().toString());

                        return params;
                    }

                };
                // The timeout is 60000 ms and retries are set to zero, so the POST goes out once;
                // with no retries the backoff multiplier never takes effect.
                int socketTimeout = 60000;//60 seconds
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                strReq.setRetryPolicy(policy);
                // Adding request to request queue
                AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
            }
        });
    }

    /**
     * Empty after trimming gives "KTP Kosong", and fewer than 16 characters gives the length
     * error. Sixteen or more passes: 15 characters fail while 17 pass, and digits are not checked.
     */
    private boolean validateNik() {
        String nik = etNik.getText().toString().trim();

        if (nik.isEmpty()) {
            input_layout_nik.setError("KTP Kosong");
            requestFocus(etNik);
            return false;
        }

        else if (nik.length() < 16) {
            input_layout_nik.setError("KTP harus 16 Angka");
            requestFocus(etNik);
            return false;
        }

        else {
            input_layout_nik.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Uses the same scheme with a minimum of 6: "12345" fails, while "123456" or longer passes.
     */
    private boolean validatePinBaru() {
        String pin = etPinBaru.getText().toString().trim();

        if (pin.isEmpty()) {
            input_layout_pin_baru.setError("Pin Account Kosong");
            requestFocus(etPinBaru);
            return false;
        }

        else if (pin.length() < 6) {
            input_layout_pin_baru.setError("Pin Account harus 6 Angka");
            requestFocus(etPinBaru);
            return false;
        }

        else {
            input_layout_pin_baru.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Equality is tested before emptiness, so PIN "123456" with confirmation "12345" reports
     * "tidak sama" and not a length error. When both fields are empty they are equal, and the
     * empty check then catches them.
     */
    private boolean validatePinBaru2() {
        String pin2 = etPinBaru2.getText().toString().trim();

        if (!pin2.equals(etPinBaru.getText().toString())) {
            input_layout_pin_baru2.setError("Pin Account tidak sama");
            requestFocus(etPinBaru2);
            return false;
        }

        if (pin2.isEmpty()) {
            input_layout_pin_baru2.setError("Pin Account Kosong");
            requestFocus(etPinBaru2);
            return false;
        }

        else if (pin2.length() < 6) {
            input_layout_pin_baru2.setError("Pin Account harus 6 Angka");
            requestFocus(etPinBaru2);
            return false;
        }

        else {
            input_layout_pin_baru2.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The soft keyboard is only forced visible when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the KTP step screen and finishes this one. Returning true skips the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, DaftarCashlessKTP2Activity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
