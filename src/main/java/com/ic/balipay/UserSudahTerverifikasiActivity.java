/*
 * Shows a list of users fetched from a remote endpoint and opens a detail screen for the tapped
 * user. onCreate sets up the toolbar, checks connectivity and starts a PostResponseAsyncTask that
 * is given this activity as its AsyncResponse. The task's response text reaches processFinish.
 * processFinish parses that text into userArrayList, binds four fields per row through a
 * FunDapter, and installs the item click handler. The click handler reads from the same list it
 * bound, so the list and the adapter must stay in step.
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

public class UserSudahTerverifikasiActivity extends AppCompatActivity implements AsyncResponse {

    final String LOG = UserSudahTerverifikasiActivity.class.getSimpleName();

    private ListView lvUser;
    /**
     * Replaced on each processFinish call. The click handler indexes into this list, so it must be
     * the same list the adapter was built over.
     */
    private ArrayList<User> userArrayList;
    private FunDapter<User> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sudah_terverifikasi);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserSudahTerverifikasiActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            // TRY AGAIN finishes this screen and restarts it with the same intent, so onCreate and
            // the connectivity check run again.
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            // Not cancelable, so the dialog closes only through TRY AGAIN.
            builder.setCancelable(false);
            builder.show();
        }

        lvUser = (ListView) findViewById(R.id.listView);

        // This activity is passed twice: as the Context and as the AsyncResponse whose
        // processFinish receives the output.
        PostResponseAsyncTask getUserTask =
                new PostResponseAsyncTask(UserSudahTerverifikasiActivity.this, UserSudahTerverifikasiActivity.this);

        getUserTask.execute("https://api.example/ic/balipay-android/list_user_sudah_terverifikasi_gfa.php");
    }

    @Override
    public void processFinish(String output) {

        JsonConverter<User> converter = new JsonConverter<User>();
        // Converts the response text into a list of User objects, one per element of the JSON
        // array.
        userArrayList = converter.toArrayList(output, User.class);

        //Menampilkan ke dalam file layout
        final BindDictionary<User> dictionary = new BindDictionary<User>();

        // Each StringExtractor fills one TextView of layout_list_user for every row. The "" +
        // prefix turns a null field into the text "null" instead of passing null.
        dictionary.addStringField(R.id.tvNama, new StringExtractor<User>() {
            @Override
            public String getStringValue(User user, int position) {
                return "" + user.name;
            }
        });

        dictionary.addStringField(R.id.tvVa, new StringExtractor<User>() {
            @Override
            public String getStringValue(User user, int position) {
                return "" + user.vanumberbni;
            }
        });

        dictionary.addStringField(R.id.tvPaket, new StringExtractor<User>() {
            @Override
            public String getStringValue(User user, int position) {
                // For example, nama_paket "Gold" shows "Gold Membership", and a null nama_paket
                // shows "null Membership".
                return user.nama_paket+" Membership";
            }
        });

        dictionary.addStringField(R.id.tvWaktuPublish, new StringExtractor<User>() {
            @Override
            public String getStringValue(User user, int position) {
                return "" + user.waktu_buat;
            }
        });

        adapter = new FunDapter<User>(UserSudahTerverifikasiActivity.this, userArrayList, R.layout.layout_list_user, dictionary);
        lvUser.setAdapter(adapter);

        //Bila salah satu List di klik
        lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Mengirim data user
                User user = userArrayList.get(position);

                //Intent Activity SudahTerverifikasi UserDetail
                Intent intenUserDetail = new Intent(UserSudahTerverifikasiActivity.this, UserSudahTerverifikasiDetailActivity.class);
                //Memasukkan data user
                intenUserDetail.putExtra("user", user);
                //Memulai Activity
                startActivity(intenUserDetail);

            }
        });
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens AdminActivity. Returning true consumes the key, and this activity finishes
        // itself after opening AdminActivity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this,AdminActivity.class);
            // CLEAR_TOP with SINGLE_TOP removes activities above an existing AdminActivity and
            // hands it this intent, rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
