/*
 * Shows one invoice received as the "store" extra, lists its items and runs the payment of
 * store.jumlah_dibayar after a PIN check, an OTP step or both. onCreate fills the header, starts
 * the item-list task and the request for the name shown in txtPenjual, and starts a strict chain
 * in which each showJSON method stores a value and only then sends the next request: getData,
 * getDataSaldoPenjual, getDataSaldoPembeli, getDataCekLimit, getDataBatasLimit. The pay button
 * reads HASIL_SALDO_PEMBELI, h_limithari and h_batas_c_to_c from that chain and stops while any of
 * them is unset. The mode in keamanancashless picks the path: "PIN" ends in getVA, which posts the
 * transfer and then marks the invoice, while the OTP paths pass the same data to
 * Invoice2OTPActivity.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.Menu2cActivity;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.balipay.UILConfig;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so that processFinish receives the item list from the task started in
 * onCreate; every other async task here uses its own anonymous listener instead.
 */
public class CashlessBayarTagihanInvoiceDetailActivity extends AppCompatActivity implements AsyncResponse{

    /**
     * Logcat tag for most Log calls here; the limit values are logged under their own tags
     * instead.
     */
    final String LOG = CashlessBayarTagihanInvoiceDetailActivity.class.getSimpleName();
    /**
     * Invoice read from the intent in onCreate. Every request URL, payment parameter and OTP extra
     * is built from its fields, so it must be non-null before any request or button path runs.
     */
    private Store store;
    /**
     * Header views, each filled once in onCreate from store; the amounts are shown with a "Rp."
     * prefix and the two ppn views show the raw text.
     */
    TextView tvNoInvoice,tvSubTotal,tvPPN,tvPPN2,tvYangHarusDibayar;
    /**
     * Built in processFinish from storeArrayList and set on lvStore; it is replaced each time
     * processFinish runs.
     */
    private FunDapter<Store> adapter;
    private ListView lvStore;
    /**
     * Items parsed from the list response in processFinish; only the adapter reads it.
     */
    private ArrayList<Store> storeArrayList;
    /**
     * Each progress dialog belongs to one request: it is shown non-cancelable just before the
     * request is queued and dismissed in both its success and error listeners, so the screen is
     * blocked while the chain is running.
     */
    private ProgressDialog loading,loadingSaldoPembeli,loadingSaldoPenjual,loadingCekLimit,loadingBatasLimit,loadingVA;

    /**
     * Session preferences opened in onCreate; the four user values below are copied from it once
     * and never written back.
     */
    SharedPreferences pref;

    /**
     * Values copied from the session in onCreate: keamanancashless picks the confirmation path,
     * email is sent as txtUser to the PIN check, and telepon and nama go into the OTP request.
     */
    String nama,keamanancashless,email,telepon;
    /**
     * Pay button; its listener holds the whole balance, limit, confirmation and PIN or OTP flow.
     */
    Button btnBayarNow;

    /**
     * Raw results of showJSON; each one is reset to "" before parsing, so a failed parse leaves ""
     * and never a value from an earlier call.
     */
    String vanumber,vanumberbni,status_vanumber;
    /**
     * Copies of the showJSON results; h_status_vanumber is the key that getDataBatasLimit puts
     * into its URL, which is why that request has to come after showJSON.
     */
    String h_vanumber,h_vanumberbni,h_status_vanumber;
    /**
     * JumlahTransfer is set by the pay button from store.jumlah_dibayar and later read by getVA
     * and the OTP extras. The other names come in pairs: the raw field is reset to "" and parsed,
     * then copied into the HASIL_ or h_ field that the pay button checks.
     */
    String JumlahTransfer,SALDO_PEMBELI,SALDO_PENJUAL,HASIL_SALDO_PEMBELI,HASIL_SALDO_PENJUAL,batas_c_to_c,limithari,h_limithari,h_batas_c_to_c;
    /**
     * Sum of the value in h_limithari and the amount being paid, computed on each button press;
     * the press is refused when it is greater than h_batas_c_to_c.
     */
    double total_limitharian;

    /**
     * responseCode taken from the "response" object of the getVA reply; only "200" leads to the
     * invoice update.
     */
    String responseCode;
    /**
     * Text from the "name" field of the reply to getDataNamaPenjual; shown in txtPenjual and in
     * the confirmation dialog, and sent as KirimNamaKe to the OTP screen.
     */
    String name;

    /**
     * Random UUID made once per activity instance; the same value is sent as token by getVA and as
     * KirimToken to Invoice2OTPActivity. Restarting through finish() and
     * startActivity(getIntent()) creates a new instance and therefore a new token.
     */
    String token = UUID.randomUUID().toString();

    /**
     * Tag passed with the getVA request to AppSingleton.addToRequestQueue; the GET requests are
     * queued without a tag.
     */
    String tag_json_obj = "json_obj_req";

    /**
     * etPin and input_layout_pin are reassigned each time a PIN dialog opens, and validatePinBaru
     * reads these fields, so it always checks the PIN dialog shown most recently.
     */
    EditText etPin;
    TextInputLayout input_layout_pin;
    /**
     * Shows the result of showJSONNamaPenjual as "Penjual: " followed by the name.
     */
    TextView txtPenjual;

