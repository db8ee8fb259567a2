/*
 * Lists the user's saved transfer recipients from a server and lets the user look up and register
 * a new one by nickname. onCreate reads the bearer token from the session preferences, wires the
 * search field and buttons, and starts the list request. All three Volley requests send that
 * token. Tapping a listed row, or confirming a looked-up recipient after registration succeeds,
 * opens TransferVAActivity with the same four extras. Any request that fails with an
 * authentication error clears the session preferences and opens LoginActivity. A separate path
 * launches the QR scanner, holding the target screen in pendingClass until camera permission is
 * granted.
 */
package com.ic.balipay;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.weldato.fundapter.BindDictionary;
import com.weldato.fundapter.FunDapter;
import com.weldato.fundapter.extractors.StringExtractor;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ic.ConnectivityHelper;
import com.ic.cashless.TransferQrcodeActivity;
import com.ic.widget.loadingDialog;
import com.kosalgeek.android.json.JsonConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferActivity extends AppCompatActivity {
    /**
     * Both are read from the session preferences in onCreate. token_b becomes the bearer token in
     * each request's Authorization header, read when Volley asks for the headers.
     */
    String email,token_b;
    final String LOG = "Transfer";
    SharedPreferences pref;
    ImageButton bt_clear;
    EditText et_search;
    Button btn_lanjut;

    /**
     * Request code that ties requestPermissions in launchActivity to the matching case in
     * onRequestPermissionsResult; only its agreement between the two matters.
     */
    private static final int ZXING_CAMERA_PERMISSION = 1;
    /**
     * Rows parsed from the list response. Item clicks index into this same list, so it must stay
     * the list the adapter was built from.
     */
    private ArrayList<Transfer> transferArrayList;
    private ListView lvTransfer;
    /**
     * Assigned only in the error listeners, where it clears the session on an authentication
     * failure.
     */
    SharedPreferences.Editor editor;
    private FunDapter<Transfer> adapter;
    /**
     * Screen to open once camera permission is granted; null until launchActivity has to ask for
     * permission.
     */
    private Class<?> pendingClass;


    /**
     * pref must be assigned before the session values are read and before the list request is
     * queued, so token_b is set when that request builds its headers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The support action bar exists here because the toolbar was installed on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref = getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        // When offline, shows a dialog that cannot be dismissed by tapping outside. Its one button
        // restarts this screen.
        if (!ConnectivityHelper.isConnectedToNetwork(TransferActivity.this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    TransferActivity.this);
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");

            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Finishing and then starting getIntent() relaunches this activity with the
                    // same intent, so onCreate runs the connectivity check again.
                    finish();
                    startActivity(getIntent());
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        Log.d(LOG, pref.getString("email", ""));
        email = pref.getString("email", "");
        token_b = pref.getString("token_b", "");

        bt_clear = (ImageButton) findViewById(R.id.bt_clear);
        et_search = (EditText) findViewById(R.id.et_search);
        btn_lanjut = (Button) findViewById(R.id.btnLanjut);

        // The keyboard's search or done action, or a hardware Enter key-down, starts the nickname
        // lookup with whatever text is present. Returning true consumes the event. event is null
        // for plain IME actions, so it is checked before being read.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the three key-event tests form a single alternative
                // beside the two action ids.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        actionId == EditorInfo.IME_ACTION_DONE ||
                        event != null &&
                                event.getAction() == KeyEvent.ACTION_DOWN &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                    getDataValidasiVa();

                    return true;
                }

                return false;
            }
        });

        // textWatcher is a field initializer, so it already exists when onCreate runs; it touches
        // bt_clear, which is assigned just above.
        et_search.addTextChangedListener(textWatcher);

        //Start with the button clear hidden
        bt_clear.setVisibility(View.GONE);

        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button again.
                et_search.setText("");
            }
        });

        btn_lanjut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a truly empty field is rejected. Text of spaces, such as "  ", is not empty
                // and is sent to the lookup.
                if (et_search.getText().toString().isEmpty()) {
                    Toast.makeText(TransferActivity.this, "Still empty", Toast.LENGTH_LONG).show();
                } else {
                    getDataValidasiVa();
                }
            }
        });

        lvTransfer = (ListView) findViewById(R.id.listView);
        // The recipient list loads once per creation of this screen.
        getDataDaftarTransfer();
    }

    //Shows the clear button only while the search field has text
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trims before measuring, so "  " gives length 0 and keeps the clear button hidden.
            if (s.toString().trim().length() == 0) {
                bt_clear.setVisibility(View.GONE);
            } else {
                bt_clear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Sends a GET for the saved recipients with a loading dialog showing. On a status containing
     * "200", it parses the data field into Transfer objects and binds each row's name and phone.
     * Tapping a row opens TransferVAActivity for that recipient. Other statuses show the server's
     * message.
     */
    private void getDataDaftarTransfer() {
        loadingDialog tampilan = new loadingDialog(TransferActivity.this);
        tampilan.startLoadingDialog();
        StringRequest strReq= new StringRequest(Request.Method.GET, "https://api.cashless.example/apiapp/api/v1/cashless/list-tranfer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response: ", response.toString());
                        try {
                            JSONObject userJson = new  JSONObject(response.toString());

                            // getString throws JSONException when status or message is absent; the
                            // catch below prints the trace and the list stays empty.
                            String status=userJson.getString("status");
                            String message=userJson.getString("message");

                            // A substring test: "200", or a numeric 200 that org.json's getString
                            // turns into text, both pass. So would any longer status that contains
                            // those digits.
                            if (status.contains("200")) {

                                // getString returns the data value as JSON text, which
                                // JsonConverter parses into a list of Transfer.
                                String data = userJson.getString("data");

                                JsonConverter<Transfer> converter = new JsonConverter<Transfer>();
                                transferArrayList = converter.toArrayList(data, Transfer.class);

                                // Maps view ids in the row layout to text built from each
                                // Transfer, e.g. nama "Ana" shows as "Name : Ana".
                                BindDictionary<Transfer> dictionary = new BindDictionary<Transfer>();

                                dictionary.addStringField(R.id.tvNama, new StringExtractor<Transfer>() {
                                    @Override
                                    public String getStringValue(Transfer transfer, int position) {
                                        return "Name : "+transfer.nama;
                                    }
                                });
                                dictionary.addStringField(R.id.tvVA, new StringExtractor<Transfer>() {
                                    @Override
                                    public String getStringValue(Transfer transfer, int position) {
                                        return "No.Phone : "+transfer.telephone_number;
                                    }
                                });

                                adapter = new FunDapter<Transfer>(TransferActivity.this, transferArrayList, R.layout.layout_daftar_transfer, dictionary);
                                lvTransfer.setAdapter(adapter);

                                lvTransfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> a, View view, int position, long id) {

                                        // position matches the index in transferArrayList because
                                        // the adapter was built from that list. The extras keys
                                        // are the same ones insertDaftarTransfer sends, so both
                                        // paths reach the next screen alike.
                                        Transfer transfer = transferArrayList.get(position);
                                        Intent intent = new Intent(TransferActivity.this, TransferVAActivity.class);
                                        intent.putExtra("virtualaccount", transfer.va);
                                        intent.putExtra("virtualaccountbni", transfer.va_bni);
                                        intent.putExtra("name", transfer.nama);
                                        intent.putExtra("telepon_tujuan", transfer.telephone_number);
                                        startActivity(intent);

                                    }
                                });

                            } else {
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            // A malformed response only prints a stack trace; no message is shown
                            // to the user.
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the loading dialog closes whether parsing
                        // succeeded or threw.
                        tampilan.dismisDialog();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Dismissed first so the loading dialog closes for every error type,
                        // including those with no toast below.
                        tampilan.dismisDialog();
                        // In Volley, NoConnectionError is a subclass of NetworkError, so it must
                        // be tested before the NetworkError branch to get this message. Errors
                        // matching no branch show nothing.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            editor = pref.edit();

                            // Removes every key in the session preferences, including email and
                            // token_b. commit writes synchronously, so the data is gone before
                            // LoginActivity starts.
                            editor.clear();

                            editor.commit();

                            Intent next = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(next);

                            Toast.makeText(getApplicationContext(),
                                    "Authentication Failure", Toast.LENGTH_LONG).show();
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
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> customHeaders = new HashMap<>();
                // "Bearer " plus the stored token. It is read from the field each time Volley
                // builds the headers.
                customHeaders.put("Authorization", "Bearer " + token_b);

                return customHeaders;
            }
        };

        int socketTimeout = 60000;
        // 60000 ms per attempt with 0 retries: one attempt only, so a stalled request fails with
        // TimeoutError after about a minute and is not resent.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //Making the request
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * Sends the typed nickname as a POST lookup. A "200" status opens a confirmation dialog
     * showing the match. Confirming calls insertDaftarTransfer with the account values from this
     * response.
     */
    private void getDataValidasiVa() {
        // Read once here, so edits made while the request is in flight do not change what
        // getParams sends.
        String nicknameva = et_search.getText().toString();

        loadingDialog tampilan = new loadingDialog(TransferActivity.this);
        tampilan.startLoadingDialog();
        StringRequest strReq= new StringRequest(Request.Method.POST, "https://api.cashless.example/apiapp/api/v1/cashless/check-va-c2c",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "onResponse: " + response);
                        // Dismissed before parsing, so the loading dialog is gone before the
                        // confirmation dialog can appear.
                        tampilan.dismisDialog();
                        try {
                            JSONObject userJson = new  JSONObject(response.toString());

                            String status=userJson.getString("status");
                            String message=userJson.getString("message");

                            if (status.contains("200")) {
                                // data must be a JSON object here; any other type throws
                                // JSONException into the catch below.
                                JSONObject data = userJson.getJSONObject("data");
                                // optString turns absent fields into empty strings, which then
                                // reach the dialog and the registration params as they are.
                                final String vanumber = data.optString("vanumber", "");
                                final String vanumberbni = data.optString("vanumberbni", "");
                                final String nickname = data.optString("nickname", "");
                                final String name = data.optString("name", "");
                                final String telephone_number = data.optString("telephone_number", "");

                                // The layout given to setView is inflated only when the dialog is
                                // shown. show() must come before the findViewById calls, or they
                                // return null.
                                final AlertDialog dialogVA = new AlertDialog.Builder(TransferActivity.this)
                                        .setView(R.layout.layout_validasi_va)
                                        .setTitle("VALIDATION")
                                        .create();
                                dialogVA.show();

                                final TextView textViewVa = (TextView) dialogVA.findViewById(R.id.textViewVa);
                                final TextView textViewNickname = (TextView) dialogVA.findViewById(R.id.textViewNickname);
                                final TextView textViewNama = (TextView) dialogVA.findViewById(R.id.textViewNama);
                                final Button buttonTidak = (Button) dialogVA.findViewById(R.id.buttonTidak);
                                final Button buttonDaftar = (Button) dialogVA.findViewById(R.id.buttonDaftar);
                                final Button buttonBenar = (Button) dialogVA.findViewById(R.id.buttonBenar);

                                // The first text view shows the phone number from the response.
                                textViewVa.setText(telephone_number);
                                textViewNickname.setText(nickname);
                                textViewNama.setText(name);

                                // In this flow only the No and Yes buttons are visible.
                                buttonDaftar.setVisibility(View.GONE);
                                buttonTidak.setVisibility(View.VISIBLE);
                                buttonBenar.setVisibility(View.VISIBLE);

                                buttonTidak.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogVA.dismiss();
                                    }
                                });

                                // Yes starts the registration request; this handler does not
                                // dismiss the dialog.
                                buttonBenar.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        insertDaftarTransfer(vanumber, vanumberbni, name, telephone_number);
                                    }
                                });
                            } else {
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tampilan.dismisDialog();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            editor = pref.edit();

                            editor.clear();

                            editor.commit();

                            Intent next = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(next);

                            Toast.makeText(getApplicationContext(),
                                    "Authentication Failure", Toast.LENGTH_LONG).show();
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
                }) {
            // Volley sends these pairs as the form-encoded POST body under the key nickName.
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("nickName", ""+nicknameva);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> customHeaders = new HashMap<>();
                customHeaders.put("Authorization", "Bearer " + token_b);

                return customHeaders;
            }
        };

        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //Making the request
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * POSTs the confirmed recipient's va, va_bni and name. On a "200" status it opens
     * TransferVAActivity with the values passed in, not values read from this response. The phone
     * number is forwarded to that screen but not sent to the server.
     */
    private void insertDaftarTransfer(final String vanumber, final String vanumberbni, final String name, final String telephone_number) {
        loadingDialog tampilan = new loadingDialog(TransferActivity.this);
        tampilan.startLoadingDialog();
        StringRequest strReq= new StringRequest(Request.Method.POST, "https://api.cashless.example/apiapp/api/v1/cashless/registration-va-c2c",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "onResponse: " + response);
                        tampilan.dismisDialog();
                        try {
                            // The same parsing as the other requests: missing status or message
                            // throws, and the error is only printed.
                            JSONObject userJson = new  JSONObject(response.toString());

                            String status=userJson.getString("status");
                            String message=userJson.getString("message");

                            if (status.contains("200")) {

                                // The extras match the row click in getDataDaftarTransfer, so a
                                // newly registered recipient opens the next screen the same way as
                                // a saved one.
                                Intent intent = new Intent(TransferActivity.this, TransferVAActivity.class);
                                intent.putExtra("virtualaccount", vanumber);
                                intent.putExtra("virtualaccountbni", vanumberbni);
                                intent.putExtra("name", name);
                                intent.putExtra("telepon_tujuan", telephone_number);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        tampilan.dismisDialog();
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getApplicationContext(),
                                    "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            editor = pref.edit();

                            editor.clear();

                            editor.commit();

                            Intent next = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(next);

                            Toast.makeText(getApplicationContext(),
                                    "Authentication Failure", Toast.LENGTH_LONG).show();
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
                }) {
            // The params come from the lookup response via optString, so an absent field arrives
            // as an empty value.
            protected Map<String,String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("va", ""+vanumber);
                params.put("va_bni", ""+vanumberbni);
                params.put("name", ""+name);
                Log.i("LOG", "params: " + params);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> customHeaders = new HashMap<>();
                customHeaders.put("Authorization", "Bearer " + token_b);

                return customHeaders;
            }
        };

        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);

        //Making the request
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReq, "tag_json_obj");
    }

    /**
     * If camera permission is held, clazz starts at once. Otherwise clazz is stored in
     * pendingClass, permission is requested, and onRequestPermissionsResult starts it on grant.
     */
    public void launchActivity(Class<?> clazz) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            pendingClass = clazz;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    ZXING_CAMERA_PERMISSION);
        } else {
            startActivity(new Intent(this, clazz));
        }
    }

    /**
     * Only the camera request code is handled. grantResults[0] is the result for CAMERA, the
     * single permission requested.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case ZXING_CAMERA_PERMISSION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Starts nothing if no target screen was stored.
                    if (pendingClass != null) {
                        Intent intent = new Intent(this, pendingClass);
                        startActivity(intent);
                    }
                } else {
                    // Reached when permission is denied or the prompt was cancelled with empty
                    // results; no screen is started.
                    Toast.makeText(this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
                }
                return;
        }
    }

    /**
     * Its single View parameter is the form used for click handlers declared in layouts; it routes
     * through launchActivity so the camera permission is checked first.
     */
    public void QrScanner(View view) {
        launchActivity(TransferQrcodeActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens Menu1cActivity as a new screen and closes this one. Returning true
        // suppresses the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            Intent intent = new Intent(this, Menu1cActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
