/*
 * Reads an e-mail and a password, checks them on the device, then posts them with two device ids
 * from the telephony service as one Volley form request that is tried once. The response listener
 * parses the JSON body. On success it rebuilds the shared session preferences and commits them
 * before choosing the next screen, so that screen opens with a complete session. Each branch that
 * opens another screen also finishes this one, and back from here ends the whole task.
 * passwordHash is static and package-visible so the stored password can be recomputed elsewhere
 * with the same inputs.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.widget.loadingDialog;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with e-mail, password and this phone's two device ids. A 200 answer fills the session that
 * every other screen reads, then opens the admin home for an admin account, the PIN creation for an
 * account without a PIN and the main screen for everyone else. A 409 answer (the account is bound to
 * another phone) opens the phone move with this phone's ids.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Log tag: the simple class name, "LoginActivity".
     */
    final String LOG = LoginActivity.class.getSimpleName();
    EditText etEmail, etPassword;
    Button btnLogin;
    TextView tvDaftar, tvLupaPassword;
    /**
     * The session file, named by R.string.session; other screens, such as ProfilUserFotoActivity,
     * read their keys from the same file.
     */
    SharedPreferences pref;
    /**
     * Assigned only on a 200 answer; until then it is null.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The dialog is shown on top, but the rest of onCreate still runs, so the form is wired
        // even when offline.
        if (!ConnectivityHelper.isConnectedToNetwork(LoginActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Finishing first and then starting the same intent recreates this screen,
                    // which runs the connectivity check again; the dialog cannot be cancelled, so
                    // this is its only way out.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Opened before any click can arrive, because login() writes to it from the response
        // listener.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        tvDaftar = (TextView) findViewById(R.id.tvDaftar);
        tvLupaPassword = (TextView) findViewById(R.id.tvLupaPassword);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email is checked first, and the password only when the email passes, so each tap
                // marks at most one field with an error.
                if (!validateEmail()) {
                    return;
                }
                if (!validatePassword()) {
                    return;
                }
                login();
            }
        });

        tvDaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, DaftarActivity.class);
                startActivity(intent);
            }
        });

        tvLupaPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, LupaPasswordActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts email and password. Every data field is read with optString, so a missing field is
     * stored as "".
     */
    private void login() {
        // Shown before the request is queued; both the success and error listeners dismiss it
        // first, so it also closes when parsing then fails.
        final loadingDialog loadingDialog = new loadingDialog(LoginActivity.this);
        loadingDialog.startLoadingDialog();

        // The email is trimmed, as in validateEmail, but the password is not: surrounding spaces
        // are part of the password sent and hashed.
        final String email = etEmail.getText().toString().trim();
        final String password = etPassword.getText().toString();
        // Read at tap time and held as finals, because getParams and the 409 branch run later on
        // the response thread.
        final String imei1 = imei(0);
        final String imei2 = imei(1);

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://apiweb.provider.example/apiweb/api/v1/auth/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismisDialog();
                Log.d(LOG, "onResponse: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // getString throws JSONException when "status" or "message" is absent, so such
                    // a body ends in the catch below and shows the parse toast.
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    // A substring test on the status text, checked before 409: a status "200"
                    // takes this branch, and "409" does not contain "200", so it falls to the next
                    // test.
                    if (status.contains("200")) {
                        // getJSONObject throws when "data" is missing or is not an object, and
                        // that also lands in the catch.
                        JSONObject data = jObj.getJSONObject("data");
                        String name = data.optString("name", "");
                        String telephone_number = data.optString("telephone_number", "");
                        String identity_card = data.optString("identity_card", "");
                        String vanumber = data.optString("vanumber", "");
                        String vanumberbni = data.optString("vanumberbni", "");
                        String level = data.optString("level", "");

                        // A new session: keys of an earlier user must not survive.
                        editor = pref.edit();
                        editor.clear();
                        editor.putString("token_b", data.optString("token", ""));
                        editor.putString("email", data.optString("email", ""));
                        // Several values are written under two keys (name and nama,
                        // telephone_number and telepon, and so on), so a reader of either key gets
                        // the same value.
                        editor.putString("name", name);
                        editor.putString("nama", name);
                        editor.putString("telephone_number", telephone_number);
                        editor.putString("telepon", telephone_number);
                        editor.putString("identity_card", identity_card);
                        editor.putString("nik", identity_card);
                        editor.putString("vanumber", vanumber);
                        editor.putString("va", vanumber);
                        editor.putString("vanumberbni", vanumberbni);
                        editor.putString("vabni", vanumberbni);
                        editor.putString("keamanan_vanumber", data.optString("keamanan_vanumber", ""));
                        editor.putString("userid", data.optString("userid", ""));
                        editor.putString("status_vanumber", data.optString("status_vanumber", ""));
                        editor.putString("status_pin", data.optString("status_pin", ""));
                        editor.putString("agen1", data.optString("agen1", ""));
                        editor.putString("agen2", data.optString("agen2", ""));
                        editor.putString("nokartu_bni", data.optString("nokartu_bni", ""));
                        editor.putString("rek_bni", data.optString("rek_bni", ""));
                        editor.putString("image", data.optString("image", ""));
                        // The salt is the e-mail the server returned, not the one typed. A later
                        // check that hashes with the session's "email" key therefore uses the same
                        // salt.
                        editor.putString("password", passwordHash(data.optString("email", ""), password));
                        // The server's "saldo" field is stored under the key "saldoVA".
                        editor.putString("saldoVA", data.optString("saldo", ""));
                        editor.putString("jk", data.optString("jk", ""));
                        // commit writes synchronously, so every key is on disk before the next
                        // screen starts and reads the session.
                        editor.commit();

                        Intent intent;
                        // Admin is tested first. An admin account with status_pin "0" still opens
                        // AdminActivity, not the PIN screen.
                        if (level.equals("admin")) {
                            intent = new Intent(LoginActivity.this, AdminActivity.class);
                        } else if (data.optString("status_pin", "").equals("0")) {
                            intent = new Intent(LoginActivity.this, DaftarPinActivity.class);
                        } else {
                            intent = new Intent(LoginActivity.this, MainActivity.class);
                        }
                        startActivity(intent);
                        // Finishing removes the login screen, so back from the next screen does
                        // not return here.
                        finish();
                    } else if (status.contains("409")) {
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(LoginActivity.this, PindahHpActivity.class);
                        // Either id may be "" when imei() could not read one.
                        intent.putExtra("KirimImei1", imei1);
                        intent.putExtra("KirimImei2", imei2);
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other status only shows the server's message; the user stays on the
                        // form and the session is unchanged.
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                Log.e(LOG, "Login Error: " + error.getMessage());
                // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
                // must be matched here before the NetworkError branch. A VolleyError of none of
                // these types shows no toast.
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
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                params.put("imei1", imei1);
                params.put("imei2", imei2);
                return params;
            }
        };
        // 60000 ms timeout and zero retries: one attempt only, so a timed-out login is not posted
        // again and the backoff multiplier has no effect.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the AppSingleton queue under the tag "tag_json_obj", not on MySingleton's
        // queue.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /** The phone's device id in a SIM slot, "" when the platform gives none or denies it. */
    private String imei(int slot) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26. On older releases id stays null and the method
            // returns "", for example on API 25 for both slots. A slot the phone lacks may also
            // yield null and then "".
            String id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei(slot) : null;
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * What the session keeps in place of the password: a PBKDF2 hash salted with the e-mail.
     * GantiPasswordActivity checks the old password against it and stores the new one the same way.
     */
    static String passwordHash(String email, String password) {
        try {
            // 10000 iterations and a 256-bit key give 32 bytes, which Base64 without line breaks
            // turns into a 44-character string. The same e-mail and password always give the same
            // string, and that is what allows a later comparison.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), email.getBytes("UTF-8"), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            // A missing algorithm or charset becomes an unchecked exception: callers get no
            // fallback value and must not expect one.
            throw new IllegalStateException(e);
        }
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

    private boolean validatePassword() {
        // Not trimmed: a password made only of spaces passes this check.
        if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("Password is empty");
            requestFocus(etPassword);
            return false;
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        // The whole string must match the platform's e-mail pattern, not just a part of it.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void requestFocus(View view) {
        // The soft keyboard is forced open only when the field actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Back leaves the app: every screen of the task is finished, so it does not return to a
     * screen of the session that was just closed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAffinity();
            // Returning true consumes the key, so the default back handling does not run after
            // finishAffinity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
