/*
 * Shows the user's Permata virtual account number and account name from the session preferences
 * and lets the user copy the number. It also offers three expandable how-to-pay sections for ATM,
 * mobile banking and other banks, each stating the admin fee. onCreate does all the setup in
 * order: read preferences, bind views, set the fee and account text, attach click listeners. A
 * Boolean field per section records whether it is open and is written only by that section's
 * header listener, while an arrow view turns to 180 degrees when open and 0 when closed.
 */
package com.ic.balipay;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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

public class TambahSaldoCashlessDetailPermataActivity extends AppCompatActivity {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    final String LOG = TambahSaldoCashlessDetailPermataActivity.class.getSimpleName();
    String name, va_permata;
    ImageView btnSalin;
    TextView tvVA, tvVANama, tvATM_BiayaVa, tvMBanking_BiayaVa, tvOtherBank_BiayaVa;
    private RelativeLayout btnOpenATM;
    RelativeLayout btnATM;
    private LinearLayout layoutIsiATM;

    private RelativeLayout btnOpenmBanking;
    RelativeLayout btnmBanking;
    private LinearLayout layoutIsimBanking;

    private RelativeLayout btnOpenOtherBank;
    RelativeLayout btnOtherBank;
    private LinearLayout layoutIsiOtherBank;

    String va_biayavapermata;
    /**
     * Every section starts closed, so the first tap on any header opens it.
     */
    private Boolean isShowATM = false;
    private Boolean isShowMBanking = false;
    private Boolean isShowOtherBank = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_saldo_cashless_detail_permata);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The account name, the Permata virtual account number and the admin fee are all read as
        // strings from the session file named by R.string.session.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        Log.d(LOG, pref.getString("email", ""));
        name = pref.getString("name", "");
        va_permata = pref.getString("va_permata", "");
        va_biayavapermata = pref.getString("va_biayavapermata", "");

        tvVA = findViewById(R.id.tvVA);
        tvVANama = findViewById(R.id.tvVANama);

        btnSalin = findViewById(R.id.btnSalin);

        btnOpenATM = (RelativeLayout) findViewById(R.id.btnOpenATM);
        layoutIsiATM = (LinearLayout) findViewById(R.id.layoutIsiATM);

        btnOpenmBanking = (RelativeLayout) findViewById(R.id.btnOpenmBanking);
        layoutIsimBanking = (LinearLayout) findViewById(R.id.layoutIsimBanking);

        btnOpenOtherBank = (RelativeLayout) findViewById(R.id.btnOpenOtherBank);
        layoutIsiOtherBank = (LinearLayout) findViewById(R.id.layoutIsiOtherBank);

        btnOtherBank = (RelativeLayout) findViewById(R.id.btnOtherBank);
        btnmBanking = (RelativeLayout) findViewById(R.id.btnmBanking);
        btnATM = (RelativeLayout) findViewById(R.id.btnATM);
        tvATM_BiayaVa = (TextView) findViewById(R.id.tvATM_BiayaVa);
        tvMBanking_BiayaVa = (TextView) findViewById(R.id.tvMBanking_BiayaVa);
        tvOtherBank_BiayaVa = (TextView) findViewById(R.id.tvOtherBank_BiayaVa);

        // The formatter takes the default locale's grouping separator, and the "#,###" pattern
        // groups by thousands with no decimal part. Example: a stored fee of "4000" shows as
        // "4,000" in an English locale or "4.000" in an Indonesian one.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        // Parsing needs a numeric fee string: Double.parseDouble throws NumberFormatException on
        // an empty or non-numeric value, and onCreate stops there. Each of the three sections gets
        // the identical fee sentence.
        tvATM_BiayaVa.setText("The admin fee is Rp " + formatter.format(Double.parseDouble(va_biayavapermata)) + " and will be deducted from the top up nominal");
        tvMBanking_BiayaVa.setText("The admin fee is Rp " + formatter.format(Double.parseDouble(va_biayavapermata)) + " and will be deducted from the top up nominal");
        tvOtherBank_BiayaVa.setText("The admin fee is Rp " + formatter.format(Double.parseDouble(va_biayavapermata)) + " and will be deducted from the top up nominal");

        tvVA.setText("" + va_permata);
        tvVANama.setText("Name account: " + name);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        btnSalin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the text tvVA shows at the moment of the click, labelled "VA", then
                // confirms with a long toast.
                ClipData clip = ClipData.newPlainText("VA", tvVA.getText().toString());
                clipboardManager.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Permata balipay account number copy", Toast.LENGTH_LONG).show();
            }
        });

        btnOpenATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShowATM alone decides visibility. The arrow is flipped on clicks that open
                // the section and on clicks that close it.
                if (!isShowATM) {
                    if (toggleArrow(btnATM)) {
                        ViewAnimation.expand(layoutIsiATM, new ViewAnimation.AnimListener() {
                            @Override
                            public void onFinish() {

                            }
                        });
                    } else {
                        ViewAnimation.collapse(layoutIsiATM);
                    }
                    // This is placed after the animation call, so an opening click leaves the
                    // section visible on either branch.
                    layoutIsiATM.setVisibility(View.VISIBLE);
                    isShowATM = true;
                } else {
                    // The closing click ignores toggleArrow's return value and hides the section
                    // immediately, without the collapse animation.
                    toggleArrow(btnATM);
                    layoutIsiATM.setVisibility(View.GONE);
                    isShowATM = false;
                }
            }
        });

        // The target angle comes from the flag, not from the view's current rotation, so the arrow
        // tracks the flag. First tap: the flag is false, the arrow turns to 180, the section
        // expands and becomes visible, and the flag is set true. Second tap: the arrow returns to
        // 0, the section goes GONE with no animation, and the flag becomes false.
        btnOpenmBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean statusATMOpen = !isShowMBanking;
                btnmBanking.animate().setDuration(200).rotation(statusATMOpen ? 180 : 0);
                if (!isShowMBanking) {
                    if (statusATMOpen) {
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
                } else {
                    layoutIsimBanking.setVisibility(View.GONE);
                    isShowMBanking = false;
                }
            }
        });

        // This is the same cycle as the mobile banking header, applied to btnOtherBank,
        // layoutIsiOtherBank and isShowOtherBank.
        btnOpenOtherBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean statusATMOpen = !isShowOtherBank;
                btnOtherBank.animate().setDuration(200).rotation(statusATMOpen ? 180 : 0);
                if (!isShowOtherBank) {
                    if (statusATMOpen) {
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
                } else {
                    layoutIsiOtherBank.setVisibility(View.GONE);
                    isShowOtherBank = false;
                }
            }
        });
    }

    /**
     * Over 200 ms, rotates a view to 180 degrees when it sits at exactly 0, and otherwise back to
     * 0, then returns whether it turned to 180. The logic is identical to toggleArrow.
     */
    public boolean toggleArrowLain(View v) {
        if (v.getRotation() == 0) {
            v.animate().setDuration(200).rotation(180);
            return true;
        } else {
            v.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * The branch depends on the live rotation value: only exactly 0 leads to 180 and true. If the
     * view is tapped while a 200 ms turn is still running, it reports an in-between angle such as
     * 120, so it goes back to 0 and returns false.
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

        // Back returns to TambahSaldoCashlessActivity, clearing the screens above it, finishes this
        // screen and returns true.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent openpayment = new Intent(this, TambahSaldoCashlessActivity.class);
            openpayment.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(openpayment);
            finish();
            return true;
        }
        // Every other key falls through to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
