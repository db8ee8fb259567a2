/*
 * Scans codes through a camera view placed in the layout's content frame, and on each decoded
 * result shows the text, opens a details dialog and posts the text to a server, whose JSON reply
 * fills the dialog's list. The scanner view delivers results to this activity once onResume has
 * registered it as handler and started the camera, and onPause stops the camera again. After a
 * result, scanning picks up again only through resumeCameraPreview: on dialog dismissal when text
 * was found, or after a 2 second delay when it was not. encodeList and adapter are rebuilt from
 * each server reply.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.google.zxing.Result;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.HashMap;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements ZXingScannerView.ResultHandler so the scanner view calls handleResult on this
 * activity with each decoded code.
 */
public class SimpleScannerActivity extends BaseScannerActivity implements ZXingScannerView.ResultHandler {
    final String LOG = SimpleScannerActivity.class.getSimpleName();
    /**
     * Created in onCreate, so it must exist before onResume and onPause, which start and stop its
     * camera.
     */
    private ZXingScannerView mScannerView;

    private TextView tv_encode;
    /**
     * Replaced, not appended to, on every server reply, so it only ever holds the rows for the
     * latest scan.
     */
    private ArrayList<ScanQR> encodeList;
    private FunDapter<ScanQR> adapter;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_simple_scanner);

        setupToolbar();
        ViewGroup contentFrame = findViewById(R.id.content_frame);
        // The scanner view is built in code and added as a child of content_frame rather than
        // declared in the layout.
        mScannerView = new ZXingScannerView(this);
        contentFrame.addView(mScannerView);

        tv_encode = findViewById(R.id.textViewEncode);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before startCamera, and again on every resume, so a decode right
        // after the camera starts has a target.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the camera on pause releases it while the activity is not in the foreground;
        // onResume starts it again.
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(final Result rawResult) {
        Log.e("handler", rawResult.getText());
        Log.e("handler", rawResult.getBarcodeFormat().toString());

        // With no text, only a toast is shown and control falls through to the delayed preview
        // resume below.
        if (rawResult.getText() == null) {
            Toast.makeText(SimpleScannerActivity.this, "Result Not Found", Toast.LENGTH_LONG).show();
        } else {
            // The TextView shows the scanned text and is also where the post data at the txtEncode
            // key reads it back from.
            tv_encode.setText(rawResult.getText());

            AlertDialog dialog = new AlertDialog.Builder(this).setView(R.layout.list_detail_code)
                    .setTitle("INFORMASI SCAN QRCODE")
                    .create();
            // Dismissing the dialog is what resumes the preview on this path, so the next scan
            // only happens after the dialog closes.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
                }
            });
            dialog.show();
            // These lookups come after show() so the views from list_detail_code are in place when
            // searched.
            ListView listViewEncode = dialog.findViewById(R.id.listViewCode);
            Button keluar = dialog.findViewById(R.id.buttonKeluar);
            // The exit button opens MainActivity; it does not dismiss the dialog itself.
            keluar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent keluar = new Intent(SimpleScannerActivity.this, MainActivity.class);
                    startActivity(keluar);
                }
            });

            HashMap<String, String> postData = new HashMap<>();
            postData.put("txtEncode", tv_encode.getText().toString());

            PostResponseAsyncTask getData = new PostResponseAsyncTask(this, postData, new AsyncResponse() {
                @Override
                public void processFinish(String result) {
                    // The reply is parsed as a JSON array into ScanQR objects; each addStringField
                    // below maps one ScanQR field to a TextView id in the layout_detail_code2 row.
                    encodeList = new JsonConverter<ScanQR>().toArrayList(result, ScanQR.class);
                    BindDictionary<ScanQR> dictDetailCode = new BindDictionary<>();

                    dictDetailCode.addStringField(R.id.textViewDo, new StringExtractor<ScanQR>() {
                        @Override
                        public String getStringValue(ScanQR item, int position) {
                            return item.VI_VANUMBER_DO;
                        }
                    });
                    dictDetailCode.addStringField(R.id.textViewTo, new StringExtractor<ScanQR>() {
                        @Override
                        public String getStringValue(ScanQR item, int position) {
                            return item.VI_VANUMBER_TO;
                        }
                    });
                    dictDetailCode.addStringField(R.id.textViewFrom, new StringExtractor<ScanQR>() {
                        @Override
                        public String getStringValue(ScanQR item, int position) {
                            return item.VI_VANUMBER_FROM;
                        }
                    });
                    dictDetailCode.addStringField(R.id.textViewAction, new StringExtractor<ScanQR>() {
                        @Override
                        public String getStringValue(ScanQR item, int position) {
                            return item.ACTION;
                        }
                    });
                    dictDetailCode.addStringField(R.id.textViewDate, new StringExtractor<ScanQR>() {
                        @Override
                        public String getStringValue(ScanQR item, int position) {
                            return item.DATE;
                        }
                    });

                    // The adapter is bound to the list inside the dialog captured from the
                    // enclosing method, so rows appear only once the reply arrives.
                    adapter = new FunDapter<>(SimpleScannerActivity.this, encodeList, R.layout.layout_detail_code2, dictDetailCode);
                    listViewEncode.setAdapter(adapter);
                }
            });
            getData.execute("http://203.0.113.10/RegisterVAphp/post_encode.php");
            // Returning here skips the delayed resume; on this path the preview resumes from the
            // dismiss listener instead.
            return;
        }
        // Wait 2 seconds before resuming the camera preview.
        Handler handler = new Handler();
        // Runs only after a null result, holding the preview for 2000 ms before scanning again.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScannerView.resumeCameraPreview(SimpleScannerActivity.this);
            }
        }, 2000);
    }
}
