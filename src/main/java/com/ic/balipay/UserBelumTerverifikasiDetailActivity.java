/*
 * Shows one user's stored details from the launching Intent and lets the operator approve or
 * reject that user. onCreate binds the views and fills them from the User extra, then starts three
 * requests in parallel: one for the user's virtual-account balance and one for each of the two
 * agent records. Each agent callback stores a code and an account number in fields, and getVA
 * later reads those fields into the fee request's form body. Approval is two steps: the fee
 * request must return responseCode "200" before the second POST marks the user "terverifikasi".
 * Rejection is a single POST, and either outcome sends the operator back to
 * UserBelumTerverifikasiActivity.
 */
package com.ic.balipay;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects two extras: "user", a Serializable User, and "KirimToken", a String token. If either is
 * missing, the screen routes back to the list activity or sends the text "null" in place of the
 * token.
 */
public class UserBelumTerverifikasiDetailActivity extends AppCompatActivity {

    final String LOG = UserBelumTerverifikasiDetailActivity.class.getSimpleName();
    String today;

    private User user;
    /**
     * Bound once in onCreate and filled from the User extra or from the balance response, never
     * read back.
     */
    TextView tv_AddrIdentityCardRegister, tv_Annual, tv_Dateofbirth, tv_Deposito, tv_Email, tv_Gender, tv_GolonganDarah, tv_IdentityCardRegister
            , tv_InIndonesia, tv_IzinTinggal, tv_NameRegister, tv_NickName, tv_Paket, tv_Pekerjaan, tv_AddressNow, tv_Monthly, tv_TelephoneNumberRegister, tv_VA, tv_Saldo;
    ImageView iv_profile, iv_passpor;
    String responseCode, getToken;

    /**
     * Each dialog belongs to exactly one request: loading to the balance fetch, the two agent
     * dialogs to their lookups, and loadingVA to the fee request. Each callback dismisses only its
     * own dialog, so several can be on screen together.
     */
    private ProgressDialog loading, loadingAgen1, loadingAgen2, loadingVA;
    String tag_json_obj = "json_obj_req";
    Button btnVerifikasi, btnTolak;

    /**
     * Null until a matching show method runs. Each show method resets its pair to "" before
     * parsing, so a failed parse leaves empty strings rather than null.
     */
    String saldoVA, kode_agen1, kode_agen2, va_agen1, va_agen2;

