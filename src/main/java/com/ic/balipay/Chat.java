/*
 * Reads the session e-mail and name in onCreate, loads the conversation with getData, and sends
 * through kirimPesan, whose success path clears the field and calls getData again. chatList is the
 * list the adapter was built on, so each load replaces its contents in place and then notifies the
 * adapter, and the list object is never swapped. Both calls post form fields through
 * PostResponseAsyncTask and receive the raw response text in processFinish.
 */
package com.ic.balipay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text chat with customer service: the conversation of this account, oldest first, and a field to
 * send a new message. The list reloads after each message sent.
 */
public class Chat extends AppCompatActivity {
    final String LOG = Chat.class.getSimpleName();
    SharedPreferences pref;
    String email, name;
    ListView lvChat;
    EditText etPesan;
    Button btnKirim;
    ArrayList<String> chatList = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog cannot be dismissed, and TRY AGAIN restarts this screen with the same intent.
        // The first load below is still started while offline.
        if (!ConnectivityHelper.isConnectedToNetwork(Chat.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);
        // With no session these are empty strings, and the requests are still sent with an empty
        // txtEmail.
        email = pref.getString("email", "");
        name = pref.getString("name", "");

        lvChat = (ListView) findViewById(R.id.listChat);
        etPesan = (EditText) findViewById(R.id.etPesan);
        btnKirim = (Button) findViewById(R.id.btnKirim);

        // The adapter keeps a reference to chatList, which is why getData refills that same list
        // instead of assigning a new one.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, chatList);
        lvChat.setAdapter(adapter);

        // The first load happens here; after that, only a successful send reloads the list.
        getData();

        btnKirim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is rejected, and the trimmed text is what gets sent.
                if (etPesan.getText().toString().trim().isEmpty()) {
                    etPesan.setError("Blank Message");
                    return;
                }
                kirimPesan(etPesan.getText().toString().trim());
            }
        });
    }

    /**
     * Expects a bare JSON array of {pengirim, pesan, waktu}. Each row shows the sender and the
     * message, with the time below.
     */
    private void getData() {
        HashMap<String, String> hashMapChat = new HashMap<>();
        hashMapChat.put("txtEmail", "" + email);
        new PostResponseAsyncTask(Chat.this, hashMapChat, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                Log.d(LOG, s);
                // Rows are collected in a separate list first, so a parse error partway through
                // leaves the conversation already shown as it was. For example,
                // {"pengirim":"A","pesan":"Hi","waktu":"10:00"} becomes the row "A : Hi" with
                // "10:00" on the next line.
                ArrayList<String> rows = new ArrayList<>();
                try {
                    JSONArray result = new JSONArray(s);
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject c = result.getJSONObject(i);
                        // optString turns a missing field into an empty string instead of failing
                        // the whole load.
                        rows.add(c.optString("pengirim", "") + " : " + c.optString("pesan", "")
                                + "\n" + c.optString("waktu", ""));
                    }
                    chatList.clear();
                    chatList.addAll(rows);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Chat.this, "Failed, Load Messages", Toast.LENGTH_SHORT).show();
                }
                // This also runs after a failure, which just redraws the unchanged list.
                adapter.notifyDataSetChanged();
                // This jumps to the last row, which is the newest message. The empty-list guard
                // avoids setSelection(-1).
                if (!chatList.isEmpty()) {
                    lvChat.setSelection(chatList.size() - 1);
                }
            }
        }).execute("https://api.example/ic/balipay-android/list_chat.php");
    }

    private void kirimPesan(String pesan) {
        HashMap<String, String> hashMapPesan = new HashMap<>();
        hashMapPesan.put("txtEmail", "" + email);
        hashMapPesan.put("txtNama", "" + name);
        hashMapPesan.put("txtPesan", pesan);
        hashMapPesan.put("mobile", "android");
        new PostResponseAsyncTask(Chat.this, hashMapPesan, new AsyncResponse() {
            @Override
            public void processFinish(String s) {
                Log.d(LOG, s);
                // Success is any response containing "success" as a substring. The JSON is not
                // parsed here.
                if (s.contains("success")) {
                    // The field is cleared only on success, so after a failure the typed message
                    // stays for another try.
                    etPesan.setText("");
                    getData();
                } else {
                    Toast.makeText(Chat.this, "Failed, Send Message", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute("https://api.example/ic/balipay-android/insert_chat.php");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to Menu6Activity and consumes the key, so it does not return to the previous
        // activity on the stack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, Menu6Activity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
