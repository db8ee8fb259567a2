/*
 * Runs a screen for sending wallet balance to another user named by the intent extras. It loads
 * the sender's balance, validates the typed amount, asks the server for an inquiry reference,
 * shows a confirmation dialog and then finishes the transfer by one of three security routes.
 * getDataSaldo runs once from onCreate and sets SaldoPengirim_Paket, which the Lanjut button
 * checks against the amount before getDataInquery may start. The inquiry's reference number is
 * carried into getDataTransfer on the PIN route, or into CashlessOTPActivity on the two OTP
 * routes. Session values read in onCreate, including the bearer token, are shared by every Volley
 * request, and an authentication failure in any of them clears the whole session and opens
 * LoginActivity.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all screen state in fields so that the nested anonymous listeners and request subclasses
 * can read and write it long after onCreate has returned. Fields such as etPin and
 * input_layout_pin are rebound each time a PIN dialog opens, so they always point at the most
 * recent dialog.
 */
public class TransferVAActivity extends AppCompatActivity {

    /**
     * Log tag for most of this activity's output; some request callbacks log under other literal
     * tags instead.
     */
    final String LOG = "TransferVA";
    /**
     * Session values copied once in onCreate with an empty-string default, so a missing key yields
     * an empty string rather than null in the comparisons and request bodies that use them.
     */
    String token_b,email,telepon,name,va,vabni,keamanancashless,status_vanumber;
    String responseCode;
    Button btn_Lanjut;
    TextView et_DariVA,et_NamaPenerima,et_VAPenerima,textViewSaldo2;
    EditText et_Jumlah,et_Keterangan;
    TextInputLayout input_layout_pin;
    /**
     * Amount text captured on each Lanjut press, only after validateJumlah has accepted it.
     */
    String JumlahTransfer;
    /**
     * Spendable balance, equal to the active balance minus h_paketcek. It stays null until
     * getDataSaldo succeeds, and the Lanjut handler treats null as not enough balance, so no
     * inquiry can start before the balance has arrived.
     */
    Double SaldoPengirim_Paket;
    /**
     * Amount held back from the active balance, parsed as a double in getDataSaldo. For example,
     * an active balance of 250000 leaves 250000 - 100000 = 150000 spendable.
     */
    String  h_paketcek = "100000";
    private TextInputLayout input_layout_jumlah;
    TextView tv_saldo;
    EditText etPin;
    /**
     * Time the screen was created, formatted as day/month/year hour:minute:second in the device's
     * default locale.
     */
    String today;
    /**
     * Raw active-balance string from the last successful balance response, before any formatting
     * or subtraction.
     */
    String hasil_saldo_pengirim;

    /**
     * Session store opened in onCreate. The editor is reused to save VA numbers and fees, and it
     * is replaced by a fresh editor before each full session clear on authentication failure.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Recipient values taken from the launching intent; they stay null when the intent carried no
     * extras.
     */
    String getVAke,getVABnike,getNamaKe,getTeleponke,id_referensi;
    /**
     * The check-pin and transfer requests are queued under this field's value, while the balance
     * and inquiry requests pass the literal text tag_json_obj instead.
     */
    String tag_json_obj = "json_obj_req";

