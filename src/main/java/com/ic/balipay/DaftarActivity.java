/*
 * The button runs four validators in a fixed order and stops at the first failure, which marks
 * that field and focuses it. Only when all four pass does daftar post the form through the shared
 * Volley queue. The trimmed name, e-mail and phone captured for that request are the same values
 * that kirimOtp sends to the OTP gateway and then passes to DaftarOTPActivity as extras. As a
 * result, the code screen works on exactly what was registered. The password is read untrimmed,
 * both for validation and for sending.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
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
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First registration step. The account is created by register (which e-mails the PID code), then
 * the OTP is sent to the phone through the OTP gateway, and DaftarOTPActivity checks both codes.
 */
public class DaftarActivity extends AppCompatActivity {

    final String LOG = DaftarActivity.class.getSimpleName();
    EditText etName, etEmail, etTelephoneNumber, etPassword;
    Button btnDaftar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be dismissed, and TRY AGAIN restarts the form empty. The form stays
        // usable behind the dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(DaftarActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DaftarActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etTelephoneNumber = (EditText) findViewById(R.id.etTelephoneNumber);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnDaftar = (Button) findViewById(R.id.btnDaftar);

        btnDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order is name, e-mail, phone, then password, so only the first bad field
                // shows an error on each tap.
                if (!validateName()) {
                    return;
                }
                if (!validateEmail()) {
                    return;
                }
                if (!validatePhone()) {
                    return;
                }
                if (!validatePassword()) {
                    return;
                }
                daftar();
            }
        });
    }

    /**
     * Creates the account. A status containing "200" goes on to the phone OTP; any other status
     * shows the server's message and keeps the form.
     */
    private void daftar() {
        // The dialog is dismissed in both listeners. If the response is not the expected JSON, the
        // user sees nothing beyond the dialog closing.
        final loadingDialog loadingDialog = new loadingDialog(DaftarActivity.this);
        loadingDialog.startLoadingDialog();

        final String name = etName.getText().toString().trim();
        final String email = etEmail.getText().toString().trim();
        final String telephone_number = etTelephoneNumber.getText().toString().trim();
        // The password is not trimmed, but isValidPassword's (?=\S+$) already rejects any
        // whitespace, including leading or trailing spaces.
        final String password = etPassword.getText().toString();

        // StringRequest sends the getParams map as a form-encoded POST body.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://apiweb.provider.example/apiweb/api/v1/auth/register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismisDialog();
                Log.d(LOG, "onResponse: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws when status or message is missing. The catch only prints
                    // the trace, so no toast appears and no OTP is sent.
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    // This is a substring test, so a status of "200" or "HTTP 200" both count as
                    // success.
                    if (status.contains("200")) {
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                        kirimOtp(name, email, telephone_number);
                    } else {
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                Log.e(LOG, "Register Error: " + error.getMessage());
                // Timeout and no-connection are tested first. In Volley, NoConnectionError is a
                // subclass of NetworkError, so checking NetworkError earlier would catch it with
                // the wrong message. A plain VolleyError matches none of the branches and shows no
                // toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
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
            protected Map<String, String> getParams() {
                // These four keys are the field names the register endpoint receives.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("email", email);
                params.put("telephone_number", telephone_number);
                params.put("password", password);
                return params;
            }
        };
        // The 60-second timeout with zero retries means Volley sends this registration POST once,
        // and never resends it after a slow reply.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the application-wide queue, tagged "tag_json_obj".
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * Sends the phone OTP the same way DaftarOTPActivity resends it. The account already exists,
     * so the code screen opens even when sending fails: it offers "Resend OTP Code" there.
     */
    private void kirimOtp(final String name, final String email, final String telephone_number) {
        // Only the phone number and name vary between calls; the other fields are fixed values
        // sent to the OTP gateway.
        HashMap<String, String> mWA = new HashMap<String, String>();
        mWA.put("nohp", "" + telephone_number);
        mWA.put("app", "BALIPAY");
        mWA.put("jenis", "OTP");
        mWA.put("isi", "");
        mWA.put("user", "" + name);
        mWA.put("via", "wa");

        new PostResponseAsyncTask(DaftarActivity.this, mWA, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                Log.d(LOG, s);
                try {
                    JSONObject jsonObj = new JSONObject(s);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");
                    // The status is tested as a substring, like the register status. Anything not
                    // containing "true" shows the gateway's message, but the flow still continues.
                    if (!status.contains("true")) {
                        Toast.makeText(DaftarActivity.this, "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The code screen opens whatever happened above, including a JSON parse failure.
                // DaftarActivity is not finished, so it stays beneath that screen.
                Intent intent = new Intent(DaftarActivity.this, DaftarOTPActivity.class);
                intent.putExtra("KirimName", name);
                intent.putExtra("KirimEmailDaftar", email);
                intent.putExtra("KirimTelephoneNumber", telephone_number);
                startActivity(intent);
            }
        }).execute("https://otp.provider.example/otp/api/regis");
    }

    private boolean validateName() {
        // A name made only of spaces counts as blank.
        if (etName.getText().toString().trim().isEmpty()) {
            etName.setError("Blank Name");
            requestFocus(etName);
            return false;
        }
        return true;
    }

    private boolean validateEmail() {
        String email = etEmail.getText().toString().trim();

        if (email.isEmpty()) {
            etEmail.setError("Email is empty");
            requestFocus(etEmail);
            return false;
        } else if (!isValidEmail(email)) {
            etEmail.setError("Email is invalid");
            requestFocus(etEmail);
            return false;
        }
        return true;
    }

    private boolean validatePhone() {
        String phone = etTelephoneNumber.getText().toString().trim();

        if (phone.isEmpty()) {
            etTelephoneNumber.setError("Blank Phone Number");
            requestFocus(etTelephoneNumber);
            return false;
        } else if (!(phone.length() >= 10 && phone.length() <= 13)) {
            etTelephoneNumber.setError("10 minimum digits and 13 maximum digits");
            requestFocus(etTelephoneNumber);
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        String password = etPassword.getText().toString();

        if (password.isEmpty()) {
            etPassword.setError("Password is empty");
            requestFocus(etPassword);
            return false;
        } else if (password.length() < 8) {
            etPassword.setError("Password minimum 8 characters");
            requestFocus(etPassword);
            return false;
        } else if (!isValidPassword(password)) {
            etPassword.setError("Password must contain 1 number, 1 uppercase letter, 1 lowercase letter, 1 special symbol @#$%^&+=");
            requestFocus(etPassword);
            return false;
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        // The emptiness test comes first, so an empty string never reaches the matcher.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static boolean isValidPassword(String data) {
        // The lookaheads require one digit, one lowercase letter, one uppercase letter, one of
        // @#$%^&+=, and no whitespace, with a total length of at least 8.
        Pattern pw = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,}$");
        Matcher mat = pw.matcher(data);
        return mat.matches();
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus actually moved to the field.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to LoginActivity and consumes the key, discarding whatever was typed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
