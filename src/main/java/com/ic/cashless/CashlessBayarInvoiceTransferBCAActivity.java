/*
 * Shows how to pay an invoice whose details come in as intent extras. It displays the virtual
 * account number and grouped amounts, and counts down to the payment deadline once a second
 * through a Handler. Copy buttons put the account number or the raw total on the clipboard. Three
 * sections of instructions expand and collapse, each with a rotating arrow. onCreate starts the
 * countdown only when extras are present, and onDestroy removes the self-reposting runnable so
 * ticking stops with the activity.
 */
package com.ic.cashless;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.flexbox.FlexboxLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.utils.ViewAnimation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CashlessBayarInvoiceTransferBCAActivity extends AppCompatActivity {

    SharedPreferences pref;
    final String LOG = CashlessBayarInvoiceTransferBCAActivity.class.getSimpleName();
    String Saldo="0";
    String email;
    String nik;

    TextView tvVA, tvNoInvoice, tvSubTotal, tvBiayaAdmin, tvKodeUnik, tvTotalBayar, tvBatas, tvJam, tvMenit, tvDetik;
    FlexboxLayout flWaktu;

    String KODE;
    String CLOSEDDATE;
    String BAYAR;
    String TOTALBAYAR;
    String VI_VANUMBER;

    String tag_json_obj = "json_obj_req";

    /**
     * These are filled from the intent extras in onCreate. Subtotal, BiayaVa and YangHarusDibayar
     * must be decimal integer strings within int range, because Integer.parseInt throws on
     * anything else, including a missing value.
     */
    String getNomorInvoice;
    String getIdupload;
    String getVaPenjual;
    String getSubtotal;
    String getBiayaVa;
    String getKodeUnik;
    String getYangHarusDibayar;
    String getBatasBayar;

    ImageView btnSalin, btnSalinTotalBayar;

    private RelativeLayout btnOpenATM, btnOpenmBanking, btnOpenOtherBank;
    private LinearLayout layoutIsiATM, layoutIsimBanking, layoutIsiOtherBank;
    /**
     * Each flag records whether its section is open. It is read and flipped on every click of the
     * matching header.
     */
    private Boolean isShowATM = false;
    private Boolean isShowMBanking = false;
    private Boolean isShowOtherBank = false;

    RelativeLayout btnOtherBank, btnmBanking, btnATM;

    private ProgressDialog loadingBni;

    /**
     * Both are created by countDownStart and removed in onDestroy. They stay null when the
     * activity opens without extras.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bayar_invoice_transfer_bca);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));

        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");

        // As in the other payment screens, the dialog does not halt setup. The views, extras and
        // listeners below are still wired while it is shown.
        boolean isConnected = ConnectivityHelper.isConnectedToNetwork(this);
        if (isConnected) {
            Log.d(LOG, "connected: ");

        } else {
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





        tvVA = findViewById(R.id.tvVA);
        tvNoInvoice = findViewById(R.id.tvNoInvoice);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        tvBiayaAdmin = findViewById(R.id.tvBiayaAdmin);
        tvKodeUnik = findViewById(R.id.tvKodeUnik);
        tvTotalBayar = findViewById(R.id.tvTotalBayar);

        flWaktu = findViewById(R.id.flWaktu);
        tvBatas = findViewById(R.id.tvBatas);
        tvJam = findViewById(R.id.tvJam);
        tvMenit = findViewById(R.id.tvMenit);
        tvDetik = findViewById(R.id.tvDetik);

        btnSalin = findViewById(R.id.btnSalin);
        btnSalinTotalBayar = findViewById(R.id.btnSalinTotalBayar);

        btnOpenATM = findViewById(R.id.btnOpenATM);
        layoutIsiATM = findViewById(R.id.layoutIsiATM);

        btnOpenmBanking = findViewById(R.id.btnOpenmBanking);
        layoutIsimBanking = findViewById(R.id.layoutIsimBanking);

        btnOpenOtherBank = findViewById(R.id.btnOpenOtherBank);
        layoutIsiOtherBank = findViewById(R.id.layoutIsiOtherBank);

        btnOtherBank = findViewById(R.id.btnOtherBank);
        btnmBanking = findViewById(R.id.btnmBanking);
        btnATM = findViewById(R.id.btnATM);



        Bundle hasil = getIntent().getExtras();
        if (hasil != null) {
            getNomorInvoice = (String) hasil.get("NomorInvoice");
            getIdupload = (String) hasil.get("Idupload");
            getVaPenjual = (String) hasil.get("VaPenjual");
            getSubtotal = (String) hasil.get("Subtotal");
            getYangHarusDibayar = (String) hasil.get("YangHarusDibayar");
            getKodeUnik = (String) hasil.get("KodeUnik");
            getBiayaVa = (String) hasil.get("BiayaVa");
            getBatasBayar = (String) hasil.get("BatasBayar");

            // The cast relies on NumberFormat.getInstance returning a DecimalFormat. The pattern
            // groups thousands with the default locale's separator, so 150000 shows as 150,000 or
            // 150.000.
            DecimalFormat dmf = (DecimalFormat) NumberFormat.getInstance();
            dmf.applyPattern("#,###");

            // The first tick runs one second later, so until then the timer views show whatever
            // the layout gives them.
            countDownStart();




            // Concatenating with an empty string turns a missing extra into the text null instead
            // of throwing.
            tvVA.setText(""+getVaPenjual);
            tvNoInvoice.setText("No. Invoice: "+getNomorInvoice);
            tvSubTotal.setText("Subtotal: Rp."+dmf.format(Integer.parseInt(getSubtotal)));
            tvBiayaAdmin.setText("Admin fee: Rp."+dmf.format(Integer.parseInt(getBiayaVa)));
            tvKodeUnik.setText("Code Payment: "+getKodeUnik);
            tvTotalBayar.setText("Rp."+dmf.format(Integer.parseInt(getYangHarusDibayar)));

            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            btnSalin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipData clipData = ClipData.newPlainText("BaliPay", tvVA.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getApplicationContext(), "BaliPay Account copy", Toast.LENGTH_LONG).show();
                }
            });

            ClipboardManager clipboardManager2 = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            btnSalinTotalBayar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This copies the raw amount string from the extras, for example 150000, not
                    // the displayed text Rp.150,000.
                    ClipData clipData = ClipData.newPlainText("Total Payments", ""+getYangHarusDibayar);
                    clipboardManager2.setPrimaryClip(clipData);
                    Toast.makeText(getApplicationContext(), "Total Payments copy", Toast.LENGTH_LONG).show();
                }
            });


        } else {

            // Without extras this opens the menu and finishes this activity; the listeners below
            // are still attached.
            Intent s = new Intent(CashlessBayarInvoiceTransferBCAActivity.this, Menu6cActivity.class);
            startActivity(s);
            finish();
        }



        // Both branches of the opening path set the section VISIBLE and the flag true. Whether the
        // expand or the collapse animation runs depends only on the arrow's current rotation.
        btnOpenATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the arrow is toggled when opening, and closing rotates btnATM back.
                if (!isShowATM) {
                    boolean show = toggleArrow(btnATM);
                    if (show) {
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
                } else {
                    toggleArrow(btnATM);
                    layoutIsiATM.setVisibility(View.GONE);
                    isShowATM = false;
                }
            }
        });

        btnOpenmBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The arrow is toggled before the flag is checked, so show reflects the arrow's
                // previous rotation and not isShowMBanking. The two stay in step only while every
                // click passes through here. Closing hides the section at once, without the
                // collapse animation.
                boolean show = toggleArrowLain(btnmBanking);

                if (!isShowMBanking) {
                    if (show) {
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

        btnOpenOtherBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This follows the same pattern as the mBanking section: the arrow toggles on
                // every click and closing hides the section with no animation.
                boolean show = toggleArrowLain(btnOtherBank);
                if (!isShowOtherBank) {
                    if (show) {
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
     * Each run reposts itself before doing anything else. Ticks therefore continue even after the
     * deadline, or when parsing throws, until onDestroy removes the callback.
     */
    public void countDownStart() {
        handler = new Handler();
        runnable = new Runnable() {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                handler.postDelayed(this, 1000);
                try {

                    // BatasBayar must match yyyy-MM-dd HH:mm in the default time zone. With no
                    // seconds field, the deadline falls at the start of that minute. A null or
                    // malformed value throws, the exception is only printed, and the views stay
                    // unchanged.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date deadline = formatter.parse(getBatasBayar);
                    Date now = new Date();

                    // A current time exactly equal to the deadline still counts as before it, so
                    // the timer shows 00:00:00 rather than the expired message.
                    if (!now.after(deadline)) {
                        // split the remaining time into hours, minutes and seconds (whole days dropped)
                        long diff = deadline.getTime() - now.getTime();
                        // For example, with diff = 90061000 ms the result is diffDays 1, remainder
                        // 3661000, then 1 hour, remainder 61000, then 1 minute, remainder 1000,
                        // then 1 second. The display reads 01:01:01 with the day left out.
                        long diffDays = diff / (24 * 60 * 60 * 1000);
                        long diffhours = diff - (diffDays * 24 * 60 * 60 * 1000);
                        long diffHourss = diffhours / (60 * 60 * 1000);
                        long diffminutes = diffhours - (diffHourss * 60 * 60 * 1000);
                        long diffMinutes = diffminutes / (60 * 1000);
                        long diffsecond = diffminutes - (diffMinutes * 60 * 1000);
                        long diffSecond = diffsecond / (1000);

                        flWaktu.setVisibility(View.VISIBLE);
                        tvBatas.setText("Complete Your Order Payment in:");
                        // %02d pads to two digits, so 5 becomes 05. Larger values, such as 120
                        // seconds, are printed in full.
                        tvJam.setText(""+String.format("%02d", diffHourss));
                        tvMenit.setText(""+String.format("%02d", diffMinutes));
                        tvDetik.setText(""+String.format("%02d", diffSecond));
                    } else {
                        flWaktu.setVisibility(View.GONE);
                        tvBatas.setText("Already past the payment limit!");

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        };
        // new Handler() binds to the calling thread's looper. Because this is called from
        // onCreate, every tick updates the views on the main thread.
        handler.postDelayed(runnable, 1000);
    }


    /**
     * This returns true and starts a 200 ms turn to 180 only when the rotation is exactly 0. Any
     * other value, including one partway through a running animation, turns the view back to 0 and
     * returns false. A fast second click can therefore read an in-between angle.
     */
    public boolean toggleArrowLain(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180);
            return true;
        } else {
            view.animate().setDuration(200).rotation(0);
            return false;
        }
    }

    /**
     * This has the same logic as toggleArrowLain and is used only by the ATM section.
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
    protected void onDestroy() {
        // The null check covers the case where the activity opened without extras and
        // countDownStart never ran. Without the removal, the reposting runnable would keep ticking
        // and keep updating views after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens Menu6cActivity and finishes this activity; onDestroy stops its countdown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent intent = new Intent(CashlessBayarInvoiceTransferBCAActivity.this, Menu6cActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
