/*
 * Shows the store management menu: a toolbar with an up button, a connectivity check, and three
 * buttons that each open another screen. Edit opens CashlessEditTokoActivity, category opens
 * CashlessProductCategoryActivity, and product opens CashlessProductItemsActivity. No extras are
 * passed to any of them, and the screen holds no state besides its log tag.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.balipay.R;

public class CashlessKelolaTokoActivity extends AppCompatActivity {
    final String LOG = CashlessKelolaTokoActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_kelola_toko);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // this enables the 'up' button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A failed check only shows the dialog. The button listeners below are still attached
        // either way.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessKelolaTokoActivity.this)) {
            Log.d(LOG, "connected: ");

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessKelolaTokoActivity.this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alertDialogBuilder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // if this button is clicked, close and
                            // restart current activity
                            finish();
                            // Restarting with the same intent runs the connectivity check again.
                            startActivity(getIntent());
                        }
                    });

            // Not cancelable, so only the retry button closes the dialog.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        Button btnEditStore = (Button)findViewById(R.id.btnEditStore);
        Button btnProductCategory = (Button)findViewById(R.id.btnProductCategory);
        Button btnProduct = (Button)findViewById(R.id.btnProduct);

        btnEditStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pegi tah ka halaman edit toko
                Intent intent = new Intent(CashlessKelolaTokoActivity.this, CashlessEditTokoActivity.class);
                startActivity(intent);
            }
        });

        btnProductCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pegi tah ka halaman kategori produk
                Intent intent = new Intent(CashlessKelolaTokoActivity.this, CashlessProductCategoryActivity.class);
                startActivity(intent);
            }
        });
        
        btnProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pegi tah ka halaman produk
                Intent intent = new Intent(CashlessKelolaTokoActivity.this, CashlessProductItemsActivity.class);
                startActivity(intent);
            }
        });

    }
}
