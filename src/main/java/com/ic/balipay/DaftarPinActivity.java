/*
 * Takes a new PIN of at least six characters twice and validates the pair while the user types and
 * again on the update button. Only then does it post the first entry to the add-pin endpoint, with
 * the stored token as a bearer header. The request goes through the shared AppSingleton queue as a
 * single 60-second attempt, with a loading dialog shown meanwhile. An authentication failure or
 * the back key wipes every session preference and returns to LoginActivity.
 */
package com.ic.balipay;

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
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.widget.loadingDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the account PIN after registration, using the email and token_b stored in the session
 * preferences. On success, status_pin "1" is saved and MainActivity opens.
 */
public class DaftarPinActivity extends AppCompatActivity {

    final String LOG = DaftarPinActivity.class.getSimpleName();

    /**
     * pref and editor point at the same session file. editor is taken again from pref.edit()
     * before each clear, so each clear starts from a new editor.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Read once in onCreate from the session, with an empty default when a key is absent. token_b
     * goes into the Authorization header; email is not sent with the request.
     */
    String token_b, email;

    TextInputLayout input_layout_pin_baru, input_layout_pin_baru2;
    EditText etPinBaru, etPinBaru2;
    Button btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_pin);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean isOnline = ConnectivityHelper.isConnectedToNetwork(DaftarPinActivity.this);
        // The offline dialog cannot be cancelled, and its button restarts this activity with the
        // same intent so the check runs again; setup below still continues.
        if(!isOnline){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    DaftarPinActivity.this.finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        Log.d(LOG, pref.getString("email", ""));

        email = pref.getString("email", "");
        token_b = pref.getString("token_b", "");

        input_layout_pin_baru = findViewById(R.id.input_layout_pin_baru);
        input_layout_pin_baru2 = findViewById(R.id.input_layout_pin_baru2);

        etPinBaru = findViewById(R.id.etPinBaru);
        etPinBaru2 = findViewById(R.id.etPinBaru2);
        // Each field gets its own watcher, so typing re-runs only that field's validator.
        etPinBaru.addTextChangedListener(new MyTextWatcher(etPinBaru));
        etPinBaru2.addTextChangedListener(new MyTextWatcher(etPinBaru2));

        btnUpdate = findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first field is checked before the confirmation field, and updatePin runs
                // only when both pass.
                if (!validatePinBaru()) { return; }
                if (!validatePinBaru2()) { return; }

                updatePin();
            }
        });
    }

    /**
     * Posts the PIN while a loading dialog is shown. A status containing 200 records the PIN and
     * opens MainActivity; any other status, or a reply that cannot be parsed, only shows a toast
     * and leaves the user here.
     */
    private void updatePin(){

        final loadingDialog loadingDialog = new loadingDialog(DaftarPinActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest request = new StringRequest(Request.Method.POST, "https://apiweb.provider.example/apiweb/api/v1/user/add-pin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    String status = jObj.getString("status");
                    String message = jObj.getString("message");

                    if (status.contains("200")) {
                        Toast.makeText(getApplicationContext(),"" + message, Toast.LENGTH_LONG).show();

                        // status_pin "1" records that a PIN is set. apply() writes in the
                        // background, while MainActivity starts at once.
                        editor.putString("status_pin", "1");
                        editor.apply();

                        Intent intent = new Intent (DaftarPinActivity.this, MainActivity.class);
                        startActivity(intent);

                    } else {
                        Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // Placed after the try/catch, so the dialog is dismissed alike for success, a
                // rejected status and a parse failure.
                loadingDialog.dismisDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingDialog.dismisDialog();

                // In Volley, NoConnectionError extends NetworkError, so it is tested before the
                // NetworkError branch. An auth failure clears every session key with commit, which
                // writes synchronously, before LoginActivity opens.
                if(error instanceof TimeoutError || error instanceof NoConnectionError){
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if(error instanceof AuthFailureError) {
                    editor = pref.edit();
                    editor.clear();
                    editor.commit();

                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(intent);

                    Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                } else if(error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if(error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if(error instanceof ParseError){
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> customHeaders = new HashMap<>();
                customHeaders.put("Authorization", "Bearer " + token_b);

                return customHeaders;
            }

            @Override
            protected Map<String, String>getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("pin", ""+ etPinBaru.getText().toString());

                return params;
            }
        };
        // A 60000 ms timeout with 0 retries means a single attempt; a timeout reaches the error
        // listener as TimeoutError.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, "tag_json_obj");
    }

    /**
     * Only emptiness and a minimum length are checked on the trimmed text: five characters fail,
     * and six or more pass whatever they contain.
     */
    private boolean validatePinBaru() {
        String pinbaru = etPinBaru.getText().toString().trim();

        if (pinbaru.isEmpty()) {
            input_layout_pin_baru.setError("Pin BaliPay Account Empty");
            requestFocus(etPinBaru);
            return false;
        } else if(pinbaru.length()<6){
            input_layout_pin_baru.setError("Pin BaliPay Account must be 6 digits");
            requestFocus(etPinBaru);
            return false;
        }
        else {
            input_layout_pin_baru.setErrorEnabled(false);
        }
        return true;
    }

    private boolean validatePinBaru2() {
        String pinbaru2 = etPinBaru2.getText().toString().trim();

        // The mismatch is tested first, against the untrimmed first field. So 123456 followed by
        // 12345 reports not same rather than the length error, and two empty fields are equal and
        // fall through to the empty error.
        if (!pinbaru2.equals(etPinBaru.getText().toString())) {
            input_layout_pin_baru2.setError("Pin BaliPay Account not same");
            requestFocus(etPinBaru2);
            return false;
        }
        else if (pinbaru2.isEmpty()) {
            input_layout_pin_baru2.setError("Pin BaliPay Account Empty");
            requestFocus(etPinBaru2);
            return false;
        } else if(pinbaru2.length()<6){
            input_layout_pin_baru2.setError("Pin BaliPay Account must be 6 digits");
            requestFocus(etPinBaru2);
            return false;
        }
        else {
            input_layout_pin_baru2.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Hashes input's bytes in the default charset with MD5 and writes each digest byte as two
     * lowercase hex digits, high nibble first. For 0xA3, (0xA3 & 0xF0) >> 4 = 10 gives a, and 0xA3
     * & 0x0F = 3 gives 3. The 16-byte digest yields 32 characters, matching the builder capacity
     * of length << 1, and null is returned if MD5 is unavailable.
     */
    private String md5(String input) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(input.getBytes());
            byte[] byteArray = md.digest();
            StringBuilder strbuf = new StringBuilder(byteArray.length << 1);
            {
                for (int i = 0, len = byteArray.length; (i < len); i++) {
                    int b = byteArray[i] & 0xF0;
                    b >>= 4;
                    strbuf.append(Character.forDigit(b, 16));
                    b = byteArray[i] & 0x0F;
                    strbuf.append(Character.forDigit(b, 16));
                }
                digest = strbuf.toString();
            }
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back wipes every session preference synchronously and opens LoginActivity; super still
        // runs afterwards, so the default back handling also applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            editor = pref.edit();
            editor.clear();
            editor.commit();
            startActivity(new Intent(this, LoginActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-validates the field it was built for after every edit, so errors appear and clear while
     * typing. Editing the first PIN does not re-run the confirmation check; that waits for the
     * next edit of the confirmation field or for the button.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etPinBaru:
                    validatePinBaru();
                    break;
                case R.id.etPinBaru2:
                    validatePinBaru2();
                    break;
            }
        }
    }
}
