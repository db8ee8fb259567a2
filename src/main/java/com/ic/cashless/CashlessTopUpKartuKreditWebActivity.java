/*
 * Opens a card top-up web page inside the app. onCreate reads several session values and loads the
 * "url_cc" one into a WebView with JavaScript enabled. The back key is taken over in onKeyDown, so
 * leaving goes to TambahSaldoCashlessActivity rather than the previous page.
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
import com.ic.balipay.TambahSaldoCashlessActivity;

public class CashlessTopUpKartuKreditWebActivity extends AppCompatActivity {
    WebView myWebView;
    final String LOG = CashlessTopUpKartuKreditWebActivity.class.getSimpleName();
    SharedPreferences pref;
    String userid,vabni,url_cc ,email,name ,telepon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bayar_dengan_kartu_kredit_web);
        //only portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        boolean isConnected = ConnectivityHelper.isConnectedToNetwork(this);
        // The warning dialog does not stop setup, so the WebView is still created and the URL load
        // is still attempted.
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
        userid = pref.getString("userid","");
        email = pref.getString("email","");
        name = pref.getString("name","");
        telepon= pref.getString("telephone_number","");
        vabni = pref.getString("vanumberbni","");
        url_cc = pref.getString("url_cc","");

        myWebView = (WebView) findViewById(R.id.webview);
        // With a plain WebViewClient set, links opened by the page load inside this WebView
        // instead of going to an external browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);

        // The page address comes only from the session's "url_cc" value stored earlier in shared
        // preferences.
        myWebView.loadUrl(url_cc);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never walks WebView history. It always returns to TambahSaldoCashlessActivity,
        // clearing the screens above it, and finishes this one; returning true consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent i = new Intent(CashlessTopUpKartuKreditWebActivity.this, TambahSaldoCashlessActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
            return true;
        }


        return super.onKeyDown(keyCode, event);

    }
}
