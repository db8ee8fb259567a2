/*
 * Shows how to pay one invoice by bank transfer to a virtual account. onCreate binds the views,
 * then reads the invoice values from the Intent extras and shows the amounts with thousands
 * grouping. Two buttons copy the account number and the total to the clipboard. A Handler loop
 * redraws a countdown to the payment deadline every second until onDestroy removes it. Three
 * headers open and close instruction panels using boolean flags and arrow rotation, and the back
 * key returns to Menu6cActivity.
 */
package com.ic.cashless;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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

public class CashlessBayarInvoiceTransferBRIActivity extends AppCompatActivity {
    final String LOG = CashlessBayarInvoiceTransferBRIActivity.class.getSimpleName();

    SharedPreferences pref;
    String email;
    String nik;
    String Saldo = "0";

    //va
    TextView tvVA;
    TextView tvNoInvoice;
    TextView tvSubTotal;
    TextView tvBiayaAdmin;
    TextView tvKodeUnik;
    TextView tvTotalBayar;

    //waktu transfer
    FlexboxLayout flWaktu;
    TextView tvBatas;
    TextView tvJam;
    TextView tvMenit;
    TextView tvDetik;

    /**
     * countDownStart sets these and onDestroy reads them to stop the loop, so both must refer to
     * the same Handler and Runnable.
     */
    private Handler handler;
    private Runnable runnable;

    ImageView btnSalin;
    ImageView btnSalinTotalBayar;

    private RelativeLayout btnOpenATM, btnOpenmBanking, btnOpenOtherBank;
    private LinearLayout layoutIsiATM, layoutIsimBanking, layoutIsiOtherBank;
    /**
     * These flags, not the panels' visibility, decide whether a header click opens or closes its
     * panel. Each starts closed.
     */
    private Boolean isShowATM = false;
    private Boolean isShowMBanking = false;
    private Boolean isShowOtherBank = false;

    String VI_VANUMBER;
    String BAYAR;
    String TOTALBAYAR;
    String KODE;
    String CLOSEDDATE;
    RelativeLayout btnOtherBank;
    RelativeLayout btnmBanking;
    RelativeLayout btnATM;

