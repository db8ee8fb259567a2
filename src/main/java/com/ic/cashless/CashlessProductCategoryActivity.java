/*
 * Lists the product categories of the signed-in user's store using two chained requests, and lets
 * the user open or add a category. getData fetches the store record by identity card number.
 * showJSON keeps the store id and then starts a second request for that store's categories.
 * Because the activity is its own AsyncResponse, that response arrives at processFinish.
 * processFinish turns the JSON into Store items, binds each one to a list row, and opens a detail
 * screen for a tapped row. The add button forwards the store id held in c_id_cashless_toko.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.weldato.fundapter.interfaces.DynamicImageLoader;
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
import com.ic.balipay.R;
import com.ic.balipay.UILConfig;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashlessProductCategoryActivity extends AppCompatActivity implements AsyncResponse {
    final String LOG = CashlessProductCategoryActivity.class.getSimpleName();
    /**
     * Rebuilt on every processFinish call from storeArrayList, which the item click listener
     * indexes.
     */
    private FunDapter<Store> adapter;
    private ProgressDialog loading;
    private ArrayList<Store> storeArrayList;
    String nik, email;
    SharedPreferences pref;
    private ListView lvStore;
    Button btnTambah;
    /**
     * Assigned only in showJSON. c_id_cashless_toko is null until the first load completes, and it
     * is the value both the category request and the add button use.
     */
    String c_id_cashless_toko,
            c_nama_cashless_toko,
            c_alamat_cashless_toko,
            c_ppn_cashless_toko,
            c_ppn2_cashless_toko,
            c_bidangusaha_cashless_toko,
            c_ktp_cashless_toko,
            c_email_cashless_toko;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_product_category);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // this enables the 'up' button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize Universal Image Loader
        ImageLoader.getInstance().init(UILConfig.config(CashlessProductCategoryActivity.this));

        // The dialog does not stop onCreate, so getData still runs when the device is offline.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessProductCategoryActivity.this)) {
            Log.d(LOG, "connected: ");

        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessProductCategoryActivity.this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alertDialogBuilder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            // if this button is clicked, close and
                            // restart current activity
                            finish();
                            startActivity(getIntent());
                        }
                    });

            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        // start get shared pref - Session Variable
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));
        email = pref.getString("email", "");
        // untuk kolom ktp cashless toko diambil dari field identity_card
        nik = pref.getString("identity_card", "");

        // end shared pref

        btnTambah = (Button) findViewById(R.id.btnTambah);
        lvStore = (ListView) findViewById(R.id.listView);

        // get data toko
        getData();

        btnTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pegi tah ka halaman add kategori produk, isi param id toko
                Intent intent = new Intent(CashlessProductCategoryActivity.this, CashlessProductCategoryAddActivity.class);
                // Carries the store id under KirimIdToko. It is null if tapped before the load
                // completes, and empty if the store response failed to parse.
                intent.putExtra("KirimIdToko", c_id_cashless_toko);
                startActivity(intent);
            }
        });

    }

    private void getData() {
        // The dialog cannot be cancelled. The success and error listeners dismiss it.
        loading = ProgressDialog.show(this,"Mohon tunggu","...",false,false);

        // The same store lookup as the edit screen, keyed by the session's identity card number.
        String url = "https://cashless.example/ic/smartvillage-android/smartdesa/data_cashless_toko.php?ktp="+nik;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closes the non-cancelable progress dialog before the second request
                        // starts.
                        loading.dismiss();

                        showJSON(response);

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();

                        // NoConnectionError must be tested before NetworkError because Volley
                        // makes it a subclass of NetworkError. Only this branch offers a retry;
                        // the others show a toast, and no list request follows.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessProductCategoryActivity.this);
                            alertDialogBuilder.setTitle("Alert");
                            alertDialogBuilder
                                    .setMessage("This indicates that the request has either time out or there is no connection")
                                    .setPositiveButton("Try Again",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    finish();
                                                    startActivity(getIntent());
                                                }
                                            });

                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.show();
                        }
                        else if (error instanceof AuthFailureError) {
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

        // Uses the app-wide Volley queue from AppSingleton.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();

        requestQueue.add(stringRequest);
    }

    private void showJSON(String json){
        // Reset first, so a failed parse leaves the id empty rather than keeping a value from an
        // earlier load.
        c_id_cashless_toko = "";
        c_nama_cashless_toko = "";
        c_alamat_cashless_toko = "";
        c_ppn_cashless_toko = "";
        c_ppn2_cashless_toko = "";
        c_bidangusaha_cashless_toko = "";
        c_ktp_cashless_toko = "";
        c_email_cashless_toko = "";


        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first store in the result array is used. An empty array or a missing key
            // throws and falls through to the catch.
            JSONObject collegeData = result.getJSONObject(0);
            c_id_cashless_toko = collegeData.getString("id_cashless_toko");
            c_nama_cashless_toko = collegeData.getString("nama_cashless_toko");
            c_alamat_cashless_toko = collegeData.getString("alamat_cashless_toko");
            c_ppn_cashless_toko = collegeData.getString("ppn_cashless_toko");
            c_ppn2_cashless_toko = collegeData.getString("ppn2_cashless_toko");
            c_bidangusaha_cashless_toko = collegeData.getString("bidangusaha_cashless_toko");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // get listdata
        PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessProductCategoryActivity.this, CashlessProductCategoryActivity.this);
        task.execute("https://cashless.example/ic/smartvillage-android/smartdesa/list_cashless_toko_produk_kategori.php?id_toko="+c_id_cashless_toko);

    }

    @Override
    public void processFinish(String result) {
        // The whole response becomes a new list, which replaces the one the item click listener
        // reads.
        storeArrayList = new JsonConverter<Store>().toArrayList(result, Store.class);
        BindDictionary<Store> dict = new BindDictionary<>();

        // Each string field pairs a row view id with a function that returns its text. For
        // example, a keterangan of "Snack" shows as "Keterangan :Snack".
        dict.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.nama_produk_kategori;
            }
        });

        dict.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return "Keterangan :"+store.keterangan;
            }
        });

        dict.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return "Waktu buat: "+store.waktu_buat;
            }
        });

        // The image URL comes from store.foto, and the universal image loader loads it into the
        // row's ImageView.
        dict.addDynamicImageField(R.id.ivFoto, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView ivFoto) {
                ImageLoader.getInstance().displayImage(url, ivFoto);
                // Padding is cleared and bounds adjusted so the picture keeps its aspect ratio
                // inside the row.
                ivFoto.setPadding(0,0,0,0);
                ivFoto.setAdjustViewBounds(true);
            }
        });
        // Rows are inflated from layout_list_product_category, whose view ids must match the ones
        // bound above.
        adapter = new FunDapter<>(this, storeArrayList, R.layout.layout_list_product_category, dict);
        lvStore.setAdapter(adapter);

        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position indexes storeArrayList directly because the adapter was
                // built from that same list.
                Store clickedProduct = storeArrayList.get(i);
                Intent intentDetail = new Intent(CashlessProductCategoryActivity.this, CashlessProductCategoryDetailActivity.class);
                // Putting a Store into an intent extra requires Store to be Serializable or
                // Parcelable.
                intentDetail.putExtra("store", clickedProduct);
                startActivity(intentDetail);
            }
        });

    }
}
