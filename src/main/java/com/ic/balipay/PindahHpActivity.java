/*
 * Collects a nickname, email and phone number for moving an account to this device, and runs a
 * chain of server posts once all three pass local checks. The two identifiers arrive as extras
 * from the login screen, and without any extras the screen sends the user back to login. On OK it
 * first posts the identifiers. A reply containing "success" leads to a logging post that ends the
 * flow with a message. Any other reply leads to a check of the typed details, then a post of the
 * email with the six-digit code made in onCreate, and finally opens the email-code screen with all
 * five values. Each post starts only inside the previous callback, so the order is fixed.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PindahHpActivity extends AppCompatActivity {

    /**
     * Tag used by every Log.d call that records a raw server reply.
     */
    final String LOG = PindahHpActivity.class.getSimpleName();

    Random random;
    /**
     * Made once per onCreate, so repeated taps of OK resend the same code until the activity is
     * recreated.
     */
    String generatedOTP;

    TextInputLayout input_layout_nickname;
    TextInputLayout input_layout_email;
    TextInputLayout input_layout_telephone_number;
    EditText etNickname;
    EditText etEmail;
    EditText etNomerTelepon;

    Button btnOK;

    //dari login activity
    String getImei1;
    String getImei2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pindah_hp);

        // Fixed to portrait, so rotation never recreates the activity; a recreation would produce
        // a new generatedOTP.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar was just given the toolbar, so an action bar exists here for the up
        // arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean cekKoneksi = ConnectivityHelper.isConnectedToNetwork(PindahHpActivity.this);

        // The dialog cannot be dismissed, but onCreate keeps running, so the form is still built
        // behind it. TRY AGAIN restarts this activity with the same intent, which keeps the
        // extras.
        if (!cekKoneksi) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");

            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                /// TRY AGAIN button clicked
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });

            builder.setCancelable(false);
            builder.show();

        }

        //tangkap nilai dari login activity

        Bundle extras = getIntent().getExtras();

        // extras.get returns Object and is cast to String; a missing key leaves the field null.
        if (extras != null){
            getImei1 = (String)extras.get("KirimImei1");
            getImei2 = (String)extras.get("KirimImei2");

        } else {
            Toast.makeText(PindahHpActivity.this, "Login failed to verify your account", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(PindahHpActivity.this, LoginActivity.class));
            finish();
            // Returning here skips all view binding, so the listeners below never exist for this
            // instance.
            return;
        }


        input_layout_nickname = findViewById(R.id.input_layout_nickname);
        input_layout_email = findViewById(R.id.input_layout_email);
        input_layout_telephone_number = findViewById(R.id.input_layout_telephone_number);

        etNickname = findViewById(R.id.etNickname);
        etEmail = findViewById(R.id.etEmail);
        etNomerTelepon = findViewById(R.id.etNomerTelepon);

        btnOK = findViewById(R.id.btnOK);

        // Only the nickname is checked on every keystroke; the email and phone are checked only
        // when OK is tapped.
        etNickname.addTextChangedListener(new MyTextWatcher(etNickname));

        random = new SecureRandom();
        // nextInt(1000000) gives 0 to 999999, and %06d left-pads with zeros, so 4821 becomes
        // "004821"; the code is always six characters.
        generatedOTP = String.format("%06d", random.nextInt(1000000));

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order and stop at the first failure, so only one field gets
                // the error and the focus at a time.
                if (!validateNickName()) {
                    return;
                }

                if (!validateEmail()) {
                    return;
                }

                if (!validateTelephoneNumber()) {
                    return;
                }

                final HashMap hashMap = new HashMap();
                // Concatenating with "" turns a null identifier into the text "null" instead of a
                // null map value.
                hashMap.put("txtImei1", ""+getImei1);
                hashMap.put("txtImei2", ""+getImei2);


                PostResponseAsyncTask cekimei = new PostResponseAsyncTask(PindahHpActivity.this, hashMap,
                        new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);

                                // This is a substring test, not an exact match: any reply text
                                // containing "success" takes this branch.
                                if (s.contains("success")) {

                                    //insert log cifa

                                    HashMap params = new HashMap();
                                    params.put("txtNickname", etNickname.getText().toString());
                                    params.put("txtEmail", etEmail.getText().toString());
                                    params.put("txtTelepon", etNomerTelepon.getText().toString());
                                    params.put("txtImei1", ""+getImei1);
                                    params.put("txtImei2", ""+getImei2);

                                    // Both outcomes of this post show the same message. The flow
                                    // ends here and the code screen is not opened.
                                    PostResponseAsyncTask taskRead = new PostResponseAsyncTask(PindahHpActivity.this, params,
                                            new AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    Log.d(LOG, s);

                                                    if (s.contains("success")) {

                                                        Toast.makeText(PindahHpActivity.this, "This Phone has been used to register before,\nPlease contact the Admin !" , Toast.LENGTH_SHORT).show();

                                                    } else {

                                                        Toast.makeText(PindahHpActivity.this, "This Phone has been used to register before,\nPlease contact the Admin !", Toast.LENGTH_SHORT).show();

                                                    }
                                                }
                                            });
                                    taskRead.execute("https://appserver.example/ic/smartvillage-android/smartdesa/insert_log_imei_cifa.php");


                                } else {

                            // This check sends only the three typed values, without the
                            // identifiers.
                            HashMap params = new HashMap();
                            params.put("txtNickname", etNickname.getText().toString());
                            params.put("txtEmail", etEmail.getText().toString());
                            params.put("txtTelepon", etNomerTelepon.getText().toString());

                            PostResponseAsyncTask taskRead = new PostResponseAsyncTask(PindahHpActivity.this, params,
                                    new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);

                                            if (s.contains("success")) {

                                                HashMap params = new HashMap();
                                                params.put("txtEmail", etEmail.getText().toString());
                                                // The client-made code from onCreate goes to the
                                                // server together with the email it is sent to.
                                                params.put("txtOTP",generatedOTP);
                                                params.put("mobile", "android");

                                                PostResponseAsyncTask taskRead = new PostResponseAsyncTask(PindahHpActivity.this, params,
                                                        new AsyncResponse() {
                                                            @Override
                                                            public void processFinish(String s) {
                                                                Log.d(LOG, s);

                                                                if (s.contains("success")) {

                                                                    Toast.makeText(PindahHpActivity.this, "Success, Sending OTP Code to email " + etEmail.getText().toString(), Toast.LENGTH_LONG).show();

                                                                    Intent intentPindahPoneEmail = new Intent(PindahHpActivity.this, PindahHpEmailActivity.class);
                                                                    // PindahHpEmailActivity reads exactly these five
                                                                    // keys, so a renamed key must change on both
                                                                    // screens.
                                                                    intentPindahPoneEmail.putExtra("KirimNickname", etNickname.getText().toString());
                                                                    intentPindahPoneEmail.putExtra("KirimEmail", etEmail.getText().toString());
                                                                    intentPindahPoneEmail.putExtra("KirimTelepon", etNomerTelepon.getText().toString());
                                                                    intentPindahPoneEmail.putExtra("KirimImei1", getImei1);
                                                                    intentPindahPoneEmail.putExtra("KirimImei2", getImei2);
                                                                    startActivity(intentPindahPoneEmail);

                                                                } else {

                                                                    Toast.makeText(PindahHpActivity.this, "Failed, Sending OTP Code", Toast.LENGTH_LONG).show();
                                                                }
                                                            }
                                                        });
                                                taskRead.execute("https://appserver.example/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_2.php");

                                            } else {

                                                // Any reply without "success" shows a dismissable
                                                // alert and leaves the form filled in, so the user
                                                // can correct it.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(PindahHpActivity.this);
                                                builder.setMessage("Sorry, Validation doesn't match!");

                                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });

                                                builder.show();

                                            }
                                        }
                                    });
                            taskRead.execute("https://appserver.example/ic/smartvillage-android/smartdesa/pindahhp_tahap_gfa_1.php");

                                }
                            }
                        });
                cekimei.execute("https://appserver.example/ic/smartvillage-android/smartdesa/cekimei.php");

            }
        });

    }

    /**
     * The input is trimmed first, so outer spaces are ignored. Then, in order: "ab cd" fails on
     * the inner space, "" fails as blank, 21 characters fail on length, and "ab#" fails the
     * pattern. Each failure sets the layout error and focuses the field. A pass clears the error
     * display.
     */
    private boolean validateNickName() {

        String getNickName = etNickname.getText().toString().trim();

        if (getNickName.contains(" ")) {
            input_layout_nickname.setError("No spaces allowed");
            requestFocus(etNickname);
            return false;

        } else if (getNickName.isEmpty()){
            input_layout_nickname.setError("Blank nickname");
            requestFocus(etNickname);
            return false;

        } else if(getNickName.length()>20) {
            input_layout_nickname.setError("May not exceed 20 digits");
            requestFocus(etNickname);
            return false;

        } else if (!isValidNickname(getNickName)){
            input_layout_nickname.setError("Only letters / numbers / symbols '@' are allowed");
            requestFocus(etNickname);
            return false;

        } else {
            input_layout_nickname.setErrorEnabled(false);

        }

        return true;

    }

    /**
     * The empty case is tested first, so a blank field gets its own message rather than "Email is
     * invalid".
     */
    private boolean validateEmail() {
        String getEmail = etEmail.getText().toString().trim();

        if (getEmail.isEmpty()) {
            input_layout_email.setError("Blank Email");
            requestFocus(etEmail);
            return false;

        } else if (!isValidEmail(getEmail)) {
            input_layout_email.setError("Email is invalid");
            requestFocus(etEmail);
            return false;

        } else {
            input_layout_email.setErrorEnabled(false);

        }

        return true;

    }

    /**
     * Only the trimmed length is checked, from 10 to 13 characters inclusive. "08123456789" (11)
     * passes and "081234" (6) fails. The characters themselves are not checked here.
     */
    private boolean validateTelephoneNumber() {
        String getPhoneNumber = etNomerTelepon.getText().toString().trim();

        if (getPhoneNumber.isEmpty()) {
            input_layout_telephone_number.setError("Blank Phone Number");
            requestFocus(etNomerTelepon);
            return false;

        } else if (!(getPhoneNumber.length()>=10 && getPhoneNumber.length()<=13)) {
            input_layout_telephone_number.setError("10 minimum digits and 13 maximum digits");
            requestFocus(etNomerTelepon);
            return false;
        } else {
            input_layout_telephone_number.setErrorEnabled(false);
        }

        return true;

    }

    private static boolean isValidEmail(String email) {
        // Patterns.EMAIL_ADDRESS must match the whole string through matches(), so trailing text
        // after a valid address fails.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The two lookaheads need at least one digit and one uppercase letter anywhere, and .{8,}
     * needs eight or more characters. "Abcdefg1" passes; "abcdefg1" fails for lack of an uppercase
     * letter. The pattern is compiled again on every call.
     */
    public static boolean isValidPassword(final String password) {

        Pattern pattern;
        Matcher matcher;

        final String PASSWORD_PATTERN = "^(?=.*[0-9])(?=.*[A-Z]).{8,}$";
        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);

        return matcher.matches();

    }

    public static boolean isValidNickname(final String nickname) {

        Pattern pattern;
        Matcher matcher;

        // The star quantifier accepts the empty string, so emptiness must be rejected by the
        // caller, as validateNickName does.
        final String NICK_PATTERN = "[a-zA-Z0-9@.? ]*";
        pattern = Pattern.compile(NICK_PATTERN);
        matcher = pattern.matcher(nickname);

        return matcher.matches();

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
     * Keeps the watched view so afterTextChanged can dispatch on its id. Only the nickname id has
     * a case, so a watcher on any other field does nothing.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start,
                                      int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            switch (view.getId()) {
                case R.id.etNickname:
                    validateNickName();
                    break;

            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
    }

    /**
     * Back opens the login screen and still passes the key to super, whose default handling
     * finishes this activity, leaving login on top.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(PindahHpActivity.this, LoginActivity.class));
        }
        return super.onKeyDown(keyCode, event);
    }
}
