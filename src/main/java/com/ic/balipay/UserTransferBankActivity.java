/*
 * Shows pending bank-transfer requests in a list and lets an admin approve or disapprove each one.
 * onCreate starts the list request, and processFinish, as its callback, binds each User row to the
 * list and attaches a tap dialog. Either decision posts a status update and then, on a reply
 * containing "success", a log entry. Approval then reloads the screen, while disapproval stores
 * the row in selectedUser and calls getData3. getData3 reads the sender's balance over Volley and
 * hands it to showJSON3, which chains refund-log, balance-log and balance-update posts, each
 * started only when the previous reply contains "success". The fields SALDO, today, plus and
 * selectedUser carry values between these steps.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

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
 * Implements AsyncResponse so that the one-argument PostResponseAsyncTask started in onCreate
 * delivers the list body to processFinish below.
 */
public class UserTransferBankActivity extends AppCompatActivity implements AsyncResponse {

    final String LOG = UserSudahTerverifikasiActivity.class.getSimpleName();

    private ListView lvUser;
    private FunDapter<User> adapter;
    /**
     * Rows from the last list response; the item click handler indexes this list by list position,
     * so it must be the same list handed to the adapter.
     */
    private ArrayList<User> userArrayList;

    /**
     * today holds the formatted timestamp sent with the refund, and showJSON3 overwrites it. SALDO
     * holds the balance text read in showJSON3 and reused by the nested callbacks that compute the
     * new balance.
     */
    String today, SALDO;
    /**
     * Sum of SALDO and the row's jumlah_total, recomputed in each of the two balance callbacks in
     * showJSON3.
     */
    Double plus;

    /**
     * Row being refunded; set just before getData3 because getData3 and showJSON3 take no
     * parameters and read the row from here.
     */
    User selectedUser;

