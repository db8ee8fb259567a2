/*
 * Shows a portrait splash screen, then after two seconds opens LoginActivity and finishes itself.
 * The Runnable is built once in onCreate and posted to a main-thread Handler. onStop removes it,
 * so leaving within two seconds cancels the jump, and onRestart posts it again for a fresh
 * two-second wait.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

public class AwalActivity extends AppCompatActivity {
    Boolean firstTime;
    SharedPreferences sharedPreferences;
    private final Handler handler = new Handler();
    private Runnable openLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awal);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = getSharedPreferences("balipayOpening", Context.MODE_PRIVATE);

        openLogin = new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(AwalActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };
        handler.postDelayed(openLogin, 2000L);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        handler.postDelayed(openLogin, 2000L);
    }

    @Override
    protected void onStop() {
        // Removing the pending Runnable here keeps the login screen from opening while this one is
        // in the background.
        handler.removeCallbacks(openLogin);
        super.onStop();
    }
}