    /**
     * Shared by both image click listeners and overwritten on every click, so it only ever holds
     * the type of the last image opened.
     */
    private String mimetype;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_belum_terverifikasi_detail);

        // Locking the screen to portrait avoids rotation-driven recreation, which would rerun
        // onCreate and fire every request again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The dialog does not stop onCreate: the code below still runs, so the requests are queued
        // even when there is no connection.
        if (!ConnectivityHelper.isConnectedToNetwork(UserBelumTerverifikasiDetailActivity.this)){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("ERROR");

            alertDialogBuilder
                    .setMessage("Check your internet connection and try again ?")
                    .setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Finishing first and then starting the same Intent relaunches this
                            // screen with its original extras, so the connectivity check runs
                            // again.
                            finish();
                            startActivity(getIntent());
                        }
                    })
                    .setCancelable(false);

            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();
        }

        // Read before the views are bound but used only after, and null when the extra is absent,
        // which leads to the else branch that returns to the list.
        user = (User) getIntent().getSerializableExtra("user");
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        today = sdf.format(new Date());

        tv_NickName = findViewById(R.id.tv_NickName);
        tv_NameRegister = findViewById(R.id.tv_NameRegister);
        tv_Pekerjaan = findViewById(R.id.tv_Pekerjaan);
        tv_IdentityCardRegister = findViewById(R.id.tv_IdentityCardRegister);
        tv_AddrIdentityCardRegister = findViewById(R.id.tv_AddrIdentityCardRegister);
        tv_AddressNow = findViewById(R.id.tv_AddressNow);
        tv_GolonganDarah = findViewById(R.id.tv_GolonganDarah);
        tv_Email = findViewById(R.id.tv_Email);
        tv_TelephoneNumberRegister = findViewById(R.id.tv_TelephoneNumberRegister);
        tv_InIndonesia = findViewById(R.id.tv_InIndonesia);
        tv_IzinTinggal = findViewById(R.id.tv_IzinTinggal);
        tv_Gender = findViewById(R.id.tv_Gender);
        tv_Dateofbirth = findViewById(R.id.tv_Dateofbirth);
        iv_profile = findViewById(R.id.iv_profile);
        iv_passpor = findViewById(R.id.iv_passpor);
        tv_Paket = findViewById(R.id.tv_Paket);
        tv_Annual = findViewById(R.id.tv_Annual);
        tv_Deposito = findViewById(R.id.tv_Deposito);
        tv_Monthly = findViewById(R.id.tv_Monthly);
        tv_Saldo = findViewById(R.id.tv_Saldo);
        tv_VA = findViewById(R.id.tv_VA);
        btnVerifikasi = findViewById(R.id.btnVerifikasi);
        btnTolak = findViewById(R.id.btnTolak);


        Bundle b = getIntent().getExtras();
        if(b != null){
            getToken = (String) b.get("KirimToken");
            // Logs only whether the token arrived, not its value; the token itself is sent later
            // as the "token" form field of the fee request.
            Log.d(LOG, "getToken: " + (getToken != null ? "received" : "null"));
        } else {
            Toast.makeText(UserBelumTerverifikasiDetailActivity.this, "Failed ,", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(UserBelumTerverifikasiDetailActivity.this , UserBelumTerverifikasiActivity.class));
        }

        // All the field reads and the three requests live inside this check, because getData2 and
        // both agent lookups build their URLs from the user.
        if (user != null) {
            // Concatenating with "" turns a null field into the visible text "null" instead of
            // throwing inside setText.
            tv_NickName.setText(""+user.nickname);
            tv_NameRegister.setText(""+user.name);
            tv_Pekerjaan.setText(""+user.pekerjaan);
            tv_IdentityCardRegister.setText(""+user.identity_card);
            tv_AddrIdentityCardRegister.setText(""+user.address_identity_card);
            tv_AddressNow.setText(""+user.address_now);
            tv_GolonganDarah.setText(""+user.golongan_darah);
            tv_Email.setText(""+user.email);
            tv_TelephoneNumberRegister.setText(""+user.telephone_number);
            tv_InIndonesia.setText(""+user.masuk_indonesia);
            tv_IzinTinggal.setText(""+user.izin_tinggal);
            tv_Gender.setText(""+user.gender);
            tv_Dateofbirth.setText(""+user.date_of_birth);

            Picasso.with(getApplicationContext()).load(user.image).into(iv_profile);
            Picasso.with(getApplicationContext()).load(user.imageKTP).into(iv_passpor);

            tv_Paket.setText(user.nama_paket);

            // Casting the default-locale NumberFormat to DecimalFormat lets the pattern give
            // grouped whole numbers. With comma grouping, a harga of "1500000" shows as "Rp
            // 1,500,000", and a value of "1500000.6" rounds to "1,500,001".
            DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
            formatter.applyPattern("#,###");

            // Double.parseDouble throws on a null or non-numeric string, so each of these three
            // fields must hold a plain number or onCreate fails here.
            tv_Annual.setText("a. Annual : Rp "+formatter.format(Double.parseDouble(user.harga)));
            tv_Deposito.setText("b. Deposito : Rp "+formatter.format(Double.parseDouble(user.saldo_mengendap)));
            tv_Monthly.setText("c. Monthly : Rp "+formatter.format(Double.parseDouble(user.dipotong_perbulan)));

            tv_VA.setText(user.vanumberbni);

            // The three requests run independently and finish in any order; only the two agent
            // lookups feed data that getVA needs.
            getData2();
            getDataAgen1();
            getDataAgen2();

        } else {
            startActivity(new Intent(UserBelumTerverifikasiDetailActivity.this , UserBelumTerverifikasiActivity.class));
        }


        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getFileExtensionFromUrl takes the extension after the last dot of the URL path.
                // getMimeTypeFromExtension returns null for an unknown extension, in which case
                // the Intent carries no type and the chosen viewer relies on the URI alone.
                String extension = MimeTypeMap.getFileExtensionFromUrl(user.image);
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(user.image), mimetype);
                // startActivity throws ActivityNotFoundException when no installed app handles
                // this data and type.
                startActivity(intent);
            }
        });

        iv_passpor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lookup as the profile image, applied to the identity-card image URL.
                String extension = MimeTypeMap.getFileExtensionFromUrl(user.imageKTP);
                mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(user.imageKTP), mimetype);
                startActivity(intent);
            }
        });


        btnVerifikasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approval goes through the fee request first; the status update runs only from
                // inside that request's success path.
                getVA();
            }
        });


        btnTolak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejection sends only the user's email and a platform marker, with no fee request
                // and no token.
                HashMap<String, String> postData2 = new HashMap<>();
                postData2.put("txtUser", user.email);
                postData2.put("mobile", "android");

                PostResponseAsyncTask task2 = new PostResponseAsyncTask(UserBelumTerverifikasiDetailActivity.this, postData2, new AsyncResponse() {
                    @Override
                    public void processFinish(String s) {
                        Log.d(LOG, s);
                        // Success is detected by substring, so any response body containing
                        // "success" anywhere, such as {"status":"success"}, counts as done.
                        if(s.contains("success")){
                            Toast.makeText(UserBelumTerverifikasiDetailActivity.this, "Success, Disapprove", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(UserBelumTerverifikasiDetailActivity.this , UserBelumTerverifikasiActivity.class);
                            // This starts a new list activity without finishing this one, so this
                            // screen stays beneath it in the back stack.
                            startActivity(intent);
                        }else{
                            Toast.makeText(UserBelumTerverifikasiDetailActivity.this, "Failed, Disapprove", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                task2.execute("http://app-server.example/ic/balipay-android/update_verifikasi_gfa_tolak.php");
            }
        });

    }

    // Charges the annual fee; on success the user is marked as verified.
    private void getVA() {
        // The dialog is neither cancelable nor dismissable by touch, so the operator cannot act
        // again until one of the two listeners below dismisses it.
        loadingVA = ProgressDialog.show(this,"Wait","......",false,false);

        StringRequest strReqSaldo2 = new StringRequest(Request.Method.POST, "https://va-gateway.example/STBC/api/AdminFee",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("Response VA: ", response.toString());

                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // A reply without a "response" object falls through silently: no
                            // toast, no navigation, only the dialog dismissal below.
                            if (jsonObj.has("response")) {
                                JSONObject obj = jsonObj.getJSONObject("response");
                                // optString turns a numeric 200 into "200" and a missing key into
                                // "". For example {"response":{"responseCode":200}} proceeds,
                                // while {"response":{}} takes the failure branch.
                                responseCode = obj.optString("responseCode", "");
                                if (responseCode.equals("200")) {
                                    // The status update is queued only after the fee call reports
                                    // 200, which keeps a user from being marked before the fee
                                    // succeeds.
                                    HashMap<String, String> postData = new HashMap<>();

                                    postData.put("txtJabatan", "terverifikasi");
                                    postData.put("txtUser", user.email);
                                    postData.put("mobile", "android");

                                    PostResponseAsyncTask task = new PostResponseAsyncTask(UserBelumTerverifikasiDetailActivity.this, postData, new AsyncResponse() {
                                        @Override
                                        public void processFinish(String s) {
                                            Log.d(LOG, s);
                                            // Same substring test as the reject path; on failure
                                            // the operator stays here and can press the button
                                            // again, which repeats the fee request.
                                            if (s.contains("success")) {
                                                Toast.makeText(UserBelumTerverifikasiDetailActivity.this, "Success, Approve", Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(UserBelumTerverifikasiDetailActivity.this, UserBelumTerverifikasiActivity.class);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(UserBelumTerverifikasiDetailActivity.this, "Failed, Approve", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    task.execute("http://app-server.example/ic/balipay-android/update_verifikasi_gfa.php");
                                } else {
                                    // A non-200 fee reply never sends the status update and
                                    // returns the operator to the list.
                                    Toast.makeText(getApplicationContext(),
                                            "Failed, Annual Fee...! ", Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(UserBelumTerverifikasiDetailActivity.this, UserBelumTerverifikasiActivity.class);
                                    startActivity(intent);
                                }

                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                        // Runs after the try/catch on every path through onResponse, including a
                        // parse failure, so the dialog always closes on a reply.
                        loadingVA.dismiss();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Login Error: " + error.getMessage());
                loadingVA.dismiss();

                // NoConnectionError is a subclass of NetworkError in Volley, so it is tested
                // first; placed after the NetworkError branch it would get the general network
                // message.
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

                // Every error, including a type none of the branches match, ends by returning to
                // the list activity.
                Intent intent = new Intent(UserBelumTerverifikasiDetailActivity.this , UserBelumTerverifikasiActivity.class);
                startActivity(intent);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Each of these lines logs user.cifa_paket, whatever its label, not the value that
                // its key is given below.
                Log.d(LOG, "ketek: "+user.cifa_paket);
                Log.d(LOG, "aku: "+user.cifa_paket);
                Log.d(LOG, "naku: "+user.cifa_paket);
                Log.d(LOG, "namu: "+user.cifa_paket);
                Log.d(LOG, "emku: "+user.cifa_paket);
                Log.d(LOG, "emmu: "+user.cifa_paket);
                Log.d(LOG, "kelek: "+user.cifa_paket);

                params.put("ketek", ""+user.cifa_paket);
                params.put("aku", ""+user.vanumberbni);
                params.put("naku", ""+va_agen1);
                params.put("namu", ""+va_agen2);
                params.put("emku", ""+kode_agen1);
                params.put("emmu", ""+kode_agen2);
                // The value is the fixed text "harga", not the user's harga field.
                params.put("kelek", "harga");
                params.put("token", ""+getToken);
                return params;
            }

        };
        // A 60000 ms timeout with 0 retries means exactly one attempt, so a slow gateway gets a
        // full minute and a timed-out request is never sent twice.
        int socketTimeout = 60000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReqSaldo2.setRetryPolicy(policy);

        // Handed to AppSingleton's queue under tag_json_obj, the same tag the three onCreate
        // requests use.
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(strReqSaldo2,
                tag_json_obj);
    }


    /**
     * Fetches the balance for user.vanumber with a plain GET, the default method of this
     * StringRequest constructor, while the view shows user.vanumberbni.
     */
    private void getData2() {
        loading = ProgressDialog.show(this,"Please wait","......",false,false);
        String url2 = "https://va-api.example/saldo.php?VI_VANUMBER=" + user.vanumber;
        StringRequest stringRequest = new StringRequest(url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissing before parsing means the dialog closes even if showJSON2
                        // finds nothing usable.
                        loading.dismiss();
                        showJSON2(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                        // Same branch order as getVA's error listener, but failure here only shows
                        // a toast, and the balance view keeps its layout text.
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
                });

        int socketTimeout = 60000;
        // Same single 60-second attempt as the fee request.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest,
                tag_json_obj);
    }

    /**
     * Expects a body like {"result":[{"SALDO":"25000"}]} and shows "Rp.25000". Only the first
     * array element is read.
     */
    private void showJSON2(String response) {
        // Resetting first means a missing key, an empty array or invalid JSON all end with "Rp."
        // and no number.
        saldoVA="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            saldoVA = collegeData.getString("SALDO");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        tv_Saldo.setText("Rp."+saldoVA);
    }

    /**
     * Looks up the first agent by user.agen1. Unlike the balance and fee requests, it keeps
     * Volley's default retry policy.
     */
    private void getDataAgen1() {
        loadingAgen1 = ProgressDialog.show(this,"Please wait","......",false,false);
        String urls = "http://app-server.example/ic/balipay-android/lihat_kode_agen.php?no=" + user.agen1;
        StringRequest stringRequest = new StringRequest(urls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The agent response updates no view; it only fills the fields that
                        // getVA's getParams reads later.
                        loadingAgen1.dismiss();
                        showJSONAgen1(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingAgen1.dismiss();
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
                });

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest,
                tag_json_obj);
    }

    /**
     * Reads kode_agen and va_agen from the first element of "result". If kode_agen parses but
     * va_agen is missing, kode_agen1 keeps its value and va_agen1 stays "".
     */
    private void showJSONAgen1(String response) {
        kode_agen1="";
        va_agen1="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            kode_agen1 = collegeData.getString("kode_agen");
            va_agen1 = collegeData.getString("va_agen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirrors getDataAgen1 for user.agen2, with its own dialog and fields, so the two lookups can
     * finish in either order.
     */
    private void getDataAgen2() {
        loadingAgen2 = ProgressDialog.show(this,"Please wait","......",false,false);
        String urls = "http://app-server.example/ic/balipay-android/lihat_kode_agen.php?no=" + user.agen2;
        StringRequest stringRequest = new StringRequest(urls,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingAgen2.dismiss();
                        showJSONAgen2(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingAgen2.dismiss();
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
                });

        AppSingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest,
                tag_json_obj);
    }

    /**
     * Same parsing and the same reset-on-failure rule as showJSONAgen1, writing the second agent's
     * pair.
     */
    private void showJSONAgen2(String response) {
        kode_agen2="";
        va_agen2="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject collegeData = result.getJSONObject(0);
            kode_agen2 = collegeData.getString("kode_agen");
            va_agen2 = collegeData.getString("va_agen");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted; every other key goes to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Intent intent = new Intent(getApplicationContext(), UserBelumTerverifikasiActivity.class);
            // CLEAR_TOP removes any activities stacked above an existing list activity, so going
            // back lands on that instance rather than adding another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            // Returning true consumes the event, so the default back handling does not run after
            // this screen has already been finished.
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