    private ProgressDialog loadingBni;
    String tag_json_obj = "json_obj_req";
    /**
     * Set from the Intent extras in onCreate. A key missing from the extras leaves its field null.
     */
    String getNomorInvoice;
    String getIdupload; 
    String getVaPenjual;
    String getSubtotal;
    String getYangHarusDibayar;
    String getKodeUnik;
    String getBiayaVa;
    String getBatasBayar;



    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bayar_invoice_transfer_bri);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //sesion
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));
        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");


        // A failed check only shows the dialog and does not stop the rest of onCreate. Retry
        // finishes this screen and starts the same Intent again, so the extras are kept.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessBayarInvoiceTransferBRIActivity.this)) {
            Log.d(LOG, "connected: ");

        } else {
            AlertDialog.Builder db = new AlertDialog.Builder(CashlessBayarInvoiceTransferBRIActivity.this);
            db.setTitle("Informasi");
            db.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            db.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    finish();
                    startActivity(getIntent());
                }
            });
            // Not cancelable, so a back press or an outside tap can't dismiss it; only Retry
            // closes it.
            db.setCancelable(false);

            AlertDialog a = db.create();
            a.show();
        }
        //va
        tvVA = (TextView) findViewById(R.id.tvVA);
        tvNoInvoice = (TextView) findViewById(R.id.tvNoInvoice);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        tvBiayaAdmin = (TextView) findViewById(R.id.tvBiayaAdmin);
        tvKodeUnik = (TextView) findViewById(R.id.tvKodeUnik);
        tvTotalBayar = (TextView) findViewById(R.id.tvTotalBayar);


        //waktu transfer
        flWaktu = (FlexboxLayout) findViewById(R.id.flWaktu);
        tvBatas = (TextView) findViewById(R.id.tvBatas);
        tvJam = (TextView) findViewById(R.id.tvJam);
        tvMenit = (TextView) findViewById(R.id.tvMenit);
        tvDetik = (TextView) findViewById(R.id.tvDetik);
        btnSalin = (ImageView) findViewById(R.id.btnSalin);
        btnSalinTotalBayar = (ImageView) findViewById(R.id.btnSalinTotalBayar);

        btnOpenATM = (RelativeLayout) findViewById(R.id.btnOpenATM);
        layoutIsiATM = (LinearLayout) findViewById(R.id.layoutIsiATM);

        btnOpenmBanking = (RelativeLayout) findViewById(R.id.btnOpenmBanking);
        layoutIsimBanking = (LinearLayout) findViewById(R.id.layoutIsimBanking);
        btnOpenOtherBank = (RelativeLayout) findViewById(R.id.btnOpenOtherBank);
        layoutIsiOtherBank = (LinearLayout) findViewById(R.id.layoutIsiOtherBank);


        btnOtherBank = (RelativeLayout) findViewById(R.id.btnOtherBank);
        btnmBanking = (RelativeLayout) findViewById(R.id.btnmBanking);
        btnATM = (RelativeLayout) findViewById(R.id.btnATM);


        //intent

        Bundle extras = getIntent().getExtras();

        // Without extras this opens Menu6cActivity, but the panel listeners below are still
        // attached and the countdown never starts.
        if(extras !=null) {
            // Each value is cast to String, so an extra stored as another type throws
            // ClassCastException here.
            getNomorInvoice = (String) extras.get("NomorInvoice");
            getIdupload = (String) extras.get("Idupload");
            getVaPenjual = (String) extras.get("VaPenjual");
            getSubtotal = (String) extras.get("Subtotal");
            getYangHarusDibayar = (String) extras.get("YangHarusDibayar");
            getKodeUnik = (String) extras.get("KodeUnik");
            getBiayaVa = (String) extras.get("BiayaVa");
            getBatasBayar = (String) extras.get("BatasBayar");

            // NumberFormat.getInstance() follows the default locale. With "#,###", 1500000 becomes
            // "1,500,000" in an English locale, or uses the locale's own grouping separator.
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
            df.applyPattern("#,###");

            // The first tick runs one second later, so the timer views keep their layout text
            // until then.
            countDownStart();

            tvVA.setText(getVaPenjual + "");


            tvNoInvoice.setText("No. Invoice: "+ getNomorInvoice);
            // parseInt is not guarded. A null, empty or decimal string, or a value above
            // 2147483647, throws and ends onCreate.
            tvSubTotal.setText("Subtotal: Rp."+ df.format(Integer.parseInt(getSubtotal)));
            tvBiayaAdmin.setText("Admin fee: Rp."+ df.format(Integer.parseInt(getBiayaVa)));
            tvKodeUnik.setText("Code Payment: "+ getKodeUnik);
            tvTotalBayar.setText("Rp."+df.format(Integer.parseInt(getYangHarusDibayar)));

            final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            btnSalin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the shown account text. A null getVaPenjual was set as "null", so
                    // that text is what gets copied.
                    ClipData clipData = ClipData.newPlainText("BaliPay", tvVA.getText().toString());
                    clipboardManager.setPrimaryClip(clipData);
                    Toast.makeText(getApplicationContext(), "BaliPay Account copy", Toast.LENGTH_LONG).show();
                }
            });

            final ClipboardManager clipboardManager2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            btnSalinTotalBayar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Copies the raw extra string, without the "Rp." prefix or grouping separators
                    // that tvTotalBayar shows.
                    ClipData clipData = ClipData.newPlainText("Total Payments", getYangHarusDibayar + "");
                    clipboardManager2.setPrimaryClip(clipData);
                    Toast.makeText(getApplicationContext(), "Total Payments copy", Toast.LENGTH_LONG).show();
                }
            });

        } else {
            startActivity(new Intent(CashlessBayarInvoiceTransferBRIActivity.this, Menu6cActivity.class));
        }

        btnOpenATM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isShowATM flag, not the arrow, decides open or close. The arrow turns on
                // both paths, and closing also hides the panel.
                if (isShowATM) {
                    toggleArrow(btnATM);
                    layoutIsiATM.setVisibility(View.GONE);
                    isShowATM = false;
                } else {
                    // On the open path the arrow direction picks expand or collapse. The panel
                    // ends VISIBLE and the flag ends true either way.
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
                }
            }
        });

        btnOpenmBanking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the ATM header, the arrow turns on every click before the flag is
                // checked, and closing hides the panel with no animation.
                boolean show = toggleArrowLain(btnmBanking);

                if (isShowMBanking) {
                    layoutIsimBanking.setVisibility(View.GONE);
                    isShowMBanking = false;
                } else {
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
                }
            }
        });

        btnOpenOtherBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the mobile banking header, applied to btnOtherBank and
                // layoutIsiOtherBank.
                boolean show = toggleArrowLain(btnOtherBank);

                if (isShowOtherBank) {
                    layoutIsiOtherBank.setVisibility(View.GONE);
                    isShowOtherBank = false;
                } else {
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
                }
            }
        });
    }

    /**
     * Starts a self-repeating one-second tick on a Handler created on the calling thread. onCreate
     * calls it on the main thread, so the tick can update views.
     */
    public void countDownStart() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // Reposting before any work keeps the loop running even when parsing below throws.
                // Only onDestroy's removeCallbacks stops it.
                handler.postDelayed(this, 1000);
                try {
                    // Parses in the default time zone to the minute. A non-matching string throws
                    // ParseException and a null one throws NullPointerException. The catch below
                    // takes both, and that tick changes no views.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                    Date batasBayar = simpleDateFormat.parse(getBatasBayar);
                    Date today = new Date();

                    // After the deadline the timer row is hidden. The loop keeps running and
                    // rewrites the same message each second.
                    if(today.after(batasBayar)) {
                        flWaktu.setVisibility(View.GONE);
                        tvBatas.setText("Already past the payment limit!");
                    } else {
                        long diff = batasBayar.getTime() - today.getTime();
                        // whole days are dropped; only hours, minutes and seconds are shown
                        long sisaWaktu = diff - (diff / (1000 * 60 * 60 * 24)) * (1000 * 60 * 60 * 24);
                        // Example: diff 90,061,000 ms is 1 day plus 3,661,000 ms. Dropping the day
                        // leaves 3,661,000, which gives jam 1, then 61,000 gives menit 1, then
                        // 1,000 gives detik 1, so the timer shows 01:01:01.
                        long jam = sisaWaktu / (1000 * 60 * 60);
                        sisaWaktu -= (jam * (1000 * 60 * 60));
                        long menit = sisaWaktu / (1000 * 60);
                        sisaWaktu -= (menit * (1000 * 60));
                        // Integer division truncates, so a diff of 59,999 ms shows 00:00:59.
                        long detik = sisaWaktu / (1000);
                        flWaktu.setVisibility(View.VISIBLE);
                        tvBatas.setText("Complete Your Order Payment in:");
                        // %02d pads to two digits, for example 5 becomes "05". Values of 100 or
                        // more would still show in full, but jam is at most 23 after the days are
                        // removed.
                        tvJam.setText("" + String.format("%02d", jam));
                        tvMenit.setText("" + String.format("%02d", menit));
                        tvDetik.setText("" + String.format("%02d", detik));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Only a rotation of exactly 0 counts as closed. It then animates to 180 and returns true. Any
     * other value, including a mid-animation angle from a click within 200 ms, animates back to 0
     * and returns false.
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
     * Same rule as toggleArrowLain; only the ATM header uses it.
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
        // handler is null when the extras were missing, because countDownStart never ran.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Opens Menu6cActivity and finishes this screen. Returning true consumes the event, so the
        // default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(CashlessBayarInvoiceTransferBRIActivity.this, Menu6cActivity.class));
            finish();
            return true;
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
