/*
 * Home screen shown after login. It reads session values from the SharedPreferences named by
 * R.string.session and fills the balance views from two bearer-authenticated Volley requests
 * queued through AppSingleton. Taps on seven HexagonView tiles and several icons are routed to
 * other screens. The QR icon opens a dialog with a QR code built from the stored phone number, and
 * saveImageQR can save that dialog's layout as a JPEG on external storage. Both requests share one
 * error policy: an auth failure clears the whole session and opens LoginActivity. onCreate must
 * load the preference fields before init, getDataSaldo and getDataDebit, because the headers, body
 * parameters and click handlers read those fields later.
 */
package com.ic.balipay;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ic.ConnectivityHelper;
import com.ic.balipay.newMenu.uinew_MenuBuy;
import com.ic.widget.HexagonView;
import com.ic.widget.loadingDialog;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the HexagonView click callback so init can register the activity itself on every
 * tile, and onClick can tell the tiles apart by view id.
 */
public class MainActivity extends AppCompatActivity implements HexagonView.OnHexagonViewClickListener {
    /**
     * Appended directly to the external storage root path string in saveImageQR, so the leading
     * slash is what separates the two path parts.
     */
    private static final String IMAGE_DIRECTORY = "/balipay";
    final String LOG = "Main";
    /**
     * Bound and given listeners in init; they stay null until init runs.
     */
    HexagonView menu1, menu2, menu3, menu4, menu5, menu6, menu7;
    TextView tvNama, tvSaldoAktif, tvSaldoPoint, tvSaldoKaya, tvSaldoDebit, tv_TambahkanKartuDebit;
    ImageView ivProfil, ivRefresh, ivSaldoCashlessPlus;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Snapshots of session values taken once in onCreate, each defaulting to "" when its key is
     * absent. Click handlers and request parameters read these copies, so later preference changes
     * are not seen until the activity is recreated.
     */
    String token_b, nik, telepon, name, email, statuspin, statusva, vabni, nokartu_bni, rek_bni, image;
    /**
     * Recomputed on every profile tap from the image URL's extension.
     */
    private String mimetype;
    /**
     * Holds the most recently generated QR bitmap; each opening of the QR dialog overwrites it.
     */
    Bitmap bitmapQR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so rotation does not recreate the activity and resend both
        // balance requests.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        // onCreate does not return after this check, so the rest of setup and both requests still
        // run behind the dialog while offline.
        if (!ConnectivityHelper.isConnectedToNetwork(MainActivity.this)) {
            AlertDialog.Builder b = new AlertDialog.Builder(MainActivity.this);
            b.setTitle("ERROR");
            b.setMessage("Check your internet connection and try again ?");
            b.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing before relaunching the same intent swaps this instance for a fresh
                    // one, which repeats the connectivity check.
                    finish();
                    startActivity(getIntent());
                }
            });
            // With cancel disabled, back or an outside tap cannot close the dialog; TRY AGAIN is
            // the only way out.
            b.setCancelable(false);
            b.show();
        }


        // This editor is reused by getDataSaldo's success path. The auth-failure branches replace
        // it with a new one before clearing.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        token_b = pref.getString("token_b", "");
        telepon = pref.getString("telephone_number", "");
        name = pref.getString("name", "");
        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");
        statuspin = pref.getString("status_pin", "");
        statusva = pref.getString("status_vanumber", "");
        vabni = pref.getString("vanumberbni", "");
        // nokartu_bni equal to "0" is the code's marker for no card, both when choosing the
        // visible view and in the debit tap handler. A missing key gives "", not "0", so the debit
        // balance view is shown in that case.
        nokartu_bni = pref.getString("nokartu_bni", "");
        rek_bni = pref.getString("rek_bni", "");
        image = pref.getString("image", "");

        tvNama = (TextView) findViewById(R.id.tvNama);
        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        tvSaldoPoint = (TextView) findViewById(R.id.tvSaldoPoint);
        tvSaldoKaya = (TextView) findViewById(R.id.tvSaldoKaya);
        tvSaldoDebit = (TextView) findViewById(R.id.tvSaldoDebit);
        tv_TambahkanKartuDebit = (TextView) findViewById(R.id.tvTambahkanKartuDebit);

        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        ivSaldoCashlessPlus = (ImageView) findViewById(R.id.ivSaldoCashlessPlus);

        ivProfil = (ImageView) findViewById(R.id.ivProfil);
        ivProfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no stored image URL, a tap does nothing.
                if (image == null || image.isEmpty()) {
                    return;
                }
                String urlString = image;
                // The MIME type comes from the URL's extension: ".../p.jpg" gives "jpg" and then
                // "image/jpeg". A URL without an extension leaves mimetype null, and the intent
                // then carries only the URI with no type.
                String extension = MimeTypeMap.getFileExtensionFromUrl(urlString);
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                Intent it = new Intent(Intent.ACTION_VIEW);
                it.setDataAndType(Uri.parse(image), mimetype);
                startActivity(it);

            }
        });
        ImageView ivHistori = (ImageView) findViewById(R.id.ivHistori);
        ivHistori.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainActivity.this, HistoriActivity.class);
                startActivity(in);
            }
        });

        ImageView ivQrcode = (ImageView) findViewById(R.id.ivQrcode);
        ivQrcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Permissions are requested on each tap, but the dialog opens without waiting for
                // the result. A refused write permission shows up later only as the save-failure
                // toast.
                requestMultiplePermissions();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.DialogFragmentTheme);
                // The layout given to setView is inflated when the dialog is shown, which is why
                // show() comes before the findViewById calls on dialogView.
                final AlertDialog dialogView = dialogBuilder.setView(R.layout.dialog_lihat_qrcode).create();
                dialogView.show();
                final ImageButton bt_dialog_close = (ImageButton) dialogView.findViewById(R.id.bt_close);
                final ImageView ivFoto = (ImageView) dialogView.findViewById(R.id.ivFoto);
                final Button btnSimpan = (Button) dialogView.findViewById(R.id.btnSimpan);
                bt_dialog_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogView.dismiss();
                    }
                });
                final LinearLayout llprint = (LinearLayout) dialogView.findViewById(R.id.llprint);
                TextView tvDialogNama = (TextView) dialogView.findViewById(R.id.tvNama);
                TextView tvDialogVA = (TextView) dialogView.findViewById(R.id.tvVA);
                tvDialogNama.setText(name + "");
                tvDialogVA.setText(telepon + "");

                // UTF-8 lets non-ASCII content encode correctly. A margin of 0 drops the quiet
                // zone, so the modules fill the whole 512x512 matrix.
                Map<EncodeHintType, Object> hintMap = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                hintMap.put(EncodeHintType.MARGIN, 0);

                MultiFormatWriter writer = new MultiFormatWriter();
                try {
                    // The QR payload is telepon, the same value printed in tvDialogVA, not vabni.
                    // A WriterException leaves ivFoto without an image, but the dialog stays
                    // usable.
                    BitMatrix matrix = writer.encode(telepon, BarcodeFormat.QR_CODE, 512, 512, hintMap);
                    BarcodeEncoder encoder = new BarcodeEncoder();
                    bitmapQR = encoder.createBitmap(matrix);
                    ivFoto.setImageBitmap(bitmapQR);
                } catch (WriterException e) {
                    e.printStackTrace();
                }
                btnSimpan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Enabling, destroying, then rebuilding the cache forces a fresh snapshot
                        // of llprint, so a bitmap from an earlier opening is never reused.
                        llprint.setDrawingCacheEnabled(true);
                        llprint.destroyDrawingCache();
                        llprint.buildDrawingCache();
                        // getDrawingCache returns the view's own cached bitmap, which the next
                        // destroyDrawingCache releases. The copy gives saveImageQR an independent
                        // bitmap.
                        Bitmap bmapped = getTransparentBitmapCopy(llprint.getDrawingCache());
                        // saveImageQR signals failure with an empty path, so an empty string
                        // selects the error toast.
                        if (saveImageQR(bmapped).isEmpty()) {
                            Toast.makeText(MainActivity.this, "Gagal menyimpan, periksa izin penyimpanan", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Berhasil , tersimpan di Ponsel Anda !", Toast.LENGTH_LONG).show();
                        }
                        // The dialog closes whether or not the save succeeded.
                        dialogView.dismiss();
                    }
                });
            }
        });
        ivSaldoCashlessPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MainActivity.this, TambahSaldoCashlessActivity.class);
                startActivity(in);
            }
        });

        tvSaldoDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same "0" marker as in onCreate. Here it only shows a hint toast instead of
                // opening the top-up screen.
                if (nokartu_bni.equals("0")) {
                    Toast.makeText(MainActivity.this, "Click Card Number", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Add Debit Balance", Toast.LENGTH_SHORT).show();
                    Intent in2 = new Intent(MainActivity.this, TambahSaldoDebitActivity.class);
                    startActivity(in2);
                }
            }
        });

        ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh starts a new MainActivity, which reruns all of onCreate including both
                // requests. This instance is not finished, so each tap adds one more instance to
                // the back stack.
                Intent in = new Intent(MainActivity.this, MainActivity.class);
                startActivity(in);
            }
        });

        SpannableString content2 = new SpannableString("Add Card");
        // The underline span covers the full text, from 0 to its length, making the label look
        // like a link.
        content2.setSpan(new UnderlineSpan(), 0, content2.length(), 0);
        tv_TambahkanKartuDebit.setText(content2);
        tv_TambahkanKartuDebit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in3 = new Intent(MainActivity.this, TambahNomorDebitActivity.class);
                // Appending "" converts a null name to the text "null" rather than passing null as
                // the extra.
                in3.putExtra("KirimNama", name + "");
                startActivity(in3);
            }
        });
        // init must follow setContentView because it looks up the tile views. The two requests run
        // asynchronously and may complete in either order; they write to different views.
        init();
        getDataSaldo();
        getDataDebit();
        // An empty URL loads the bundled user drawable instead, because Picasso cannot load an
        // empty path.
        if (image == null || image.isEmpty()) {
            Picasso.with(getApplicationContext())
                    .load(R.drawable.user)
                    .into(ivProfil);
        } else {
            Picasso.with(getApplicationContext())
                    .load(image)
                    .into(ivProfil);
        }
        tvNama.setText(name);
        // Exactly one of the two views is shown: the "Add Card" link when the card number is "0",
        // and the debit balance otherwise.
        if (nokartu_bni.equals("0")) {
            tvSaldoDebit.setVisibility(View.GONE);
            tv_TambahkanKartuDebit.setVisibility(View.VISIBLE);
        } else {
            tvSaldoDebit.setVisibility(View.VISIBLE);
            tv_TambahkanKartuDebit.setVisibility(View.GONE);
        }
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory, then writes it to a file named by
     * the current millisecond count (for example 1234567890123.jpg) in the app folder. Returns the
     * absolute path, or "" after an IOException. JPEG has no alpha channel, so transparent pixels
     * are flattened. The mkdirs result is not checked; if the folder cannot be created,
     * createNewFile throws and the method returns "".
     */
    public String saveImageQR(Bitmap myBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File wallpaperDirectory = new File(
                Environment.getExternalStorageDirectory() + IMAGE_DIRECTORY);

        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdirs();
        }

        try {
            File f = new File(wallpaperDirectory, Calendar.getInstance()
                    .getTimeInMillis() + ".jpg");
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            // Registers the new file with the media scanner so gallery apps can list it. The null
            // listener means no completion callback is received.
            MediaScannerConnection.scanFile(this,
                    new String[]{f.getPath()},
                    new String[]{"image/jpeg"}, null);
            fo.close();
            return f.getAbsolutePath();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return "";
    }

    /**
     * Reads every pixel into an int array of width*height entries and writes them into a new
     * ARGB_8888 bitmap, keeping alpha. The result shares nothing with the source. Example: a
     * 600x800 layout needs 480000 ints, about 1.9 MB, on top of the new bitmap.
     */
    private Bitmap getTransparentBitmapCopy(final Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        Bitmap transparentBitmapCopy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        transparentBitmapCopy.setPixels(pixels, 0, width, 0, 0, width, height);
        return transparentBitmapCopy;
    }

    /**
     * Asks Dexter for camera and both storage permissions in one prompt. onSameThread delivers the
     * callbacks on the calling thread. The report checks are called, but their results are not
     * stored or acted on, and the rationale callback does nothing.
     */
    private void requestMultiplePermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        report.areAllPermissionsGranted();
                        report.isAnyPermissionPermanentlyDenied();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // Only Dexter's own request errors reach here, for example a second check
                        // started while one is still pending.
                        Toast.makeText(getApplicationContext(), "Some Error! ", Toast.LENGTH_SHORT).show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Called through HexagonView's listener for the seven tiles registered in init. menu4 and
     * menu5 show only a toast and open nothing.
     */
    @Override
    public void onClick(View v) {
        Log.d(LOG, "onClick()");
        switch (v.getId()) {
            case R.id.menu1:
                Toast.makeText(MainActivity.this, "Transfer", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, Menu1cActivity.class));
                break;
            case R.id.menu2:
                Toast.makeText(MainActivity.this, "Buy", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, uinew_MenuBuy.class));
                break;
            case R.id.menu3:
                Toast.makeText(MainActivity.this, "Pay", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, Menu2cActivity.class));
                break;
            case R.id.menu4:
                Toast.makeText(MainActivity.this, "BaliPay", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu5:
                Toast.makeText(MainActivity.this, "Coming soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu6:
                Toast.makeText(MainActivity.this, "Merchants", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, Menu6cActivity.class));
                break;
            case R.id.menu7:
                Toast.makeText(MainActivity.this, "BaliPay Account", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(MainActivity.this, ProfilUser.class));
                break;
        }
    }

    /**
     * Binds the seven tiles from the current layout and registers this activity as each tile's
     * listener.
     */
    private void init() {
        Log.d(LOG, "init()");
        menu1 = (HexagonView) findViewById(R.id.menu1);
        menu2 = (HexagonView) findViewById(R.id.menu2);
        menu3 = (HexagonView) findViewById(R.id.menu3);
        menu4 = (HexagonView) findViewById(R.id.menu4);
        menu5 = (HexagonView) findViewById(R.id.menu5);
        menu6 = (HexagonView) findViewById(R.id.menu6);
        menu7 = (HexagonView) findViewById(R.id.menu7);

        menu1.setOnHexagonClickListener(this);
        menu2.setOnHexagonClickListener(this);
        menu3.setOnHexagonClickListener(this);
        menu4.setOnHexagonClickListener(this);
        menu5.setOnHexagonClickListener(this);
        menu6.setOnHexagonClickListener(this);
        menu7.setOnHexagonClickListener(this);
    }

    /**
     * POSTs the form parameters va_bni, rek_bni and no_kartu_bni with the bearer header. On a 200
     * status it shows data.saldo in tvSaldoDebit. It shows no loading dialog, unlike getDataSaldo.
     */
    private void getDataDebit() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apiweb.example/apiservice/api/v1/cashless/total",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Res Total: ", response.toString());
                        try {
                            JSONObject jsonRoot = new JSONObject(response.toString());
                            String status = jsonRoot.getString("status");
                            String message = jsonRoot.getString("message");

                            // contains rather than equals, so any status text containing "200"
                            // counts as success. Any other status shows the server's message.
                            if (status.contains("200")) {
                                // The response is parsed a second time here; the result holds the
                                // same content as jsonRoot.
                                JSONObject ObjData = new JSONObject(response);
                                JSONObject dataObject = ObjData.getJSONObject("data");
                                // A missing saldo gives "", and parseDouble then throws a
                                // NumberFormatException. The catch below swallows it and leaves
                                // tvSaldoDebit unchanged.
                                String Saldo = dataObject.optString("saldo", "");

                                // Grouping follows the device's default locale. With the "#,###"
                                // pattern, 1500000 becomes "Rp.1,500,000" where commas group
                                // digits, or "Rp.1.500.000" under an Indonesian locale. Fractions
                                // are dropped by rounding.
                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                                formatter.applyPattern("#,###");
                                tvSaldoDebit.setText("Rp." + formatter.format(Double.parseDouble(Saldo)));

                            } else {
                                Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(LOG, "Login Error: " + error.getMessage());
                        // Volley's NoConnectionError extends NetworkError, so it must be tested
                        // before the NetworkError branch or it would get the generic network
                        // message.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            // commit writes synchronously, so the whole session, including
                            // token_b, is gone before LoginActivity starts. This activity itself
                            // is not finished.
                            editor = pref.edit();
                            editor.clear();
                            editor.commit();
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // An empty stored token still sends the header, as "Bearer " with nothing after
                // it.
                params.put("Authorization", "Bearer " + token_b);
                // Only the header names are logged, not the token value.
                Log.i("LOG", "customHeaders: " + params.keySet());
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("va_bni", vabni + "");
                params.put("rek_bni", rek_bni + "");
                params.put("no_kartu_bni", nokartu_bni + "");
                return params;
            }
        };
        // 60-second timeout and zero retries, so a slow POST is not sent again. The backoff
        // multiplier has no effect with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Both balance requests are queued under the same tag.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * GETs the account balances with the bearer header, showing a loading dialog until a response
     * or error arrives. On success it saves the VA and fee fields to preferences and shows the
     * active and kaya balances. Parsed fields that are neither stored nor displayed are discarded.
     */
    private void getDataSaldo() {
        final loadingDialog loadingDialog = new loadingDialog(MainActivity.this);
        loadingDialog.startLoadingDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://apiweb.example/apiservice/api/v1/user/belence-account",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());
                        try {
                            JSONObject jsonRoot = new JSONObject(response.toString());
                            String status = jsonRoot.getString("status");
                            String message = jsonRoot.getString("message");

                            if (status.contains("200")) {
                                JSONObject ObjData = new JSONObject(response);
                                JSONObject dataObject = ObjData.getJSONObject("data");
                                String Saldo = dataObject.optString("saldo", "");
                                String SaldoActive = dataObject.optString("saldo_active", "");
                                String SaldoPasive = dataObject.optString("saldo_pasif", "");
                                String SaldoKaya = dataObject.optString("kaya", "");
                                String SaldoPoint = dataObject.optString("poin", "");
                                String SaldoAndaru = dataObject.optString("andaru", "");
                                String SaldoBni = dataObject.optString("bni", "");
                                String SaldoBca = dataObject.optString("bca", "");
                                String Saldopermata = dataObject.optString("permata", "");
                                String Saldobri = dataObject.optString("bri", "");
                                String Biayavabca = dataObject.optString("biaya_va_bca", "");
                                String Biayavapermata = dataObject.optString("biaya_va_permata", "");
                                String Biayavabri = dataObject.optString("biaya_va_bri", "");
                                String Biayatrbca = dataObject.optString("biaya_tr_bca", "");
                                String Biayatrlain = dataObject.optString("biaya_tr_lain", "");
                                // The saved keys get a va_ prefix, and absent fields are stored as
                                // "". apply writes asynchronously, while the values take effect in
                                // memory at once.
                                editor.putString("va_bca", SaldoBca + "");
                                editor.putString("va_permata", Saldopermata + "");
                                editor.putString("va_bri", Saldobri + "");
                                editor.putString("va_biayavabca", Biayavabca + "");
                                editor.putString("va_biayavapermata", Biayavapermata + "");
                                editor.putString("va_biayavabri", Biayavabri + "");
                                editor.putString("va_biayatrbca", Biayatrbca + "");
                                editor.putString("va_biayatrlain", Biayatrlain + "");
                                editor.apply();

                                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                                formatter.applyPattern("#,###");
                                // An empty saldo_active makes parseDouble throw. Because the kaya
                                // update comes after this line, tvSaldoKaya is then left unchanged
                                // too.
                                tvSaldoAktif.setText("Rp." + formatter.format(Double.parseDouble(SaldoActive)));
                                // org.json's optString returns the text "null" for a JSON null, so
                                // a null kaya is shown as 0 rather than failing to parse.
                                if (SaldoKaya.equals("null")) {
                                    SaldoKaya = "0";
                                }

                                // The kaya amount uses the same grouping as the active balance but
                                // has no "Rp." prefix.
                                tvSaldoKaya.setText(formatter.format(Double.parseDouble(SaldoKaya)) + "");
                            } else {
                                Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the dialog closes on success, on a non-200
                        // status and on a parse failure alike.
                        loadingDialog.dismisDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed before the branches, so every error type, including ones no
                        // branch matches, closes the loading dialog.
                        loadingDialog.dismisDialog();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            editor = pref.edit();
                            editor.clear();
                            editor.commit();
                            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(i);
                            Toast.makeText(getApplicationContext(), "Authentication Failure", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + token_b);
                Log.i("LOG", "customHeaders: " + params.keySet());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Back opens LoginActivity and finishes this screen. Returning true consumes the key
     * so the default back behaviour does not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //////  keyCode : BACK //////
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return true;
        }
        // Keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }


}
