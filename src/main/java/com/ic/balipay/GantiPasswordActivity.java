/*
 * Lets a signed‑in user change their password. The old, new and confirmation fields are validated
 * as the user types, and again in order when the button is pressed. The typed old password is
 * hashed with LoginActivity.passwordHash and the session email, then compared with the hash kept
 * in the session preferences. If they match, the new password and email are posted to the server.
 * A response containing "success" stores the new hash in the same preferences and opens the
 * profile screen.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GantiPasswordActivity extends AppCompatActivity {

    final String LOG="GantiPassword";
    SharedPreferences pref;
    /**
     * Created once in onCreate and used later by the network callback to save the new hash.
     */
    SharedPreferences.Editor editor;

    TextInputLayout
            input_layout_password_lama,input_layout_password_baru,
            input_layout_password_baru2;

    Button btnUpdate;
    EditText
            etPasswordLama,etPasswordBaru, etPasswordBaru2;
    /**
     * password holds the stored hash read at creation; txtpassword is refreshed by each run of
     * validatePasswordBaru.
     */
    String
            email,txtpassword, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ganti_password);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Same blocking dialog as elsewhere: its only button restarts the activity, and onCreate
        // keeps running beneath it.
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

        pref = getSharedPreferences(getString(R.string.session),MODE_PRIVATE);
        editor = pref.edit();

        Log.d(LOG, pref.getString("email",""));

        email = pref.getString("email","");
        password=pref.getString("password","");

        input_layout_password_lama    = (TextInputLayout) findViewById(R.id.input_layout_password_lama);
        input_layout_password_baru    = (TextInputLayout) findViewById(R.id.input_layout_password_baru);
        input_layout_password_baru2   = (TextInputLayout) findViewById(R.id.input_layout_password_baru2);

        etPasswordLama       = (EditText)    findViewById(R.id.etPasswordLama);
        etPasswordBaru       = (EditText)    findViewById(R.id.etPasswordBaru);
        etPasswordBaru2       = (EditText)    findViewById(R.id.etPasswordBaru2);


        // Each watcher re‑runs the validator for its own field after every edit, so errors appear
        // and clear while typing.
        etPasswordLama.addTextChangedListener(new MyTextWatcher(etPasswordLama));
        etPasswordBaru.addTextChangedListener(new MyTextWatcher(etPasswordBaru));
        etPasswordBaru2.addTextChangedListener(new MyTextWatcher(etPasswordBaru2));
        btnUpdate            = (Button)      findViewById(R.id.btnUpdate);


        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked in field order; the first failure stops the handler and leaves focus on
                // that field.
                if(!validatePasswordLama()){
                    return;
                }
                if(!validatePasswordBaru()){
                    return;
                }
                if(!validatePasswordBaru2()){
                    return;
                }

                // Hashes the untrimmed old password together with the email. A mismatch only shows
                // a toast and sends nothing.
                if(!password.equals(LoginActivity.passwordHash(email, etPasswordLama.getText().toString()))) {
                    Toast.makeText(GantiPasswordActivity.this, "Old Password, False", Toast.LENGTH_SHORT).show();
                }else{

                    HashMap<String, String> data = new HashMap<String, String>();
                    // Sent as typed; hashing happens locally and only after the server reports
                    // success.
                    data.put("txtPassword", etPasswordBaru.getText().toString());
                    data.put("txtUser", email);
                    data.put("mobile", "android");

                    AsyncResponse respon = new AsyncResponse() {
                        @Override
                        public void processFinish(String result) {
                            Log.d("GantiPassword", result);

                            // Any response body containing "success" counts as success; otherwise
                            // the stored hash is left as it was.
                            if (result.contains("success")) {

                                // Hashed from the field's text at callback time and saved
                                // asynchronously. Later old‑password checks in the app compare
                                // against this value.
                                editor.putString("password", LoginActivity.passwordHash(email, etPasswordBaru.getText().toString()));
                                editor.apply();

                                Toast.makeText(GantiPasswordActivity.this,
                                        "Success, Change Password", Toast.LENGTH_SHORT).show();

                                // Opens the profile screen on top without finishing this one.
                                Intent intent = new Intent(GantiPasswordActivity.this, ProfilUser.class);
                                startActivity(intent);


                            } else {
                                Toast.makeText(GantiPasswordActivity.this, "Failed, Check Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    PostResponseAsyncTask task =
                            new PostResponseAsyncTask(GantiPasswordActivity.this,
                                    data, respon);
                    task.execute("http://pay-host.example/ic/pay-android/update_password.php");


                }


            }
        });
    }

    //validation Password
    private boolean validatePasswordLama() {

        // Checks run in order: blank, then length, then pattern. For example, "abcdefgh" passes
        // the length check but fails the pattern because it has no digit or uppercase letter.
        String text = etPasswordLama.getText().toString().trim();
        if (text.isEmpty()) {
            input_layout_password_lama.setError("Blank Password");
            requestFocus(etPasswordLama);
            return false;
        }
        else if (text.length() < 8) {
            input_layout_password_lama.setError("Password is at least 8 characters !");
            requestFocus(etPasswordLama);
            return false;

        }
        else if (!isValidPassword(text)) {
            input_layout_password_lama.setError("Password must have 1 number, 1 uppercase letter !");
            requestFocus(etPasswordLama);
            return false;
        }
        else {
            input_layout_password_lama.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePasswordBaru() {

        // Assigns the trimmed new password to a field instead of a local variable.
        txtpassword   = etPasswordBaru.getText().toString().trim();
        if (txtpassword.isEmpty()) {
            input_layout_password_baru.setError("Blank Password");
            requestFocus(etPasswordBaru);
            return false;
        }
        else if (txtpassword.length() < 8) {
            input_layout_password_baru.setError("Password is at least 8 characters !");
            requestFocus(etPasswordBaru);
            return false;

        }
        else if (!isValidPassword(txtpassword)) {
            input_layout_password_baru.setError("Password must have 1 number, 1 uppercase letter !");
            requestFocus(etPasswordBaru);
            return false;
        }
        else {
            input_layout_password_baru.setErrorEnabled(false);
        }

        return true;
    }

    private boolean validatePasswordBaru2(){
        String text = etPasswordBaru2.getText().toString().trim();
        // Equality is checked first, with the confirmation trimmed and the new field untrimmed. So
        // a blank confirmation next to a filled new password reports "not the same" rather than
        // "Blank Password".
        if(!text.equals(etPasswordBaru.getText().toString())){
            input_layout_password_baru2.setError("Password is not the same");
            requestFocus(etPasswordBaru2);
            return false;
        }
        else if (text.isEmpty()) {
            input_layout_password_baru2.setError("Blank Password");
            requestFocus(etPasswordBaru2);
            return false;
        }
        else if (text.length() < 8) {
            input_layout_password_baru2.setError("Password is at least 8 characters");
            requestFocus(etPasswordBaru2);
            return false;

        }
        else if (!isValidPassword(text)) {
            input_layout_password_baru2.setError("The password must have 1 number, 1 uppercase letter");
            requestFocus(etPasswordBaru2);
            return false;
        }
        else {
            input_layout_password_baru2.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The two lookaheads each need a digit and an uppercase letter somewhere, and .{8,} needs at
     * least 8 characters. "Password1" matches; "password1" fails. Static so other classes can call
     * it.
     */
    public static boolean isValidPassword(String password) {
        Pattern pattern;
        Matcher matcher;
        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z]).{8,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();
    }


    private void requestFocus(View view) {
        // The soft keyboard is forced visible only if the view accepted focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns the MD5 digest of the string's bytes in the platform default charset, as lowercase
     * hex. Returns null only if MD5 is unavailable.
     */
    private String md5(String s) {

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder(messageDigest.length * 2);
            for (byte b : messageDigest) {
                // Masking with 0xf0 before shifting drops the sign bits, so byte 0xAB yields 'a'
                // then 'b', giving two digits per byte.
                hexString.append(Character.forDigit((b & 0xf0) >> 4, 16));
                hexString.append(Character.forDigit(b & 0xf, 16));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Each instance is bound to one field and runs only that field's validator.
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
            // Views with any other id do nothing.
            switch (view.getId()) {
                case R.id.etPasswordLama:
                    validatePasswordLama();
                    break;
                case R.id.etPasswordBaru:
                    validatePasswordBaru();
                    break;
                case R.id.etPasswordBaru2:
                    validatePasswordBaru2();
                    break;
            }
        }
    }
}
