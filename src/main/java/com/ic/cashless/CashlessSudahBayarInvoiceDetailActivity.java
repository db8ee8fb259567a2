/*
 * Shows one paid invoice. It is passed in as a serialized Store, and its amounts and
 * payment-method rows are filled before two network calls go out. onCreate formats the header
 * fields and picks which rows are visible from sistem_pembayaran. For the LATER and C@SHLESS
 * methods it also calls getDataValidasiVa, which fetches the buyer through Volley and hands the
 * JSON to showJSONValidasiVa. Separately, a PostResponseAsyncTask fetches the invoice's item list,
 * and its result comes back to this activity through processFinish, which binds each item into the
 * ListView with FunDapter. Both requests read the store field set in onCreate, so they are only
 * sent when the intent carried a Store.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

/**
 * Implementing AsyncResponse lets the item-list task in onCreate deliver its result straight to
 * processFinish on this activity.
 */
public class CashlessSudahBayarInvoiceDetailActivity extends AppCompatActivity implements AsyncResponse {
    final String LOG = CashlessSudahBayarInvoiceDetailActivity.class.getSimpleName();
    /**
     * The invoice header taken from the intent. When it is null, no field is filled and no request
     * is sent, so the screen keeps its layout defaults.
     */
    private Store store;
    private ArrayList<Store>storeArrayList;
    private FunDapter<Store> adapter;
    String nik ,email;
    SharedPreferences pref;
    private ListView lvStore;
    TextView tvNoInvoice,tvSubTotal,tvYangHarusDibayar,tvBatasBayar,tvPPN,tvPPN2,txtMetodePembayaran,tvBiayaVa,tvKodeUnik,txtPembeli;
    private ProgressDialog loading;
    LinearLayout llBatasBayar,llKodeUnik,llBiayaAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_sudah_bayar_invoice_detail);
        //only portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The check does not stop onCreate: the rest of setup still runs, and the dialog only
        // offers a relaunch.
        boolean isConnected = ConnectivityHelper.isConnectedToNetwork(this);
        if(isConnected){
            Log.d(LOG, "connected: ");
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // The relaunch reuses the same intent, so the new screen reads the same
                    // "store" extra.
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // Null when the extra is missing; the check further down guards every use of store.
        store = (Store) getIntent().getSerializableExtra("store");

        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG,pref.getString("email",""));
        Log.d(LOG,pref.getString("nik",""));

        this.email = pref.getString("email","");
        this.nik = pref.getString("identity_card","");

        //universal image loader
        ImageLoader.getInstance().init(UILConfig.config(CashlessSudahBayarInvoiceDetailActivity.this));

        lvStore = (ListView) findViewById(R.id.listView);
        tvNoInvoice= (TextView) findViewById(R.id.tvNoInvoice);
        tvSubTotal= (TextView) findViewById(R.id.tvSubTotal);
        tvPPN= (TextView) findViewById(R.id.tvPPN);
        tvPPN2= (TextView) findViewById(R.id.tvPPN2);
        tvPPN2= (TextView) findViewById(R.id.tvPPN2);
        tvYangHarusDibayar= (TextView) findViewById(R.id.tvYangHarusDibayar);
        txtMetodePembayaran= (TextView) findViewById(R.id.txtMetodePembayaran);
        txtPembeli= (TextView) findViewById(R.id.txtPembeli);
        tvBatasBayar= (TextView) findViewById(R.id.tvBatasBayar);
        tvBiayaVa= (TextView) findViewById(R.id.tvBiayaVa);
        tvKodeUnik= (TextView) findViewById(R.id.tvKodeUnik);
        llBatasBayar = (LinearLayout)findViewById(R.id.llBatasBayar);
        llKodeUnik = (LinearLayout)findViewById(R.id.llKodeUnik);
        llBiayaAdmin = (LinearLayout)findViewById(R.id.llBiayaAdmin);

        if(store!=null){
            tvNoInvoice.setText(store.no_invoice);

            // "#,###" uses the default locale's grouping separator, so 1500000 shows as
            // "Rp.1,500,000" in an English locale or "Rp.1.500.000" in an Indonesian one.
            // subtotal, jumlah_dibayar and biaya_va must be whole-number text within int range, or
            // Integer.parseInt throws.
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
            formatter.applyPattern("#,###");
            tvSubTotal.setText("Rp."+formatter.format(Integer.parseInt(this.store.subtotal)));
            tvPPN.setText(this.store.ppn);
            tvPPN2.setText(this.store.ppn2);
            tvYangHarusDibayar.setText("Rp."+formatter.format(Integer.parseInt(this.store.jumlah_dibayar)));
            txtMetodePembayaran.setText("Metode Pembayaran : "+this.store.sistem_pembayaran);
            tvBatasBayar.setText(""+this.store.waktu_edit);

            // The comparisons are exact and case-sensitive. CASH hides the unique code, the admin
            // fee and the buyer. LATER and C@SHLESS hide code and fee but show and fetch the
            // buyer. CC and QRIS show only the admin fee. Any other value shows both the code and
            // the fee.
            if(this.store.sistem_pembayaran.equals("CASH")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.GONE);
            }else if(this.store.sistem_pembayaran.equals("LATER")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.VISIBLE);
                // txtPembeli keeps its layout text until the validation response arrives and
                // showJSONValidasiVa overwrites it.
                getDataValidasiVa();
            }else if(this.store.sistem_pembayaran.equals("C@SHLESS")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.GONE);
                txtPembeli.setVisibility(View.VISIBLE);
                getDataValidasiVa();
            }else if(this.store.sistem_pembayaran.equals("CC")){
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.VISIBLE);
                txtPembeli.setVisibility(View.GONE);
                tvBiayaVa.setText("Rp."+formatter.format(Integer.parseInt(this.store.biaya_va)));
            }else if(this.store.sistem_pembayaran.equals("QRIS")) {
                llKodeUnik.setVisibility(View.GONE);
                llBiayaAdmin.setVisibility(View.VISIBLE);
                txtPembeli.setVisibility(View.GONE);
                tvBiayaVa.setText("Rp."+formatter.format(Integer.parseInt(this.store.biaya_va)));
            }else {
                // Fallback for every method not named above. It is the only branch that fills
                // tvKodeUnik.
                llKodeUnik.setVisibility(View.VISIBLE);
                llBiayaAdmin.setVisibility(View.VISIBLE);
                txtPembeli.setVisibility(View.GONE);
                tvBiayaVa.setText("Rp."+formatter.format(Integer.parseInt(this.store.biaya_va)));
                tvKodeUnik.setText(""+this.store.kode_unik);
            }


            // The item list is requested by the invoice's idupload. When getDataValidasiVa was
            // called, this request runs alongside it, and the two may finish in either order.
            PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessSudahBayarInvoiceDetailActivity.this,this);
            task.execute("https://pay-service.example/ic/smartvillage-android/smartdesa/list_cashless_daftar_belanja.php?idupload="+this.store.idupload);
        }

    }

    /**
     * Fetches the buyer's name and phone using store.vabni_pembeli as the nickname parameter. It
     * needs store to be non-null. The request goes on the app-wide AppSingleton queue, and the
     * result only reaches the screen through showJSONValidasiVa.
     */
    private void getDataValidasiVa(){
        String nickname = this.store.vabni_pembeli;

        Log.d(LOG,"getDataValidasiVa: "+nickname);
        // The last argument makes the dialog non-cancelable, so it stays up until one of the two
        // Volley listeners below dismisses it.
        loading = ProgressDialog.show(this, "Please wait", "......", false, false);
        String url = "https://pay-service.example/ic/app-android/app/validasi_va.php?nickname=" + nickname;
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSONValidasiVa(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // NoConnectionError is a subclass of NetworkError in Volley, so it is caught by
                // this first test before the NetworkError branch. An error type matching none of
                // the branches only dismisses the dialog and shows no toast.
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
     * Expects an object whose "result" array holds at least one element with "telephone_number"
     * and "name". Name "Ani" and phone "0812" give "Pembeli: Ani(0812)". A missing key or an empty
     * array throws JSONException, which is only printed, so txtPembeli keeps its earlier text.
     */
    private void showJSONValidasiVa(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collection = result.getJSONObject(0);

            String telephone_number = collection.getString("telephone_number");
            String name = collection.getString("name");


            txtPembeli.setText("Pembeli: "+name+"("+telephone_number+")");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void processFinish(String output) {

        JsonConverter<Store> converter = new JsonConverter<>();
        this.storeArrayList = converter.toArrayList(output, Store.class);

        BindDictionary<Store> dictionary= new BindDictionary<Store>();

        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                return item.nama;
            }
        });

        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                // Every row shows the same fixed quantity text, whatever the item holds.
                return "Amount : 1";
            }
        });

        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                formatter.applyPattern("#,###");
                // A new formatter is built for each row with the same "#,###" pattern as the
                // header. harga must be a whole number within int range, so "25000" shows "Price :
                // Rp.25,000" in an English locale.
                return "Price : "+"Rp."+formatter.format(Integer.parseInt(item.harga));
            }
        });

        //dynamic image
        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store item, int position) {
                return item.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView iv) {
                // The image loads asynchronously. Clearing the padding and turning on
                // adjustViewBounds lets the ImageView resize to keep the picture's aspect ratio.
                ImageLoader.getInstance().displayImage(url, iv);
                iv.setPadding(0,0,0,0);
                iv.setAdjustViewBounds(true);
            }


        });


        this.adapter = new FunDapter<>(this, storeArrayList, R.layout.layout_list_product_category, dictionary);

        lvStore.setAdapter(adapter);

    }

}
