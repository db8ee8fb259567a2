/*
 * Shows the signed-in user's PLN electricity purchase history as a list and opens a detail screen
 * for a tapped entry. onCreate locks the screen to portrait, sets up a toolbar whose navigation
 * opens TokenPlnPrabayarActivity, and shows a blocking dialog when there is no network. It then
 * reads the session email and starts a PostResponseAsyncTask with this activity as its callback.
 * processFinish turns the JSON reply into Histori objects and binds their fields to rows through a
 * BindDictionary and FunDapter. The back key returns to TokenPlnPrabayarActivity instead of simply
 * popping this screen.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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
import com.ic.cashless.BeliPlnHistoriDetailActivity;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;

public class BeliPlnHistoriActivity extends AppCompatActivity implements AsyncResponse {

    SharedPreferences pref;
    String email;

    private FunDapter<Histori> adapter;
    private ListView lvHistori;
    private ArrayList<Histori> historiList;
    final String LOG = BeliPlnHistoriActivity.class.getSimpleName ();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_beli_pln_histori);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar= (Toolbar) findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setDisplayShowHomeEnabled (true);

        // The toolbar arrow starts TokenPlnPrabayarActivity without finishing this one, so this
        // screen stays in the back stack below it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent (BeliPlnHistoriActivity.this, TokenPlnPrabayarActivity.class );
                startActivity (i);
            }
        });

        // The dialog cannot be cancelled, so its only exit is the TRY AGAIN button.
        if (!ConnectivityHelper.isConnectedToNetwork (BeliPlnHistoriActivity.this)){
            AlertDialog.Builder builder1 = new AlertDialog.Builder (this);
            builder1.setTitle ("ERROR");
            builder1.setMessage ("Check your internet connection and try again ?");
            builder1.setPositiveButton (
                    "TRY AGAIN",
                    new DialogInterface.OnClickListener () {
                        public void onClick(DialogInterface dialog, int id) {
                            // finish() followed by startActivity(getIntent()) swaps this instance
                            // for a fresh one launched with the same intent and extras, which runs
                            // the connectivity check again.
                            finish ();
                            startActivity (getIntent ());
                        }
                    });
            builder1.setCancelable (false);

            AlertDialog alert11 = builder1.create ();
            alert11.show ();
        }

        pref = getSharedPreferences (getString (R.string.session), Context.MODE_PRIVATE);
        Log.d (LOG, pref.getString ("email", ""));

        // If the session has no stored email, this is "" and the request is sent with an empty
        // email parameter.
        email = pref.getString ("email","");

        lvHistori = (ListView) findViewById (R.id.listView);

        String url = "https://portal.example/ic/smartvillage-android/smartdesa/list_beli_listrik_pln.php?email="+Uri.encode (email);
        // The activity is passed both as the context and as the AsyncResponse, so the reply
        // arrives in processFinish below.
        new PostResponseAsyncTask(BeliPlnHistoriActivity.this, BeliPlnHistoriActivity.this).execute(url);
    }

    @Override
    public void processFinish(String result) {
        JsonConverter<Histori> converter = new JsonConverter<Histori>();
        // historiList is kept in a field because the item click listener reads it later by
        // position. The list has no header or footer, so list positions equal indexes in
        // historiList.
        historiList = converter.toArrayList(result, Histori.class);

        BindDictionary<Histori> dictionary = new BindDictionary<Histori>();

        dictionary.addStringField(R.id.tvWaktu, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return "Transaction date : "+item.tanggal_jam;
            }
        });

        dictionary.addStringField(R.id.tvProduk, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return "Electricity Rp. "+item.denom;
            }
        });

        dictionary.addStringField(R.id.tvNoMeter, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                // The check compares against the literal text "null". When nometer holds that
                // text, the row shows the customer id (idpel) instead of a meter number.
                if (item.nometer.equals("null")) {
                    return "Id.Pel : " + item.idpel;
                }
                else
                {
                    return "No.Meter : " + item.nometer;
                }
            }
        });

        dictionary.addStringField(R.id.tvNama, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return "Name : "+item.nama;
            }
        });

        dictionary.addStringField(R.id.tvToken, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                // When token holds the text "null", the row shows month/year here and the stand
                // meter below, instead of token and kWh. Both fields test token, so they always
                // switch together.
                if (item.token.equals("null")) {
                    return "Month/year : " + item.bulan_tahun;
                }
                else {
                    return "Token : " + item.token;
                }
            }
        });

        dictionary.addStringField(R.id.tvKwh, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                if (item.token.equals("null")) {
                    return "Stand Meter : " + item.stand_meter;
                }
                else {
                    return "Kwh : " + item.kwh_unit;
                }
            }
        });

        dictionary.addStringField(R.id.tvDaya, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return "Tarif/Power : "+item.tarif_daya;
            }
        });

        dictionary.addStringField(R.id.tvTotal, new StringExtractor<Histori>() {
            @Override
            public String getStringValue(Histori item, int position) {
                return "Total : Rp. "+item.total;
            }
        });


        /**
         * Now, create a FunDapter using adapter initializer
         *
         * Last param is listView's layout, like usual BaseAdapter
         */
        adapter = new FunDapter<Histori>(
                this, //context
                historiList,        //item list
                R.layout.layout_list_beli_pln,        //layout file
                dictionary);

        /**
         * Set your listView's adapter like usual
         */
        lvHistori.setAdapter(adapter);

        lvHistori.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same historiList that the adapter was built from.
                Histori histori = historiList.get(position);
                Intent intent = new Intent(BeliPlnHistoriActivity.this, BeliPlnHistoriDetailActivity.class);
                // The receipt reads this entry under the same "histori" key.
                intent.putExtra("histori", histori);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling the back key here sends the user to TokenPlnPrabayarActivity and finishes this
        // screen. Returning true stops the default back handling from also running.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity (new Intent (BeliPlnHistoriActivity.this, TokenPlnPrabayarActivity.class));
            finish();
            return true;
        } else {
            return super.onKeyDown (keyCode, event);
        }
    }

}
