/*
 * Shows a list of history records fetched over HTTP for the stored vanumber, either for one stored
 * date or for a date range, and lets the user narrow that list by typing. onCreate reads its
 * inputs from the session SharedPreferences. When "pilihan" is "1" it calls getdata with tgl;
 * otherwise validasiTanggalMulai must pass before getrentang asks for the stored range. The range
 * is picked in a dialog with two date pickers. The first saves the start date, and the second
 * saves the end date and starts this activity again, so the next onCreate reads both dates back
 * from preferences. Both fetches append parsed rows to datalist, which the adapter shows and
 * filter searches.
 */
package com.ic.balipay.newMenu;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;
import com.ic.balipay.newAdapter.AdapterHistoryPulsa;
import com.ic.balipay.newData.DatahistoryPulsa;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class uinew_MenuHistoryPulsa extends AppCompatActivity {
    final String LOG = uinew_MenuHistoryPulsa.class.getSimpleName();
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Toolbar toolbar;
    TextView txt_tanggal, txttangggal, txt_filter_tanggal;
    LinearLayout et_filter_tanggal_history;
    EditText et_search;
    Button btn_dari_tanggal;
    /**
     * Both listeners are assigned further down in onCreate, after the click handler that uses them
     * is registered; they are only read when a dialog button is tapped, by which time onCreate has
     * finished and both are set.
     */
    DatePickerDialog.OnDateSetListener dateSetListener2, dateSetListener3;
    /**
     * Range bounds as "yyyy-MM-dd" strings read from preferences; either is empty when no date has
     * been saved under its key.
     */
    String tanggal_laporan_dari_rentang, tanggal_laporan_dari_sampai;
    String tanggal, tgl, vanumber;
    /**
     * Only "1" selects the single-date fetch in onCreate; the date listeners write "5", and any
     * value other than "1" leads to the range path.
     */
    String tanggal_indo2, pilihan;

    private RecyclerView recycler_history_pulsa;
    /**
     * Full, unfiltered result list shared with the adapter from construction; both fetches append
     * to it and filter only reads it, so clearing the search text shows every row again.
     */
    private ArrayList<DatahistoryPulsa> datalist;
    private LinearLayoutManager linearLayoutManager;
    private AdapterHistoryPulsa adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_history_pulsa);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        // Session preferences are read once here; a missing key yields "", which the checks below
        // depend on (for example, an empty start date fails validasiTanggalMulai).
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();
        tanggal = pref.getString("tanggal", "");
        tanggal_indo2 = pref.getString("tanggal_indo2", "");
        tgl = pref.getString("tgl", "");
        vanumber = pref.getString("vanumber", "");
        pilihan = pref.getString("pilihan", "");
        tanggal_laporan_dari_rentang = pref.getString("tanggal_laporan_dari_rentang", "");
        tanggal_laporan_dari_sampai = pref.getString("tanggal_laporan_dari_sampai", "");

        Log.d(LOG, "tanggal : " + tanggal);
        Log.d(LOG, "tanggal_indo2 : " + tanggal_indo2);
        Log.d(LOG, "tgl : " + tgl);
        Log.d(LOG, "vanumber : " + vanumber);
        Log.d(LOG, "pilihan : " + pilihan);
        Log.d(LOG, "tanggal_laporan_dari_rentang : " + tanggal_laporan_dari_rentang);
        Log.d(LOG, "tanggal_laporan_dari_sampai : " + tanggal_laporan_dari_sampai);

        // Today's date becomes the initial selection of both date pickers; the values are final so
        // the anonymous listeners can capture them, and the month is zero-based as Calendar
        // returns it.
        Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DATE);

        et_filter_tanggal_history = (LinearLayout)findViewById(R.id.et_filter_tanggal_history);
        txt_filter_tanggal = (TextView)findViewById(R.id.txt_filter_tanggal);
        txt_tanggal = (TextView)findViewById(R.id.txt_tanggal);
        et_search = (EditText)findViewById(R.id.et_search);

        datalist = new ArrayList<DatahistoryPulsa>();
        recycler_history_pulsa = (RecyclerView) findViewById(R.id.recycler_history_pulsa);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler_history_pulsa.setLayoutManager(linearLayoutManager);
        recycler_history_pulsa.setHasFixedSize(true);
        adapter = new AdapterHistoryPulsa(this, datalist);
        recycler_history_pulsa.setAdapter(adapter);

        // Filtering runs after every edit; an empty search string matches every row because
        // contains("") is true.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });

        // A new dialog is built on each tap; its label and start button are stored in fields so
        // dateSetListener2 can update them after a date is picked.
        et_filter_tanggal_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog rentang_tanggal = new Dialog(uinew_MenuHistoryPulsa.this);
                rentang_tanggal.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rentang_tanggal.setContentView(R.layout.dialog_rentang_tanggal);
                rentang_tanggal.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

                txttangggal = (TextView) rentang_tanggal.findViewById(R.id.txttangggal);
                btn_dari_tanggal = (Button) rentang_tanggal.findViewById(R.id.btn_dari_tanggal);
                Button btn_dari_tanggal2 = (Button) rentang_tanggal.findViewById(R.id.btn_dari_sampai);

                btn_dari_tanggal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dp_mulai = new DatePickerDialog(uinew_MenuHistoryPulsa.this, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, dateSetListener2, year, month, day);
                        dp_mulai.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // The maximum date is set to now, so neither picker accepts a future date.
                        dp_mulai.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                        dp_mulai.show();
                    }
                });

                btn_dari_tanggal2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatePickerDialog dp_mulai = new DatePickerDialog(uinew_MenuHistoryPulsa.this, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth, dateSetListener3, year, month, day);
                        dp_mulai.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dp_mulai.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                        dp_mulai.show();
                    }
                });
                rentang_tanggal.show();
            }
        });

        // Handles the start date. It formats the pick, saves it with pilihan "5" and updates the
        // open dialog, but does not reload the list; the reload happens only when an end date is
        // picked.
        dateSetListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added; month index 2 and day 7 become
                // 3 and 7, and are padded below to "03" and "07".
                monthOfYear = monthOfYear + 1;
                String m = monthOfYear +"";
                String d = dayOfMonth +"";
                // Values under 10 get a leading zero so the string keeps the fixed "yyyy-MM-dd"
                // width sent to the server.
                String month = (monthOfYear < 10) ? "0" + monthOfYear : m;
                String day = (dayOfMonth < 10) ? "0" + dayOfMonth : d;

                String date = year + "-" + month + "-" + day;
                editor.putString("tanggal_laporan_dari_rentang", "" + date);
                editor.putString("pilihan", "5");
                editor.apply();
                Toast.makeText(uinew_MenuHistoryPulsa.this, "Tanggal laporan dari " + date, Toast.LENGTH_SHORT).show();

                txttangggal.setText("Periode Tanggal " + date);
                // The label always begins with a fixed prefix, so it is never empty here; the else
                // branch runs and hides the start button once a start date is chosen.
                if (txttangggal.getText().toString().isEmpty()) {
                    btn_dari_tanggal.setVisibility(View.VISIBLE);
                } else {
                    btn_dari_tanggal.setVisibility(View.GONE);
                }
            }
        };

        // Handles the end date. It saves the date and pilihan "5", then starts this activity again
        // so onCreate re-reads both range keys and runs the range fetch. If no start date was
        // saved first, the new onCreate stops at the validation toast.
        dateSetListener3 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                monthOfYear = monthOfYear + 1;
                String m = monthOfYear +"";
                String d = dayOfMonth +"";
                String month = (monthOfYear < 10) ? "0" + monthOfYear : m;
                String day = (dayOfMonth < 10) ? "0" + dayOfMonth : d;
                String date = year + "-" + month + "-" + day;
                Intent intent = new Intent(getApplicationContext(), uinew_MenuHistoryPulsa.class);
                editor.putString("tanggal_laporan_dari_sampai", "" + date);
                editor.putString("pilihan", "5");
                editor.apply();
                // With FLAG_ACTIVITY_CLEAR_TOP and a standard launch mode, the running instance of
                // this activity is cleared and a fresh one is created, so the range is read from
                // scratch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } };

        // Chooses the fetch: "1" requests the single stored date, and any other value goes through
        // range validation first.
        if (pilihan.equals("1")){
            getdata();
            txt_tanggal.setText("" + tanggal_indo2);
        } else {
            // On a failed check onCreate returns early, leaving the list empty and sending no
            // request.
            if(!validasiTanggalMulai()){
                return;
            }else{
                // Both labels show the range as "start s/d end" with the raw "yyyy-MM-dd" strings.
                txt_filter_tanggal.setText(" " + tanggal_laporan_dari_rentang + " s/d " + tanggal_laporan_dari_sampai);
                txt_tanggal.setText("Periode Tanggal " + tanggal_laporan_dari_rentang + " s/d " + tanggal_laporan_dari_sampai);
                Log.d(LOG, "onCreate lolos : ");
                getrentang();
            }
        }


    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Requests the records for vanumber on the single date tgl; both values are inserted into the
     * query string as they are.
     */
    private void getdata() {

        String url = "https://uat-api.ppob-service.example/ppob/get_log_pulsa.php" + "?va_number=" + vanumber + "&tanggal_buat=" + tgl;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "response history : " + response);
                        try {
                            // The body must be a JSON array of objects that each carry all eleven
                            // string fields. A missing field throws JSONException, which ends the
                            // loop, and rows added before it stay in the list.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id_log_pulsa = jsonObject.getString("id_log_pulsa");
                                String reference_id = jsonObject.getString("reference_id");
                                String sku_code = jsonObject.getString("sku_code");
                                String customer_number = jsonObject.getString("customer_number");
                                String price = jsonObject.getString("price");
                                String va_number = jsonObject.getString("va_number");
                                String status = jsonObject.getString("status");
                                String serial_number = jsonObject.getString("serial_number");
                                String tanggal_buat = jsonObject.getString("tanggal_buat");
                                String waktu_buat = jsonObject.getString("waktu_buat");
                                String waktu_edit = jsonObject.getString("waktu_edit");


                                DatahistoryPulsa p = new DatahistoryPulsa(id_log_pulsa.toString(), reference_id.toString(), sku_code.toString(), customer_number.toString(), price.toString(), va_number.toString(),
                                        status.toString(), serial_number.toString(), tanggal_buat.toString(), waktu_buat.toString(), waktu_edit.toString());
                                datalist.add(p);
                                // The adapter is refreshed after each appended row, so rows parsed
                                // before a failure are already shown.
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Volley's NoConnectionError is a subclass of NetworkError, so it is caught by
                // this first branch, before the NetworkError case below. An error type not listed
                // here shows no message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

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
        // Goes through the app's shared AppSingleton queue.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Same request and parsing as getdata, but with the stored range as tanggal_dari and
     * tanggal_sampai. It is only called after validasiTanggalMulai passes, so the start date is
     * non-empty and differs from the end date.
     */
    private void getrentang() {

        String url = "https://uat-api.ppob-service.example/ppob/get_log_pulsa_rentang.php"
                + "?va_number=" + vanumber + "&tanggal_dari=" + tanggal_laporan_dari_rentang + "&tanggal_sampai=" + tanggal_laporan_dari_sampai;

        Log.d(LOG, "getrentang url = " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "response history rentang: " + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            // Each object must carry the same eleven fields as in getdata; the
                            // first JSONException stops the loop, and rows parsed before it
                            // remain.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String id_log_pulsa = jsonObject.getString("id_log_pulsa");
                                String reference_id = jsonObject.getString("reference_id");
                                String sku_code = jsonObject.getString("sku_code");
                                String customer_number = jsonObject.getString("customer_number");
                                String price = jsonObject.getString("price");
                                String va_number = jsonObject.getString("va_number");
                                String status = jsonObject.getString("status");
                                String serial_number = jsonObject.getString("serial_number");
                                String tanggal_buat = jsonObject.getString("tanggal_buat");
                                String waktu_buat = jsonObject.getString("waktu_buat");
                                String waktu_edit = jsonObject.getString("waktu_edit");

                                DatahistoryPulsa p = new DatahistoryPulsa(id_log_pulsa.toString(), reference_id.toString(), sku_code.toString(), customer_number.toString(), price.toString(), va_number.toString(),
                                        status.toString(), serial_number.toString(), tanggal_buat.toString(), waktu_buat.toString(), waktu_edit.toString());
                                datalist.add(p);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The branch order follows getdata: timeout or no connection first, then
                // authentication, server, network and parse errors; other error types are ignored.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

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
     * Case-insensitive substring match on customer number or sku code. Typing "0812" keeps every
     * row whose customer number or sku code contains "0812". The matches go to the adapter as a
     * new list, and datalist itself is never changed.
     */
    private void filter(String text) {
        //new array list that will hold the filtered data
        ArrayList<DatahistoryPulsa> filterdNames = new ArrayList<>();

        //looping through existing elements
        for (DatahistoryPulsa s : datalist) {
            //if the existing elements contains the search input
            if (s.getCustomer_number().toLowerCase().contains(text.toLowerCase())
                    || s.getSku_code().toLowerCase().contains(text.toLowerCase()))  {
                //adding the element to filtered list
                filterdNames.add(s);
            }
        }
        adapter.filterList(filterdNames);
    }

    /**
     * Returns false with a toast when the start date is empty or equals the end date. The end date
     * is checked only against the start, so a non-empty start with an empty end passes.
     */
    private boolean validasiTanggalMulai() {
        if (tanggal_laporan_dari_rentang.isEmpty()) {
            // laporan kosong
            Toast.makeText(this.getApplicationContext(), "Pilih tanggal ", Toast.LENGTH_SHORT).show();
            return false;
        } else if (tanggal_laporan_dari_rentang.equals(tanggal_laporan_dari_sampai)) {
            // laporan start dengan akhir sama
            Toast.makeText(this.getApplicationContext(), "Tanggal Sama", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }




}
