/*
 * Lets the signed-in user move an amount out of their cashless balance, after checking it against
 * a usable balance and a daily limit. onCreate reads the session from shared preferences and calls
 * getData, which fetches the account numbers and status. showJSON then starts three parallel
 * lookups whose replies fill the balance, the amount of today's limit already used and the limit
 * ceiling into fields. The continue button refuses to proceed until all three are filled, shows a
 * confirmation dialog and then, by the stored security setting, asks for a PIN, a PIN and then an
 * OTP, or only an OTP. The PIN-only path ends in getVA, which posts the transfer, while the OTP
 * paths hand the amount, account numbers and per-instance token to AndaruOTPActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are the shared state between the asynchronous Volley callbacks and the button
 * handlers. They are loaded once per activity instance and never reset between taps, so a second
 * attempt reuses the balance and limits fetched at start.
 */
public class TambahSaldoAndaruActivity extends AppCompatActivity {
    /**
     * Log tag taken from the class's simple name, used by most Log calls in this class.
     */
    final String LOG = TambahSaldoAndaruActivity.class.getSimpleName();
    SharedPreferences pref;
    /**
     * Session values read once in onCreate. keamanancashless picks the verification path in the
     * transfer handler, and an empty value falls through to the OTP-only path because it equals
     * neither checked string.
     */
    String email, telepon, keamanancashless, name;
    Button btn_Lanjut;
    EditText et_Jumlah, et_Keterangan, etPin;
    TextView et_DariVA;
    private TextInputLayout input_layout_jumlah;
    TextInputLayout input_layout_pin;
    /**
     * Amount text captured when the continue button passes validation; it is parsed again for each
     * comparison rather than stored as a number.
     */
    String JumlahTransfer;
    TextView tv_saldo, textViewSaldo2;
    /**
     * Each request has its own progress dialog, so the three lookups that showJSON starts together
     * can each dismiss their own spinner when they finish.
     */
    private ProgressDialog loading;
    private ProgressDialog loading2;
    private ProgressDialog loadingCekLimit;
    private ProgressDialog loadingBatasLimit;
    private ProgressDialog loadingVA;
    String today;
    /**
     * Raw values filled by showJSON. They are reset to empty before parsing so a failed parse
     * never leaves numbers from an earlier reply, and they are copied into the h_ fields only on
     * success.
     */
    String vanumber, vanumberbni;
    String status_vanumber;
    /**
     * tag_json_obj is the one queue tag put on every Volley request this screen sends. The h_
     * fields hold the account number, second account number, status and fixed deduction that later
     * requests and the OTP intent read.
     */
    String tag_json_obj = "json_obj_req", h_vanumber, h_status_vanumber, h_vanumberbni, h_paketcifacek;
    /**
     * token is a random UUID made once per activity instance. getVA sends it to the gateway and
     * the OTP paths pass the same value on, so only a recreated activity gets a new one;
     * id_referensi and responseCode are filled from the gateway reply in getVA.
     */
    String token = UUID.randomUUID().toString(), id_referensi, responseCode;
    /**
     * SALDO is the raw balance text parsed by showJSON2, and hasil_saldo_pengirim keeps a copy of
     * it.
     */
    String SALDO, hasil_saldo_pengirim;
    /**
     * Usable balance, the raw balance minus h_paketcifacek. It stays null until showJSON2
     * succeeds, and the continue button reads null as data not loaded yet.
     */
    Double SaldoPengirim_Paket;
    /**
     * Amount already counted against today's limit, as text. An empty h_limithari, left by a
     * failed parse, blocks the transfer just like a null one.
     */
    String limithari, h_limithari;
    /**
     * Ceiling for the daily total, looked up by account status; null or empty blocks the transfer.
     */
    String batas_c_to_andaru, h_batas_c_to_andaru;
    /**
     * Today's used amount plus the amount being sent, compared against the ceiling.
     */
    double total_limitharian;

