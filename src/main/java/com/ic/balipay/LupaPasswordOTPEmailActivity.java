/*
 * Completes a password reset: the user enters the emailed OTP and a new password twice. These are
 * posted, with the email received from LupaPasswordActivity, to the reset-check service. Checks
 * run in a fixed order, OTP then new password then confirmation, and stop at the first failure
 * with an error on that field. If the JSON reply's status contains 200, the server message is
 * toasted and LoginActivity opens. Any other status only toasts the message, and an unparseable
 * reply toasts a generic failure. Back opens LupaPasswordActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LupaPasswordOTPEmailActivity extends AppCompatActivity {
    final String LOG = LupaPasswordOTPEmailActivity.class.getSimpleName();
    EditText etValidasiOTP, etPasswordBaru, etPasswordBaru2;
    TextView tvPesan, tvPesanOTP;
    Button btnOK;
    /**
     * getEmail holds the KirimEmail extra shown in the prompt and sent with the reset request.
     */
    String getEmail, otp;
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_password_otpemail);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (!ConnectivityHelper.isConnectedToNetwork(LupaPasswordOTPEmailActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LupaPasswordOTPEmailActivity.this);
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

        Bundle extras = getIntent().getExtras();
        // Without extras, the forgot-password screen is started but this activity is not finished.
        // Setup therefore continues with getEmail still null, which the prompt shows as null.
        if (extras != null){
            getEmail = (String)extras.get("KirimEmail");
        } else {
            Toast.makeText(this,"Failed, Forgot OTP Email Password Page",Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(LupaPasswordOTPEmailActivity.this, LupaPasswordActivity.class);
            startActivity(intent);
        }

        etValidasiOTP = (EditText)findViewById(R.id.etValidasiOTP);
        tvPesan = (TextView) findViewById(R.id.tvPesan);
        tvPesanOTP = (TextView) findViewById(R.id.tvPesanOTP);
        // The prompt embeds getEmail so the user sees which address received the code.
        tvPesanOTP.setText("We have sent OTP code to your email "+getEmail+" ,Please input the code in the box below");
        btnOK = (Button)findViewById(R.id.btnOK);

        etPasswordBaru = (EditText)findViewById(R.id.etPasswordBaru);
        etPasswordBaru2 = (EditText)findViewById(R.id.etPasswordBaru2);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each validator sets its own field error, so this order decides which message the
                // user sees first.
                if(!validateOTP()){
                    return;
                }
                if(!validatePasswordBaru()){
                    return;
                }
                if(!validatePasswordBaru2()){
                    return;
                }

                HashMap<String, String> data = new HashMap<>();
                // The OTP and password are sent as typed and untrimmed, while validation looked at
                // trimmed copies.
                data.put("email",getEmail);
                data.put("otp",""+etValidasiOTP.getText().toString());
                data.put("password",etPasswordBaru.getText().toString());
                new PostResponseAsyncTask(LupaPasswordOTPEmailActivity.this, data, new AsyncResponse() {
                    @Override
                    public void processFinish(String output) {

                        Log.d(LOG, output);

                        try {
                            JSONObject obj = new JSONObject(output.toString());
                            String status = obj.getString("status");
                            String message = obj.getString("message");

                            // Success is any status containing 200; LoginActivity starts on top
                            // without this screen being finished.
                            if (status.contains("200")){
                                Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(LupaPasswordOTPEmailActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            else{
                                Toast.makeText(getApplicationContext(),""+message,Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // Missing status or message keys, or a non-JSON reply, end here with a
                            // generic failure toast.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),"Failed to reset password, please try again",Toast.LENGTH_LONG).show();
                        }
                    }
                }).execute("https://auth.example/app/api/v1/auth/check-forgot-password");
            }
        });

    }
    /**
     * The text is trimmed first, so only inner spaces are rejected: 1234 with surrounding spaces
     * passes, while 12 34 fails. The space test runs before the empty test, and an empty string
     * never trips it.
     */
    private boolean validateOTP() {
        String kodeOtp = etValidasiOTP.getText().toString().trim();

        if (kodeOtp.contains(" ")) {
            etValidasiOTP.setError("No spaces allowed");
            return false;
        }
        else if (kodeOtp.isEmpty()) {
            etValidasiOTP.setError("Empty OTP Code");
            return false;
        }
        return true;
    }

    /**
     * Empty, length and format are checked in turn, so the most basic problem is reported first.
     * The length test gives its own message before the regex, which also demands eight characters.
     */
    private boolean validatePasswordBaru() {
        String passwordBaru = etPasswordBaru.getText().toString().trim();

        if (passwordBaru.isEmpty()) {
            etPasswordBaru.setError("Password is empty");
            requestFocus(etPasswordBaru);
            return false;
        }
        else if (passwordBaru.length() < 8) {
            etPasswordBaru.setError("Password minimum 8 characters");
            requestFocus(etPasswordBaru);
            return false;
        }
        else if (!isValidPassword(passwordBaru)) {
            etPasswordBaru.setError("Password must contain 1 number, 1 uppercase letter, 1 lowercase letter, 1 special symbol @#$%^&+=");
            requestFocus(etPasswordBaru);
            return false;
        }
        return true;
    }

    private boolean validatePasswordBaru2() {
        String passwordBaru2 = etPasswordBaru2.getText().toString().trim();

        // Equality is checked first against the raw, untrimmed first field, so a first entry with
        // surrounding spaces never matches the trimmed confirmation. For example, Passw0rd@
        // followed by a space fails against Passw0rd@.
        if (!passwordBaru2.equals(etPasswordBaru.getText().toString())) {
            etPasswordBaru2.setError("Passwords are not the same");
            requestFocus(etPasswordBaru2);
            return false;
        }else if (passwordBaru2.isEmpty()) {
            etPasswordBaru2.setError("Password is empty");
            requestFocus(etPasswordBaru2);
            return false;
        } else if (passwordBaru2.length() < 8) {
            etPasswordBaru2.setError("Password minimum 8 characters");
            requestFocus(etPasswordBaru2);
            return false;
        } else if (!isValidPassword(passwordBaru2)) {
            etPasswordBaru2.setError("Password must contain 1 number, 1 uppercase letter, 1 lowercase letter, 1 special symbol @#$%^&+=");
            requestFocus(etPasswordBaru2);
            return false;
        }
        return true;
    }
    public static boolean isValidPassword(String data) {
        // Needs a digit, a lowercase letter, an uppercase letter, one of @#$%^&+=, no whitespace
        // and at least eight characters: Passw0rd@ matches, while Password1 fails for lack of a
        // symbol.
        Pattern pw = Pattern.compile("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[@#$%^&+=])(?=\\S+$).{8,}$");
        Matcher mat = pw.matcher(data);
        boolean matchFound = mat.matches();

        return matchFound;
    }
    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus really moved to the view.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // LupaPasswordActivity is started, and the event still goes to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent myIntent = new Intent(this, LupaPasswordActivity.class);
            startActivity(myIntent);
        }
        return super.onKeyDown(keyCode, event);
    }
}
