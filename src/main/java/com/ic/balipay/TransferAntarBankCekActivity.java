/*
 * Checks a destination account at another bank before a transfer. onCreate reads the user's
 * vanumberbni from the session preferences, fills the bank spinner and wires the check button. The
 * button validates the account field, then getDataInquiry posts the account, the user's own
 * number, the bank code and a fresh token to the inquiry endpoint through AppSingleton's Volley
 * queue. A loading dialog stays up until a reply or error arrives. Only responseCode 0001 moves on
 * to the next screen; every other outcome stays here with a toast.
 */
package com.ic.balipay;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.ic.ConnectivityHelper;
import com.ic.cashless.CashlessBankBuktiActivity;
import com.ic.widget.loadingDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Start of a transfer to another bank: the user picks the bank and types the account number, the
 * bank inquiry returns the holder's name, and TransferAntarBankLainActivity takes over with the
 * account, name, bank code and bank name.
 */
public class TransferAntarBankCekActivity extends AppCompatActivity {
    final String LOG = TransferAntarBankCekActivity.class.getSimpleName();
    SharedPreferences pref;
    /**
     * This is read once in onCreate and is empty when the session has no such key. In that case it
     * is sent empty as the naku parameter.
     */
    String vanumberbni;
    Spinner spBank;
    EditText etRekening;
    Button btnCek;
    TextView tvBuktiTransfer;
    String[] kodeBank;
    String[] namaBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_antar_bank_cek);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This dialog's only button relaunches this activity. The rest of onCreate still runs
        // beneath the dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(TransferAntarBankCekActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TransferAntarBankCekActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        vanumberbni = pref.getString("vanumberbni", "");

        spBank = (Spinner) findViewById(R.id.spBank);
        etRekening = (EditText) findViewById(R.id.etRekening);
        btnCek = (Button) findViewById(R.id.btnCek);
        tvBuktiTransfer = (TextView) findViewById(R.id.tvBuktiTransfer);

        // Names and codes are two arrays of the same order, so the spinner position picks both.
        namaBank = getResources().getStringArray(R.array.groupa_bank_nama);
        kodeBank = getResources().getStringArray(R.array.groupa_bank_kode);
        // The adapter is built from the same names resource as namaBank, so each spinner position
        // lines up with the same index in namaBank and kodeBank.
        ArrayAdapter<CharSequence> adapterBank = ArrayAdapter.createFromResource(this, R.array.groupa_bank_nama, R.layout.spinner_item);
        adapterBank.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spBank.setAdapter(adapterBank);

        btnCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent when the trimmed account number is empty; validateRekening has
                // already marked the field.
                if (!validateRekening()) {
                    return;
                }
                // The selected position indexes both arrays. For example, position 2 sends
                // kodeBank[2] together with namaBank[2]. The account number goes out trimmed, as
                // it was validated.
                int posisi = spBank.getSelectedItemPosition();
                getDataInquiry(kodeBank[posisi], namaBank[posisi], etRekening.getText().toString().trim());
            }
        });

        tvBuktiTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TransferAntarBankCekActivity.this, CashlessBankBuktiActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Asks the bank gateway for the holder of the account. responseCode "0001" means the account
     * exists and customerName is its holder.
     */
    private void getDataInquiry(final String kode, final String nama_bank, final String rekening) {
        final loadingDialog loadingDialog = new loadingDialog(TransferAntarBankCekActivity.this);
        loadingDialog.startLoadingDialog();
        // A new random UUID is made for each inquiry. getParams captures it and sends it as the
        // token field.
        final String token = UUID.randomUUID().toString();

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://bank-gateway.example/OGP/api/allinquiry", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Both listeners dismiss the dialog first, so it closes whatever the reply holds.
                loadingDialog.dismisDialog();
                Log.e("Response Inquiry: ", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // optJSONObject and optString return null or the given default instead of
                    // throwing. A reply with no response object, or without these keys, leaves
                    // responseCode empty and ends in the not-found toast. Only text that is not
                    // JSON at all reaches the catch.
                    JSONObject jsonResponse = jObj.optJSONObject("response");
                    String responseCode = "";
                    String customerName = "";
                    if (jsonResponse != null) {
                        responseCode = jsonResponse.optString("responseCode", "");
                        customerName = jsonResponse.optString("customerName", "");
                    }

                    // This is an exact string match: 0001 passes, while 1 or 00001 count as not
                    // found. The account and bank name passed on are the ones typed and picked
                    // here; only customerName comes from the reply.
                    if (responseCode.equals("0001")) {
                        Intent intent = new Intent(TransferAntarBankCekActivity.this, TransferAntarBankLainActivity.class);
                        intent.putExtra("KirimRek", rekening);
                        intent.putExtra("KirimNama", customerName);
                        intent.putExtra("KirimKode", kode);
                        intent.putExtra("KirimNamaBank", nama_bank);
                        startActivity(intent);
                    } else {
                        Toast.makeText(TransferAntarBankCekActivity.this, "Bank account not found, check the bank and the account number !", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(TransferAntarBankCekActivity.this, "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                Log.e(LOG, "Error Inquiry: " + error.getMessage());
                // The order matters because NoConnectionError is a subclass of NetworkError in
                // Volley, so testing it first gives it its own message. Any other VolleyError type
                // shows no toast, only the log line.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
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
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("kamu", "" + rekening);
                params.put("naku", "" + vanumberbni);
                params.put("bangmu", "" + kode);
                params.put("token", "" + token);
                return params;
            }
        };
        // The timeout is 60000 ms with 0 retries, so an inquiry is sent once, and a reply slower
        // than a minute ends in TimeoutError.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is handed to AppSingleton's queue with the tag tag_json_obj. It runs
        // asynchronously, and getDataInquiry returns at once.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * Returns true when the trimmed account text is non-empty; otherwise it sets the field error,
     * focuses the field and returns false. Only emptiness is checked, so any non-empty text goes
     * to the inquiry.
     */
    private boolean validateRekening() {
        if (etRekening.getText().toString().trim().isEmpty()) {
            etRekening.setError("Account Number is empty");
            requestFocus(etRekening);
            return false;
        }
        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually took focus, so the user can
        // type the missing number straight away.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Back opens the transfer menu and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish after starting Menu1cActivity removes this screen, so the typed form is not kept.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Menu1cActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
