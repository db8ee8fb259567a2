/*
 * Shows one invoice passed in as a Store extra: its totals, its payment-method-specific fields and
 * the list of items bought. onCreate fills the header views from the Store and shows or hides
 * sections according to sistem_pembayaran. For two of the methods, it also calls
 * getDataValidasiVa, which makes a Volley request; showJSONValidasiVa then writes the buyer's name
 * and phone into txtPembeli. Separately, a PostResponseAsyncTask fetches the item list for
 * store.idupload, and processFinish binds it through a FunDapter whose rows load photos with
 * Universal Image Loader. Both requests run at the same time, and each writes only to its own
 * views.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashlessBelumBayarInvoiceDetailActivity extends AppCompatActivity implements AsyncResponse{
    SharedPreferences pref;
    String email;
    String nik;
    final String LOG = CashlessBelumBayarInvoiceDetailActivity.class.getSimpleName();
    private FunDapter<Store> adapter;
    private ListView lvStore;
    /**
     * The invoice received from the list screen. Its fields are read by onCreate, by
     * getDataValidasiVa and, under the same name, by the adapter extractors, which shadow it with
     * their own parameter.
     */
    private Store store;
    private ArrayList<Store> storeArrayList;
    TextView tvNoInvoice, tvSubTotal, tvPPN, tvPPN2, tvYangHarusDibayar, txtMetodePembayaran, txtPembeli, tvBatasBayar, tvBiayaVa, tvKodeUnik;
    LinearLayout llBatasBayar, llKodeUnik, llBiayaAdmin;

    /**
     * Created in getDataValidasiVa and dismissed in both Volley callbacks, so the blocking dialog
     * goes away whether the request succeeds or fails.
     */
    private ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_belum_bayar_invoice_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A non-cancelable retry dialog is shown when offline. Retry restarts this activity with
        // the same intent, so the store extra is delivered again.
        if(ConnectivityHelper.isConnectedToNetwork(CashlessBelumBayarInvoiceDetailActivity.this)){
            Log.d(LOG, "connected: ");
        } else{
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Informasi");
            dialog.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            dialog.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        }
        Intent intent = getIntent();
        // A null store, for example when the screen is opened without the extra, skips all the
        // view filling and the item request below.
        store = (Store) intent.getSerializableExtra("store");
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));
        email = pref.getString("email","");
        nik = pref.getString("identity_card","");
        // Image loading must be initialised before processFinish binds rows that call
        // ImageLoader.getInstance().displayImage.
        ImageLoader.getInstance().init(UILConfig.config(CashlessBelumBayarInvoiceDetailActivity.this));
        lvStore = (ListView)findViewById(R.id.listView);
        tvNoInvoice = (TextView)findViewById(R.id.tvNoInvoice);
        tvSubTotal = (TextView)findViewById(R.id.tvSubTotal);
        tvPPN = (TextView)findViewById(R.id.tvPPN);
        tvPPN2 = (TextView)findViewById(R.id.tvPPN2);
        tvPPN2 = (TextView)findViewById(R.id.tvPPN2);
        tvYangHarusDibayar = (TextView)findViewById(R.id.tvYangHarusDibayar);
        txtMetodePembayaran = (TextView)findViewById(R.id.txtMetodePembayaran);
        txtPembeli = (TextView)findViewById(R.id.txtPembeli);

        tvBatasBayar = (TextView)findViewById(R.id.tvBatasBayar);
        tvBiayaVa = (TextView)findViewById(R.id.tvBiayaVa);
        tvKodeUnik = (TextView)findViewById(R.id.tvKodeUnik);
        llBatasBayar = (LinearLayout) findViewById(R.id.llBatasBayar);
        llKodeUnik = (LinearLayout) findViewById(R.id.llKodeUnik);
        llBiayaAdmin = (LinearLayout) findViewById(R.id.llBiayaAdmin);
        if(store != null){
            tvNoInvoice.setText(store.no_invoice);

            // The grouped format from the list screen is reused here: subtotal, jumlah_dibayar and
            // biaya_va must each parse as an int, or parseInt throws NumberFormatException.
            DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
            format.applyPattern("#,###");
            tvSubTotal.setText("Rp."+format.format(Integer.parseInt(store.subtotal)));
            tvPPN.setText(store.ppn);
            tvPPN2.setText(store.ppn2);
            tvYangHarusDibayar.setText("Rp."+format.format(Integer.parseInt(store.jumlah_dibayar)));
            txtMetodePembayaran.setText("Metode Pembayaran : "+store.sistem_pembayaran);
            // Each payment method sets all four optional sections. For example, CASH hides the
            // unique code, admin fee, deadline and buyer line.
            if(store.sistem_pembayaran.equals("CASH")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.GONE);
                llBatasBayar.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.GONE);
            } else if(store.sistem_pembayaran.equals("LATER")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.GONE);
                llBatasBayar.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.VISIBLE);
                getDataValidasiVa();
            } else if(store.sistem_pembayaran.equals("C@SHLESS")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.GONE);
                llBatasBayar.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.VISIBLE);
                getDataValidasiVa();
            } else if(store.sistem_pembayaran.equals("CC")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.VISIBLE);
                llBatasBayar.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.GONE);
                tvBiayaVa.setText("Rp."+format.format(Integer.parseInt(store.biaya_va)));
            } else if(store.sistem_pembayaran.equals("QRIS")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.VISIBLE);
                llBatasBayar.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.GONE);
                tvBiayaVa.setText("Rp."+format.format(Integer.parseInt(store.biaya_va)));
            } else {
                llKodeUnik.setVisibility(View.VISIBLE);
                llBiayaAdmin.setVisibility(View.VISIBLE);
                llBatasBayar.setVisibility(View.VISIBLE);
                txtPembeli.setVisibility(View.GONE);
                tvBiayaVa.setText("Rp."+format.format(Integer.parseInt(store.biaya_va)));
                tvKodeUnik.setText(""+store.kode_unik);
                tvBatasBayar.setText(""+store.waktu_batas);
            }
            /**
             * AsyncTask untuk mengambil file JSON
             */
            PostResponseAsyncTask task = new PostResponseAsyncTask(this, this);
            // idupload is added to the query string without encoding. The item list arrives in
            // processFinish.
            task.execute("https://payments.example/ic/smartvillage-android/smartdesa/list_cashless_daftar_belanja.php?idupload="+store.idupload);
        }

    }

    /**
     * Looks up the buyer from store.vabni_pembeli through the app's shared Volley queue. A
     * non-cancelable progress dialog blocks the screen until either callback dismisses it.
     */
    private void getDataValidasiVa() {
        String nickname = store.vabni_pembeli;
        Log.d(LOG, "getDataValidasiVa: "+nickname);
        //we will use volley library to send request
        //creating a string request
        loading = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "https://payments.example/ic/app-android/app/validasi_va.php?nickname="+Uri.encode(nickname);
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //dismissing progress dialog
                loading.dismiss();
                showJSONValidasiVa(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                //displaying the error in toast if occurrs
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if ( error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if ( error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if ( error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if ( error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });
        //creating a request queue
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        //adding the string request to request queue
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object whose result array holds the buyer at index 0, with telephone_number and
     * name. For name A and telephone 123, the text becomes Pembeli: A(123).
     */
    private void showJSONValidasiVa(String response) {
        String telephone="";
        String name="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            telephone= c.getString("telephone_number");
            name= c.getString("name");
            txtPembeli.setText("Pembeli: "+name+"("+telephone+")");
        } catch (JSONException e) {
            // A missing key, an empty result array or a body that is not JSON lands here, and
            // txtPembeli keeps its earlier text.
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish(String s) {
        /**
         * Parsing JSON Array
         * Memasukkan hasil parsing ke ArrayList<Store>
         */
        JsonConverter<Store> storeJsonConverter = new JsonConverter<>();
        // Each element of the JSON array becomes one Store row, using nama, harga and foto.
        storeArrayList = storeJsonConverter.toArrayList(s, Store.class);
        /**
         * Memasukkan / memprosess Array ListView dengan FunDapter
         */
        BindDictionary<Store> dictionary = new BindDictionary<Store>();

        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.nama;
            }
        });
        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                // The quantity text is fixed at 1 for every row and is not read from the Store.
                return "Jumlah : 1";
            }
        });
        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                DecimalFormat format = (DecimalFormat) NumberFormat.getInstance();
                format.applyPattern("#,###");
                // harga is formatted like the totals, so 25000 shows as Rp.25,000 in an English
                // locale. A value that is not an integer throws NumberFormatException while the
                // row is drawn.
                return "Harga : Rp."+format.format(Integer.parseInt(store.harga));
            }
        });
        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store level, int position) {
                // The foto value is used as the image URL. Universal Image Loader loads it into
                // the row's ImageView.
                return level.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView imageView) {
                ImageLoader.getInstance().displayImage(url, imageView);
                // Padding is cleared, and adjustViewBounds lets the view resize to keep the
                // photo's aspect ratio.
                imageView.setPadding(0,0,0,0);
                imageView.setAdjustViewBounds(true);
            }
        });

        adapter = new FunDapter<Store>(
                this,
                storeArrayList,
                R.layout.layout_list_product_category,
                dictionary
        );
        // The item rows have no click listener, so the list only displays the items.
        lvStore.setAdapter(adapter);
    }
}
