/*
 * Shows electricity payment history for the session's VA number in a RecyclerView, loaded with
 * Volley GET requests either for one day or for a date range. The session SharedPreferences carry
 * the state: onCreate reads the saved dates and the mode key "pilihan", and the two date-picker
 * listeners write the range dates back with "pilihan" set to "5". Picking the end date relaunches
 * this activity, so the fresh onCreate reads both saved dates and fetches the range. Rows from
 * either fetch are appended to one list, which the search box narrows by customer number or SKU
 * code through the adapter.
 */
package com.ic.balipay.newMenu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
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
import com.android.volley.toolbox.Volley;
import com.ic.balipay.R;
import com.ic.balipay.newAdapter.AdapterHistoryListrik;
import com.ic.balipay.newData.Datahistorylistrik;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class uinew_MenuHistoryLitrik extends AppCompatActivity {
    final String LOG = uinew_MenuHistoryLitrik.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Dialog dialog_rentang;
    Toolbar toolbar;
    /**
     * Values read from the session in onCreate. The two range dates are in the yyyy-MM-dd form the
     * pickers write, and "pilihan" chooses between the single-day fetch ("1") and the range fetch.
     */
    String vanumber,tanggal_laporan_dari_rentang, tanggal_laporan_dari_sampai,tanggal_indo2, pilihan, tanggal,tgl;
    private RecyclerView recycler_history_listrik;
    /**
     * Full set of loaded rows, handed to the adapter. Both fetches only append to it, and filter
     * builds subsets from it without changing it.
     */
    private ArrayList<Datahistorylistrik> datalist;
    private LinearLayoutManager linearLayoutManager;
    private AdapterHistoryListrik adapter;
    private RequestQueue requestQueue;
    LinearLayout et_filter_tanggal_history;
    TextView txt_filter_tanggal,txttangggal;
    Button btn_dari_tanggal;
    EditText et_search;
    TextView txt_tanggal;
    /**
     * Start-date and end-date listeners. They are assigned later in onCreate but only read when a
     * date button is tapped, which can only happen after onCreate has finished.
     */
    DatePickerDialog.OnDateSetListener dateSetListener2, dateSetListener3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_history_litrik);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator( getResources().getDrawable(R.drawable.component_2_8));

        // Every key falls back to an empty string, so a value that was never saved reads as "".
        // validasiTanggalMulai depends on that for the start date.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();
        tanggal = pref.getString("tanggal","");
        tanggal_indo2 = pref.getString("tanggal_indo2","");
        tgl = pref.getString("tgl","");
        vanumber = pref.getString("vanumber","");
        pilihan = pref.getString("pilihan","");
        tanggal_laporan_dari_rentang = pref.getString("tanggal_laporan_dari_rentang","");
        tanggal_laporan_dari_sampai = pref.getString("tanggal_laporan_dari_sampai","");

        Log.d(LOG, "tanggal : "+tanggal);
        Log.d(LOG, "tanggal_indo2 : "+tanggal_indo2);
        Log.d(LOG, "tgl : "+tgl);
        Log.d(LOG, "vanumber : "+vanumber);
        Log.d(LOG, "pilihan : "+pilihan);
        Log.d(LOG, "tanggal_laporan_dari_rentang : "+tanggal_laporan_dari_rentang);
        Log.d(LOG, "tanggal_laporan_dari_sampai : "+tanggal_laporan_dari_sampai);
        // Today's date is captured once here as the initial selection for both pickers. The values
        // are final so the anonymous click listeners can use them.
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        et_filter_tanggal_history = findViewById(R.id.et_filter_tanggal_history);
        txt_filter_tanggal = findViewById(R.id.txt_filter_tanggal);
        txt_tanggal = findViewById(R.id.txt_tanggal);
        et_search = findViewById(R.id.et_search);
        // The list is created before the adapter, and the same instance is passed to it, so later
        // appends followed by notifyDataSetChanged show up in the RecyclerView.
        datalist = new ArrayList<>();
        recycler_history_listrik = findViewById(R.id.recycler_history_listrik);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recycler_history_listrik.setLayoutManager(linearLayoutManager);
        recycler_history_listrik.setHasFixedSize(true);
        adapter = new AdapterHistoryListrik(this, datalist);
        recycler_history_listrik.setAdapter(adapter);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters from the full datalist, so deleting characters widens the
                // results again.
                filter(s.toString());
            }
        });
        et_filter_tanggal_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new range dialog. It is also kept in dialog_rentang so that
                // dateSetListener3 can dismiss it before relaunching.
                final Dialog dialog = new Dialog(uinew_MenuHistoryLitrik.this);
                dialog_rentang = dialog;
                //Menghilangkan Background dan Judul Dialog
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rentang_tanggal);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // txttangggal and btn_dari_tanggal are fields because dateSetListener2 updates
                // them after a start date is picked.
                txttangggal = (TextView) dialog.findViewById(R.id.txttangggal);
                btn_dari_tanggal = (Button) dialog.findViewById(R.id.btn_dari_tanggal);
                Button btn_dari_sampai = (Button) dialog.findViewById(R.id.btn_dari_sampai);
                btn_dari_tanggal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dialog = new DatePickerDialog(uinew_MenuHistoryLitrik.this,
                                android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, dateSetListener2, year, month, day);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The maximum date is the current moment, so future dates cannot be chosen
                        // for either end of the range.
                        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                        dialog.show();
                    }
                });
                btn_dari_sampai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dialog = new DatePickerDialog(uinew_MenuHistoryLitrik.this,
                                android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, dateSetListener3, year, month, day);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                        dialog.show();
                    }
                });
                dialog.show();
            }
        });

        dateSetListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // DatePicker months start at zero, hence the plus one. With month index 2 and day
                // 7, tanggal1 becomes year-03 and tanggal2 becomes year-03-07, zero-padding both
                // parts.
                month = month + 1;
                String sbulan = "" + month;
                String shari = "" + dayOfMonth;
                final String tanggal1 = (month < 10) ? year + "-0" + month : year + "-" + sbulan;
                final String tanggal2 = (dayOfMonth < 10) ? tanggal1 + "-0" + dayOfMonth : tanggal1 + "-" + shari;
                // apply() writes in the background, but the in-memory preferences update at once,
                // so the relaunch triggered by the end date sees this value.
                editor.putString("tanggal_laporan_dari_rentang", "" + tanggal2);
                editor.putString("pilihan", "5");
                editor.apply();
                Toast.makeText(uinew_MenuHistoryLitrik.this, "Tanggal laporan dari " + tanggal2, Toast.LENGTH_SHORT).show();
                txttangggal.setText("Periode Tanggal " + tanggal2);
                // The text was just set to a non-empty string, so the else branch runs and hides
                // the start button.
                if(txttangggal.getText().toString().isEmpty()){
                    btn_dari_tanggal.setVisibility(View.VISIBLE);
                }else{
                    btn_dari_tanggal.setVisibility(View.GONE);
                }
            }
        };


        dateSetListener3 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                month = month + 1;
                String sbulan = "" + month;
                String shari = "" + dayOfMonth;
                final String tanggal1 = (month < 10) ? year + "-0" + month : year + "-" + sbulan;
                final String tanggal2 = (dayOfMonth < 10) ? tanggal1 + "-0" + dayOfMonth : tanggal1 + "-" + shari;
                Intent intent = new Intent(getApplicationContext(), uinew_MenuHistoryLitrik.class);
                editor.putString("tanggal_laporan_dari_sampai", "" + tanggal2);
                editor.putString("pilihan", "5");
                editor.apply();
                // This activity is already in the task, so CLEAR_TOP without SINGLE_TOP finishes
                // the current instance and creates a new one. That new instance re-reads the
                // preferences.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (dialog_rentang != null) dialog_rentang.dismiss();
                startActivity(intent);
            }
        };

        // "1" loads a single day's history, anything else the saved date range
        if(pilihan.equals("1")){
            getdata();
            txt_tanggal.setText(""+tanggal_indo2);
        }else{
            // If validation fails, onCreate stops here. No request is sent, the list stays empty
            // and the period labels keep their layout text.
            if (!validasiTanggalMulai()) {
                return;
            }else {
                // Both labels show the saved start and end dates joined by "s/d".
                txt_filter_tanggal.setText(" "+tanggal_laporan_dari_rentang + " s/d " +tanggal_laporan_dari_sampai);
                txt_tanggal.setText("Periode Tanggal "+tanggal_laporan_dari_rentang + " s/d " +tanggal_laporan_dari_sampai);
                Log.d(LOG, "onCreate lolos : ");
                getrentang();
            }
        }
    }

    /**
     * Fetches the history for the single date stored as "tgl" and appends one Datahistorylistrik
     * per JSON object in the response array.
     */
    private void getdata() {
        // Query values are concatenated as they are, without URL encoding, so they go to the
        // server exactly as stored in the session.
        String URI = "https://uat-api.ppob-service.example/ppob/get_log_listrik.php?va_number="+vanumber+"&tanggal_buat="+tgl;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, URI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response history paket: " + response);
                try {
                    // The body must be a JSON array. A non-array body, or a row missing any key,
                    // throws JSONException. That stops parsing, keeps the rows already added and
                    // shows a message.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject deteil = jsonArray.getJSONObject(i);
                        String id_token_ppob = deteil.getString("id_token_ppob");
                        String reference_id = deteil.getString("reference_id");
                        String sku_code = deteil.getString("sku_code");
                        String customer_number = deteil.getString("customer_number");
                        String price = deteil.getString("price");
                        String va_number = deteil.getString("va_number");
                        String status = deteil.getString("status");
                        String serial_number = deteil.getString("serial_number");
                        String tanggal_buat = deteil.getString("tanggal_buat");
                        String waktu_buat = deteil.getString("waktu_buat");
                        String waktu_edit = deteil.getString("waktu_edit");

                        // All eleven fields are read with getString, which converts numbers to
                        // text. The toString calls return the same strings.
                        Datahistorylistrik listdata = new Datahistorylistrik(
                                id_token_ppob.toString(),
                                reference_id.toString(),
                                sku_code.toString(),
                                customer_number.toString(),
                                price.toString(),
                                va_number.toString(),
                                status.toString(),
                                serial_number.toString(),
                                tanggal_buat.toString(),
                                waktu_buat.toString(),
                                waktu_edit.toString());

                        datalist.add(listdata);
                        // The adapter is told about the change once per row, inside the loop, so
                        // the list refreshes after each appended item.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError is a subclass of Volley's NetworkError, so it has to be tested
                // before NetworkError to get its own message. A VolleyError of any type not listed
                // here shows no message.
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
        // The queue is created lazily and shared by both fetch methods. onDestroy stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches history between the saved start and end dates. It parses the response exactly as
     * getdata does and appends to the same datalist.
     */
    private void getrentang() {
        String URI = "https://uat-api.ppob-service.example/ppob/get_log_listrik_rentang.php?" +
                "va_number="+vanumber
                +"&tanggal_dari="+tanggal_laporan_dari_rentang
                +"&tanggal_sampai="+tanggal_laporan_dari_sampai;
        // Logs the full range URL, including the VA number and both dates.
        Log.d(LOG, "getrentang url = "+URI);
        StringRequest stringRequest= new StringRequest(Request.Method.GET, URI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response history rentang: "+response);
                try {
                    // A response that is not a JSON array, or a row without one of the keys,
                    // throws JSONException. Rows appended before that point stay in the list, and
                    // a toast is shown.
                    JSONArray jsonArray = new JSONArray(response);
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject deteil = jsonArray.getJSONObject(i);
                        String id_token_ppob = deteil.getString("id_token_ppob");
                        String reference_id = deteil.getString("reference_id");
                        String sku_code = deteil.getString("sku_code");
                        String customer_number = deteil.getString("customer_number");
                        String price = deteil.getString("price");
                        String va_number = deteil.getString("va_number");
                        String status = deteil.getString("status");
                        String serial_number = deteil.getString("serial_number");
                        String tanggal_buat = deteil.getString("tanggal_buat");
                        String waktu_buat = deteil.getString("waktu_buat");
                        String waktu_edit = deteil.getString("waktu_edit");

                        Datahistorylistrik listdata = new Datahistorylistrik(
                                id_token_ppob.toString(),
                                reference_id.toString(),
                                sku_code.toString(),
                                customer_number.toString(),
                                price.toString(),
                                va_number.toString(),
                                status.toString(),
                                serial_number.toString(),
                                tanggal_buat.toString(),
                                waktu_buat.toString(),
                                waktu_edit.toString());

                        datalist.add(listdata);
                        // As in getdata, the RecyclerView is refreshed after each appended row.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error handling matches getdata's: connection and timeout first, then
                // authentication, server, network and parse errors, with no message for any other
                // type.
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
        // The queue is created here only if getdata has not already created it. In practice
        // onCreate calls just one of the two fetches per instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Matches case-insensitively on customer number or SKU code as substrings. An empty query
     * matches every row, because contains("") is true, which restores the full list. For example
     * "PLN" keeps any row whose SKU contains "pln" in any case.
     */
    private void filter(String text) {
        ArrayList<Datahistorylistrik> filterednews = new ArrayList<>();
        for (Datahistorylistrik item : datalist) {
            if (item.getCustomer_number().toLowerCase().contains(text.toLowerCase()) ||
                    item.getSku_code().toLowerCase().contains(text.toLowerCase())) {
                filterednews.add(item);
            }
        }
        // Only the adapter receives the subset. datalist keeps every loaded row, so each call
        // filters from the complete data.
        adapter.filterList(filterednews);
    }

    /**
     * Validates the saved range before it is fetched. An empty start date or a start date equal to
     * the end date shows a toast and returns false. Any other pair passes, including an empty end
     * date or an end before the start.
     */
    private boolean validasiTanggalMulai(){
        if (tanggal_laporan_dari_rentang.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Pilih tanggal ", Toast.LENGTH_SHORT).show();
            return false;
        }else if(tanggal_laporan_dari_rentang.equals(tanggal_laporan_dari_sampai)){
            Toast.makeText(getApplicationContext(), "Tanggal Sama", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers when the activity is destroyed, so no further queued
        // requests are processed for this instance. The queue is null if no fetch ran, for example
        // after a failed validation.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
