/*
 * Runs the payment screen for one cashless invoice. It loads the store's tax settings, then the
 * cart subtotal, then the cart items and the seller's account numbers, and offers several ways to
 * settle the amount due. The loads form a chain of Volley GET lookups in which each parser starts
 * the next one: store, then subtotal, then cart list plus seller account. Their results land in
 * activity fields and TextViews that the payment buttons read at tap time, so what a button sends
 * depends on how far that chain has got. Each payment button records an invoice with the same core
 * fields and its own payment-system tag. The transfer, card and QR buttons first call outside
 * payment services through nested callbacks and record the invoice only after those calls succeed.
 */
package com.ic.cashless;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.ConnectivityHelper;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.balipay.UILConfig;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own AsyncResponse so the cart-list fetch started in showJSONSubTotal delivers into
 * processFinish. Every other PostResponseAsyncTask here gets its own anonymous callback, and the
 * Volley lookups use listeners.
 */
public class CashlessBayarInvoiceActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Tag for every Log.d call in this screen, taken from the simple class name.
     */
    final String LOG = CashlessBayarInvoiceActivity.class.getSimpleName();

    /**
     * Screen to open once camera permission is granted. It is set only when launchActivity has to
     * ask for the permission, and onRequestPermissionsResult reads it back.
     */
    private Class<?> mClss;
    /**
     * Request code that ties the permission request in launchActivity to its result. Any other
     * request code passes through the switch in onRequestPermissionsResult untouched.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;

    /**
     * Session preferences. onCreate reads them once for the user's identity, account numbers and
     * transfer fees. The editor writes the payment link from the card and QR flows back into the
     * same file.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Each lookup has its own progress dialog, so each Volley listener dismisses the dialog its
     * own request showed and not one belonging to another lookup.
     */
    private ProgressDialog loading;
    private ProgressDialog loadingToko;
    private ProgressDialog loadingVAPenjual;
    private ProgressDialog loadingVAPembeli;
    /**
     * Created lazily by getRequestQueue and stopped in onDestroy. It stays null until the first
     * Volley lookup runs.
     */
    private RequestQueue requestQueue;

    private ListView lvStore;
    /**
     * Rebuilt every time processFinish receives the cart list. The delete callback notifies it
     * after removing a row locally.
     */
    private FunDapter<Store> adapter;
    /**
     * Row picked for deletion. It is kept in a field because the confirm dialog and the delete
     * reply both run later and read it from here.
     */
    Store selectedStore;
    /**
     * Cart rows parsed from the list reply. The ListView is bound to this same list, so a click
     * position indexes straight into it.
     */
    private ArrayList<Store> storeArrayList;

    /**
     * Payment buttons, all wired in onCreate. Every one except the pay-later button starts a
     * network call on the first tap, without a confirmation step.
     */
    Button btnBayarCash;
    Button btnBayarCashless;
    Button btnBayarNanti;
    Button btnBayarKartuKredit;
    Button btnBayarQris;
    Button btnBayarTransferBCA;
    Button btnBayarTransferBRI;
    Button btnBayarTransferPermata;
    /**
     * Nickname or phone field inside the pay-later dialog. It is reassigned each time that dialog
     * opens, and getVAPembeli reads it to build its query.
     */
    EditText etInputCashlessNanti;
    /**
     * Most recent pay-later dialog. Each tap on btnBayarNanti creates a new one.
     */
    AlertDialog dialogPayLater;
    TextView tvSubTotal;
    /**
     * tvPPN and tvPPN2 hold the store's tax rate and tax flag as text. showJSONToko writes them,
     * showJSONSubTotal parses them to work out the amount due, and every invoice insert sends
     * their text, so they act as state as well as display.
     */
    TextView tvPPN;
    TextView tvPPN2;
    TextView tvYangHarusDibayar;

    /**
     * Upload id taken from the launching intent's extras. It keys the subtotal and cart-list
     * lookups, goes into every invoice insert, and is passed on to the follow-up screens.
     */
    String getIdupload;
    /**
     * Created once per onCreate. Every payment attempt from this screen reuses the same number,
     * and a restart through finish and startActivity creates a new one.
     */
    String nomor_invoice;
    String today;
    /**
     * Session identity values copied from preferences in onCreate. nik also keys the store lookup
     * in getDataToko.
     */
    String email;
    String userid;
    String name;
    String telepon;
    String nik;
    /**
     * Account number sent as the tipe parameter of the customer lookup that starts both the card
     * flow and the QR flow.
     */
    String vabni;
    /**
     * hasil_subtotal is the subtotal text from the server. hasil_jumlah_dibayar is the amount due
     * as plain digits with no grouping, e.g. "55000", because the transfer, card and QR flows
     * parse it as a number.
     */
    String hasil_subtotal;
    String hasil_jumlah_dibayar;
    /**
     * Raw subtotal from the latest subtotal reply. The transfer flows send this field and the
     * other flows send hasil_subtotal, which showJSONSubTotal sets to the same text.
     */
    String subtotal;
    /**
     * Per-channel account numbers and fees from the session. Each fee is added to the amount due
     * before the matching transfer request, so each fee must parse as a number.
     */
    String va_bca;
    String va_bri;
    String va_permata;
    String va_biayavabca;
    String va_biayavapermata;
    String va_biayavabri;

    /**
     * Working values for the tax step in showJSONSubTotal. They only hold meaningful numbers after
     * that step has run with the tax flag set to NO.
     */
    double stotal;
    double ppn;
    double jumlah_ppn;
    double jumlah_dibayar;

    /**
     * Seller account numbers filled by showJSONVAPenjual. The payment buttons send the h_ copies.
     * Those copies stay null until the lookup returns, and string concatenation then sends the
     * text "null".
     */
    String h_vanumber;
    String h_vanumberbni;
    String h_status_vanumber;
    String vanumber;
    String vanumberbni;
    String status_vanumber;
    /**
     * Buyer account numbers for the pay-later flow, filled by showJSONVAPembeli from the nickname
     * typed into the dialog.
     */
    String h_vanumber2;
    String h_vanumberbni2;
    String h_status_vanumber2;
    String vanumber2;
    String vanumberbni2;
    String status_vanumber2;

    /**
     * Store settings parsed by showJSONToko. They are reset to empty before each parse so that
     * values from an earlier reply do not linger.
     */
    String c_id_cashless_toko;
    String c_nama_cashless_toko;
    String c_alamat_cashless_toko;
    String c_ppn_cashless_toko;
    String c_ppn2_cashless_toko;
    String c_bidangusaha_cashless_toko;
    String c_ktp_cashless_toko;
    String c_email_cashless_toko;

    /**
     * Reads the session, checks connectivity and wires the static views and every payment button,
     * then starts the load chain through getDataToko when the intent carries extras. The buttons
     * read their fields only when tapped, so wiring them before the data arrives works.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bayar_invoice);
        // Locked to portrait so that rotating the device does not recreate the activity and
        // discard the fields the load chain has filled.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar just above ensures that getSupportActionBar returns the toolbar and
        // not null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));

        // Every session read falls back to an empty string, so a missing key leaves an empty value
        // in these fields, never null.
        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");
        vabni = pref.getString("vanumberbni", "");
        userid = pref.getString("userid", "");
        name = pref.getString("name", "");
        telepon = pref.getString("telephone_number", "");
        va_bca = pref.getString("va_bca", "");
        va_bri = pref.getString("va_bri", "");
        va_permata = pref.getString("va_permata", "");
        va_biayavabca = pref.getString("va_biayavabca", "");
        va_biayavapermata = pref.getString("va_biayavapermata", "");
        va_biayavabri = pref.getString("va_biayavabri", "");

        // When offline, a non-cancellable dialog appears whose only button restarts the screen.
        // The rest of onCreate still runs behind the dialog.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessBayarInvoiceActivity.this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finish followed by startActivity(getIntent()) relaunches with the original
                    // extras, so the same upload id loads again under a freshly generated invoice
                    // number.
                    finish();
                    startActivity(getIntent());

                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        // The image loader must be initialised before the cart list's image field calls
        // displayImage in processFinish.
        ImageLoader.getInstance().init(UILConfig.config(this));

        lvStore = (ListView)findViewById(R.id.listView);
        tvSubTotal = (TextView)findViewById(R.id.tvSubTotal);
        tvPPN = (TextView)findViewById(R.id.tvPPN);
        tvPPN2 = (TextView)findViewById(R.id.tvPPN2);
        tvYangHarusDibayar = (TextView)findViewById(R.id.tvYangHarusDibayar);
        btnBayarCashless = (Button)findViewById(R.id.btnBayarCashless);
        btnBayarCash = (Button)findViewById(R.id.btnBayarCash);
        btnBayarNanti = (Button)findViewById(R.id.btnBayarNanti);
        btnBayarKartuKredit = (Button) findViewById(R.id.btnBayarKartuKredit);
        btnBayarQris = (Button) findViewById(R.id.btnBayarQris);
        btnBayarTransferBCA = (Button) findViewById(R.id.btnBayarTransferBCA);
        btnBayarTransferBRI = (Button) findViewById(R.id.btnBayarTransferBRI);
        btnBayarTransferPermata = (Button) findViewById(R.id.btnBayarTransferPermata);

        // Tapping the payment-method row only shows an information dialog. It does not choose or
        // change any payment method.
        final LinearLayout llMetodePembayaran = (LinearLayout) findViewById(R.id.llMetodePembayaran);
        llMetodePembayaran.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog alertDialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this)
                        .setView(R.layout.dialog_metode_pembayaran)
                        .create();
                alertDialog.show();

                // An AlertDialog built with setView and a layout id inflates its content during
                // show(), so the close button can only be found after the dialog is shown.
                ImageButton bt_close = (ImageButton) alertDialog.findViewById(R.id.bt_close);
                bt_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });

        // The invoice number is the local time to the second as fourteen digits followed by the
        // suffix C-INV. Two screens opened within the same second therefore get the same number.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        String timestamp = timeStampFormat.format(now);
        nomor_invoice = timestamp+"C-INV";
        SimpleDateFormat tanggal = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date datetime = new Date();
        today = tanggal.format(datetime);

        // The extras are the only way into the load chain. With extras, getIdupload is read and
        // getDataToko starts. Without them the menu screen opens, and no invoice field here is
        // filled.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // If the idupload key is missing, getIdupload stays null, and the lookups and inserts
            // then carry the text "null".
            getIdupload = (String) bundle.get("idupload");
            Log.d(LOG, "onCreate: " + getIdupload);
            getDataToko();

        } else {
            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, Menu6cActivity.class);
            startActivity(intent);
        }

        // Cashless payment: records the invoice tagged C@SHLESS with empty buyer accounts. On
        // success it opens CashlessBayarInvoiceCashlessActivity with the same invoice number,
        // seller accounts, tax fields and amounts as extras.
        btnBayarCashless.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("txtNomorInvoice", ""+nomor_invoice);
                params.put("txtIdupload", ""+getIdupload);
                params.put("txtVaPenjual", ""+h_vanumber);
                params.put("txtVaBniPenjual", ""+h_vanumberbni);
                params.put("txtVaPembeli", "");
                params.put("txtVaBniPembeli", "");
                params.put("txtSistemPembayaran", "C@SHLESS");
                // The tax fields are sent exactly as the TextViews show them, i.e. the store's raw
                // rate and flag as set by showJSONToko.
                params.put("txtPPN", ""+tvPPN.getText().toString());
                params.put("txtPPN2", ""+tvPPN2.getText().toString());
                params.put("txtSubtotal", ""+hasil_subtotal);
                params.put("txtYangHarusDibayar", ""+hasil_jumlah_dibayar);
                params.put("txtEmail", ""+email);
                params.put("txtNik", ""+nik);
                params.put("mobile", "android");

                // The reply goes to this anonymous callback, not to the activity's own
                // processFinish, which handles only the cart list.
                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Success is judged by the substring success appearing anywhere in the
                        // reply body. Any other body, including an empty one, shows Gagal and
                        // leaves the user on this screen.
                        if (s.contains("success")) {
                            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, CashlessBayarInvoiceCashlessActivity.class);
                            intent.putExtra("idupload", getIdupload);
                            intent.putExtra("nomorInvoice", nomor_invoice);
                            intent.putExtra("VaPenjual", h_vanumber);
                            intent.putExtra("VaBniPenjual", h_vanumberbni);
                            intent.putExtra("PPN", ""+tvPPN.getText().toString());
                            intent.putExtra("PPN2", ""+tvPPN2.getText().toString());
                            intent.putExtra("Subtotal", ""+hasil_subtotal);
                            intent.putExtra("YangHarusDibayar", ""+hasil_jumlah_dibayar);
                            startActivity(intent);
                        } else {
                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice_later_cashless.php");
            }
        });

        // Cash payment: records the invoice tagged CASH, with dashes for the buyer accounts, and
        // returns to the menu on success. No outside payment service is called.
        btnBayarCash.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("txtNomorInvoice", ""+nomor_invoice);
                params.put("txtIdupload", ""+getIdupload);
                params.put("txtVaPenjual", ""+h_vanumber);
                params.put("txtVaBniPenjual", ""+h_vanumberbni);
                params.put("txtVaPembeli", "-");
                params.put("txtVaBniPembeli", "-");
                params.put("txtSistemPembayaran", "CASH");
                params.put("txtPPN", ""+tvPPN.getText().toString());
                params.put("txtPPN2", ""+tvPPN2.getText().toString());
                params.put("txtSubtotal", ""+hasil_subtotal);
                params.put("txtYangHarusDibayar", ""+hasil_jumlah_dibayar);
                params.put("txtEmail", ""+email);
                params.put("txtNik", ""+nik);
                params.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Same substring test as the cashless reply. On success the menu opens and
                        // no further screen for this invoice follows.
                        if (s.contains("success")) {
                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Berhasil, Bayar dengan Tunai", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, Menu6cActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice2.php");
            }
        });

        // Pay later: opens a dialog for the buyer's nickname or phone. The invoice is recorded
        // only after getVAPembeli finds the buyer and the confirm button in the validation dialog
        // is pressed.
        btnBayarNanti.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                dialogPayLater = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this)
                        .setView(R.layout.layout_pembayaran_cashless_later)
                        .setTitle("HUTANG")
                        .create();
                dialogPayLater.show();

                // Looked up after show() for the same reason as the close button above. It is kept
                // in a field because getVAPembeli reads its text.
                etInputCashlessNanti = (EditText) dialogPayLater.findViewById(R.id.etInputCashless);

                Button btnManual = (Button) dialogPayLater.findViewById(R.id.btnManual);
                btnManual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty input is rejected here so that getVAPembeli never runs a lookup
                        // with a blank nickname.
                        if (etInputCashlessNanti.getText().toString().isEmpty()){
                        Toast.makeText(CashlessBayarInvoiceActivity.this, "Phone or Nickname masih kosong", Toast.LENGTH_SHORT).show();
                        }else {
                                getVAPembeli();
                        }
                    }
                });
            }
        });

        // Transfer payment, first channel. It asks the payment service for a bill covering the
        // amount due plus this channel's fee. On status 200 it records the invoice with the
        // service's total, unique code and deadline, then opens the matching transfer screen. The
        // other two transfer buttons follow the same steps with their own account, fee, tag and
        // screen.
        btnBayarTransferBCA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Requested amount is the amount due plus the fee. For example, "55000" and "4000"
                // give 59000.0, which BigDecimal writes as "59000"; a fractional sum such as
                // 59000.5 keeps its decimals. Both strings must parse, and hasil_jumlah_dibayar
                // must already be set by showJSONSubTotal.
                double hitungdoublenya = Double.valueOf(Double.parseDouble(hasil_jumlah_dibayar) + Double.parseDouble(va_biayavabca));
                String hitung = new BigDecimal(hitungdoublenya).toString();
                HashMap<String, String> params = new HashMap<>();
                params.put("trx_amount", ""+hitung);
                params.put("virtual_account", ""+va_bca);
                // The invoice number serves as the transaction id, so repeated taps ask the
                // service to bill the same trx_id again.
                params.put("trx_id", ""+nomor_invoice);
                params.put("description", "BALIPAY");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            // The reply must be a JSON object with status and message. A missing
                            // key or a non-JSON body lands in the catch, which only prints the
                            // stack trace, so the user sees no message.
                            JSONObject jsonObject = new JSONObject(s.toString());
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // status is tested with contains. A status containing 200 moves to the
                            // insert, one containing 621 opens a blocking dialog with the server
                            // message, and any other status shows the message as a toast.
                            if (status.contains("200")) {

                                // data is read as a string and parsed a second time, so it must
                                // hold a JSON object. The KODE, VI_VANUMBER and BAYAR reads keep
                                // no value but still require those keys; if any of them is
                                // missing, the flow drops into the catch.
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data.toString());

                                jsonObject1.getString("KODE");
                                jsonObject1.getString("VI_VANUMBER");
                                String TOTALBAYAR = jsonObject1.getString("TOTALBAYAR");
                                jsonObject1.getString("BAYAR");
                                String BAYARUNIK = jsonObject1.getString("BAYARUNIK");
                                String EXPIREDDATE = jsonObject1.getString("EXPIREDDATE");
                                double totalbayar = Double.parseDouble(TOTALBAYAR);

                                // The service's total passes through BigDecimal in the same way as
                                // the requested amount. That total, not the locally computed one,
                                // is what gets recorded and shown on the next screen.
                                String total = new BigDecimal(totalbayar).toString();

                                // These params and this task are new locals inside the callback
                                // and shadow the ones in the enclosing click handler.
                                HashMap<String, String> params = new HashMap<>();
                                params.put("txtNomorInvoice", ""+nomor_invoice);
                                params.put("txtIdupload", ""+getIdupload);
                                params.put("txtVaPenjual", ""+h_vanumber);
                                params.put("txtVaBniPenjual", ""+h_vanumberbni);
                                params.put("txtVaPembeli", "-");
                                params.put("txtVaBniPembeli", "-");
                                params.put("txtSistemPembayaran", "BCA");
                                params.put("txtPPN", ""+tvPPN.getText().toString());
                                params.put("txtPPN2", ""+tvPPN2.getText().toString());
                                // subtotal here is the raw server value, the same text as
                                // hasil_subtotal after a successful subtotal load.
                                params.put("txtSubtotal", ""+subtotal);
                                params.put("txtYangHarusDibayar", ""+total);
                                params.put("txtEmail", ""+email);
                                params.put("txtNik", ""+nik);
                                params.put("txtKodeUnik", ""+BAYARUNIK);
                                // The fee and the payment deadline are stored with the invoice, so
                                // the record and the next screen show the same figures.
                                params.put("txtBiaya", ""+va_biayavabca);
                                params.put("txtBatasBayar", ""+EXPIREDDATE);
                                params.put("mobile", "android");

                                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        if (s.contains("success")) {
                                            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, CashlessBayarInvoiceTransferBCAActivity.class);
                                            // Extras for the transfer screen. VaPenjual carries
                                            // the session's own account for this channel, not the
                                            // seller account fetched by getVAPenjual.
                                            intent.putExtra("NomorInvoice", ""+nomor_invoice);
                                            intent.putExtra("Idupload", ""+getIdupload);
                                            intent.putExtra("VaPenjual", ""+va_bca);
                                            intent.putExtra("Subtotal", ""+subtotal);
                                            intent.putExtra("YangHarusDibayar", ""+total);
                                            intent.putExtra("KodeUnik", ""+BAYARUNIK);
                                            intent.putExtra("BiayaVa", ""+va_biayavabca);
                                            intent.putExtra("BatasBayar", ""+EXPIREDDATE);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice_transfer.php");

                            }else if (status.contains("621")){
                                // The dialog's OK button only closes it and nothing is recorded.
                                // Tapping the transfer button again sends a new bill request under
                                // the same trx_id.
                                AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                                dialog.setTitle("Alert");
                                dialog.setMessage(""+message);
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            }else{
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                task.execute("https://bank.example/STBC/api/Tagihan/BANSIU");
                // Logs the parameters the task reports as its post data, after execute has already
                // started the request.
                Log.d(LOG, "onClick: " + task.getPostData());
            }
        });

        // Second transfer channel. Same two-step flow as above, but with va_permata,
        // va_biayavapermata, its own payment-system tag and
        // CashlessBayarInvoiceTransferPermataActivity as the next screen.
        btnBayarTransferPermata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Amount due plus this channel's fee, written out through BigDecimal exactly as in
                // the first transfer button.
                double hitungpermatanya = Double.valueOf(Double.parseDouble(hasil_jumlah_dibayar) + Double.parseDouble(va_biayavapermata));
                String hitungdoublenyapermata = new BigDecimal(hitungpermatanya).toString();
                HashMap<String, String> params = new HashMap<>();
                params.put("trx_amount", ""+hitungdoublenyapermata);
                params.put("virtual_account", ""+va_permata);
                params.put("trx_id", ""+nomor_invoice);
                params.put("description", "BALIPAY");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject jsonObject = new JSONObject(s.toString());
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            // Status handling matches the first transfer button: a status
                            // containing 200 records the invoice, one containing 621 blocks with a
                            // dialog, and anything else toasts the message.
                            if (status.contains("200")) {

                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data.toString());

                                jsonObject1.getString("KODE");
                                jsonObject1.getString("VI_VANUMBER");
                                String TOTALBAYAR = jsonObject1.getString("TOTALBAYAR");
                                jsonObject1.getString("BAYAR");
                                String BAYARUNIK = jsonObject1.getString("BAYARUNIK");
                                String EXPIREDDATE = jsonObject1.getString("EXPIREDDATE");
                                double totalbayar = Double.parseDouble(TOTALBAYAR);

                                String total = new BigDecimal(totalbayar).toString();

                                HashMap<String, String> params = new HashMap<>();
                                params.put("txtNomorInvoice", ""+nomor_invoice);
                                params.put("txtIdupload", ""+getIdupload);
                                params.put("txtVaPenjual", ""+h_vanumber);
                                params.put("txtVaBniPenjual", ""+h_vanumberbni);
                                params.put("txtVaPembeli", "-");
                                params.put("txtVaBniPembeli", "-");
                                // The tag separates this record from the other transfer channels,
                                // which post to the same insert endpoint.
                                params.put("txtSistemPembayaran", "PERMATA");
                                params.put("txtPPN", ""+tvPPN.getText().toString());
                                params.put("txtPPN2", ""+tvPPN2.getText().toString());
                                params.put("txtSubtotal", ""+subtotal);
                                params.put("txtYangHarusDibayar", ""+total);
                                params.put("txtEmail", ""+email);
                                params.put("txtNik", ""+nik);
                                params.put("txtKodeUnik", ""+BAYARUNIK);
                                params.put("txtBiaya", ""+va_biayavapermata);
                                params.put("txtBatasBayar", ""+EXPIREDDATE);
                                params.put("mobile", "android");

                                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        if (s.contains("success")) {
                                            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, CashlessBayarInvoiceTransferPermataActivity.class);
                                            intent.putExtra("NomorInvoice", ""+nomor_invoice);
                                            intent.putExtra("Idupload", ""+getIdupload);
                                            // As in the first channel, the next screen receives
                                            // the session account for this channel and the fee
                                            // that was added to the bill.
                                            intent.putExtra("VaPenjual", ""+va_permata);
                                            intent.putExtra("Subtotal", ""+subtotal);
                                            intent.putExtra("YangHarusDibayar", ""+total);
                                            intent.putExtra("KodeUnik", ""+BAYARUNIK);
                                            intent.putExtra("BiayaVa", ""+va_biayavapermata);
                                            intent.putExtra("BatasBayar", ""+EXPIREDDATE);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice_transfer.php");

                            }else if (status.contains("621")){
                                AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                                dialog.setTitle("Alert");
                                dialog.setMessage(""+message);
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            }else{
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                task.execute("https://bank.example/STBC/api/Tagihan/BANSIU");
                Log.d(LOG, "onClick: " + task.getPostData());
            }
        });

        // Third transfer channel. Same two-step flow, using va_bri, va_biayavabri, its own tag and
        // CashlessBayarInvoiceTransferBRIActivity as the next screen.
        btnBayarTransferBRI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Amount due plus va_biayavabri, with the same BigDecimal conversion as the other
                // transfer channels.
                double hitungbrinya = Double.valueOf(Double.parseDouble(hasil_jumlah_dibayar) + Double.parseDouble(va_biayavabri));
                String hitungdoublenyabri = new BigDecimal(hitungbrinya).toString();
                HashMap<String, String> params = new HashMap<>();
                params.put("trx_amount", ""+hitungdoublenyabri);
                params.put("virtual_account", ""+va_bri);
                params.put("trx_id", ""+nomor_invoice);
                params.put("description", "BALIPAY");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject jsonObject = new JSONObject(s.toString());
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            if (status.contains("200")) {

                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data.toString());

                                jsonObject1.getString("KODE");
                                jsonObject1.getString("VI_VANUMBER");
                                String TOTALBAYAR = jsonObject1.getString("TOTALBAYAR");
                                jsonObject1.getString("BAYAR");
                                String BAYARUNIK = jsonObject1.getString("BAYARUNIK");
                                String EXPIREDDATE = jsonObject1.getString("EXPIREDDATE");
                                // TOTALBAYAR must parse as a double. If it does not, a
                                // NumberFormatException is thrown, and the JSONException catch
                                // below does not handle it.
                                double totalbayar = Double.parseDouble(TOTALBAYAR);

                                String total = new BigDecimal(totalbayar).toString();

                                HashMap<String, String> params = new HashMap<>();
                                params.put("txtNomorInvoice", ""+nomor_invoice);
                                params.put("txtIdupload", ""+getIdupload);
                                params.put("txtVaPenjual", ""+h_vanumber);
                                params.put("txtVaBniPenjual", ""+h_vanumberbni);
                                params.put("txtVaPembeli", "-");
                                params.put("txtVaBniPembeli", "-");
                                params.put("txtSistemPembayaran", "BRI");
                                params.put("txtPPN", ""+tvPPN.getText().toString());
                                params.put("txtPPN2", ""+tvPPN2.getText().toString());
                                params.put("txtSubtotal", ""+subtotal);
                                params.put("txtYangHarusDibayar", ""+total);
                                params.put("txtEmail", ""+email);
                                params.put("txtNik", ""+nik);
                                params.put("txtKodeUnik", ""+BAYARUNIK);
                                // The fee recorded is the session fee for this channel, the same
                                // value that was added to the requested amount.
                                params.put("txtBiaya", ""+va_biayavabri);
                                params.put("txtBatasBayar", ""+EXPIREDDATE);
                                params.put("mobile", "android");

                                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        if (s.contains("success")) {
                                            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, CashlessBayarInvoiceTransferBRIActivity.class);
                                            intent.putExtra("NomorInvoice", ""+nomor_invoice);
                                            intent.putExtra("Idupload", ""+getIdupload);
                                            intent.putExtra("VaPenjual", ""+va_bri);
                                            intent.putExtra("Subtotal", ""+subtotal);
                                            intent.putExtra("YangHarusDibayar", ""+total);
                                            intent.putExtra("KodeUnik", ""+BAYARUNIK);
                                            intent.putExtra("BiayaVa", ""+va_biayavabri);
                                            intent.putExtra("BatasBayar", ""+EXPIREDDATE);
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                                // All three transfer channels record through this endpoint and
                                // differ only in the payment-system tag and the fee fields.
                                task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice_transfer.php");

                            }else if (status.contains("621")){
                                AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                                dialog.setTitle("Alert");
                                dialog.setMessage(""+message);
                                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setCancelable(false);
                                dialog.show();
                            }else{
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                task.execute("https://bank.example/STBC/api/Tagihan/BANSIU");
                Log.d(LOG, "onClick: " + task.getPostData());
            }
        });

        // Card payment runs as a four-step chain: a customer lookup by vabni; registration of the
        // payment with the user, the customer and the amount due; a top-up request using the
        // registration id, which returns a payment link; and finally the invoice insert tagged CC.
        // Each step runs only when the previous reply has statuscode 200.
        btnBayarKartuKredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", "YOUR_API_ID");
                // vabni is the session value stored under vanumberbni and is the only
                // customer-specific input to this lookup.
                params.put("tipe", ""+vabni);

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject jsonObject = new JSONObject(s.toString());
                            String statuscode = jsonObject.getString("statuscode");
                            String message = jsonObject.getString("message");
                            // Failures in the first two steps show the server message as a toast.
                            // Failures in the top-up and insert steps show Gagal.
                            if (statuscode.contains("200")) {
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data.toString());
                                // The customer id and name from the lookup are echoed into the
                                // registration, tying the payment to that customer.
                                String ID_CUSTOMER = jsonObject1.getString("ID_CUSTOMER");
                                String CUSTNAME = jsonObject1.getString("CUSTNAME");

                                HashMap<String, String> params = new HashMap<>();
                                params.put("id", "YOUR_API_ID");
                                params.put("user_id", ""+userid);
                                params.put("user_id_nama", ""+name);
                                params.put("id_customer", ""+ID_CUSTOMER);
                                params.put("id_customer_nama", ""+CUSTNAME);
                                params.put("email", ""+email);
                                params.put("telepon", ""+telepon);
                                params.put("va_akun", ""+vabni);
                                params.put("aplikasi", "BALIPAY");
                                params.put("trx_id", ""+nomor_invoice);
                                // The upload id is sent as token and the invoice number as trx_id,
                                // so the registration refers back to the same invoice that the
                                // final insert records.
                                params.put("token", ""+getIdupload);
                                // The amount sent is the locally computed amount due without any
                                // card fee. The service replies with its own nominal, fee and
                                // total.
                                params.put("nominal", ""+hasil_jumlah_dibayar);

                                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        try {
                                            JSONObject jsonObject = new JSONObject(s.toString());
                                            String statuscode = jsonObject.getString("statuscode");
                                            String message = jsonObject.getString("message");
                                            if (statuscode.contains("200")) {

                                                String data = jsonObject.getString("data");
                                                JSONObject jsonObject1 = new JSONObject(data.toString());

                                                String id = jsonObject1.getString("id");
                                                String nominal = jsonObject1.getString("nominal");
                                                String biaya_user = jsonObject1.getString("biaya_user");
                                                String total_bayar = jsonObject1.getString("total_bayar");

                                                // Limits are checked only after registration has
                                                // already succeeded. The local amount due must be at
                                                // least 10,000, and the service total including its
                                                // fee at most 50,000,000; a due amount of 9,500, for
                                                // example, stops here. Both values go through
                                                // parseInt, so both must be whole numbers.
                                                if (Integer.parseInt(hasil_jumlah_dibayar) < 10000) {
                                                    Toast.makeText(CashlessBayarInvoiceActivity.this, "Total bayar min. Rp.10.000", Toast.LENGTH_SHORT).show();
                                                } else if (Integer.parseInt(total_bayar) > 50000000) {
                                                    Toast.makeText(CashlessBayarInvoiceActivity.this, "Total bayar max. Rp.50.000.000 termasuk biaya kartu kredit ", Toast.LENGTH_SHORT).show();
                                                } else {

                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("id", "YOUR_API_ID");
                                                    // The registration id returned by the service is the
                                                    // only specific input to the top-up request.
                                                    params.put("tipe", "" + id);

                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(s.toString());
                                                                String statuscode = jsonObject.getString("statuscode");

                                                                if (statuscode.contains("200")) {
                                                                    String data = jsonObject.getString("data");
                                                                    JSONObject jsonObject1 = new JSONObject(data.toString());
                                                                    // The link is stored in the session under url_cc.
                                                                    // apply writes to disk in the background, but the
                                                                    // in-memory value is visible at once to any later
                                                                    // preference read in this process.
                                                                    String link = jsonObject1.getString("link");

                                                                    editor.putString("url_cc", "" + link);
                                                                    editor.apply();

                                                                    HashMap<String, String> params = new HashMap<>();
                                                                    params.put("txtNomorInvoice", "" + nomor_invoice);
                                                                    params.put("txtIdupload", "" + getIdupload);
                                                                    params.put("txtVaPenjual", "" + h_vanumber);
                                                                    params.put("txtVaBniPenjual", "" + h_vanumberbni);
                                                                    params.put("txtVaPembeli", "-");
                                                                    params.put("txtVaBniPembeli", "-");
                                                                    params.put("txtSistemPembayaran", "CC");
                                                                    params.put("txtPPN", "" + tvPPN.getText().toString());
                                                                    params.put("txtPPN2", "" + tvPPN2.getText().toString());
                                                                    // Subtotal and amount due come from the service's
                                                                    // nominal and total. Unlike the cash and cashless
                                                                    // records, this record's total includes the card
                                                                    // fee.
                                                                    params.put("txtSubtotal", "" + nominal);
                                                                    params.put("txtYangHarusDibayar", "" + total_bayar);
                                                                    params.put("txtEmail", "" + email);
                                                                    params.put("txtNik", "" + nik);
                                                                    params.put("txtBiaya", "" + biaya_user);
                                                                    params.put("mobile", "android");

                                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                                                        @Override
                                                                        public void processFinish(String s) {
                                                                            Log.d(LOG, s);
                                                                            if (s.contains("success")) {
                                                                                // The web screen is started with no extras. The
                                                                                // payment link saved above under url_cc is where
                                                                                // this flow leaves it.
                                                                                Intent intent = new Intent(CashlessBayarInvoiceActivity.this, CashlessBayarInvoiceKartuKreditWebActivity.class);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                                    task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice_cc.php");

                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    task.execute("https://backend.example/appuat/app_ccipay88/senttopup");

                                                }

                                            } else {
                                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                task.execute("https://backend.example/appuat/app_ccipay88/registerccipay88");
                            } else {
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                task.execute("https://backend.example/appuat/app/getcustomer");
            }
        });

        // QR payment runs the same four-step chain as the card flow, but against the QR service's
        // register and top-up endpoints. It records the invoice tagged QRIS and opens
        // CashlessBayarInvoiceQRISWebActivity.
        btnBayarQris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("id", "YOUR_API_ID");
                // Same customer lookup as the card flow, keyed by vabni, which is why the two
                // flows share their first step.
                params.put("tipe", ""+vabni);

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        try {
                            JSONObject jsonObject = new JSONObject(s.toString());
                            String statuscode = jsonObject.getString("statuscode");
                            String message = jsonObject.getString("message");
                            if (statuscode.contains("200")) {
                                String data = jsonObject.getString("data");
                                JSONObject jsonObject1 = new JSONObject(data.toString());
                                String ID_CUSTOMER = jsonObject1.getString("ID_CUSTOMER");
                                String CUSTNAME = jsonObject1.getString("CUSTNAME");

                                HashMap<String, String> params = new HashMap<>();
                                params.put("id", "YOUR_API_ID");
                                params.put("user_id", ""+userid);
                                params.put("user_id_nama", ""+name);
                                params.put("id_customer", ""+ID_CUSTOMER);
                                params.put("id_customer_nama", ""+CUSTNAME);
                                params.put("email", ""+email);
                                params.put("telepon", ""+telepon);
                                params.put("va_akun", ""+vabni);
                                params.put("aplikasi", "BALIPAY");
                                params.put("trx_id", ""+nomor_invoice);
                                params.put("token", ""+getIdupload);
                                // The locally computed amount due, before any QR fee, just as in
                                // the card registration.
                                params.put("nominal", ""+hasil_jumlah_dibayar);

                                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        try {
                                            JSONObject jsonObject = new JSONObject(s.toString());
                                            String statuscode = jsonObject.getString("statuscode");
                                            String message = jsonObject.getString("message");
                                            if (statuscode.contains("200")) {

                                                String data = jsonObject.getString("data");
                                                JSONObject jsonObject1 = new JSONObject(data.toString());

                                                String id = jsonObject1.getString("id");
                                                String nominal = jsonObject1.getString("nominal");
                                                String biaya_user = jsonObject1.getString("biaya_user");
                                                String total_bayar = jsonObject1.getString("total_bayar");

                                                // Same minimum and maximum as the card flow. Only
                                                // the maximum message differs, naming the QR fee.
                                                if (Integer.parseInt(hasil_jumlah_dibayar) < 10000) {
                                                    Toast.makeText(CashlessBayarInvoiceActivity.this, "Total bayar min. Rp.10.000", Toast.LENGTH_SHORT).show();
                                                } else if (Integer.parseInt(total_bayar) > 50000000) {
                                                    Toast.makeText(CashlessBayarInvoiceActivity.this, "Total bayar max. Rp.50.000.000 termasuk biaya QRIS", Toast.LENGTH_SHORT).show();
                                                } else {

                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("id", "YOUR_API_ID");
                                                    params.put("tipe", "" + id);

                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(s.toString());
                                                                String statuscode = jsonObject.getString("statuscode");

                                                                if (statuscode.contains("200")) {
                                                                    String data = jsonObject.getString("data");
                                                                    JSONObject jsonObject1 = new JSONObject(data.toString());
                                                                    String link = jsonObject1.getString("link");

                                                                    // Uses the same url_cc key as the card flow, so the
                                                                    // value belongs to whichever of the two flows stored
                                                                    // it last.
                                                                    editor.putString("url_cc", "" + link);
                                                                    editor.apply();

                                                                    HashMap<String, String> params = new HashMap<>();
                                                                    params.put("txtNomorInvoice", "" + nomor_invoice);
                                                                    params.put("txtIdupload", "" + getIdupload);
                                                                    params.put("txtVaPenjual", "" + h_vanumber);
                                                                    params.put("txtVaBniPenjual", "" + h_vanumberbni);
                                                                    params.put("txtVaPembeli", "-");
                                                                    params.put("txtVaBniPembeli", "-");
                                                                    params.put("txtSistemPembayaran", "QRIS");
                                                                    params.put("txtPPN", "" + tvPPN.getText().toString());
                                                                    params.put("txtPPN2", "" + tvPPN2.getText().toString());
                                                                    // As in the card flow, the record takes the
                                                                    // service's nominal, fee and total rather than the
                                                                    // local amounts.
                                                                    params.put("txtSubtotal", "" + nominal);
                                                                    params.put("txtYangHarusDibayar", "" + total_bayar);
                                                                    params.put("txtEmail", "" + email);
                                                                    params.put("txtNik", "" + nik);
                                                                    params.put("txtBiaya", "" + biaya_user);
                                                                    params.put("mobile", "android");

                                                                    PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                                                                        @Override
                                                                        public void processFinish(String s) {
                                                                            Log.d(LOG, s);
                                                                            if (s.contains("success")) {
                                                                                Intent intent = new Intent(CashlessBayarInvoiceActivity.this, CashlessBayarInvoiceQRISWebActivity.class);
                                                                                startActivity(intent);
                                                                            } else {
                                                                                Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }
                                                                    });
                                                                    task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice_qris.php");

                                                                } else {
                                                                    Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG).show();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    });
                                                    task.execute("https://backend.example/appuat/app_nobuqris/senttopup");

                                                }

                                            } else {
                                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                task.execute("https://backend.example/appuat/app_nobuqris/registernobuqris");
                            } else {
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                task.execute("https://backend.example/appuat/app/getcustomer");
            }
        });
    }

    /**
     * Second link of the load chain. It fetches the cart subtotal for getIdupload and passes the
     * body to showJSONSubTotal, and it runs again after a cart line is deleted. Errors are sorted
     * by Volley error type: only timeout or no connection offers a restart, the other types just
     * show a toast, and the chain stops.
     */
    private void getDataSubTotal() {
        // Non-cancellable progress dialog. Both the success listener and the error listener
        // dismiss it.
        loading = ProgressDialog.show(this, "Wait...", "...", false, false);
        String url = "https://backend.example/ic/smartvillage-android/smartdesa/data_cashless_invoice_subtotal.php?idupload=" + getIdupload;

        // A StringRequest built from only a URL and two listeners issues a GET.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSONSubTotal(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Timeout and no-connection are checked first because Volley's NoConnectionError
                // is a subclass of NetworkError and would otherwise fall into the network branch.
                // A VolleyError of any type not listed here only closes the progress dialog.
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                    dialog.setTitle("Alert");
                    dialog.setMessage("This indicates that the request has either time out or there is no connection");
                    dialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // The restart keeps the original intent, so the chain starts over from
                            // the store lookup with a new invoice number.
                            finish();
                            startActivity(getIntent());

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        getRequestQueue().add(stringRequest);
    }

    /**
     * Reads result[0].subtotal, displays it, starts the cart-list fetch, works out the amount due
     * and then starts the seller-account lookup. A parse failure closes the screen. A JSON null
     * subtotal is treated as an empty cart and leaves before any of the later steps.
     */
    private void showJSONSubTotal (String response) {
        // Reset first so that a failed parse cannot leave the previous subtotal behind.
        subtotal = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            subtotal = collegeData.getString("subtotal");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Gagal memuat subtotal", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The tax step and every insert read this copy, not subtotal directly.
        hasil_subtotal = subtotal;

        // org.json's getString turns a JSON null into the text null, which is how an empty cart
        // arrives. The return skips the total, the list and the seller lookup.
        if (hasil_subtotal.equals("null")){
            // Empty cart: go back to creating the invoice
            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, CashlessBuatInvoiceActivity.class);
            intent.putExtra("idupload", getIdupload);
            startActivity(intent);
            return;
        }else {

            // The display groups thousands with the default locale's separator, e.g. 50000 appears
            // as 50,000 or 50.000. parseInt requires the subtotal to be a whole number.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
            formatter.applyPattern("#,###");
            int harganya = Integer.parseInt(subtotal);
            tvSubTotal.setText("Rp." + formatter.format(harganya));

            // The activity itself receives the cart list in processFinish. The fetch is
            // asynchronous, so the tax step below finishes before the rows appear.
            PostResponseAsyncTask task = new PostResponseAsyncTask(this, this);
            task.execute("https://backend.example/ic/smartvillage-android/smartdesa/list_cashless_daftar_belanja.php?idupload=" + getIdupload);

        }

        Log.d(LOG, "showJSONSubTotal: " + tvPPN2.getText().toString());
        // Tax is added only when the flag text is exactly NO. Any other flag, including an empty
        // one, makes the amount due equal the subtotal.
        if (tvPPN2.getText().toString().equals("NO")){
            // The rate is read back from the TextView filled by showJSONToko and must be a whole
            // number. The division is done in doubles, so rate 10 on 50000 gives 0.1 × 50000 =
            // 5000 and an amount due of 55000.
            ppn = Integer.parseInt(tvPPN.getText().toString());
            stotal = Integer.parseInt(hasil_subtotal);
            jumlah_ppn = (ppn / 100) * stotal;

            Log.d(LOG, "ppn: " + ppn);
            Log.d(LOG, "stotal: " + stotal);
            Log.d(LOG, "showJSONSubTotal: " + jumlah_ppn);

            jumlah_dibayar = stotal + jumlah_ppn;
            Log.d(LOG, "showJSONToko: " + jumlah_dibayar);

            DecimalFormat kembalian = (DecimalFormat) NumberFormat.getInstance();
            kembalian.applyPattern("#,###");
            tvYangHarusDibayar.setText("Rp." + kembalian.format(jumlah_dibayar));

            DecimalFormat kembalian2 = (DecimalFormat) NumberFormat.getInstance();
            // Pattern #### drops grouping and fractional digits using half-even rounding, which
            // keeps the stored value parseable. For example, 10 percent on 12345 gives 13579.5,
            // which is displayed as 13,580 and stored as "13580".
            kembalian2.applyPattern("####");
            hasil_jumlah_dibayar = kembalian2.format(jumlah_dibayar);

        }else {
            // Without tax, the amount due is the subtotal text itself, unchanged and ungrouped.
            hasil_jumlah_dibayar = hasil_subtotal;
            DecimalFormat kembalian = (DecimalFormat) NumberFormat.getInstance();
            kembalian.applyPattern("#,###");
            tvYangHarusDibayar.setText("Rp." + kembalian.format(Integer.parseInt(hasil_subtotal)));
        }

        // Last step of the load chain. The payment buttons hold the seller account numbers only
        // after this lookup returns.
        getVAPenjual();
    }

    /**
     * Receives the cart list, converts it to Store rows and binds each row's name, a quantity
     * line, the formatted price and the photo through FunDapter. Each call replaces the list and
     * the adapter, so the rerun after a delete shows the server's current cart. Tapping a row asks
     * for confirmation and then deletes that cart line on the server.
     */
    @Override
    public void processFinish(String s) {
        // JsonConverter maps the reply onto Store objects field by field.
        storeArrayList = new JsonConverter<Store>().toArrayList(s, Store.class);

        BindDictionary<Store> dict = new BindDictionary<Store>();

        dict.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                return item.nama;
            }
        });

        dict.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                // The quantity line is the same for every row; the item's own data is not
                // consulted.
                String keterangan = "Jumlah : 1";
                return keterangan;
            }
        });

        dict.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {

                DecimalFormat formatter2 = (DecimalFormat) NumberFormat.getInstance();
                formatter2.applyPattern("#,###");
                // harga must be a whole-number string. It is grouped with the default locale in
                // the same way as the subtotal.
                return "Harga : Rp." + formatter2.format(Integer.parseInt(item.harga));
            }
        });

        dict.addDynamicImageField(R.id.ivFoto, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                // Images load asynchronously through the loader initialised in onCreate. Clearing
                // the padding and adjusting bounds let the photo fill its slot while keeping its
                // aspect ratio.
                ImageLoader.getInstance().displayImage(url, imageView);
                imageView.setPadding(0, 0, 0, 0);
                imageView.setAdjustViewBounds(true);
            }
        });

        adapter = new FunDapter<Store>(this, storeArrayList, R.layout.layout_list_product_category, dict);
        lvStore.setAdapter(adapter);

        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position indexes straight into storeArrayList because the adapter was
                // built on that same list.
                selectedStore = storeArrayList.get(i);

                AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                builder.setMessage("Apakah Anda yakin hapus data ini ?");
                builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> params = new HashMap<>();
                        // Only the cart-line id is sent. The invoice number and upload id play no
                        // part in a delete.
                        params.put("txtIdDaftarBelanja", selectedStore.id_daftar_belanja+"");
                        params.put("mobile", "android");

                        PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                if (s.contains("success")) {
                                    Toast.makeText(CashlessBayarInvoiceActivity.this, "Berhasil, Hapus Item dari Keranjang", Toast.LENGTH_SHORT).show();
                                    // The row is removed locally at once, then getDataSubTotal
                                    // reloads the subtotal, which fetches the list again and
                                    // rebuilds the adapter from the server. If that was the last
                                    // item, the subtotal comes back as null and the user is sent
                                    // to invoice creation.
                                    storeArrayList.remove(selectedStore);
                                    adapter.notifyDataSetChanged();
                                    getDataSubTotal();
                                } else {
                                    Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        task.execute("https://backend.example/ic/smartvillage-android/smartdesa/delete_cashless_daftar_belanja.php");
                    }
                });
                // A negative button with a null listener just closes the dialog without sending
                // anything.
                builder.setNegativeButton("TIDAK", null);
                builder.show();
            }
        });
    }

    /**
     * First link of the load chain. It fetches the store record keyed by the session's identity
     * number nik and hands the reply to showJSONToko. Error handling matches getDataSubTotal.
     */
    private void getDataToko() {
        loadingToko = ProgressDialog.show(this, "Mohon tunggu", "...", false, false);
        String url = "https://backend.example/ic/smartvillage-android/smartdesa/data_cashless_toko.php?ktp=" + nik;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingToko.dismiss();
                showJSONToko(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingToko.dismiss();
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                    dialog.setTitle("Alert");
                    dialog.setMessage("This indicates that the request has either time out or there is no connection");
                    dialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            startActivity(getIntent());

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Queued on the screen's single queue obtained from getRequestQueue.
        getRequestQueue().add(stringRequest);
    }

    /**
     * Reads result[0] of the store reply and keeps its fields, then copies the tax rate and the
     * tax flag into tvPPN and tvPPN2. It starts getDataSubTotal only afterwards, because the tax
     * step there reads those TextViews and needs them filled first.
     */
    private void showJSONToko(String response) {
        c_id_cashless_toko = "";
        c_nama_cashless_toko = "";
        c_alamat_cashless_toko = "";
        c_ppn_cashless_toko = "";
        c_ppn2_cashless_toko = "";
        c_bidangusaha_cashless_toko = "";
        c_ktp_cashless_toko = "";
        c_email_cashless_toko = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            c_id_cashless_toko = collegeData.getString("id_cashless_toko");
            c_nama_cashless_toko = collegeData.getString("nama_cashless_toko");
            c_alamat_cashless_toko = collegeData.getString("alamat_cashless_toko");
            c_ppn_cashless_toko = collegeData.getString("ppn_cashless_toko");
            c_ppn2_cashless_toko = collegeData.getString("ppn2_cashless_toko");
            c_bidangusaha_cashless_toko = collegeData.getString("bidangusaha_cashless_toko");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Gagal memuat data toko", Toast.LENGTH_LONG).show();
            // Without store data the tax settings would be unknown, so a failed parse closes the
            // screen instead of continuing the chain.
            finish();
            return;
        }

        // Concatenating with an empty string turns a null value into the text "null" instead of
        // passing null to setText.
        tvPPN.setText(""+c_ppn_cashless_toko);
        tvPPN2.setText(""+c_ppn2_cashless_toko);

        getDataSubTotal();
    }

    /**
     * Last link of the load chain. It looks up the account numbers registered to the session email
     * and stores them through showJSONVAPenjual. Error handling matches the other lookups.
     */
    private void getVAPenjual() {
        loadingVAPenjual = ProgressDialog.show(this, "Tunggu", "...", false, false);
        // The email is URL-encoded, so characters such as @ and + arrive intact in the query.
        String url = "https://backend.example/ic/app-cashless/va.php?kunci=" + Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingVAPenjual.dismiss();
                showJSONVAPenjual(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingVAPenjual.dismiss();
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                    dialog.setTitle("Alert");
                    dialog.setMessage("This indicates that the request has either time out or there is no connection");
                    dialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            startActivity(getIntent());

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        getRequestQueue().add(stringRequest);
    }

    /**
     * Copies vanumber, vanumberbni and status_vanumber from result[0] into the h_ fields that the
     * buttons send. A parse failure here is only printed: every field read before the failure
     * keeps its value, the rest stay as empty strings, and the payment buttons go on to send them.
     */
    private void showJSONVAPenjual(String response) {
        vanumber = "";
        vanumberbni = "";
        status_vanumber = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            status_vanumber = collegeData.getString("status_vanumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        h_vanumber = vanumber;
        h_status_vanumber = status_vanumber;
        h_vanumberbni = vanumberbni;
        Log.d(LOG, h_vanumber);
        Log.d(LOG, h_status_vanumber);
    }

    /**
     * Looks up the buyer typed into the pay-later dialog by nickname, with the input URL-encoded,
     * and hands the reply to showJSONVAPembeli. Error handling matches the other lookups.
     */
    private void getVAPembeli() {
        loadingVAPembeli = ProgressDialog.show(this, "Tunggu", "...", false, false);
        String url = "http://backend.example/ic/app-android/app/validasi_va_v2.php?nickname=" + Uri.encode(etInputCashlessNanti.getText().toString());

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingVAPembeli.dismiss();
                showJSONVAPembeli(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingVAPembeli.dismiss();
                if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder dialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this);
                    dialog.setTitle("Alert");
                    dialog.setMessage("This indicates that the request has either time out or there is no connection");
                    dialog.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            startActivity(getIntent());

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        getRequestQueue().add(stringRequest);
    }

    /**
     * Parses the buyer's account numbers, phone and name from result[0], then opens a validation
     * dialog showing the phone and name. Its confirm button records the invoice tagged LATER with
     * both seller and buyer accounts, then returns to the menu.
     */
    private void showJSONVAPembeli(String response) {
        vanumber2 = "";
        vanumberbni2 = "";
        status_vanumber2 = "";
        String hp = "";
        // This local name shadows the field holding the session user's name, and that field stays
        // unchanged.
        String name = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);
            vanumber2 = collegeData.getString("vanumber");
            vanumberbni2 = collegeData.getString("vanumberbni");
            hp = collegeData.getString("telephone_number");
            name = collegeData.getString("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // h_status_vanumber2 copies status_vanumber2 as it stands after the parse above.
        h_vanumber2 = vanumber2;
        h_status_vanumber2 = status_vanumber2;
        h_vanumberbni2 = vanumberbni2;
        Log.d(LOG, h_vanumber2);
        Log.d(LOG, h_status_vanumber2);

        // A new dialog opens for each lookup, and the pay-later input dialog stays open beneath
        // it.
        final AlertDialog alertDialog = new AlertDialog.Builder(CashlessBayarInvoiceActivity.this)
                .setView(R.layout.layout_validasi_hutang)
                .setTitle("VALIDATION")
                .create();
        alertDialog.show();

        // The views are found after show() because the layout given to setView is inflated only
        // when the dialog is shown.
        TextView tvValidasiVA = (TextView) alertDialog.findViewById(R.id.textViewVa);
        TextView tvValidasiNama = (TextView) alertDialog.findViewById(R.id.textViewNama);
        Button btnValidasiBenar = (Button) alertDialog.findViewById(R.id.buttonBenar);

        // A JSON null account arrives as the text null and marks an unknown buyer. Hiding the
        // confirm button prevents a LATER invoice from being recorded for that buyer.
        if (vanumberbni2.equals("null")){
            tvValidasiVA.setText("not found");
            tvValidasiNama.setText("not found");
            btnValidasiBenar.setVisibility(View.GONE);
        }else {
            // Both branches set the button's visibility, so a lookup that finds a buyer always
            // shows the button.
            btnValidasiBenar.setVisibility(View.VISIBLE);
            tvValidasiVA.setText(hp);
            tvValidasiNama.setText(name);
        }

        btnValidasiBenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> params = new HashMap<>();
                params.put("txtNomorInvoice", ""+nomor_invoice);
                params.put("txtIdupload", ""+getIdupload);
                params.put("txtVaPenjual", ""+h_vanumber);
                params.put("txtVaBniPenjual", ""+h_vanumberbni);
                // The buyer's account numbers go in here; every other payment type sends empty
                // strings or dashes in these fields.
                params.put("txtVaPembeli", ""+h_vanumber2);
                params.put("txtVaBniPembeli", ""+h_vanumberbni2);
                params.put("txtSistemPembayaran", "LATER");
                params.put("txtPPN", ""+tvPPN.getText().toString());
                params.put("txtPPN2", ""+tvPPN2.getText().toString());
                // Local subtotal and amount due, the same amounts the cash record sends.
                params.put("txtSubtotal", ""+hasil_subtotal);
                params.put("txtYangHarusDibayar", ""+hasil_jumlah_dibayar);
                params.put("txtEmail", ""+email);
                params.put("txtNik", ""+nik);
                params.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarInvoiceActivity.this, params, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        if (s.contains("success")) {
                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Berhasil, Hutang", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CashlessBayarInvoiceActivity.this, Menu6cActivity.class);
                            startActivity(intent);
                        } else {
                            Toast.makeText(CashlessBayarInvoiceActivity.this, "Gagal !", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_invoice_later2.php");

            }
        });
    }

    /**
     * Starts the given screen straight away if camera permission is already granted. Otherwise it
     * stores the screen in mClss and requests the permission, and onRequestPermissionsResult
     * starts it after a grant.
     */
    public void launchActivity(Class<?> clss) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            mClss = clss;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    ZXING_CAMERA_PERMISSION);
        } else {
            Intent intent = new Intent(this, clss);
            startActivity(intent);
        }
    }

    /**
     * Acts only on ZXING_CAMERA_PERMISSION. A grant starts the remembered screen. A denial, or an
     * empty result as returned when the request is interrupted, shows a toast instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case ZXING_CAMERA_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The null check covers a result that arrives with no pending screen recorded.
                    if (mClss != null) {
                        Intent intent = new Intent(this, mClss);
                        startActivity(intent);
                    }
                }  else {
                    Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /** One queue for the screen's lookups, made on first use and stopped in onDestroy. */
    private RequestQueue getRequestQueue() {
        // Volley.newRequestQueue also starts the queue's dispatcher threads, which is one reason
        // all lookups share one queue rather than creating one each.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    protected void onDestroy() {
        // Stops the dispatchers so that queued lookups are not processed once the screen is gone.
        // Only the Volley lookups use this queue, so the PostResponseAsyncTask posts are not
        // affected. The null check covers a screen destroyed before its first lookup.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the menu and finishes this screen. Returning true consumes the key, so the
        // default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Menu6cActivity.class));
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
