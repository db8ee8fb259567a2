/*
 * Shows a list of users fetched from a server endpoint and opens
 * UserBelumTerverifikasiDetailActivity for the row tapped. onCreate sets up the toolbar, shows a
 * blocking dialog when there is no network, then starts an asynchronous request whose reply
 * arrives in processFinish. processFinish parses the JSON into userArrayList, binds four text
 * fields per row through FunDapter and installs the click handler. The adapter and the click
 * handler share userArrayList, so a tapped position indexes the same list the rows were drawn
 * from.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Implementing AsyncResponse lets this activity be passed to PostResponseAsyncTask as the callback
 * that receives the response body.
 */
public class UserBelumTerverifikasiActivity extends AppCompatActivity implements AsyncResponse {

    final String LOG = UserBelumTerverifikasiActivity.class.getSimpleName();
    private FunDapter<User> adapter;
    private ListView lvUser;
    private ArrayList<User> userArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_belum_terverifikasi);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be cancelled, so TRY AGAIN is the only exit from it; execution
        // continues past it, so the request below is started either way.
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Finishing and then starting getIntent() relaunches this screen with the same
                    // intent, which runs the connectivity check again.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }
        // lvUser is assigned before the request starts because processFinish sets the adapter on
        // it.
        lvUser = (ListView) findViewById(R.id.listView);
        PostResponseAsyncTask loginTask = new PostResponseAsyncTask(this, this);
        loginTask.execute("http://api.example/ic/balipay-android/list_user_belum_terverifikasi_gfa.php");


    }

    @Override
    public void processFinish(String s) {
        // Each response replaces the list, and the click handler reads this field.
        userArrayList = new JsonConverter<User>().toArrayList(s, User.class);
        BindDictionary<User> dictionary = new BindDictionary<>();

        dictionary.addStringField(R.id.tvNama, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // Concatenating with an empty string turns a null name into the text "null"
                // instead of throwing.
                return "" + item.name;
            }
        });
        dictionary.addStringField(R.id.tvVa, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "" + item.vanumberbni;
            }
        });
        dictionary.addStringField(R.id.tvPaket, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // For example, a nama_paket of "Gold" is shown as "Gold Membership".
                return "" + item.nama_paket + " Membership";
            }
        });
        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "" + item.waktu_buat;
            }
        });
        adapter = new FunDapter<User>(UserBelumTerverifikasiActivity.this,
                userArrayList,
                R.layout.layout_list_user,
                dictionary);
        lvUser.setAdapter(adapter);
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
                // Position i indexes userArrayList directly because the adapter was built from
                // that same list.
                User selectedUser = userArrayList.get(i);
                Intent intent = new Intent(UserBelumTerverifikasiActivity.this,
                        UserBelumTerverifikasiDetailActivity.class);
                intent.putExtra("user", selectedUser);
                // A new random UUID string is generated on every tap.
                intent.putExtra("KirimToken", UUID.randomUUID().toString());
                startActivity(intent);
            }
        });
    }

    // Back key returns to the admin screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(UserBelumTerverifikasiActivity.this, AdminActivity.class);
            // CLEAR_TOP together with SINGLE_TOP removes the activities above an existing
            // AdminActivity and reuses that instance instead of stacking a new one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            finish();
            // Returning true consumes the key, so the default back handling does not also run.
            return true;
        }

        // All keys other than back fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
