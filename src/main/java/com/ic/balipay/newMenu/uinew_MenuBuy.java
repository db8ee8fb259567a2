/*
 * Shows a menu whose three buttons each open another screen, and on creation fires three
 * independent Volley requests through the shared AppSingleton queue. The first request fetches the
 * user's VA record by the stored email. Its handler saves vanumber and only then issues the
 * balance request, which needs that number, so those two always run in sequence. The other two
 * requests run alongside: one reads a key list and one posts a date lookup whose fields are saved.
 * Results reach other screens only through the one session SharedPreferences editor, since no
 * method returns a value.
 */
package com.ic.balipay.newMenu;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps parsed server values in plain String fields so the chained callbacks can read them.
 * Nothing is saved in instance state, so every onCreate fetches everything again.
 */
public class uinew_MenuBuy extends AppCompatActivity {

    /**
     * Log tag taken from the class's simple name, so it follows the class if it is renamed.
     */
    final String LOG = uinew_MenuBuy.class.getSimpleName();

    /**
     * Session preferences and a single editor, both opened once in onCreate and reused by every
     * click handler and response callback; each batch of writes ends with apply(), which commits
     * asynchronously.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Toolbar toolbar;
    LinearLayout btn_listrik_pln, btn_pulsa, btn_paket_data;
    /**
     * Filled by showJSON from the first VA response; vanumber is also the query value for the
     * balance request in getData2.
     */
    String vanumber, vanumberbni, cdc, nama, image, nama_bni, nokartu_bni, saldomasuk_bni, email;
    /**
     * saldoVA and saldoAndaru are filled by showJSON2 from the balance response.
     */
    String hasil_vanumber, hasil_image, hasil_nama, hasil_cdc, h_nokartu_bni, saldoVA, saldoAndaru;
    /**
     * Tag passed with the getData, get_key and gettanggal requests so the queue can address them
     * as one group.
     */
    String tag_json_obj = "json_obj_req";

