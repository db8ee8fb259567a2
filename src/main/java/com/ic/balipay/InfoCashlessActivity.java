/*
 * Shows a bundled HTML page about topping up cashless balance in a WebView with JavaScript
 * enabled, in portrait and with a back arrow in the toolbar. With no network, a non-cancelable
 * dialog offers only a retry that finishes and restarts this activity; the page is a local asset
 * and loads either way.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;

public class InfoCashlessActivity extends AppCompatActivity {
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_cashless);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (!ConnectivityHelper.isConnectedToNetwork(InfoCashlessActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(InfoCashlessActivity.this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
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
        // The up arrow is enabled after the dialog is shown, since setup continues behind it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView view1 = (WebView) findViewById(R.id.textContent);
        // JavaScript is switched on before loadUrl so scripts in the asset page run on the first
        // load.
        view1.getSettings().setJavaScriptEnabled(true);
        view1.loadUrl("file:///android_asset/tambah_saldo_cashless.html");

        }
        }