    /**
     * Builds the screen, reads the recipient and the session, starts the balance load and wires up
     * the Lanjut button. The balance request is asynchronous, so SaldoPengirim_Paket is only set
     * later, when its response arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_va);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the toolbar; this shows the up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no network, the dialog cannot be dismissed by back or by an outside tap, and its
        // only button restarts the activity. The setup below still runs while the dialog is
        // showing.
        if(!ConnectivityHelper.isConnectedToNetwork(TransferVAActivity.this)){
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(TransferVAActivity.this);
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage("Check your internet connection and try again ?");
            alertDialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Calling finish and then startActivity with getIntent relaunches a fresh
                    // instance that carries the same recipient extras.
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        // The launching screen is expected to supply virtualaccount, virtualaccountbni, name and
        // telepon_tujuan. Only the name and the two VA values are logged.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            getVAke = (String)extras.get("virtualaccount");
            getVABnike = (String)extras.get("virtualaccountbni");
            getNamaKe = (String)extras.get("name");
            getTeleponke = (String)extras.get("telepon_tujuan");

            Log.d(LOG, "getVAke: "+getVAke);
            Log.d(LOG, "getNamaKe: "+getNamaKe);
        }else{
            // With no extras, a short failure toast is shown and TransferActivity is started.
            Toast.makeText(this,"Failed,",Toast.LENGTH_SHORT).show();
            Intent backIntent = new Intent(this, TransferActivity.class);
            startActivity(backIntent);
        }
        //session login
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        // token_b becomes the Authorization header of every Volley request here. It is read only
        // once, at this point.
        token_b= pref.getString("token_b", "");
        email =  pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        // keamanancashless picks the route after the Konfirmasi dialog. The exact text PIN gives
        // the PIN route, the exact text OTP dan PIN gives the combined route, and any other value,
        // including the empty default, goes straight to OTP.
        keamanancashless = pref.getString("keamanan_vanumber","");
        name =  pref.getString("name", "");
        va =  pref.getString("vanumber", "");
        vabni =  pref.getString("vanumberbni", "");
        // status_vanumber is sent unchanged as a field of the final transfer request.
        status_vanumber = pref.getString("status_vanumber", "");

        Log.d(LOG, "status_vanumber: "+ pref.getString("status_vanumber", ""));


        input_layout_jumlah = (TextInputLayout) findViewById(R.id.input_layout_jumlah);
        et_DariVA = (TextView) findViewById(R.id.tvVA);
        et_VAPenerima = (TextView) findViewById(R.id.etVAPenerima);
        et_NamaPenerima = (TextView) findViewById(R.id.etNamaPenerima);

        et_Jumlah = (EditText) findViewById(R.id.etJumlah);
        et_Keterangan = (EditText) findViewById(R.id.etKeterangan);

        // Re-validates the amount after every edit, so the error appears or clears while the user
        // types. The same check runs again when Lanjut is pressed.
        et_Jumlah.addTextChangedListener(new MyTextWatcher(et_Jumlah));

        textViewSaldo2= (TextView)findViewById(R.id.textViewSaldo2);
        btn_Lanjut = (Button)findViewById(R.id.btnLanjut);
        tv_saldo = (TextView)findViewById(R.id.textViewSaldo);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = sdf.format(new Date());

        // The sender box shows the session phone number and the recipient box shows the
        // telepon_tujuan extra. The own-account check on Lanjut compares exactly these two
        // displayed texts.
        et_DariVA.setText(telepon);

        et_VAPenerima.setText(getTeleponke);
        et_NamaPenerima.setText(getNamaKe);

        // Starts the balance load. Until its response arrives, the Lanjut check sees
        // SaldoPengirim_Paket as null.
        getDataSaldo();

        btn_Lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The steps run in order: the amount must be non-blank and at least 1 before
                // parseDouble runs below, then the balance is checked, then the own account. Only
                // when all three pass does the inquiry request start.
                if (!validateJumlah()) {
                    return;
                }
                JumlahTransfer = et_Jumlah.getText().toString();
                // Compares against the spendable balance, not the raw active balance, and rejects
                // only amounts strictly greater. Example: with 150000 spendable, an amount of
                // 150000 passes and 150001 shows Not enough balance.
                if(SaldoPengirim_Paket == null || SaldoPengirim_Paket<Double.parseDouble(JumlahTransfer)){
                    Toast.makeText(TransferVAActivity.this, "Not enough balance !", Toast.LENGTH_LONG).show();
                }else if(et_DariVA.getText().toString().equals(et_VAPenerima.getText().toString())){
                    Toast.makeText(TransferVAActivity.this, "You are not allowed to transfer to your own Account number !", Toast.LENGTH_LONG).show();
                }else{
                    // Reached only when all checks pass; the confirmation dialog appears only
                    // after the inquiry succeeds.
                    getDataInquery();
                }
            }
        });
    }
    /**
     * Dispatches afterTextChanged by the id of the view it was built for. Only etJumlah has a
     * case, so attached to any other view it does nothing.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;
        private MyTextWatcher(View view) {
            this.view = view;
        }
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.etJumlah:
                    validateJumlah();
                    break;
            }
        }
    }

    /**
     * Fetches the user's balances with an authorized GET and shows a loading dialog until a
     * response or an error arrives. On success it saves VA numbers and fees to the session, shows
     * the formatted active balance and sets SaldoPengirim_Paket along with its label.
     */
    private void getDataSaldo() {
        final loadingDialog loadingDialog = new loadingDialog(TransferVAActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest stringRequest;

            stringRequest = new StringRequest(Request.Method.GET, "https://apiweb.wallet-service.example/apiwallet/api/v1/user/belence-account",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.e("Response VA: ", response.toString());
                            try {
                                JSONObject jsonObj = new JSONObject(response.toString());
                                String const_status = jsonObj.getString("status");
                                String const_message = jsonObj.getString("message");
                                // Success means the status text contains 200 anywhere. Otherwise
                                // the server message is shown as a toast, and no balance or
                                // session value is changed.
                                if(const_status.contains("200")) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject objectdata = jsonObject.getJSONObject("data");
                                    // optString returns the given empty default when a key is
                                    // absent, so each of these strings is non-null.
                                    String getSaldo = objectdata.optString("saldo", "");
                                    String getSaldoActive = objectdata.optString("saldo_active", "");
                                    String getSaldoPasif = objectdata.optString("saldo_pasif", "");
                                    String getKaya = objectdata.optString("kaya", "");
                                    String getPoin = objectdata.optString("poin", "");
                                    String getAndaru = objectdata.optString("andaru", "");
                                    String getBni = objectdata.optString("bni", "");
                                    String getBca = objectdata.optString("bca", "");
                                    String getPermata = objectdata.optString("permata", "");
                                    String getBri = objectdata.optString("bri", "");

                                    String getBiayavabca = objectdata.optString("biaya_va_bca", "");
                                    String getBiayavapermata = objectdata.optString("biaya_va_permata", "");
                                    String getBiayavabri = objectdata.optString("biaya_va_bri", "");
                                    String getBiayatrbca = objectdata.optString("biaya_tr_bca", "");
                                    String getBiayatrlain = objectdata.optString("biaya_tr_lain", "");

                                    // Of the values read above, only the bca, permata and bri
                                    // numbers and the five fee values are written to the session
                                    // here.
                                    editor.putString("va_bca",""+getBca);
                                    editor.putString("va_permata",""+getPermata);
                                    editor.putString("va_bri",""+getBri);

                                    editor.putString("va_biayavabca",""+getBiayavabca);
                                    editor.putString("va_biayavapermata",""+getBiayavapermata);
                                    editor.putString("va_biayavabri",""+getBiayavabri);
                                    editor.putString("va_biayatrbca",""+getBiayatrbca);
                                    editor.putString("va_biayatrlain",""+getBiayatrlain);
                                    // apply saves the batch asynchronously and does not block the
                                    // main thread.
                                    editor.apply();

                                    // NumberFormat.getInstance uses the device's default locale,
                                    // and the pattern groups thousands with that locale's
                                    // separator and no decimals. For example, 1500000 shows as
                                    // 1,500,000 in an English locale.
                                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                                    formatter.applyPattern("#,###");
                                    hasil_saldo_pengirim = getSaldoActive;
                                    tv_saldo.setText(""+formatter.format(Double.parseDouble(getSaldoActive)));
                                    // Example: a saldo_active of 250000 gives 150000 spendable,
                                    // while 60000 gives -40000.
                                    SaldoPengirim_Paket = Double.parseDouble(getSaldoActive) - Double.parseDouble(h_paketcek);
                                    textViewSaldo2.setText(formatter.format(SaldoPengirim_Paket));
                                    // A negative spendable balance is displayed as 0 but stored
                                    // unchanged. With -40000, every amount of at least 1 then
                                    // fails the Lanjut balance check.
                                    if(SaldoPengirim_Paket<0){
                                        textViewSaldo2.setText("0");
                                    }else{
                                        textViewSaldo2.setText(formatter.format(SaldoPengirim_Paket));
                                    }
                                    Log.d("SALDO", ""+getSaldoActive);
                                    Log.d("SALDO DIGUNAKAN", ""+SaldoPengirim_Paket);
                                }else{
                                    Toast.makeText(getApplicationContext(), ""+const_message, Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {e.printStackTrace();}
                            // Runs after the try block, so the loader closes on success, on a
                            // non-200 status and after a caught JSON error alike.
                            loadingDialog.dismisDialog();

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Closes the loader and then maps the Volley error type to a toast. Timeout
                    // and no-connection are tested first because NoConnectionError is a subclass
                    // of NetworkError in Volley; otherwise the later NetworkError branch would
                    // catch it.
                    loadingDialog.dismisDialog();
                    if (error instanceof TimeoutError
                            || error instanceof NoConnectionError) {
                        Toast.makeText(getApplicationContext(),
                                "This indicates that the request has either time out or there is no connection",
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof AuthFailureError) {
                        // An authentication failure wipes every session key. commit writes the
                        // clear synchronously before LoginActivity is started.
                        editor = pref.edit();
                        editor.clear();
                        editor.commit();
                        Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(mIntent);
                        Toast.makeText(getApplicationContext(),
                                "Authentication Failure", Toast.LENGTH_LONG)
                                .show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Indicates that the server responded with a error response",
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Indicates that there was network error while performing the request",
                                Toast.LENGTH_LONG).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getApplicationContext(),
                                "Indicates that the server response could not be parsed",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> customHeaders = new HashMap<String, String>();
                    customHeaders.put("Authorization", "Bearer " + token_b);
                    Log.i("LOG", "customHeaders: " + customHeaders.keySet());
                    return customHeaders;
                }

            };
        // Waits up to 60000 ms and allows zero retries, so a timeout is reported once instead of
        // the request being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the literal tag text, not under the value of the tag_json_obj field.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /////////////////HTTP REQUEST HERE/////////////////////
    private void getDataInquery() {
        // Posts the recipient VA, the note, the amount and a fresh UUID to the inquiry endpoint.
        // On success it reads reference_no and opens the Konfirmasi dialog, from which the chosen
        // security route continues. This loader closes at the end of the response handler or in
        // the error handler.
        final loadingDialog loadingDialog = new loadingDialog(TransferVAActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest stringRequest;

        stringRequest = new StringRequest(Request.Method.POST, "https://apiweb.wallet-service.example/apiwallet/api/v1/cashless-to-cashless/inquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response.toString());
                            String const_status = jsonObj.getString("status");
                            String const_message = jsonObj.getString("message");
                            // Uses the same success rule as the balance call: a status text
                            // containing 200.
                            if(const_status.contains("200")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject objectdata = jsonObject.getJSONObject("data");
                                // Declared final so the nested dialog and request listeners can
                                // capture it. It is empty when absent, and it is later sent as the
                                // transfer reference or passed on as KirimToken.
                                final String getReferenceno = objectdata.optString("reference_no", "");

                                // create dialog popup konfirmasi
                                final AlertDialog dialogVA = new AlertDialog.Builder( TransferVAActivity.this ).setView( R.layout.layout_detail_konfirm_transfer ).setTitle( "Konfirmasi" ).create();
                                // show must come before the findViewById calls. An AlertDialog
                                // built with setView installs its layout only on first show, so
                                // earlier lookups would return null.
                                dialogVA.show();

                                TextView textViewDariVA = (TextView) dialogVA.findViewById(R.id.textViewDariVA);
                                TextView textViewVirtualAccountPenerima = (TextView) dialogVA.findViewById(R.id.textViewVirtualAccountPenerima);
                                TextView textViewNamaPenerima = (TextView) dialogVA.findViewById(R.id.textViewNamaPenerima);
                                TextView textViewJumlah = (TextView) dialogVA.findViewById(R.id.textViewJumlah);
                                TextView textViewKeterangan = (TextView) dialogVA.findViewById(R.id.textViewKeterangan);
                                Button buttonBatal = (Button) dialogVA.findViewById(R.id.buttonBatal);
                                Button buttonTransfer = (Button) dialogVA.findViewById(R.id.buttonTransfer);

                                // Copies the screen's sender, recipient, name and note texts into
                                // the confirmation layout.
                                textViewDariVA.setText(et_DariVA.getText().toString());
                                textViewVirtualAccountPenerima.setText(et_VAPenerima.getText().toString());
                                textViewNamaPenerima.setText(et_NamaPenerima.getText().toString());
                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                                formatter.applyPattern("#,###");
                                // The amount is shown with a fixed prefix and grouping; for
                                // example, a typed 1500000 displays as Rp.1,500,000 in an English
                                // locale.
                                textViewJumlah.setText("Rp."+formatter.format(Double.parseDouble(et_Jumlah.getText().toString())));
                                textViewKeterangan.setText(et_Keterangan.getText().toString());

                                buttonBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancelling only closes the dialog; the reference number
                                        // from this inquiry is then no longer used.
                                        dialogVA.dismiss();
                                    }
                                });
                                buttonTransfer.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closes the confirmation before opening the next dialog.
                                        // The route comparisons that follow are exact and
                                        // case-sensitive.
                                        dialogVA.dismiss();
                                        if(keamanancashless.equals("PIN")){

                                            // create dialog popup
                                            final AlertDialog dialog = new AlertDialog.Builder( TransferVAActivity.this ).setView( R.layout.dialog_pin ).create();
                                            dialog.show();

                                            // Rebinding these shared fields lets validatePinBaru
                                            // and getParams read the views of the dialog just
                                            // opened.
                                            input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);

                                            etPin = (EditText) dialog.findViewById(R.id.etPin);
                                            TextView btnOk = (TextView)dialog.findViewById(R.id.btnOk);
                                            TextView btnBatal = (TextView)dialog.findViewById(R.id.btnBatal);

                                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Rejects a blank or short PIN locally, so no
                                                    // check-pin request is sent for it.
                                                    if (!validatePinBaru()) {
                                                        return;
                                                    }
                                                    // A separate loader from the inquiry's, owned only
                                                    // by this check-pin request.
                                                    final loadingDialog loadingDialog = new loadingDialog(TransferVAActivity.this);
                                                    loadingDialog.startLoadingDialog();

                                                    com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, "https://apiweb.wallet-service.example/apiwallet/api/v1/user/check-pin", new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Log.d(LOG, "onResponse: " + response);
                                                            // Closes the loader before parsing, so it is gone
                                                            // whatever the outcome.
                                                            loadingDialog.dismisDialog();
                                                            try {
                                                                JSONObject jsonObj = new JSONObject(response.toString());
                                                                String const_status = jsonObj.getString("status");
                                                                String const_message = jsonObj.getString("message");
                                                                if(const_status.contains("200")) {
                                                                    // getDataTransfer receives the inquiry reference and
                                                                    // the PIN as currently typed. The PIN dialog closes
                                                                    // only on this success branch, so after a rejected
                                                                    // PIN it stays open for another try.
                                                                    getDataTransfer(getReferenceno, etPin.getText().toString());

                                                                    dialog.dismiss();
                                                                } else {
                                                                    // A non-200 check-pin reply shows the server's
                                                                    // message and leaves the PIN dialog open.
                                                                    Toast.makeText(getApplicationContext(), "" + const_message, Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            loadingDialog.dismisDialog();
                                                            if( error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof AuthFailureError ) {
                                                                // Same session wipe and redirect to login as in the
                                                                // balance request.
                                                                editor = pref.edit();
                                                                editor.clear();
                                                                editor.commit();
                                                                Intent mIntent = new Intent( getApplicationContext(), LoginActivity.class );
                                                                startActivity( mIntent );
                                                                Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof ServerError ) {
                                                                Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof NetworkError ) {
                                                                Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof ParseError ) {
                                                                Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }){
                                                        // Sends the same bearer header as the other Volley
                                                        // requests.
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            HashMap<String, String> customHeaders = new HashMap<String, String>();
                                                            customHeaders.put("Authorization", "Bearer " + token_b);
                                                            Log.i("LOG", "customHeaders: " + customHeaders.keySet());
                                                            return customHeaders;
                                                        }
                                                        // Volley sends these as the POST form body; only the
                                                        // pin field is included.
                                                        protected Map<String, String> getParams() {
                                                            Map<String, String> params = new HashMap<>();
                                                            params.put("pin", ""+ etPin.getText().toString() );
                                                            return params;
                                                        }
                                                    };
                                                    // This check goes through the AppSingleton queue,
                                                    // but keeps Volley's default
                                                    // retry policy instead of the 60-second, no-retry
                                                    // policy used elsewhere.
                                                    AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, tag_json_obj);
                                                }
                                            });

                                        }else if(keamanancashless.equals("OTP dan PIN")){
                                            // create dialog popup
                                            final AlertDialog dialog = new AlertDialog.Builder( TransferVAActivity.this ).setView( R.layout.dialog_pin ).create();
                                            dialog.show();

                                            input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);

                                            etPin = (EditText) dialog.findViewById(R.id.etPin);
                                            TextView btnOk = (TextView)dialog.findViewById(R.id.btnOk);
                                            TextView btnBatal = (TextView)dialog.findViewById(R.id.btnBatal);

                                            btnBatal.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            btnOk.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Uses the same local PIN rule as the PIN-only route
                                                    // before any request is made.
                                                    if (!validatePinBaru()) {
                                                        return;
                                                    }


                                                    final loadingDialog loadingDialog = new loadingDialog(TransferVAActivity.this);
                                                    loadingDialog.startLoadingDialog();

                                                    com.android.volley.toolbox.StringRequest request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, "https://apiweb.wallet-service.example/apiwallet/api/v1/user/check-pin", new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Log.d(LOG, "onResponse: " + response);
                                                            loadingDialog.dismisDialog();
                                                            // Unlike the PIN-only route, the PIN dialog closes
                                                            // as soon as any reply arrives, whether or not the
                                                            // PIN was accepted.
                                                            dialog.dismiss();
                                                            try {
                                                                JSONObject jsonObj = new JSONObject(response.toString());
                                                                String const_status = jsonObj.getString("status");
                                                                String const_message = jsonObj.getString("message");
                                                                if(const_status.contains("200")) {

                                                                    // Shown before its views are looked up, for the same
                                                                    // reason as the Konfirmasi dialog.
                                                                    final AlertDialog dialogOtp = new AlertDialog.Builder( TransferVAActivity.this ).setView( R.layout.dialog_otp ).create();
                                                                    dialogOtp.show();

                                                                    ImageButton bt_close = (ImageButton) dialogOtp.findViewById(R.id.bt_close);
                                                                    bt_close.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // Closing the OTP dialog ends this attempt; no OTP
                                                                            // is sent.
                                                                            dialogOtp.dismiss();
                                                                        }
                                                                    });


