/*
 * Shows a read-only list of approved bank transfers. onCreate starts the request, and
 * processFinish, as its AsyncResponse, converts the JSON into User rows and binds the same fields
 * as the pending screen onto layout_list_user_transfer2. No row click handler is set, and Back
 * returns to the pending-transfers screen.
 */
package com.ic.balipay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class UserTransferBankApprovedActivity extends AppCompatActivity implements AsyncResponse {

    final String LOG = UserSudahTerverifikasiActivity.class.getSimpleName();

    private ListView lvUser;
    private FunDapter<User> adapter;
    private ArrayList<User> userArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transfer_bank_approved);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // When offline, the non-cancelable dialog's only button finishes this activity and
        // restarts it with the same intent, rerunning the check and the request.
        boolean connectivity = ConnectivityHelper.isConnectedToNetwork(this);
        if (!connectivity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserTransferBankApprovedActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        lvUser =  findViewById(R.id.listView);

        //loading the approved bank transfers
        new PostResponseAsyncTask(this, UserTransferBankApprovedActivity.this).execute("http://backend.example/ic/smartvillage-android/smartdesa/list_user_transfer_antar_bank_gfa_approved.php");
    }

    @Override
    public void processFinish(String json) {
        // Each parsed User becomes one list row; the extractors below turn its fields into
        // labelled text.
        userArrayList = new JsonConverter<User>().toArrayList(json, User.class);

        BindDictionary<User> dictionary = new BindDictionary<>();

        dictionary.addStringField(R.id.tvWaktu, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return item.waktu + "";
            }
        });

        dictionary.addStringField(R.id.tvVa, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "FROM " + "\nBaliPay Account Number : " + item.vivanumber;
            }
        });

        dictionary.addStringField(R.id.tvNama, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "BaliPay Account Name : " + item.name;
            }
        });

        dictionary.addStringField(R.id.tvBankTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "TO " + "\nBank :" + item.bank_rekening_tujuan;
            }
        });

        dictionary.addStringField(R.id.tvRekTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Bank Account Number : " + item.nomor_rekening_tujuan;
            }
        });

        dictionary.addStringField(R.id.tvNamaRekTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Bank Account Name : " + item.nama_rekening_tujuan;
            }
        });

        dictionary.addStringField(R.id.tvJumlah, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // Here jumlah is parsed with Integer.parseInt, so it must be whole-number text
                // within int range. "250000" shows as "Total : Rp.250,000" where the locale groups
                // with commas, while "250000.5" throws NumberFormatException as the row is drawn.
                DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
                formatter.applyPattern("#,###");
                String harga = formatter.format(Integer.parseInt(item.jumlah));
                return "Total : Rp." + harga + "";
            }
        });

        dictionary.addStringField(R.id.tvKeterangan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Message : " + item.keterangan;
            }
        });

        dictionary.addStringField(R.id.tvStatusTransfer, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "TRANSFER STATUS : " + item.status_transfer;
            }
        });

        // The adapter gets no click listener, so rows on this screen cannot be acted on.
        adapter = new FunDapter<User>(
                this,
                userArrayList, //List user objects
                R.layout.layout_list_user_transfer2, //List view for one element
                dictionary
        );
        lvUser.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        if ( keyCode == KeyEvent.KEYCODE_BACK )
        {
            // CLEAR_TOP with SINGLE_TOP brings an existing pending-list instance forward and
            // clears anything above it instead of stacking a new copy; this screen is then
            // finished.
            Intent login = new Intent(this, UserTransferBankActivity.class);
            login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(login);
            finish();
            return true;
        }
        return super.onKeyDown( keyCode, event );
    }
}
