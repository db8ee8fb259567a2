/*
 * Shows the user's phone number, account balance and transaction history in a fragment.
 * onCreateView copies session values from SharedPreferences into fields, then starts two
 * independent network calls: getData2 posts to a balance endpoint through Volley and writes the
 * formatted balance into tv_saldo, while a PostResponseAsyncTask posts to a history endpoint with
 * a limit of 10. A "Load More" footer button raises more_to by limit_awal and posts again. Each
 * history response rebuilds historiList and a FunDapter and replaces the ListView adapter. The
 * session fields must be filled before either request is built, because both read them.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CashlessFragment extends Fragment implements AsyncResponse{
    /**
     * Copied from the session preferences in onCreateView; vapermata and vabni go into every
     * history request as txtVa and txtVaBni, vabni also goes into the balance request as
     * virtual_account, and telepon is shown in tv_vanumber.
     */
    String email, vapermata, vabni, telepon;
    /**
     * Reassigned from each history response rather than appended to, so the list always shows only
     * the latest response.
     */
    private ArrayList<Histori> historiList;
    private FunDapter<Histori> adapter;
    final String LOG = "Cashless";

    TextView tv_vanumber, tv_saldo;
    private ListView lvHistori;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * limit_awal is the step added per Load More click; more_to is the running limit sent on the
     * next click, starting at 0, so clicks send 20, 40, 60 and so on.
     */
    int limit_awal = 20;
    int more_to = 0;

    public CashlessFragment() {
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
        View view = inflater.inflate(R.layout.fragment_cashless, container, false);
        // Sets the requested orientation on the hosting activity, where it stays after this
        // fragment is gone.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Missing keys fall back to the empty string, so the fields below are never null and
        // requests send empty values instead of failing.
        pref = getActivity().getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email",""));
        Log.d(LOG, pref.getString("vanumber",""));
        Log.d(LOG, pref.getString("vanumberbni",""));

        email = pref.getString("email","");
        vapermata = pref.getString("vanumber","");
        vabni = pref.getString("vanumberbni","");
        telepon = pref.getString("telephone_number","");

        tv_vanumber = view.findViewById(R.id.tvVanumber);
        tv_saldo = view.findViewById(R.id.tvSaldo);
        lvHistori = view.findViewById(R.id.listHistoriVA);

        tv_vanumber.setText(telepon);

        // The balance call runs asynchronously alongside the history task started below; nothing
        // orders their responses.
        getData2();

        Button button = new Button(getContext());
        button.setText("Load More");
        button.setBackgroundColor(Color.WHITE);
        // The footer is added before any setAdapter call, which only happens later in the response
        // callbacks; because ListView wraps each new adapter with its headers and footers, the
        // button survives every adapter replacement.
        lvHistori.addFooterView(button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit grows cumulatively: the first click sends "20", the second "40", and
                // the response replaces the whole list.
                more_to+=limit_awal;
                Log.d(LOG, "onClick: " + more_to);

                // Raw HashMap; each value is concatenated with "" so every entry is a String.
                HashMap postData = new HashMap();
                postData.put("txtLimit", "" +more_to);
                postData.put("txtVa", vapermata+"");
                postData.put("txtVaBni", vabni+"");

                PostResponseAsyncTask task= new PostResponseAsyncTask(getContext(), postData,
                        new AsyncResponse() {

                            @Override
                            public void processFinish(String s) {
                                // The response string is converted into Histori objects by
                                // JsonConverter, and the result replaces the field used by later
                                // callbacks.
                                historiList = new JsonConverter<Histori>().toArrayList(s, Histori.class);
                                // Each row view id is bound to one Histori field through its own
                                // extractor; the row layout is layout_histori4.
                                BindDictionary<Histori> dict = new BindDictionary<>();
                                dict.addStringField(R.id.textViewHistori, new StringExtractor<Histori>() {
                                    @Override
                                    public String getStringValue(Histori item, int position) {
                                        return item.histori;
                                    }
                                });

                                dict.addStringField(R.id.textViewHistori2, new StringExtractor<Histori>() {
                                    @Override
                                    public String getStringValue(Histori item, int position) {
                                        return item.histori2;
                                    }
                                });

                                dict.addStringField(R.id.textViewHistori3, new StringExtractor<Histori>() {
                                    @Override
                                    public String getStringValue(Histori item, int position) {
                                        return item.histori3;
                                    }
                                });
                                // A fresh adapter is built and set on every response instead of
                                // updating the old one, so the visible rows always match the
                                // latest limit.
                                adapter = new FunDapter<Histori>(getActivity(), historiList, R.layout.layout_histori4, dict);
                                lvHistori.setAdapter(adapter);
                            }
                        });

                // Posts postData to the history endpoint; processFinish above runs with the
                // response body when the task completes.
                task.execute("https://api-va.payments.example/histori_transaksi_v2.php");
                Log.d(LOG, "onClick: " + task.getPostData());
            }
        });


        // The first load asks for 10 rows, while Load More starts at 20, so the first click
        // already doubles the row count.
        HashMap postData = new HashMap();
        postData.put("txtLimit", "10");
        postData.put("txtVa", "" + vapermata);
        postData.put("txtVaBni", vabni+"");

        // Identical binding to the Load More callback, so both paths render rows the same way.
        PostResponseAsyncTask task= new PostResponseAsyncTask(getContext(), postData, new AsyncResponse() {

            @Override
            public void processFinish(String s) {
                historiList = new JsonConverter<Histori>().toArrayList(s, Histori.class);
                BindDictionary<Histori> dict = new BindDictionary<>();
                dict.addStringField(R.id.textViewHistori, new StringExtractor<Histori>() {
                    @Override
                    public String getStringValue(Histori item, int position) {
                        return item.histori;
                    }
                });

                dict.addStringField(R.id.textViewHistori2, new StringExtractor<Histori>() {
                    @Override
                    public String getStringValue(Histori item, int position) {
                        return item.histori2;
                    }
                });

                dict.addStringField(R.id.textViewHistori3, new StringExtractor<Histori>() {
                    @Override
                    public String getStringValue(Histori item, int position) {
                        return item.histori3;
                    }
                });
                adapter = new FunDapter<Histori>(getActivity(), historiList, R.layout.layout_histori4, dict);
                lvHistori.setAdapter(adapter);
            }
        });

        task.execute("https://api-va.payments.example/histori_transaksi_v2.php");

        return view;
    }

    /**
     * Shows a loading dialog, posts virtual_account=vabni to the balance endpoint through the
     * app-wide Volley queue, and then either writes the formatted active balance into tv_saldo,
     * shows the server's message as a toast, or shows a toast chosen by error type. The dialog is
     * dismissed on every path.
     */
    private void getData2() {
        final loadingDialog loadingDialog = new loadingDialog(getActivity());
        /** Show Loading Dialog */
        loadingDialog.startLoadingDialog();

        // Tag passed with the request to AppSingleton's queue.
        String tag_json_obj = "tag_json_obj";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://bank.payments.example/STBC/api/balanceAccount",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());
                        loadingDialog.dismisDialog();
                        try {

                            JSONObject jsonRootObject = new JSONObject(response.toString());
                            // getString throws JSONException when status or message is missing;
                            // the catch below swallows it, so tv_saldo is left unchanged and no
                            // toast appears.
                            String status = jsonRootObject.getString("status");
                            String data = jsonRootObject.getString("message");
                            // A substring match, so any status text containing 200, such as "200",
                            // counts as success.
                            if (status.contains("200")) {
                                JSONObject jsonObject = new JSONObject(response);
                                // A success reply without a "response" object leaves the balance
                                // text untouched and shows no message.
                                if(jsonObject.has("response")){
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("response");

                                    // optString returns "" for absent keys; of these values only
                                    // SaldoAktif is used for display.
                                    String Saldo = jsonObject1.optString("Saldo","");
                                    String SaldoAktif = jsonObject1.optString("SaldoAktif","");
                                    String SaldoPasif = jsonObject1.optString("SaldoPasif","");
                                    String Kaya = jsonObject1.optString("Kaya","");
                                    String Poin = jsonObject1.optString("Poin","");
                                    String Andaru = jsonObject1.optString("Andaru","");
                                    String BNI = jsonObject1.optString("BNI","");
                                    String BCA = jsonObject1.optString("BCA","");
                                    String PERMATA = jsonObject1.optString("PERMATA","");
                                    String BRI = jsonObject1.optString("BRI","");
                                    String BIAYAVABCA = jsonObject1.optString("BIAYAVABCA","");
                                    String BIAYAVAPERMATA = jsonObject1.optString("BIAYAVAPERMATA","");
                                    String BIAYAVABRI = jsonObject1.optString("BIAYAVABRI","");
                                    String BIAYATRBCA = jsonObject1.optString("BIAYATRBCA","");
                                    String BIAYATRLAIN = jsonObject1.optString("BIAYATRLAIN","");

                                    // getInstance follows the default locale, so the grouping
                                    // separator varies: 1500000 shows as "1,500,000" in an English
                                    // locale and "1.500.000" in an Indonesian one. The pattern has
                                    // no fraction digits, and half-even rounding turns 1234.5 into
                                    // "1,234".
                                    DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
                                    formatter.applyPattern("#,###");

                                    // An empty or non-numeric SaldoAktif throws
                                    // NumberFormatException, which is caught below and leaves the
                                    // previous balance text in place.
                                    double nominalbayar = Double.parseDouble(SaldoAktif);

                                    tv_saldo.setText("Rp." + formatter.format(nominalbayar));
                                }
                            } else {
                                // For a non-200 status the server's message field is shown as-is.
                                Toast.makeText(getContext(), ""+data, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException | NumberFormatException e) {
                            // Parse failures are only printed; the user sees no message.
                            e.printStackTrace();
                        }
                        loadingDialog.dismisDialog();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismisDialog();
                Log.e(LOG, "LoginActivity Error: " + error.getMessage());
                // Order matters because Volley's NoConnectionError is a subclass of NetworkError;
                // checking it first gives it the connectivity message. Error types not listed here
                // show no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(), "Request time out or You're not connected to the internet. " +
                            "Kindly " +
                            "check your connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(), "Authentication failed", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(), "Error respond, please wait for a few moment", Toast
                            .LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(), "Connection error, please try again", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(), "Server is'nt responding. Worry not, we're working on it!", Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                //Adding parameters to request
                params.put("virtual_account", ""+vabni);
                return params;
            }
        };

        //menambahkan request volley ke request queue
        //sehingga request dijalankan
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));
        // The request is queued on the shared AppSingleton queue obtained from this fragment's
        // context.
        AppSingleton.getInstance(getContext()).
                addToRequestQueue(jsonObjReq, tag_json_obj);
    }

    /**
     * Performs the same parse-and-bind as the anonymous callbacks; the tasks created in this class
     * pass their own anonymous AsyncResponse rather than this fragment.
     */
    @Override
    public void processFinish(String s) {
        historiList = new JsonConverter<Histori>().toArrayList(s, Histori.class);
        BindDictionary<Histori> dict = new BindDictionary<>();
        dict.addStringField(R.id.textViewHistori, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return item.histori;
            }
        });

        dict.addStringField(R.id.textViewHistori2, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return item.histori2;
            }
        });

        dict.addStringField(R.id.textViewHistori3, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return item.histori3;
            }
        });

        adapter = new FunDapter<Histori>(getActivity(), historiList, R.layout.layout_histori4, dict);
        // Replaces any adapter already set, so the rows shown are exactly those in s.
        lvHistori.setAdapter(adapter);
    }
}
