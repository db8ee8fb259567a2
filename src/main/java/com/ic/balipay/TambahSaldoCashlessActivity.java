/*
 * Shows the user's active balance and offers several ways to top up the wallet. On creation it
 * reads the logged-in user's details from the session preferences, starts a balance request whose
 * response fills tvSaldoAktif and writes account numbers and fees back into the same preferences,
 * then wires one click listener per top-up tile. Three tiles only open their detail screens. The
 * other two open a dialog where the user picks a preset amount or types one, then run three POST
 * requests in a chain: a customer lookup keyed by vabni, a top-up registration carrying the
 * amount, and a send request whose returned link is saved as url_cc before a follow-up screen
 * opens. The fields jml and sts_jml hold the pending amount and selection mode, and both dialogs
 * share them.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.cashless.CashlessStatusKartuKreditTopupActivity;
import com.ic.cashless.CashlessTopUpKartuKreditWebActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TambahSaldoCashlessActivity extends AppCompatActivity{
    /**
     * Log tag set to the simple class name, so log lines from this screen can be filtered by it.
     */
    final String LOG= TambahSaldoCashlessActivity.class.getSimpleName();
    /**
     * Session preferences opened in onCreate. Every read of user details and every write made here
     * (fee keys, url_cc, status_cc) goes through this file and the single editor below.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * User details copied from the session preferences once in onCreate, each defaulting to an
     * empty string when its key is absent. SaldoAktif is filled by the balance response in
     * getDataSaldo instead. vabni is the account value sent to both the balance request and the
     * customer lookup.
     */
    String userid, SaldoAktif, keamanancashless, va, vabni, email, name, nik, telepon;
    /**
     * tvSaldoAktif shows the formatted active balance once the balance request succeeds. tvVANama
     * shows the name stored in the session, not a value from the balance response.
     */
    TextView tvSaldoAktif, tvVANama;
    /**
     * Progress dialog shown while the balance request runs. It is held as a field so that both
     * Volley callbacks can dismiss it.
     */
    private ProgressDialog loading2;


    /**
     * Pending top-up amount as a digit string in rupiah. A preset tile sets it, and the Lanjut
     * button replaces it with the typed text when sts_jml is "iya"; it is then sent as nominal and
     * parsed for the minimum check. It starts as "0", which Lanjut treats like an empty value, so
     * pressing Lanjut before choosing anything shows the amount prompt. Because it is a field that
     * a dialog does not reset when it opens, a preset chosen in one dialog is still set when the
     * other dialog opens.
     */
    String jml = "0";
    /**
     * Custom-amount flag: "iya" after the Lain tile is tapped and "tidak" after any preset tile.
     * Only "iya" makes the Lanjut button read etJumlah.
     */
    String sts_jml = "tidak";

    /**
     * Views of whichever top-up dialog was opened last. Both dialog listeners reassign these
     * fields after show(), and the tile listeners reach the views through the fields rather than
     * through locals.
     */
    private RelativeLayout rl100rb, rl500rb, rl1Jt, rl5Jt, rlLain;
    /**
     * Check marks for the amount tiles. A tile tap shows its own mark and hides the others, so at
     * most one mark is visible after any tap.
     */
    private ImageView img100rb, img500rb, img1Jt, img5Jt, imgLain;
    /**
     * Wrapper around etJumlah. It becomes visible when the Lain tile is tapped and is hidden again
     * by any preset tile.
     */
    TextInputLayout input_layout_jumlah;
    EditText etJumlah;

    /**
     * Builds the screen in three steps: it reads the session, starts the balance fetch, then
     * attaches the tile listeners. The fetch is asynchronous, so the listeners are attached while
     * it is still running and the tiles can be tapped before the balance appears.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tambah_saldo_cashless);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show up button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The preferences file name comes from a string resource. Any code that opens the file
        // with the same resource name in private mode reads and writes the same keys used here.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email","");
        name = pref.getString("name","");
        va = pref.getString("va","");
        vabni = pref.getString("vanumberbni","");
        userid = pref.getString("userid", "");
        telepon = pref.getString("telephone_number", "");
        keamanancashless = pref.getString("keamanan_vanumber", "");
        nik = pref.getString("identity_card", "");

        tvSaldoAktif = (TextView) findViewById(R.id.tvSaldoAktif);
        tvVANama = (TextView) findViewById(R.id.tvVANama);
        tvVANama.setText(name);

        // These casts are unchecked, so each id must name a RelativeLayout in
        // activity_tambah_saldo_cashless. A missing id makes findViewById return null, and
        // setOnClickListener below then throws.
        RelativeLayout layoutBCA = (RelativeLayout) findViewById(R.id.idBCA);
        RelativeLayout layoutBRI = (RelativeLayout) findViewById(R.id.idBRI);
        RelativeLayout layoutPermata = (RelativeLayout) findViewById(R.id.idPermata);
        RelativeLayout layoutAlfamart = (RelativeLayout) findViewById(R.id.idAlfamart);

        //TAMBAHAN KARTU KREDIT
        RelativeLayout layoutKK = (RelativeLayout) findViewById(R.id.idKartuKredit);
        //AKHIR TAMBAHAN KARTU KREDIT

        getDataSaldo();

        // These three tiles only start their detail activities. No extras are put into the Intent,
        // so nothing from this screen is handed over directly.
        layoutBCA.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(TambahSaldoCashlessActivity.this, TambahSaldoCashlessDetailActivity.class);
            startActivity(intent);
        }});

        layoutBRI.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(TambahSaldoCashlessActivity.this, TambahSaldoCashlessDetailBRIActivity.class);
            startActivity(intent);
        }});

        layoutPermata.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Intent intent = new Intent(TambahSaldoCashlessActivity.this, TambahSaldoCashlessDetailPermataActivity.class);
            startActivity(intent);
        }});

        layoutAlfamart.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {

            // The view is passed as a layout resource id, so each tap on the tile inflates a fresh
            // copy of layout_topup in a new dialog.
            AlertDialog dialog = new AlertDialog.Builder(TambahSaldoCashlessActivity.this)
                    .setView(R.layout.layout_topup)
                    .setTitle("TOP UP")
                    .create();

            // An AlertDialog inflates its content view only when shown, so the findViewById
            // lookups below must stay after show(). Moved above it, they would return null and the
            // setOnClickListener calls would throw.
            dialog.show();

            //Get controls
            rl100rb = (RelativeLayout) dialog.findViewById(R.id.rl100rb);
            // The ids looked up here are the same ids the card dialog looks up, so both layouts
            // must define each of them.
            rl500rb = (RelativeLayout) dialog.findViewById(R.id.rl500rb);
            rl1Jt = (RelativeLayout) dialog.findViewById(R.id.rl1Jt);
            rl5Jt = (RelativeLayout) dialog.findViewById(R.id.rl5Jt);
            rlLain = (RelativeLayout) dialog.findViewById(R.id.rlLain);

            img100rb = (ImageView) dialog.findViewById(R.id.img100rb);
            img500rb = (ImageView) dialog.findViewById(R.id.img500rb);
            img1Jt = (ImageView) dialog.findViewById(R.id.img1Jt);
            img5Jt = (ImageView) dialog.findViewById(R.id.img5Jt);
            imgLain = (ImageView) dialog.findViewById(R.id.imgLain);

            input_layout_jumlah = (TextInputLayout) dialog.findViewById(R.id.input_layout_jumlah);
            etJumlah = (EditText) dialog.findViewById(R.id.etJumlah);


            // Lanjut starts the request chain. No listener here dismisses the dialog, so it stays
            // open under any activity the chain starts.
            final Button btnLanjut = (Button) dialog.findViewById(R.id.btnLanjut);


            //JIKA TEKAN 100rb
            rl100rb.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Each preset tile writes its amount as a digit string, clears the custom flag and
                // hides the input. For example, tapping this tile and then Lanjut sends nominal
                // "100000" in the registration request.
                jml = "100000";
                img100rb.setVisibility(View.VISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN 500RB
            rl500rb.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                jml = "500000";
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.VISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN 1JT
            rl1Jt.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                jml = "1000000";
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.VISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN 5Jt
            rl5Jt.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Largest preset. The maximum check later reads total_bayar from the registration
                // response, not this value, so the amount returned by the server decides whether
                // it passes.
                jml = "5000000";
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.VISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN LAIN
            rlLain.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Lain does not change jml. The typed text replaces it only when Lanjut is
                // pressed, so until then jml still holds the last preset.
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.VISIBLE);
                input_layout_jumlah.setVisibility(View.VISIBLE);
                sts_jml = "iya";
            }});



            //JIKA TEKAN LANJUT
            btnLanjut.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                //Jika jumlah lain, ambil dari isian
                if (sts_jml.equals("iya")) {
                    // For a custom amount the text is taken exactly as typed. "25000" becomes jml
                    // "25000", and an empty field gives "", which triggers the prompt below.
                    jml = "";
                    jml = jml + etJumlah.getText().toString();
                }
                else {
                    // Prepending an empty string leaves the preset value as it was.
                    jml = "" + jml;
                }




                // Only the exact strings "0" and "" are refused here. For example "00" or "5000"
                // pass and are sent to the server, and the minimum of 10000 is checked only after
                // the registration response arrives.
                if (jml.equals("0") || jml.equals("")){
                    Toast t9 = Toast.makeText(TambahSaldoCashlessActivity.this, "Please specify the amount of the topup first. " , Toast.LENGTH_LONG);
                    t9.show();
                }
                else {

                    // First request: the customer lookup, with vabni sent under tipe. The id entry
                    // holds the same fixed value in every request of this chain.
                    HashMap data10 = new HashMap();
                    data10.put("id","$4360");
                    data10.put("tipe", vabni + "");
                    // Each callback builds and starts the next request, so the three requests run
                    // strictly one after another. A non-200 status at any step ends the chain with
                    // a toast, and a JSONException ends it with only a printed stack trace.
                    PostResponseAsyncTask task10 = new PostResponseAsyncTask(TambahSaldoCashlessActivity.this, data10, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG,s);
                            try {
                                // statuscode and message are read with getString, so a response
                                // missing either one throws JSONException, and the user sees
                                // nothing.
                                JSONObject response10 = new JSONObject(s.toString());
                                String status10 = response10.getString("statuscode");
                                String message10 = response10.getString("message");
                                // This is a substring test, so any statuscode text that contains
                                // 200 counts as success.
                                if (status10.contains("200")) {
                                    // org.json's getString turns a nested object into its JSON
                                    // text, so data can arrive either as an object or as a JSON
                                    // string; in both cases it is parsed again on the next line.
                                    String data10 = response10.getString("data");
                                    JSONObject response11 = new JSONObject(data10.toString());
                                    String customer_id = response11.getString("ID_CUSTOMER");
                                    String customer_name = response11.getString("CUSTNAME");

                                    //Membuat ID transaksi dengan format yyyyMMddHHmmss + C-TOP
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                    // Transaction id: local time formatted as fourteen digits,
                                    // from year down to second, followed by "C-TOP". Two presses
                                    // of Lanjut within the same second produce the same id.
                                    String idtrx = formatter.format(new Date()) + "C-TOP";


                                    // Second request: registers the top-up. It sends user details
                                    // from the session, the customer id and name from the lookup,
                                    // the generated trx_id, a new random UUID as token, and jml as
                                    // nominal.
                                    HashMap data11 = new HashMap();
                                    data11.put("id", "$4360");
                                    data11.put("user_id", userid + "");
                                    data11.put("user_id_nama", name + "");
                                    data11.put("id_customer", customer_id + "");
                                    data11.put("id_customer_nama", customer_name + "");
                                    data11.put("email", email + "");
                                    data11.put("telepon", telepon + "");
                                    data11.put("va_akun", vabni + "");
                                    data11.put("aplikasi", "BALIPAY");
                                    data11.put("trx_id", idtrx + "");
                                    data11.put("token", UUID.randomUUID().toString() + "");
                                    data11.put("nominal", jml+ "");

                                    PostResponseAsyncTask task11 = new PostResponseAsyncTask(TambahSaldoCashlessActivity.this, data11, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);
                                            try {
                                                JSONObject response11 = new JSONObject(s.toString());
                                                String status11 = response11.getString("statuscode");
                                                String message11 = response11.getString("message");
                                                // On success the registration returns its own id,
                                                // which the third request sends as tipe, and
                                                // total_bayar, which the maximum check reads.
                                                if (status11.contains("200")) {
                                                    String data11 = response11.getString("data");
                                                    JSONObject response12 = new JSONObject(data11.toString());
                                                    String id = response12.getString("id");
                                                    String nominal = response12.getString("nominal");
                                                    String biaya = response12.getString("biaya_user");
                                                    String total_bayar = response12.getString("total_bayar");


                                                    // The limits are checked in this order: the
                                                    // requested amount must be at least 10000, then
                                                    // total_bayar from the server must not exceed
                                                    // 50000000. For example, jml "5000" shows the
                                                    // minimum toast, and jml "49990000" with a returned
                                                    // total_bayar of "50002500" shows the maximum toast.
                                                    // Neither toast sends the third request.
                                                    if (Double.parseDouble(jml) < 10000) {
                                                        Toast t11 = Toast.makeText(TambahSaldoCashlessActivity.this, "Top Up min. Rp.10.000", Toast.LENGTH_SHORT);
                                                        t11.show();
                                                    } else if (Double.parseDouble(total_bayar) > 50000000) {
                                                        Toast t12 = Toast.makeText(TambahSaldoCashlessActivity.this, "Top Up max. Rp.50.000.000 termasuk biaya Alfamart", Toast.LENGTH_SHORT);
                                                        t12.show();
                                                    } else {
                                                        // Third request: sends the registration id. It is
                                                        // reached only when both limits pass.
                                                        HashMap data12 = new HashMap();
                                                        data12.put("id", "$4360");
                                                        data12.put("tipe", id + "");


                                                        PostResponseAsyncTask task12 = new PostResponseAsyncTask(TambahSaldoCashlessActivity.this, data12, new AsyncResponse() {
                                                            @Override
                                                            public void processFinish(String s) {
                                                                Log.d(LOG, s);
                                                                try {
                                                                    JSONObject response12 = new JSONObject(s.toString());
                                                                    String status11 = response12.getString("statuscode");
                                                                    if (status11.contains("200")) {
                                                                        // data again carries an object as JSON text, and its
                                                                        // link field is the value handed on to the next
                                                                        // screen.
                                                                        String url = response12.getString("data");
                                                                        JSONObject response13 = new JSONObject(url.toString());
                                                                        String urldata = response13.getString("link");

                                                                        // Saved under url_cc before startActivity. apply()
                                                                        // updates the in-memory preferences at once, so a
                                                                        // screen reading the key right after it starts sees
                                                                        // the new link even while the disk write is still
                                                                        // pending.
                                                                        editor.putString("url_cc", "" + urldata);
                                                                        editor.apply();

                                                                        Intent intent = new Intent(TambahSaldoCashlessActivity.this, TambahSaldoCashlessDetailAlfamartActivity.class);
                                                                        startActivity(intent);


                                                                    } else {
                                                                        // Unlike the two earlier steps, a failed send shows
                                                                        // a fixed text rather than the server message.
                                                                        Toast t13 = Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG);
                                                                        t13.show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        task12.execute("https://api.example/appuat/wallet/senttopup");
                                                    }


                                                } else {
                                                    Toast t12 = Toast.makeText(getApplicationContext(), "" + message11, Toast.LENGTH_LONG);
                                                    t12.show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // Started from inside the lookup callback, so it runs only
                                    // after a lookup succeeds and always carries that lookup's
                                    // customer_id and customer_name.
                                    task11.execute("https://api.example/appuat/wallet/registertopupalfamart");


                                } else {
                                    Toast t10 = Toast.makeText(getApplicationContext(), "" + message10, Toast.LENGTH_LONG);
                                    t10.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    task10.execute("https://api.example/appuat/wallet/getcustomer");

                }



            }});
            //AKHIR JIKA TEKAN LANJUT




        }});
        //AKHIR DARI ALFAMART




        //DIBAWAH INI ADALAH LAYOUT KARTU KREDIT
        layoutKK.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {

            // Card top-up dialog. It uses the same amount picker and the same three-step chain as
            // the layout_topup dialog, but with a different layout, different registration and
            // send endpoints, a card-specific maximum message and two extra status buttons. The
            // link from the last step opens CashlessTopUpKartuKreditWebActivity.
            AlertDialog dialog = new AlertDialog.Builder(TambahSaldoCashlessActivity.this)
                    .setView(R.layout.layout_topup_cc)
                    .setTitle("TOP UP")
                    .create();

            // As in the other dialog, show() must come before the lookups, because the content
            // view is inflated only when the dialog is shown.
            dialog.show();

            //Get controls
            rl100rb = (RelativeLayout) dialog.findViewById(R.id.rl100rb);
            // layout_topup_cc must define the same ids as layout_topup, plus btnHOLD and btnCAIR.
            // A missing id makes findViewById return null and the listener setup below throw.
            rl500rb = (RelativeLayout) dialog.findViewById(R.id.rl500rb);
            rl1Jt = (RelativeLayout) dialog.findViewById(R.id.rl1Jt);
            rl5Jt = (RelativeLayout) dialog.findViewById(R.id.rl5Jt);
            rlLain = (RelativeLayout) dialog.findViewById(R.id.rlLain);

            img100rb = (ImageView) dialog.findViewById(R.id.img100rb);
            img500rb = (ImageView) dialog.findViewById(R.id.img500rb);
            img1Jt = (ImageView) dialog.findViewById(R.id.img1Jt);
            img5Jt = (ImageView) dialog.findViewById(R.id.img5Jt);
            imgLain = (ImageView) dialog.findViewById(R.id.imgLain);

            input_layout_jumlah = (TextInputLayout) dialog.findViewById(R.id.input_layout_jumlah);
            etJumlah = (EditText) dialog.findViewById(R.id.etJumlah);


            final Button btnLanjut = (Button) dialog.findViewById(R.id.btnLanjut);


            //JIKA TEKAN 100rb
            rl100rb.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Same preset handling as the other dialog. These tiles write the shared jml and
                // sts_jml fields, so Lanjut reads whatever choice was made last.
                jml = "100000";
                img100rb.setVisibility(View.VISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN 500RB
            rl500rb.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                jml = "500000";
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.VISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN 1JT
            rl1Jt.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                jml = "1000000";
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.VISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN 5Jt
            rl5Jt.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                jml = "5000000";
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.VISIBLE);
                imgLain.setVisibility(View.GONE);
                input_layout_jumlah.setVisibility(View.GONE);
                sts_jml = "tidak";
            }});
            //JIKA TEKAN LAIN
            rlLain.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                img100rb.setVisibility(View.INVISIBLE);
                img500rb.setVisibility(View.INVISIBLE);
                img1Jt.setVisibility(View.INVISIBLE);
                img5Jt.setVisibility(View.INVISIBLE);
                imgLain.setVisibility(View.VISIBLE);
                input_layout_jumlah.setVisibility(View.VISIBLE);
                sts_jml = "iya";
            }});



            //JIKA TEKAN LANJUT
            btnLanjut.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                //Jika jumlah lain, ambil dari isian
                if (sts_jml.equals("iya")) {
                    // The typed amount replaces the stored preset only while Lain was the most
                    // recent tile tapped.
                    jml = "";
                    jml = jml + etJumlah.getText().toString();
                }
                else {
                    jml = "" + jml;
                }




                // Same refusal rule as the other dialog: only "0" and "" stop here, and everything
                // else goes to the server.
                if (jml.equals("0") || jml.equals("")){
                    Toast t9 = Toast.makeText(TambahSaldoCashlessActivity.this, "Please specify the amount of the topup first. " , Toast.LENGTH_LONG);
                    t9.show();
                }
                else {

                    // The customer lookup matches the other dialog's lookup and goes to the same
                    // endpoint with vabni as tipe.
                    HashMap data10 = new HashMap();
                    data10.put("id","$4360");
                    data10.put("tipe", vabni + "");
                    PostResponseAsyncTask task10 = new PostResponseAsyncTask(TambahSaldoCashlessActivity.this, data10, new AsyncResponse() {
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG,s);
                            try {
                                JSONObject response10 = new JSONObject(s.toString());
                                String status10 = response10.getString("statuscode");
                                String message10 = response10.getString("message");
                                if (status10.contains("200")) {
                                    String data10 = response10.getString("data");
                                    JSONObject response11 = new JSONObject(data10.toString());
                                    String customer_id = response11.getString("ID_CUSTOMER");
                                    String customer_name = response11.getString("CUSTNAME");

                                    //Membuat ID transaksi dengan format yyyyMMddHHmmss + C-TOP
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                    // Same transaction id format as the other flow: fourteen time
                                    // digits followed by "C-TOP".
                                    String idtrx = formatter.format(new Date()) + "C-TOP";
                                    String token = UUID.randomUUID().toString() + "";

                                    // Same keys and kinds of values as the other dialog's
                                    // registration, but sent to the card registration endpoint.
                                    HashMap data11 = new HashMap();
                                    data11.put("id", "$4360");
                                    data11.put("user_id", userid + "");
                                    data11.put("user_id_nama", name + "");
                                    data11.put("id_customer", customer_id + "");
                                    data11.put("id_customer_nama", customer_name + "");
                                    data11.put("email", email + "");
                                    data11.put("telepon", telepon + "");
                                    data11.put("va_akun", vabni + "");
                                    data11.put("aplikasi", "BALIPAY");
                                    data11.put("trx_id", idtrx + "");
                                    data11.put("token", UUID.randomUUID().toString() + "");
                                    data11.put("nominal", jml + "");

                                    PostResponseAsyncTask task11 = new PostResponseAsyncTask(TambahSaldoCashlessActivity.this, data11, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);
                                            try {
                                                JSONObject response11 = new JSONObject(s.toString());
                                                String status11 = response11.getString("statuscode");
                                                String message11 = response11.getString("message");
                                                if (status11.contains("200")) {
                                                    String data11 = response11.getString("data");
                                                    JSONObject response12 = new JSONObject(data11.toString());
                                                    String id = response12.getString("id");
                                                    String nominal = response12.getString("nominal");
                                                    String biaya = response12.getString("biaya_user");
                                                    String total_bayar = response12.getString("total_bayar");


                                                    // Same two limits in the same order. Only the
                                                    // maximum message differs, naming the card fee
                                                    // instead.
                                                    if (Double.parseDouble(jml) < 10000) {
                                                        Toast t11 = Toast.makeText(TambahSaldoCashlessActivity.this, "Top Up min. Rp.10.000", Toast.LENGTH_SHORT);
                                                        t11.show();
                                                    } else if (Double.parseDouble(total_bayar) > 50000000) {
                                                        Toast t12 = Toast.makeText(TambahSaldoCashlessActivity.this, "Top Up max. Rp.50.000.000 termasuk biaya kartu kredit ", Toast.LENGTH_SHORT);
                                                        t12.show();
                                                    } else {
                                                        HashMap data12 = new HashMap();
                                                        data12.put("id", "$4360");
                                                        data12.put("tipe", id + "");


                                                        PostResponseAsyncTask task12 = new PostResponseAsyncTask(TambahSaldoCashlessActivity.this, data12, new AsyncResponse() {
                                                            @Override
                                                            public void processFinish(String s) {
                                                                Log.d(LOG, s);
                                                                try {
                                                                    JSONObject response12 = new JSONObject(s.toString());
                                                                    String status11 = response12.getString("statuscode");
                                                                    if (status11.contains("200")) {
                                                                        String url = response12.getString("data");
                                                                        JSONObject response13 = new JSONObject(url.toString());
                                                                        String urldata = response13.getString("link");

                                                                        // Stored under the same url_cc key as the other
                                                                        // flow, so each successful send overwrites whatever
                                                                        // link either flow saved before.
                                                                        editor.putString("url_cc", "" + urldata);
                                                                        editor.apply();

                                                                        // The web screen receives no extras in the Intent.
                                                                        // The link reaches it only through the url_cc
                                                                        // preference written just above.
                                                                        Intent intent = new Intent(TambahSaldoCashlessActivity.this, CashlessTopUpKartuKreditWebActivity.class);
                                                                        startActivity(intent);


                                                                    } else {
                                                                        Toast t13 = Toast.makeText(getApplicationContext(), "Gagal", Toast.LENGTH_LONG);
                                                                        t13.show();
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                        task12.execute("https://api.example/appuat/wallet_ccipay88/senttopup");
                                                    }


                                                } else {
                                                    Toast t12 = Toast.makeText(getApplicationContext(), "" + message11, Toast.LENGTH_LONG);
                                                    t12.show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    task11.execute("https://api.example/appuat/wallet_ccipay88/registerccipay88");


                                } else {
                                    Toast t10 = Toast.makeText(getApplicationContext(), "" + message10, Toast.LENGTH_LONG);
                                    t10.show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    task10.execute("https://api.example/appuat/wallet/getcustomer");

                }



            }});
            //AKHIR JIKA TEKAN LANJUT

            Button btnHOLD = (Button) dialog.findViewById(R.id.btnHOLD);
            // btnHOLD and btnCAIR open the same status screen. They differ only in the status_cc
            // value saved first, "hold" or "cair".
            Button btnCAIR = (Button) dialog.findViewById(R.id.btnCAIR);

            //JIKA TEKAN INFORMASI STATUS HOLD
            btnHOLD.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // Written before startActivity so that the status screen can read the value as
                // soon as it opens.
                editor.putString("status_cc", "hold");
                editor.apply();
                Intent intent = new Intent(TambahSaldoCashlessActivity.this, CashlessStatusKartuKreditTopupActivity.class);
                startActivity(intent);
            }});
            //AKHIR JIKA TEKAN INFORMASI STATUS HOLD
            //JIKA TEKAN INFORMASI STATUS CAIR
            btnCAIR.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                editor.putString("status_cc", "cair");
                editor.apply();
                Intent intent = new Intent(TambahSaldoCashlessActivity.this, CashlessStatusKartuKreditTopupActivity.class);
                startActivity(intent);
            }});
            //AKHIR JIKA TEKAN INFORMASI STATUS CAIR

        }});
        //AKHIR KARTU KREDIT

    }

    /**
     * Fetches the balance with a Volley POST that sends vabni as virtual_account. A JSON reply
     * whose status contains 200 and which has a response object updates tvSaldoAktif and stores
     * account numbers and fees. A reply with any other status shows the server message.
     */
    private void getDataSaldo() {
        // The progress dialog cannot be cancelled by the user. The dismiss() at the end of
        // onResponse and the one in onErrorResponse close it.
        loading2 = ProgressDialog.show(this, "Loading", "...", false, false);

        // Volley delivers both callbacks on the main thread, which is why they can update views
        // and show toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://bank.example/STBC/api/balanceAccount",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());
                        try {
                            // status and message are required fields. If either is missing, the
                            // JSONException is caught, and the only visible effect is that the
                            // progress dialog closes.
                            JSONObject object = new JSONObject(response.toString());
                            String status = object.getString("status");
                            String message = object.getString("message");
                            if (status.contains("200")) {

                                //BALANCE JSON
                                JSONObject ob = new JSONObject(response);
                                // A success status without a response object leaves the balance
                                // text unchanged and writes nothing to the preferences.
                                if(ob.has("response")) {
                                    JSONObject result = ob.getJSONObject("response");
                                    // optString returns "" for an absent key, so missing account
                                    // or fee fields are stored as empty strings instead of
                                    // aborting the parse.
                                    String saldo = result.optString("Saldo", "");
                                    SaldoAktif = result.optString("SaldoAktif", "");
                                    String saldopasif = result.optString("SaldoPasif", "");
                                    String point = result.optString("Poin", "");
                                    String va_bni = result.optString("BNI", "");
                                    String va_bca = result.optString("BCA", "");
                                    String va_permata = result.optString("PERMATA", "");
                                    String va_bri = result.optString("BRI", "");
                                    String biayavabca = result.optString("BIAYAVABCA", "");
                                    String biayavapermata = result.optString("BIAYAVAPERMATA", "");
                                    String biayavabri = result.optString("BIAYAVABRI", "");
                                    String biayatrbca = result.optString("BIAYATRBCA", "");
                                    String biayatrlain = result.optString("BIAYATRLAIN", "");

                                    // Only the account numbers and fee values are persisted. The
                                    // balance itself is only displayed.
                                    editor.putString("va_bca", "" + va_bca);
                                    editor.putString("va_permata", "" + va_permata);
                                    editor.putString("va_bri", "" + va_bri);

                                    editor.putString("va_biayavabca", "" + biayavabca);
                                    editor.putString("va_biayavapermata", "" + biayavapermata);
                                    editor.putString("va_biayavabri", "" + biayavabri);

                                    editor.putString("va_biayatrbca", "" + biayatrbca);
                                    editor.putString("va_biayatrlain", "" + biayatrlain);
                                    // One apply() commits all eight puts together.
                                    editor.apply();

                                    // NumberFormat.getInstance() uses the default locale, so the
                                    // grouping separator follows the device locale, and the
                                    // pattern keeps no decimals. For example, "1500000" shows as
                                    // 1,500,000 in a locale that groups with commas and as
                                    // 1.500.000 in one that groups with periods.
                                    DecimalFormat rupiahFormat = (DecimalFormat)NumberFormat.getInstance();
                                    rupiahFormat.applyPattern("#,###");

                                    tvSaldoAktif.setText("" + rupiahFormat.format(Double.parseDouble(SaldoAktif)));
                                }

                            } else {
                                Toast t = Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG);
                                t.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Placed after the try/catch so that a caught JSONException still closes
                        // the progress dialog.
                        loading2.dismiss();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "LoginActivity Error: " + error.getMessage());
                // Dismissed before the type checks, so the dialog also closes for error types that
                // match none of the branches below and show no toast.
                loading2.dismiss();

                // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested
                // before the NetworkError branch. If the order were swapped, a missing connection
                // would get the generic connection message instead of this one.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Request time out or You're not connected to the internet. Kindly check your connection", Toast.LENGTH_LONG);
                    toast.show();
                } else if (error instanceof AuthFailureError) {
                    Toast a = Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_LONG);
                    a.show();
                } else if (error instanceof ServerError) {
                    Toast server = Toast.makeText(getApplicationContext(), "Error respond, please wait for a few moment", Toast.LENGTH_LONG);
                    server.show();
                } else if (error instanceof NetworkError) {
                    Toast n = Toast.makeText(getApplicationContext(), "Connection error, please try again", Toast.LENGTH_LONG);
                    n.show();
                } else if (error instanceof ParseError) {
                    Toast p = Toast.makeText(getApplicationContext(), "Server is'nt responding. Worry not, we're working on it!", Toast.LENGTH_LONG);
                    p.show();
                }

            }

        }) {

            // Volley calls getParams while building the POST body and sends the returned map
            // form-encoded. Only virtual_account is sent, taken from vabni as read in onCreate.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<String, String>();

                //Adding parameters
                params.put("virtual_account", "" + vabni);

                //returning parameters
                return params;
            }
        };
        //for timeout 60
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }


    /**
     * Starting MainActivity before finish() means Back leads to MainActivity whichever screen
     * opened this one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back opens MainActivity, finishes this activity and consumes the event, so the default
        // path does not run. All other keys keep their normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent i = new Intent(this, MainActivity.class);
            startActivity(i);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }




}
