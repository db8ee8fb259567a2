/*
 * Opens a top-up payment page in an embedded WebView, using the URL stored under "url_cc" in the
 * session preferences. onCreate sets up the toolbar, shows a blocking dialog when there is no
 * network, reads the session values and loads the page. The back key leaves for
 * TambahSaldoCashlessActivity instead of moving back inside the page.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;

public class TambahSaldoCashlessDetailAlfamartActivity extends AppCompatActivity {
    SharedPreferences pref;
    final String LOG = TambahSaldoCashlessDetailAlfamartActivity.class.getSimpleName();
    String userid, email, name, telepon, vabni;
    String url_cc;
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar_dengan_kartu_kredit_web);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop onCreate, so the preferences are still read and the page load
        // is still attempted. The dialog cannot be cancelled, so only "Coba Kembali" dismisses it.
        // That button relaunches this screen with the same intent, so the network check runs
        // again.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        userid = pref.getString("userid", "");
        email = pref.getString("email", "");
        name = pref.getString("name", "");
        telepon = pref.getString("telepon", "");
        vabni = pref.getString("vabni", "");
        url_cc = pref.getString("url_cc", "");
        myWebView = (WebView) findViewById(R.id.webview);

        // A plain WebViewClient keeps the links the page opens inside this WebView instead of
        // passing them to another app. JavaScript is switched on for the page before the URL is
        // loaded.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url_cc);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back always returns to TambahSaldoCashlessActivity, clearing the screens above it, and
        // returns true. The default finish therefore never runs, so this activity finishes itself
        // after starting it.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent openpayment = new Intent(this, TambahSaldoCashlessActivity.class);
            openpayment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(openpayment);
            finish();
            return true;
        }
        // Other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