    /**
     * Builds the screen, checks connectivity, reads the session and the invoice, then starts all
     * loading requests; the pay button listener is attached whether or not the invoice was
     * present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_bayar_tagihan_invoice_detail);
        // Fixing the orientation to portrait means rotating the device does not recreate the
        // activity, which would otherwise send every request again and make a new token.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here because setSupportActionBar has just installed
        // the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only shows a dialog when offline; the rest of onCreate still runs below, so the requests
        // are queued anyway and report their own errors.
        if (ConnectivityHelper.isConnectedToNetwork(this)) {
            Log.d(LOG, "connected: ");
        } else {
            // There's no network access.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
            // The dialog has one button and cannot be cancelled, so the user can only restart the
            // screen.
            alertDialogBuilder.setTitle("Informasi");

            // set pesan dari dialog
            alertDialogBuilder
                    .setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !")
                    .setPositiveButton("Coba Kembali",new DialogInterface.OnClickListener() {
                        // Relaunches the same intent, so the "store" extra is read again and every
                        // field, the request chain and the token start over in a new instance.
                        public void onClick(DialogInterface dialog,int which) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            // Tidak dapat di cancel dengan tap di luar dialog box
            alertDialogBuilder.setCancelable(false);

            // membuat alert dialog dari builder
            AlertDialog alertDialog = alertDialogBuilder.create();

            // menapilkan alert dialog
            alertDialog.show();
        }

        // Cast of the "store" extra to Store; null when the caller did not put the extra, which
        // sends control to the else branch below.
        store = (Store) getIntent().getSerializableExtra("store");

        // The preference file name comes from the R.string.session resource; MODE_PRIVATE limits
        // access to this app.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        // Writes four session values to logcat under LOG.
        Log.d(LOG, pref.getString("nama",""));
        Log.d(LOG, pref.getString("keamanancashless",""));
        Log.d(LOG, pref.getString("email",""));
        Log.d(LOG, pref.getString("telepon",""));

        // A missing key gives "" for every value read here.
        nama = pref.getString("nama","");
        // Read from the key "keamanan_vanumber"; an empty or unknown value matches neither "PIN"
        // nor "OTP dan PIN" and leads to the OTP-only branch of the transfer button.
        keamanancashless = pref.getString("keamanan_vanumber","");
        email = pref.getString("email","");
        // Read from the key "telephone_number"; this number is sent as nohp in the OTP request and
        // shown in the OTP dialog text.
        telepon = pref.getString("telephone_number","");

        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoader.getInstance().init(UILConfig.config( this ) );

        // View lookups from activity_cashless_bayar_tagihan_invoice_detail; these ids must exist
        // in that layout or the casts return null views.
        lvStore = (ListView)findViewById(R.id.listView);
        tvNoInvoice = (TextView)findViewById(R.id.tvNoInvoice);
        tvSubTotal = (TextView)findViewById(R.id.tvSubTotal);
        tvPPN = (TextView)findViewById(R.id.tvPPN);
        tvPPN2 = (TextView)findViewById(R.id.tvPPN2);
        tvPPN2 = (TextView)findViewById(R.id.tvPPN2);
        tvYangHarusDibayar = (TextView)findViewById(R.id.tvYangHarusDibayar);
        btnBayarNow = (Button)findViewById(R.id.btnBayarNow);
        txtPenjual = (TextView)findViewById(R.id.txtPenjual);

        // Only this branch fills the header and starts requests; without an invoice none of the
        // loading chain runs.
        if(store!=null){
            tvNoInvoice.setText(store.no_invoice);

            // NumberFormat.getInstance() follows the default locale, so the grouping separator
            // changes with it: "#,###" turns 150000 into "150,000" in an English locale and
            // "150.000" in an Indonesian one.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
            formatter.applyPattern("#,###");
            // store.subtotal must be a plain integer string; parseInt throws NumberFormatException
            // for text with separators or decimals, and nothing here catches it. Example: "150000"
            // is shown as "Rp.150,000" in an English locale.
            int jumlah_subtotal = Integer.parseInt(store.subtotal);
            String nominal = "Rp."+formatter.format(jumlah_subtotal);
            tvSubTotal.setText(nominal);

            // ppn and ppn2 are shown as they arrive, without number formatting.
            tvPPN.setText(store.ppn);
            tvPPN2.setText(store.ppn2);

            DecimalFormat formatter2 = (DecimalFormat) NumberFormat.getInstance();
            formatter2.applyPattern("#,###");
            // jumlah_dibayar is the amount the pay button charges and must also parse as an int;
            // the formatting works as for the subtotal.
            int jumlah_yangharusdibayar = Integer.parseInt(store.jumlah_dibayar);
            String yangharusdibayar = "Rp."+formatter2.format(jumlah_yangharusdibayar);
            tvYangHarusDibayar.setText(yangharusdibayar);


            // Passing this as the listener sends the reply to processFinish, which fills the item
            // list; the invoice is selected by store.idupload in the query string.
            PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarTagihanInvoiceDetailActivity.this, this);
            taskRead.execute("https://server.example/ic/smartvillage-android/smartdesa/list_cashless_daftar_belanja.php?idupload="+store.idupload);
            // getData starts the chain of dependent requests; getDataNamaPenjual runs alongside it
            // and the pay button does not wait for it.
            getData();
            getDataNamaPenjual();

        }else{
            // Without an invoice the invoice list activity is opened; this activity is not
            // finished here.
            Intent a = new Intent(CashlessBayarTagihanInvoiceDetailActivity.this, CashlessBayarTagihanInvoiceActivity.class);
            startActivity(a);
        }

        // The button is wired whether or not an invoice was received; its checks rely on the
        // fields that the request chain fills.
        btnBayarNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three values are set by the end of the request chain; they stay null while
                // it runs or after a request fails, and become "" when a reply cannot be parsed,
                // so the payment cannot start in any of these cases.
                if (HASIL_SALDO_PEMBELI == null || HASIL_SALDO_PEMBELI.isEmpty() || h_limithari == null || h_limithari.isEmpty()
                        || h_batas_c_to_c == null || h_batas_c_to_c.isEmpty()) {
                    Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "Saldo belum tersedia, silahkan coba lagi", Toast.LENGTH_LONG).show();
                    return;
                }
                // Amount fixed here for the rest of the flow; getVA and the OTP extras read
                // JumlahTransfer rather than store.
                JumlahTransfer = store.jumlah_dibayar.toString();
                // Example: h_limithari "200000" and an amount of "150000" give 350000.0;
                // parseDouble accepts decimal text but throws on anything that is not a number.
                total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(JumlahTransfer);

                // Example: HASIL_SALDO_PEMBELI "100000" against an amount of "150000" shows the
                // toast and nothing else happens; an equal value passes this check.
                if(Double.parseDouble(HASIL_SALDO_PEMBELI) < Double.parseDouble(JumlahTransfer)){
                    Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "Saldo tidak cukup !", Toast.LENGTH_LONG).show();
                }else if(total_limitharian > Double.parseDouble(h_batas_c_to_c)) {
                    Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "Anda telah mencapai batas Transfer Anda hari ini. Jika Anda ingin menaikkan batas, tingkatkan keanggotaan Anda. ", Toast.LENGTH_LONG).show();
                }else{

                    // Confirmation dialog inflated from layout_detail_konfirm_transfer; both
                    // checks above must have passed to reach it.
                    final AlertDialog dialogVA = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this)
                            .setView(R.layout.layout_detail_konfirm_transfer)
                            .setTitle("Konfirmasi")
                            .create();
                    // show() comes before the findViewById calls because the layout given to
                    // setView(int) is only inflated when the dialog is shown; earlier lookups
                    // would return null.
                    dialogVA.show();
                    TextView txtVirtualAccountPengirim = (TextView) dialogVA.findViewById(R.id.textViewDariVA);
                    TextView txtVirtualAccountPenerima = (TextView) dialogVA.findViewById(R.id.textViewVirtualAccountPenerima);
                    TextView txtNamaPenerima = (TextView) dialogVA.findViewById(R.id.textViewNamaPenerima);
                    TextView txtJumlah = (TextView) dialogVA.findViewById(R.id.textViewJumlah);
                    TextView txtKeterangan = (TextView) dialogVA.findViewById(R.id.textViewKeterangan);
                    Button btnBatal = (Button) dialogVA.findViewById(R.id.buttonBatal);
                    Button btnTransfer = (Button) dialogVA.findViewById(R.id.buttonTransfer);

                    // Concatenation with "" turns any field into text, so a null field would show
                    // as "null" rather than throw.
                    txtVirtualAccountPengirim.setText(""+store.vabni_pembeli);
                    txtVirtualAccountPenerima.setText(""+store.vabni_penjual);
                    txtNamaPenerima.setText(""+name);
                    DecimalFormat formatterC = (DecimalFormat) NumberFormat.getInstance();
                    formatterC.applyPattern("#,###");
                    // The amount is parsed as a double here; "#,###" has no fraction digits, so
                    // DecimalFormat rounds half-even and, for example, 150000.5 shows as
                    // "Rp.150,000".
                    double jumlah_subtotalC = Double.parseDouble(JumlahTransfer);
                    String nominalC = "Rp."+formatterC.format(jumlah_subtotalC);
                    txtJumlah.setText(nominalC);
                    // This exact text is also sent as the description in getVA and as
                    // KirimKeterangan to the OTP screen.
                    txtKeterangan.setText("INVOICE PAYMENT "+store.no_invoice);

                    // Cancel only closes the dialog; all fields keep their values, so the button
                    // can be pressed again.
                    btnBatal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogVA.dismiss();
                        }
                    });

                    // The confirmation is closed before the mode check, so each path below opens
                    // its own dialog.
                    btnTransfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogVA.dismiss();

                            // equals is case-sensitive, so only the exact text "PIN" takes this
                            // branch.
                            if(keamanancashless.equals("PIN")){

                                // PIN dialog inflated from dialog_pin; the views are again looked
                                // up after show().
                                final AlertDialog dialog = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();
                                dialog.show();
                                // Overwrites the shared fields that validatePinBaru reads.
                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);
                                TextView btnOk = (TextView)dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView)dialog.findViewById(R.id.btnBatal);

                                // Cancel closes only the PIN dialog; no request has been sent at
                                // this point.
                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Keeps the dialog open with an error on the field when
                                        // the PIN is empty or shorter than six characters.
                                        if (!validatePinBaru()) {
                                            return;
                                        }
                                        // The PIN is sent as it was typed, together with the
                                        // session email, to the PIN check.
                                        HashMap<String, String> _params = new HashMap<String, String>();
                                        _params.put("txtPin", etPin.getText().toString());
                                        _params.put("txtUser", email);

                                        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarTagihanInvoiceDetailActivity.this, _params, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                // Any reply whose body contains the substring
                                                // "success" counts as a match; every other reply
                                                // closes the dialog with a toast.
                                                if (s.contains("success")) {
                                                    // In this file getVA is called only from this
                                                    // branch, after the PIN has been accepted.
                                                    getVA();
                                                    dialog.dismiss();
                                                }else{
                                                    Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        // POST request with the two parameters above; the reply
                                        // reaches processFinish on the listener just above.
                                        taskRead.execute("https://server.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");

                                    }
                                });

                            }else if (keamanancashless.equals("OTP dan PIN")) {

                                // Same PIN dialog and PIN check as the "PIN" branch, but a match
                                // opens the OTP dialog instead of calling getVA.
                                final AlertDialog dialog = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this)
                                        .setView(R.layout.dialog_pin)
                                        .create();
                                dialog.show();
                                input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                                etPin = (EditText) dialog.findViewById(R.id.etPin);
                                TextView btnOk = (TextView)dialog.findViewById(R.id.btnOk);
                                TextView btnBatal = (TextView)dialog.findViewById(R.id.btnBatal);

                                btnBatal.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                btnOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Same six-character rule as in the "PIN" branch.
                                        if (!validatePinBaru()) {
                                            return;
                                        }

                                        HashMap<String, String> _params = new HashMap<String, String>();
                                        _params.put("txtPin", etPin.getText().toString());
                                        _params.put("txtUser", email);

                                        // The reply is tested with contains("success") as in the
                                        // "PIN" branch.
                                        PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarTagihanInvoiceDetailActivity.this, _params, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                if (s.contains("success")) {

                                                    // OTP dialog opened only after the PIN is accepted;
                                                    // it stays open until its close button or a failed
                                                    // OTP reply dismisses it.
                                                    final AlertDialog dialog2 = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this)
                                                            .setView(R.layout.dialog_otp)
                                                            .create();
                                                    dialog2.show();
                                                    // The close button only dismisses this dialog; the
                                                    // payment is not started.
                                                    ImageButton myImageButton = (ImageButton) dialog2.findViewById(R.id.bt_close);
                                                    myImageButton.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            dialog2.dismiss();
                                                        }
                                                    });

                                                    TextView tvPesanDialog = (TextView) dialog2.findViewById(R.id.tvPesanDialog);
                                                    // Shows the session phone number, which is the nohp
                                                    // value sent below.
                                                    tvPesanDialog.setText("We will send the OTP Code to  " + telepon + ".Use for verification");

                                                    Button btnWhatsapp = (Button) dialog2.findViewById(R.id.btnWhatsapp);
                                                    // Each press sends a new OTP request; nothing here
                                                    // blocks repeated presses.
                                                    btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Form fields for the OTP request: the session
                                                            // phone, a fixed app name, the type "OTP", an empty
                                                            // isi, the session user name and the channel "wa".
                                                            HashMap<String, String> postDataParams = new HashMap<String, String>();

                                                            postDataParams.put("nohp", "" + telepon);
                                                            postDataParams.put("app", "BALIPAY");
                                                            postDataParams.put("jenis", "OTP");
                                                            postDataParams.put("isi", "");
                                                            postDataParams.put("user", "" + nama);
                                                            postDataParams.put("via", "wa");

                                                            PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarTagihanInvoiceDetailActivity.this, postDataParams, new AsyncResponse() {
                                                                @Override
                                                                public void processFinish(String s) {
                                                                    Log.d(LOG, s);

                                                                    try {
                                                                        // The reply must be a JSON object with status and
                                                                        // message; if either is missing, getString throws,
                                                                        // the exception is only printed, and the dialog
                                                                        // stays open.
                                                                        JSONObject obj = new JSONObject(s.toString());

                                                                        String is_success = obj.getString("status");
                                                                        String msg = obj.getString("message");

                                                                        // contains("true") accepts any status text that
                                                                        // includes "true", such as "true" itself.
                                                                        if (is_success.contains("true")) {
                                                                            // The payment is not made here; Invoice2OTPActivity
                                                                            // receives the amount, both pairs of account fields,
                                                                            // the name, the description, the token and the
                                                                            // invoice number.
                                                                            Intent a = new Intent(CashlessBayarTagihanInvoiceDetailActivity.this, Invoice2OTPActivity.class);
                                                                            a.putExtra("KirimJumlah", "" + JumlahTransfer);
                                                                            a.putExtra("KirimVADari", "" + store.va_pembeli);
                                                                            a.putExtra("KirimVABniDari", "" + store.vabni_pembeli);
                                                                            a.putExtra("KirimVAKe", "" + store.va_penjual);
                                                                            a.putExtra("KirimVABniKe", "" + store.vabni_penjual);
                                                                            a.putExtra("KirimNamaKe", name);
                                                                            a.putExtra("KirimKeterangan", "INVOICE PAYMENT " + store.no_invoice);
                                                                            // The same token that getVA would send, so both
                                                                            // paths use one value per activity instance.
                                                                            a.putExtra("KirimToken", "" + token);
                                                                            a.putExtra("KirimNomorInvoice", "" + store.no_invoice);
                                                                            startActivity(a);


                                                                        } else {
                                                                            // The server message is shown and the OTP dialog is
                                                                            // closed, so a new attempt starts from the pay
                                                                            // button.
                                                                            Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "" + msg, Toast.LENGTH_LONG).show();
                                                                            dialog2.dismiss();
                                                                        }

                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }


                                                                }

                                                            });

                                                            task.execute("https://otp.example/otp/api/regis");
                                                        }
                                                    });

                                                    // The PIN dialog is closed only after the OTP dialog
                                                    // is on screen, so the user does not briefly see the
                                                    // invoice screen.
                                                    dialog.dismiss();

                                                } else {
                                                    // A failed PIN check closes the dialog; the OTP
                                                    // dialog is never opened.
                                                    Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        taskRead.execute("https://server.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");


                                    }
                                });


                            } else {

                                // Taken for every other value of keamanancashless, including ""
                                // when the session key is missing: the OTP dialog opens with no
                                // PIN check.
                                final AlertDialog dialog = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this)
                                        .setView(R.layout.dialog_otp)
                                        .create();
                                dialog.show();
                                // Closing only dismisses the dialog; nothing has been sent yet.
                                ImageButton myImageButton = (ImageButton) dialog.findViewById(R.id.bt_close);
                                myImageButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                TextView tvPesanDialog = (TextView) dialog.findViewById(R.id.tvPesanDialog);

                                // Same message as in the combined path, with the session phone
                                // number.
                                tvPesanDialog.setText("We will send the OTP Code to  " + telepon + ".Use for verification");


                                Button btnWhatsapp = (Button) dialog.findViewById(R.id.btnWhatsapp);
                                // Same OTP request as in the combined path; each press sends one
                                // request.
                                btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // Same form fields as the combined path.
                                        HashMap<String, String> postDataParams = new HashMap<String, String>();

                                        postDataParams.put("nohp", "" + telepon);
                                        postDataParams.put("app", "BALIPAY");
                                        postDataParams.put("jenis", "OTP");
                                        postDataParams.put("isi", "");
                                        postDataParams.put("user", "" + nama);
                                        postDataParams.put("via", "wa");

                                        PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessBayarTagihanInvoiceDetailActivity.this, postDataParams, new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);

                                                try {
                                                    // A reply without status or message throws
                                                    // JSONException, which is only printed, and the
                                                    // dialog stays open.
                                                    JSONObject obj = new JSONObject(s.toString());

                                                    String is_success = obj.getString("status");
                                                    String msg = obj.getString("message");

                                                    if (is_success.contains("true")) {
                                                        // The success path only opens Invoice2OTPActivity
                                                        // with the same extras as the combined path; this
                                                        // activity is not finished.
                                                        Intent a = new Intent(CashlessBayarTagihanInvoiceDetailActivity.this, Invoice2OTPActivity.class);
                                                        a.putExtra("KirimJumlah", "" + JumlahTransfer);
                                                        a.putExtra("KirimVADari", "" + store.va_pembeli);
                                                        a.putExtra("KirimVABniDari", "" + store.vabni_pembeli);
                                                        a.putExtra("KirimVAKe", "" + store.va_penjual);
                                                        a.putExtra("KirimVABniKe", "" + store.vabni_penjual);
                                                        a.putExtra("KirimNamaKe", name);
                                                        a.putExtra("KirimKeterangan", "INVOICE PAYMENT " + store.no_invoice);
                                                        a.putExtra("KirimToken", "" + token);
                                                        a.putExtra("KirimNomorInvoice", "" + store.no_invoice);
                                                        startActivity(a);

                                                    } else {
                                                        // On failure the server message is shown and the
                                                        // dialog is closed.
                                                        Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "" + msg, Toast.LENGTH_LONG).show();
                                                        dialog.dismiss();
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                        });

                                        task.execute("https://otp.example/otp/api/regis");

                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }



    /**
     * Receives the body of the list request from onCreate and binds it to lvStore through
     * FunDapter; each item row reads only nama, harga and foto.
     */
    @Override
    public void processFinish(String respone) {

        // JsonConverter maps the reply, expected to be a JSON array of objects, onto Store
        // instances field by field.
        storeArrayList = new JsonConverter<Store>().toArrayList(respone, Store.class);

        BindDictionary<Store> dict1 = new BindDictionary<Store>();
        // Row title is the item name.
        dict1.addStringField(R.id.tvJudul,new StringExtractor<Store>(){
            @Override
            public String getStringValue(Store store, int position) {
                return store.nama;
            }
        });
        dict1.addStringField(R.id.tvKeterangan,new StringExtractor<Store>(){
            @Override
            public String getStringValue(Store store, int position) {
                // Every row shows the fixed text "Amount : 1", whatever the item.
                return "Amount : "+"1";
            }
        });
        dict1.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                // A new formatter is made per row, so the locale rules described in onCreate apply
                // here as well.
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                formatter.applyPattern("#,###");
                // harga must be an integer string; for example "25000" shows as "Price :
                // Rp.25,000" in an English locale, and non-numeric text throws while the row is
                // drawn.
                int jumlah_harga = Integer.parseInt(store.harga);
                String nominal = "Price : "+"Rp."+formatter.format(jumlah_harga);
                return nominal;
            }
        });

        // The image URL comes from store.foto and is loaded by Universal Image Loader, which was
        // set up in onCreate.
        dict1.addDynamicImageField(R.id.ivFoto, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView into) {

                // displayImage loads in the background, so the padding and bounds settings here
                // apply to the view at once, before the picture arrives.
                ImageLoader.getInstance().displayImage(url, into);
                into.setPadding(0,0,0,0);
                into.setAdjustViewBounds(true);

            }
        });

        // Each row is inflated from layout_list_product_category, and the ids in dict1 must exist
        // in that layout.
        adapter = new FunDapter<Store>(this, storeArrayList, R.layout.layout_list_product_category, dict1);
        lvStore.setAdapter(adapter);
    }



    /**
     * Sends the transfer as a form-encoded POST and, on responseCode "200", marks the invoice; it
     * is reached only after a PIN match. It is queued with a 60-second timeout and no retries, so
     * Volley sends this POST at most once per call.
     */
    private void getVA() {

        // Non-cancelable dialog held until the reply or error is handled, so the transfer cannot
        // be started twice from the screen.
        loadingVA = ProgressDialog.show(CashlessBayarTagihanInvoiceDetailActivity.this, "Tunggu", "...", false, false);
        // POST body comes from getParams below, which Volley reads when it builds the request,
        // after JumlahTransfer has been set by the button.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://gateway.example/CSS/api/CToCv2", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Response VA: ", response.toString());

                try {
                    // The reply is expected to be a JSON object; text that is not JSON goes to the
                    // catch block below.
                    JSONObject jsonObject3 = new JSONObject(response);

                    JSONObject response_virtualaccount = null;
                    // Without a "response" key neither branch runs: only the progress dialog is
                    // closed and the user stays on this screen.
                    if (jsonObject3.has("response")) {
                        response_virtualaccount = jsonObject3.getJSONObject("response");

                        // optString returns "" for a missing code, which then fails the "200"
                        // comparison.
                        responseCode = response_virtualaccount.optString("responseCode", "");
                        ;

                        // Only the exact string "200" counts as success; any other code shows a
                        // toast and opens Menu6cActivity.
                        if (responseCode.equals("200")) {

                            // Second request, which marks the invoice by its id; it is sent only
                            // after the transfer returned "200".
                            HashMap<String, String> _params = new HashMap<String, String>();
                            _params.put("txtIdInvoice", ""+store.id_invoice);
                            _params.put("mobile", "android");

                            PostResponseAsyncTask taskRead = new PostResponseAsyncTask(CashlessBayarTagihanInvoiceDetailActivity.this, _params, new AsyncResponse() {
                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG, s);
                                    // Any reply containing "success" shows a toast and opens
                                    // Menu2cActivity; otherwise only a toast is shown and the user
                                    // stays here.
                                    if(s.contains("success")){
                                        Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "Berhasil, Bayar Tagihan Invoice", Toast.LENGTH_SHORT).show();
                                        Intent a = new Intent(CashlessBayarTagihanInvoiceDetailActivity.this, Menu2cActivity.class);
                                        startActivity(a);

                                    }else {
                                        Toast.makeText(CashlessBayarTagihanInvoiceDetailActivity.this, "Failed !", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            // POST with txtIdInvoice and mobile as form fields.
                            taskRead.execute("https://server.example/ic/smartvillage-android/smartdesa/update_cashless_invoice_later2.php");

                        } else {

                            // Reached for every code other than "200".
                            Toast.makeText(getApplicationContext(),
                                    "Request timed out , Silahkan coba sesaat lagi ya !  ...", Toast.LENGTH_LONG).show();
                            Intent a = new Intent(CashlessBayarTagihanInvoiceDetailActivity.this, Menu6cActivity.class);
                            startActivity(a);

                        }
                    }

                } catch (JSONException e) {
                    // Covers text that is not valid JSON and a "response" value that is not an
                    // object; the toast asks the user to check the balance because the transfer
                    // may already have run.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Status pembayaran belum diketahui, cek saldo Anda sebelum mencoba lagi", Toast.LENGTH_LONG).show();
                }

                // Placed after the try block so the dialog is closed on every success-listener
                // path, including the parse failure.
                loadingVA.dismiss();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed first, so the user can act on the toast or dialog
                // that follows.
                Log.e(LOG, "Login Error: " + error.getMessage());
                loadingVA.dismiss();

                // Checked first because in Volley NoConnectionError is a subclass of NetworkError;
                // placed later, a lost connection would get the generic network toast instead of
                // the retry dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    // Create an OnClickListener
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    finish();
                                    // Same restart as the offline dialog in onCreate: a new
                                    // instance, so all fields and the token start over.
                                    startActivity(getIntent());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", onClickListener);
                    builder.setCancelable(false);
                    // The dialog cannot be cancelled, so only its button closes it.
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

                // Runs after every error type, including a timeout, so Menu6cActivity is started
                // on top even while the retry dialog is being shown.
                Intent a = new Intent(CashlessBayarTagihanInvoiceDetailActivity.this, Menu6cActivity.class);
                startActivity(a);
            }

        }) {
            // Form fields for the transfer; each value is read at the moment Volley asks for the
            // body, and concatenation with "" turns a null field into the text "null".
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // JumlahTransfer is the text taken from store.jumlah_dibayar when the button was
                // pressed.
                params.put("payment_amount", ""+JumlahTransfer);
                // virtual_account carries store.vabni_penjual and vapermata carries
                // store.vabni_pembeli, the same two values shown in the confirmation dialog.
                params.put("virtual_account", ""+store.vabni_penjual);
                params.put("description", "INVOICE PAYMENT "+store.no_invoice);
                params.put("vapermata", ""+store.vabni_pembeli);
                // Same token as in the OTP extras; it is created once per activity instance.
                params.put("token", ""+token);
                params.put("app", "BALIPAY");



                return params;
            }

        };

        // Change Default Request Timeout, no retries
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding String request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, tag_json_obj);

    }

    /**
     * First request of the chain: a GET keyed by store.va_pembeli; showJSON then continues the
     * chain.
     */
    private void getData(){
        // Also the only progress dialog that the error listener of getDataNamaPenjual closes.
        loading = ProgressDialog.show(this,"Tunggu","...",false,false);
        String url = "https://server.example/ic/cashless/va_cashless.php?kunci="+store.va_pembeli;
        // This StringRequest constructor has no method argument, so it sends a GET.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                // Only the success path continues the chain; after any error no later request is
                // sent and the pay button keeps refusing.
                showJSON(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                // Same error order as in getVA: a lost connection or timeout gets the retry
                // dialog, and the other types get a toast; no error here opens another screen.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    // Create an OnClickListener
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Restarting sends the whole chain again from getData.
                                    finish();
                                    startActivity(getIntent());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", onClickListener);
                    builder.setCancelable(false);
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        });

        // The shared queue from AppSingleton is used, so these requests run on one queue for the
        // whole app.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Reads vanumber, vanumberbni and status_vanumber from the first element of the "result"
     * array, then starts getDataSaldoPenjual whether or not the parse succeeded.
     */
    private void showJSON(String response){
        JSONObject jsonObject = null;
        // Resetting before parsing means a missing field leaves "" rather than null, so the Log.d
        // calls below never receive null.
        vanumber = "";
        vanumberbni = "";
        status_vanumber = "";

        try {
            jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only element 0 is read; an empty array throws JSONException and all three values
            // stay "".
            JSONObject collegeData = result.getJSONObject(0);

            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            status_vanumber = collegeData.getString("status_vanumber");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // h_status_vanumber is what getDataBatasLimit uses later; it is "" if the parse failed,
        // and the batas limit request is still sent with an empty key.
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_status_vanumber = status_vanumber;

        Log.d(LOG, h_vanumber);
        Log.d(LOG, h_vanumberbni);
        Log.d(LOG, h_status_vanumber);

        // Continues the chain even when the parse failed.
        getDataSaldoPenjual();
    }

    /**
     * Second step: a GET keyed by store.va_penjual; its result goes to showJSONSaldoPenjual.
     */
    private void getDataSaldoPenjual(){
        loadingSaldoPenjual = ProgressDialog.show(CashlessBayarTagihanInvoiceDetailActivity.this,"Tunggu","...",false,false);
        String urlSaldoPenjual = "https://va-api.example/saldo.php?VI_VANUMBER="+store.va_penjual;
        StringRequest stringRequest = new StringRequest(urlSaldoPenjual, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingSaldoPenjual.dismiss();
                showJSONSaldoPenjual(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The chain stops here on any error, as in getData.
                loadingSaldoPenjual.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    // Create an OnClickListener
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    finish();
                                    startActivity(getIntent());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", onClickListener);
                    builder.setCancelable(false);
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Takes SALDO from the first result element and then always calls getDataSaldoPembeli.
     */
    private void showJSONSaldoPenjual(String response){
        JSONObject jsonObject = null;
        // "" when the reply cannot be parsed.
        SALDO_PENJUAL = "";

        try {
            jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            // getString turns a JSON number into its text, so "SALDO": 50000 becomes "50000".
            SALDO_PENJUAL = collegeData.getString("SALDO");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stored for completeness; the pay button checks only the value from getDataSaldoPembeli.
        HASIL_SALDO_PENJUAL = SALDO_PENJUAL;

        // Continues the chain even after a parse failure.
        getDataSaldoPembeli();
    }


    /**
     * Third step: a GET keyed by store.va_pembeli using the same endpoint as the previous step.
     */
    private void getDataSaldoPembeli(){
        loadingSaldoPembeli = ProgressDialog.show(CashlessBayarTagihanInvoiceDetailActivity.this,"Tunggu","...",false,false);
        String urlSaldoPembeli = "https://va-api.example/saldo.php?VI_VANUMBER="+store.va_pembeli;
        StringRequest stringRequest = new StringRequest(urlSaldoPembeli, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingSaldoPembeli.dismiss();
                showJSONSaldoPembeli(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the chain stops before both limit requests, so the pay button cannot
                // pass.
                loadingSaldoPembeli.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    // Create an OnClickListener
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    finish();
                                    startActivity(getIntent());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", onClickListener);
                    builder.setCancelable(false);
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Parses SALDO as showJSONSaldoPenjual does and then starts the first limit request.
     */
    private void showJSONSaldoPembeli(String response){
        JSONObject jsonObject = null;
        SALDO_PEMBELI = "";

        try {
            jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            // This value is compared with the amount in the pay button, so it must parse as a
            // double.
            SALDO_PEMBELI = collegeData.getString("SALDO");


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Set before either limit has arrived, but the pay button also needs h_limithari and
        // h_batas_c_to_c, so it cannot pass early.
        HASIL_SALDO_PEMBELI = SALDO_PEMBELI;

        // Continues to the limit requests.
        getDataCekLimit();
    }

    /**
     * Fourth step: a GET keyed by store.va_pembeli whose reply gives the value added to the amount
     * in the pay button.
     */
    private void getDataCekLimit(){
        loadingCekLimit = ProgressDialog.show(CashlessBayarTagihanInvoiceDetailActivity.this,"Tunggu","...",false,false);
        String urlCekLimit = "https://va-api.example/saldolimit_c_to_c.php?VA="+store.va_pembeli;
        StringRequest stringRequest = new StringRequest(urlCekLimit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingCekLimit.dismiss();
                showJSON2CekLimit(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error here stops the chain before getDataBatasLimit, so h_batas_c_to_c stays
                // null and the button refuses.
                loadingCekLimit.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    // Create an OnClickListener
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    finish();
                                    startActivity(getIntent());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", onClickListener);
                    builder.setCancelable(false);
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    /**
     * Takes LIMIT from the first result element, stores it in h_limithari, then starts the last
     * request.
     */
    private void showJSON2CekLimit(String response1){
        JSONObject jsonObject = null;
        limithari = "";

        try {
            jsonObject = new JSONObject(response1);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            // Must parse as a double for the sum in the pay button; for example "200000".
            limithari = collegeData.getString("LIMIT");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty value here makes the pay button refuse.
        h_limithari = limithari;
        Log.d("LIMIT HARI", h_limithari);
        // Sent even when this parse failed.
        getDataBatasLimit();
    }

    /**
     * Last step: the key is h_status_vanumber from showJSON, which is why this request must come
     * after showJSON has run.
     */
    private void getDataBatasLimit(){
        loadingBatasLimit = ProgressDialog.show(CashlessBayarTagihanInvoiceDetailActivity.this,"Tunggu","...",false,false);
        // If showJSON failed, the key is "" and the request is still sent.
        String urlBatasLimit = "https://server.example/ic/cashless/batas_limit_cashless.php?kunci="+h_status_vanumber;
        StringRequest stringRequest = new StringRequest(urlBatasLimit, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingBatasLimit.dismiss();
                showJSONBatasLimit(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error h_batas_c_to_c stays null and the pay button keeps refusing.
                loadingBatasLimit.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    // Create an OnClickListener
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    finish();
                                    startActivity(getIntent());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", onClickListener);
                    builder.setCancelable(false);
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }



    /**
     * Stores limit_c_to_c from the first result element; nothing else is requested after it.
     */
    private void showJSONBatasLimit(String response4){
        JSONObject jsonObject = null;
        batas_c_to_c = "";

        try {
            jsonObject = new JSONObject(response4);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            // Compared against the sum of h_limithari and the amount, so it must parse as a
            // double.
            batas_c_to_c = collegeData.getString("limit_c_to_c");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When this is non-empty and the two other values were set, the pay button can pass its
        // first check.
        h_batas_c_to_c = batas_c_to_c;

        Log.d("BATAS LIMIT", h_batas_c_to_c);
    }

    /**
     * Checks the PIN in the most recently opened PIN dialog; returns true and clears the error
     * only when the trimmed text has at least six characters.
     */
    private boolean validatePinBaru() {
        // Trimming means a PIN of spaces counts as empty.
        String val2 = etPin.getText().toString().trim();
        // Example: "" shows the empty-field error and returns false.
        if (val2.isEmpty()) {
            input_layout_pin.setError("Pin Account Kosong");
            requestFocus(etPin);
            return false;
        }else if (val2.length()<6) {
            input_layout_pin.setError("Pin Account harus 6 Angka");
            requestFocus(etPin);
            return false;
        }else{
            // Turning the error off also removes the message that an earlier failed attempt left
            // on the field.
            input_layout_pin.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Moves focus to the field with the error and, when focus was taken, asks for the keyboard to
     * be shown.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE is set on the activity window and stays in place
            // after the dialog closes.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * GET keyed by store.vabni_penjual whose reply fills name and txtPenjual; it runs in parallel
     * with the chain and does not feed it.
     */
    private void getDataNamaPenjual(){
        String urlNamaPenjual = "https://server.example/ic/cashless/va_cashless_invoice2.php?kunci="+store.vabni_penjual;
        StringRequest stringRequest = new StringRequest(urlNamaPenjual, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // No progress dialog belongs to this request, so nothing is closed on success.
                showJSONNamaPenjual(response);



            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the dialog from getData, which onCreate created before this request was
                // queued.
                loading.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                    // Create an OnClickListener
                    DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    finish();
                                    startActivity(getIntent());
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBayarTagihanInvoiceDetailActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", onClickListener);
                    builder.setCancelable(false);
                    builder.show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }

            }
        });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Takes name from the first result element and shows it; on a parse failure the label reads
     * "Penjual: " with nothing after it.
     */
    private void showJSONNamaPenjual(String response){
        JSONObject jsonObject = null;
        // Reset first, so a failed parse gives "" rather than keeping an earlier name.
        name = "";

        try {
            jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            name = collegeData.getString("name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on the main thread, as Volley delivers responses there, so the view can be set
        // directly.
        txtPenjual.setText("Penjual: "+name);
    }

    /**
     * Replaces the normal back behaviour: the back key opens the invoice list and closes this
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A new instance of the list activity is started rather than returning to an existing
            // one.
            Intent a = new Intent(CashlessBayarTagihanInvoiceDetailActivity.this, CashlessBayarTagihanInvoiceActivity.class);
            startActivity(a);
            finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }

        // All other keys keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
