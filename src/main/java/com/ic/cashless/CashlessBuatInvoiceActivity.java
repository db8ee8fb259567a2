/*
 * Builds a shopping invoice: it loads the user's products into a grid, and each tap posts that
 * product to the invoice named by the idupload extra and opens a cart dialog. The cart path is a
 * chain of calls that must run in order. The grid tap fills dialogList, lvStore and tvSubTotal;
 * getDataSubTotal fetches the subtotal; showJSONSubTotal formats it and requests the cart rows;
 * and processFinish binds those rows into lvStore. Deleting a cart row posts to the server and, on
 * success, reruns getDataSubTotal so the total and the list both refresh from the server.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.Menu6cActivity;
import com.ic.balipay.R;
import com.ic.balipay.UILConfig;
import com.ic.cashless.menu.GridViewProdukAdapter;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse so the cart-list request started in showJSONSubTotal reports back
 * through processFinish. The insert and delete requests use their own anonymous callbacks instead,
 * so processFinish sees only cart-list replies.
 */
public class CashlessBuatInvoiceActivity extends AppCompatActivity implements AsyncResponse {

    final String LOG = CashlessBuatInvoiceActivity.class.getSimpleName();

    /**
     * A new cart dialog is created on each successful product insert. lvStore and tvSubTotal are
     * repointed at views inside the latest one, so showJSONSubTotal and processFinish always write
     * into the most recent dialog.
     */
    AlertDialog dialogList;
    private ListView lvStore;
    /**
     * Kept as a field so the delete callback can call notifyDataSetChanged on the adapter that
     * processFinish built. It is replaced each time processFinish runs.
     */
    private FunDapter<Store> adapter;

    /**
     * Holds the cart row last tapped. The confirmation handler copies it before posting, so later
     * taps cannot change which row a pending delete removes.
     */
    Store selectedStore;
    private ArrayList<Store> storeArrayList;

    TextView tvSubTotal;

    /**
     * getIdupload comes from the idupload intent extra and stays null if the activity was started
     * without extras. email and nik are read from the session preferences in onCreate.
     */
    String getIdupload, subtotal, hasil_subtotal, email, nik;

    SharedPreferences pref;

    /**
     * loading covers the subtotal request and loading2 the product request. Neither can be
     * cancelled by the user; each is dismissed only by its own Volley listener, on success or
     * error.
     */
    private ProgressDialog loading;
    private ProgressDialog loading2;

    /**
     * The URL-encoded email is appended directly after the trailing email= parameter.
     */
    public static final String DATA_URL = "https://cashless-server.example/ic/smartvillage-android/smartdesa/list_cashless_toko_produk_barang.php?email=";
    /**
     * JSON keys read from each product object in showGrid.
     */
    public static final String TAG_ID_PRODUK_BARANG= "id_produk_barang";
    public static final String TAG_FOTO = "foto";
    public static final String TAG_NAMA = "nama";

