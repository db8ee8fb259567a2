/*
 * Shows an admin list of unverified users fetched from a server and opens a detail screen for the
 * user that is tapped. onCreate sets up the toolbar and the list, then starts an asynchronous
 * request whose body comes back through processFinish. That callback turns the JSON into User
 * objects, binds four text fields per row and installs the click listener. userArrayList is both
 * the adapter's data and the lookup for clicks, so a row position maps directly to a list index.
 */
package com.ic.balipay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.UUID;

public class AdminNotifikasi extends AppCompatActivity implements AsyncResponse {
    final String LOG = AdminNotifikasi.class.getSimpleName();

    private ListView lvUser;
    private FunDapter<User> adapter;
    private ArrayList<User> userArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notifikasi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must come after setSupportActionBar, since the action bar returned here is the toolbar
        // installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvUser = findViewById(R.id.listView);

            // This activity is passed as both the context and the response handler, so the result
            // reaches processFinish instead of being returned here.
            new PostResponseAsyncTask(AdminNotifikasi.this,
                    AdminNotifikasi.this)
                    .execute("http://web.example/ic/balipay-android/list_user_belum_terverifikasi_gfa.php");

    }

    @Override
    public void processFinish(String result) {

        userArrayList = new JsonConverter<User>().toArrayList(result, User.class);

        BindDictionary<User> dictionary = new BindDictionary<User>();

        dictionary.addStringField(R.id.tvNama, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // Concatenating with an empty string turns a null name into the text null instead
                // of handing null to the view.
                return item.name + "";
            }
        });

        dictionary.addStringField(R.id.tvVa, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return item.vanumberbni + "";
            }
        });

        dictionary.addStringField(R.id.tvPaket, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // Appends a suffix, so a package named Gold shows as Gold Membership.
                return item.nama_paket + " Membership";
            }
        });

        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return  item.waktu_buat + "";
            }
        });

        adapter = new FunDapter<>(
                AdminNotifikasi.this,
                userArrayList,
                R.layout.layout_list_user,
                dictionary
        );

        lvUser.setAdapter(adapter);


        // ACTION CLICK ITEM
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The click position indexes userArrayList directly because the adapter was built
                // from this same list.
                final User user = userArrayList.get(i);

                Intent itemActivity = new Intent(AdminNotifikasi.this, UserBelumTerverifikasiDetailActivity.class);
                itemActivity.putExtra("user", user);
                // A fresh random UUID string is made on every tap and sent along with the user.
                itemActivity.putExtra("KirimToken", UUID.randomUUID().toString());
                startActivity(itemActivity);

            }
        });


    }
}
