/*
 * Shows a payment page in a WebView by loading the URL stored under url_cc in the session
 * preferences, with JavaScript enabled. If there is no network, a dialog that cannot be dismissed
 * offers a retry that restarts the activity with the same intent. The Back key leaves to
 * Menu6cActivity.
 */
package com.ic.cashless;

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
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;

public class CashlessBayarInvoiceQRISWebActivity extends AppCompatActivity {

    SharedPreferences pref;
    final String LOG = CashlessBayarInvoiceQRISWebActivity.class.getSimpleName();

    String userid;
    String email;
    String name;
    String telepon;
    String vabni;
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
        // is still attempted while the dialog is showing. Retry finishes this instance and
        // relaunches it with the intent it was started with.
        boolean isConnected = ConnectivityHelper.isConnectedToNetwork(this);
        if (!isConnected) {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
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

        // Each value falls back to an empty string when its key is missing from the session store.
        // Only url_cc is passed on, to the page load at the end of this method.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));

        userid = pref.getString("userid", "");
        email = pref.getString("email", "");
        name = pref.getString("name", "");
        telepon = pref.getString("telephone_number", "");
        vabni = pref.getString("vanumberbni", "");
        url_cc = pref.getString("url_cc", "");

        myWebView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient makes links on the page open inside this WebView instead of going
        // to an external browser.
        WebViewClient webViewClient = new WebViewClient();
        myWebView.setWebViewClient(webViewClient);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url_cc);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens Menu6cActivity rather than stepping back through the page history.
        // This activity is finished, so it does not stay on the stack.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(CashlessBayarInvoiceQRISWebActivity.this, Menu6cActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