    int press = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uinew_menu_buy);

        // Fixes the screen to portrait, so turning the device does not change the layout while the
        // requests below are pending.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The preference file name comes from a string resource, so every screen using the same
        // resource shares these keys.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        editor = pref.edit();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is non-null here only because setSupportActionBar was called on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawableBack = getResources().getDrawable(R.drawable.component_2_8);
        getSupportActionBar().setHomeAsUpIndicator(drawableBack);

        // A missing email falls back to the empty default and is still sent as the kunci value by
        // getData.
        email = pref.getString("email", "");
        Log.d(LOG, "email : " + email);

        btn_listrik_pln = findViewById(R.id.btn_listrik_pln);
        btn_pulsa = findViewById(R.id.btn_pulsa);
        btn_paket_data = findViewById(R.id.btn_paket_data);

        btn_listrik_pln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(uinew_MenuBuy.this, uinew_MenuListruikBuy.class);
                // Blanks four stored values before the next screen starts, so nothing left from an
                // earlier visit survives into it; apply() queues the write without blocking the
                // click.
                editor.putString("sku_code", "");
                editor.putString("nomor_id_pelnggan_token", "");
                editor.putString("price", "");
                editor.putString("nomor_id_pelnggan_tagihan", "");
                editor.apply();
                // CLEAR_TOP removes any activities above an existing instance of the target in the
                // task instead of stacking a second copy on top of them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_pulsa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(uinew_MenuBuy.this, uinew_MenuPulsaBuy.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        btn_paket_data.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(uinew_MenuBuy.this, uinew_MenuPaketData.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        // The three requests are queued in this order but complete independently and in any order.
        // Volley delivers each callback on the main thread, and the callbacks write different
        // preference keys, so they do not overwrite one another.
        getData();
        get_key();
        gettanggal();
    }

    /**
     * Queues a GET for the user's VA record; a successful response goes to showJSON, which
     * continues the chain into getData2.
     */
    private void getData() {
        String url = "http://cashless-host.example/ic/cashless/va.php?kunci=" + Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "va va : " + response);
                        showJSON(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // TimeoutError and NoConnectionError are tested first because in Volley
                // NoConnectionError is a subclass of NetworkError and would otherwise fall into
                // that later branch. An error of any other type matches no branch and shows
                // nothing.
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


        // No retry policy is set on this request, unlike the ones in getData2 and gettanggal, so
        // it keeps whatever default the queue applies.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

    /**
     * Parses the VA record and, only when all eight fields are read, stores vanumber and starts
     * the balance request.
     */
    private void showJSON(String response) {
        // Fields are reset first so a value from an earlier response cannot remain if this parse
        // fails part way.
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
            // Only the first element is read; an empty result array makes getJSONObject(0) throw
            // JSONException, which is handled below.
            JSONObject collegeData = result.getJSONObject(0);

            // getString throws when a key is missing, so a single absent field ends parsing with
            // the fields read so far.
            vanumber = collegeData.getString("vanumber");
            vanumberbni = collegeData.getString("vanumberbni");
            cdc = collegeData.getString("cdc");
            nama = collegeData.getString("name");
            image = collegeData.getString("image");
            nama_bni = collegeData.getString("nama_bni");
            nokartu_bni = collegeData.getString("nokartu_bni");
            saldomasuk_bni = collegeData.getString("saldomasuk_bni");

        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here means getData2 runs only after vanumber has been read from a parsed
            // response.
            return;
        }

        editor.putString("vanumber", vanumber + "");
        editor.apply();
        Log.d(LOG, "vanumber : " + vanumber);
        Log.d(LOG, "vanumberbni : " + vanumberbni);

        // The balance lookup is started here rather than in onCreate because its URL needs the
        // vanumber parsed above.
        getData2();

    }

    /**
     * Queues a GET for the balance of the current vanumber and hands the response to showJSON2.
     */
    private void getData2() {
        // vanumber is appended without encoding, so it is sent exactly as the first response gave
        // it.
        String url = "https://va-api.example/saldo.php?VI_VANUMBER=" + vanumber;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "onResponse saldo : " + response);
                        showJSON2(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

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


        // Waits up to 60000 ms and makes one attempt only; with zero retries the backoff
        // multiplier never takes effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, "tag_json_obj");
    }

    /**
     * Reads SALDO and ANDARU from the first element of the result array, leaving both fields empty
     * and saving nothing if parsing fails.
     */
    private void showJSON2(String response) {
        saldoVA = "";
        saldoAndaru = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            saldoVA = collegeData.getString("SALDO");
            saldoAndaru = collegeData.getString("ANDARU");

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        NumberFormat formatter2 = NumberFormat.getInstance();
        ((DecimalFormat) formatter2).applyPattern("#,###");

        // Only saldoVA is written to preferences; saldoAndaru stays in its field on this activity.
        editor.putString("saldoVA", saldoVA + "");

        editor.apply();
    }

    /**
     * The toolbar's up arrow behaves like the back button; returning true marks the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true ;
    }

    /**
     * Queues a GET whose response is a top-level JSON array rather than an object wrapping a
     * result array.
     */
    private void get_key() {
        StringRequest request = new StringRequest(Request.Method.GET, "https://ppob-api.example/ppob/get_key.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(LOG, "response key : "+response);
                try {
                    // A non-array response or a missing field in any element throws JSONException
                    // and ends the loop; ids from elements before it have already been logged.
                    JSONArray key = new JSONArray(response);
                    for (int i = 0; i < key.length(); i++) {
                        JSONObject keyData = key.getJSONObject(i);
                        String id_key_ppob = keyData.getString("id_key_ppob");
                        String client_key = keyData.getString("client_key");
                        String secret_key = keyData.getString("secret_key");
                        String waktu_buat = keyData.getString("waktu_buat");
                        String waktu_edit = keyData.getString("waktu_edit");

                        Log.d(LOG, "onResponse id_key_ppob :  " + id_key_ppob);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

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
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(request, tag_json_obj);
    }

    /**
     * POSTs a date lookup and saves each returned field to preferences under a key of the same
     * name.
     */
    private void gettanggal() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://ppob-api.example/ppob/lihat_date.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "onResponse getdatanggal : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray result = jsonObject.getJSONArray("result");
                            JSONObject collegeData = null;
                            // Every element writes the same six keys, so the last element wins;
                            // with two elements the second one's values remain.
                            for (int i = 0; i < result.length(); i++) {
                                collegeData = result.getJSONObject(i);
                                String tanggal = collegeData.getString("tanggal");
                                String tanggal_indo = collegeData.getString("tanggal_indo");
                                String tanggal_indo2 = collegeData.getString("tanggal_indo2");
                                String tanggal_indo3 = collegeData.getString("tanggal_indo3");
                                String tgl = collegeData.getString("tgl");
                                String periode = collegeData.getString("periode");

                                editor.putString("tanggal", tanggal + "");
                                editor.putString("tanggal_indo", tanggal_indo + "");
                                editor.putString("tanggal_indo2", tanggal_indo2 + "");
                                editor.putString("tanggal_indo3", tanggal_indo3 + "");
                                editor.putString("tgl", tgl + "");
                                editor.putString("periode", periode + "");

                                // apply() runs once per element; since only the final values
                                // remain, fewer or more elements change no stored key.
                                editor.apply();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // getMessage() may be null, in which case the log shows null.
                Log.e(LOG, "Error : " + error.getMessage());
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "This indicates that the request has either time out or there is no connection",
                            Toast.LENGTH_LONG).show();
                    // A timeout or missing connection here also raises a blocking dialog, in
                    // addition to the toast that every other error case shows.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(uinew_MenuBuy.this);
                    dialog.setTitle("Alert");
                    dialog.setMessage("This indicates that the request has either time out or there is no connection");
                    dialog.setPositiveButton("COBA LAGI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // finish() then startActivity(getIntent()) relaunches this screen with
                            // its original intent, so onCreate runs again and all three requests
                            // are sent anew.
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    // Not cancelable, so the dialog cannot be dismissed with the back button or an
                    // outside tap; the retry button is the only way out.
                    dialog.setCancelable(false);
                    dialog.show();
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
        }) {
            // For a POST, Volley sends these params as a form-encoded body, here the single pair
            // mobile=android.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", "android");
                return params;
            }
        };

        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same tag and the same single 60000 ms attempt as the balance request, queued last of the
        // three started from onCreate.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest, tag_json_obj);
    }

}
