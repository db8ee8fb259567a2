/*
 * Shows the payment details of one invoice passed in through the launching intent's extras:
 * virtual account number, invoice number, subtotal, admin fee, code and total, with amounts
 * grouped by the "#,###" pattern. onCreate reads the session preferences, warns when offline,
 * binds the views, fills the texts, and wires two copy buttons and three expandable instruction
 * panels; without extras it only starts Menu6cActivity. countDownStart posts a Runnable on a
 * Handler that re-runs every second to show the time left until the deadline extra, and onDestroy
 * removes that callback. Back opens Menu6cActivity and finishes this screen.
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
import java.text.SimpleDateFormat;
import java.util.Date;

public class CashlessBayarInvoiceTransferPermataActivity extends AppCompatActivity {
    final String LOG = CashlessBayarInvoiceTransferPermataActivity.class.getSimpleName();

    String VI_VANUMBER;
    String Saldo="0";
    String TOTALBAYAR, BAYAR,CLOSEDDATE;
    String KODE;
    private ProgressDialog loadingBni;

    SharedPreferences pref;
    String nik;

    String email;

    // Json obj request default tag
    String tag_json_obj = "json_obj_req";

    /**
     * The get* fields hold the string extras read in onCreate. The amount fields must hold integer
     * text for Integer.parseInt, and getBatasBayar is parsed again on every countdown tick.
     */
    String getNomorInvoice;
    String getIdupload;
    String getVaPenjual;
    String getSubtotal;
    String getYangHarusDibayar;
    String getKodeUnik;
    String getBiayaVa;
    String getBatasBayar;
    /**
     * Both are created by countDownStart and kept as fields so that onDestroy can remove the
     * pending tick.
     */
    private Handler handler;
    private Runnable runnable;

    TextView tvVA;
    TextView tvNoInvoice;
    TextView tvSubTotal;
    TextView tvBiayaAdmin;
    TextView tvKodeUnik;
    TextView tvTotalBayar;

    FlexboxLayout flWaktu;
    TextView tvBatas;
    TextView tvJam;
    TextView tvMenit;
    TextView tvDetik;

    ImageView btnSalin;
    ImageView btnSalinTotalBayar;

    private RelativeLayout btnOpenATM;
    private LinearLayout layoutIsiATM;
    /**
     * Each isShow flag records whether its panel is currently shown. The click listeners choose
     * VISIBLE or GONE from the flag, not from the arrow's rotation, so the two can drift apart.
     */
    private Boolean isShowATM = false;

    private RelativeLayout btnOpenmBanking;
    private LinearLayout layoutIsimBanking;
    private Boolean isShowMBanking = false;


    private RelativeLayout btnOpenOtherBank;
    private LinearLayout layoutIsiOtherBank;
    private Boolean isShowOtherBank = false;

    RelativeLayout btnATM;
    RelativeLayout btnmBanking;
    RelativeLayout btnOtherBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bayar_invoice_transfer_permata);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The session preferences are private to the app. email and nik default to an empty string
        // when their keys are absent, and nik is read from the identity_card key.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, "" + pref.getString("email",""));
        Log.d(LOG,""+pref.getString("nik",""));
        email = pref.getString("email","");
        nik = pref.getString("identity_card","");

        // The offline dialog does not stop the rest of onCreate from running. It can't be
        // cancelled, and its only button finishes and restarts this activity with the same intent.
        if (ConnectivityHelper.isConnectedToNetwork(this))
        {
            Log.d(LOG,"connected: "+"");
        } else
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alertDialogBuilder.setPositiveButton("Coba Kembali",new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        tvVA = (TextView)findViewById(R.id.tvVA);
        tvNoInvoice = (TextView)findViewById(R.id.tvNoInvoice);
        tvSubTotal = (TextView)findViewById(R.id.tvSubTotal);
        tvBiayaAdmin = (TextView)findViewById(R.id.tvBiayaAdmin);
        tvKodeUnik = (TextView)findViewById(R.id.tvKodeUnik);
        tvTotalBayar = (TextView)findViewById(R.id.tvTotalBayar);
        flWaktu = (FlexboxLayout)findViewById(R.id.flWaktu);
        tvBatas = (TextView)findViewById(R.id.tvBatas);
        tvJam = (TextView)findViewById(R.id.tvJam);
        tvMenit = (TextView)findViewById(R.id.tvMenit);
        tvDetik = (TextView)findViewById(R.id.tvDetik);
        btnSalin = (ImageView)findViewById(R.id.btnSalin);
        btnSalinTotalBayar = (ImageView)findViewById(R.id.btnSalinTotalBayar);
        btnOpenATM = (RelativeLayout) findViewById(R.id.btnOpenATM);
        layoutIsiATM = (LinearLayout) findViewById(R.id.layoutIsiATM);
        btnOpenmBanking = (RelativeLayout) findViewById(R.id.btnOpenmBanking);
        layoutIsimBanking = (LinearLayout) findViewById(R.id.layoutIsimBanking);
        btnOpenOtherBank = (RelativeLayout) findViewById(R.id.btnOpenOtherBank);
        layoutIsiOtherBank = (LinearLayout) findViewById(R.id.layoutIsiOtherBank);

        btnOtherBank = (RelativeLayout)findViewById(R.id.btnOtherBank);
        btnmBanking = (RelativeLayout)findViewById(R.id.btnmBanking);
        btnATM = (RelativeLayout)findViewById(R.id.btnATM);

        // Without extras no text is filled in and no countdown starts, so handler stays null.
        // Menu6cActivity is started, but this activity is not finished here.
        Bundle extras = getIntent().getExtras();
        if (extras!=null)
        {
            // Each value is cast to String, so an extra of another type throws ClassCastException,
            // and a missing key yields null.
            getNomorInvoice = (String) extras.get("NomorInvoice");
            getIdupload = (String) extras.get("Idupload");
            getVaPenjual = (String) extras.get("VaPenjual");
            getSubtotal = (String) extras.get("Subtotal");
            getYangHarusDibayar = (String) extras.get("YangHarusDibayar");
            getKodeUnik = (String) extras.get("KodeUnik");
            getBiayaVa = (String) extras.get("BiayaVa");
            getBatasBayar = (String) extras.get("BatasBayar");

            // The pattern groups thousands with the default locale's separator, so 150000 shows as
            // 150,000 where the separator is a comma.
            DecimalFormat formatRp = (DecimalFormat) DecimalFormat.getInstance();
            formatRp.applyPattern("#,###");

            // The first tick is posted one second later, so the deadline views keep their layout
            // text for that first second.
            countDownStart();

            tvVA.setText(""+getVaPenjual);
            tvNoInvoice.setText("No. Invoice: "+getNomorInvoice);
            // Integer.parseInt throws NumberFormatException on null, empty or non-integer text
            // such as "150000.00", and nothing here catches it.
            tvSubTotal.setText("Subtotal: Rp."+formatRp.format(Integer.parseInt(getSubtotal)));
            tvBiayaAdmin.setText("Admin fee: Rp."+formatRp.format(Integer.parseInt(getBiayaVa)));
            tvKodeUnik.setText("Code Payment: "+getKodeUnik);
            tvTotalBayar.setText("Rp."+formatRp.format(Integer.parseInt(getYangHarusDibayar)));

            // The listener reads tvVA when clicked, so it copies whatever that view shows, which
            // is the VaPenjual extra set above.
            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            btnSalin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipData clip = ClipData.newPlainText("BaliPay", tvVA.getText().toString());
                    clipboardManager.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "BaliPay Account copy", Toast.LENGTH_LONG).show();
                }
            });

            final ClipboardManager clipboardTotalManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            btnSalinTotalBayar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the raw extra without grouping, e.g. "150000" rather than
                    // "Rp.150,000". A null extra is copied as "null".
                    ClipData clip = ClipData.newPlainText("Total Payments", ""+getYangHarusDibayar);
                    clipboardTotalManager.setPrimaryClip(clip);
                    Toast.makeText(getApplicationContext(), "Total Payments copy", Toast.LENGTH_LONG).show();
                }
            });
        }
        else
        {
            startActivity(new Intent(this, Menu6cActivity.class));
        }

        // While the panel is hidden, toggleArrow reports whether the arrow was at 0 degrees, which
        // picks expand or collapse; visibility is then set to VISIBLE either way. While it is
        // shown, the arrow is turned back and the panel is hidden without animation.
        btnOpenATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                    layoutIsiATM.setVisibility(View.VISIBLE);
                    isShowATM = true;
                } else {
                    toggleArrow(btnATM);
                    layoutIsiATM.setVisibility(View.GONE);
                    isShowATM = false;
                }
            }
        });

        // Unlike the ATM listener, the arrow is toggled before the flag is checked, so it turns on
        // every click. show is true only when the arrow was at 0 degrees.
        btnOpenmBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Creates a Handler on the calling thread's looper, which is the main thread when called from
     * onCreate, so the Runnable may update views directly.
     */
    public void countDownStart(){
        handler = new Handler();
        runnable = new Runnable() {
            @SuppressLint("SetTextI18n")
            @Override
            public void run() {
                // Rescheduling before the work keeps the ticks going even when parsing throws.
                // Only onDestroy removes the callback, so ticking continues after the deadline
                // too.
                handler.postDelayed(this, 1000);
                try{
                    // The deadline must match "yyyy-MM-dd HH:mm" in the default time zone. Null or
                    // differently formatted text throws, the catch prints it, and the views stay
                    // unchanged until the next tick.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    Date dateBefore = dateFormat.parse(getBatasBayar);
                    Date dateCurrent = new Date();

                    // Once past the deadline, the hours, minutes and seconds row is hidden and
                    // only the message remains.
                    if (dateCurrent.after(dateBefore)) {
                        flWaktu.setVisibility(View.GONE);
                        tvBatas.setText("Already past the payment limit!");
                    }else{
                        // Example: a difference of 90,061,000 ms (1 day, 1 hour, 1 minute, 1
                        // second) leaves 3,661,000 after the day modulo. Dividing by 3,600,000
                        // gives 1 hour with 61,000 left, which gives 1 minute and 1 second, shown
                        // as 01:01:01.
                        long different = dateBefore.getTime() - dateCurrent.getTime();
                        // Computed in int arithmetic; 86,400,000 fits below the int limit, so
                        // nothing overflows before the value is widened to long.
                        long daysInMilli = 1000 * 60 * 60 * 24;

                        // Whole days are dropped; only hours, minutes and seconds are shown
                        different = different % daysInMilli;

                        long elapsedHours = different / (1000 * 60 * 60);
                        different = different % (1000 * 60 * 60);

                        long elapsedMinutes = different / (1000 * 60);
                        different = different % (1000 * 60);

                        long elapsedSeconds = different / (1000);

                        flWaktu.setVisibility(View.VISIBLE);
                        tvBatas.setText("Complete Your Order Payment in:");
                        // %02d pads to two digits, so 5 shows as "05".
                        tvJam.setText(""+String.format("%02d", elapsedHours));
                        tvMenit.setText(""+String.format("%02d", elapsedMinutes));
                        tvDetik.setText(""+String.format("%02d", elapsedSeconds));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onDestroy() {
        // handler is null when countDownStart never ran, as when there were no extras. Removing
        // the callback stops the self-reposting tick from touching views after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Decides from the rotation at call time. During the 200 ms animation the rotation lies
     * between 0 and 180, so a quick second click reads non-zero, returns false and turns the arrow
     * back.
     */
    public boolean toggleArrowLain(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180); // expanded
            return true;
        } else {
            view.animate().setDuration(200).rotation(0); // collapsed
            return false;
        }
    }

    /**
     * Same logic as toggleArrowLain; only the ATM listener calls it.
     */
    public boolean toggleArrow(View view) {
        if (view.getRotation() == 0) {
            view.animate().setDuration(200).rotation(180); // expanded
            return true;
        } else {
            view.animate().setDuration(200).rotation(0); // collapsed
            return false;
        }
    }

    /**
     * Returning true skips the default back handling. Back opens the menu and finishes this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                startActivity(new Intent(this, Menu6cActivity.class));
                finish();
                return true;
        }

        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
