/*
 * Shows a user's package purchase history fetched from a server, either for one stored date or for
 * a stored date range. onCreate reads session preferences; when "pilihan" is "1" it calls getdata,
 * and otherwise it validates the stored range and calls getrentang. Both fetches parse a JSON
 * array into DatahistoryPaket records and append them to datalist, which the adapter was given at
 * construction. The search box narrows what the adapter shows through filter. In the range dialog,
 * the first date picker stores the start date, and the second stores the end date and starts this
 * activity again so onCreate reruns with the new preferences.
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
import com.ic.balipay.newAdapter.AdapterHistoryPaket;
import com.ic.balipay.newData.DatahistoryPaket;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class uinew_MenuHistoryPaketData extends AppCompatActivity {

    Toolbar toolbar;
    /**
     * Full list of fetched records, handed to the adapter once in onCreate; filter reads it but
     * never changes it, so clearing the search can show every record again.
     */
    private ArrayList<DatahistoryPaket> datalist;
    private AdapterHistoryPaket adapter;
    private RecyclerView recycler_history_paket;
    private LinearLayoutManager linearLayoutManager;
    EditText et_search;
    TextView txttangggal,txt_filter_tanggal,txt_tanggal;
    LinearLayout et_filter_tanggal_history;
    /**
     * Session preferences; values written through editor here are only read back by the next
     * onCreate, not by the running instance.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Loaded once in onCreate with "" as the default for every key, so a missing key yields an
     * empty string rather than null.
     */
    String tanggal,tanggal_indo2,tgl,vanumber,pilihan;
    String tanggal_laporan_dari_rentang,tanggal_laporan_dari_sampai;
    final String LOG = uinew_MenuHistoryPaketData.class.getSimpleName();
    /**
     * Assigned near the end of onCreate, after the click listeners that use them; those listeners
     * read the fields only when clicked, by which time both are set.
     */
    DatePickerDialog.OnDateSetListener dateSetListener2,dateSetListener3;
    Button btn_dari_tanggal;
    /**
     * Holds the most recently opened range dialog so dateSetListener3 can dismiss it before
     * starting the activity again.
     */
    Dialog dialog_rentang;
    /**
     * Created lazily by whichever fetch runs first and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_history_paket_data);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.component_2_8));

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        // With a fresh session "pilihan" is "", which takes the range branch below, where the
        // empty start date fails validation.
        tanggal = pref.getString("tanggal", "");
        tanggal_indo2 = pref.getString("tanggal_indo2","");
        tgl = pref.getString("tgl","");
        vanumber = pref.getString("vanumber","");
        pilihan = pref.getString("pilihan","");
        tanggal_laporan_dari_rentang = pref.getString("tanggal_laporan_dari_rentang","");
        tanggal_laporan_dari_sampai = pref.getString("tanggal_laporan_dari_sampai","");

        Log.d(LOG, "tanggal : "+ tanggal);
        Log.d(LOG, "tanggal_indo2 : "+ tanggal_indo2);
        Log.d(LOG, "tgl : "+ tgl);
        Log.d(LOG, "vanumber : "+ vanumber);
        Log.d(LOG, "pilihan : "+ pilihan);
        Log.d(LOG, "tanggal_laporan_dari_rentang : "+ tanggal_laporan_dari_rentang);
        Log.d(LOG, "tanggal_laporan_dari_sampai : "+ tanggal_laporan_dari_sampai);


        // Today's date becomes the initial selection of both date pickers; the values are final
        // because the anonymous click listeners capture them.
        Calendar calendar = Calendar.getInstance();

        final int year=calendar.get(Calendar.YEAR);
        final int month=calendar.get(Calendar.MONTH);
        final int day=calendar.get(Calendar.DAY_OF_MONTH);


        et_filter_tanggal_history = (LinearLayout) findViewById(R.id.et_filter_tanggal_history);

        txt_filter_tanggal = (TextView) findViewById(R.id.txt_filter_tanggal);

        txt_tanggal= (TextView) findViewById(R.id.txt_tanggal);

        et_search = findViewById(R.id.et_search);

        // Records are appended to this list by the fetch callbacks, so it must exist before the
        // adapter is built around it.
        datalist = new ArrayList<>();
        recycler_history_paket = (RecyclerView) findViewById(R.id.recycler_history_paket);
        linearLayoutManager =  new LinearLayoutManager(uinew_MenuHistoryPaketData.this,LinearLayoutManager.VERTICAL, false);
        recycler_history_paket.setLayoutManager(linearLayoutManager);
        recycler_history_paket.setHasFixedSize(true);

        adapter = new AdapterHistoryPaket(uinew_MenuHistoryPaketData.this, datalist);

        recycler_history_paket.setAdapter(adapter);

        // Only afterTextChanged acts, re-filtering the list against the whole current text after
        // every edit.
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

        // Each tap builds a new range dialog and overwrites dialog_rentang, so only the latest
        // dialog is reachable from the listeners.
        et_filter_tanggal_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                            /* membuat dialog baru */
                Dialog dialog = new Dialog(uinew_MenuHistoryPaketData.this);
                dialog_rentang = dialog;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_rentang_tanggal);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Kept in fields rather than locals because dateSetListener2 updates the label and
                // hides the start button.
                txttangggal =  (TextView) dialog.findViewById(R.id.txttangggal);
                btn_dari_tanggal =  (Button) dialog.findViewById(R.id.btn_dari_tanggal);

                Button btn_dari_sampai =   (Button) dialog.findViewById(R.id.btn_dari_sampai);

                btn_dari_tanggal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the start-date picker; setMaxDate uses the current time, so future
                        // dates cannot be chosen.
                        DatePickerDialog dialog2=new DatePickerDialog(uinew_MenuHistoryPaketData.this, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth,dateSetListener2,year,month,day);
                        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog2.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                        dialog2.show();
                    }
                });

                btn_dari_sampai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same picker as above, but the chosen date goes to dateSetListener3,
                        // which ends the range selection.
                        DatePickerDialog dialog2=new DatePickerDialog(uinew_MenuHistoryPaketData.this, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth,dateSetListener3,year,month,day);
                        dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog2.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
                        dialog2.show();

                    }
                });


                dialog.show();


            }
        });

        dateSetListener2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so one is added and single digits are
                // zero-padded; month index 2 becomes "03" and day 7 becomes "07", giving a
                // year-03-07 string.
                month=month+1;
                String day2 = ""+dayOfMonth;
                String month2 = ""+month;
                if(month < 10){

                    month2 = "0"+month;
                }
                if(dayOfMonth < 10){

                    day2 = "0"+dayOfMonth;
                }
                String newDate=year+"-"+month2+"-"+day2;

                // Stores the start date and sets "pilihan" to "5"; any value other than "1" sends
                // the next onCreate down the range branch.
                editor.putString("tanggal_laporan_dari_rentang", ""+newDate);
                editor.putString("pilihan", "5");
                editor.apply();


                Toast.makeText(uinew_MenuHistoryPaketData.this, "Tanggal laporan dari "+newDate, Toast.LENGTH_SHORT).show();
                // The label has just been given non-empty text, so the check below hides the start
                // button, leaving only the end-date button.
                txttangggal.setText("Periode Tanggal "+newDate);
                if(txttangggal.getText().toString().isEmpty()){
                    btn_dari_tanggal.setVisibility(View.VISIBLE);
                }else{
                    btn_dari_tanggal.setVisibility(View.GONE);
                }

            }
        };
        dateSetListener3 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Same month and day padding as the start listener, producing a yyyy-MM-dd string.
                month=month+1;
                String day2 = ""+dayOfMonth;
                String month2 = ""+month;
                if(month < 10){

                    month2 = "0"+month;
                }
                if(dayOfMonth < 10){

                    day2 = "0"+dayOfMonth;
                }
                String newDate=year+"-"+month2+"-"+day2;
                Intent refresh = new Intent(getApplicationContext(), uinew_MenuHistoryPaketData.class);

                // Only the end date is written here; the start date is whatever was last stored,
                // whether picked in this dialog or earlier.
                editor.putString("tanggal_laporan_dari_sampai", ""+newDate);
                editor.putString("pilihan", "5");
                editor.apply();
                // FLAG_ACTIVITY_NEW_TASK is set because the intent is built from the application
                // context; CLEAR_TOP removes this instance, so onCreate runs again and fetches
                // with the stored range.
                refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The dialog is dismissed before starting the activity so it is not left attached
                // to the window of the instance being cleared.
                if (dialog_rentang != null) dialog_rentang.dismiss();
                startActivity(refresh);

            }
        };

        // "1" selects the single-date fetch, which uses "tgl" for the query and shows
        // "tanggal_indo2" as its label.
        if(pilihan.equals("1")) {

            getdata();
            txt_tanggal.setText("" + tanggal_indo2);
        } else {

            // On a failed check onCreate stops here, so the labels stay unset, no request is sent
            // and the list stays empty.
            if (validasiTanggalMulai() == false) return;

            txt_filter_tanggal.setText(" " + tanggal_laporan_dari_rentang + " s/d " + tanggal_laporan_dari_sampai);
            txt_tanggal.setText("Periode Tanggal "+tanggal_laporan_dari_rentang + " s/d " + tanggal_laporan_dari_sampai);
            Log.d(LOG, "onCreate lolos : ");
            getrentang();

        }

    }


    /**
     * Sends a GET with vanumber and tgl concatenated into the query string without encoding, and
     * appends each returned record to datalist.
     */
    private void getdata() {

        String url = "https://uat-api.ppob-host.example/ppob/get_log_paket.php?va_number="+vanumber+"&tanggal_buat="+tgl;
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response history paket: " + response);
                try {
                    // The body must be a top-level JSON array; an object or non-JSON text throws
                    // and shows the parse toast with nothing added.
                    JSONArray jsonArray = new JSONArray(response);
                    for(int a = 0; a<jsonArray.length();a++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(a);

                        // getString throws JSONException when a key is absent, which ends the loop
                        // early; records added before that point stay in the list.
                        String id_paket_ppob = jsonObject.getString("id_paket_ppob");
                        String reference_id = jsonObject.getString("reference_id");
                        String sku_code = jsonObject.getString("sku_code");
                        String customer_number = jsonObject.getString("customer_number");
                        String price = jsonObject.getString("price");
                        String va_number = jsonObject.getString("va_number");
                        String status = jsonObject.getString("status");
                        String serial_number = jsonObject.getString("serial_number");
                        String tanggal_buat = jsonObject.getString("tanggal_buat");
                        String waktu_buat = jsonObject.getString("waktu_buat");
                        String waktu_edit  = jsonObject.getString("waktu_edit");

                        DatahistoryPaket data = new DatahistoryPaket(id_paket_ppob.toString(),reference_id.toString(),sku_code.toString(),
                                customer_number.toString(),price.toString(),  va_number.toString(),status.toString(),
                                serial_number.toString(),  tanggal_buat.toString(),waktu_buat.toString(),waktu_edit.toString()) ;

                        datalist.add(data);
                        // The adapter is notified once per record, so rows appear as they are
                        // parsed.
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
                // NoConnectionError is a subclass of NetworkError in Volley, so it must be tested
                // before the NetworkError branch or it would get the generic network message; an
                // error matching no branch shows nothing.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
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

        // The queue is shared by both fetch methods and is created only once per activity
        // instance.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(uinew_MenuHistoryPaketData.this);
        requestQueue.add(stringRequest);

    }

    /**
     * Same parsing and error handling as getdata, but it queries by start and end date; the URL is
     * logged so the range actually sent can be checked.
     */
    private void getrentang() {

        String url = "https://uat-api.ppob-host.example/ppob/get_log_paket_rentang.php?va_number="+vanumber+"&tanggal_dari="+tanggal_laporan_dari_rentang+"&tanggal_sampai="+tanggal_laporan_dari_sampai;
        Log.d(LOG, "getrentang url = "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response history rentang: " + response);
                try {
                    // As in getdata, a non-array body or a missing key stops parsing, and records
                    // already appended remain.
                    JSONArray jsonArray = new JSONArray(response);
                    for(int a = 0; a<jsonArray.length();a++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(a);

                        String id_paket_ppob = jsonObject.getString("id_paket_ppob");
                        String reference_id = jsonObject.getString("reference_id");
                        String sku_code = jsonObject.getString("sku_code");
                        String customer_number = jsonObject.getString("customer_number");
                        String price = jsonObject.getString("price");
                        String va_number = jsonObject.getString("va_number");
                        String status = jsonObject.getString("status");
                        String serial_number = jsonObject.getString("serial_number");
                        String tanggal_buat = jsonObject.getString("tanggal_buat");
                        String waktu_buat = jsonObject.getString("waktu_buat");
                        String waktu_edit  = jsonObject.getString("waktu_edit");

                        DatahistoryPaket data = new DatahistoryPaket(id_paket_ppob.toString(),reference_id.toString(),sku_code.toString(),
                                customer_number.toString(),price.toString(),  va_number.toString(),status.toString(),
                                serial_number.toString(),  tanggal_buat.toString(),waktu_buat.toString(),waktu_edit.toString()) ;

                        datalist.add(data);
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
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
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

        // Reuses the queue if getdata or an earlier call created it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(uinew_MenuHistoryPaketData.this);
        requestQueue.add(stringRequest);

    }

    /**
     * Keeps records whose customer number or SKU code contains the text, ignoring case. For
     * example, "abc" matches a customer number "xABCy", and an empty search matches every record.
     * The result goes to adapter.filterList while datalist stays unchanged.
     */
    private void filter(String text){
        ArrayList<DatahistoryPaket> filteredlist = new ArrayList<>();

        for(DatahistoryPaket data : datalist){
            // Both fields are lower-cased with the default locale; getCustomer_number or
            // getSku_code returning null would throw here.
            if(data.getCustomer_number().toLowerCase().contains(text.toLowerCase()) || data.getSku_code().toLowerCase().contains(text.toLowerCase())){
                filteredlist.add(data);
            }

        }
        adapter.filterList(filteredlist);
    }

    /**
     * Returns false, with a toast, when the start date is empty or when the start and end strings
     * are identical; every other pair passes, including an empty end date.
     */
    private boolean validasiTanggalMulai() {

        if (tanggal_laporan_dari_rentang.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Pilih tanggal ", Toast.LENGTH_SHORT).show();
            return false;
        }


        if(tanggal_laporan_dari_rentang.equals(tanggal_laporan_dari_sampai)){
            Toast.makeText(getApplicationContext(), "Tanggal Sama", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so requests still waiting in it are not sent
        // once the activity is destroyed.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button, and returning true marks
        // the navigation as handled.
        onBackPressed();
        return true;
    }
}
