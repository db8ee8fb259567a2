/*
 * Manages a store's product list. On start it fires two independent requests: one resolves the
 * user's store id from the NIK and then loads that store's categories into the spinner, the other
 * loads the products by e-mail into the list. Both rely on the NIK and e-mail read from the
 * session preferences, so those reads must stay ahead of getData and getProduk. The add button
 * validates the form, pairs the selected spinner position with kategoriArrayList and posts the new
 * product with the store id; a list tap posts a delete by product id. Each successful add or
 * delete re-runs getProduk, which rebuilds the adapter from scratch.
 */
package com.ic.cashless;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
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
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the products of the current user's store (the items CashlessBuatInvoiceActivity offers)
 * and adds new ones with a name, a price and one of the store's product categories. Tapping a row
 * asks whether to delete that product.
 */
public class CashlessProductItemsActivity extends AppCompatActivity {
    final String LOG = CashlessProductItemsActivity.class.getSimpleName();
    /**
     * Rebuilt on every showProduk call over the latest storeArrayList.
     */
    private FunDapter<Store> adapter;
    private ProgressDialog loading;
    /**
     * Products shown in the list; list positions index straight into it, and the delete handler
     * relies on that.
     */
    private ArrayList<Store> storeArrayList;
    /**
     * Starts empty, so the add handler refuses to add until categories arrive. It is replaced
     * wholesale when they do, in the same order as the spinner's names.
     */
    private ArrayList<Store> kategoriArrayList = new ArrayList<Store>();
    String nik, email;
    SharedPreferences pref;
    private ListView lvStore;
    EditText etNama, etHarga;
    Spinner sp_kategori;
    Button btnTambah;
    /**
     * Store id parsed from getData's reply; null until that reply is handled, and "" when it could
     * not be read.
     */
    String c_id_cashless_toko;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashless_product_items);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // this enables the 'up' button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Sets up the shared image loader before the list's photo field uses it.
        ImageLoader.getInstance().init(UILConfig.config(CashlessProductItemsActivity.this));

        if (ConnectivityHelper.isConnectedToNetwork(CashlessProductItemsActivity.this)) {
            Log.d(LOG, "connected: ");
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CashlessProductItemsActivity.this);
            alertDialogBuilder.setTitle("Informasi");
            alertDialogBuilder.setMessage("Cek koneksi internet Anda dan Silahkan Coba Kembali !");
            alertDialogBuilder.setPositiveButton("Coba Kembali",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Relaunches this screen with the same intent; the dialog cannot be
                            // cancelled, so this is its only exit.
                            finish();
                            startActivity(getIntent());
                        }
                    });
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.show();
        }

        // An absent key yields "", which then goes into the request URLs and post fields
        // unchanged.
        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");
        nik = pref.getString("identity_card", "");

        etNama = (EditText) findViewById(R.id.etNama);
        etHarga = (EditText) findViewById(R.id.etHarga);
        sp_kategori = (Spinner) findViewById(R.id.spinnerKategori);
        btnTambah = (Button) findViewById(R.id.btnTambah);
        lvStore = (ListView) findViewById(R.id.listView);

        // store id first (for the categories), then the product list
        getData();
        // getProduk needs only the e-mail, so it does not wait for the store id; the two requests
        // run side by side and either may answer first.
        getProduk();

        btnTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nama = etNama.getText().toString().trim();
                String harga = etHarga.getText().toString().trim();

                // Trimmed first, so a name of only spaces is refused.
                if (nama.isEmpty()) {
                    etNama.setError("Nama produk masih kosong");
                    etNama.requestFocus();
                    return;
                }
                // The cart reads the price with Integer.parseInt, so only whole rupiah are taken.
                if (harga.isEmpty()) {
                    etHarga.setError("Harga produk masih kosong");
                    etHarga.requestFocus();
                    return;
                }
                // Rejects anything Integer.parseInt cannot read: "15000" passes, while "15.000",
                // "15000.5" or "3000000000" (past the int limit 2147483647) are refused.
                try {
                    Integer.parseInt(harga);
                } catch (NumberFormatException e) {
                    etHarga.setError("Harga produk tidak valid");
                    etHarga.requestFocus();
                    return;
                }
                // getSelectedItemPosition returns -1 when nothing is selected; together with the
                // empty check this keeps the get below inside the list.
                if (kategoriArrayList.isEmpty() || sp_kategori.getSelectedItemPosition() < 0) {
                    Toast.makeText(CashlessProductItemsActivity.this, "Tambahkan kategori produk dulu", Toast.LENGTH_LONG).show();
                    return;
                }
                // Spinner names were added in kategoriArrayList order, so the selected position
                // picks the matching Store.
                Store kategori = kategoriArrayList.get(sp_kategori.getSelectedItemPosition());

                HashMap<String, String> postData = new HashMap<String, String>();
                // Categories exist only after showJSON has set the store id, so here this holds
                // the id the categories were fetched for.
                postData.put("txtIdToko", "" + c_id_cashless_toko);
                postData.put("txtIdKategori", "" + kategori.id_produk_kategori);
                postData.put("txtNama", nama);
                postData.put("txtHarga", harga);
                postData.put("txtEmail", "" + email);
                postData.put("txtNik", "" + nik);
                postData.put("mobile", "android");

                PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessProductItemsActivity.this, postData, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // On success the form is cleared and the list reloaded; the chosen
                        // category stays selected for the next item.
                        if (s.contains("success")) {
                            Toast.makeText(CashlessProductItemsActivity.this, "Berhasil , Tambah Produk", Toast.LENGTH_SHORT).show();
                            etNama.setText("");
                            etHarga.setText("");
                            getProduk();
                        } else {
                            Toast.makeText(CashlessProductItemsActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task.execute("https://cashless-server.example/ic/smartvillage-android/smartdesa/insert_cashless_toko_produk_barang.php");
            }
        });
    }

    private void getData() {
        // Modal wait dialog that cannot be cancelled; the success and error listeners both dismiss
        // it, so it closes whatever the outcome.
        loading = ProgressDialog.show(this, "Mohon tunggu", "...", false, false);

        // Looks the store up by the NIK from the session.
        String url = "https://cashless.example/ic/smartvillage-android/smartdesa/data_cashless_toko.php?ktp=" + nik;

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        showJSON(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        tampilError(error);
                    }
                });

        // Shared app-wide Volley queue; Volley delivers the listeners on the main thread, so they
        // can touch views directly.
        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void showJSON(String json) {
        // Reset first so that a failed parse leaves an empty id rather than one from an earlier
        // reply.
        c_id_cashless_toko = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray result = jsonObject.getJSONArray("result");
            // Only the first store in the result array is used; an empty array throws here and
            // lands in the catch.
            JSONObject collegeData = result.getJSONObject(0);
            c_id_cashless_toko = collegeData.getString("id_cashless_toko");
        } catch (JSONException e) {
            e.printStackTrace();
            // No store (empty result) or an unreadable reply: no categories are fetched, so the
            // add button stays refused.
            Toast.makeText(CashlessProductItemsActivity.this, "Toko tidak ditemukan", Toast.LENGTH_SHORT).show();
            return;
        }

        // kategori produk toko untuk spinner
        PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessProductItemsActivity.this, new AsyncResponse() {
            @Override
            public void processFinish(String result) {
                // Whatever JsonConverter returns becomes the list that the add handler indexes
                // into by spinner position.
                kategoriArrayList = new JsonConverter<Store>().toArrayList(result, Store.class);
                ArrayList<String> namaKategori = new ArrayList<String>();
                for (Store kategori : kategoriArrayList) {
                    // The "" + prefix shows a missing name as "null" instead of failing.
                    namaKategori.add("" + kategori.nama_produk_kategori);
                }
                ArrayAdapter<String> adapterKategori = new ArrayAdapter<String>(CashlessProductItemsActivity.this, R.layout.spinner_item, namaKategori);
                adapterKategori.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_kategori.setAdapter(adapterKategori);
            }
        });
        task.execute("https://cashless.example/ic/smartvillage-android/smartdesa/list_cashless_toko_produk_kategori.php?id_toko=" + c_id_cashless_toko);
    }

    private void getProduk() {
        // Products are fetched by the user's e-mail, URL-encoded so characters such as '@' or '+'
        // survive the query string.
        String url = "https://cashless-server.example/ic/smartvillage-android/smartdesa/list_cashless_toko_produk_barang.php?email=" + Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProduk(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tampilError(error);
                    }
                });

        RequestQueue requestQueue = AppSingleton.getInstance(this).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    private void showProduk(String result) {
        // Replaces the list on every reload; the adapter below is built anew from it rather than
        // updated.
        storeArrayList = new JsonConverter<Store>().toArrayList(result, Store.class);
        BindDictionary<Store> dict = new BindDictionary<>();

        dict.addStringField(R.id.tvNama, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.nama;
            }
        });

        dict.addStringField(R.id.tvHarga, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                // NumberFormat.getInstance follows the device locale, so with the pattern "#,###"
                // a price of 15000 shows as "15,000" on an English locale and "15.000" on an
                // Indonesian one.
                DecimalFormat decim = (DecimalFormat) NumberFormat.getInstance();
                decim.applyPattern("#,###");
                try {
                    return "Harga : Rp." + decim.format(Integer.parseInt(store.harga));
                } catch (NumberFormatException e) {
                    return "Harga : Rp." + store.harga;
                }
            }
        });

        dict.addStringField(R.id.tvKategori, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return "Kategori : " + store.kategori;
            }
        });

        dict.addDynamicImageField(R.id.ivFoto, new StringExtractor<Store>() {
            @Override
            public String getStringValue(Store store, int position) {
                return store.foto;
            }
        }, new DynamicImageLoader() {
            @Override
            public void loadImage(String url, ImageView ivFoto) {
                ImageLoader.getInstance().displayImage(url, ivFoto);
                ivFoto.setPadding(0, 0, 0, 0);
                ivFoto.setAdjustViewBounds(true);
            }
        });
        adapter = new FunDapter<>(this, storeArrayList, R.layout.layout_list_product_items, dict);
        lvStore.setAdapter(adapter);

        lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Captured now, so the confirm button deletes the product that was tapped, even if
                // the list is reloaded while the dialog is open.
                final Store clickedProduct = storeArrayList.get(i);
                AlertDialog.Builder builder = new AlertDialog.Builder(CashlessProductItemsActivity.this);
                builder.setMessage("Apakah Anda yakin hapus data ini ?");
                builder.setPositiveButton("YA", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> postData = new HashMap<String, String>();
                        // The delete is keyed by the product id alone.
                        postData.put("txtIdProdukBarang", "" + clickedProduct.id_produk_barang);
                        postData.put("mobile", "android");

                        PostResponseAsyncTask task = new PostResponseAsyncTask(CashlessProductItemsActivity.this, postData, new AsyncResponse() {
                            @Override
                            public void processFinish(String s) {
                                Log.d(LOG, s);
                                // A success reply reloads the list so that the removed row
                                // disappears.
                                if (s.contains("success")) {
                                    Toast.makeText(CashlessProductItemsActivity.this, "Berhasil , Hapus Produk", Toast.LENGTH_SHORT).show();
                                    getProduk();
                                } else {
                                    Toast.makeText(CashlessProductItemsActivity.this, "Gagal", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        task.execute("https://cashless-server.example/ic/smartvillage-android/smartdesa/delete_cashless_toko_produk_barang.php");
                    }
                });
                builder.setNegativeButton("TIDAK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
    }

    private void tampilError(VolleyError error) {
        // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it must be
        // tested before the NetworkError branch. Errors of any other type show no message.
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
}
