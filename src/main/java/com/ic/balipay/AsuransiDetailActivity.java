/*
 * Shows one insurance plan passed in through Intent extras (title, plan code, price, HTML
 * description and up to four slide images) and lets the user pay for it from their account. On
 * start it chains network calls: getData reads the user's account numbers and package code, and
 * showJSON then fires three parallel requests for balance, today's used limit and the package's
 * daily limit. Each response parser fills the h_ fields that the pay button checks. If the checks
 * pass, a confirmation dialog leads to an OTP dialog. A successful OTP request then opens
 * AsuransiOTPActivity with the transfer details.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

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
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the slider's click and page-change listener, so the SliderLayout calls back into
 * this activity.
 */
public class AsuransiDetailActivity extends AppCompatActivity implements
        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener{

    final String LOG = AsuransiDetailActivity.class.getSimpleName();
    /**
     * These progress dialogs are declared but never assigned here; each request uses its own
     * loadingDialog instead.
     */
    private ProgressDialog loading, loading2, loadingCekLimit, loadingBatasLimit;

    TextView tvNomor, tvJudul, tvHarga;
    SharedPreferences pref;
    String email,telepon, name;
    /**
     * Filled from the launching Intent's extras in onCreate; they stay null when the Intent has no
     * extras.
     */
    private String judul, keterangan, id_services, harga, jk_plan, slide_poto1, slide_poto2, slide_poto3, slide_poto4;
    private RichEditor mEditor;
    SliderLayout sliderLayout;
    /**
     * Raw values parsed from the account response; showJSON resets them to "" before each parse.
     */
    String vanumber, vanumberbni, cifa_paket;
    /**
     * The h_ copies are set only after a parse succeeds, so a null h_ field means its response has
     * not arrived or failed to parse. The pay button relies on this for h_limithari and
     * h_batas_c_to_c.
     */
    String h_vanumber, h_vanumberbni, h_cifa_paket, h_paketcifacek, h_batas_c_to_c, h_limithari;
    String limithari, batas_c_to_c;

    /**
     * Fixed recipient account numbers and name, shown in the confirmation dialog and forwarded to
     * the OTP screen.
     */
    String getVAke = "8687888123888888";
    String getNamaKe = "EXAMPLE PARTNER";
    String getVABnike = "9882478823888888";

    /**
     * Spendable balance: the reported balance minus the amount held back for the package. It stays
     * null until showJSON2 succeeds, which blocks the pay button.
     */
    Double SaldoPengirim_Paket;
    String SALDO, hasil_saldo_pengirim;
    String today;
    /**
     * Today's used limit plus this plan's price, recomputed on each pay-button click.
     */
    double total_limitharian;
    /**
     * Slide name to image URL, built by AddImagesUrlOnline and read in onCreate to create the
     * slides.
     */
    HashMap<String, String> HashMapForURL ;
    /**
     * Set in onSliderClick from the tapped image's file extension; it may be null when the
     * extension is unknown.
     */
    private String mimetype;
    private RequestQueue requestQueue;

    /**
     * Creates the Volley queue lazily on first use and reuses it for all four requests. It uses
     * the application context, so the queue is not tied to this activity instance.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked, so rotation never recreates the activity and never repeats the
        // request chain.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_indosat_detail);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow opens the plan list screen without finishing this one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AsuransiDetailActivity.this, AsuransiActivity.class);
                startActivity(intent);
            }
        });

        // Without a connection, a non-cancelable dialog is shown. The rest of onCreate still runs,
        // so the requests below are still queued.
        if (ConnectivityHelper.isConnectedToNetwork(this)){
            Log.d(LOG, "connected: ");
        }else{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("ERROR");
            alertDialogBuilder.setMessage("Check your internet connection and try again ?");
            alertDialogBuilder.setPositiveButton("TRY AGAIN",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Finishes and restarts with the same Intent, so the extras survive
                            // and the whole setup runs again.
                            finish();
                            startActivity(getIntent());
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("telepon", ""));

        email = pref.getString("email", "");
        // The phone number comes from the "telephone_number" key. It is used for the OTP message
        // text and the OTP request.
        telepon = pref.getString("telephone_number", "");
        name = pref.getString("name", "");

        tvNomor = findViewById(R.id.tvNomor);
        tvJudul = findViewById(R.id.tvJudul);
        tvHarga = findViewById(R.id.tvHarga);
        mEditor = (RichEditor) findViewById(R.id.editor);
        sliderLayout = (SliderLayout)findViewById(R.id.slider);
        Button button = findViewById(R.id.btnKirim);


        // The extras carry every plan field as strings. Without them, nothing is filled in and the
        // user is sent back to the list.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            id_services   = (String) bundle.get("id_services");
            judul = (String) bundle.get("judul");
            keterangan = (String) bundle.get("keterangan");
            harga = (String) bundle.get("harga");
            jk_plan = (String) bundle.get("jk_plan");
            slide_poto1 = (String) bundle.get("slide_poto1");
            slide_poto2 = (String) bundle.get("slide_poto2");
            slide_poto3 = (String) bundle.get("slide_poto3");
            slide_poto4 = (String) bundle.get("slide_poto4");

            // Prefixing "" turns a missing extra into the text "null" instead of passing null to
            // setText.
            tvNomor.setText("" + jk_plan);
            tvJudul.setText("" + judul);

            // Groups thousands with the default locale's separator. For example, harga "150000"
            // gives "Rp. 150,000" where the separator is a comma. harga must be numeric text for
            // parseDouble.
            DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
            nf.applyPattern("#,###");
            tvHarga.setText("Rp. "+ nf.format(Double.parseDouble(harga)));

            // The description is shown as read-only HTML inside the rich editor.
            mEditor.setInputEnabled(false);
            mEditor.setHtml(keterangan);

        } else {
            Toast.makeText(this, "Fail, See Health Insurance Details", Toast.LENGTH_SHORT).show();
            // Starts the list screen but does not finish this activity, so execution continues
            // below.
            startActivity(new Intent(this, AsuransiActivity.class));
        }

        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // Current date and time in dd/MM/yyyy HH:mm:ss, computed once when the screen is created.
        today = sdf.format(new Date());

        // Starts the asynchronous request chain; the pay button's data is filled in only when its
        // responses arrive.
        getData();

        // Must run before the loop below, which iterates HashMapForURL.
        AddImagesUrlOnline();

        // HashMap keys carry no guaranteed order, so the slides may not appear in the order Slide1
        // to Slide4.
        for(String name : HashMapForURL.keySet()){

            TextSliderView textSliderView = new TextSliderView(AsuransiDetailActivity.this);

            // Configure one slide per image URL
            textSliderView
                    .description(name)
                    .image(HashMapForURL.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(AsuransiDetailActivity.this);

            // Keep the slide name and image URL for the click handler
            textSliderView.bundle(new Bundle());

            // onSliderClick reads the "image" entry from this bundle to open the picture.
            textSliderView.getBundle()
                    .putString("extra",name);

            textSliderView.getBundle()
                    .putString("image", HashMapForURL.get(name));

            sliderLayout.addSlider(textSliderView);
        }


        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Each slide stays for 3000 ms during auto-cycling, which onStart starts and onStop stops.
        sliderLayout.setDuration(3000);

        sliderLayout.addOnPageChangeListener(this);

        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Any of the three values may still be pending or may have failed to parse. In
                // that case the click only shows a message.
                if (h_limithari == null || h_batas_c_to_c == null || SaldoPengirim_Paket == null) {
                    Toast.makeText(AsuransiDetailActivity.this, "Account data is not loaded yet, please try again", Toast.LENGTH_LONG).show();
                    return;
                }
                // For example, with 1,000,000 already used today and a price of 200,000, the total
                // is 1,200,000. That exceeds a daily limit of 1,000,000, so the second check below
                // rejects the payment.
                total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(harga);

                // The balance check runs first. With a reported balance of 2,500,000 on package
                // "G", the spendable amount is 500,000, so a 600,000 plan is refused here.
                if(SaldoPengirim_Paket < Double.parseDouble(harga)){
                    Toast.makeText(AsuransiDetailActivity.this, "Your balance is not enough !", Toast.LENGTH_LONG).show();
                }
                else if(total_limitharian > Double.parseDouble(h_batas_c_to_c)){
                    Toast.makeText(AsuransiDetailActivity.this, "You have reached your limit today. If you want to raise your limit, please upgrade your membership. ", Toast.LENGTH_LONG).show();
                }
                else {
                    // Show the transfer confirmation dialog
                    final AlertDialog dialog1 = new AlertDialog.Builder(AsuransiDetailActivity.this)
                            .setView(R.layout.layout_detail_konfirm_transfer)
                            .setTitle("CONFIRMATION")
                            .create();

                    // An AlertDialog built with setView inflates its layout only when shown, so
                    // its views are looked up after show().
                    dialog1.show();

                    TextView textViewDariVA = dialog1.findViewById(R.id.textViewDariVA);
                    TextView textViewVirtualAccountPenerima = dialog1.findViewById(R.id.textViewVirtualAccountPenerima);
                    TextView textViewNamaPenerima = dialog1.findViewById(R.id.textViewNamaPenerima);
                    TextView textViewJumlah = dialog1.findViewById(R.id.textViewJumlah);
                    TextView textViewKeterangan = dialog1.findViewById(R.id.textViewKeterangan);
                    Button buttonBatal = dialog1.findViewById(R.id.buttonBatal);
                    Button buttonTransfer = dialog1.findViewById(R.id.buttonTransfer);

                    // Shows the user's own account number from the account response and the fixed
                    // recipient number.
                    textViewDariVA.setText(vanumberbni);
                    textViewVirtualAccountPenerima.setText(getVABnike);
                    textViewNamaPenerima.setText("EXAMPLE PARTNER");
                    DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance();
                    nf.applyPattern("#,###");
                    textViewJumlah.setText("Rp." + nf.format(Double.parseDouble(harga)));

                    textViewKeterangan.setText(jk_plan+" - "+judul);


                    buttonBatal.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });

                    // Transfer opens the OTP dialog and closes the confirmation dialog right
                    // after.
                    buttonTransfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final AlertDialog dialog = new AlertDialog.Builder(AsuransiDetailActivity.this)
                                    .setView(R.layout.dialog_otp)
                                    .create();

                            dialog.show();

                            ImageButton btClose = dialog.findViewById(R.id.bt_close);
                            TextView pesanDialog = dialog.findViewById(R.id.tvPesanDialog);
                            Button btnWhatsapp = dialog.findViewById(R.id.btnWhatsapp);

                            btClose.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            // Tells the user which number will receive the code.
                            pesanDialog.setText("We will send the OTP code to " + telepon+ ".Use the code for verification");

                            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Form fields for the OTP request: target number, app name,
                                    // message type, empty body, user name and delivery channel
                                    // "wa".
                                    HashMap hashMap = new HashMap();
                                    hashMap.put("nohp", ""+telepon);
                                    hashMap.put("app", "BALIPAY");
                                    hashMap.put("jenis", "OTP");
                                    hashMap.put("isi", "");
                                    hashMap.put("user", ""+name);
                                    hashMap.put("via", "wa");

                                    PostResponseAsyncTask sendOtp = new PostResponseAsyncTask(AsuransiDetailActivity.this, hashMap, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            // The response is expected to be JSON with "status"
                                            // and "message". Any JSON error is only logged, and
                                            // the user stays on this screen.
                                            Log.d(LOG, s);
                                            try {
                                                JSONObject jsonObject = new JSONObject(s.toString());
                                                String status = jsonObject.getString("status");
                                                String message = jsonObject.getString("message");

                                                // A substring test, so any status text containing
                                                // "true" counts as success.
                                                if (status.contains("true")) {
                                                    Intent intent = new Intent(AsuransiDetailActivity.this, AsuransiOTPActivity.class);
                                                    intent.putExtra("KirimJumlah", "" + harga);
                                                    intent.putExtra("KirimVADari", "" + h_vanumber);
                                                    intent.putExtra("KirimVABniDari", "" + h_vanumberbni);
                                                    intent.putExtra("KirimVAKe", "" + getVAke);
                                                    intent.putExtra("KirimVABniKe", "" + getVABnike);
                                                    intent.putExtra("KirimNamaKe", getNamaKe);
                                                    intent.putExtra("KirimKeterangan", jk_plan+" - "+judul);
                                                    // A new random token is generated for each
                                                    // successful OTP request and sent along with the
                                                    // transfer details.
                                                    intent.putExtra("KirimToken", UUID.randomUUID().toString());
                                                    // Also forwards every plan extra received by this
                                                    // screen, so the OTP screen receives the same plan
                                                    // data.
                                                    intent.putExtra("id_services", "" + id_services);
                                                    intent.putExtra("judul", "" + judul);
                                                    intent.putExtra("keterangan", "" + keterangan);
                                                    intent.putExtra("harga", "" + harga);
                                                    intent.putExtra("jk_plan", "" + jk_plan);
                                                    intent.putExtra("slide_poto1", "" + slide_poto1);
                                                    intent.putExtra("slide_poto2", "" + slide_poto2);
                                                    intent.putExtra("slide_poto3", "" + slide_poto3);
                                                    intent.putExtra("slide_poto4", "" + slide_poto4);
                                                    startActivity(intent);
                                                } else {
                                                    Toast.makeText(AsuransiDetailActivity.this, ""+message, Toast.LENGTH_LONG).show();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    // Starts the OTP request and closes the dialog at once.
                                    // Navigation then happens only in processFinish when the
                                    // response arrives.
                                    sendOtp.execute("https://otp.example/otp/api/regis");
                                    dialog.dismiss();
                                }
                            });

                            // Closing the confirmation dialog here leaves only the OTP dialog on
                            // screen.
                            dialog1.dismiss();

                        }
                    });

                }
            }
        });



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Auto-cycling runs only while the activity is visible and is paired with the stop in
        // onStop.
        sliderLayout.startAutoCycle();
    }

    @Override
    protected void onStop() {
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue so no response is delivered to this activity after it is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Open the slide image in an external viewer, typed by its file extension
        Object image = slider.getBundle().get("image");
        // A slide with no "image" entry is ignored.
        if (image == null) {
            return;
        }
        String url_original = "" + image;
        // Takes the extension from the URL and maps it to a MIME type. An unrecognized extension
        // leaves mimetype null, and the view Intent then carries no type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url_original);
        mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("" + slider.getBundle().get("image")), mimetype);
        // With no app able to view the image, the error is only logged and nothing is shown to the
        // user.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int i) {

        // Page changes are only logged.
        Log.d("Slider Demo", "Page Changed: " + i);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Always fills exactly four entries, using the slide extras as they were received. A missing
     * extra becomes a null URL value.
     */
    public void AddImagesUrlOnline(){

        HashMapForURL = new HashMap<String, String>();

        HashMapForURL.put("Slide1", slide_poto1);
        HashMapForURL.put("Slide2", slide_poto2);
        HashMapForURL.put("Slide3", slide_poto3);
        HashMapForURL.put("Slide4", slide_poto4);
    }

    /**
     * First step of the chain. Only its success path, through showJSON, starts the other three
     * requests.
     */
    private void getData() {

        final loadingDialog loadingDialog = new loadingDialog(AsuransiDetailActivity.this);
        loadingDialog.startLoadingDialog();
        // The email is URL-encoded into the query string as the lookup key.
        String url = "http://backend.example/ic/pay-cashless/va_gfa.php?kunci=" + Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismisDialog();
                showJSON(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                Log.e(LOG, "Login Error: " + error.getMessage());

                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before NetworkError. Errors of any other type dismiss the loader without a
                // message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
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
     * Reads the first element of the "result" array. On any JSON error, including an empty array,
     * it returns early, leaving the h_ fields unset and the follow-up requests unsent.
     */
    private void showJSON(String json) {

        vanumber = "";
        vanumberbni = "";
        cifa_paket = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            vanumber = c.getString("vanumber");
            vanumberbni = c.getString("vanumberbni");
            cifa_paket = c.getString("cifa_paket");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        // The copies are made only after parsing succeeded, and the requests below read them.
        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_cifa_paket = cifa_paket;

        // Amount held back from the balance depending on the membership package
        if (h_cifa_paket.equals("S")) {
            h_paketcifacek = "1000000";
        } else if (h_cifa_paket.equals("G")) {
            h_paketcifacek = "2000000";
        } else if (h_cifa_paket.equals("P")) {
            h_paketcifacek = "3000000";
        } else if (h_cifa_paket.equals("ES")) {
            h_paketcifacek = "5000000";
        } else if (h_cifa_paket.equals("EG")) {
            h_paketcifacek = "10000000";
        } else if (h_cifa_paket.equals("EP")) {
            h_paketcifacek = "20000000";
        } else {
            h_paketcifacek = "0";
        }

        Log.d("VA", "" + h_vanumber);
        Log.d("PAKET CIFA", "" + h_cifa_paket);

        // All three requests are queued together and may finish in any order. Each fills its own
        // field independently.
        getData2();

        getDataCekLimit();
        getDataBatasLimit();
    }

    private void getData2() {
        final loadingDialog loadingDialog = new loadingDialog(AsuransiDetailActivity.this);
        loadingDialog.startLoadingDialog();
        // The account number from the account response is added to the query unencoded.
        String url = "https://api-va.example/saldo.php?VI_VANUMBER=" + h_vanumber;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismisDialog();
                showJSON2(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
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
     * Parses the balance and derives the spendable amount. On a JSON error, SaldoPengirim_Paket
     * keeps its previous value, which is null on first load.
     */
    private void showJSON2(String json) {

        SALDO = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            SALDO = c.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        hasil_saldo_pengirim = SALDO;

        // For example, SALDO "3500000" with package "P" holding "3000000" gives 500000.0. A
        // non-numeric SALDO makes parseDouble throw.
        SaldoPengirim_Paket = Double.parseDouble(hasil_saldo_pengirim) - Double.parseDouble(h_paketcifacek);


        Log.d("SALDO", "" + SALDO);
        Log.d("SALDO DIGUNAKAN", "" + SaldoPengirim_Paket);


    }

    private void getDataCekLimit() {
        final loadingDialog loadingDialog = new loadingDialog(AsuransiDetailActivity.this);
        loadingDialog.startLoadingDialog();
        // Looks up today's used limit by the second account number from the account response.
        String url = "https://api-va.example/saldolimit_c_to_c.php?VA=" +h_vanumberbni;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismisDialog();
                showJSON2CekLimit(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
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
     * Stores today's used amount in h_limithari only when the first result's "LIMIT" entry parses.
     */
    private void showJSON2CekLimit(String json) {

        limithari = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            limithari = c.getString("LIMIT");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Read as a number in the pay-button check.
        h_limithari = limithari;
        Log.d("LIMIT HARI", ""+h_limithari);

    }

    private void getDataBatasLimit() {
        final loadingDialog loadingDialog = new loadingDialog(AsuransiDetailActivity.this);
        loadingDialog.startLoadingDialog();
        // The daily limit is looked up by package code, so every user on the same package shares
        // the same limit.
        String url = "http://backend.example/ic/pay-cashless/batas_limit_cifa.php?kunci=" + h_cifa_paket;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingDialog.dismisDialog();
                showJSONBatasLimit(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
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
     * Stores the package's daily limit in h_batas_c_to_c only when the first result's
     * "limit_c_to_c" entry parses.
     */
    private void showJSONBatasLimit(String json) {

        batas_c_to_c = "";

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            batas_c_to_c = c.getString("limit_c_to_c");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Compared against used plus price in the pay-button check.
        h_batas_c_to_c = batas_c_to_c;
        Log.d("BATAS LIMIT", ""+h_batas_c_to_c);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns to the plan list and finishes this screen. Returning true consumes the key,
        // so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, AsuransiActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