                                                                    TextView tvPesanDialog = (TextView) dialogOtp.findViewById(R.id.tvPesanDialog);

                                                                    // Tells the user which session phone number the code
                                                                    // will go to.
                                                                    tvPesanDialog.setText("Kami akan mengirimkan Kode OTP ke  "+telepon+".Gunakan untuk verifikasi");

                                                                    Button btnWhatsapp = (Button)dialogOtp.findViewById(R.id.btnWhatsapp);

                                                                    //Sent WhatsApp for OTP
                                                                    btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // Form fields for sending the OTP: the session phone
                                                                            // as the destination, the session name as user, an
                                                                            // empty isi field, and fixed app, jenis and via
                                                                            // values.
                                                                            HashMap<String, String> postData = new HashMap<String, String>();
                                                                            //nohp = nomer yang akan kirim verifikasi
                                                                            postData.put("nohp", ""+telepon);
                                                                            postData.put("app", "BALIPAY");
                                                                            postData.put("jenis", "OTP");
                                                                            postData.put("isi", "");
                                                                            postData.put("user", ""+name);
                                                                            postData.put("via", "wa");
                                                                            // The OTP service replies through processFinish.
                                                                            // Here, success means a status text containing true,
                                                                            // not 200 as with the wallet API.
                                                                            PostResponseAsyncTask taskCekSaldo = new PostResponseAsyncTask(TransferVAActivity.this, postData, new AsyncResponse() {
                                                                                @Override
                                                                                public void processFinish(String response) {
                                                                                    Log.d(LOG, response);
                                                                                    try {

                                                                                        JSONObject jsonObj = new JSONObject(response.toString());
                                                                                        String const_status = jsonObj.getString("status");
                                                                                        String const_message = jsonObj.getString("message");
                                                                                        if(const_status.contains("true")) {
                                                                                            // Hands CashlessOTPActivity everything it needs to
                                                                                            // finish: the amount and note from the screen, the
                                                                                            // sender VA numbers from the session, the recipient
                                                                                            // VA numbers and name from the intent, and the
                                                                                            // inquiry reference as KirimToken.
                                                                                            Intent intent = new Intent(TransferVAActivity.this,CashlessOTPActivity.class);
                                                                                            intent.putExtra("KirimJumlah",""+et_Jumlah.getText().toString());
                                                                                            intent.putExtra("KirimVADari",""+va);
                                                                                            intent.putExtra("KirimVABniDari",""+vabni);
                                                                                            intent.putExtra("KirimVAKe",""+getVAke);
                                                                                            intent.putExtra("KirimVABniKe",""+getVABnike);
                                                                                            intent.putExtra("KirimNamaKe",getNamaKe);
                                                                                            intent.putExtra("KirimKeterangan",et_Keterangan.getText().toString());
                                                                                            intent.putExtra("KirimToken",""+getReferenceno);

                                                                                            startActivity(intent);
                                                                                        }else{
                                                                                            Toast.makeText(TransferVAActivity.this,""+const_message,Toast.LENGTH_LONG).show();
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();}

                                                                                }
                                                                            });
                                                                            // The OTP dialog closes right after the request
                                                                            // starts, before any reply. The reply alone decides
                                                                            // whether CashlessOTPActivity opens or a message
                                                                            // toast is shown.
                                                                            taskCekSaldo.execute("https://otp.wallet-service.example/otp/api/regis");
                                                                            dialogOtp.dismiss();
                                                                        }
                                                                    });
                                                                } else {
                                                                    // A rejected PIN on this route shows the server
                                                                    // message; since the PIN dialog has already closed,
                                                                    // the user restarts from Lanjut.
                                                                    Toast.makeText(getApplicationContext(), "" + const_message, Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            // Same error mapping as the PIN-only check-pin
                                                            // request.
                                                            loadingDialog.dismisDialog();
                                                            if( error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                                Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof AuthFailureError ) {
                                                                editor = pref.edit();
                                                                editor.clear();
                                                                editor.commit();
                                                                Intent mIntent = new Intent( getApplicationContext(), LoginActivity.class );
                                                                startActivity( mIntent );
                                                                Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof ServerError ) {
                                                                Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof NetworkError ) {
                                                                Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                                            } else if( error instanceof ParseError ) {
                                                                Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                                            }
                                                        }
                                                    }){
                                                        // Sends the same bearer header as the other Volley
                                                        // requests.
                                                        @Override
                                                        public Map<String, String> getHeaders() throws AuthFailureError {
                                                            HashMap<String, String> customHeaders = new HashMap<String, String>();
                                                            customHeaders.put("Authorization", "Bearer " + token_b);
                                                            Log.i("LOG", "customHeaders: " + customHeaders.keySet());
                                                            return customHeaders;
                                                        }
                                                        // Same single pin field as the PIN-only check, read
                                                        // from the PIN dialog opened last.
                                                        protected Map<String, String> getParams() {
                                                            Map<String, String> params = new HashMap<>();
                                                            params.put("pin", ""+ etPin.getText().toString() );
                                                            return params;
                                                        }
                                                    };
                                                    // This check goes through the AppSingleton queue with
                                                    // Volley's default retry policy, like the PIN-only
                                                    // flow.
                                                    AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, tag_json_obj);
                                                }
                                            });

                                        }else{
                                            // create dialog popup
                                            final AlertDialog dialog = new AlertDialog.Builder( TransferVAActivity.this ).setView( R.layout.dialog_otp ).create();
                                            dialog.show();

                                            ImageButton bt_close = (ImageButton) dialog.findViewById(R.id.bt_close);
                                            bt_close.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });


                                            TextView tvPesanDialog = (TextView) dialog.findViewById(R.id.tvPesanDialog);

                                            // Tells the user which session phone number the code
                                            // will go to.
                                            tvPesanDialog.setText("Kami akan mengirimkan Kode OTP ke  "+telepon+".Gunakan untuk verifikasi");


                                            Button btnWhatsapp = (Button)dialog.findViewById(R.id.btnWhatsapp);

                                            //Sent WhatsApp for OTP
                                            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    HashMap<String, String> postData = new HashMap<String, String>();
                                                    //nohp = nomer yang akan kirim verifikasi
                                                    postData.put("nohp", ""+telepon);
                                                    postData.put("app", "BALIPAY");
                                                    postData.put("jenis", "OTP");
                                                    postData.put("isi", "");
                                                    postData.put("user", ""+name);
                                                    postData.put("via", "wa");
                                                    PostResponseAsyncTask taskCekSaldo = new PostResponseAsyncTask(TransferVAActivity.this, postData, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String response) {
                                                            Log.d(LOG, response);
                                                            try {

                                                                JSONObject jsonObj = new JSONObject(response.toString());
                                                                String const_status = jsonObj.getString("status");
                                                                String const_message = jsonObj.getString("message");
                                                                // Success from the OTP service means a status text
                                                                // containing true.
                                                                if(const_status.contains("true")) {
                                                                    // Passes the same transfer details to
                                                                    // CashlessOTPActivity as the combined route,
                                                                    // including the inquiry reference as KirimToken.
                                                                    Intent intent = new Intent(TransferVAActivity.this,CashlessOTPActivity.class);
                                                                    intent.putExtra("KirimJumlah",""+et_Jumlah.getText().toString());
                                                                    intent.putExtra("KirimVADari",""+va);
                                                                    intent.putExtra("KirimVABniDari",""+vabni);
                                                                    intent.putExtra("KirimVAKe",""+getVAke);
                                                                    intent.putExtra("KirimVABniKe",""+getVABnike);
                                                                    intent.putExtra("KirimNamaKe",getNamaKe);
                                                                    intent.putExtra("KirimKeterangan",et_Keterangan.getText().toString());
                                                                    intent.putExtra("KirimToken",""+getReferenceno);

                                                                    startActivity(intent);
                                                                }else{
                                                                    Toast.makeText(TransferVAActivity.this,""+const_message,Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();}

                                                        }
                                                    });
                                                    // Starts the OTP request and closes the dialog at
                                                    // once, without waiting for the reply.
                                                    taskCekSaldo.execute("https://otp.wallet-service.example/otp/api/regis");
                                                    dialog.dismiss();
                                                }
                                            });
                                        }


                                    }
                                });

                            }else{
                                // A non-200 inquiry shows the server message, and no confirmation
                                // dialog opens.
                                Toast.makeText(getApplicationContext(), ""+const_message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {e.printStackTrace();}
                        // Closes the inquiry loader after the confirmation dialog is shown or the
                        // message has been toasted.
                        loadingDialog.dismisDialog();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Same error mapping as the balance request; an inquiry failure leaves the screen
                // as it was.
                loadingDialog.dismisDialog();
                if (error instanceof TimeoutError
                        || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    // Clears the whole session with commit before opening the login screen.
                    editor = pref.edit();
                    editor.clear();
                    editor.commit();
                    Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(mIntent);
                    Toast.makeText(getApplicationContext(),
                            "Authentication Failure", Toast.LENGTH_LONG)
                            .show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Indicates that the server responded with a error response",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Indicates that there was network error while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }
            }
        }) {

            // Sends the same bearer header as the other Volley requests.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> customHeaders = new HashMap<String, String>();
                customHeaders.put("Authorization", "Bearer " + token_b);
                Log.i("LOG", "customHeaders: " + customHeaders.keySet());
                return customHeaders;
            }

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // va carries the recipient's virtualaccountbni extra, not virtualaccount. amount
                // is the raw typed text, for example 150000, not the formatted Rp. value.
                Map<String, String> customMap = new HashMap<String, String>();
                customMap.put("va", ""+ getVABnike);
                customMap.put("description", ""+ et_Keterangan.getText().toString() );
                customMap.put("amount", ""+ et_Jumlah.getText().toString() );
                // A new random UUID is generated each time getParams builds the body.
                customMap.put("uuid", ""+ UUID.randomUUID().toString() );
                customMap.put("app", "BALIPAY");
                Log.i("LOG", "params: " + customMap);
                return customMap;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    private void getDataTransfer(final String ref, final String pin) {
        // Final step of the PIN route. It posts the inquiry reference, the PIN and the session
        // status_vanumber to the transfer endpoint. On success it toasts the server message and
        // opens TransferActivity; otherwise it toasts the message and stays on this screen.
        final loadingDialog loadingDialog = new loadingDialog(TransferVAActivity.this);
        loadingDialog.startLoadingDialog();

        StringRequest stringRequest;

        stringRequest = new StringRequest(Request.Method.POST, "https://apiweb.wallet-service.example/apiwallet/api/v1/cashless-to-cashless/transfer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response: ", response.toString());
                        try {
                            JSONObject jsonObj = new JSONObject(response.toString());
                            String const_status = jsonObj.getString("status");
                            String const_message = jsonObj.getString("message");
                            // The same 200-substring rule decides success. On success the
                            // status_code field in data is read, but only the top-level message is
                            // shown.
                            if(const_status.contains("200")) {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject objectdata = jsonObject.getJSONObject("data");
                                String getStatuscode = objectdata.optString("status_code", "");

                                Toast.makeText(getApplicationContext(), ""+const_message, Toast.LENGTH_LONG).show();
                                // Starts TransferActivity without calling finish on this activity.
                                Intent intent = new Intent(TransferVAActivity.this, TransferActivity.class);
                                startActivity(intent);

                            }else{
                                Toast.makeText(getApplicationContext(), ""+const_message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {e.printStackTrace();}
                        // Closes the transfer loader in both the success and the failure paths of
                        // the response.
                        loadingDialog.dismisDialog();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loader and logs the Volley message before mapping the error type to a
                // toast.
                loadingDialog.dismisDialog();
                Log.e(LOG, "Login Error: " + error.getMessage());

                if (error instanceof TimeoutError
                        || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    // Clears the whole session with commit before opening the login screen.
                    editor = pref.edit();
                    editor.clear();
                    editor.commit();
                    Intent mIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(mIntent);
                    Toast.makeText(getApplicationContext(),
                            "Authentication Failure", Toast.LENGTH_LONG)
                            .show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Indicates that the server responded with a error response",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Indicates that there was network error while performing the request",
                            Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",
                            Toast.LENGTH_LONG).show();
                }
            }
        }) {

            // Sends the same bearer header as the other Volley requests.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> customHeaders = new HashMap<String, String>();
                customHeaders.put("Authorization", "Bearer " + token_b);
                Log.i("LOG", "customHeaders: " + customHeaders.keySet());
                return customHeaders;
            }

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // ref and pin are final parameters captured from the check-pin success handler.
                // The empty-string prefix turns each value into its string form.
                Map<String, String> customMap = new HashMap<String, String>();
                customMap.put("reference_no", ""+ ref);
                customMap.put("pin", ""+ pin );
                customMap.put("status_vanumber", ""+ status_vanumber );
                // the pin stays out of the log
                Map<String, String> loggedMap = new HashMap<String, String>(customMap);
                // Only the copy is logged, so removing pin from it leaves customMap, which is the
                // map actually sent, unchanged.
                loggedMap.remove("pin");
                Log.i("LOG", "params: " + loggedMap);
                return customMap;
            }

        };
        // Gets the same 60-second, no-retry policy as the balance and inquiry requests.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the value of the tag_json_obj field, like the check-pin requests.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /////////////////VALIDATION HERE/////////////////////
    private boolean validateJumlah() {
        // Returns true only for non-blank text whose value is at least 1; for example, 0.5 fails
        // with the minimum message and 1 passes. On failure it sets the layout error and focuses
        // the field; on success it clears the error.
        if (et_Jumlah.getText().toString().trim().isEmpty()) {
            input_layout_jumlah.setError("Jumlah Transfer Kosong");
            requestFocus(et_Jumlah);
            return false;
        } else if (Double.parseDouble(et_Jumlah.getText().toString()) < 1) {
            input_layout_jumlah.setError("Minimal transfer Rp.1");
            requestFocus(et_Jumlah);
            return false;
        } else {
            input_layout_jumlah.setErrorEnabled(false);
        }
        return true;
    }
    /**
     * Checks the PIN in the dialog opened last. Blank text after trimming fails, and fewer than
     * six characters fails: 12345 is rejected and 123456 passes. On failure it sets the error and
     * focuses etPin; on success it clears the error.
     */
    private boolean validatePinBaru() {
        String pin = etPin.getText().toString().trim();
        if (pin.isEmpty()) {
            input_layout_pin.setError("The Account pin is empty");
            requestFocus(etPin);
            return false;
        } else if (pin.length() < 6) {
            input_layout_pin.setError("The Account pin must be 6 Numbers");
            requestFocus(etPin);
            return false;
        } else {
            input_layout_pin.setErrorEnabled(false);
        }
        return true;
    }

    private void requestFocus(View view) {
        // Makes the soft keyboard show only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Handles only the hardware back key; returning true consumes the event so the default back
     * behaviour does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and opens TransferActivity; this screen is finished.
            case KeyEvent.KEYCODE_BACK:
                Intent bIntent = new Intent(this, TransferActivity.class);
                startActivity(bIntent);
                finish();
                return true;
        }
        // Every other key goes to the default activity handling.
        return super.onKeyDown(keyCode, event);
    }

}
