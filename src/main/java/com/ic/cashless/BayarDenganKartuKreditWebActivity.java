/*
 * Opens the card payment page whose address the payment form saved under url_cc in the session
 * preferences, inside an in-app WebView with JavaScript enabled. The Back key leaves the page for
 * the payment list rather than returning to the form.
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
import com.ic.balipay.R;

public class BayarDenganKartuKreditWebActivity extends AppCompatActivity {
    String userid;
    String email;
    String telepon;
    String name;
    String vabni;
    String url_cc;
    final String  LOG = BayarDenganKartuKreditWebActivity.class.getSimpleName();
    SharedPreferences pref;

    WebView myWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar_dengan_kartu_kredit_web);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Non-blocking: the page load below is still attempted when offline.
        if (!(ConnectivityHelper.isConnectedToNetwork(this))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            builder.setCancelable(false);
            builder.show();

        }

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        userid = pref.getString("userid","");
        email = pref.getString("email","");
        name = pref.getString("name","");
        telepon = pref.getString("telephone_number","");
        vabni = pref.getString("vanumberbni","");
        // Empty when no link was stored, in which case the WebView is given an empty address.
        url_cc = pref.getString("url_cc","");

        myWebView = (WebView) findViewById(R.id.webview);

        // Without a WebViewClient, link navigations are handed to an external browser; with the
        // default one they stay in this view.
        myWebView.setWebViewClient(new WebViewClient());

        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.loadUrl(url_cc);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back does not step through the page history; it opens the list and finishes this
            // activity.
            Intent intentex = new Intent(this, BayarDenganKartuKreditListActivity.class);
            startActivity(intentex);
            finish();
            return true;

        }

        return super.onKeyDown(keyCode, event);
    }
}
