/*
 * Collects an invoice number and an amount, validates them, then runs a chain of four POST
 * requests in which each response callback starts the next: a customer lookup keyed by the stored
 * VA number, a payment registration, a request for a payment link and a final record insert.
 * Profile values read from the session SharedPreferences in onCreate are sent with the requests,
 * and the token field ties the registration and the inserted record together. The link from the
 * third step is written to the session preferences under url_cc, and the web activity started
 * after a successful insert reads it from there, so that write must come first. A failed step
 * shows a toast, or on a JSON error only logs, and the chain stops there.
 */
package com.ic.cashless;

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
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BayarDenganKartuKreditActivity extends AppCompatActivity {
    String userid;
    String email;
    String telepon;
    String name;
    String vabni;
    final String  LOG = BayarDenganKartuKreditActivity.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * One random UUID per activity instance, sent as token in the registration and as txtIdUpload
     * in the insert so both records carry the same value; repeated taps on the same screen reuse
     * it.
     */
    String token = "" + UUID.randomUUID().toString();

    EditText etNoinv;
    EditText etJumlah;
    /**
     * Validation errors are shown on these wrapping layouts rather than on the EditTexts
     * themselves.
     */
    private TextInputLayout input_layout_noinv, input_layout_jumlah;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar_dengan_kartu_kredit);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not block: onCreate goes on wiring the form below whether or not the
        // device is connected.
        if (!(ConnectivityHelper.isConnectedToNetwork(this))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Retry finishes this instance and starts it again with the same
                            // intent, so onCreate, the connectivity check and the token all run
                            // anew.
                            finish();
                            startActivity(getIntent());
                        }
                    });
            // Not cancelable, so Back or an outside tap cannot dismiss it; only the retry button
            // closes it.
            builder.setCancelable(false);
            builder.show();

        }

        // A missing key yields an empty string, which is then sent in the requests as is.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        // The editor is kept for the third request, which stores the payment link.
        editor = pref.edit();
        Log.d(LOG, pref.getString("email",""));
        userid = pref.getString("userid","");
        email = pref.getString("email","");
        name = pref.getString("name","");
        telepon = pref.getString("telephone_number","");
        vabni = pref.getString("vanumberbni","");

        input_layout_noinv = (TextInputLayout) findViewById(R.id.input_layout_noinv);
        input_layout_jumlah = (TextInputLayout) findViewById(R.id.input_layout_jumlah);

        etJumlah = (EditText) findViewById(R.id.etJumlah);
        etNoinv = (EditText) findViewById(R.id.etNoinv);

        // Both fields revalidate on every edit, so the error under each layout updates as the user
        // types.
        etNoinv.addTextChangedListener(new MyTextWatcher(etNoinv));
        etJumlah.addTextChangedListener(new MyTextWatcher(etJumlah));

        Button btnKirim = (Button) findViewById(R.id.btnKirim);
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invoice is checked first; when it fails, the amount is not checked and its
                // error state stays as it was.
                if (!validateNomorInv()) {
                    return;
                }
                if (!validateJumlah()) {
                    return;
                }
                // Captured at tap time and reused by the later callbacks, so the amount sent and
                // checked is the one that passed validation even if the field changes while the
                // requests run.
                final String jumlah = etJumlah.getText().toString();

                // Step 1 looks up the customer for the stored VA number, sent as tipe; the raw
                // HashMap is filled with string values only.
                HashMap getcustomerparams = new HashMap();
                getcustomerparams.put("id", "$4360");
                getcustomerparams.put("tipe", "" + vabni);
                // The next step is only built inside this callback, so the four requests run
                // strictly one after another and never overlap.
                PostResponseAsyncTask taskcustomerparams = new PostResponseAsyncTask(BayarDenganKartuKreditActivity.this, getcustomerparams, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {

                            JSONObject jsonObject = new JSONObject(s.toString());
                            String statuscode = jsonObject.getString("statuscode");
                            String message = jsonObject.getString("message");
                            // Any statuscode text containing 200 counts as success; otherwise the
                            // server's message is shown and the chain ends.
                            if (statuscode.contains("200")) {
                                String data = jsonObject.getString("data");
                                // getString returns data as text whether it is a nested object or
                                // a JSON string, and it is parsed again here.
                                JSONObject jsonObjectData = new JSONObject(data.toString());
                                String id_customer = jsonObjectData.getString("ID_CUSTOMER");
                                String custname = jsonObjectData.getString("CUSTNAME");


                                // Step 2 registers the payment. The invoice is read from its field
                                // when the response arrives, not at tap time, so edits made while
                                // step 1 runs are what gets sent. The amount is the one validated
                                // at tap time.
                                HashMap params = new HashMap();
                                params.put("id", "$4360");
                                params.put("user_id", "" + userid);
                                params.put("user_id_nama", "" + name);
                                params.put("id_customer", "" + id_customer);
                                params.put("id_customer_nama", "" + custname);
                                params.put("email", "" + email);
                                params.put("telepon", "" + telepon);
                                params.put("va_akun", "" + vabni);
                                params.put("aplikasi", "" + "BALIPAY");

                                params.put("trx_id", "" + etNoinv.getText().toString());
                                params.put("token", "" + token);
                                // The amount captured at tap time, not the current field text.
                                params.put("nominal", "" + jumlah);

                                PostResponseAsyncTask task = new PostResponseAsyncTask(BayarDenganKartuKreditActivity.this, params, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        try {

                                            JSONObject jsonObject = new JSONObject(s.toString());
                                            String statuscode = jsonObject.getString("statuscode");
                                            String message = jsonObject.getString("message");
                                            if (statuscode.contains("200")) {
                                                String data = jsonObject.getString("data");
                                                JSONObject jsonObjectData = new JSONObject(data.toString());
                                                // id is the key for step 3; nominal, biaya_user and
                                                // total_bayar are carried into the insert in step 4.
                                                String id = jsonObjectData.getString("id");
                                                String nominal = jsonObjectData.getString("nominal");
                                                String biaya_user = jsonObjectData.getString("biaya_user");
                                                String total_bayar = jsonObjectData.getString("total_bayar");

                                                // Checked after registration against the server's
                                                // total: for example an amount of 2000000 with a
                                                // total_bayar of 2040000 passes both tests and goes
                                                // on to step 3, while a total above 50000000 stops
                                                // the chain with a toast. parseInt is in range for
                                                // jumlah because validateJumlah caps it at 10000000.
                                                if(Integer.parseInt(jumlah) < 10000){
                                                    Toast.makeText(BayarDenganKartuKreditActivity.this, "Total bayar min. Rp.10.000",Toast.LENGTH_SHORT).show();
                                                } else if(Integer.parseInt(total_bayar) > 50000000){
                                                    Toast.makeText(BayarDenganKartuKreditActivity.this, "Total bayar max. Rp.50.000.000 termasuk biaya kartu kredit ",Toast.LENGTH_SHORT).show();
                                                } else {
                                                    // Step 3 asks for the payment link, passing the
                                                    // registration id as tipe.
                                                    HashMap getlinkparams = new HashMap();
                                                    getlinkparams.put("id", "$4360");
                                                    getlinkparams.put("tipe", "" + id);
                                                    PostResponseAsyncTask taskgetlink = new PostResponseAsyncTask(BayarDenganKartuKreditActivity.this, getlinkparams, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);
                                                            try {

                                                                JSONObject jsonObject = new JSONObject(s.toString());
                                                                String statuscode = jsonObject.getString("statuscode");
                                                                if (statuscode.contains("200")) {
                                                                    String data = jsonObject.getString("data");
                                                                    JSONObject jsonObjectData = new JSONObject(data.toString());
                                                                    String link = jsonObjectData.getString("link");

                                                                    // Stored so the web activity can load it; apply
                                                                    // updates the in-memory preferences at once, so the
                                                                    // read in that activity's onCreate sees the new link
                                                                    // even before the disk write ends.
                                                                    editor.putString("url_cc", "" + link);
                                                                    editor.apply();

                                                                    // Step 4 inserts the payment record with the
                                                                    // server-computed amount, fee and total, the invoice
                                                                    // as it reads now, and the same token as the
                                                                    // registration.
                                                                    HashMap params = new HashMap();
                                                                    params.put("txtNo_Inv", "" + etNoinv.getText().toString());
                                                                    params.put("txtIdUpload", "" + token);
                                                                    params.put("txtJumlah", "" + nominal);
                                                                    params.put("txtJumlahTotal", "" + total_bayar);
                                                                    params.put("txtBiaya", "" + biaya_user);
                                                                    params.put("txtVa", "" + vabni);
                                                                    params.put("txtNama", "" + name);
                                                                    params.put("txtTelepon", "" + telepon);
                                                                    params.put("txtEmail", "" + email);
                                                                    params.put("mobile", "android");
                                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(BayarDenganKartuKreditActivity.this, params, new AsyncResponse() {
                                                                        @Override
                                                                        public void processFinish(String s) {
                                                                            Log.d(LOG, s);
                                                                            // This response is plain text, not JSON: any body
                                                                            // containing success opens the web page, anything
                                                                            // else shows a toast. This activity is not finished,
                                                                            // so it stays under the web page on the back stack.
                                                                            if (s.contains("success")) {
                                                                                Intent intent = new Intent(BayarDenganKartuKreditActivity.this, BayarDenganKartuKreditWebActivity.class);
                                                                                BayarDenganKartuKreditActivity.this.startActivity(intent);
                                                                            } else {
                                                                                Toast.makeText(BayarDenganKartuKreditActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                                                                            }

                                                                        }
                                                                    });
                                                                    task.execute("https://api.cashless.example/ic/smartvillage-android/smartdesa/insert_cashless_bayar_cc_v2.php");
                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    taskgetlink.execute("https://api.cashless.example/appuat/gateway_ccipay88/senttopup");
                                                }

                                            } else {
                                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                task.execute("https://api.cashless.example/appuat/gateway_ccipay88/registerccipay88");


                            } else {
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                taskcustomerparams.execute("https://api.cashless.example/appuat/core/getcustomer");

            }
        });
    }

    /**
     * Fails and shows an error when the invoice is blank after trimming, so spaces alone fail;
     * otherwise clears the error and collapses its space.
     */
    private boolean validateNomorInv() {
        if (etNoinv.getText().toString().trim().isEmpty()) {
            input_layout_noinv.setError("Nomor Invoice is empty");
            requestFocus(input_layout_noinv);
            return false;
        } else {
            input_layout_noinv.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Accepts 10000 to 10000000 inclusive. The blank check runs first; any other text that is not
     * a plain whole number, such as 12a, 5,000 or 15000 with a leading space, maps to
     * Long.MAX_VALUE and so fails with the maximum error rather than a format error.
     */
    private boolean validateJumlah() {
        if (etJumlah.getText().toString().trim().isEmpty()) {
            input_layout_jumlah.setError("Amount is empty");
            requestFocus(input_layout_jumlah);
            return false;
        } else if(jumlahValue() < 10000) {
            input_layout_jumlah.setError("Amount Min. Rp.10,000");
            requestFocus(input_layout_jumlah);
            return false;
        }else if(jumlahValue() > 10000000) {
            input_layout_jumlah.setError("Amount Max Rp.10,000,000");
            requestFocus(input_layout_jumlah);
            return false;
        }else {
            input_layout_jumlah.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Parses the raw text without trimming; on failure returns Long.MAX_VALUE so callers treat
     * unparsable input as over the maximum.
     */
    private long jumlahValue() {
        try {
            return Long.parseLong(etJumlah.getText().toString());
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * The soft keyboard is forced visible for this window only when the focus request succeeds.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Routes each text change to the validator of the field it was attached to, by the view's id.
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
            // A view with any other id is ignored.
            switch (view.getId()) {
                case R.id.etNoinv:
                    validateNomorInv();
                    break;
                case R.id.etJumlah:
                    validateJumlah();
                    break;

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back opens the list screen and finishes this activity. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intentex = new Intent(BayarDenganKartuKreditActivity.this, BayarDenganKartuKreditListActivity.class);
            startActivity(intentex);
            finish();


            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
