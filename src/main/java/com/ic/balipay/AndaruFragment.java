/*
 * Shows the signed-in user's balance and transaction history, using values kept in the session
 * preferences. onCreateView reads the phone number and two virtual account numbers, starts a
 * Volley POST for the balance through getData2, then starts a separate asynchronous request for
 * history whose body arrives in processFinish. The balance callback writes the Andaru amount into
 * tv_saldo, and processFinish binds three text fields per history row into lvHistori. The two
 * requests run independently, so either view may be filled first.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.ic.widget.loadingDialog;
import com.kosalgeek.android.json.JsonConverter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AndaruFragment extends Fragment implements AsyncResponse {
    final String LOG = "Cashless";
    /**
     * getData2 declares its own local tag with the same name, so this field is not the tag it uses
     * when queuing.
     */
    String tag_json_obj = "json_obj_req";

    private ListView lvHistori;
    private ArrayList<Histori> historiList;
    private FunDapter<Histori> adapter;
    TextView tv_vanumber,tv_saldo;

    // SAVE_SHAREPREF
    String email, name, telepon,va,keamanancashless,vabni;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    public AndaruFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_andaru, container, false);

        // Locks this screen's host activity to portrait while the fragment's view is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // SHAREPREF
        pref = getActivity().getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        // Each missing key falls back to an empty string, so later concatenations and the request
        // parameters never see null from these reads.
        email = pref.getString("email", "");
        telepon = pref.getString("telephone_number", "");
        va = pref.getString("vanumber", "");
        vabni = pref.getString("vanumberbni", "");

        tv_vanumber = (TextView)rootView.findViewById(R.id.tvVanumber);
        tv_saldo = (TextView)rootView.findViewById(R.id.tvSaldo);
        // Starts the balance request; the loading dialog it opens stays up until the success or
        // error callback dismisses it.
        getData2();
        tv_vanumber.setText(""+telepon);

        // The history query carries both account numbers; if they were never saved, both
        // parameters are sent empty.
        new PostResponseAsyncTask(getActivity(), this)
                .execute("https://api-va.example/histori4bniAndaru.php?VI_VANUMBER=" + va +"&VA_BNI=" + vabni);
        // processFinish sets the adapter on this field, so that callback relies on it being
        // assigned here.
        lvHistori = (ListView) rootView.findViewById(R.id.listHistoriVA);

        return rootView;
    }
    /**
     * Posts virtual_account=vabni to the balance endpoint and shows the formatted Andaru value in
     * tv_saldo. Every path through the two listeners dismisses the loading dialog.
     */
    private void getData2() {
        final loadingDialog loadingDialog = new loadingDialog(getActivity());
        loadingDialog.startLoadingDialog();
        String tag_json_obj = "tag_json_obj";
        StringRequest postRequest = new StringRequest(Request.Method.POST,"https://bni.example/STBC/api/balanceAccount",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Response VA: ", response.toString());
                        try {
                            JSONObject obj = new JSONObject(response.toString());
                            // getString throws JSONException if status or message is missing; the
                            // catch below handles it, and the dialog is still dismissed.
                            final String status = obj.getString("status");
                            final String msg = obj.getString("message");

                            // This is a substring test, so any status text containing 200 counts
                            // as success.
                            if (status.contains("200")) {
                                JSONObject objj = new JSONObject(response);
                                if (objj.has("response")) {
                                    JSONObject responseObject = objj.getJSONObject("response");

                                    // optString returns an empty string for absent keys; of these
                                    // values only andaru is used further down.
                                    String saldoTotal = responseObject.optString("Saldo", "");
                                    String saldoAktif = responseObject.optString("SaldoAktif", "");
                                    String saldoPasif = responseObject.optString("SaldoPasif", "");
                                    String kaya = responseObject.optString("Kaya", "");
                                    String poin = responseObject.optString("Poin", "");
                                    String andaru = responseObject.optString("Andaru", "");
                                    String bni = responseObject.optString("BNI", "");
                                    String bca = responseObject.optString("BCA", "");
                                    String permata = responseObject.optString("PERMATA", "");
                                    String bri = responseObject.optString("BRI", "");
                                    String biayaVaBca = responseObject.optString("BIAYAVABCA", "");
                                    String biayaVaPermata = responseObject.optString("BIAYAVAPERMATA", "");
                                    String biayaVaBri = responseObject.optString("BIAYAVABRI", "");
                                    String biayaTrBca = responseObject.optString("BIAYATRBCA", "");
                                    String biayaTrLain = responseObject.optString("BIAYATRLAIN", "");


                                    // An empty or non-numeric Andaru value throws
                                    // NumberFormatException, which the multi-catch swallows,
                                    // leaving tv_saldo unchanged.
                                    double saldo = Double.parseDouble(andaru);
                                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                                    // The pattern groups by thousands and drops the fraction:
                                    // 1500000 becomes 1,500,000, and 1234.6 rounds to 1,235. The
                                    // grouping separator comes from the default locale's symbols.
                                    formatter.applyPattern("#,###");
                                    tv_saldo.setText(""+formatter.format(saldo));





                                }

                            } else {

                                // msg
                                if (getContext() != null) {
                                    // getContext is checked because the fragment may already be
                                    // detached when the response arrives.
                                    Toast.makeText(getContext(),""+msg,Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                        catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the dialog closes on success, on a non-200
                        // status and on parse failure alike.
                        loadingDialog.dismisDialog();

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Dismissed before the detach check, so the dialog closes even when no
                        // toast can be shown.
                        loadingDialog.dismisDialog();
                        Log.e(LOG, "LoginActivity Error: " + error.getMessage());
                        if (getContext() == null) {
                            return;
                        }
                        // In Volley, NoConnectionError is a subclass of NetworkError, so it must
                        // be tested before the NetworkError branch to get its own message. Error
                        // types not listed here show no toast.
                        if (
                                error instanceof TimeoutError
                                        || error instanceof NoConnectionError) {

                            Toast.makeText(getContext(),
                                    "Request time out or You're not connected to the internet. Kindly check your connection",
                                    Toast.LENGTH_LONG).show();

                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(getContext(),
                                    "Authentication failed",
                                    Toast.LENGTH_LONG).show();


                        } else if (error instanceof ServerError) {

                            Toast.makeText(getContext(), "Error respond, please wait for a few moment",
                                    Toast.LENGTH_LONG).show();


                        } else if (error instanceof NetworkError) {

                            Toast.makeText(getContext(), "Connection error, please try again",
                                    Toast.LENGTH_LONG).show();


                        } else if (error instanceof ParseError) {

                            Toast.makeText(getContext(),
                                    "Server is'nt responding. Worry not, we're working on it!",
                                    Toast.LENGTH_LONG).show();

                        }
                    } // end public void onErrorResponse
                } // end new Response.ErrorListener()
        ) { // END RESPONSE
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Becomes the form body of the POST. Prefixing an empty string turns a null vabni
                // into the text null.
                params.put("virtual_account", "" + vabni);

                return params;
            }
        };
        // Sets a 60000 ms timeout with zero retries, so a single slow attempt ends in TimeoutError
        // after a minute.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued through AppSingleton under the local tag declared at the top of this method.
        AppSingleton.getInstance(getContext()).addToRequestQueue(
                postRequest, tag_json_obj);
    }

    @Override
    public void processFinish(String result) {

        // Each parsed Histori supplies the histori, histori2 and histori3 fields bound below.
        historiList = new JsonConverter<Histori>().toArrayList(result, Histori.class);

        BindDictionary<Histori> dictionary = new BindDictionary<Histori>();

        dictionary.addStringField(R.id.textViewHistori, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return item.histori;
            }
        });

        dictionary.addStringField(R.id.textViewHistori2, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return item.histori2;
            }
        });

        dictionary.addStringField(R.id.textViewHistori3, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return item.histori3;
            }
        });

        // Each row uses layout_histori4, and the dictionary maps its three TextView ids to the
        // extractors above.
        adapter = new FunDapter<Histori>(
                getActivity(),
                historiList,
                R.layout.layout_histori4,
                dictionary
        );

        lvHistori.setAdapter(adapter);

    }
}
