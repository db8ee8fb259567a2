/*
 * Shows a list of disapproved transfers from a BaliPay account to a bank account, fetched from a
 * server endpoint. onCreate sets up the toolbar and shows a blocking dialog when there is no
 * network, then starts a PostResponseAsyncTask. The task's response text arrives in processFinish,
 * which converts the JSON into User objects and binds each field to a row view through a
 * FunDapter. Pressing Back opens UserTransferBankActivity with clear-top and single-top flags,
 * then finishes this screen.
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

public class UserTransferBankDisapprovedActivity extends AppCompatActivity implements AsyncResponse{
    final String LOG = UserSudahTerverifikasiActivity.class.getSimpleName();

    private FunDapter<User> adapter;
    private ArrayList<User> userArrayList;
    private ListView lvUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_transfer_bank_disapproved);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop the steps below. Its only button, TRY AGAIN, finishes this
        // activity and starts it again with the same intent, so this check runs again.
        if (!ConnectivityHelper.isConnectedToNetwork(this)){

            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
            myAlertDialog.setTitle("ERROR");
            myAlertDialog.setMessage("Check your internet connection and try again ?");
            myAlertDialog.setPositiveButton("TRY AGAIN",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                            startActivity(getIntent());
                        }
                    });
            // Back and outside touches cannot dismiss the dialog, so TRY AGAIN is the only way
            // out.
            myAlertDialog.setCancelable(false);
            myAlertDialog.show();
        }

        lvUser = (ListView)findViewById(R.id.listView);

        String url = "http://api-host.example/ic/smartvillage-android/smartdesa/list_user_transfer_antar_bank_gfa_disapproved.php";
        // This activity is both the context and the AsyncResponse listener, so the response body
        // is handed to processFinish below.
        PostResponseAsyncTask listUser = new PostResponseAsyncTask(this, this);
        listUser.execute(url);
    }

    @Override
    public void processFinish(String output) {
        JsonConverter<User> converter = new JsonConverter<User>();
        // Each response replaces userArrayList, and the adapter built below is given this new
        // list.
        userArrayList = converter.toArrayList(output, User.class);

        BindDictionary<User> dict = new BindDictionary<User>();

        // Each addStringField pairs a view id in the row layout with an extractor. FunDapter calls
        // the extractor for every row to get that view's text.
        dict.addStringField(R.id.tvWaktu, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // String concatenation turns waktu into text whatever its field type.
                return item.waktu+"";
            }
        });

        dict.addStringField(R.id.tvVa, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "FROM \n"+"BaliPay Account Number : "+item.vivanumber;
            }
        });

        dict.addStringField(R.id.tvNama, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "BaliPay Account Name : "+item.name;
            }
        });

        dict.addStringField(R.id.tvBankTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "TO \n"+"Bank :"+item.bank_rekening_tujuan;
            }
        });

        dict.addStringField(R.id.tvRekTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Bank Account Number : "+item.nomor_rekening_tujuan;
            }
        });

        dict.addStringField(R.id.tvNamaRekTujuan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Bank Account Name : "+item.nama_rekening_tujuan;
            }
        });

        dict.addStringField(R.id.tvJumlah, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                // A formatter is built on every call from the default locale's NumberFormat. The
                // pattern "#,###" groups thousands, so jumlah "1500000" shows as "1,500,000" in an
                // English locale and "1.500.000" in an Indonesian one.
                DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
                formatter.applyPattern("#,###");
                // jumlah must hold a whole number within int range. Integer.parseInt throws
                // NumberFormatException for text such as "1500.00".
                return "Total : Rp."+formatter.format(Integer.parseInt(item.jumlah));
            }
        });

        dict.addStringField(R.id.tvKeterangan, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "Message : "+item.keterangan;
            }
        });

        dict.addStringField(R.id.tvStatusTransfer, new StringExtractor<User>() {
            @Override
            public String getStringValue(User item, int position) {
                return "TRANSFER STATUS : "+item.status_transfer;
            }
        });

        // Every view id bound in dict must exist in layout_list_user_transfer2.
        adapter = new FunDapter<User>(this,userArrayList, R.layout.layout_list_user_transfer2, dict);
        lvUser.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here instead of by the default back stack. The call returns true so the
        // system does not also run its own back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(getIntentFor());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Intent getIntentFor(){
        Intent intent = new Intent(this,UserTransferBankActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if UserTransferBankActivity is already in the task, the
        // activities above it are removed. That existing instance then receives the intent through
        // onNewIntent instead of being recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }
}