    private GridView gridView;
    /**
     * These lists are filled in step by showGrid and handed to GridViewProdukAdapter. A grid
     * position is used directly as an index into id_produk_barang.
     */
    private ArrayList<String> id_produk_barang;
    private ArrayList<String> foto;
    private ArrayList<String> nama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_buat_invoice);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The offline dialog does not stop onCreate. Preferences are still read and the product
        // request is still sent. Its retry button finishes this instance and relaunches it with
        // the same intent.
        if (ConnectivityHelper.isConnectedToNetwork(CashlessBuatInvoiceActivity.this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Informasi");
            builder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            builder.setPositiveButton("Coba Kembali", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        // The preferences file is named by the session string resource. email and identity_card
        // default to empty strings when missing.
        pref = getSharedPreferences(getString(R.string.session), MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        Log.d(LOG, pref.getString("nik", ""));

        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");

        // Universal Image Loader must be initialised here, before the row binder in processFinish
        // calls displayImage for cart photos.
        ImageLoader.getInstance().init(UILConfig.config(this));

        Bundle extras = getIntent().getExtras();
        // Without extras getIdupload stays null. It is later sent as a form field and appended to
        // query strings as is.
        if (extras != null) {
            getIdupload = (String) extras.get("idupload");
        }

        gridView = (GridView) findViewById(R.id.gridView);
        id_produk_barang = new ArrayList<String>();
        foto = new ArrayList<String>();
        nama = new ArrayList<String>();

        // This is the only load started on creation. The cart flow begins later, from a grid tap.
        getDataProduk();

    }

    /**
     * Loads the user's products for the email from preferences. The progress dialog cannot be
     * cancelled and is dismissed in the success and error listeners.
     */
    private void getDataProduk() {
        loading2 = ProgressDialog.show(CashlessBuatInvoiceActivity.this, "Mohon Tunggu...", "Mengambil data...", false, false);
        // Uri.encode percent-encodes characters such as @ and + in the email, so they survive as a
        // single query value.
        String url = DATA_URL+Uri.encode(email);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                    Log.d(LOG, "onResponse: "+response);
                    loading2.dismiss();
                // An empty array means the user has no products yet. Only a toast is shown, and
                // the grid stays empty.
                if(response.length() > 0){
                    showGrid(response);
                }else{
                    Toast.makeText(getApplicationContext(), "Tambahkan item produk dulu", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handle ERROR HERE !!!
                loading2.dismiss();
                // In Volley, NoConnectionError is a subclass of NetworkError. It is tested here
                // first; if it reached the NetworkError branch, it would only get a toast instead
                // of the retry dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBuatInvoiceActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // Every error type except the timeout case, which shows a retry dialog instead,
                // ends by opening Menu6cActivity.
                if (!(error instanceof TimeoutError || error instanceof NoConnectionError)) {
                    // Errors matching none of the listed subclasses show no toast but still reach
                    // this navigation.
                    Intent i4 = new Intent(CashlessBuatInvoiceActivity.this, Menu6cActivity.class);
                    startActivity(i4);
                }
            }
        });
        // Goes through the app's shared AppSingleton queue.
        AppSingleton.getInstance(this).getRequestQueue().add(request);

    }

    /**
     * Appends each product in the response to the three lists, then attaches GridViewProdukAdapter
     * and the tap handler. The lists are never cleared; they hold one copy of the products because
     * getDataProduk is called only from onCreate.
     */
    private void showGrid(JSONArray result){

            for(int i = 0; i<result.length();i++){
                try {
                    JSONObject json = result.getJSONObject(i);

                    id_produk_barang.add(json.getString(TAG_ID_PRODUK_BARANG));
                    foto.add(json.getString(TAG_FOTO));
                    nama.add(json.getString(TAG_NAMA));

                }catch (JSONException e){
                    // A JSONException on one element is logged, and the loop moves on to the next.
                    // Any adds made for that element before the failing key stay in their lists.
                    e.printStackTrace();
                }
            }

        GridViewProdukAdapter adapter = new GridViewProdukAdapter(this,id_produk_barang,foto,nama);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The tapped position indexes id_produk_barang in the same order the adapter
                    // was given.
                    String getItem = id_produk_barang.get(i);

                    // Form fields for the insert request. The ""+ prefix turns a null email or nik
                    // into the text null, while getIdupload is put in unchanged.
                    HashMap hashMap = new HashMap();
                    hashMap.put("txtIdProdukBarang", ""+getItem);
                    hashMap.put("txtIdupload", getIdupload);
                    hashMap.put("txtEmail", ""+email);
                    hashMap.put("txtNik", ""+nik);
                    hashMap.put("mobile", "android");
                    new PostResponseAsyncTask(CashlessBuatInvoiceActivity.this, hashMap, new AsyncResponse(){
                        @Override
                        public void processFinish(String s) {
                            Log.d(LOG, s);

                            // Any reply containing the substring success counts as a successful
                            // insert. Every other reply shows Gagal and opens no dialog.
                            if(s.contains("success")){
                                Toast toast = Toast.makeText(CashlessBuatInvoiceActivity.this, "Berhasil, Tambah Item Produk", Toast.LENGTH_SHORT);
                                toast.show();
                                // Each successful insert builds a fresh cart dialog, and the
                                // fields below are repointed at its views.
                                dialogList = new AlertDialog.Builder(CashlessBuatInvoiceActivity.this)
                                        .setView(R.layout.layout_list_balanja)
                                        .setTitle("Keranjang")
                                        .create();

                                dialogList.show();
                                // The views are looked up only after show(), because the dialog
                                // installs its layout when it is first shown; findViewById before
                                // that would find nothing.
                                lvStore = (ListView) dialogList.findViewById(R.id.listView);

                                tvSubTotal = (TextView) dialogList.findViewById(R.id.tvSubTotal);

                                Button btnLanjutPembayaran = (Button) dialogList.findViewById(R.id.btnLanjutPembayaran);
                                Button btnTambahBarangLagi = (Button) dialogList.findViewById(R.id.btnTambahBarangLagi);

                                // Starts the subtotal, list and bind chain that fills tvSubTotal
                                // and lvStore in this dialog.
                                getDataSubTotal();

                                btnLanjutPembayaran.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent i;
                                        // Passes the same idupload to the payment screen. This
                                        // screen and its dialog stay on the back stack.
                                        i = new Intent(CashlessBuatInvoiceActivity.this, CashlessBayarInvoiceActivity.class);
                                        i.putExtra("idupload", getIdupload);
                                        startActivity(i);
                                    }
                                });

                                btnTambahBarangLagi.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Opens another copy of this screen with the same idupload
                                        // without dismissing the dialog, so the current copy stays
                                        // beneath the new one.
                                        Intent i = new Intent(CashlessBuatInvoiceActivity.this, CashlessBuatInvoiceActivity.class);
                                        i.putExtra("idupload", getIdupload);
                                        startActivity(i);

                                    }
                                });
                            }else {
                                Toast toast = Toast.makeText(CashlessBuatInvoiceActivity.this, "Gagal", Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }).execute("https://cashless-server.example/ic/smartvillage-android/smartdesa/insert_cashless_daftar_belanja.php");

            }
        });
    }

    /**
     * Fetches the current subtotal for the invoice. The progress dialog is dismissed when a
     * response or an error arrives.
     */
    private void getDataSubTotal(){
        loading = ProgressDialog.show(this,"Tunggu...", "...",false,false);

        // idupload is appended without encoding, so a null id becomes the text null in the query.
        String url = "https://cashless-server.example/ic/smartvillage-android/smartdesa/data_cashless_invoice_subtotal.php?idupload=" + getIdupload;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSONSubTotal(response);
            }
        }, new Response.ErrorListener() {
            // Same error mapping as the product request, but no branch leaves the screen, so an
            // open cart dialog keeps its previous subtotal and list.
            @Override
            public void onErrorResponse(VolleyError error) {
                // Handle ERROR HERE !!!
                loading.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                    AlertDialog.Builder builder = new AlertDialog.Builder(CashlessBuatInvoiceActivity.this);
                    builder.setTitle("Alert");
                    builder.setMessage("This indicates that the request has either time out or there is no connection");
                    builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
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

        AppSingleton.getInstance(this).getRequestQueue().add(stringRequest);
    }

    /**
     * Expects an object whose result array holds the subtotal in its first element, for example
     * {"result":[{"subtotal":"15000"}]}. A non-null subtotal is shown, and it triggers the
     * cart-list request. A null subtotal restarts the screen instead.
     */
    private void showJSONSubTotal(String response){
        // If parsing fails, a toast is shown and the subtotal and cart are left as they are.
        subtotal = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);

            subtotal = collegeData.getString("subtotal");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }
        hasil_subtotal = subtotal;

        // JSONObject.getString returns the text "null" for a JSON null. Here that means the
        // invoice has no items, so a fresh copy of this screen is opened with the same idupload
        // and this one is finished.
        if(hasil_subtotal.equals("null")){
            Intent intent = new Intent(CashlessBuatInvoiceActivity.this, CashlessBuatInvoiceActivity.class);
            intent.putExtra("idupload", getIdupload);
            startActivity(intent);
            finish();
        }else {
            // DecimalFormat from the default locale, with pattern #,###, groups thousands using
            // that locale's separator. For example, 15000 becomes Rp.15.000 under an Indonesian
            // locale and Rp.15,000 under a US one.
            DecimalFormat harga=(DecimalFormat)DecimalFormat.getInstance();
            harga.applyPattern("#,###");
            // subtotal must be an integer string within int range. A value such as 15000.50 makes
            // Integer.parseInt throw a NumberFormatException that nothing in this method catches.
            tvSubTotal.setText("Rp." + harga.format(Integer.parseInt(subtotal)));

            // Passing this as the callback routes the reply to processFinish, which rebuilds the
            // cart list. The request runs only after tvSubTotal has been set.
            new PostResponseAsyncTask(this,this).execute("https://cashless-server.example/ic/smartvillage-android/smartdesa/list_cashless_daftar_belanja.php?idupload="+getIdupload);
        }
    }

    /**
     * Converts the cart-list reply into Store objects, binds each one to a row of
     * layout_list_product_category and installs the result in lvStore of the current cart dialog.
     * It also wires row taps to a confirm-then-delete flow.
     */
    @Override
    public void processFinish(String s) {
        // The reply is expected to be a JSON array whose objects carry the Store fields read
        // below: nama, harga, foto and id_daftar_belanja.
        storeArrayList = new JsonConverter<Store>().toArrayList(s, Store.class);
        // NOTE: INI SEMACAM MAPPING LAH, MAPPING DIFIELD2 TEXTVIEWNYA

        BindDictionary<Store> dictionary = new BindDictionary<>();
        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.nama;
            }
        });

        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                // Every row shows a quantity of 1, whatever the data holds.
                return "Jumlah : 1";
            }
        });

        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                DecimalFormat harga=(DecimalFormat)DecimalFormat.getInstance();
                harga.applyPattern("#,###");
                // Uses the same #,### formatting as the subtotal. harga must parse as an int, or
                // binding the row throws.
                return "Harga : Rp." + harga.format(Integer.parseInt(store.harga));
            }
        });
        // GUNAKAN DYNAMIC IMAGE
        dictionary.addDynamicImageField(R.id.ivFoto, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String imageUrl, ImageView imageView) {
                // Depends on the ImageLoader.init call in onCreate. Padding and view-bounds
                // settings are reapplied on every bind.
                ImageLoader.getInstance().displayImage(imageUrl, imageView);
                imageView.setPadding(0, 0, 0, 0);
                imageView.setAdjustViewBounds(true);

            }
        });

        // A new adapter replaces the old one each time the list reloads. The field is updated so
        // the delete callback notifies this adapter.
        adapter = new FunDapter<>(CashlessBuatInvoiceActivity.this, storeArrayList, R.layout.layout_list_product_category, dictionary);
        lvStore.setAdapter(adapter);

        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stored in a field because the confirmation's click handler runs later, after the
                // user answers.
                selectedStore = storeArrayList.get(i);

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessBuatInvoiceActivity.this);
                alertDialogBuilder.setMessage("Apakah Anda yakin hapus data ini ?");
                alertDialogBuilder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row leaves the shown list only after the server confirms the
                        // delete. On "Gagal !" the row stays.
                        final Store hapusStore = selectedStore;

                        HashMap hashMap = new HashMap();
                        // Only the row's id_daftar_belanja and the mobile marker are sent to the
                        // delete endpoint.
                        hashMap.put("txtIdDaftarBelanja", ""+hapusStore.id_daftar_belanja);
                        hashMap.put("mobile", "android");
                        new PostResponseAsyncTask(CashlessBuatInvoiceActivity.this, hashMap, new AsyncResponse(){
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);

                                if(s.contains("success")){
                                    Toast toast = Toast.makeText(CashlessBuatInvoiceActivity.this, "Berhasil, Hapus item produk dari keranjang", Toast.LENGTH_SHORT);
                                    toast.show();
                                    // ArrayList.remove(Object) removes the first element equal to
                                    // the captured row, so the list shrinks at once, before the
                                    // server reload.
                                    storeArrayList.remove(hapusStore);
                                    adapter.notifyDataSetChanged();

                                    // Reruns the subtotal chain, which replaces the list with the
                                    // server's copy. Once the cart is empty, it restarts the
                                    // screen through the null-subtotal path.
                                    getDataSubTotal();

                                }else {
                                    Toast toast = Toast.makeText(CashlessBuatInvoiceActivity.this, "Gagal !",
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        }).execute("https://cashless-server.example/ic/smartvillage-android/smartdesa/delete_cashless_daftar_belanja.php");
                    }
                });
                // With a null listener, TIDAK only closes the confirmation, and nothing is sent.
                alertDialogBuilder.setNegativeButton("TIDAK",null);
                alertDialogBuilder.show();
            }
        });
    }
}