    /**
     * Builds the screen, reads the session and starts the lookup chain. Every later check reads
     * fields that this chain fills asynchronously, which is why the button handler must test that
     * they are loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_saldo_andaru);
        // Portrait is locked, so turning the device causes no configuration-change recreation,
        // which would regenerate the token and repeat every lookup.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without a network a non-cancelable dialog offers only a retry. onCreate does not return
        // here, so the session reads and getData below still run.
        if (!ConnectivityHelper.isConnectedToNetwork(TambahSaldoAndaruActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TambahSaldoAndaruActivity.this);
            //set title for alert dialog
            builder.setTitle("ERROR");
            //set message for alert dialog
            builder.setMessage("Check your internet connection and try again ?");
            // Retry finishes this instance and starts the same intent again, which runs onCreate
            // from scratch and creates a new token.
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            // Non-cancelable, so back or a tap outside cannot dismiss it; the retry button is the
            // only way out.
            builder.setCancelable(false);
            //create dialog box
            builder.show();
        }

        // Session file named by a string resource. Every key falls back to an empty string, so a
        // missing value later shows up as an empty phone number, name or email in the requests
        // rather than as an exception.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));
        email = pref.getString("email", "");
        // The phone number shown as the source and used as the OTP destination comes from the
        // telephone_number key.
        telepon = pref.getString("telephone_number", "");
        // Compared exactly, case included, against "PIN" and "OTP dan PIN" in the transfer
        // handler.
        keamanancashless = pref.getString("keamanan_vanumber", "");
        name = pref.getString("name", "");

        input_layout_jumlah = (TextInputLayout) findViewById(R.id.input_layout_jumlah);
        et_DariVA = (TextView) findViewById(R.id.tvVA);
        et_Jumlah = (EditText) findViewById(R.id.etJumlah);
        et_Keterangan = (EditText) findViewById(R.id.etKeterangan);
        // Revalidates the amount after every edit, so the error under the field appears and clears
        // while the user types.
        et_Jumlah.addTextChangedListener(new MyTextWatcher(et_Jumlah));
        textViewSaldo2 = (TextView) findViewById(R.id.textViewSaldo2);
        btn_Lanjut = (Button) findViewById(R.id.btnLanjut);
        tv_saldo = (TextView) findViewById(R.id.textViewSaldo);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = dateFormat.format(new Date());

        // Starts the chain getData, then showJSON, then three parallel lookups; nothing else on
        // this screen loads data.
        getData();

        btn_Lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops here, with the field error shown, if the amount is empty or below 1.
                if (!validateJumlah()) {
                    return;
                }

                // JumlahTransfer holds the same text that the confirmation dialog parses again
                // from the field.
                JumlahTransfer = et_Jumlah.getText().toString();
                // Guards against a tap before the lookups finish or after one has failed.
                // SaldoPengirim_Paket stays null until showJSON2 succeeds, and the two limit
                // strings are null before their replies arrive and empty after a parse failure.
                if (SaldoPengirim_Paket == null || h_limithari == null || h_limithari.isEmpty()
                        || h_batas_c_to_andaru == null || h_batas_c_to_andaru.isEmpty()) {
                    Toast.makeText(TambahSaldoAndaruActivity.this, "Data is not loaded yet, please try again in a moment", Toast.LENGTH_LONG).show();
                    return;
                }
                // Example: h_limithari "400000" and amount "150000" give 550000; with a ceiling of
                // "500000" the second check below refuses the transfer.
                total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(JumlahTransfer);
                Log.d("total_limitharian", total_limitharian + "");

                // The balance is checked before the limit, so a user short on both only sees the
                // balance message. It compares the usable figure, not the raw balance shown in
                // tv_saldo: a usable 150000 against an amount of 200000 is refused.
                if (SaldoPengirim_Paket < Double.parseDouble(JumlahTransfer)) {
                    Toast.makeText(TambahSaldoAndaruActivity.this, "Your balance is not enough !", Toast.LENGTH_LONG).show();
                } else if (total_limitharian > Double.parseDouble(h_batas_c_to_andaru)) {
                    Toast.makeText(TambahSaldoAndaruActivity.this, "You have reached your limit today. If you want to raise your limit, please upgrade your membership. ", Toast.LENGTH_LONG).show();
                } else {
                    // A new confirmation dialog is built on each tap. Its child views are looked
                    // up after show(), once the layout has been inflated into the dialog.
                    final AlertDialog dialogVA = new AlertDialog.Builder(TambahSaldoAndaruActivity.this)
                            .setView(R.layout.layout_detail_konfirm_transfer_andaru)
                            .setTitle("CONFIRMATION")
                            .create();
                    dialogVA.show();
                    TextView tvDariVA = (TextView) dialogVA.findViewById(R.id.textViewDariVA);
                    TextView tvJumlah = (TextView) dialogVA.findViewById(R.id.textViewJumlah);
                    TextView tvKeterangan = (TextView) dialogVA.findViewById(R.id.textViewKeterangan);
                    Button button = (Button) dialogVA.findViewById(R.id.buttonBatal);
                    final Button btn_Transfer = (Button) dialogVA.findViewById(R.id.buttonTransfer);

                    // The source line repeats what et_DariVA shows, which showJSON set to the
                    // session phone number.
                    tvDariVA.setText(et_DariVA.getText().toString());
                    // Default-locale formatter with the pattern #,###: 1500000 shows as 1,500,000
                    // where the locale groups with commas, and fractions are rounded away.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                    formatter.applyPattern("#,###");
                    tvJumlah.setText("" + formatter.format(Double.parseDouble(et_Jumlah.getText().toString())));
                    tvKeterangan.setText(et_Keterangan.getText().toString());
                    // Cancel only closes the dialog; nothing has been sent at this point.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogVA.dismiss();
                        }
                    });
                    // Each confirmation dialog gets its own transfer button, so this listener
                    // belongs to the dialog from the current tap only.
                    btn_Transfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled at once so a double tap cannot start two verification flows
                            // before the dialog closes.
                            btn_Transfer.setEnabled(false);
                            dialogVA.dismiss();
                            // PIN-only path: the PIN is checked on the server and, on a match,
                            // getVA performs the transfer without an OTP.
                            if (keamanancashless.equals("PIN")) {
                                final AlertDialog dialog = new AlertDialog.Builder(TambahSaldoAndaruActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();

                                dialog.show();

                                // input_layout_pin and etPin are fields, not locals, because
                                // validatePinBaru reads them; each new PIN dialog overwrites them.
                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);
                                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Empty PINs and PINs shorter than six characters are
                                        // rejected locally, before any request is made.
                                        if (!validatePinBaru()) {
                                            return;
                                        }

                                        // The PIN and the session email are posted as txtPin and
                                        // txtUser to the PIN check endpoint.
                                        HashMap<String, String> postData = new HashMap<String, String>();
                                        postData.put("txtPin", etPin.getText().toString());
                                        postData.put("txtUser", email);

                                        // processFinish receives the endpoint's reply as a string,
                                        // and the branch below decides the outcome from that
                                        // string alone.
                                        PostResponseAsyncTask task = new PostResponseAsyncTask(TambahSaldoAndaruActivity.this, postData, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                // Any reply containing the substring success counts
                                                // as a match. getVA is started before the PIN dialog
                                                // is dismissed and shows its own blocking progress
                                                // dialog.
                                                if (s.contains("success")) {
                                                    getVA();
                                                    dialog.dismiss();
                                                } else {
                                                    // On a mismatch the transfer button is enabled
                                                    // again, but its confirmation dialog is already
                                                    // closed, so the user retries through the continue
                                                    // button.
                                                    btn_Transfer.setEnabled(true);
                                                    Toast.makeText(TambahSaldoAndaruActivity.this, "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        task.execute("https://app-server.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                    }
                                });
                            } else if (keamanancashless.equals("OTP dan PIN")) {
                                // PIN-then-OTP path: the same PIN dialog and server check as
                                // above, but a match opens the OTP dialog instead of calling
                                // getVA.
                                final AlertDialog dialog = new AlertDialog.Builder(TambahSaldoAndaruActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();

                                dialog.show();

                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);
                                TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!validatePinBaru()) {
                                            return;
                                        }

                                        HashMap<String, String> postData = new HashMap<String, String>();
                                        postData.put("txtPin", etPin.getText().toString());
                                        postData.put("txtUser", email);

                                        PostResponseAsyncTask task = new PostResponseAsyncTask(TambahSaldoAndaruActivity.this, postData, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                if (s.contains("success")) {
                                                    // The OTP prompt replaces the PIN dialog, which is
                                                    // dismissed only after this dialog's listeners are
                                                    // wired.
                                                    final AlertDialog dialogOtp = new AlertDialog.Builder(TambahSaldoAndaruActivity.this)
                                                            .setView(R.layout.dialog_otp)
                                                            .create();
                                                    dialogOtp.show();

                                                    ImageButton imageButton = (ImageButton) dialogOtp.findViewById(R.id.bt_close);
                                                    imageButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialogOtp.dismiss();
                                                        }
                                                    });

                                                    TextView tvPesanDialog = (TextView) dialogOtp.findViewById(R.id.tvPesanDialog);
                                                    // Shows the session phone number the code will be
                                                    // sent to; an empty telephone_number value leaves
                                                    // that part of the text blank.
                                                    tvPesanDialog.setText("We will send the OTP code to " + telepon + ".Use the code for verification");
                                                    Button btnWhatsapp = (Button) dialogOtp.findViewById(R.id.btnWhatsapp);
                                                    btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // OTP request body: the phone number, fixed app and
                                                            // kind values, an empty message body, the user's
                                                            // name and the channel wa.
                                                            HashMap<String, String> postData = new HashMap<String, String>();
                                                            postData.put("nohp", telepon + "");
                                                            postData.put("app", "BALIPAY");
                                                            postData.put("jenis", "OTP");
                                                            postData.put("isi", "");
                                                            postData.put("user", name + "");
                                                            postData.put("via", "wa");
                                                            PostResponseAsyncTask task = new PostResponseAsyncTask(TambahSaldoAndaruActivity.this, postData, new AsyncResponse() {
                                                                @Override
                                                                public void processFinish(String s) {
                                                                    Log.d(LOG, s);

                                                                    try {
                                                                        // The reply must be a JSON object with both status
                                                                        // and message. A missing key throws, and the user
                                                                        // sees the parse-error toast.
                                                                        JSONObject report = new JSONObject(s.toString());
                                                                        String status = report.getString("status");
                                                                        String message = report.getString("message");

                                                                        // status is matched by substring, so true inside a
                                                                        // longer value also passes. On success the amount,
                                                                        // both account numbers, the name, the note and the
                                                                        // token go to AndaruOTPActivity, and the same
                                                                        // numbers fill both the from and to keys.
                                                                        if (status.contains("true")) {
                                                                            Intent intent = new Intent(TambahSaldoAndaruActivity.this, AndaruOTPActivity.class);
                                                                            intent.putExtra("KirimJumlah", "" + et_Jumlah.getText().toString());
                                                                            intent.putExtra("KirimVADari", "" + h_vanumber);
                                                                            intent.putExtra("KirimVABniDari", "" + h_vanumberbni);
                                                                            intent.putExtra("KirimVAKe", "" + h_vanumber);
                                                                            intent.putExtra("KirimVABniKe", "" + h_vanumberbni);
                                                                            intent.putExtra("KirimNamaKe", "" + name);
                                                                            intent.putExtra("KirimKeterangan", et_Keterangan.getText().toString());
                                                                            intent.putExtra("KirimToken", "" + token);
                                                                            startActivity(intent);
                                                                        } else {
                                                                            // On a refusal the service's own message is shown
                                                                            // and this screen stays open.
                                                                            Toast.makeText(TambahSaldoAndaruActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                                        }
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        Toast.makeText(TambahSaldoAndaruActivity.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            });
                                                            task.execute("https://otp-service.example/otp/api/regis");
                                                            // The OTP dialog closes as soon as the request is
                                                            // queued; the reply handler runs later on its own.
                                                            dialogOtp.dismiss();
                                                        }
                                                    });
                                                    dialog.dismiss();
                                                } else {
                                                    // Mismatch: closes the PIN dialog and re-enables the
                                                    // transfer button, as in the PIN-only path.
                                                    Toast.makeText(TambahSaldoAndaruActivity.this, "Pin BaliPay Account Mismatch", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                    btn_Transfer.setEnabled(true);
                                                }
                                            }
                                        });
                                        task.execute("https://app-server.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");
                                    }
                                });
                            } else {
                                // Any other security value, including an empty one, skips the PIN
                                // and goes straight to the OTP dialog, with the same request and
                                // hand-off as the path above.
                                final AlertDialog dialog = new AlertDialog.Builder(TambahSaldoAndaruActivity.this)
                                        .setView(R.layout.dialog_otp)
                                        .create();
                                dialog.show();

                                ImageButton imageButton = (ImageButton) dialog.findViewById(R.id.bt_close);
                                imageButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                TextView tvPesanDialog = (TextView) dialog.findViewById(R.id.tvPesanDialog);
                                tvPesanDialog.setText("We will send the OTP code to " + telepon + ".Use the code for verification");
                                Button btnWhatsapp = (Button) dialog.findViewById(R.id.btnWhatsapp);
                                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same request body as the PIN-then-OTP path: phone
                                        // number, fixed app and kind, empty body, name and channel
                                        // wa.
                                        HashMap<String, String> postData = new HashMap<String, String>();
                                        postData.put("nohp", telepon + "");
                                        postData.put("app", "BALIPAY");
                                        postData.put("jenis", "OTP");
                                        postData.put("isi", "");
                                        postData.put("user", name + "");
                                        postData.put("via", "wa");
                                        PostResponseAsyncTask task = new PostResponseAsyncTask(TambahSaldoAndaruActivity.this, postData, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);

                                                try {
                                                    JSONObject report = new JSONObject(s.toString());
                                                    String status = report.getString("status");
                                                    String message = report.getString("message");

                                                    // A status containing true opens AndaruOTPActivity
                                                    // with the same extras as the PIN-then-OTP path;
                                                    // otherwise the service message is shown.
                                                    if (status.contains("true")) {
                                                        Intent intent = new Intent(TambahSaldoAndaruActivity.this, AndaruOTPActivity.class);
                                                        intent.putExtra("KirimJumlah", "" + et_Jumlah.getText().toString());
                                                        intent.putExtra("KirimVADari", "" + h_vanumber);
                                                        intent.putExtra("KirimVABniDari", "" + h_vanumberbni);
                                                        intent.putExtra("KirimVAKe", "" + h_vanumber);
                                                        intent.putExtra("KirimVABniKe", "" + h_vanumberbni);
                                                        intent.putExtra("KirimNamaKe", "" + name);
                                                        intent.putExtra("KirimKeterangan", et_Keterangan.getText().toString());
                                                        intent.putExtra("KirimToken", "" + token);
                                                        startActivity(intent);
                                                    } else {
                                                        Toast.makeText(TambahSaldoAndaruActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Toast.makeText(TambahSaldoAndaruActivity.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                        task.execute("https://otp-service.example/otp/api/regis");
                                        // Dismissed immediately; the reply later either opens
                                        // AndaruOTPActivity or shows a toast.
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Performs the transfer for the PIN-only path. It posts the amount, note, second account
     * number and token to the top-up gateway; on response code 200 it posts a log entry and, once
     * that reports success, sends a notification message. Every outcome except a reply without a
     * response object opens MainActivity, and this activity is never finished here. The progress
     * dialog cannot be dismissed by the user and stays until the gateway replies or the 60-second
     * timeout fires.
     */
    private void getVA() {
        loadingVA = ProgressDialog.show(this, "Wait", "......", false, false);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://bank-gateway.example/CSS/api/CToATopUp", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a response object falls through: only the progress dialog is
                    // dismissed, and the user stays on this screen.
                    if (jObj.has("response")) {
                        JSONObject responseLogin = jObj.getJSONObject("response");

                        // optString with empty defaults turns a missing field into an empty string
                        // instead of an exception; only an exact responseCode of "200" counts as
                        // success.
                        responseCode = responseLogin.optString("responseCode", "");
                        id_referensi = responseLogin.optString("id_referensi", "");
                        if (responseCode.equals("200")) {
                            // Log entry for the transfer. The second account number fills both the
                            // sender and recipient fields, and txtIdReferensi carries the
                            // gateway's reference.
                            HashMap<String, String> postData = new HashMap<String, String>();
                            postData.put("txtJumlah", "" + et_Jumlah.getText().toString());
                            postData.put("txtVivanumber", "" + h_vanumberbni);
                            postData.put("txtVAPenerima", "" + h_vanumberbni);
                            postData.put("txtCustname", "" + name);
                            postData.put("txtStat", "C@SHLESS TO AND@RU");
                            postData.put("txtIdReferensi", "" + id_referensi);
                            postData.put("txtKeterangan", "" + et_Keterangan.getText().toString());
                            postData.put("txtEmail", "" + email);
                            postData.put("txtNamaPengirim", "" + name);
                            postData.put("mobile", "android");

                            PostResponseAsyncTask task = new PostResponseAsyncTask(TambahSaldoAndaruActivity.this, postData, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // The notification is sent only after the log endpoint's reply
                                    // contains success; the notification's own reply is only
                                    // logged.
                                    if (s.contains("success")) {
                                        HashMap<String, String> postData = new HashMap<String, String>();
                                        postData.put("nohp", "080000000000");
                                        postData.put("app", "BALIPAY");
                                        postData.put("jenis", "BUKAN OTP");
                                        // Summary text with the transaction kind, sender and
                                        // recipient accounts, amount, a fixed zero fee, a total
                                        // equal to the amount, the note, the reference and a
                                        // success status.
                                        postData.put("isi", "Jenis Transaksi :Transfer C@shless ke AND@RU\n" +
                                                "Dari Akun :" + h_vanumberbni + " - " + name + "\n" +
                                                "Ke Akun :" + h_vanumberbni + " - " + name + "\n" +
                                                "Jumlah :Rp. " + et_Jumlah.getText().toString() + "\n" +
                                                "Biaya :Rp. 0\n" +
                                                "Jumlah Total :Rp. " + et_Jumlah.getText().toString() + "\n" +
                                                "Pesan :" + et_Keterangan.getText().toString() + "\n" +
                                                "Referensi :" + id_referensi + "\n" +
                                                "Status :SUKSES");
                                        postData.put("user", "");
                                        postData.put("via", "wa");
                                        PostResponseAsyncTask task = new PostResponseAsyncTask(TambahSaldoAndaruActivity.this, postData, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                            }
                                        });
                                        task.execute("https://otp-service.example/otp/api/regis");
                                    }
                                }
                            });
                            task.execute("https://app-server.example/ic/cashless/log_cashless_to_cashless.php");

                            // The toast and the move to MainActivity happen right after the log
                            // request is queued, without waiting for its reply, so logging and
                            // notification finish while the next screen is already open.
                            Toast.makeText(TambahSaldoAndaruActivity.this, "Success, Transfer to AND@RU", Toast.LENGTH_SHORT).show();

                            Intent main = new Intent(TambahSaldoAndaruActivity.this, MainActivity.class);
                            startActivity(main);
                        } else {
                            // Any other response code is reported as a network problem and also
                            // leads to MainActivity.
                            Toast.makeText(getApplicationContext(), "Internet network problem, please try again in a moment  ..." , Toast.LENGTH_LONG).show();
                            Intent main = new Intent(TambahSaldoAndaruActivity.this, MainActivity.class);
                            startActivity(main);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the gateway's reply cannot be parsed its outcome is unknown here, so
                    // the message asks the user to check the balance rather than try again.
                    Toast.makeText(getApplicationContext(), "Transfer status could not be read, please check your balance", Toast.LENGTH_LONG).show();
                    Intent main = new Intent(TambahSaldoAndaruActivity.this, MainActivity.class);
                    startActivity(main);
                }
                // Reached after every path through the try block, including the one that found no
                // response object.
                loadingVA.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors map to a toast by Volley error type. TimeoutError and NoConnectionError
                // are tested first, and NoConnectionError is a subclass of NetworkError, so it
                // gets the timeout text rather than the network text. An unmatched type shows no
                // toast, and every error still opens MainActivity.
                loadingVA.dismiss();
                Log.e(LOG, "Login Error: " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                Intent main = new Intent(TambahSaldoAndaruActivity.this, MainActivity.class);
                startActivity(main);
            }
        }) {
            // Form fields for the POST. Volley calls getParams when it builds the request body, so
            // the amount and note are read as they are at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("vapermata", "" + h_vanumberbni);
                params.put("trx_amount", "" + et_Jumlah.getText().toString());
                params.put("description", "" + et_Keterangan.getText().toString());
                params.put("token", "" + token);
                params.put("type", "JUM4N70");
                params.put("apa", "ANDROID");
                params.put("app", "BALIPAY");
                return params;
            }
        };
        // Adding request to request queue
        int socketTimeout = 60000;
        // A 60000 ms timeout with zero retries: the transfer request is sent once, and a timeout
        // reaches the error listener rather than being sent again.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // Sent through the app's shared request queue under tag_json_obj.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Fetches the user's account record, keyed by the URL-encoded session email, and passes the
     * reply to showJSON, which starts the remaining lookups. If this request fails, every balance
     * and limit field stays unset and the continue button keeps refusing. It keeps Volley's
     * default retry policy, unlike the requests with the 60-second timeout.
     */
    private void getData() {
        loading = ProgressDialog.show(TambahSaldoAndaruActivity.this, "Please wait", "......", false, false);
        String url = "http://app-server.example/ic/balipay-android/va.php?kunci=" + Uri.encode(email);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before showJSON runs, so the three progress dialogs that showJSON
                // opens take its place.
                loading.dismiss();
                showJSON(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        Log.d("TAG", "getData: " + error);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Reads the first element of the result array for the account number, second account number
     * and status. A missing key or an empty array aborts with a toast before the h_ fields are set
     * or the follow-up requests start. On success it fixes h_paketcifacek at "100000" and starts
     * getData2, getDataCekLimit and getDataBatasLimit together. Their replies can arrive in any
     * order, which is why the continue button tests each result on its own.
     */
    private void showJSON(String response) {

        vanumber = "";
        vanumberbni = "";
        status_vanumber = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            status_vanumber = collegeData.getString("status_vanumber");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }
        // The source line shows the session phone number, not the account number parsed above.
        et_DariVA.setText(telepon);

        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber = status_vanumber;
        h_paketcifacek = "100000";

        // The three lookups read h_vanumber, h_vanumberbni and h_status_vanumber, so they must
        // start only after those are assigned above.
        getData2();
        getDataCekLimit();
        getDataBatasLimit();
    }

    /**
     * Fetches the balance for h_vanumber and passes it to showJSON2. An error only shows a toast,
     * leaving SaldoPengirim_Paket null, so the continue button keeps refusing.
     */
    private void getData2() {
        loading2 = ProgressDialog.show(TambahSaldoAndaruActivity.this, "Please wait", "......", false, false);
        String url = "https://va-api.example/saldo.php?VI_VANUMBER=" + h_vanumber;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loading2.dismiss();
                showJSON2(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading2.dismiss();
                Log.d("TAG", "getData2: " + error);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Adding request to request queue
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Shows the raw balance and the usable balance, the raw figure minus h_paketcifacek. For
     * example SALDO "250000" shows 250,000 and leaves 150000 usable, shown as 150,000. A balance
     * below 100000 gives a negative usable figure, so every amount of 1 or more fails the balance
     * check. On a parse failure it returns before SaldoPengirim_Paket is set.
     */
    private void showJSON2(String response) {

        SALDO = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            SALDO = collegeData.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        hasil_saldo_pengirim = SALDO;
        tv_saldo.setText("" + formatter.format(Double.parseDouble(SALDO)));
        // The subtraction is done in double arithmetic on the parsed text, so both values must be
        // plain numbers without grouping separators.
        Double SaldoPengirim = Double.parseDouble(SALDO) - Double.parseDouble(h_paketcifacek);
        SaldoPengirim_Paket = SaldoPengirim;
        textViewSaldo2.setText(formatter.format(SaldoPengirim));

        Log.d("SALDO", "" + SALDO);
        Log.d("SALDO DIGUNAKAN", "" + SaldoPengirim_Paket);
    }

    /**
     * Fetches how much of today's limit the second account number has used and passes it to
     * showJSON2CekLimit. An error shows only a toast and leaves h_limithari null.
     */
    private void getDataCekLimit() {
        loadingCekLimit = ProgressDialog.show(TambahSaldoAndaruActivity.this, "Please wait", "......", false, false);
        String url = "https://va-api.example/saldolimit_c_to_andaru.php?VA=" + h_vanumberbni;
        StringRequest strReq = new StringRequest(Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingCekLimit.dismiss();
                showJSON2CekLimit(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingCekLimit.dismiss();
                Log.d("TAG", "getDataCekLimit: " + error);
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Adding request to request queue
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);
    }

    /**
     * Copies the LIMIT value into h_limithari. A parse failure shows no toast, but h_limithari
     * becomes an empty string, which the continue button treats as not loaded.
     */
    private void showJSON2CekLimit(String response) {

        limithari = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            limithari = collegeData.getString("LIMIT");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //hasil cek limit
        h_limithari = limithari;
        Log.d("LIMIT HARI", h_limithari);
    }

    /**
     * Fetches the limit ceiling using the account status, not its number, as the key and passes it
     * to showJSONBatasLimit. Like getData it keeps Volley's default retry policy.
     */
    private void getDataBatasLimit() {
        loadingBatasLimit = ProgressDialog.show(TambahSaldoAndaruActivity.this, "Please wait", "......", false, false);
        String url = "http://app-server.example/ic/balipay-android/batas_limit.php?kunci=" + h_status_vanumber;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingBatasLimit.dismiss();
                showJSONBatasLimit(response);
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingBatasLimit.dismiss();
                        Log.d("TAG", "getDataBatasLimit: " + error);
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                });

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Same pattern as showJSON2CekLimit for limit_c_to_andaru: a parse failure leaves
     * h_batas_c_to_andaru empty, which blocks the transfer.
     */
    private void showJSONBatasLimit(String response) {

        batas_c_to_andaru = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            batas_c_to_andaru = collegeData.getString("limit_c_to_andaru");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //hasil batas limit
        h_batas_c_to_andaru = batas_c_to_andaru;
        Log.d("BATAS LIMIT", h_batas_c_to_andaru);
    }

    /**
     * Runs on every edit and again on the continue button. Empty or whitespace-only text is
     * rejected first, so parseDouble never gets an empty string. A value below 1, such as 0.5,
     * gets the minimum error without moving focus, and a passing value hides the error area
     * through setErrorEnabled(false).
     */
    private boolean validateJumlah() {
        if (et_Jumlah.getText().toString().trim().isEmpty()) {
            input_layout_jumlah.setError("Blank Transfer Amount");
            requestFocus(et_Jumlah);
            return false;
        } else if (Double.parseDouble(et_Jumlah.getText().toString()) < 1) {
            input_layout_jumlah.setError("Minimum transfer 1");
            return false;
        } else {
            input_layout_jumlah.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks the PIN field of the dialog now held in etPin. Trimming comes first, so a PIN of
     * spaces counts as empty. Fewer than six characters, such as 12345, is rejected with focus
     * returned to the field, while six or more pass.
     */
    private boolean validatePinBaru() {
        String Pin = etPin.getText().toString().trim();
        if (Pin.isEmpty()) {
            input_layout_pin.setError("Blank Pin BaliPay Account");
            requestFocus(etPin);
            return false;
        } else if (Pin.length() < 6) {
            input_layout_pin.setError("Pin BaliPay Account must be 6 digits");
            requestFocus(etPin);
            return false;
        } else {
            input_layout_pin.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Forces the soft keyboard visible only when the view actually took focus. The mode is set on
     * the window, so it stays in effect after this call.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Back opens MainActivity and finishes this screen, returning true so the default back
     * handling does not also run; other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(TambahSaldoAndaruActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Watches one view and, after each change, runs validateJumlah only if that view is the amount
     * field. The other two callbacks are required by TextWatcher and do nothing.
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
            if (view.getId() == R.id.etJumlah) {
                validateJumlah();
            }
        }
    }
}
