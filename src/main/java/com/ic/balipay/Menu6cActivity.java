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
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.cashless.CashlessBelumBayarInvoiceActivity;
import com.ic.cashless.CashlessBuatInvoiceActivity;
import com.ic.cashless.CashlessKelolaTokoActivity;
import com.ic.cashless.CashlessStatusKartuKreditInvoiceActivity;
import com.ic.cashless.CashlessStatusQRISInvoiceActivity;
import com.ic.cashless.CashlessSudahBayarInvoiceActivity;
import com.ic.cashless.CashlessTambahTokoActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.HashMap;
import java.util.UUID;

public class Menu6cActivity extends AppCompatActivity {
    final String LOG = Menu6cActivity.class.getSimpleName();

    Button btn_BuatInvoice,btn_InvoiceBelumDibayar,btn_InvoiceSudahDibayar;

    /**
     * Both are set once in onCreate. The one editor is reused by every status dialog handler
     * below, and each handler calls apply() itself after its put.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Loaded once in onCreate, so the store check posts whatever identity card number was stored
     * when this instance was created.
     */
    String email,nik;

    /*
    * PERSIAPAN ID UPLOAD
    * */
    String idupload = UUID.randomUUID().toString();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu6c);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //set toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //pengecekan koneksi internet
        if(ConnectivityHelper.isConnectedToNetwork(Menu6cActivity.this)){
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            String positiveText = "Coba Kembali";
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);

            AlertDialog ad = builder.show();
        }

        // The preferences file name comes from a string resource, so every screen that uses
        // R.string.session shares the same store.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);//akses Value pada pref
        editor = pref.edit();//membuat editor

        //cek value
        Log.d(LOG,pref.getString("email",""));
        Log.d(LOG,pref.getString("nik",""));

        email = pref.getString("email","");
        // The number comes from the "identity_card" key; if that key is missing, nik is "" and ""
        // is what gets posted.
        nik = pref.getString("identity_card","");

        Button btnToko = (Button) findViewById(R.id.btnToko);
        btnToko.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries a single field, txtNik, and nothing else from the session.
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("txtNik", nik);//memasukkan post data dalam hash map
                // The task takes this activity as its context and calls processFinish with the
                // backend's reply text.
                PostResponseAsyncTask task = new PostResponseAsyncTask(Menu6cActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG,s);
                        // This is a substring match. Any reply containing "success" anywhere opens
                        // store management, and every other reply, including an empty one, shows
                        // the create-store prompt.
                        if(s.contains("success")){
                            Intent i = new Intent(Menu6cActivity.this,CashlessKelolaTokoActivity.class);
                            startActivity(i);
                        }else{
                            AlertDialog.Builder builder = new AlertDialog.Builder(Menu6cActivity.this);
                            builder.setMessage("Anda belum memiliki toko !");
                            String positiveText = "Buat Sekarang";
                            builder.setPositiveButton(positiveText,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Choosing Buat Sekarang opens the add-store screen,
                                            // and this menu stays on the back stack beneath it.
                                            Intent i = new Intent(Menu6cActivity.this,CashlessTambahTokoActivity.class);
                                            startActivity(i);
                                        }
                                    });

                            String negativeText = "Tidak";
                            builder.setNegativeButton(negativeText,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Tidak only closes the prompt and leaves the user on
                                            // this menu.
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog dialog = builder.show();
                        }
                    }
                });
                // The reply arrives later through processFinish, so the store button's click
                // handler returns before any navigation happens.
                task.execute("https://backend.example/ic/smartvillage-android/smartdesa/cekusertoko.php");
            }
        });


        btn_BuatInvoice = (Button) findViewById(R.id.btnBuatInvoice);
        btn_InvoiceBelumDibayar = (Button) findViewById(R.id.btnInvoiceBelumDibayar);
        btn_InvoiceSudahDibayar = (Button) findViewById(R.id.btnInvoiceSudahDibayar);

        btn_BuatInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Menu6cActivity.this,CashlessBuatInvoiceActivity.class);
                // idupload is generated once when this instance is constructed, so every
                // create-invoice tap from the same instance passes the same UUID; a relaunch, such
                // as the offline retry, creates a new one.
                i.putExtra("idupload", idupload);
                startActivity(i);
            }
        });

        btn_InvoiceBelumDibayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Menu6cActivity.this,CashlessBelumBayarInvoiceActivity.class);
                startActivity(i);
            }
        });

        btn_InvoiceSudahDibayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Menu6cActivity.this,CashlessSudahBayarInvoiceActivity.class);
                startActivity(i);
            }
        });

        //Status QRIS and CC
        Button btnStatusCC = (Button) findViewById(R.id.btnStatusCC);
        Button btnStatusQris = (Button) findViewById(R.id.btnStatusQris);

        btnStatusCC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Menu6cActivity.this);
                builder.setTitle("Menu");
                builder.setMessage("Pilih menu status dibawah ini :");
                String positiveText = "Cair";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // apply() updates the in-memory preferences at once and writes to
                                // disk in the background, so the value is already in place when
                                // the status screen is requested on the next line.
                                editor.putString("status_cc","cair");
                                editor.apply();

                                Intent i = new Intent(Menu6cActivity.this,CashlessStatusKartuKreditInvoiceActivity.class);
                                startActivity(i);
                            }
                        });

                // Hold leads to the same screen as Cair; the only difference is the stored value,
                // "hold" instead of "cair".
                String negativeText = "Hold";
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putString("status_cc","hold");
                                editor.apply();

                                Intent i = new Intent(Menu6cActivity.this,CashlessStatusKartuKreditInvoiceActivity.class);
                                startActivity(i);
                            }
                        });

                AlertDialog dialog = builder.show();
            }
        });

        // This mirrors the credit card button, but it writes the "status_qris" key and opens the
        // QRIS status screen.
        btnStatusQris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Menu6cActivity.this);
                builder.setTitle("Menu");
                builder.setMessage("Pilih menu status dibawah ini :");
                String positiveText = "Cair";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putString("status_qris","cair");
                                editor.apply();

                                Intent i = new Intent(Menu6cActivity.this,CashlessStatusQRISInvoiceActivity.class);
                                startActivity(i);
                            }
                        });

                String negativeText = "Hold";
                builder.setNegativeButton(negativeText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                editor.putString("status_qris","hold");
                                editor.apply();

                                Intent i = new Intent(Menu6cActivity.this,CashlessStatusQRISInvoiceActivity.class);
                                startActivity(i);
                            }
                        });

                AlertDialog dialog = builder.show();
            }
        });
    }

    /**
     * Any key other than Back falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back starts MainActivity and finishes this screen; returning true skips the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                Intent x = new Intent(Menu6cActivity.this,MainActivity.class);
                startActivity(x);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
