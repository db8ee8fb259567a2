/*
 * Shows a portrait screen with a toolbar and two buttons that open the video chat and the text
 * chat screens. When it is created it checks network connectivity. If the device is offline, it
 * shows a dialog whose retry button restarts this activity with the same intent. Back is
 * intercepted so that it opens MainActivity instead of returning to whatever screen was below this
 * one.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;

public class Menu6Activity extends AppCompatActivity {
    final String LOG = "Menu6";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu6);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(ConnectivityHelper.isConnectedToNetwork(Menu6Activity.this)){
        }else{
            // This branch runs only when offline. setCancelable(false) stops Back or an outside
            // touch from closing the dialog, so TRY AGAIN is the only way to dismiss it.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            String positiveText = "TRY AGAIN";
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // finish() followed by startActivity(getIntent()) relaunches a fresh instance
                    // with the same intent, so the connectivity check in onCreate runs again; if
                    // the device is still offline, the dialog reappears.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);

            AlertDialog ad = builder.show();
        }

        // The buttons are wired whether or not the device is online; while the non-cancelable
        // dialog is up they cannot be reached.
        Button btnVideoChat = (Button) findViewById(R.id.btnVideoChat);
        Button btnChat = (Button) findViewById(R.id.btnChat);

        btnVideoChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Menu6Activity.this, ChatVideo.class);
                startActivity(i);
            }
        });

        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Menu6Activity.this, Chat.class);
                startActivity(i);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back starts MainActivity and finishes this screen; returning true skips the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                Intent x = new Intent(Menu6Activity.this,MainActivity.class);
                startActivity(x);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
