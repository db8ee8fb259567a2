/*
 * Shows how to top up the balance through a BCA virtual account, using the name, account number
 * and admin fee stored in the session preferences. The fee is formatted with thousands grouping
 * into the same sentence on three instruction sections, for ATM, mobile banking and other banks. A
 * copy button puts the shown account number on the clipboard. Each section opens or closes from
 * its header, with a Boolean flag tracking whether it is shown and an arrow view rotated through
 * toggleArrow or toggleArrowLain. Back returns to TambahSaldoCashlessActivity.
 */
package com.ic.balipay;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.utils.ViewAnimation;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class TambahSaldoCashlessDetailActivity extends AppCompatActivity {

    final String LOG = TambahSaldoCashlessDetailActivity.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate from the session preferences, defaulting to "".
     */
    String name, va_bca, va_biayavabca;

    TextView tvVA, tvVANama, tvOtherBank_BiayaVa, tvMBanking_BiayaVa, tvATM_BiayaVa;

    ImageView btnSalin;
    private RelativeLayout btnOpenATM, btnOpenOtherBank, btnOpenmBanking;
    RelativeLayout btnATM, btnmBanking, btnOtherBank;
    private LinearLayout layoutIsiATM, layoutIsiOtherBank, layoutIsimBanking;
    /**
     * One flag per section, true while that section is visible; the click handlers test it to
     * choose between hiding and showing.
     */
    private Boolean isShowATM = false;
    private Boolean isShowMBanking = false;
    private Boolean isShowOtherBank = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_saldo_cashless_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        Log.d(LOG, pref.getString("email", ""));

        name = pref.getString("name", "");
        va_bca = pref.getString("va_bca", "");
        va_biayavabca = pref.getString("va_biayavabca", "");

        tvVA = findViewById(R.id.tvVA);
        tvVANama = findViewById(R.id.tvVANama);
        btnSalin = findViewById(R.id.btnSalin);

        btnOpenATM = findViewById(R.id.btnOpenATM);
        layoutIsiATM = findViewById(R.id.layoutIsiATM);
        btnOpenmBanking = findViewById(R.id.btnOpenmBanking);
        layoutIsimBanking = findViewById(R.id.layoutIsimBanking);
        btnOpenOtherBank = findViewById(R.id.btnOpenOtherBank);
        layoutIsiOtherBank = findViewById(R.id.layoutIsiOtherBank);

        btnOtherBank = findViewById(R.id.btnOtherBank);
        btnmBanking = findViewById(R.id.btnmBanking);
        btnATM = findViewById(R.id.btnATM);

        tvATM_BiayaVa = findViewById(R.id.tvATM_BiayaVa);
        tvMBanking_BiayaVa = findViewById(R.id.tvMBanking_BiayaVa);
        tvOtherBank_BiayaVa = findViewById(R.id.tvOtherBank_BiayaVa);

        // The default-locale NumberFormat is cast to DecimalFormat so the "#,###" pattern can be
        // applied: integer output with grouping, e.g. "4000" becomes "4,000" where the locale
        // groups with commas.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        // va_biayavabca must be numeric text; an empty or non-numeric value makes parseDouble
        // throw NumberFormatException.
        tvATM_BiayaVa.setText("The admin fee is Rp "+formatter.format(Double.parseDouble(va_biayavabca))+" and will be deducted from the top up nominal");
        tvMBanking_BiayaVa.setText("The admin fee is Rp "+formatter.format(Double.parseDouble(va_biayavabca))+" and will be deducted from the top up nominal");
        tvOtherBank_BiayaVa.setText("The admin fee is Rp "+formatter.format(Double.parseDouble(va_biayavabca))+" and will be deducted from the top up nominal");


        tvVA.setText(""+va_bca);
        tvVANama.setText("Name account: "+name);

        final ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        btnSalin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text currently shown in tvVA, which holds va_bca.
                ClipData clip = ClipData.newPlainText("VA", tvVA.getText().toString());
                clipboard.setPrimaryClip(clip);

                Toast.makeText(getApplicationContext(), "BCA balipay account number copy", Toast.LENGTH_LONG).show();
            }
        });

        final ClipboardManager myClipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        btnOpenATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shown, the arrow is turned back and the section hidden at once, without
                // animation.
                if (isShowATM) {
                    toggleArrow(btnATM);
                    layoutIsiATM.setVisibility(View.GONE);
                    isShowATM = false;
                } else {
                    // The arrow's prior rotation decides the animation: expand when it was at 0,
                    // collapse otherwise; the section is then made visible and marked shown either
                    // way.
                    boolean open = toggleArrow(btnATM);
                    if (open) {
                        ViewAnimation.expand(layoutIsiATM, new ViewAnimation.AnimListener() {
                            @Override
                            public void onFinish() {

                            }
                        });
                    } else {
                        ViewAnimation.collapse(layoutIsiATM);
                    }

                    layoutIsiATM.setVisibility(View.VISIBLE);
                    isShowATM = true;
                }
            }
        });

        btnOpenmBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the arrow is toggled on every click before the flag is checked, and its
                // result only matters when the section is being shown.
                boolean open = toggleArrowLain(btnmBanking);

                if (isShowMBanking) {
                    layoutIsimBanking.setVisibility(View.GONE);
                    isShowMBanking = false;
                } else {
                    if (open) {
                        ViewAnimation.expand(layoutIsimBanking, new ViewAnimation.AnimListener() {
                            @Override
                            public void onFinish() {

                            }
                        });
                    } else {
                        ViewAnimation.collapse(layoutIsimBanking);
                    }

                    layoutIsimBanking.setVisibility(View.VISIBLE);
                    isShowMBanking = true;
                }
            }
        });

        btnOpenOtherBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same scheme as the mobile banking section, applied to the other-bank section.
                boolean open = toggleArrowLain(btnOtherBank);

                if (isShowOtherBank) {
                    layoutIsiOtherBank.setVisibility(View.GONE);
                    isShowOtherBank = false;
                } else {
                    if (open) {
                        ViewAnimation.expand(layoutIsiOtherBank, new ViewAnimation.AnimListener() {
                            @Override
                            public void onFinish() {

                            }
                        });
                    } else {
                        ViewAnimation.collapse(layoutIsiOtherBank);
                    }

                    layoutIsiOtherBank.setVisibility(View.VISIBLE);
                    isShowOtherBank = true;
                }
            }
        });
    }

    public boolean toggleArrowLain(View view) {
        // Tests for exactly 0 degrees; the 200 ms rotation to 180 returns true, meaning opening,
        // while any other angle, including one caught mid-animation, rotates back to 0 and returns
        // false.
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * Identical logic to toggleArrowLain; the ATM section uses this one.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing TambahSaldoCashlessActivity in the task
        // forward, clearing activities above it, and this screen finishes and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent tambahsaldo = new Intent(this, TambahSaldoCashlessActivity.class);
            tambahsaldo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(tambahsaldo);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
