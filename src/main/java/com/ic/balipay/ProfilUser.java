/*
 * Shows and edits the signed-in user's profile. onCreate reads session values from shared
 * preferences and fills the account-number views from them, then getData posts the stored email
 * with Volley and showJSON fills the text fields, images and cashless spinner from the reply. The
 * update button checks address and job, posts them with the spinner choice and, on a reply
 * containing "success", saves that choice back to preferences. The forgot-PIN path chains two
 * posts: an OTP request to the stored phone number, then, only if that succeeds, the locally made
 * code with the email. itemCashless is shared state, written by showJSON and the spinner listener
 * and read by the update handler.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.ConnectivityHelper;
import com.ic.cashless.LupaPinOTPActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;
import com.squareup.picasso.Picasso;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfilUser extends AppCompatActivity {


    final String LOG = "ProfilUser";
    /**
     * Profile values taken from the server reply in showJSON; each is reset to "" before parsing,
     * so keys that fail to parse show blank instead of an older value.
     */
    String NickName, NameRegister,Pekerjaan, IdentityCardRegister, AddrIdentityCardRegister,
            AddressNow, Email, TelephoneNumberRegister,
            VA, VABNI,NoKartu,Image,ImageKtp,vanumberbni,nokartu_bni,referensi, itemCashless;

    /**
     * Views looked up in onCreate before getData runs, because showJSON writes into them when the
     * reply arrives.
     */
    TextView tvSalinBCA, tvSalinBRI,tvSalinPermata,
            tv_Nickname, tv_Ktp, tv_AlamatKtp, tv_Name, tv_Email, tv_Telepon, tv_VABCA,
            tv_VABRI,tv_VAPermata;
    EditText et_Pekerjaan,et_AddressNow;

    private ProgressDialog loading;
    /**
     * Created on first use in getData and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Cashless option stored on the server; showJSON copies it into itemCashless to preselect the
     * spinner.
     */
    String keamanan_vanumber;

    ImageView iv_profile,iv_ktp;
    TextView tv_profile,tv_ktp;
    Spinner sp_cashless;
    ArrayAdapter<CharSequence> adapterCashless;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Session values read once in onCreate; phone and PIN status come from the keys
     * telephone_number and status_pin.
     */
    String email, telepon,name,statuspin, va_bca, va_bri, va_permata;
    Random random;
    /**
     * Made once per activity instance in onCreate, so every forgot-PIN attempt from one instance
     * sends the same code.
     */
    String generatedOTP;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil_user);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, a dialog that cannot be cancelled offers to restart this activity by
        // finishing it and relaunching its own intent; the setup below still runs, including the
        // profile request.
        if(!ConnectivityHelper.isConnectedToNetwork(ProfilUser.this)){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        // The file name comes from a string resource; the editor is kept in a field because the
        // update handler writes through it later.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG, pref.getString("email",""));
        Log.d(LOG, pref.getString("telepon",""));
        Log.d(LOG, pref.getString("statuspin",""));
        email = pref.getString("email","");
        telepon = pref.getString("telephone_number","");
        name = pref.getString("name","");
        statuspin = pref.getString("status_pin","");

        va_bca = pref.getString("va_bca","");
        va_permata =pref.getString("va_permata","");
        va_bri = pref.getString("va_bri","");

        // nextInt(1000000) gives 0 to 999999 and the format pads it, so 4821 becomes 004821.
        random = new SecureRandom();
        // six-digit OTP, zero-padded
        generatedOTP = String.format("%06d", random.nextInt(1000000));
        tv_Nickname = (TextView)findViewById(R.id.tv_Nickname);
        tv_Ktp = (TextView) findViewById(R.id.tv_Ktp);
        tv_AlamatKtp = (TextView) findViewById(R.id.tv_AlamatKtp);
        tv_Name = (TextView) findViewById(R.id.tv_Name);
        tv_Email = (TextView) findViewById(R.id.tv_Email);
        tv_Telepon = (TextView) findViewById(R.id.tv_Telepon);
        tv_VABCA = (TextView) findViewById(R.id.tv_VABCA);
        tv_VABRI = (TextView) findViewById(R.id.tv_VABRI);
        tv_VAPermata = (TextView) findViewById(R.id.tv_VAPermata);
        et_Pekerjaan = (EditText) findViewById(R.id.etPekerjaan);
        sp_cashless = (Spinner) findViewById(R.id.spinnerCashless);
        et_AddressNow = (EditText) findViewById(R.id.etAddressNow);
        TextView tvGantiPassword = (TextView) findViewById(R.id.tvGantiPassword);
        TextView tvGantiPin = (TextView) findViewById(R.id.tvGantiPin);
        TextView tvLupaPin = (TextView) findViewById(R.id.tvLupaPin);
        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        tv_profile = (TextView) findViewById(R.id.tv_profile);
        iv_ktp = (ImageView) findViewById(R.id.iv_ktp);
        tv_ktp = (TextView) findViewById(R.id.tv_ktp);
        tvSalinBCA = (TextView) findViewById(R.id.tvSalinBCA);
        tvSalinBRI = (TextView) findViewById(R.id.tvSalinBRI);
        tvSalinPermata = (TextView) findViewById(R.id.tvSalinPermata);

        // The request is asynchronous; the fields it fills stay at their layout text until the
        // reply arrives.
        getData();



        // The account numbers shown here come from the session, not from the profile reply, so
        // they show even if that request fails.
        tv_VABCA.setText(""+va_bca);
        tv_VABRI.setText(""+va_bri);
        tv_VAPermata.setText(""+va_permata);

        // A status of "0" means no PIN is set yet; any other value, "" included, gives the change
        // label. The click handler below uses the same test, so label and target screen always
        // agree.
        if (statuspin.equals("0")){
            tvGantiPin.setText("Add Pin BaliPay Account");
        } else {
            tvGantiPin.setText("Change Pin BaliPay Account");
        }

        Button buttonUpdate = (Button) findViewById(R.id.etUpdate);

        // One clipboard manager serves all three copy handlers; each copies the text currently
        // displayed in its view.
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);


        tvSalinBCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clipData = ClipData.newPlainText("BaliPay Account Number BCA ", tv_VABCA.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(),"BaliPay Account Number BCA is copied",Toast.LENGTH_LONG).show();
            }
        });
        tvSalinBRI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clipData = ClipData.newPlainText("BaliPay Account Number BRI ", tv_VABRI.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(),"BaliPay Account Number BRI is copied",Toast.LENGTH_LONG).show();
            }
        });
        tvSalinPermata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipData clipData = ClipData.newPlainText("BaliPay Account Number Permata", tv_VAPermata.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(getApplicationContext(),"BaliPay Account Number Permata is copied",Toast.LENGTH_LONG).show();
            }
        });

        buttonUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops at the first empty field, which has already shown its error and taken
                // focus.
                if (!validateAlamatSekarang()) {
                    return;
                }

                HashMap<String, String> hashMapUpdate = new HashMap<>();

                // Form fields for the update; itemCashless holds the spinner's latest selection
                // once showJSON has run, or the server value if the user never changed it.
                hashMapUpdate.put("txtJabatan", "" + et_Pekerjaan.getText().toString());
                hashMapUpdate.put("txtAddressNow", "" + et_AddressNow.getText().toString());
                hashMapUpdate.put("txtCashless", "" + itemCashless);
                hashMapUpdate.put("txtUser",email);
                hashMapUpdate.put("mobile","android");
                PostResponseAsyncTask taskUpdate = new PostResponseAsyncTask(ProfilUser.this, hashMapUpdate, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Success is a substring match on the raw reply. The saved option keeps
                        // the session in step with the server, and a new instance of this screen
                        // is started, which reloads the profile; this instance is not finished.
                        if (s.contains("success")){

                            editor.putString("keamanan_vanumber", itemCashless);
                            editor.apply();
                            Toast.makeText(ProfilUser.this, "Success, Update profile", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(ProfilUser.this, ProfilUser.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(ProfilUser.this, "Failed", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // The reply is handled in processFinish above.
                taskUpdate.execute("http://api.example/ic/balipay-android/update_profile.php");
                Log.d(LOG, "onClick: " + taskUpdate.getPostData());
            }
        });

        // The profile-photo and identity-card-photo labels open separate screens.
        tv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfilUser.this, ProfilUserFotoActivity.class);
                startActivity(intent);
            }
        });
        tv_ktp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfilUser.this, ProfilUserFotoKtpActivity.class);
                startActivity(intent);
            }
        });

        tvGantiPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfilUser.this, GantiPasswordActivity.class);
                startActivity(intent);
            }
        });
        tvGantiPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users without a PIN go to the register-PIN screen, others to the change-PIN
                // screen.
                if (statuspin.equals("0")){
                    Intent intent = new Intent(ProfilUser.this, DaftarPinActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ProfilUser.this, GantiPinActivity.class);
                    startActivity(intent);
                }

            }
        });
        tvLupaPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // telepon is empty when the session holds no telephone_number, so no OTP can be
                // addressed.
                if (telepon.equals("")){
                    Toast.makeText(ProfilUser.this, "Phone number not found please reload profile page", Toast.LENGTH_SHORT).show();

                } else {
                    // The dialog is shown first because its views from the layout passed to
                    // setView only exist after show(), so the findViewById calls below depend on
                    // this order.
                    final AlertDialog dialog = new AlertDialog.Builder(ProfilUser.this).setView(R.layout.dialog_otp).create();
                    dialog.show();

                    ImageButton close = (ImageButton) dialog.findViewById(R.id.bt_close);
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView telphone = (TextView) dialog.findViewById(R.id.tvPesanDialog);
                    telphone.setText("We will send the OTP Code to  "+telepon+".Use it for verification");

                    Button buttonWa = (Button) dialog.findViewById(R.id.btnWhatsapp);

                    buttonWa.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the request, so a second tap cannot start
                            // another send from it.
                            dialog.dismiss();

                            // send otp
                            HashMap<String, String> hashMapRegis = new HashMap<>();
                            hashMapRegis.put("nohp", "" + telepon);
                            hashMapRegis.put("app", "BALIPAY");
                            hashMapRegis.put("jenis", "OTP");
                            hashMapRegis.put("isi", "");
                            hashMapRegis.put("user", ""+name);
                            hashMapRegis.put("via", "wa");

                            PostResponseAsyncTask taskRegis = new PostResponseAsyncTask(ProfilUser.this, hashMapRegis, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);


                                    // The reply must be a JSON object with both status and
                                    // message; a missing key or non-JSON text throws JSONException
                                    // and ends in the generic failure toast below.
                                    try {
                                        JSONObject jsonObject = new JSONObject(s.toString());
                                        String status = jsonObject.getString("status");
                                        String msg = jsonObject.getString("message");

                                        // Substring test, so any status text containing "true"
                                        // counts. Only then is the second post sent, carrying the
                                        // code made in onCreate with the user's email.
                                        if (status.contains("true")){
                                            HashMap<String, String> hashMapuOtp = new HashMap<>();

                                            hashMapuOtp.put("txtEmail",email);
                                            hashMapuOtp.put("txtOTP",generatedOTP);
                                            hashMapuOtp.put("mobile","android");

                                            PostResponseAsyncTask taskOtp = new PostResponseAsyncTask(ProfilUser.this, hashMapuOtp, new AsyncResponse() {
                                                @Override
                                                public void processFinish(String s) {
                                                    Log.d(LOG, s);
                                                    // On success the OTP entry screen opens without
                                                    // extras; on failure a fresh instance of this screen
                                                    // is started.
                                                    if (s.contains("success")){
                                                        Intent intent = new Intent(ProfilUser.this,LupaPinOTPActivity.class);
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(ProfilUser.this, "Failed, something went wrong, please try again soon!", Toast.LENGTH_LONG).show();
                                                        Intent intent = new Intent(ProfilUser.this, ProfilUser.class);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                            taskOtp.execute("https://api.example/ic/balipay-android/lupa_pin_tahap_1.php");

                                        } else {

                                            // Any other status shows the server's own message.
                                            Toast.makeText(ProfilUser.this, ""+msg, Toast.LENGTH_LONG).show();
                                        }


                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        Toast.makeText(ProfilUser.this, "Failed, something went wrong, please try again soon!", Toast.LENGTH_LONG).show();
                                    }


                                }
                            });
                            // This post always runs first; the second-stage post is only started
                            // from inside its callback, so the two never overlap.
                            taskRegis.execute("https://otp.example/otp/api/regis");
                        }
                    });

                }

            }
        });

        TextView tvLogout = (TextView) findViewById(R.id.tvLogout);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh editor clears every key in the session file; commit writes
                // synchronously, so the file is empty before the login screen starts.
                editor = pref.edit();
                editor.clear();
                editor.commit();

                Intent intent = new Intent(ProfilUser.this, LoginActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Posts the session email as a form field to the profile endpoint and hands the raw reply to
     * showJSON. The loading dialog is dismissed on both the success and the error path, so it
     * cannot stay on screen after a reply or failure.
     */
    private void getData() {


        final loadingDialog loadingDialog = new loadingDialog(ProfilUser.this);

        loadingDialog.startLoadingDialog();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://api.example/ic/balipay-android/profileuser.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "onResponse: " + response);
                        loadingDialog.dismisDialog();

                        showJSON(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                loadingDialog.dismisDialog();
                Log.e(LOG, "Login Error: " + volleyError.getMessage());

                // Volley's NoConnectionError is a subclass of NetworkError, so it must be tested
                // before NetworkError to get the connection message. A VolleyError of any type not
                // listed here shows no toast.
                if (volleyError instanceof TimeoutError || volleyError instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if(volleyError instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (volleyError instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        })
        {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("txtEmail", "" + email);
                return params;
            }
        };

        // One queue is reused for the life of the activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the profile reply and pushes it into the views and the spinner; it runs on every
     * reply, and the view updates run even when parsing fails.
     */
    private void showJSON(String response) {

        // Reset first so a failed or partial parse cannot leave values from an earlier reply.
        NickName="";
        NameRegister="";
        Pekerjaan="";
        IdentityCardRegister="";
        AddrIdentityCardRegister="";
        AddressNow="";
        Email="";
        TelephoneNumberRegister="";
        VA="";
        VABNI="";
        NoKartu="";
        Image="";
        ImageKtp="";
        vanumberbni="";
        nokartu_bni ="";
        referensi="";
        keamanan_vanumber ="";
        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first element is read. An empty array throws JSONException: no field is set
            // and all show blank. A missing key throws partway, so fields read before it keep
            // their values and later ones stay "".
            JSONObject versionInfo = result.getJSONObject(0);

            NickName = versionInfo.getString("nickname");
            NameRegister = versionInfo.getString("name");
            Pekerjaan = versionInfo.getString("pekerjaan");
            IdentityCardRegister = versionInfo.getString("identity_card");
            AddrIdentityCardRegister = versionInfo.getString("address_identity_card");
            AddressNow = versionInfo.getString("address_now");
            Email = versionInfo.getString("email");
            TelephoneNumberRegister = versionInfo.getString("telephone_number");
            VA = versionInfo.getString("vanumber");
            VABNI = versionInfo.getString("vanumberbni");
            NoKartu = versionInfo.getString("nokartu_bni");
            Image = versionInfo.getString("image");
            ImageKtp = versionInfo.getString("imageKTP");
            vanumberbni = versionInfo.getString("vanumberbni");
            nokartu_bni = versionInfo.getString("nokartu_bni");
            referensi = versionInfo.getString("referensi");
            keamanan_vanumber = versionInfo.getString("keamanan_vanumber");
            Log.d("ProfilUser", "keamanan_vanumber:: "+keamanan_vanumber);


        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to load profile data, please reload profile page", Toast.LENGTH_LONG).show();
        }
        // Runs even after a parse failure, so the views then show the "" defaults.
        tv_Nickname.setText(""+NickName);
        tv_Name.setText(""+NameRegister);
        tv_Ktp.setText(""+IdentityCardRegister);
        tv_AlamatKtp.setText(""+AddrIdentityCardRegister);
        tv_Email.setText(""+Email);
        tv_Telepon.setText(""+TelephoneNumberRegister);
        et_Pekerjaan.setText(""+Pekerjaan);
        et_AddressNow.setText(""+AddressNow);

        // An image is loaded only for a non-empty URL; otherwise the view keeps whatever the
        // layout gave it.
        if (Image != null && !Image.isEmpty()) {
            Picasso.with(getApplicationContext()).load(Image).into(iv_profile);
        }
        if (ImageKtp != null && !ImageKtp.isEmpty()) {
            Picasso.with(getApplicationContext()).load(ImageKtp).into(iv_ktp);
        }

        // Seeding from the server value means an update sent without touching the spinner resends
        // the stored option.
        itemCashless = keamanan_vanumber;

        // The adapter is rebuilt from the array resource on each reply.
        adapterCashless = ArrayAdapter.createFromResource(this, R.array.cashless, R.layout.spinner_item3);
        adapterCashless.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_cashless.setAdapter(adapterCashless);

        // getPosition matches by exact string equality against the array entries, so the server
        // value must match an entry's text.
        if (itemCashless != null && !itemCashless.isEmpty()){
            int spinnerPositionprodi = adapterCashless.getPosition(itemCashless);
            sp_cashless.setSelection(spinnerPositionprodi);
        } else {
            // With no stored option, the "OTP" entry is preselected.
            int spinnerPositionJenisKelamin = adapterCashless.getPosition("OTP");
            sp_cashless.setSelection(spinnerPositionJenisKelamin);
        }

        // Attached after setSelection; from then on each selection the spinner reports overwrites
        // itemCashless with that item's text.
        sp_cashless.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemCashless = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


    }

    /**
     * Address is checked before job, so when both are empty only the address gets the error and
     * focus. isEmpty does not trim, so a field holding one space passes.
     */
    private boolean validateAlamatSekarang() {

        if (et_AddressNow.getText().toString().isEmpty()) {
            et_AddressNow.setError("Blank Current Address");
            requestFocus(et_AddressNow);
            return false;
        }
        if (et_Pekerjaan.getText().toString().isEmpty()) {
            et_Pekerjaan.setError("Blank Job Position");
            requestFocus(et_Pekerjaan);
            return false;
        }

        return true;
    }

    /**
     * The keyboard is asked to show only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


    /**
     * Stopping the queue ends request processing once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Back starts the main screen and finishes this one; returning true stops the default back
     * handling. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
