/*
 * Sets a new PIN once the OTP screen has verified the user's codes. It reads the email and phone
 * number from the session preferences and the two codes from the launching Intent's extras. It
 * then checks that both PIN fields hold the same value of at least six characters and posts the
 * new PIN. Only when that reply contains "success" does it post a second request carrying both
 * codes, the PIN and the contact details; after that reply it returns to the profile screen. If
 * the activity is started without extras, it goes straight to the profile screen.
 */
package com.ic.cashless;

import android.content.Context;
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

import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.ProfilUser;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class LupaPinActivity extends AppCompatActivity {

    Button btnUpdate;
    EditText etPinBaru, etPinBaru2;
    TextInputLayout input_layout_pin_baru, input_layout_pin_baru2;

    SharedPreferences pref;
    final String LOG = LupaPinActivity.class.getSimpleName();
    /**
     * These are contact details read from the session in onCreate, plus the two codes handed over
     * by the OTP screen, which are sent only with the second request.
     */
    String telepon,email,name,getOTPEmail,getOTPSMS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lupa_pin);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // When offline, a dialog that cannot be cancelled offers only a retry, which finishes this
        // activity and restarts it with its original Intent. The setup below still runs while the
        // dialog is showing.
        if (!ConnectivityHelper.isConnectedToNetwork(LupaPinActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LupaPinActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(this.getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        Log.d(LOG, pref.getString("telepon",""));

        // These values are sent as request fields: the email identifies the user in the PIN
        // update, and both the email and the phone number are repeated in the second request.
        email = pref.getString("email","");
        telepon = pref.getString("telephone_number","");
        name = pref.getString("name","");

        Bundle i = getIntent().getExtras();

        // The codes are needed by the second request. Without any extras there is nothing to
        // submit, so the activity goes to the profile screen and returns before any views are
        // wired.
        if (i != null){
            getOTPEmail = (String) i.get("KirimOTPEmail");
            getOTPSMS = (String) i.get("KirimOTPSMS");
        }else {
            Toast.makeText(LupaPinActivity.this, "Failed,. Go to New Pin Page", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(LupaPinActivity.this, ProfilUser.class));
            finish();
            return;
        }

        input_layout_pin_baru = (TextInputLayout) findViewById(R.id.input_layout_pin_baru);
        input_layout_pin_baru2 = (TextInputLayout) findViewById(R.id.input_layout_pin_baru2);
        etPinBaru = (EditText) findViewById(R.id.etPinBaru);
        etPinBaru2 = (EditText) findViewById(R.id.etPinBaru2);

        // Each watcher revalidates its own field on every edit, so errors appear and clear while
        // the user types.
        etPinBaru.addTextChangedListener(new MyTextWatcher(etPinBaru));
        etPinBaru2.addTextChangedListener(new MyTextWatcher(etPinBaru2));


        btnUpdate = (Button) findViewById(R.id.btnUpdate);

        btnUpdate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                // The two checks run in order and stop at the first failure, which leaves that
                // failure's error shown on its field.
                if (!validatePinBaru()) {
                    return;
                }

                if (!validatePinBaru2()) {
                    return;
                }

                // The button is disabled before sending so a second tap cannot start another
                // update. It is re-enabled only when the update reply is a failure and stays
                // disabled after success.
                btnUpdate.setEnabled(false);

                HashMap<String, String> postData = new HashMap<>();
                postData.put("txtPin", etPinBaru.getText().toString());
                postData.put("txtUser", email);
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(LupaPinActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Any reply text containing "success" counts as success; the reply is not
                        // parsed any further.
                        if (s.contains("success")) {
                            HashMap<String, String> postData = new HashMap<>();
                            postData.put("txtOTPEmail", getOTPEmail);
                            postData.put("txtOTPSms", getOTPSMS);
                            postData.put("txtPinBaru", etPinBaru.getText().toString());
                            postData.put("txtEmail", email);
                            postData.put("txtSms", telepon);
                            postData.put("mobile", "android");

                            // This request runs only after the update succeeded. Its reply is
                            // logged but not inspected, so the success toast and the move to the
                            // profile screen follow whatever text comes back.
                            PostResponseAsyncTask task = new PostResponseAsyncTask(LupaPinActivity.this, postData, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    Toast.makeText(LupaPinActivity.this, "Success, New Pin", Toast.LENGTH_SHORT).show();
                                    Intent i = new Intent(LupaPinActivity.this, ProfilUser.class);
                                    startActivity(i);
                                }
                            });
                            task.execute("https://backend.example/ic/gfa-android/v10/insert_log_lupapin.php");

                        } else {
                            Toast.makeText(LupaPinActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                            btnUpdate.setEnabled(true);
                        }
                    }
                });
                task.execute("https://backend.example/ic/gfa-android/v10/update_user_pin.php");
            }
        });


    }


    /**
     * Routes afterTextChanged to the validator of the field this watcher was built for, matched by
     * view id.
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

                case R.id.etPinBaru:
                    validatePinBaru();
                    break;

                case R.id.etPinBaru2:
                    validatePinBaru2();
                    break;
            }
        }
    }




    /**
     * The input is trimmed first, so a PIN made only of spaces counts as blank. Empty input is
     * rejected, then anything shorter than six characters; longer input passes this check. On
     * success the error area is cleared.
     */
    private boolean validatePinBaru() {
        String input = etPinBaru.getText().toString().trim();
        if (input.isEmpty()) {
            input_layout_pin_baru.setError("Blank New Pin");
            requestFocus(etPinBaru);
            return false;
        }
        if(input.length()<6){
            input_layout_pin_baru.setError("The pin must be 6 digits");
            requestFocus(etPinBaru);
            return false;
        }
        input_layout_pin_baru.setErrorEnabled(false);

        return true;
    }

    /**
     * The match check runs before the empty and length checks. For example, a first PIN of
     * "123456" with an empty retype shows "Pin not same", not the blank message. When both fields
     * are empty they match, so the blank message shows instead.
     */
    private boolean validatePinBaru2() {
        String input = etPinBaru2.getText().toString().trim();
        if (!input.equals(etPinBaru.getText().toString())) {
            input_layout_pin_baru2.setError("Pin not same");
            requestFocus(etPinBaru2);
            return false;
        }

        if (input.isEmpty()) {
            input_layout_pin_baru2.setError("Blank Retype New Pin");
            requestFocus(etPinBaru2);
            return false;
        }
        if(input.length()<6){
            input_layout_pin_baru2.setError("The pin must be 6 digits");
            requestFocus(etPinBaru2);
            return false;
        }
        input_layout_pin_baru2.setErrorEnabled(false);

        return true;
    }


    /**
     * Forces the soft keyboard visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Hashes the string's bytes, in the platform default charset, with MD5 and returns lowercase
     * hex. Returns null if the MD5 algorithm is unavailable.
     */
    private String md5(String s) {
        MessageDigest digest;
        try
        {
            digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(s.getBytes());
            byte[] hash = digest.digest();
            int len = hash.length;
            // Each byte becomes two hex digits, so the capacity is twice the hash length: 16 MD5
            // bytes give 32 characters.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // The high nibble comes first, then the low one: byte 0x3A gives '3' then 'a'.
                // Masking with 0xf0 before the shift drops the sign extension of negative bytes,
                // keeping the digit within 0 to 15.
                sb.append(Character.forDigit((hash[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(hash[i] & 0x0f, 16));
            }
            return sb.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent KEvent) {
        switch(keyCode) {
            // Back opens the profile screen, and the key event still goes on to the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(LupaPinActivity.this, ProfilUser.class));
                break;
        }

        return super.onKeyDown(keyCode, KEvent);
    }
}
