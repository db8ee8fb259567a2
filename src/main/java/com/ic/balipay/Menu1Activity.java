/*
 * Shows a horizontal RecyclerView of DataBerita items and a single featured card, each filled by
 * its own Volley GET queued through MySingleton. load_data_from_server parses a top-level JSON
 * array into data_list, which CustomAdapterBerita shares. getData hands its body to showJSON,
 * which copies the first entry of a "result" array into the string fields and onto the card views.
 * Both requests are queued during onCreate and may complete in either order. The card's click
 * later copies those fields as extras into BeritaDetailActivity, and the back key opens
 * MainActivity instead of popping the stack.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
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
import com.ic.balipay.adapter.CustomAdapterBerita;
import com.ic.balipay.data.DataBerita;
import com.ic.widget.loadingDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Menu1Activity extends AppCompatActivity {

    final String LOG = Menu1Activity.class.getSimpleName();
    SharedPreferences pref;
    /**
     * Blocking dialog shown while the list request is in flight; it is hidden, not dismissed, on
     * success, on a parse failure and on any non-null network error.
     */
    private ProgressDialog pd;
    /**
     * Backing list owned by this activity and shared by reference with the adapter, so appending
     * here and then notifying the adapter is how rows appear.
     */
    private List<DataBerita> data_list;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private CustomAdapterBerita adapter;
    private ProgressDialog loading;

    TextView tvJudulBerita, tvTanggal;
    ImageView ivFotoBerita;
    /**
     * Featured item fields, written by showJSON and read by the card click; they start empty, so a
     * click before the top response arrives forwards empty extras.
     */
    String tgl = "";
    String judul_berita = "";
    String isi_berita_html = "";
    String waktu_publish = "";
    String slide_poto1 = "";
    String slide_poto2 = "";
    String slide_poto3 = "";
    String slide_poto4 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //force portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_menu1);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        recyclerView = (RecyclerView) findViewById(R.id.rvViewBerita);

        pd = new ProgressDialog(this);
        pd.setMessage("Waiting . . . ");

        // Must exist before the request is queued, since the response callback appends to it.
        data_list = new ArrayList<>();
        // The response callback also calls adapter.notifyDataSetChanged while adapter is only
        // assigned a few lines below. This works as long as the queue delivers responses as later
        // main-thread messages, which Volley does by default, so no callback can run before
        // onCreate returns.
        load_data_from_server();

        // Horizontal and not reversed, so items run left to right in the order the server returned
        // them.
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CustomAdapterBerita(this, data_list);
        recyclerView.setAdapter(adapter);

        tvJudulBerita = (TextView)findViewById(R.id.tvJudulBerita);
        tvTanggal = (TextView)findViewById(R.id.tvTanggal);
        ivFotoBerita = (ImageView)findViewById(R.id.ivFotoBerita);
        CardView cvKlik = (CardView)findViewById(R.id.cvKlik);

        // Called after the card views are looked up because showJSON writes into tvJudulBerita,
        // tvTanggal and ivFotoBerita.
        getData();

        cvKlik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Extras are read from the fields at click time, so they reflect the latest
                // showJSON call; the "" + prefix always yields a non-null String extra.
                Intent intent = new Intent(Menu1Activity.this, BeritaDetailActivity.class);
                intent.putExtra("judul_berita", "" + judul_berita);
                intent.putExtra("isi_berita_html", "" + isi_berita_html);
                intent.putExtra("waktu_publish", "" + waktu_publish);
                intent.putExtra("slide_poto1", "" + slide_poto1);
                intent.putExtra("slide_poto2", "" + slide_poto2);
                intent.putExtra("slide_poto3", "" + slide_poto3);
                intent.putExtra("slide_poto4", "" + slide_poto4);
                intent.putExtra("tgl", "" + tgl);
                startActivity(intent);
            }
        });
    }

    /**
     * Fetches the featured item. The loading dialog is dismissed first in both the success and the
     * error callback, so it never outlives the request whatever the outcome.
     */
    private void getData() {
        final loadingDialog loader = new loadingDialog(Menu1Activity.this);
        loader.startLoadingDialog();
        StringRequest stringRequest = new StringRequest("https://api.example/ic/balipay-android/list_berita_top.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loader.dismisDialog();
                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loader.dismisDialog();
                        //Handling Network Error if available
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

        // Goes through the same MySingleton queue used by load_data_from_server.
        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Resets every field first so a failed or partial parse never keeps values from an earlier
     * response.
     */
    private void showJSON(String response) {

        tgl = "";
        judul_berita = "";
        isi_berita_html = "";
        waktu_publish = "";
        slide_poto1 = "";
        slide_poto2 = "";
        slide_poto3 = "";
        slide_poto4 = "";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first element of "result" is used. An empty array, a missing key or a
            // malformed body throws JSONException, which is printed and swallowed. Fields read
            // before the throw keep their values and the rest stay empty; for example, a record
            // lacking "slide_poto2" yields tgl through slide_poto1 but empty slide_poto2 to
            // slide_poto4.
            JSONObject c = result.getJSONObject(0);
            tgl = c.getString("tgl");
            judul_berita = c.getString("judul_berita");
            isi_berita_html = c.getString("isi_berita_html");
            waktu_publish = c.getString("waktu_publish");
            slide_poto1 = c.getString("slide_poto1");
            slide_poto2 = c.getString("slide_poto2");
            slide_poto3 = c.getString("slide_poto3");
            slide_poto4 = c.getString("slide_poto4");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a parse failure, in which case the card shows empty text.
        tvJudulBerita.setText(""+judul_berita);
        tvTanggal.setText(""+tgl);
        // Picasso rejects an empty path
        if (!slide_poto1.trim().isEmpty()) {
            Picasso.with(getApplicationContext())
                    .load(slide_poto1)
                    .into(ivFotoBerita);
        }
    }

    /**
     * Loads the list. Unlike getData, it expects the body to be a bare JSON array; an object body
     * throws JSONException at once and leaves data_list unchanged.
     */
    private void load_data_from_server() {
        pd.show();
        StringRequest str_req = new StringRequest(Request.Method.GET, "https://api.example/ic/balipay-android/list_berita.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray php_json_array = new JSONArray(response);

                            // Each element needs all eight keys, since getString throws on a
                            // missing one and ends the loop in the catch. Items added before that
                            // stay; for example, three elements where the third lacks "tgl" leave
                            // two rows.
                            for (int a = 0; a < php_json_array.length(); a++) {

                                JSONObject json_object = php_json_array.getJSONObject(a);
                                String tgl = json_object.getString("tgl");
                                String judul_berita = json_object.getString("judul_berita");
                                String isi_berita_html = json_object.getString("isi_berita_html");
                                String waktu_publish = json_object.getString("waktu_publish");
                                String slide_poto1 = json_object.getString("slide_poto1");
                                String slide_poto2 = json_object.getString("slide_poto2");
                                String slide_poto3 = json_object.getString("slide_poto3");
                                String slide_poto4 = json_object.getString("slide_poto4");

                                DataBerita lsd = new DataBerita(tgl.toString(), judul_berita.toString(), isi_berita_html.toString(), waktu_publish.toString(),
                                        slide_poto1.toString(), slide_poto2.toString(), slide_poto3.toString(), slide_poto4);

                                data_list.add(lsd);
                                // The adapter reads data_list directly, so it has to be notified
                                // after each mutation; here that happens once per appended item.
                                adapter.notifyDataSetChanged();
                            }
                            pd.hide();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.hide();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hides the dialog only for a non-null error; the toast mapping matches
                        // getData's, including NoConnectionError being tested before NetworkError.
                        if (error != null) {
                            pd.hide();
                            //Handling Network Error if available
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
                    }
                });

        MySingleton.getInstance(getApplicationContext()).addToRequestQueue(str_req);
    }

    /**
     * Intercepts the back key to start MainActivity and finish this screen; returning true stops
     * the framework's own back handling from also running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
