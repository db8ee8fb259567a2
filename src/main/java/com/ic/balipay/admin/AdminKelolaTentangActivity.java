package com.ic.balipay.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.ConnectivityHelper;
import com.ic.balipay.AdminActivity;
import com.ic.balipay.R;
import com.ic.balipay.data.Tentang;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;

/**
 * Lists the "about" entries from the server. As the AsyncResponse, processFinish receives the body
 * that the request in onCreate returns.
 */
public class AdminKelolaTentangActivity extends AppCompatActivity implements AsyncResponse {
    final String LOG = AdminKelolaTentangActivity.class.getSimpleName();
    //Declaring the views
    private ListView lvTentang;
    private ArrayList<Tentang> tentangArrayList;
    private FunDapter<Tentang> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_kelola_tentang);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar above, so these
        // two calls must stay in this order.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                                        //MENGATUR TOOLBAR YANG AKAN DIPAKAI UNTUK HALAMAN INI
        if (!ConnectivityHelper.isConnectedToNetwork(AdminKelolaTentangActivity.this)) {
                                        //APABILA ADA MASALAH PADA JARINGAN INTERNETNYA, AKAN DI PANGGIL ALERTDIALOG UNTUK KONFIRMASI
            final AlertDialog.Builder builder = new AlertDialog.Builder(AdminKelolaTentangActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                                        //MEMBUKA ULANG HALAMAN INI
                    finish();
                    // Relaunches with the same intent, so any extras it carried are kept.
                    startActivity(getIntent());
                }
            });
            // The dialog can't be dismissed, so TRY AGAIN is the only way out. onCreate keeps
            // running after show(), so the button and the request below are still set up.
            builder.setCancelable(false);
            builder.show();
        }

        //TOMBOL TAMBAH TENTANG
        Button btnTambah = (Button) findViewById(R.id.btnTambah);
        btnTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //MENGARAHKAN USER KE HALAMAN TAMBAH TENTANG
                Intent regActivity = new Intent(AdminKelolaTentangActivity.this, AdminKelolaTentangTambahActivity.class);
                startActivity(regActivity);
            }
        });

                                        //AKSES KE WEB MENGGUNAKAN JSON
                                        String url = "http://backend.example/ic/balipay-android/admin_list_tentang.php";
        // The response comes back later through processFinish, not as a return value here.
        PostResponseAsyncTask task = new PostResponseAsyncTask(AdminKelolaTentangActivity.this, this);
        task.execute(url);

        //LIST VIEW UNTUK MEMANGGIL DAN MENAMPILKAN DATA DALAM BENTUK LIST VIEW
        lvTentang = (ListView) findViewById(R.id.listView);
    }

    /**
     * Each response replaces tentangArrayList and the adapter. lvTentang is assigned in onCreate,
     * so it must stay assigned there before a response can arrive.
     */
    @Override
    public void processFinish(String result) {
                                        //PROSES PENGOLAHAN DATA UNTUK MENAMPILKAN DATA YANG BERASAL DARI JSON DALAM BENTUK LIST VIEW
        JsonConverter<Tentang> converter = new JsonConverter<Tentang>();
                                        tentangArrayList = converter.toArrayList(result, Tentang.class);
        BindDictionary<Tentang> dictionary = new BindDictionary<Tentang>();

        // Only nama_kategori is shown in a row. The other fields travel to the detail screen
        // inside the object.
        dictionary.addStringField(R.id.tvJudul, new StringExtractor<Tentang>() {
            @Override
            public String getStringValue(Tentang item, int position) {
                return item.nama_kategori;
            }
        });

                                        //MENAMPILKAN DATA ADAPTER DALAM FORMAT LIST VIEW
        adapter = new FunDapter<Tentang>(this, tentangArrayList, R.layout.layout_list_tentang, dictionary);
        lvTentang.setAdapter(adapter);

        //MENGARAHKAN USER UNTUK MELIHAT DETAIL TENTANG DENGAN MENEKAN ITEM DALAM LIST VIEW
        lvTentang.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes tentangArrayList directly. This works because the same list
                // backs the adapter.
                Tentang tentang = tentangArrayList.get(position);
                Intent tentangIntent = new Intent(AdminKelolaTentangActivity.this, AdminKelolaTentangDetailActivity.class);
                // Tentang must stay Serializable for putExtra to accept it under the "tentang"
                // key.
                tentangIntent.putExtra("tentang", tentang);
                startActivity(tentangIntent);
            }
        });
    }

                                        //AKTIVITAS UNTUK MENGARAHKAN USER KE ACTIVITY ADMIN PADA SAAT USER MENEKAN TOMBOL BACK PADA GADGETNYA
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ){
        // Opens AdminActivity and finishes this activity. Returning true consumes the key, so the
        // default back behaviour never runs.
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent backIntent = new Intent(AdminKelolaTentangActivity.this, AdminActivity.class);
            startActivity(backIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
