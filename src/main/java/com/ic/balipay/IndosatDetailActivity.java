/*
 * Shows one service package's details and lets the signed-in user pay for it from their balance
 * after an OTP step. onCreate reads the package from intent extras and renders its number, title,
 * formatted price, HTML description and an image slider. It then calls getData, whose handler
 * showJSON starts three parallel requests: balance (getData2), amount already counted today
 * (getDataCekLimit) and the daily cap for the user's package (getDataBatasLimit). Their handlers
 * fill the fields the send button checks before a confirmation dialog, and confirming leads to an
 * OTP dialog that hands the transfer to the OTP entry activity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ActivityNotFoundException;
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
import com.android.volley.DefaultRetryPolicy;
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

public class IndosatDetailActivity extends AppCompatActivity implements

        BaseSliderView.OnSliderClickListener,
        ViewPagerEx.OnPageChangeListener{

    /**
     * Tag for this screen's log lines; the slider page callback and the JSON handlers log under
     * their own literal tags instead.
     */
    final String LOG = IndosatDetailActivity.class.getSimpleName();

    private RichEditor mEditor;
    private TextView tvNomor,tvJudul,tvHarga;
    /**
     * Package fields copied from the intent extras in onCreate. They are forwarded unchanged to
     * the OTP activity, so the next screen receives the same package data this one was opened
     * with.
     */
    private String id_services,judul,keterangan,harga,nomor,slide_poto1,slide_poto2,slide_poto3,slide_poto4;

    SliderLayout sliderLayout;
    HashMap<String, String> HashMapForURL;

    SharedPreferences pref;

    /**
     * Each request method opens its own dialog, and none of them can be cancelled by the user, so
     * each one stays up until its own Volley callback dismisses it.
     */
    private ProgressDialog loading,loading2,loadingCekLimit, loadingBatasLimit;

    String today;

    /**
     * Account values from the first request. cifa_paket is the package code, and h_paketcifacek is
     * the amount held back from the balance for that code, kept as a string.
     */
    String cifa_paket,h_cifa_paket,email,telepon,name,vanumber,vanumberbni,h_paketcifacek;

    /**
     * Fixed destination values. They are shown in the confirmation dialog and passed to the OTP
     * activity as the receiving account and name.
     */
    String getVAke = "8687888123888888";
    String getNamaKe = "SAMPLE MERCHANT";
    String getVABnike = "9882478823888888";

    /**
     * The h_ copies are set only after a response parses, so they stay null until the matching
     * request has succeeded.
     */
    String h_vanumberbni,h_vanumber,hasil_saldo_pengirim,SALDO;
    /**
     * Usable balance, meaning the fetched balance minus the package's held-back amount. It stays
     * null until showJSON2 succeeds, and the send button refuses to act while it is null.
     */
    Double SaldoPengirim_Paket;

    /**
     * h_limithari holds the LIMIT value from the limit-check request. total_limitharian is that
     * value plus the price, computed on each send press.
     */
    String limithari,h_limithari;
    double total_limitharian;

    /**
     * Daily cap for the user's package code, as returned by the cap request. The send button
     * compares it against total_limitharian.
     */
    String batas_c_to_c,h_batas_c_to_c;
    private String mimetype;

    /**
     * Runs the whole setup in order: views, connectivity check, session values, extras, slider and
     * then the account requests. A missing extras bundle sends the user back before any network
     * work starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Disable orientasi landscape
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_indosat_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar arrow starts the upstream activity as a new launch without finishing this
        // one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndosatDetailActivity.this, IndosatActivity.class);
                startActivity(intent);
            }
        });

        // Only warns when there is no network; it does not stop the rest of onCreate. The requests
        // below are still queued, and their error listeners report the failure.
        if(ConnectivityHelper.isConnectedToNetwork(IndosatDetailActivity.this)){
            Log.d(LOG, "connected: ");
        }
        else{
            //membuat dialog menggunakan class AlertDialog
            AlertDialog.Builder dialog = new AlertDialog.Builder(IndosatDetailActivity.this);
            dialog.setTitle("ERROR");
            dialog.setMessage("Check your internet connection and try again ?");
            dialog.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //memuat ulang halaman ini

                    finish();
                    startActivity(getIntent());

                }
            });
            dialog.setCancelable(false);
            dialog.show();
        }

        // Session values used later. email keys the first account request, while telepon and name
        // go into the OTP request. The phone is read from "telephone_number" even though the log
        // line above prints the "telepon" key.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG,pref.getString("telepon", ""));
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number","");
        name = pref.getString("name","");

        tvNomor = (TextView) findViewById(R.id.tvNomor);
        tvJudul = (TextView) findViewById(R.id.tvJudul);
        tvHarga = (TextView) findViewById(R.id.tvHarga);

        mEditor = (RichEditor) findViewById(R.id.editor);


        sliderLayout = (SliderLayout) findViewById(R.id.slider);
        Button btnKirim = (Button) findViewById(R.id.btnKirim);

        Bundle bundle = getIntent().getExtras();
        // Every extra is cast to String, so each one is expected to have been put as a string by
        // the caller.
        if (bundle != null) {
            id_services = (String) bundle.get("id_services");
            judul = (String) bundle.get("judul");
            keterangan = (String) bundle.get("keterangan");
            harga = (String) bundle.get("harga");
            nomor = (String) bundle.get("nomor");
            slide_poto1 = (String) bundle.get("slide_poto1");
            slide_poto2 = (String) bundle.get("slide_poto2");
            slide_poto3 = (String) bundle.get("slide_poto3");
            slide_poto4 = (String) bundle.get("slide_poto4");

            tvNomor.setText(""+nomor);
            tvJudul.setText(""+judul);

            // Formats the price with grouping and no decimals, so "25000" becomes "25,000" under a
            // comma-grouping locale. harga must be a numeric string, or parseDouble throws here.
            DecimalFormat mf = (DecimalFormat) NumberFormat.getInstance();
            mf.applyPattern("#,###");
            tvHarga.setText("Rp. " + mf.format(Double.parseDouble(harga)));

            mEditor.setInputEnabled(false);
            // The description is treated as HTML and shown read-only, because input was disabled
            // on the line above.
            mEditor.setHtml(keterangan);

        }
        else {
            Toast.makeText(IndosatDetailActivity.this, "Fail, See Indosat Details", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(IndosatDetailActivity.this, IndosatActivity.class));
            finish();
            return;
        }

        // today is filled here, but no code in this class reads it afterwards.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        String currentDateandTime = sdf.format(date);
        today = currentDateandTime;

        // Starts the asynchronous account chain and returns at once. The send button is wired
        // below before any response can arrive, which is why it guards against the fields still
        // being unloaded.
        getData();

        // Must run after the extras are read, because the map is built from the slide_poto fields.
        AddImagesUrlOnline();

        // HashMap does not keep insertion order, so slides are added in the map's iteration order,
        // not necessarily Slide1 to Slide4. The key doubles as the slide caption.
        for (String name : HashMapForURL.keySet()) {

            TextSliderView textSliderView = new TextSliderView(this);

            // configure the slide
            textSliderView
                    .description(name)
                    .image(HashMapForURL.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(this);

            //add your extra information
            textSliderView.bundle(new Bundle());

            // The bundle carries the image URL so that onSliderClick can open it later without
            // looking it up in the map again.
            textSliderView.getBundle()
                    .putString("extra", name);

            textSliderView.getBundle()
                    .putString("image", HashMapForURL.get(name));

            sliderLayout.addSlider(textSliderView);
        }

        sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        // Sets three seconds per slide; the auto-cycle itself is started in onStart and stopped in
        // onStop.
        sliderLayout.setDuration(3000);
        sliderLayout.addOnPageChangeListener(this);

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three loaded values must be present. Any failed or pending request leaves
                // its field null, so the user gets a retry message instead of a parse on null.
                if (SaldoPengirim_Paket == null || h_limithari == null || h_limithari.isEmpty()
                        || h_batas_c_to_c == null || h_batas_c_to_c.isEmpty()) {
                    Toast.makeText(IndosatDetailActivity.this, "Account data is not available yet, please try again", Toast.LENGTH_LONG).show();
                    return;
                }
                // Example: 300000 already counted plus a price of 100000 gives 400000. Against a
                // cap of 1000000 this passes, while against 350000 it triggers the limit message.
                total_limitharian = Double.parseDouble(h_limithari) + Double.parseDouble(harga);

                // Balance is checked before the limit. Example: a balance of 2500000 with package
                // "G" leaves 500000 usable, so a price of 600000 is rejected here.
                if(SaldoPengirim_Paket < Double.parseDouble(harga)){

                    //Memberitahukan bahwa saldo tidak cukup

                    Toast.makeText(IndosatDetailActivity.this, "Your balance is not enough !", Toast.LENGTH_LONG).show();

                }
                else if (total_limitharian > Double.parseDouble(h_batas_c_to_c)) {

                    //Memberitahukan bahwa limit sudah melebihi limit harian

                    Toast.makeText(IndosatDetailActivity.this, "You have reached your limit today. If you want to raise your limit, please upgrade your membership. ", Toast.LENGTH_LONG).show();

                }
                else{

                    // The dialog is shown before its views are looked up, because findViewById on
                    // an AlertDialog returns the custom layout's views only after show() has
                    // inflated them.
                    AlertDialog dialogVA = new AlertDialog.Builder(IndosatDetailActivity.this)
                            .setView(R.layout.layout_detail_konfirm_transfer)
                            .setTitle("CONFIRMATION")
                            .create();
                    dialogVA.show();

                    TextView textDari = (TextView) dialogVA.findViewById(R.id.textViewDariVA);
                    TextView textVaPenerima = (TextView) dialogVA.findViewById(R.id.textViewVirtualAccountPenerima);
                    TextView textNamaPenerima = (TextView) dialogVA.findViewById(R.id.textViewNamaPenerima);
                    TextView textJumlah = (TextView) dialogVA.findViewById(R.id.textViewJumlah);
                    TextView textKeterangan = (TextView) dialogVA.findViewById(R.id.textViewKeterangan);
                    Button buttonBatal = (Button) dialogVA.findViewById(R.id.buttonBatal);
                    Button buttonTransfer = (Button) dialogVA.findViewById(R.id.buttonTransfer);

                    // Shows the user's own account from vanumberbni as the source, alongside the
                    // fixed destination fields.
                    textDari.setText(vanumberbni);
                    textVaPenerima.setText(getVABnike);
                    textNamaPenerima.setText("SAMPLE MERCHANT");

                    DecimalFormat mf = (DecimalFormat) NumberFormat.getInstance();
                    mf.applyPattern("#,###");
                    textJumlah.setText("Rp." + mf.format(Double.parseDouble(harga)));

                    textKeterangan.setText(nomor + " - " + judul);

                    buttonBatal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialogVA.dismiss();
                        }
                    });

                    buttonTransfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //Dialog OTP
                            final AlertDialog dialog1 = new AlertDialog.Builder(IndosatDetailActivity.this).setView(R.layout.dialog_otp).create();
                            dialog1.show();

                            ImageButton btnCancel = (ImageButton) dialog1.findViewById(R.id.bt_close);
                            btnCancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog1.dismiss();

                                }
                            });

                            TextView textError = (TextView) dialog1.findViewById(R.id.tvPesanDialog);
                            textError.setText("We will send the OTP code to " + telepon + ".Use the code for verification");

                            Button buttonSMS = (Button) dialog1.findViewById(R.id.btnWhatsapp);

                            // Builds the OTP request form. The phone and user fields come from the
                            // session values read in onCreate, and "isi" is sent empty.
                            buttonSMS.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    //Meminta pengiriman kode otp.

                                    HashMap<String, String> nilai = new HashMap<>();
                                    // Mengirimkan phone number dan type otp
                                    nilai.put("nohp", ""+telepon);
                                    nilai.put("app", "BALIPAY");
                                    nilai.put("jenis", "OTP");
                                    nilai.put("isi", "");
                                    nilai.put("user", ""+name);
                                    nilai.put("via", "wa");

                                    PostResponseAsyncTask task = new PostResponseAsyncTask( IndosatDetailActivity.this, nilai, new AsyncResponse() {

                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);
                                            try {
                                                JSONObject jsonObject = new JSONObject(s.toString());
                                                String status = jsonObject.getString("status");
                                                String message   = jsonObject.getString("message");
                                                if(status.contains("true")){

                                                    //Langsung dialihkan ke halaman memasukan otp

                                                    Intent i = new Intent(IndosatDetailActivity.this, IndosatOTPActivity.class);
                                                    i.putExtra("KirimJumlah", ""+harga);
                                                    i.putExtra("KirimVADari", ""+h_vanumber);
                                                    i.putExtra("KirimVABniDari", ""+h_vanumberbni);
                                                    i.putExtra("KirimVAKe", ""+getVAke);
                                                    i.putExtra("KirimVABniKe", ""+getVABnike);
                                                    i.putExtra("KirimNamaKe", getNamaKe);
                                                    i.putExtra("KirimKeterangan", nomor + " - " + judul);
                                                    // A new random token is made for each successful OTP
                                                    // request and passed with the transfer, so every
                                                    // attempt carries a different value.
                                                    i.putExtra("KirimToken", UUID.randomUUID().toString());
                                                    // Passes the package extras under the same keys
                                                    // onCreate reads, so another activity can reopen
                                                    // this screen with the same data.
                                                    i.putExtra("id_services", ""+id_services);
                                                    i.putExtra("judul", ""+judul);
                                                    i.putExtra("keterangan", ""+keterangan);
                                                    i.putExtra("harga",""+harga);
                                                    i.putExtra("nomor",""+nomor);
                                                    i.putExtra("slide_poto1",""+slide_poto1);
                                                    i.putExtra("slide_poto2",""+slide_poto2);
                                                    i.putExtra("slide_poto3",""+slide_poto3);
                                                    i.putExtra("slide_poto4",""+slide_poto4);
                                                    startActivity(i);

                                                }else {
                                                    Toast.makeText(IndosatDetailActivity.this, ""+message, Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    task.execute("https://otp.example/otp/api/regis");
                                    // Closes the OTP dialog right after queuing the request,
                                    // without waiting for the response. The result then arrives as
                                    // either a new activity or a toast.
                                    dialog1.dismiss();
                                }
                            });
                        }
                    });
                }

            }
        });
    }

    /**
     * Pairs with onStop, so the slider only auto-advances while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sliderLayout.startAutoCycle();
    }

    protected void onStop() {
        sliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {


        String extension = MimeTypeMap.getFileExtensionFromUrl(""+slider.getBundle().get("image"));
        mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent i = new Intent(Intent.ACTION_VIEW);

        i.setDataAndType(
                Uri.parse(""+slider.getBundle().get("image")),
                mimetype);

        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Only logs the new page index; page changes have no other effect.
     */
    @Override
    public void onPageSelected(int position) {

        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Rebuilds the map on each call. Keys Slide1 to Slide4 always exist, but a missing extra
     * leaves its value null.
     */
    public void AddImagesUrlOnline(){

        HashMapForURL = new HashMap<>();

        HashMapForURL.put("Slide1", slide_poto1);
        HashMapForURL.put("Slide2", slide_poto2);
        HashMapForURL.put("Slide3", slide_poto3);
        HashMapForURL.put("Slide4", slide_poto4);

    }

    /**
     * First step of the account chain. The email is URI-encoded into the query, and the request
     * uses Volley's default retry policy. On error, only a toast is shown and the later requests
     * never start.
     */
    private void getData() {
        loading = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "http://app.example/ic/cashless/va_gfa.php?kunci="+ Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Timeout and no-connection are tested first because NoConnectionError is a
                // subclass of NetworkError and would otherwise fall into that branch.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }
            }
        });

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Resets the three values before parsing so a failed parse cannot leave values from an earlier
     * call. Only the first element of "result" is read, and an empty array throws JSONException.
     */
    private void showJSON(String json) {
        vanumber = "";
        vanumberbni = "";
        cifa_paket = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            cifa_paket = collegeData.getString("cifa_paket");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to load account data, please try again", Toast.LENGTH_LONG).show();
            // Returning here skips all three follow-up requests, so every field the send button
            // needs stays null.
            return;
        }

        h_vanumber = vanumber;
        h_vanumberbni = vanumberbni;
        h_cifa_paket = cifa_paket;

        // Maps the package code to the amount held back from the balance; for example "G" gives
        // 2000000. Any other code, including an empty one, gives "0", which means nothing is held
        // back.
        if(h_cifa_paket.equals("S")) h_paketcifacek = "1000000";
        else if(cifa_paket.equals("G")) h_paketcifacek = "2000000";
        else if(cifa_paket.equals("P")) h_paketcifacek = "3000000";
        else if(cifa_paket.equals("ES")) h_paketcifacek = "5000000";
        else if(cifa_paket.equals("EG")) h_paketcifacek = "10000000";
        else if(cifa_paket.equals("EP")) h_paketcifacek = "20000000";
        else h_paketcifacek = "0";

        Log.d("VA", ""+h_vanumber);
        Log.d("PAKET CIFA", ""+h_cifa_paket);


        // The three requests are queued together and may finish in any order. Each handler fills
        // only its own field, so no order between them is needed.
        getData2();
        getDataCekLimit();
        getDataBatasLimit();

    }

    /**
     * Needs h_vanumber, so it must run only after showJSON has set it.
     */
    private void getData2() {
        loading2 = ProgressDialog.show(this, "Please wait", "......", false, false);

        String tag_json_obj = "tag_json_obj";
        String url = "https://api-va.example/saldo.php?VI_VANUMBER="+h_vanumber;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading2.dismiss();
                showJSON2(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading2.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, //nilai time out nya berapa?
                0, //berapa banyak pengulangan (retry) kalau timeout?
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //pengganda waktu timeout utk berapa kali ganti retry utk backoff multiplier nya di kasi 1 biar gak berubah
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Clears SALDO first so a failed parse leaves it blank rather than holding an older value.
     */
    private void showJSON2(String json) {

        SALDO = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            SALDO = collegeData.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to load balance, please try again", Toast.LENGTH_LONG).show();
            return;
        }

        hasil_saldo_pengirim = SALDO;
        // Usable balance is the raw balance minus the package hold. Example: a SALDO of "2500000"
        // with h_paketcifacek "2000000" gives 500000.0. SALDO must be numeric, or parseDouble
        // throws here.
        SaldoPengirim_Paket = Double.parseDouble(hasil_saldo_pengirim) - Double.parseDouble(h_paketcifacek);

        Log.d("SALDO", ""+SALDO);
        Log.d("SALDO DIGUNAKAN", ""+SaldoPengirim_Paket);

    }

    /**
     * Keyed by the second account number, h_vanumberbni, rather than h_vanumber. It uses the same
     * 60 second, no-retry policy as the balance request.
     */
    private void getDataCekLimit() {
        loadingCekLimit = ProgressDialog.show(this, "Please wait", "......", false, false);

        String tag_json_obj = "tag_json_obj";
        String url = "https://api-va.example/saldolimit_c_to_c.php?VA="+h_vanumberbni;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingCekLimit.dismiss();
                showJSON2CekLimit(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingCekLimit.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }
            }
        });

        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, //nilai time out nya berapa?
                0, //berapa banyak pengulangan (retry) kalau timeout?
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)); //pengganda waktu timeout utk berapa kali ganti retry utk backoff multiplier nya di kasi 1 biar gak berubah
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Stores the LIMIT string as is; it is parsed only when the send button adds the price to it.
     */
    private void showJSON2CekLimit(String json) {

        limithari = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            limithari = collegeData.getString("LIMIT");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to load limit, please try again", Toast.LENGTH_LONG).show();
            return;
        }

        h_limithari = limithari;

        Log.d("LIMIT HARI", ""+h_limithari);

    }

    /**
     * Queries the cap by the package code itself, not by the amount mapped from it, using Volley's
     * default retry policy.
     */
    private void getDataBatasLimit() {
        loadingBatasLimit = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "http://app.example/ic/cashless/batas_limit_cifa.php?kunci="+h_cifa_paket;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingBatasLimit.dismiss();
                showJSONBatasLimit(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingBatasLimit.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Error indicating that there was an Authentication Failure while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }
            }
        });

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * A failed parse leaves h_batas_c_to_c null, so the send button keeps refusing to proceed.
     */
    private void showJSONBatasLimit(String json) {

        batas_c_to_c = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            batas_c_to_c = collegeData.getString("limit_c_to_c");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Failed to load limit, please try again", Toast.LENGTH_LONG).show();
            return;
        }

        h_batas_c_to_c = batas_c_to_c;

        Log.d("BATAS LIMIT", ""+h_batas_c_to_c);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == event.KEYCODE_BACK) {
            startActivity(new Intent(IndosatDetailActivity.this, IndosatActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
