/*
 * Checks the network first, then opens the session preferences and wires each button to start its
 * admin screen on top of this one. The preferences object is shared between onCreate and the
 * logout handler, and the editor field is filled only when logout is tapped. Logout clears the
 * whole session file and returns to LoginActivity. Back also goes to LoginActivity but leaves the
 * session untouched, so it is not a logout.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.balipay.admin.AdminKelolaBeritaActivity;
import com.ic.balipay.admin.AdminKelolaTentangActivity;

/**
 * Admin home: one button for each admin screen, and a logout, since an admin account does not
 * reach the profile screen where users log out.
 */
public class AdminActivity extends AppCompatActivity {
    final String LOG = AdminActivity.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        // Portrait is fixed here, as on the other screens, so a rotation never recreates the
        // activity mid-use.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The dialog cannot be dismissed, and its only button restarts this screen so the check
        // runs again. The setup below still runs either way, so the buttons already exist behind
        // the dialog.
        if (!ConnectivityHelper.isConnectedToNetwork(AdminActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AdminActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finishing before restarting with the same intent leaves one fresh instance
                    // instead of stacking copies of this screen.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // This is the same session file the other screens read the e-mail and name from, so
        // clearing it at logout affects all of them.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        Button btnUserBelumTerverifikasi = (Button) findViewById(R.id.btnUserBelumTerverifikasi);
        Button btnUserSudahTerverifikasi = (Button) findViewById(R.id.btnUserSudahTerverifikasi);
        Button btnUserTransferBank = (Button) findViewById(R.id.btnUserTransferBank);
        Button btnKelolaBerita = (Button) findViewById(R.id.btnKelolaBerita);
        Button btnKelolaTentang = (Button) findViewById(R.id.btnKelolaTentang);
        Button btnNotifikasi = (Button) findViewById(R.id.btnNotifikasi);
        TextView tvLogout = (TextView) findViewById(R.id.tvLogout);

        // None of the buttons finishes this activity, so the admin home stays under each opened
        // screen.
        btnUserBelumTerverifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdminActivity.this, UserBelumTerverifikasiActivity.class));
            }
        });
        btnUserSudahTerverifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdminActivity.this, UserSudahTerverifikasiActivity.class));
            }
        });
        btnUserTransferBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdminActivity.this, UserTransferBankActivity.class));
            }
        });
        btnKelolaBerita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdminActivity.this, AdminKelolaBeritaActivity.class));
            }
        });
        btnKelolaTentang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdminActivity.this, AdminKelolaTentangActivity.class));
            }
        });
        btnNotifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AdminActivity.this, AdminNotifikasi.class));
            }
        });

        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear() removes every key in the session file, not only the login ones. commit()
                // writes it synchronously, so the emptied file is stored before the login screen
                // starts.
                editor = pref.edit();
                editor.clear();
                editor.commit();

                Intent intent = new Intent(AdminActivity.this, LoginActivity.class);
                startActivity(intent);
                // Finishing removes the admin home, so Back from the login screen cannot reach it
                // again.
                finish();
            }
        });
    }

    /**
     * Back opens the login screen, as it does from the main screen, and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike logout, this leaves the session preferences as they are.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        // Keys other than Back keep their default handling.
        return super.onKeyDown(keyCode, event);
    }
}
