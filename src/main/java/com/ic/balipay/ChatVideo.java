/*
 * Reads the session e-mail and name, asks for the camera permission if it is not held yet, and
 * loads the video page with both values as query parameters. The page starts loading right away,
 * without waiting for the answer to the permission request. The WebView runs JavaScript, plays
 * media without a tap, and grants each request the page makes, so the runtime permission is what
 * actually gates the camera.
 */
package com.ic.balipay;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ic.ConnectivityHelper;

/**
 * Video chat with customer service: the service's video call page for this account, opened in a
 * WebView that may use the camera.
 */
public class ChatVideo extends AppCompatActivity {
    final String LOG = ChatVideo.class.getSimpleName();
    /**
     * This is the request code passed to requestPermissions for the camera.
     */
    static final int IZIN_KAMERA = 1;
    WebView myWebView;
    SharedPreferences pref;
    String email, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_video);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be dismissed, and TRY AGAIN restarts this screen. The page below still
        // begins loading while offline.
        if (!ConnectivityHelper.isConnectedToNetwork(ChatVideo.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        email = pref.getString("email", "");
        name = pref.getString("name", "");

        // The permission is only requested when it is missing; the system shows the prompt while
        // the page loads.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, IZIN_KAMERA);
        }

        myWebView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing links
        // to a browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.getSettings().setJavaScriptEnabled(true);
        // This lets the call's audio and video start without the user first tapping the page.
        myWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The page asks for the camera through the WebView; the app's own permission decides.
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                request.grant(request.getResources());
            }
        });

        myWebView.loadUrl("https://api.example/ic/balipay-android/video_chat.php?email=" + Uri.encode(email)
                + "&nama=" + Uri.encode(name));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to Menu6Activity and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Menu6Activity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
