/*
 * Lets the user pick a month and year, collects four statement totals for that period, and then
 * opens the detail screen. onCreate wires the two spinners and calls getData, which fetches the
 * account record for the stored email; showJSON keeps that record's cdc value and name fields. The
 * download button starts a chain in which each Volley response parser triggers the next request:
 * opening total, closing total, debit total, then credit total. Only the last parser writes the
 * chosen period, the name fields and all four totals to the session SharedPreferences and starts
 * EStatementDetailActivity, so a failed step ends the chain with nothing saved.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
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
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EStatementActivity extends AppCompatActivity {

    /**
     * Log tag taken from the class name, so it follows a rename of the class.
     */
    final String LOG = EStatementActivity.class.getSimpleName();
    /**
     * Filled by showJSON from the first element of the "result" array, and reset to empty strings
     * before each parse.
     */
    String nickname,name,address_now,vanumber,vanumberbni,nokartu_bni;
    /**
     * Copies made only after a successful parse. hasil_cdc goes into every statement URL, and
     * hasil_name and hasil_address_now are written to the preferences at the end of the chain.
     */
    String hasil_vanumber,hasil_cdc,hasil_nickname,hasil_name,hasil_address_now;

    Spinner sp_bulan, sp_tahun;
    /**
     * Read from the session preferences in onCreate. email is the query key for getData, and vabni
     * is sent as the vanumber parameter of all four statement requests.
     */
    String email,vabni;
    TextView tvNumber;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * One progress dialog per request. Each one is dismissed in both the success and the error
     * callback of its own request, so it never outlives that request.
     */
    private ProgressDialog loading,loadingAwal,loadingAkhir,loadingDebit,loadingKredit;
    ArrayAdapter<CharSequence> adapterBulan,adapterTahun;
    /**
     * Display text of the current spinner choices. itemTahun is sent as the tahun parameter, and
     * itemBulan is saved to the preferences.
     */
    String itemBulan, itemTahun;
    /**
     * Set from the adapter id plus one. ArrayAdapter ids equal positions, so the first month entry
     * gives 1 and the third gives 3. It stays 0 until the spinner reports a selection.
     */
    int idBulan = 0;
    int idTahun = 0;
    /**
     * Raw TOTAL strings from the four statement responses. Each is reset to "" before its parse,
     * so a failed parse leaves no stale value in it.
     */
    String total_awal,total_akhir,total_debit, total_kredit;
    /**
     * Copies set only after their parse succeeds. All four are written to the preferences together
     * in showJSONKredit.
     */
    String h_total_awal,h_total_akhir,h_total_debit, h_total_kredit;

    Button btnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estatement);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When there is no connection a dialog is shown, but setup still continues below, so the
        // spinners are wired and getData still runs.
        if (ConnectivityHelper.isConnectedToNetwork(EStatementActivity.this)) {
            Log.d(LOG,"connected: ");

        } else {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(EStatementActivity.this);
            builder1.setTitle("Informasi");
            builder1.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder1.setPositiveButton(
                    "Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Retry recreates the screen by finishing it and starting its own
                            // intent again. This repeats the connectivity check and the account
                            // fetch.
                            finish();
                            startActivity(getIntent());
                        }
                    });

            // Not cancelable, so the back key cannot dismiss the dialog and the retry button is
            // the only way out.
            builder1.setCancelable(false);
            AlertDialog alert11 = builder1.create();
            alert11.show();
        }

        // Session preferences shared with the rest of the app. The editor is kept in a field
        // because showJSONKredit uses it later to save the results.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        // Both default to "" when nothing has been stored, and the requests then carry an empty
        // value.
        email = pref.getString("email","");
        vabni = pref.getString("vanumberbni","");

        tvNumber = (TextView) findViewById(R.id.tvNumber);
        sp_bulan = (Spinner) findViewById(R.id.spinnerBulan);
        sp_tahun = (Spinner) findViewById(R.id.spinnerTahun);
        btnDownload = (Button) findViewById(R.id.btnDownload);

        adapterBulan = ArrayAdapter.createFromResource(this,R.array.bulan,R.layout.spinner_item2);
        adapterBulan.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_bulan.setAdapter(adapterBulan);
        // A Spinner also reports its initial selection after the adapter is set, so idBulan and
        // itemBulan hold the first entry until the user picks another.
        sp_bulan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                itemBulan = parent.getItemAtPosition(position).toString();
                long id1 = parent.getItemIdAtPosition(position);
                // Worked example: picking the fourth entry gives position 3, its id is 3, and
                // idBulan becomes 4, the 1-based month index sent as idbulan.
                idBulan = (int) id1+1;
                Log.d(LOG,"Bulan: "+idBulan);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapterTahun = ArrayAdapter.createFromResource(this,R.array.tahun,R.layout.spinner_item2);
        adapterTahun.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_tahun.setAdapter(adapterTahun);
        sp_tahun.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The year is sent as the visible text of the entry, not as an index.
                itemTahun = parent.getItemAtPosition(position).toString();
                long id1 = parent.getItemIdAtPosition(position);
                idTahun = (int) id1+1;
                Log.d(LOG,"Tahun: "+itemTahun);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs once per creation, before any button press. hasil_cdc is set only when this
        // response parses, and the download requests read it.
        getData();

        btnDownload.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                Log.d(LOG,"Bulan: "+idBulan);
                Log.d(LOG,"Tahun: "+itemTahun);

                // Each press starts a new chain that reads the current month and year selection at
                // the moment the first URL is built.
                getDataAwal();
            }
        });

    }

    private void getData(){
        // Not cancelable, so the screen stays blocked until one of the two callbacks below
        // dismisses the dialog.
        loading = ProgressDialog.show(this,"Mohon Tunggu","...",false,false);
        // Uri.encode escapes reserved characters in the email, for example '@' becomes %40 and '+'
        // becomes %2B, so the value survives as a single query parameter.
        String url = "https://portal.example/ic/wallet-cashless/va.php?kunci="+ Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        showJSON(response);
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // The order of these tests matters. In Volley, NoConnectionError is a
                        // subclass of NetworkError, so it must be caught before the NetworkError
                        // branch. Any VolleyError that matches none of the branches produces no
                        // message at all.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();

                            // Only timeouts and missing connections also get a blocking dialog
                            // whose button restarts the activity. The other error types only show
                            // a toast.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(EStatementActivity.this);
                            builder1.setTitle("Alert");
                            builder1.setMessage("This indicates that the request has either time out or there is no connection");
                            builder1.setPositiveButton(
                                    "Try Again",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            startActivity(getIntent());
                                        }
                                    });

                            builder1.setCancelable(false);
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // All requests go through the queue from AppSingleton. Volley delivers both callbacks on
        // the main thread, which is why they can touch views and dialogs directly.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    private void showJSON(String response){

        // Cleared first so that a response missing later fields cannot leave values from an
        // earlier response mixed with new ones.
        nickname = "";
        name = "";
        address_now = "";
        vanumber = "";
        vanumberbni = "";
        nokartu_bni = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Expects an object with a "result" array. A missing key, an empty array or a missing
            // field in the first element each throws JSONException and lands in the catch below.
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject objAdi = result.getJSONObject(0);
            nickname = objAdi.getString("nickname");
            name = objAdi.getString("name");
            address_now = objAdi.getString("address_now");
            vanumber = objAdi.getString("vanumber");
            vanumberbni = objAdi.getString("vanumberbni");
            nokartu_bni = objAdi.getString("cdc");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                    Toast.LENGTH_LONG).show();
            // Downloading is blocked because, without a parsed record, hasil_cdc is not updated
            // and the statement URLs would lack it. The button stays disabled until the screen is
            // recreated.
            btnDownload.setEnabled(false);
            return;
        }

        // Shows both numbers joined by " / ", for example values 111 and 222 display as "111 /
        // 222".
        tvNumber.setText(vanumberbni+" / "+ nokartu_bni);

        // Reached only when every field was read, so these copies always come from one complete
        // response.
        hasil_vanumber = vanumber;
        hasil_cdc = nokartu_bni;
        hasil_nickname = nickname;
        hasil_name = name;
        hasil_address_now = address_now;

    }

    // Starts the chain: opening balance, closing balance, debit, credit, then the detail screen
    private void getDataAwal(){
        // The query is built from vabni, hasil_cdc, idBulan and itemTahun. The same four
        // parameters are sent to each of the four statement endpoints.
        loadingAwal = ProgressDialog.show(this,"Mohon Tunggu","...",false,false);
        String url = "https://va-api.example/saldo_awal.php?&vanumber="+ vabni + "&cdc=" + hasil_cdc + "&idbulan="+ idBulan + "&tahun=" + itemTahun;
        Log.d(LOG,"getDataAwal: "+url);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingAwal.dismiss();
                        showJSONAwal(response);
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the later steps, a timeout here only shows a toast with no
                        // restart dialog, and the user can press download again.
                        loadingAwal.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    private void showJSONAwal(String response){
        // Reset before parsing; on failure the method returns before h_total_awal is touched.
        total_awal = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject objAdi = result.getJSONObject(0);
            // The total is kept exactly as the server's string, with no numeric parsing or
            // formatting.
            total_awal = objAdi.getString("TOTAL");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                    Toast.LENGTH_LONG).show();
            // Returning here ends the chain: the closing, debit and credit requests are never
            // sent.
            return;
        }

        h_total_awal = total_awal;

        // The next request starts only after this total is stored, so the requests run one after
        // another, never in parallel.
        getDataAkhir();

    }

    private void getDataAkhir(){
        loadingAkhir = ProgressDialog.show(this,"Mohon Tunggu","...",false,false);
        // Same parameters as the opening-total request, sent to a different endpoint.
        String url = "https://va-api.example/saldo_akhir.php?&vanumber="+ vabni + "&cdc=" + hasil_cdc + "&idbulan="+ idBulan + "&tahun=" + itemTahun;
        Log.d(LOG,"getDataAkhir: "+url);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingAkhir.dismiss();
                        showJSONAkhir(response);
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingAkhir.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();

                            // The restart recreates the screen, and the chain begins again only
                            // when the download button is pressed.
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(EStatementActivity.this);
                            builder1.setTitle("Alert");
                            builder1.setMessage("This indicates that the request has either time out or there is no connection");
                            builder1.setPositiveButton(
                                    "Try Again",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            startActivity(getIntent());
                                        }
                                    });

                            builder1.setCancelable(false);
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        // When this request fails, the opening total already fetched on this press is kept only in
        // memory and is never written to the preferences.
        requestQueue.add(stringRequest);

    }

    private void showJSONAkhir(String response){
        total_akhir = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject objAdi = result.getJSONObject(0);
            total_akhir = objAdi.getString("TOTAL");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Stored only on success. A failed parse above returns before this line, so the debit step
        // is not started.
        h_total_akhir = total_akhir;

        getDataDebit();

    }

    private void getDataDebit(){
        // Third step of the chain. It is reached only after the opening and closing totals both
        // parsed.
        loadingDebit = ProgressDialog.show(this,"Mohon Tunggu","...",false,false);
        String url = "https://va-api.example/saldo_debit.php?&vanumber="+ vabni + "&cdc=" + hasil_cdc + "&idbulan="+ idBulan + "&tahun=" + itemTahun;
        Log.d(LOG,"getDataDebit: "+url);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingDebit.dismiss();
                        showJSONDebit(response);
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed before branching, so the dialog does not stay over the error
                        // toast or the retry dialog.
                        loadingDebit.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(EStatementActivity.this);
                            builder1.setTitle("Alert");
                            builder1.setMessage("This indicates that the request has either time out or there is no connection");
                            builder1.setPositiveButton(
                                    "Try Again",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            startActivity(getIntent());
                                        }
                                    });

                            builder1.setCancelable(false);
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    private void showJSONDebit(String response){
        total_debit = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject objAdi = result.getJSONObject(0);
            total_debit = objAdi.getString("TOTAL");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Reaching this line means three totals are held, and only the credit total remains before
        // anything is saved.
        h_total_debit = total_debit;

        getDataKredit();

    }

    private void getDataKredit(){
        // Last request of the chain. Its parser is the only place where results are written and
        // the detail screen is opened.
        loadingKredit = ProgressDialog.show(this,"Mohon Tunggu","...",false,false);
        String url = "https://va-api.example/saldo_kredit.php?&vanumber="+ vabni + "&cdc=" + hasil_cdc + "&idbulan="+ idBulan + "&tahun=" + itemTahun;
        Log.d(LOG,"getDataKredit: "+url);
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingKredit.dismiss();
                        showJSONKredit(response);
                    }},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure here loses the three totals already fetched, because they are
                        // written only after the credit total parses.
                        loadingKredit.dismiss();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(EStatementActivity.this);
                            builder1.setTitle("Alert");
                            builder1.setMessage("This indicates that the request has either time out or there is no connection");
                            builder1.setPositiveButton(
                                    "Try Again",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                            startActivity(getIntent());
                                        }
                                    });

                            builder1.setCancelable(false);
                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);

    }

    private void showJSONKredit(String response){
        total_kredit = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject objAdi = result.getJSONObject(0);
            total_kredit = objAdi.getString("TOTAL");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed",
                    Toast.LENGTH_LONG).show();
            return;
        }

        // All four h_ totals are set at this point, since each step runs only after the one before
        // it succeeded.
        h_total_kredit = total_kredit;

        // Concatenating with "" turns a null field into the text "null". For example, if getData
        // never parsed, hasil_name is saved as "null".
        editor.putString("hasil_name", "" + hasil_name);
        editor.putString("hasil_address_now", "" + hasil_address_now);

        // idBulan is saved as text, so a selection at position 0 is stored as "1".
        editor.putString("idbulan", "" + idBulan);
        editor.putString("itembulan", "" + itemBulan);
        editor.putString("tahun", "" + itemTahun);

        // The four totals are stored under fixed keys, which the screen that reads these
        // preferences must use.
        editor.putString("totalawal", "" + h_total_awal);
        editor.putString("totalakhir", "" + h_total_akhir);
        editor.putString("totaldebit", "" + h_total_debit);
        editor.putString("totalkredit", "" + h_total_kredit);

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the activity started next already sees these values.
        editor.apply();

        // Started without extras: every value it needs was passed through the preferences above.
        Intent intent = new Intent(this,EStatementDetailActivity.class);
        startActivity(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens Menu6cActivity and finishes this screen instead of popping the back
        // stack.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent i = new Intent(EStatementActivity.this, Menu6cActivity.class);
            startActivity(i);
            finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }
        // All other keys keep the default behaviour.
        return super.onKeyDown(keyCode, event);
    }

}
