/*
 * Opens a card payment page in an embedded WebView, loading the URL stored under url_cc in the
 * session preferences. JavaScript is enabled for that page, and a plain WebViewClient keeps link
 * navigation inside the view instead of handing it to an external browser. Back leaves for
 * Menu6cActivity and does not step through the WebView's history.
 */
package com.ic.cashless;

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
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;

public class CashlessBayarInvoiceKartuKreditWebActivity extends AppCompatActivity {

    final String LOG = CashlessBayarInvoiceKartuKreditWebActivity.class.getSimpleName();

    SharedPreferences pref;
    String userid, email, name, telepon, vabni;

    WebView myWebView;
    String url_cc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar_dengan_kartu_kredit_web);
        //portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop setup, so the WebView below is still created and asked to load
        // the page.
        if (!ConnectivityHelper.isConnectedToNetwork(CashlessBayarInvoiceKartuKreditWebActivity.this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceKartuKreditWebActivity.this);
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

        //session
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        userid = pref.getString("userid", "");
        email = pref.getString("email", "");
        name = pref.getString("name", "");
        telepon = pref.getString("telephone_number", "");
        vabni = pref.getString("vanumberbni", "");
        url_cc = pref.getString("url_cc", "");

        myWebView = (WebView) findViewById(R.id.webview);
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        // The page is loaded once here; rotation cannot reload it because the screen is locked to
        // portrait above.
        myWebView.loadUrl(url_cc);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Consumed on every press, so pages opened inside the WebView are never revisited with
        // Back; finishing after starting Menu6cActivity keeps this screen off the back stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, Menu6cActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
