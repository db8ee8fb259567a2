/*
 * A form for creating a shop, posted to the server together with the logged-in user's session
 * email and identity_card value. onCreate wires the name, address, PPN, business-field inputs and
 * a PPN2 spinner whose choice is kept in itemPNN2. PPN is checked by validatePPN both while the
 * user types, through MyTextWatcher, and again when the send button is tapped. A
 * PostResponseAsyncTask posts the fields, and a reply containing "success" opens Menu6cActivity.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;

public class CashlessTambahTokoActivity extends AppCompatActivity {

    final String LOG = CashlessTambahTokoActivity.class.getSimpleName();
    /**
     * itemPNN2 is only written by the spinner listener and read when the form is sent. If no
     * selection was ever reported, ""+itemPNN2 sends the text "null".
     */
    String nik ,email ,itemPNN2;
    SharedPreferences pref;
    EditText etNama,etAlamat,etPPN,etBidangUsaha;
    Button btnKirim;
    Spinner sp_ppn2;
    ArrayAdapter<CharSequence> adapterPPN2;
    private TextInputLayout il_ppn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_tambah_toko);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean isConnected = ConnectivityHelper.isConnectedToNetwork(this);
        // The dialog does not block the form; it only offers to relaunch this screen with the same
        // intent.
        if(!isConnected){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG,pref.getString("email",""));
        Log.d(LOG,pref.getString("nik",""));

        this.email = pref.getString("email","");
        // This value is what the form sends as txtNik.
        this.nik = pref.getString("identity_card","");


        il_ppn = (TextInputLayout) findViewById(R.id.input_layout_ppn);
        etNama = (EditText)findViewById(R.id.etNama);
        etAlamat = (EditText)findViewById(R.id.etAlamat);
        etPPN = (EditText)findViewById(R.id.etPPN);
        etBidangUsaha = (EditText)findViewById(R.id.etBidangUsaha);
        btnKirim = (Button)findViewById(R.id.btnKirim);
        // Because of this watcher, the PPN error appears and clears while the user types, before
        // any send.
        etPPN.addTextChangedListener(new MyTextWatcher(etPPN));


        sp_ppn2= (Spinner) findViewById(R.id.spinnerPPN2);
        // The spinner's choices come from the R.array.pilihan resource, and each is shown with the
        // spinner_item layout.
        adapterPPN2= ArrayAdapter.createFromResource(this,R.array.pilihan, R.layout.spinner_item);
        adapterPPN2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_ppn2.setAdapter(adapterPPN2);

        sp_ppn2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                itemPNN2=adapterView.getItemAtPosition(i).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // PPN is the only field checked. Name, address and business field can be empty and
                // are then sent as empty strings.
                if (!validatePPN()) {
                    return;
                }

                // Each map key is a form field name the insert endpoint reads; "mobile" is fixed
                // to "android" for every request.
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtPublisher", email);
                postData.put("txtNik", "" + nik);
                postData.put("txtNama", "" + etNama.getText().toString());
                postData.put("txtAlamat", "" + etAlamat.getText().toString());
                postData.put("txtPPN", "" + etPPN.getText().toString());
                postData.put("txtPPN2", "" + itemPNN2);
                postData.put("txtBidangUsaha", "" + etBidangUsaha.getText().toString());
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessTambahTokoActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG,s);

                        // The reply is tested as a substring, so any response text containing
                        // "success" counts. Menu6cActivity is started without finishing this form,
                        // so it stays on the back stack.
                        if (s.contains("success")) {
                            Toast.makeText(CashlessTambahTokoActivity.this, "Berhasil , Buat Toko", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(CashlessTambahTokoActivity.this, Menu6cActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(CashlessTambahTokoActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://pay-service.example/ic/smartvillage-android/smartdesa/insert_cashless_toko.php");
            }
        });

    }
    /**
     * PPN must be non-empty and at least 10: "9" shows "Minimal 10%", while "10" passes. The text
     * is trimmed before parsing; text that is not a whole number in int range counts as below 10.
     */
    private boolean validatePPN() {
        if (etPPN.getText().toString().trim().isEmpty()) {
            il_ppn.setError("Jumlah PPN masih kosong");
            requestFocus(etPPN);
            return false;
        } else if(parsePPN(etPPN.getText().toString().trim())<10){
            il_ppn.setError("Minimal 10%");
            requestFocus(etPPN);
            return false;
        } else {
            il_ppn.setErrorEnabled(false);
        }

        return true;
    }

    /** The PPN as a whole number, or -1 for text that isn't one; the store edit screen uses it too. */
    static int parsePPN(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }


    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Re-runs validation after each edit of the watched view. Because it switches on the view id,
     * only etPPN triggers anything; the other two callbacks are empty.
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
                case R.id.etPPN:
                    validatePPN();
                    break;
            }
        }
    }
}
