/*
 * Loads the signed-in user's store record, fills an edit form with it, and posts the edited values
 * back to the server. onCreate reads the session email and identity card number, wires the views,
 * and calls getData. getData's Volley GET hands its response to showJSON, which stores the record
 * id and fills the text fields and the tax spinner. When btnKirim is tapped, validatePPN must pass
 * before the form, the spinner choice held in itemPNN2 and the stored id go out in one POST. A
 * reply containing "success" then opens CashlessKelolaTokoActivity. The c_ fields are the state
 * shared between the load and the submit.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashlessEditTokoActivity extends AppCompatActivity {
    final String LOG = CashlessEditTokoActivity.class.getSimpleName();
    /**
     * Both are read from the session preferences in onCreate; nik takes the identity_card value,
     * while the "nik" key is only logged.
     */
    String nik, email;
    SharedPreferences pref;
    EditText etNama, etAlamat, etPPN, etBidangUsaha;
    Button btnKirim;
    private ProgressDialog loading;

    /**
     * Set by showJSON from the first element of the server's result array. c_id_cashless_toko is
     * sent back as txtID, so the update targets the record that was loaded.
     */
    String c_id_cashless_toko,
            c_nama_cashless_toko,
            c_alamat_cashless_toko,
            c_ppn_cashless_toko,
            c_ppn2_cashless_toko,
            c_bidangusaha_cashless_toko,
            c_ktp_cashless_toko,
            c_email_cashless_toko;
    private TextInputLayout il_ppn;
    Spinner sp_ppn2;
    /**
     * Text of the selected spinner entry. Only the spinner listener set in showJSON writes it, and
     * the submit sends it as txtPPN2.
     */
    String itemPNN2;
    ArrayAdapter<CharSequence> adapterPPN2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_edit_toko);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // this enables the 'up' button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop onCreate. The views are still wired and getData still sends its
        // request whether or not the check passes.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessEditTokoActivity.this)) {
            Log.d(LOG, "connected: ");

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessEditTokoActivity.this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alertDialogBuilder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // if this button is clicked, close and
                            // restart current activity
                            finish();
                            startActivity(getIntent());
                        }
                    });

            // With cancel disabled, back and outside taps do not dismiss the dialog, so the retry
            // button is the only way out of it.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        // start get shared pref - Session Variable
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));
        email = pref.getString("email", "");
        // untuk kolom ktp cashless toko diambil dari field identity_card
        nik = pref.getString("identity_card", "");

        // end shared pref

        il_ppn = (TextInputLayout) findViewById(R.id.input_layout_ppn);
        etNama = (EditText) findViewById(R.id.etNama);
        etAlamat = (EditText) findViewById(R.id.etAlamat);
        etPPN = (EditText) findViewById(R.id.etPPN);
        etBidangUsaha = (EditText) findViewById(R.id.etBidangUsaha);
        btnKirim = (Button) findViewById(R.id.btnKirim);

        // Validates again after every edit, so the error under the field changes as the user
        // types.
        etPPN.addTextChangedListener(new MyTextWatcher(etPPN));

        // The spinner gets its adapter, selection and listener only after the load completes,
        // inside showJSON.
        sp_ppn2 = findViewById(R.id.spinnerPPN2);



        // get data edit toko
        getData();

        // button kirim
        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the submit when the rate is blank or below 10; validatePPN has already
                // shown the error and focused the field.
                if (!validatePPN()) {
                    return;
                }
                // param di kirim ke server
                HashMap<String, String> params = new HashMap<>();
                params.put("txtPublisher", email);
                // Joining "" with a null value gives the text "null", so none of these puts fails
                // on a null field.
                params.put("txtNik", "" + nik);
                params.put("txtNama", "" + etNama.getText().toString());
                params.put("txtAlamat", "" + etAlamat.getText().toString());
                params.put("txtPPN", "" + etPPN.getText().toString());
                params.put("txtPPN2", "" + itemPNN2);
                params.put("txtBidangUsaha", "" + etBidangUsaha.getText().toString());
                params.put("txtID", "" + c_id_cashless_toko);

                params.put("mobile", "android");

                PostResponseAsyncTask post2 = new PostResponseAsyncTask(CashlessEditTokoActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String result) {
                        Log.d(LOG, result);
                        // Any reply containing this substring counts as success. For example, a
                        // body of {"status":"success"} opens the store menu, while "error" shows
                        // Gagal.
                        if(result.contains("success")) {
                            Toast.makeText(CashlessEditTokoActivity.this, "Berhasil , Edit Toko", Toast.LENGTH_SHORT).show();
                            // pegi tah ka halaman kelola toko
                            Intent intent = new Intent(CashlessEditTokoActivity.this, CashlessKelolaTokoActivity.class);
                            // The menu screen is started on top of this one, and this screen is
                            // not finished.
                            startActivity(intent);


                        } else {
                            Toast.makeText(CashlessEditTokoActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // PostResponseAsyncTask sends params to this URL and gives the response text to
                // the processFinish callback above.
                post2.execute("https://cashless.example/ic/smartvillage-android/smartdesa/update_cashless_toko.php");

            }
        });
    }

    private void getData() {
        // The dialog cannot be cancelled. The success and error listeners dismiss it.
        loading = ProgressDialog.show(this,"Mohon tunggu","...",false,false);

        // The store is looked up by the session's identity card number, which is appended to the
        // query string as is. An empty nik gives "ktp=" with no value.
        String url = "https://cashless.example/ic/smartvillage-android/smartdesa/data_cashless_toko.php?ktp="+nik;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The non-cancelable progress dialog is closed before the form is filled.
                        loading.dismiss();

                        showJSON(response);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();

                        // NoConnectionError is tested before the NetworkError branch because in
                        // Volley it is a subclass of NetworkError. Only timeouts and lost
                        // connections offer a retry that restarts the screen; every other error
                        // type shows a toast and leaves the form empty.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessEditTokoActivity.this);
                            alertDialogBuilder.setTitle("Alert");
                            alertDialogBuilder
                                    .setMessage("This indicates that the request has either time out or there is no connection")
                                    .setPositiveButton("Try Again",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                    startActivity(getIntent());
                                                }
                                            });

                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                        else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }

                    }
                });

        // Goes through the app's shared AppSingleton queue.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();

        requestQueue.add(stringRequest);
    }

    private void showJSON(String json){
        // Every field is reset first, so a failed parse leaves blanks rather than values from an
        // earlier load.
        c_id_cashless_toko = "";
        c_nama_cashless_toko = "";
        c_alamat_cashless_toko = "";
        c_ppn_cashless_toko = "";
        c_ppn2_cashless_toko = "";
        c_bidangusaha_cashless_toko = "";
        c_ktp_cashless_toko = "";
        c_email_cashless_toko = "";


        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first record is used. An empty array throws JSONException, and a missing
            // key throws part way, so the fields read before it keep their values and the rest
            // stay empty.
            JSONObject collegeData = result.getJSONObject(0);
            c_id_cashless_toko = collegeData.getString("id_cashless_toko");
            c_nama_cashless_toko = collegeData.getString("nama_cashless_toko");
            c_alamat_cashless_toko = collegeData.getString("alamat_cashless_toko");
            c_ppn_cashless_toko = collegeData.getString("ppn_cashless_toko");
            c_ppn2_cashless_toko = collegeData.getString("ppn2_cashless_toko");
            c_bidangusaha_cashless_toko = collegeData.getString("bidangusaha_cashless_toko");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These run after the try, so the form is filled even when parsing failed, with empty text
        // for every field not read.
        etNama.setText(c_nama_cashless_toko);
        etAlamat.setText(c_alamat_cashless_toko);
        etPPN.setText(c_ppn_cashless_toko);
        etBidangUsaha.setText(c_bidangusaha_cashless_toko);

        final String ppnData = c_ppn2_cashless_toko;

        // start spinner
        adapterPPN2 = ArrayAdapter.createFromResource(this, R.array.pilihan, R.layout.spinner_item);
        adapterPPN2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_ppn2.setAdapter(adapterPPN2);

        if (ppnData != null) {
            // getPosition looks for the saved text among the entries of R.array.pilihan, and the
            // matching index is preselected.
            int spinnerPosition = adapterPPN2.getPosition(ppnData);
            sp_ppn2.setSelection(spinnerPosition);
        }

        // Attached after setSelection. itemPNN2 only changes when the spinner reports a selection,
        // and the submit sends whatever it holds at that moment.
        sp_ppn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                itemPNN2 = adapterView.getItemAtPosition(i).toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // end spinner


    }

    /**
     * Accepts a non-empty whole number of at least 10. For example, "9" shows "Minimal 10%" and
     * "10" passes. The text is trimmed before parsing; text that is not a whole number in int
     * range (e.g. "10.5") counts as below 10. On failure it shows an error and moves focus to the
     * field.
     */
    private boolean validatePPN() {



        //field PPN tidak boleh kosong
        if (etPPN.getText().toString().trim().isEmpty()) {
            // A blank field, including one holding only spaces, shows "Jumlah PPN" as the error.
            il_ppn.setError("Jumlah PPN");
            requestFocus(etPPN);
            return false;
        } else if ((CashlessTambahTokoActivity.parsePPN(etPPN.getText().toString().trim()) < 10)) {
            il_ppn.setError("Minimal 10%");
            requestFocus(etPPN);
            return false;

        } else {
            // Disabling the error clears any message left by an earlier failed check.
            il_ppn.setErrorEnabled(false);
        }

        return true;
    }

    private class MyTextWatcher implements TextWatcher {

        /**
         * The field being watched. afterTextChanged compares its id, and only etPPN triggers
         * validation.
         */
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.etPPN) {
                validatePPN();
            }
        }
    }

    private void requestFocus(View view) {
        // The keyboard mode is changed only when the view actually took focus.
        if (view.requestFocus()) {

            // This sets the window's soft input mode, which stays in force for the rest of the
            // screen's life.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

}