    private ProgressDialog loading;
    private ProgressDialog loading2;
    private ProgressDialog loading3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transfer_bank);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, a non-cancelable dialog is shown; its only button finishes this activity
        // and restarts it with the same intent, which reruns this check and the list request.
        boolean connectivity = ConnectivityHelper.isConnectedToNetwork(this);
        if (!connectivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserTransferBankActivity.this);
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

        lvUser =  findViewById(R.id.listView);

        //loading the pending bank transfers
        new PostResponseAsyncTask(this, UserTransferBankActivity.this).execute("https://backend.example/ic/smartvillage-android/smartdesa/list_user_transfer_antar_bank_gfa.php");

        // Both buttons open lists of already decided transfers; this activity is not finished, so
        // it stays on the back stack beneath them.
        Button btnApprovedBankTransfer = (Button) findViewById(R.id.btnLaporanApproved);
        Button btnDisapprovedBankTransfer = (Button) findViewById(R.id.btnLaporanDisapproved);

        //onclick listener to show list of approved transfers
        btnApprovedBankTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginintent = new Intent(UserTransferBankActivity.this, UserTransferBankApprovedActivity.class);
                startActivity(loginintent);

            }
        });

        //onclick listener to show list of disapproved transfers
        btnDisapprovedBankTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent loginintent = new Intent(UserTransferBankActivity.this, UserTransferBankDisapprovedActivity.class);
                startActivity(loginintent);

            }
        });

        // Day/month/year with 24-hour time, taken when the screen is created; showJSON3 takes a
        // fresh one so the refund carries the time of the refund.
        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
    }

    @Override
    public void processFinish(String json) {
        // Parses the response body into User objects with JsonConverter; every extractor below
        // reads fields of one such object.
        userArrayList = new JsonConverter<User>().toArrayList(json, User.class);

        // Each addStringField pairs a view id in the row layout with an extractor that FunDapter
        // calls for every row it draws.
        BindDictionary<User> dictionary = new BindDictionary<>();

        dictionary.addStringField(R.id.tvWaktu, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // Concatenating with an empty string turns a null field into the text null instead
                // of throwing.
                return item.waktu + "";
            }
        });

        dictionary.addStringField(R.id.tvVa, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "FROM " + "\nBaliPay Account Number : " + item.vivanumber;
            }
        });

        dictionary.addStringField(R.id.tvNama, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "BaliPay Account Name : " + item.name;
            }
        });

        dictionary.addStringField(R.id.tvBankTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "TO " + "\nBank :" + item.bank_rekening_tujuan;
            }
        });

        dictionary.addStringField(R.id.tvRekTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Bank Account Number : " + item.nomor_rekening_tujuan;
            }
        });

        dictionary.addStringField(R.id.tvNamaRekTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Bank Account Name : " + item.nama_rekening_tujuan;
            }
        });

        dictionary.addStringField(R.id.tvJumlah, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // jumlah is parsed as a double and grouped by thousands with no decimals, so
                // "1500000" shows as "Total : Rp.1,500,000" where the default locale groups with
                // commas, and 1234.5 rounds half-even to "1,234". Non-numeric text throws
                // NumberFormatException while the row is drawn.
                DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
                formatter.applyPattern("#,###");
                String harga = formatter.format(Double.parseDouble(item.jumlah));
                return "Total : Rp." + harga + "";
            }
        });

        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Message : " + item.keterangan;
            }
        });

        dictionary.addStringField(R.id.tvStatusTransfer, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "TRANSFER STATUS : " + item.status_transfer;
            }
        });

        adapter = new FunDapter<User>(
                this,
                userArrayList, //List user objects
                R.layout.layout_list_user_transfer, //List view for one element
                dictionary
        );
        lvUser.setAdapter(adapter);

        // Tapping a row opens a two-button dialog; the User is captured as a final local so the
        // nested anonymous callbacks can still read it when their replies arrive.
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long Id) {

                final User user = userArrayList.get(position);

                AlertDialog.Builder alertDialg = new AlertDialog.Builder(UserTransferBankActivity.this);
                alertDialg.setMessage("Please give your action !");
                alertDialg.setPositiveButton("APPROVE",
                        new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d(LOG, "APPROVE");

                                // Approval step one asks the backend to set this transfer's status
                                // by its id. The reply is judged only by whether it contains the
                                // text success.
                                HashMap<String, String> data = new HashMap<>();
                                data.put("txtIdTransferBank", "" + user.id_transfer_bank);
                                data.put("txtStatus", "APPROVE");
                                data.put("mobile","android");
                                new PostResponseAsyncTask(UserTransferBankActivity.this, data,
                                        new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                if(s.contains("success")){
                                                    // Approval step two runs only after the status
                                                    // update succeeded and posts a full copy of the
                                                    // transfer with the decision to the log endpoint.
                                                    HashMap<String, String> data = new HashMap<>();
                                                    data.put("txtNomorCashless", "" + user.vivanumber);
                                                    data.put("txtNamaCashless", "" + user.name);
                                                    data.put("txtNamaBank", "" + user.bank_rekening_tujuan);
                                                    data.put("txtNomorRek", "" + user.nomor_rekening_tujuan);
                                                    data.put("txtNamaRek", "" + user.nama_rekening_tujuan);
                                                    data.put("txtJumlah", "" + user.jumlah);
                                                    data.put("txtJumlahBiaya", "" + user.jumlah_biaya);
                                                    data.put("txtJumlahTotal", "" + user.jumlah_total);
                                                    data.put("txtKeterangan", "" + user.keterangan);
                                                    data.put("txtWaktu", "" + user.waktu);
                                                    data.put("txtStatus", "APPROVE");
                                                    data.put("txtEmail", "" + user.email);
                                                    data.put("mobile","android");
                                                    new PostResponseAsyncTask(UserTransferBankActivity.this, data,
                                                            new AsyncResponse() {
                                                                @Override
                                                                public void processFinish(String s) {
                                                                    Log.d(LOG, s);
                                                                    if(s.contains("success")){
                                                                        Toast.makeText(UserTransferBankActivity.this,"Success", Toast.LENGTH_SHORT).show();
                                                                        // Starting a new instance and finishing this one
                                                                        // fetches the pending list again from scratch.
                                                                        Intent intent = new Intent(UserTransferBankActivity.this, UserTransferBankActivity.class);
                                                                        startActivity(intent);
                                                                        finish();
                                                                    }else {
                                                                        // When the log post fails, the status update has
                                                                        // already gone through and the screen is not
                                                                        // reloaded.
                                                                        Toast.makeText(UserTransferBankActivity.this,"Failed", Toast.LENGTH_LONG).show();
                                                                    }
                                                                }}).execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_to_bank_log.php");
                                                } else {
                                                    Toast.makeText(UserTransferBankActivity.this,"Failed", Toast.LENGTH_LONG).show();
                                                }
                                            }}).execute("https://backend.example/ic/smartvillage-android/smartdesa/update_cashless_to_bank_status.php");
                            }

                        });

                // Disapproval runs the same status-update and log steps with DISAPPROVE, but its
                // final step starts a refund instead of reloading.
                alertDialg.setNegativeButton("DISAPPROVE",
                        new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                HashMap<String, String> data2 = new HashMap<>();
                                data2.put("txtIdTransferBank", "" + user.id_transfer_bank);
                                data2.put("txtStatus", "DISAPPROVE");
                                data2.put("mobile","android");
                                new PostResponseAsyncTask(UserTransferBankActivity.this, data2,
                                        new AsyncResponse() {
                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG, s);
                                                if(s.contains("success")){
                                                    HashMap<String, String> data = new HashMap<>();
                                                    data.put("txtNomorCashless", "" + user.vivanumber);
                                                    data.put("txtNamaCashless", "" + user.name);
                                                    data.put("txtNamaBank", "" + user.bank_rekening_tujuan);
                                                    data.put("txtNomorRek", "" + user.nomor_rekening_tujuan);
                                                    data.put("txtNamaRek", "" + user.nama_rekening_tujuan);
                                                    data.put("txtJumlah", "" + user.jumlah);
                                                    data.put("txtJumlahBiaya", "" + user.jumlah_biaya);
                                                    data.put("txtJumlahTotal", "" + user.jumlah_total);
                                                    data.put("txtKeterangan", "" + user.keterangan);
                                                    data.put("txtWaktu", "" + user.waktu);
                                                    data.put("txtStatus", "DISAPPROVE");
                                                    data.put("txtEmail", "" + user.email);
                                                    data.put("mobile","android");
                                                    new PostResponseAsyncTask(UserTransferBankActivity.this, data,
                                                            new AsyncResponse() {
                                                                @Override
                                                                public void processFinish(String s) {
                                                                    Log.d(LOG, s);
                                                                    if(s.contains("success")){
                                                                        // the refund below is for the row this dialog decided
                                                                        selectedUser = user;
                                                                        // getData3 starts the balance read; the screen
                                                                        // reloads only at the end of the refund chain in
                                                                        // showJSON3.
                                                                        getData3();
                                                                    }else {
                                                                        Toast.makeText(UserTransferBankActivity.this,"Failed", Toast.LENGTH_LONG).show();
                                                                    }
                                                                }}).execute("https://backend.example/ic/smartvillage-android/smartdesa/insert_cashless_to_bank_log.php");
                                                } else {
                                                    Toast.makeText(UserTransferBankActivity.this,"Failed", Toast.LENGTH_LONG).show();
                                                }
                                            }}).execute("https://backend.example/ic/smartvillage-android/smartdesa/update_cashless_to_bank_status.php");
                            }

                        });

                alertDialg.show();
            }
        });
    }

    // Fetches the sender's current balance before refunding a disapproved transfer
    private void getData3() {
        // The non-cancelable progress dialog holds the screen until the Volley request responds or
        // fails; both listeners dismiss it first.
        loading3 = ProgressDialog.show(UserTransferBankActivity.this, "Please wait", "......", false, false);
        // The balance is requested by the sender's account number, appended to the GET query
        // string as it is.
        String url3 = "https://api-va.example/saldo.php?VI_VANUMBER=" + selectedUser.vivanumber + "";

        StringRequest stringRequest = new StringRequest(url3,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading3.dismiss();
                        showJSON3(response);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading3.dismiss();
                        // Every error branch only shows a toast, so the refund chain stops here
                        // after the status was already set and logged as disapproved. An error of
                        // any other type dismisses the dialog with no message.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getApplicationContext(),
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });

        // A 60-second timeout with zero retries means a slow balance read is tried once and never
        // resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    // Logs the refund, then adds the transfer total back to the sender's balance
    private void showJSON3(String response){
        // Expects a result array and reads SALDO from its first element. A non-JSON body, a
        // missing key or an empty array raises JSONException, which shows Failed and returns
        // before any refund post is made.
        JSONObject jsonObject = null;
        SALDO = "";
        // Refreshed here so the refund log and the balance log carry the same timestamp.
        today = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
        try {
            jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");

            JSONObject collegeData = result.getJSONObject(0);
            SALDO = collegeData.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(UserTransferBankActivity.this,"Failed", Toast.LENGTH_LONG).show();
            return;
        }

        // First post: the refund log with the transfer total and a customer name built as bank, "
        // # ", then account name, e.g. "BANK # NAME".
        HashMap<String, String> data = new HashMap<>();
        data.put("txtJumlah", "" + selectedUser.jumlah_total);
        data.put("txtVivanumber", "" + selectedUser.nomor_rekening_tujuan);
        data.put("txtWaktu", "" + today);
        data.put("txtVAPenerima", "" + selectedUser.vivanumber);
        data.put("txtCustname", selectedUser.bank_rekening_tujuan + " # "
                + selectedUser.name);
        data.put("txtKeterangan", "" + selectedUser.keterangan);
        data.put("mobile","android");
        new PostResponseAsyncTask(UserTransferBankActivity.this, data,
                new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        if(s.contains("success")){
                            // New balance = SALDO + jumlah_total, e.g. 250000 + 101500 = 351500.
                            // Pattern #### prints it without grouping or decimals, so the backend
                            // receives "351500".
                            plus = Double.parseDouble(SALDO) + Double.parseDouble(selectedUser.jumlah_total);
                            DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
                            formatter.applyPattern("####");
                            Log.d("plus", formatter.format(plus));
                            // Second post: a balance log with the old and new balances under the
                            // same timestamp as the refund log.
                            HashMap<String, String> data = new HashMap<>();
                            data.put("txtSaldoAwal", SALDO + "");
                            data.put("txtSaldoAkhir", formatter.format(plus) + "");
                            data.put("txtWaktu", today + "");
                            data.put("txtVivanumber", selectedUser.vivanumber + "");
                            data.put("mobile","android");
                            new PostResponseAsyncTask(UserTransferBankActivity.this, data,
                                    new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);
                                            if(s.contains("success")){
                                                // Recomputed from the same SALDO and total, so the
                                                // stored balance matches the value just logged.
                                                plus = Double.parseDouble(SALDO) + Double.parseDouble(selectedUser.jumlah_total);
                                                DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
                                                formatter.applyPattern("####");
                                                Log.d("plus", formatter.format(plus));
                                                // Third post: writes the new balance for the
                                                // sender's account; only its success reloads the
                                                // screen.
                                                HashMap<String, String> data = new HashMap<>();
                                                data.put("txtSaldo", formatter.format(plus) + "");
                                                data.put("txtVivanumber", selectedUser.vivanumber);
                                                data.put("mobile","android");
                                                new PostResponseAsyncTask(UserTransferBankActivity.this, data,
                                                        new AsyncResponse() {
                                                            @Override
                                                            public void processFinish(String s) {
                                                                Log.d(LOG, s);
                                                                if(s.contains("success")){
                                                                    Toast.makeText(UserTransferBankActivity.this,"Success", Toast.LENGTH_SHORT).show();
                                                                    Intent intent = new Intent(UserTransferBankActivity.this, UserTransferBankActivity.class);
                                                                    startActivity(intent);
                                                                    finish();
                                                                }else {
                                                                    Toast.makeText(UserTransferBankActivity.this,"Failed", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }}).execute("https://api-va.example/update_saldo.php");
                                            } else {
                                                // A failed balance-log or refund-log reply is only
                                                // written to Logcat, with no toast, and the screen
                                                // stays as it is.
                                                Log.d(LOG,"LOG SALDO PENERIMA GAGAL");
                                            }
                                        }}).execute("https://api-va.example/insert_log_saldo.php");
                        } else {
                            Log.d(LOG,"LOG TRANSFER GAGAL");
                        }
                    }}).execute("https://api-va.example/insert_log_refund.php");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back goes to AdminActivity and finishes this screen instead of returning to whatever
        // started it; other keys keep default handling.
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            Intent login = new Intent(this, AdminActivity.class);
            startActivity(login);
            finish();
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }
}
