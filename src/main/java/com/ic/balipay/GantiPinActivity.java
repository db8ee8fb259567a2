/*
 * Lets a signed-in user change their PIN. Three fields are checked as the user types and again
 * when the button is tapped. The old PIN is then confirmed against a server endpoint, and only if
 * that reply contains "success" does a second request send the new PIN. The user is the email read
 * from the session preferences in onCreate, and the button handler reuses it for both requests.
 * The update request is built inside the check request's callback, so the new PIN is sent only
 * after the old one is accepted.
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

import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class GantiPinActivity extends AppCompatActivity {
    final String LOG = GantiPinActivity.class.getSimpleName();

    SharedPreferences pref;

    TextInputLayout input_layout_pin_lama, input_layout_pin_baru, input_layout_pin_baru2;
    EditText etPinLama, etPinBaru, etPinBaru2;
    Button btnUpdate;
    /**
     * Session user sent as txtUser in both requests; it is an empty string when no email is stored
     * in the preferences.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ganti_pin);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No network: offer to restart this screen
        if (!ConnectivityHelper.isConnectedToNetwork(GantiPinActivity.this)) {
            // The dialog can't be cancelled, so TRY AGAIN is its only button. It finishes this
            // activity and relaunches it with the same intent to repeat the check, while the rest
            // of onCreate still runs behind the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GantiPinActivity.this);
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder
                    .setMessage("Check your internet connection and try again ?")
                    .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            startActivity(getIntent());

                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        // Reads the preferences file named by the session string resource, the one that holds the
        // logged-in user's email.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);

        Log.d(LOG, pref.getString("email",""));

        email = pref.getString("email","");

        input_layout_pin_lama = (TextInputLayout) findViewById(R.id.input_layout_pin_lama);
        input_layout_pin_baru = (TextInputLayout) findViewById(R.id.input_layout_pin_baru);
        input_layout_pin_baru2 = (TextInputLayout) findViewById(R.id.input_layout_pin_baru2);

        etPinLama = (EditText) findViewById(R.id.etPinLama);
        etPinBaru = (EditText) findViewById(R.id.etPinBaru);
        etPinBaru2 = (EditText) findViewById(R.id.etPinBaru2);

        // Each watcher is bound to its own field, so typing re-runs only that field's validator
        // and its error message updates live.
        etPinLama.addTextChangedListener(new MyTextWatcher(etPinLama));
        etPinBaru.addTextChangedListener(new MyTextWatcher(etPinBaru));
        etPinBaru2.addTextChangedListener(new MyTextWatcher(etPinBaru2));

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validating pin.
                if (!validatePinLama())
                    return;

                // Validating pin.
                if (!validatePinBaru())
                    return;

                // Validating pin.
                if (!validatePinBaru2())
                    return;

                // Reached only when all three validators pass, since each failure returns early
                // and moves focus to the failing field. The check request carries the typed old
                // PIN and the session user.
                final HashMap<String, String> hashMapCekPin = new HashMap<>();
                hashMapCekPin.put("txtPin", etPinLama.getText().toString());
                hashMapCekPin.put("txtUser", email);

                // The callback receives the server's reply text; PostResponseAsyncTask is given
                // this activity as its context.
                PostResponseAsyncTask taskCekPin = new PostResponseAsyncTask(GantiPinActivity.this, hashMapCekPin, new AsyncResponse() {
                    @Override
                    public void processFinish(String cekPinData) {

                        Log.d(LOG, cekPinData);

                        // This is a substring test, so any reply text that contains success
                        // anywhere is treated as an accepted old PIN.
                        if (cekPinData.contains("success")) {

                            // The new PIN is read when the check reply arrives, not when the
                            // button was tapped, so any edit made in between is what gets sent.
                            final HashMap<String, String> hashMapUpdatePin = new HashMap<>();
                            hashMapUpdatePin.put("txtPin", etPinBaru.getText().toString());
                            hashMapUpdatePin.put("txtUser", email);
                            // mobile=android goes only with the update request, not with the PIN
                            // check.
                            hashMapUpdatePin.put("mobile", "android");

                            PostResponseAsyncTask taskUpdatePin = new PostResponseAsyncTask(GantiPinActivity.this, hashMapUpdatePin, new AsyncResponse() {
                                @Override
                                public void processFinish(String updatePinData) {

                                    Log.d(LOG, updatePinData);

                                    // The same substring rule decides whether the update
                                    // succeeded.
                                    if(updatePinData.contains("success")){
                                        Toast.makeText(GantiPinActivity.this, "Success, Change Pin BaliPay Account", Toast.LENGTH_SHORT).show();

                                        // ganti ke main activity
                                        Intent intent=new Intent(GantiPinActivity.this,MainActivity.class);
                                        // This activity is not finished here, so it stays on the
                                        // back stack beneath MainActivity.
                                        startActivity(intent);
                                    }else{
                                        Toast.makeText(GantiPinActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                            taskUpdatePin.execute("https://backend.example/ic/balipay-android/update_user_pin.php");
                        } else {
                            // Wrong old PIN: no update request is made and the button is enabled
                            // again for another try.
                            Toast.makeText(GantiPinActivity.this, "Pin Salah", Toast.LENGTH_SHORT).show();
                            btnUpdate.setEnabled(true);
                        }

                    }
                });
                taskCekPin.execute("https://backend.example/ic/balipay-android/cek_user_pin.php");

            }
        });

    }

    /**
     * Forwards afterTextChanged of one field to the validator matching that field's id; the other
     * two callbacks do nothing.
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
            // An id outside the three PIN fields matches no case and is ignored.
            switch (view.getId()) {
                case R.id.etPinLama:
                    validatePinLama();
                    break;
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
     * Trims the old PIN, then rejects an empty value, then one shorter than six characters. Each
     * failure sets the layout's error and focuses the field; only a passing value clears the
     * error. Example: " 12345 " trims to 5 characters and fails the length check, while longer
     * values pass because only a minimum is enforced.
     */
    private boolean validatePinLama() {
        String password = etPinLama.getText().toString().trim();

        if (password.isEmpty()) {
            input_layout_pin_lama.setError("Blank Old Pin");
            requestFocus(etPinLama);
            return false;
        } else if (password.length() < 6) {
            input_layout_pin_lama.setError("The pin must be 6 digits");
            requestFocus(etPinLama);
            return false;
        } else {
            input_layout_pin_lama.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Same rules as validatePinLama, applied to the new PIN field and its layout.
     */
    private boolean validatePinBaru() {
        String password = etPinBaru.getText().toString().trim();

        if (password.isEmpty()) {
            input_layout_pin_baru.setError("Blank New Pin");
            requestFocus(etPinBaru);
            return false;
        } else if (password.length() < 6) {
            input_layout_pin_baru.setError("The pin must be 6 digits");
            requestFocus(etPinBaru);
            return false;
        } else {
            input_layout_pin_baru.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The match test runs first and compares the trimmed retype against the untrimmed new PIN, so
     * its message wins over the blank and length messages. Example: new 123456 with retype 12345
     * gives Pin not same, not the length error. With both fields empty, the match passes and the
     * blank check fails.
     */
    private boolean validatePinBaru2() {
        String password = etPinBaru2.getText().toString().trim();

        if (!password.equals(etPinBaru.getText().toString())) {
            input_layout_pin_baru2.setError("Pin not same");
            requestFocus(etPinBaru2);
            return false;
        } else if (password.isEmpty()) {
            input_layout_pin_baru2.setError("Blank Retype New Pin");
            requestFocus(etPinBaru2);
            return false;
        } else if (password.length() < 6) {
            input_layout_pin_baru2.setError("The pin must be 6 digits");
            requestFocus(etPinBaru2);
            return false;
        } else {
            input_layout_pin_baru2.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
     * if the MD5 algorithm isn't available.
     */
    private String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.reset();
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF maps negative bytes to 0..255, so -1 becomes ff instead of
                // ffffffff.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                // Pads single-digit hex to two characters: byte 0x0A gives a, which is written as
                // 0a, so the 16-byte digest always yields 32 characters.
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the profile screen and then still passes the key to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(this, ProfilUser.class);
            startActivity(intent);
        }

        return super.onKeyDown(keyCode, event);
    }
}
