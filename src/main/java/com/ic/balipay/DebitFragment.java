/*
 * Shows a card number, a formatted balance and a history list for the signed-in user. onCreateView
 * reads the session email and calls getData, which sends a Volley request. showJSON takes the
 * first record of the reply and fills the text views. It then starts a PostResponseAsyncTask whose
 * output arrives in processFinish, where rows are bound to the ListView through FunDapter. The
 * Volley queue is created lazily, reused by later calls, and stopped in onDestroy.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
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
import com.android.volley.toolbox.Volley;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebitFragment extends Fragment implements AsyncResponse {

    final String LOG = "Debit";
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String email;
    TextView tvCDC, tv_saldo;
    private ListView lvHistori;
    /**
     * Both the adapter and its list are rebuilt from scratch on every processFinish call.
     */
    private FunDapter<Histori> adapter;
    private ArrayList<Histori> historiList;
    String vanumber;
    String vanumberbni;
    String cdc;
    String nama;
    String image;
    String nama_bni;
    String nokartu_bni;
    String saldomasuk_bni;
    String h_nokartu_bni, hasil_vanumber, hasil_cdc, hasil_nama, hasil_image;
    private ProgressDialog loading,loading2;
    private RequestQueue requestQueue;

    public DebitFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Stopping halts dispatch of queued requests; clearing the field makes any later getData
        // build a fresh queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_debit, container, false);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        pref = getActivity().getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        email = pref.getString("email","");
        tvCDC = (TextView)v.findViewById(R.id.tvCDC);
        tv_saldo = (TextView)v.findViewById(R.id.tvSaldo);
        // The list view is looked up after getData, which still works because Volley delivers its
        // callbacks on the main thread only after this method has returned.
        getData();
        lvHistori  = (ListView)v.findViewById(R.id.listHistori);

        return v;
    }

    private void getData() {
        // The progress dialog cannot be cancelled; both the success and error listeners dismiss
        // it.
        loading = ProgressDialog.show(getActivity(),"Please wait","......",false,false);
        // Uri.encode turns characters such as '@' and '+' into percent escapes so the email
        // survives as one query value.
        String url= "http://cashless.example/ic/cashless/va.php?kunci="+Uri.encode(email);
        // The constructor that takes only a URL sends a GET.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //parsing json di sini
                loading.dismiss();
                showJSON(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // NoConnectionError is a subclass of NetworkError, so it must be tested before the
                // NetworkError branch; an error of any other type shows no toast.
                if(error instanceof TimeoutError ||error instanceof NoConnectionError){
                    Toast.makeText(getContext(),"This indicates that the request has either time out or there is no connection",Toast.LENGTH_LONG).show();
                }else if(error instanceof AuthFailureError){
                    Toast.makeText(getContext(),"Error indicating that there was an Authentication Failure while performing the request",Toast.LENGTH_LONG).show();
                }else if(error instanceof ServerError){
                    Toast.makeText(getContext(),"Indicates that the server responded with a error response",Toast.LENGTH_LONG).show();
                }else if(error instanceof NetworkError){
                    Toast.makeText(getContext(),"Indicates that there was network error while performing the request",Toast.LENGTH_LONG).show();
                }else if(error instanceof ParseError){
                    Toast.makeText(getContext(),"Indicates that the server response could not be parsed",Toast.LENGTH_LONG).show();
                }

            }
        });

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Fields are reset first. On malformed JSON, a missing key or an empty "result" array, a
     * JSONException is printed and the method returns early, so the views stay unchanged and no
     * history is fetched.
     */
    private void showJSON(String response) {
        vanumber = "";
        vanumberbni = "";
        cdc = "";
        nama = "";
        image = "";
        nama_bni = "";
        nokartu_bni = "";
        saldomasuk_bni = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first element of "result" is read; any further records are ignored.
            JSONObject userData = result.getJSONObject(0);
            vanumber = userData.getString("vanumber");
            vanumberbni = userData.getString("vanumberbni");
            cdc = userData.getString("cdc");
            nama = userData.getString("name");
            image = userData.getString("image");
            nama_bni = userData.getString("nama_bni");
            nokartu_bni = userData.getString("nokartu_bni");
            saldomasuk_bni = userData.getString("saldomasuk_bni");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // tvCDC shows the nokartu_bni value, not cdc.
        tvCDC.setText(nokartu_bni);
        // The cast relies on the default-locale NumberFormat being a DecimalFormat. "#,###" groups
        // thousands and drops decimals with half-even rounding: 1234567.5 becomes "1,234,568" in
        // an English locale, and the separator follows the locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");
        // A value that is not numeric throws NumberFormatException here, outside the try block.
        double Saldo = Double.parseDouble(saldomasuk_bni);
        String SaldoFormat = formatter.format(Saldo);
        tv_saldo.setText("Rp."+SaldoFormat);
        //histori
        String urlCashlesslog = "http://cashless.example/ic/cashless/list_cashless_log_debit.php?email="+Uri.encode(vanumberbni);
        // This fragment is passed as the AsyncResponse, so processFinish receives the task's
        // output.
        PostResponseAsyncTask task3 = new PostResponseAsyncTask(getActivity(), this);
        task3.execute(urlCashlesslog);
    }

    @Override
    public void processFinish(String output) {
        //parsing json untuk ListView
        JsonConverter<Histori> converter = new JsonConverter<>();
        // The raw output is turned into Histori objects that feed the three row fields below.
        historiList = converter.toArrayList(output, Histori.class);
        BindDictionary<Histori> dictionary = new BindDictionary<>();
        // FunDapter calls each extractor per row with the Histori at that position.
        dictionary.addStringField(R.id.textViewHistori, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori temp, int position) {
                return temp.waktu_buat;
            }
        });
        dictionary.addStringField(R.id.textViewHistori2, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori temp, int position) {
                // The amount is shown as received, without the thousands grouping used for the
                // balance.
                return "+Rp. "+temp.jumlah;
            }
        });
        dictionary.addStringField(R.id.textViewHistori3, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori temp, int position) {
                // The separators differ: card "123", name "N" and reference "R9" give "123 #
                // N#R9".
                return temp.penerima_nokartu+" # "+temp.penerima_nama+"#"+temp.idreferensi;
            }
        });
        // A new adapter is set on every call and replaces any earlier one.
        adapter = new FunDapter<>(getActivity(), historiList, R.layout.layout_histori_cdc, dictionary);
        lvHistori.setAdapter(adapter);
    }
}
