/*
 * Shows a QR code for paying a seller's invoice and lets the user check whether it has been paid.
 * The invoice number, seller account numbers and amounts arrive as intent extras. The QR content
 * joins the invoice number, the seller's BNI account and the amount due, and the check button
 * posts those same three values. Back returns to CashlessBayarInvoiceActivity, passing the
 * idupload extra.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.HashMap;

public class CashlessBayarInvoiceCashlessActivity extends AppCompatActivity {

    final String LOG = CashlessBayarInvoiceCashlessActivity.class.getSimpleName();

    SharedPreferences pref;
    String email, nik;

    ImageView image_view;
    TextView tvNoInvoice;

    /**
     * Filled only from intent extras; each value is cast to String, so an extra of another type
     * throws ClassCastException and an absent key leaves the field null.
     */
    String getIdupload, getnomorInvoice, getVaPenjual, getVaBniPenjual;
    String getPPN, getPPN2, getSubtotal, getYangHarusDibayar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bayar_invoice_cashless);
        //portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //session
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));
        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");

        // The dialog does not block the rest of onCreate; extras are still read and the QR code
        // still drawn.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessBayarInvoiceCashlessActivity.this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceCashlessActivity.this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    startActivity(getIntent());
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        image_view = findViewById(R.id.image_view);
        tvNoInvoice = findViewById(R.id.tvNoInvoice);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getIdupload = (String) extras.get("idupload");
            getnomorInvoice = (String) extras.get("nomorInvoice");
            getVaPenjual = (String) extras.get("VaPenjual");
            getVaBniPenjual = (String) extras.get("VaBniPenjual");
            getPPN = (String) extras.get("PPN");
            getPPN2 = (String) extras.get("PPN2");
            getSubtotal = (String) extras.get("Subtotal");
            getYangHarusDibayar = (String) extras.get("YangHarusDibayar");

            tvNoInvoice.setText("NO.INVOICE : " + getnomorInvoice);
            qrCode(image_view, getnomorInvoice, getVaBniPenjual, getYangHarusDibayar);

        } else {
            // On this path getIdupload has not been assigned, and this activity is not finished,
            // so it stays on the back stack with the check button still wired.
            Intent i = new Intent(CashlessBayarInvoiceCashlessActivity.this, CashlessBayarInvoiceActivity.class);
            i.putExtra("idupload", getIdupload);
            startActivity(i);
        }

        Button btnCek = (Button) findViewById(R.id.btnCek);
        btnCek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same three values that make up the QR content, sent here as separate form
                // fields.
                final HashMap<String, String> postData = new HashMap<>();
                postData.put("txtInvoice", getnomorInvoice);
                postData.put("txtVA", getVaBniPenjual);
                postData.put("txtTotal", getYangHarusDibayar);

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceCashlessActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Any reply containing the substring success counts as paid; example: a
                        // body of {"status":"success"} opens Menu6cActivity without finishing this
                        // screen, anything else shows the failure toast and stays here.
                        if (s.contains("success")) {
                            Toast.makeText(CashlessBayarInvoiceCashlessActivity.this, "Berhasil, Invoice " + getnomorInvoice + " sudah lunas ", Toast.LENGTH_LONG).show();
                            Intent i = new Intent(CashlessBayarInvoiceCashlessActivity.this, Menu6cActivity.class);
                            startActivity(i);
                        } else {
                            Toast.makeText(CashlessBayarInvoiceCashlessActivity.this, "Gagal, Invoice " + getnomorInvoice + " belum lunas", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                task.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_cashless_invoice_lunas.php");
            }
        });

    }

    /**
     * Encodes the three values joined with no separator as a 400 by 400 pixel QR bitmap; example:
     * INV01, 988123 and 50000 give INV0198812350000. A WriterException is only logged and leaves
     * the image view unchanged.
     */
    private void qrCode(ImageView image_view, String nomorInvoice, String vaBniPenjual, String jumlahDibayar) {
        String id = nomorInvoice + vaBniPenjual + jumlahDibayar;
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(id, BarcodeFormat.QR_CODE, 400, 400);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            image_view.setImageBitmap(bitmap);
            image_view.setVisibility(View.VISIBLE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed: it reopens CashlessBayarInvoiceActivity with idupload and finishes
        // this screen so it does not remain on the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(CashlessBayarInvoiceCashlessActivity.this, CashlessBayarInvoiceActivity.class);
            i.putExtra("idupload", getIdupload);
            startActivity(i);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
