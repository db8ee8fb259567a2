/*
 * Starts a forgot-password flow: the user enters an email, which is checked locally and then
 * posted with an app code to the forgot-password service. If the JSON reply's status contains 200,
 * LupaPasswordOTPEmailActivity opens with the trimmed email as the KirimEmail extra. Other replies
 * show the server message, and an unparseable reply shows a generic failure toast. Back opens
 * LoginActivity. The screen also draws a six-digit code and offers a password-format check as a
 * static helper.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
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

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LupaPasswordActivity extends AppCompatActivity {
    final String LOG = LupaPasswordActivity.class.getSimpleName();
    EditText etEmail;
    Button btnOK;
    /**
     * Six digits with leading zeros: nextInt(1000000) keeps the value in 0 to 999999, and a draw
     * of 4217 becomes 004217.
     */
    String generatedOTP;
    Random random;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_password);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The dialog cannot be dismissed and its button restarts this activity; setup below still
        // runs meanwhile.
        if (!ConnectivityHelper.isConnectedToNetwork(LupaPasswordActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LupaPasswordActivity.this);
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
        etEmail = (EditText) findViewById(R.id.etEmail);
        btnOK = (Button) findViewById(R.id.btnOK);

        random = new SecureRandom();
        generatedOTP = String.format("%06d", random.nextInt(1000000));

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation sets the field error and focuses the field, so the request is only
                // sent for a non-empty, well-formed address.
                if(!validateEmail()){
                    return;
                }

                final HashMap<String, String> data = new HashMap<>();
                // The trimmed field text is sent, matching the value validateEmail checked.
                data.put("email", etEmail.getText().toString().trim());
                data.put("code_app", "BALIPAY");
                new PostResponseAsyncTask(LupaPasswordActivity.this, data, new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {
                        Log.d(LOG, "forgot:" + output);

                        try {
                            // A reply without status or message, or one that is not JSON, throws
                            // JSONException and ends in the generic toast.
                            JSONObject obj = new JSONObject(output.toString());
                            String status = obj.getString("status");
                            String message = obj.getString("message");
                            // contains is used rather than equals, so any status string that
                            // includes 200 counts as success.
                            if (status.contains("200")) {
                                Intent intent = new Intent(LupaPasswordActivity.this, LupaPasswordOTPEmailActivity.class);
                                intent.putExtra("KirimEmail",etEmail.getText().toString().trim());
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Request failed, please try again",Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute("https://auth.example/app/api/v1/auth/forgot-password");
            }

        });

    }
    /**
     * Empty is tested before format so each case gets its own error; both failures move focus and
     * the keyboard to the field.
     */
    private boolean validateEmail() {
        String email = etEmail.getText().toString().trim();

        if (email.isEmpty()) {
            etEmail.setError("Email is empty");
            requestFocus(etEmail);
            return false;
        }
        else if (!isValidEmail(email)) {
            etEmail.setError("Email is invalid");
            requestFocus(etEmail);
            return false;
        }
        return true;
    }

    private static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidPassword(String data) {
        // Requires at least eight characters including one digit and one uppercase letter, with
        // any other characters allowed: Abcdefg1 matches, while abcdefg1 fails for lack of an
        // uppercase letter.
        Pattern pw = Pattern.compile("^(?=.*[0-9])(?=.*[A-Z]).{8,}$");
        Matcher mat = pw.matcher(data);
        boolean matchFound = mat.matches();

        return matchFound;
    }
    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus actually moved to the view.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // LoginActivity is started, but the event is not consumed here and still goes to the
        // default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myIntent = new Intent(this, LoginActivity.class);
            startActivity(myIntent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
