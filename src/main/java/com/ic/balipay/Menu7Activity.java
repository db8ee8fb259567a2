/*
 * Shows a menu with an Indosat button and an insurance button, after the usual offline check with
 * its retry dialog. The Indosat button opens its screen directly. The insurance button first looks
 * up the gender stored under "jk" in the session preferences. If none is stored, a dialog asks
 * MALE or FEMALE, saves "L" or "P", and opens the insurance screen. If a gender is already stored,
 * the insurance screen opens without asking. Back is redirected to MainActivity.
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
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;

public class Menu7Activity extends AppCompatActivity {
    final String LOG = "Menu7";

    /**
     * The session preferences and one editor, shared by both gender-dialog handlers.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    String email, password,jk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu7);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if(ConnectivityHelper.isConnectedToNetwork(Menu7Activity.this)){
        }else{
            // This runs only when offline. The dialog cannot be cancelled, and TRY AGAIN finishes
            // this instance and starts a new one with the same intent, which repeats the check.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            String positiveText = "TRY AGAIN";
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);

            AlertDialog ad = builder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);//akses Value pada pref
        editor = pref.edit();//membuat editor

        //cek value
        Log.d(LOG,pref.getString("email",""));
        Log.d(LOG,pref.getString("jk",""));

        email = pref.getString("email","");
        password = pref.getString("password","");
        // jk is read here and read again on each insurance tap, so a value saved by the dialog
        // below is seen by this instance.
        jk = pref.getString("jk","");

        // The Indosat path never reads the session values loaded above.
        final Button btnIndosat = (Button) findViewById(R.id.btnIndosat);
        final Button btnAsuransi = (Button) findViewById(R.id.btnAsuransi);

        btnIndosat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Menu7Activity.this,IndosatActivity.class);
                startActivity(i);
            }
        });

        btnAsuransi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both "" (missing key) and the literal string "null" count as unset. jk is
                // read again here, so a choice saved earlier in this instance is honoured.
                jk = pref.getString("jk","");
                if(jk.equals("") || jk.equals("null")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(Menu7Activity.this);
                    builder.setMessage("Select Gender");
                    String positiveText = "MALE";
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                // MALE stores "L". The launch is requested before the value is
                                // saved, and apply() makes the value visible in memory right away,
                                // so the next insurance tap skips this dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Menu7Activity.this,AsuransiActivity.class);
                                    startActivity(i);
                                    editor.putString("jk","L");
                                    editor.apply();
                                }
                            });

                    String negativeText = "FEMALE";
                    builder.setNegativeButton(negativeText,
                            new DialogInterface.OnClickListener() {
                                // FEMALE stores "P" through the same shared editor and opens the
                                // same insurance screen as MALE.
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(Menu7Activity.this,AsuransiActivity.class);
                                    startActivity(i);
                                    editor.putString("jk","P");
                                    editor.apply();
                                }
                            });

                    AlertDialog dialog = builder.show();
                }else{
                    // A gender is already stored, for example "L" or "P", so the dialog is
                    // skipped.
                    Intent i = new Intent(Menu7Activity.this,AsuransiActivity.class);
                    startActivity(i);
                }
            }
        });

    }
    /**
     * Only Back is consumed; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // This consumes Back by starting MainActivity and then finishing this screen
                // itself.
                Intent x = new Intent(Menu7Activity.this,MainActivity.class);
                startActivity(x);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
