/*
 * Reads a QR code with the camera, takes its trimmed text as the recipient's phone number and
 * looks the recipient up before a transfer. onCreate adds a ZXingScannerView to the layout and
 * reads the bearer token from the session. onResume and onPause start and stop the camera.
 * handleResult passes each non-blank scan to getDataValidasiVa, which posts it with the token. On
 * status 200 it opens TransferVAActivity with the recipient's account numbers, name and phone. The
 * scanner stops its preview after each result, so every path that stays on this screen calls
 * resumeCameraPreview to scan again. An authentication failure clears the whole session and opens
 * LoginActivity.
 */
package com.ic.cashless;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.Result;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.BaseScannerActivity;
import com.ic.balipay.LoginActivity;
import com.ic.balipay.R;
import com.ic.balipay.TransferActivity;
import com.ic.balipay.TransferVAActivity;
import com.ic.widget.loadingDialog;

import java.util.HashMap;
import java.util.Map;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scans the recipient's QR code (the one the home screen shows, which holds the phone number),
 * looks the recipient up like the nickname search of TransferActivity and opens
 * TransferVAActivity with the same four extras.
 */
public class TransferQrcodeActivity extends BaseScannerActivity implements ZXingScannerView.ResultHandler {
    final String LOG = TransferQrcodeActivity.class.getSimpleName();
    /**
     * Built in code in onCreate; its camera runs only between onResume and onPause.
     */
    private ZXingScannerView mScannerView;
    private TextView tv_encode;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Read once in onCreate and sent as the Bearer token of the lookup.
     */
    String token_b;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_transfer_qrcode);
        setupToolbar();

        // The check does not stop onCreate; the retry button restarts this screen with the same
        // intent.
        if (!ConnectivityHelper.isConnectedToNetwork(TransferQrcodeActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(TransferQrcodeActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // The scanner view is created at runtime and placed into content_frame rather than
        // declared in the layout.
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        token_b = pref.getString("token_b", "");

        tv_encode = (TextView) findViewById(R.id.textViewEncode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts so scan results reach handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // A blank result falls through to the delayed resume below. A readable one returns early
        // and leaves resuming the camera to the lookup's listeners.
        if (rawResult == null || rawResult.getText() == null || rawResult.getText().trim().isEmpty()) {
            Toast.makeText(TransferQrcodeActivity.this, "Result Not Found", Toast.LENGTH_LONG).show();
        } else {
            Log.e("handler", rawResult.getText());
            tv_encode.setText(rawResult.getText().trim());
            getDataValidasiVa(rawResult.getText().trim());
            return;
        }
        // Wait 2 seconds before resuming the camera preview.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(TransferQrcodeActivity.this);
            }
        }, 2000);
    }

    /**
     * Sends the scanned phone number where TransferActivity sends a typed nickname and, on
     * success, opens TransferVAActivity for that recipient.
     */
    private void getDataValidasiVa(final String telepon_tujuan) {
        // Shown until one of the two listeners dismisses it.
        final loadingDialog tampilan = new loadingDialog(TransferQrcodeActivity.this);
        tampilan.startLoadingDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.cashless.example/apiapp/api/v1/cashless/check-va-c2c",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "onResponse: " + response);
                        tampilan.dismisDialog();
                        try {
                            JSONObject userJson = new JSONObject(response.toString());

                            String status = userJson.getString("status");
                            String message = userJson.getString("message");

                            // On success every extra defaults to "" when missing, except
                            // telepon_tujuan, which falls back to the scanned text. The camera is
                            // not resumed here, as onPause stops it when TransferVAActivity opens.
                            if (status.contains("200")) {
                                JSONObject data = userJson.getJSONObject("data");

                                Intent intent = new Intent(TransferQrcodeActivity.this, TransferVAActivity.class);
                                intent.putExtra("virtualaccount", data.optString("vanumber", ""));
                                intent.putExtra("virtualaccountbni", data.optString("vanumberbni", ""));
                                intent.putExtra("name", data.optString("name", ""));
                                intent.putExtra("telepon_tujuan", data.optString("telephone_number", telepon_tujuan));
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                // Any other status shows the server message and lets the user scan
                                // again at once.
                                mScannerView.resumeCameraPreview(TransferQrcodeActivity.this);
                            }

                        } catch (JSONException e) {
                            // Missing "status", "message" or "data" keys also throw JSONException
                            // and end here, which re-enables scanning.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                            mScannerView.resumeCameraPreview(TransferQrcodeActivity.this);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is closed and scanning resumed before the error type is
                        // checked, so every error leaves the scanner usable.
                        tampilan.dismisDialog();
                        mScannerView.resumeCameraPreview(TransferQrcodeActivity.this);
                        // NoConnectionError extends NetworkError in Volley, so it must be tested
                        // before the NetworkError branch.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            // Volley reports HTTP 401 and 403 as AuthFailureError; the whole
                            // session file is cleared, including token_b.
                            editor = pref.edit();

                            editor.clear();

                            // commit writes to disk at once, before LoginActivity is started. This
                            // screen is not finished.
                            editor.commit();

                            Intent next = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(next);

                            Toast.makeText(getApplicationContext(),
                                    "Authentication Failure", Toast.LENGTH_LONG).show();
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
                }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The scanned text goes in the nickName field, so the server looks it up the same
                // way as a typed nickname.
                params.put("nickName", "" + telepon_tujuan);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> customHeaders = new HashMap<>();
                customHeaders.put("Authorization", "Bearer " + token_b);

                return customHeaders;
            }
        };

        // 60-second timeout with zero retries, so each scan makes a single lookup attempt.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back returns to TransferActivity and finishes this screen; returning true skips the
            // default back handling.
            Intent intent = new Intent(this, TransferActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
