/*
 * First step of signing up for a cashless account: it checks the typed NIK and, when the check
 * passes, opens DaftarCashlessActivity. The check covers length only: the trimmed text must be
 * non-empty and at least 16 characters long. Errors appear on the surrounding TextInputLayout and
 * put the cursor back in the field. Pressing Back does not return to the previous screen; it opens
 * MainActivity and closes this one.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.MainActivity;
import com.ic.balipay.R;

/**
 * KTP step of the cashless-account registration: the identity card number (NIK) is checked for
 * its 16 digits before DaftarCashlessActivity, which sets the PIN for it, is opened.
 */
public class DaftarCashlessKTP2Activity extends AppCompatActivity {

    final String LOG = DaftarCashlessKTP2Activity.class.getSimpleName();
    private TextInputLayout input_layout_nik;
    EditText etNik;
    Button btnLanjut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar_cashless_ktp2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DaftarCashlessKTP2Activity.this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            // The dialog cannot be cancelled, so retrying is the only way on; it relaunches this
            // screen with the same intent.
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        input_layout_nik = (TextInputLayout) findViewById(R.id.input_layout_nik);
        etNik = (EditText) findViewById(R.id.etNik);
        btnLanjut = (Button) findViewById(R.id.btnLanjut);

        btnLanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateNik()) {
                    return;
                }
                // DaftarCashlessActivity reads no extras; the NIK is entered there with the PIN.
                Intent intent = new Intent(DaftarCashlessKTP2Activity.this, DaftarCashlessActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true only for a trimmed NIK of 16 or more characters. "123" gets "KTP harus 16
     * Angka", while 17 characters or letters pass, since there is no upper bound and no digit
     * test.
     */
    private boolean validateNik() {
        String nik = etNik.getText().toString().trim();

        if (nik.isEmpty()) {
            input_layout_nik.setError("KTP Kosong");
            requestFocus(etNik);
            return false;
        } else if (nik.length() < 16) {
            input_layout_nik.setError("KTP harus 16 Angka");
            requestFocus(etNik);
            return false;
        } else {
            // Clears any earlier error once the value passes.
            input_layout_nik.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The keyboard is forced open only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true and replaced by a jump to MainActivity; finish
        // removes this step from the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
