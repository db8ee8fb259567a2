/*
 * Lets a signed-in user move an amount from the cashless balance into the debit balance.
 * onCreateView reads the session and starts a chain of loads: the account record first, then the
 * balance, today's used limit and the package limit, all written into fields that the button
 * handler checks later. The button checks the amount against the usable balance and the daily
 * limit. It then asks for a PIN, a PIN plus an OTP, or only an OTP, depending on the stored
 * security mode. The PIN path runs an inquiry, then a payment, then logs the transfer and posts
 * the new debit total; the OTP paths pass the collected fields on to DebitOtpActivity.
 */
package com.ic.balipay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.ic.ConnectivityHelper;
import com.ic.genasync12.AsyncResponse;
import com.ic.genasync12.PostResponseAsyncTask;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in package-private or private fields because Volley listeners and
 * PostResponseAsyncTask callbacks fill them later. Whatever reads a field has to run after the
 * callback that writes it.
 */
public class DebitDariCashlessFragment extends Fragment {


    Button btn_Lanjut;
    /**
     * etPin exists only after a PIN dialog has been shown and its views looked up, so
     * validatePinBaru may only run from that dialog's OK button.
     */
    EditText et_Jumlah,etPin;
    TextView tvVA,textViewSaldo,textViewSaldo2;

    private TextInputLayout input_layout_jumlah;
    /**
     * Bound to the PIN dialog each time one is shown; validatePinBaru writes its error messages
     * here.
     */
    TextInputLayout input_layout_pin;

    // Cashless
    final String LOG="TransferD";
    /**
     * Replaced with a fresh random UUID at the start of each getVAInquiry; getVA sends this same
     * value again under the key "kamu".
     */
    String token = "";
    /**
     * responseCode is overwritten by both the inquiry and the payment reply. keamanancashless
     * holds the security mode from preferences, and it decides which dialog flow the button opens.
     */
    String responseCode,customerReference,keamanancashless;
    /**
     * Raw values from the account record. showJSON resets them to empty strings before each parse.
     */
    String vanumberbni,nama,rek_bni,nokartu_bni,saldomasuk_bni,telephone_number;
    /**
     * cifa_paket is the package code from the account record, and h_paketcifacek is the amount
     * string that showJSON maps it to.
     */
    String cifa_paket,h_cifa_paket,h_paketcifacek;
    String today;
    /**
     * The hasil_ and h_ copies are written only after a successful account parse. Request
     * parameters and Intent extras read them, so they stay null until that parse succeeds.
     */
    String vanumber,hasil_vanumber,hasil_vanumberbni,hasil_nama,hasil_rek_bni,h_telephone_number;
    /**
     * saldoVA2 stays null until showJSON2 finishes, and the click guard treats null as not loaded
     * yet. plus is the new debit total computed in getVA.
     */
    Double saldoVA2,plus;
    /**
     * saldoVA holds the raw "SALDO" string from the balance reply, and showJSON2 parses it as a
     * double.
     */
    String SALDO,saldoVA,saldoDebit,hasil_nokartu_bni,hasil_saldomasuk_bni;
    /**
     * h_limithari is the amount already used today, h_batas_c_to_a is the package's ceiling, and
     * JumlahTransfer is the amount text captured when the button is clicked.
     */
    String batas_c_to_a,h_batas_c_to_a,limithari,h_limithari,JumlahTransfer;
    /**
     * Amount used today plus the requested amount, compared against h_batas_c_to_a.
     */
    double total_limitharian;

    String name,email;
    /**
     * Session preferences holding email, name and the security mode.
     */
    SharedPreferences pref;

    SharedPreferences.Editor editor;

    /**
     * The framework recreates fragments through a public no-argument constructor, so this one has
     * to stay.
     */
    public DebitDariCashlessFragment()
    {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the form, starts the data loads and wires the button that runs the whole transfer
     * flow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_debit_dari_cashless, container, false);
        // Locks the host activity to portrait while this fragment is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The offline dialog does not stop this method; the preference reads and getData below
        // still run.
        if (!ConnectivityHelper.isConnectedToNetwork(getContext())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("ERROR");
            builder.setMessage("Check your internet connection and try again ?");
            builder.setPositiveButton("TRY AGAIN", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // TRY AGAIN does not retry the load; it opens LoginActivity.
                    Intent in_false = new Intent(getContext(), LoginActivity.class);
                    startActivity(in_false);

                }
            });

            // Not cancelable, so the dialog can only be left through its one button.
            builder.setCancelable(false);
            builder.show();
        }
        // Session email User
        pref = getActivity().getSharedPreferences(getString(R.string.session), Context.MODE_PRIVATE);

        Log.d(LOG,""+ pref.getString("email", ""));
        email = pref.getString("email", "");
        name = pref.getString("name", "");

        // If this key is missing, the value is "", which matches neither "PIN" nor "OTP dan PIN"
        // and so falls through to the OTP-only branch.
        keamanancashless= pref.getString("keamanan_vanumber", "");

        // Deklarasi Cashless
        input_layout_jumlah = (TextInputLayout) view.findViewById(R.id.input_layout_jumlah);
        btn_Lanjut = (Button) view.findViewById(R.id.btnLanjut);
        tvVA = (TextView) view.findViewById(R.id.tvVA);
        textViewSaldo = (TextView) view.findViewById(R.id.textViewSaldo);
        textViewSaldo2 = (TextView) view.findViewById(R.id.textViewSaldo2);
        et_Jumlah=(EditText) view.findViewById(R.id.etJumlah);

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Date date = new Date();
        today = dateFormat.format(date);
        // Starts the asynchronous load chain. The balance and limit fields are still unset when
        // this method returns.
        getData();


        btn_Lanjut.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The amount rules run first; a failure leaves an error on input_layout_jumlah and
                // nothing else happens.
                if (!validateJumlah()) {
                    return;
                }
                // Blocks the transfer until saldoVA2 and both limits have arrived. A failed limit
                // parse leaves its field as "", so an empty string is also treated as not loaded.
                if (saldoVA2 == null || h_limithari == null || h_limithari.isEmpty() || h_batas_c_to_a == null || h_batas_c_to_a.isEmpty()) {
                    Toast.makeText(getActivity(),"Account data is not loaded yet, please try again soon!", Toast.LENGTH_SHORT).show();
                    return;
                }
                JumlahTransfer = et_Jumlah.getText().toString();
                // Example: 2,000,000 already used today plus a 500,000 request gives
                // total_limitharian = 2,500,000.
                total_limitharian = (Double.parseDouble(h_limithari)+Double.parseDouble(JumlahTransfer));
                Log.d("total_limitharian",""+total_limitharian);
                // The amount is compared with the usable balance after the package hold, not with
                // the raw balance. Example: usable 400,000 with a request of 500,000 is rejected
                // here.
                if(saldoVA2<Double.parseDouble(JumlahTransfer))
                {
                    Toast.makeText(getActivity(),"Your usable balance is not enough !", Toast.LENGTH_LONG).show();
                }

                else if(total_limitharian > Double.parseDouble(h_batas_c_to_a))
                {

                    // Reached when used-today plus the request exceeds the package ceiling.
                    // Example: 2,500,000 against a ceiling of 2,000,000 lands here.
                    Toast.makeText(getActivity(),"You have reached your limit today. If you want to raise your limit, please upgrade your membership. ", Toast.LENGTH_LONG).show();
                }
                else {

                    // jika PIN BaliPayu Account
                    if(keamanancashless.equals("PIN"))
                    {
                        // "PIN" mode: the PIN is checked on the server, and on success the inquiry
                        // and payment run directly from this fragment.
                        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setView(R.layout.dialog_pin)
                                .create();
                        dialog.show();
                        // The views are looked up after show(), when the dialog_pin layout has
                        // been inflated into the dialog.
                        input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                        etPin = (EditText) dialog.findViewById(R.id.etPin);
                        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                        TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                        btnBatal.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Rejects an empty PIN or one with fewer than six characters
                                // before any request is made.
                                if (!validatePinBaru()) {
                                    return;
                                }


                                // Posting parameters ke post url
                                HashMap<String, String> postDataParams = new HashMap<String, String>();
                                // The PIN and the session email go to the server check as form
                                // fields.
                                postDataParams.put("txtPin", etPin.getText().toString());
                                postDataParams.put("txtUser", email);

                                // The reply only has to contain the substring "success" to pass.
                                // The PIN dialog closes in both outcomes, so a wrong PIN means
                                // pressing the button again.
                                PostResponseAsyncTask registertask = new PostResponseAsyncTask(getContext(), postDataParams, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        if (s.contains("success")) {
                                            // The transfer starts here, through getVAInquiry,
                                            // which calls getVA if the inquiry is accepted.
                                            getVAInquiry();
                                            dialog.dismiss();

                                        } else {

                                            Toast.makeText(getContext(), "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                // The server-side PIN check; its reply is handed to processFinish
                                // above.
                                registertask.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");

                            }
                        });

                    }
                    else if(keamanancashless.equals("OTP dan PIN"))
                    {
                        // "OTP dan PIN" mode: the PIN is checked first, and only a passing PIN
                        // opens the OTP dialog.
                        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                                .setView(R.layout.dialog_pin)
                                .create();
                        dialog.show();
                        input_layout_pin = (TextInputLayout) dialog.findViewById(R.id.input_layout_pin);
                        etPin = (EditText) dialog.findViewById(R.id.etPin);
                        TextView btnOk = (TextView) dialog.findViewById(R.id.btnOk);
                        TextView btnBatal = (TextView) dialog.findViewById(R.id.btnBatal);

                        btnBatal.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!validatePinBaru()) {
                                    return;
                                }

                                // Posting parameters ke post url
                                HashMap<String, String> postDataParams = new HashMap<String, String>();
                                postDataParams.put("txtPin", etPin.getText().toString());
                                postDataParams.put("txtUser", email);

                                PostResponseAsyncTask registertask = new PostResponseAsyncTask(getContext(), postDataParams, new AsyncResponse() {
                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);
                                        // A PIN that passes does not transfer anything yet. It
                                        // only opens the OTP dialog, and the transfer continues in
                                        // DebitOtpActivity.
                                        if (s.contains("success")) {

                                            // Log OTP
                                            final AlertDialog dialogotp = new AlertDialog.Builder(getActivity())
                                                    .setView(R.layout.dialog_otp)
                                                    .create();
                                            dialogotp.show();
                                            ImageButton ibClose = (ImageButton) dialogotp.findViewById(R.id.bt_close);
                                            ibClose.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    dialogotp.dismiss();
                                                }
                                            });
                                            TextView tvPesanDialog = (TextView) dialogotp.findViewById(R.id.tvPesanDialog);
                                            // The phone number shown here is h_telephone_number
                                            // from the account record; it is null if that load
                                            // failed.
                                            tvPesanDialog.setText("We will send the OTP Code to  "+ h_telephone_number + ".Use for verification");
                                            Button btnWhatsapp = (Button) dialogotp.findViewById(R.id.btnWhatsapp);

                                            btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Posting parameters ke post url
                                                    HashMap<String, String> postDataParams = new HashMap<String, String>();
                                                    // OTP request fields: the phone number, a fixed app
                                                    // and type, an empty body, the account name and the
                                                    // channel "wa". The leading "" turns a null value
                                                    // into the text "null".
                                                    postDataParams.put("nohp", "" + h_telephone_number);
                                                    postDataParams.put("app", "BALIPAY");
                                                    postDataParams.put("jenis", "OTP");
                                                    postDataParams.put("isi", "");
                                                    postDataParams.put("user", "" + nama);
                                                    postDataParams.put("via", "wa");

                                                    PostResponseAsyncTask registertask = new PostResponseAsyncTask(getActivity(), postDataParams, new AsyncResponse() {

                                                        @Override
                                                        public void processFinish(String s) {
                                                            Log.d(LOG, s);

                                                            try {
                                                                // The reply must be a JSON object with string fields
                                                                // "status" and "message". If either is missing, the
                                                                // code jumps to the catch block.
                                                                JSONObject object = new JSONObject(s.toString());

                                                                String status = object.getString("status");
                                                                String message = object.getString("message");


                                                                // Jika Terkirim OTP
                                                                if (status.contains("true")) {
                                                                    // The amount is read from et_Jumlah again at this
                                                                    // point, so an edit made after the checks would be
                                                                    // carried along. The account fields come from the
                                                                    // hasil_ copies.
                                                                    Intent intent = new Intent(getActivity(), DebitOtpActivity.class);
                                                                    intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                                    intent.putExtra("KirimJumlah", et_Jumlah.getText().toString());
                                                                    intent.putExtra("KirimVA", hasil_vanumber);
                                                                    intent.putExtra("KirimVABNI", hasil_vanumberbni);
                                                                    intent.putExtra("KirimNama", hasil_nama);
                                                                    intent.putExtra("KirimRek", hasil_rek_bni);
                                                                    intent.putExtra("KirimNokartu", hasil_nokartu_bni);
                                                                    intent.putExtra("KirimSaldoMasuk", hasil_saldomasuk_bni);
                                                                    startActivity(intent);


                                                                } else {

                                                                    // The gateway's own message is shown when status
                                                                    // does not contain "true".
                                                                    Toast.makeText(getActivity(), message+"", Toast.LENGTH_LONG).show();
                                                                    dialogotp.dismiss();

                                                                }
                                                            } catch (JSONException e) {
                                                                // A reply that cannot be parsed only prints a stack
                                                                // trace; the user gets no message.
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                    });
                                                    registertask.execute("https://otp-gateway.example/otp/api/regis");

                                                    // The OTP dialog closes as soon as the request is
                                                    // started, before any reply; the callback can still
                                                    // open DebitOtpActivity afterwards.
                                                    dialogotp.dismiss();

                                                }
                                            });


                                            // The PIN dialog closes once the OTP dialog is up,
                                            // leaving only the OTP dialog on screen.
                                            dialog.dismiss();




                                        } else {

                                            // Wrong PIN: a message is shown and the dialog closes
                                            // without any OTP being sent.
                                            Toast.makeText(getContext(), "BaliPay Account Pin Don't Match", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }
                                    }
                                });

                                registertask.execute("https://portal.example/ic/smartvillage-android/smartdesa/cek_user_pin.php");

                            }
                        });

                    }
                    else
                    {
                        // OTP-only mode, used for every security value other than the two above,
                        // including an empty one.
                        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                .setView(R.layout.dialog_otp)
                                .create();
                        dialog.show();

                        ImageButton ibClose = (ImageButton) dialog.findViewById(R.id.bt_close);
                        ibClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        TextView tvPesanDialog = (TextView) dialog.findViewById(R.id.tvPesanDialog);
                        // Same prompt as the PIN-plus-OTP path, minus the PIN step.
                        tvPesanDialog.setText("We will send the OTP Code to  "+ h_telephone_number + ".Use for verification");
                        Button btnWhatsapp = (Button) dialog.findViewById(R.id.btnWhatsapp);

                        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Posting parameters ke post url
                                HashMap<String, String> postDataParams = new HashMap<String, String>();
                                // Same OTP request fields as the combined path; only the dialog
                                // that starts the request is different.
                                postDataParams.put("nohp", "" + h_telephone_number);
                                postDataParams.put("app", "BALIPAY");
                                postDataParams.put("jenis", "OTP");
                                postDataParams.put("isi", "");
                                postDataParams.put("user", "" + nama);
                                postDataParams.put("via", "wa");

                                PostResponseAsyncTask registertask = new PostResponseAsyncTask(getActivity(), postDataParams, new AsyncResponse() {

                                    @Override
                                    public void processFinish(String s) {
                                        Log.d(LOG, s);

                                        try {
                                            // Parsed the same way as in the combined path: the
                                            // string fields "status" and "message".
                                            JSONObject object = new JSONObject(s.toString());

                                            String status = object.getString("status");
                                            String message = object.getString("message");


                                            // Jika Terkirim OTP
                                            if (status.contains("true")) {
                                                // Hands the same account fields and the amount to
                                                // DebitOtpActivity, which takes over the transfer.
                                                Intent intent = new Intent(getActivity(), DebitOtpActivity.class);
                                                intent.putExtra("KirimTelephoneNumber", h_telephone_number);
                                                intent.putExtra("KirimJumlah", et_Jumlah.getText().toString());
                                                intent.putExtra("KirimVA", hasil_vanumber);
                                                intent.putExtra("KirimVABNI", hasil_vanumberbni);
                                                intent.putExtra("KirimNama", hasil_nama);
                                                intent.putExtra("KirimRek", hasil_rek_bni);
                                                intent.putExtra("KirimNokartu", hasil_nokartu_bni);
                                                intent.putExtra("KirimSaldoMasuk", hasil_saldomasuk_bni);
                                                startActivity(intent);


                                            } else {

                                                Toast.makeText(getActivity(), message+"", Toast.LENGTH_LONG).show();
                                                // On a failed send the gateway message is shown; the
                                                // dialog was already dismissed at queue time, so
                                                // this second dismiss has no visible effect.
                                                dialog.dismiss();

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });
                                registertask.execute("https://otp-gateway.example/otp/api/regis");

                                // Runs right after the request is started, not when its reply
                                // arrives.
                                dialog.dismiss();

                            }
                        });
                    }

                }

            }
        });

        return view ;
    }

    /**
     * First step of the load chain: fetches the account record for the session email and passes
     * the reply to showJSON.
     */
    private void getData(){
        // The progress dialog cannot be dismissed by the user. getData2 later reuses the same
        // loading field.
        loading = ProgressDialog.show(getActivity(),"Please wait","......",false,false);
        // Uri.encode escapes the email for the query string, so "a@b" becomes "a%40b".
        String url = ""+ "http://portal.example/ic/saebo-cashless/va_gfa.php?kunci="+ Uri.encode(email);

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                // The dialog is dismissed before parsing, so a parse failure does not leave it on
                // screen.
                showJSON(response);


            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                // NoConnectionError is a subclass of NetworkError in Volley, so checking it first
                // sends it to the connection message. Error types not listed here close the dialog
                // without showing any message.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Added straight to the shared queue, so Volley's default retry policy applies here,
        // unlike the requests that set their own.
        RequestQueue requestQueue = AppSingleton.getInstance(getActivity()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the account record, derives the package hold and starts the three follow-up loads.
     * Nothing after the parse runs if the parse fails.
     */
    private void showJSON(String response){

        // Cleared first, so a parse that fails partway cannot mix new values with values from an
        // earlier parse.
        vanumber="";
        vanumberbni="";
        cifa_paket="";
        nama="";
        telephone_number="";
        rek_bni="";
        nokartu_bni="";
        saldomasuk_bni="";

        try {
            JSONObject jsonObject = new JSONObject(response);
            // Only the first element of "result" is read. An empty array makes getJSONObject(0)
            // throw, and that is handled by the catch below.
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            vanumber = c.getString("vanumber");
            cifa_paket = c.getString("cifa_paket");
            nama = c.getString("name");
            vanumberbni = c.getString("vanumberbni");
            nama = c.getString("name");
            telephone_number = c.getString("telephone_number");

            rek_bni = c.getString("rek");
            nokartu_bni = c.getString("nokartu_bni");
            saldomasuk_bni = c.getString("saldomasuk_bni");



        } catch (JSONException e) {
            // Returning here stops the chain: balance and limits are never loaded, so the click
            // guard keeps rejecting transfers.
            e.printStackTrace();
            Toast.makeText(getContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }


        // These copies are set only after a complete parse, and the transfer code reads them, not
        // the raw fields.
        hasil_vanumber = vanumber;
        hasil_vanumberbni = vanumberbni;
        hasil_nama = nama;
        hasil_rek_bni= rek_bni;
        h_telephone_number = telephone_number;
        hasil_nokartu_bni= nokartu_bni;
        hasil_saldomasuk_bni= saldomasuk_bni;

        Log.d(LOG,""+hasil_vanumber);
        Log.d(LOG,"hasil_nokartu_bni"+hasil_nokartu_bni);
        Log.d(LOG,"hasil_saldomasuk_bni"+hasil_saldomasuk_bni);

        // Saldo yang ditahan sesuai paket CIFA
        h_cifa_paket=cifa_paket;
        // Maps the package code to the amount held back from the balance: S 1,000,000, G
        // 2,000,000, P 3,000,000, ES 5,000,000, EG 10,000,000, EP 20,000,000, anything else 0.
        if (h_cifa_paket.equals("S")){h_paketcifacek="1000000";}
        else  if (cifa_paket.equals("G")){h_paketcifacek="2000000";}
        else  if (cifa_paket.equals("P")){h_paketcifacek="3000000";}
        else  if (cifa_paket.equals("ES")){h_paketcifacek="5000000";}
        else  if (cifa_paket.equals("EG")){h_paketcifacek="10000000";}
        else  if (cifa_paket.equals("EP")){h_paketcifacek="20000000";}
        else
        {h_paketcifacek="0";}

        Log.d("VA",""+hasil_vanumber);
        Log.d("PAKET CIFA",""+h_cifa_paket);

        // The label shows vanumberbni, while the balance lookup in getData2 uses vanumber.
        tvVA.setText(vanumberbni);
        // Aksi
        getData2();
        // The three loads run concurrently and can finish in any order. getData2 needs
        // hasil_vanumber and h_paketcifacek, and getDataBatasLimit needs h_cifa_paket, which is
        // why they start only after the fields above are set.
        getDataCekLimit();

        getDataBatasLimit();
    }

    /**
     * One progress dialog per request. loading is shared by getData and getData2, which never run
     * at the same time because the second starts only from the first's reply.
     */
    private ProgressDialog loading,loadingVAInquiry,loadingVA,loadingCekLimit,loadingBatasLimit;
    /**
     * Tag passed with the requests that go through AppSingleton.addToRequestQueue.
     */
    String tag_json_obj = "json_obj_req";

    /**
     * Fetches the balance for hasil_vanumber and passes the reply to showJSON2.
     */
    private void getData2(){
        // Reassigns loading; getData's dialog was dismissed before showJSON called this method.
        loading = ProgressDialog.show(getActivity(),"Please wait","......",false,false);
        //Creating a string request
        String url = ""+  "https://va-api.example/saldo.php?VI_VANUMBER="+ hasil_vanumber;

        // hasil_vanumber is appended to the query string without encoding.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                showJSON2(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // 60-second timeout with zero retries, so Volley sends the request only once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Creating a request queue
        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Parses the balance reply and derives the usable balance that the click guard and balance
     * check rely on.
     */
    private void showJSON2(String response){
        // Cleared before parsing; a failure returns early and leaves saldoVA2 unset, which keeps
        // the click guard blocking.
        saldoVA="";
        saldoDebit="";

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            // SALDO is parsed as a double below; CDC is read into saldoDebit.
            saldoVA = c.getString("SALDO");
            saldoDebit = c.getString("CDC");

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
            return;
        }

        // Usable balance is the raw balance minus the package hold. Example: 1,500,000 with
        // package "S" gives 500,000. A balance of 800,000 with "S" gives -200,000, which fails
        // every balance check.
        saldoVA2 = (Double.parseDouble(saldoVA)-Double.parseDouble(h_paketcifacek));

        // NumberFormat.getInstance is cast to DecimalFormat so a pattern can be applied. "#,###"
        // groups thousands and drops decimals, and the separator comes from the default locale.
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("#,###");

        // Shows the raw balance on the first label and the usable balance on the second; in an
        // English locale 1500000 shows as "1,500,000".
        textViewSaldo.setText(formatter.format(Double.parseDouble(saldoVA)));
        textViewSaldo2.setText(formatter.format(saldoVA2));

        Log.d("SALDO",""+saldoVA);
        Log.d("SALDO DIGUNAKAN",""+saldoVA2);

    }

    /**
     * Fetches the amount already used today for hasil_vanumberbni and passes it to
     * showJSON2CekLimit.
     */
    private void getDataCekLimit(){
        loadingCekLimit = ProgressDialog.show(getActivity(),"Please wait","......",false,false);
        //Creating a string request
        String url = ""+  "https://va-api.example/saldolimit_c_to_a.php?VA="+ hasil_vanumberbni;

        // hasil_vanumberbni is appended without encoding; it is still null if the account parse
        // never succeeded.
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingCekLimit.dismiss();
                showJSON2CekLimit(response);

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingCekLimit.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //Creating a request queue
        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, tag_json_obj);

    }

    /**
     * Reads the "LIMIT" value from the first result entry into h_limithari.
     */
    private void showJSON2CekLimit(String response){
        // Starts out empty so that a failed parse leaves "" rather than an earlier value.
        limithari="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            limithari = c.getString("LIMIT");
        } catch (JSONException e) {
            // No message on failure. h_limithari becomes "", and the click guard treats that as
            // not loaded.
            e.printStackTrace();
        }
        // Copied even after a failure, so the empty string reaches h_limithari.
        h_limithari=limithari;
        Log.d("LIMIT HARI",""+h_limithari);
    }


    /**
     * Fetches the package ceiling for h_cifa_paket and passes it to showJSONBatasLimit.
     */
    private void getDataBatasLimit(){
        loadingBatasLimit = ProgressDialog.show(getActivity(),"Please wait","......",false,false);
        // The raw package code is the lookup key, including codes that the hold mapping sends to
        // 0.
        String url = ""+ "http://portal.example/ic/saebo-cashless/batas_limit_cifa.php?kunci="+ h_cifa_paket;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingBatasLimit.dismiss();
                showJSONBatasLimit(response);


            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingBatasLimit.dismiss();

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Like getData, this request uses the shared queue's default retry policy.
        RequestQueue requestQueue = AppSingleton.getInstance(getActivity()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Reads "limit_c_to_a" from the first result entry into h_batas_c_to_a.
     */
    private void showJSONBatasLimit(String response){
        batas_c_to_a="";
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("result");
            JSONObject c = result.getJSONObject(0);
            batas_c_to_a = c.getString("limit_c_to_a");
        } catch (JSONException e) {
            // Failure is silent; the empty string blocks the button through the click guard.
            e.printStackTrace();
        }
        h_batas_c_to_a=batas_c_to_a;
        Log.d("BATAS LIMIT",""+h_batas_c_to_a);
    }


    /**
     * First step of the PIN-mode transfer: an inquiry request whose accepted reply triggers getVA.
     */
    private void getVAInquiry(){
        // A new token for each inquiry, kept in the field so that getVA can send it back.
        token = UUID.randomUUID().toString();
        loadingVAInquiry = ProgressDialog.show(getActivity(),"Wait","...",false,false);

        // POST form request. Its fields come from getParams below, which Volley calls when it
        // builds the body.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://bank-gateway.example/OGP/api/allinquiry", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("Response VAInquiry: ", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // A reply without a "response" object does nothing beyond dismissing the
                    // progress dialog.
                    if (jObj.has("response")) { // check if has "response" field in json object
                        JSONObject jsonObject1 = jObj.getJSONObject("response");

                        responseCode = jsonObject1.optString("responseCode","");
                        // Only the code "0001" goes on to the payment. Any other code shows a
                        // message and opens MainActivity.
                        if(responseCode.equals("0001")){
                            getVA();
                        }
                        else {
                            Toast.makeText(getActivity(), "Proses Inquiry belum berhasil, coba sesaat lagi. ya ! ", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), MainActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed after the try/catch, so the dialog also closes when the reply cannot be
                // parsed.
                loadingVAInquiry.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG, "Error VAInquiry: " + error.getMessage());

                loadingVAInquiry.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // Every Volley error, with or without a toast, ends by opening MainActivity.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Fields as named: "kamu" gets hasil_rek_bni, "naku" gets hasil_vanumberbni,
                // "bangmu" is fixed at "009", and "token" gets this inquiry's token. The ""+
                // prefix turns a null into "null".
                params.put("kamu", ""+ hasil_rek_bni);
                params.put("naku", ""+ hasil_vanumberbni);
                params.put("bangmu", "009");
                params.put("token", ""+ token);
                return params;
            }
        };

        // No retries, so the inquiry is sent only once per PIN confirmation.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, tag_json_obj);
    }

    // Proses VA
    private void getVA(){
        // Non-cancelable progress dialog covering the payment request.
        loadingVA = ProgressDialog.show(getActivity(),"Wait","...",false,false);

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://bank-gateway.example/OGP/api/allpayment", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("Response VA: ", response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("response")) { // check if has "response" field in json object
                        JSONObject jsonObject1 = jObj.getJSONObject("response");

                        // Both values default to "" if the reply leaves them out.
                        responseCode = jsonObject1.optString("responseCode","");
                        customerReference = jsonObject1.optString("customerReference","");
                        Log.d(LOG,"customerReference: "+customerReference);
                        // The code "0001" starts the logging step; any other code goes to
                        // TransferAntarBankCekActivity.
                        if(responseCode.equals("0001")){
                            // Log VA
                            HashMap<String, String> postDataParamsVA = new HashMap<String, String>();
                            // Log entry fields: the amount as typed, both account numbers, the
                            // name, a fixed status label and the payment's customerReference.
                            postDataParamsVA.put("txtJumlah", et_Jumlah.getText().toString());
                            postDataParamsVA.put("txtVivanumber",hasil_vanumberbni);
                            postDataParamsVA.put("txtVAPenerima", hasil_nokartu_bni);
                            postDataParamsVA.put("txtCustname",hasil_nama);
                            postDataParamsVA.put("txtStat", "C@SHLESS TO DEBIT");
                            postDataParamsVA.put("txtIdReferensi", customerReference+"");
                            postDataParamsVA.put("mobile", "android");

                            PostResponseAsyncTask taskVA = new PostResponseAsyncTask(getActivity(), postDataParamsVA, new AsyncResponse() {

                                @Override
                                public void processFinish(String s) {
                                    Log.d(LOG,s);

                                    // The debit total is updated only if the log call's reply
                                    // contains "success".
                                    if (s.contains("success")) {

                                        HashMap<String, String> postDataParamscashlessdebit = new HashMap<String, String>();
                                        // New total is the previous incoming debit amount plus the
                                        // amount typed. Example: 100,000 plus 50,000 gives
                                        // 150,000.
                                        plus = (Double.parseDouble(hasil_saldomasuk_bni)+Double.parseDouble(et_Jumlah.getText().toString()));
                                        // Concatenating a Double uses Double.toString, so that
                                        // example is sent as "150000.0".
                                        postDataParamscashlessdebit.put("txtJumlah", plus+"");
                                        postDataParamscashlessdebit.put("txtEmail",email);
                                        postDataParamscashlessdebit.put("mobile", "android");

                                        PostResponseAsyncTask taskcashlessdebit = new PostResponseAsyncTask(getActivity(), postDataParamscashlessdebit, new AsyncResponse() {

                                            @Override
                                            public void processFinish(String s) {
                                                Log.d(LOG,s);
                                                // Either outcome ends in MainActivity; only the
                                                // message differs.
                                                if (s.contains("success")) {

                                                    Toast.makeText(getActivity(),"Success, Add Debit Balance!",Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                                    startActivity(intent);

                                                } else {

                                                    // The payment already went through at this point, so
                                                    // the user is sent to the admin rather than asked to
                                                    // retry.
                                                    Toast.makeText(getActivity(),"Transfer done, but the Debit Balance was not added. Please contact the Admin !",Toast.LENGTH_SHORT).show();
                                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                                    startActivity(intent);
                                                }
                                            }

                                        });

                                        taskcashlessdebit.execute("https://portal.example/ic/saebo-cashless/update_saldo_masuk_debit.php");


                                    } else {
                                        // A failed log leaves the user on this screen with a
                                        // message, and the debit total is not updated.
                                        Toast.makeText(getActivity(),"Transfer done, but the Debit Balance was not added. Please contact the Admin !",Toast.LENGTH_SHORT).show();

                                    }
                                }

                            });

                            taskVA.execute("https://portal.example/ic/saebo-cashless/log_cashless_to_debit.php");


                        }

                        else {
                            // A payment reply with any code other than "0001" leads to
                            // TransferAntarBankCekActivity.
                            Toast.makeText(getActivity(), "Request timed out, please try again soon !...! ", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(getActivity(), TransferAntarBankCekActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after parsing, whatever path was taken inside the try.
                loadingVA.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the Volley error message before the type-specific toast.
                Log.e(LOG, "Login Error: " + error.getMessage());
                loadingVA.dismiss();
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),
                            "This indicates that the request has either time out or there is no connection", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(),
                            "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(),
                            "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(),
                            "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                }
                // Any payment error ends in MainActivity, as in getVAInquiry.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // "kamu" carries the token generated by the preceding inquiry, which ties the two
                // requests together. "token" gets a new UUID each time getParams is called.
                params.put("kamu", ""+ token);
                params.put("naku", ""+ hasil_vanumberbni);
                // The amount is read from et_Jumlah when the body is built, not when the button
                // was clicked.
                params.put("itung", ""+ et_Jumlah.getText().toString());
                params.put("kelek", ""+ hasil_nokartu_bni);
                params.put("token", ""+ UUID.randomUUID().toString());
                return params;
            }
        };

        // 60-second timeout and zero retries, so a slow payment is never sent a second time by
        // Volley.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq, tag_json_obj);
    }


    /**
     * Checks the amount field: it must not be blank and must lie between 500 and 25,000,000
     * inclusive.
     */
    private boolean validateJumlah() {
        // Blank check on the trimmed text, so input made only of spaces counts as empty.
        if (et_Jumlah.getText().toString().trim().isEmpty()) {
            input_layout_jumlah.setError("Blank Transfer Amount");
            return false;
        }
        else if (Double.parseDouble(et_Jumlah.getText().toString()) < 500) {
            // Example: 499 is rejected here and 500 passes.
            input_layout_jumlah.setError("Minimum transfer Rp.500");
            return false;
        }

        else if (Double.parseDouble(et_Jumlah.getText().toString()) > 25000000) {
            // Example: 25,000,001 is rejected and 25,000,000 passes.
            input_layout_jumlah.setError("Maximum transfer Rp.25,000,000");
            return false;
        }
        else {
            // Turning error display off removes a message left by an earlier failed check.
            input_layout_jumlah.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Checks the PIN field in the currently shown PIN dialog: it must be non-empty and have at
     * least six characters.
     */
    private boolean validatePinBaru() {
        // Trimmed first, so leading or trailing spaces do not count toward the length.
        String Pin = etPin.getText().toString().trim();
        if (Pin.isEmpty()) {
            // Each failure also moves focus to etPin and asks for the keyboard.
            input_layout_pin.setError("Pin BaliPay Account Kosong");
            requestFocus(etPin);
            return false;
        }
        else if (Pin.length() < 6) {
            // Only a minimum is enforced: five characters fail, and six or more pass.
            input_layout_pin.setError("Pin BaliPay Account harus 6 Angka");
            requestFocus(etPin);
            return false;
        }
        else {
            // Removes an error left by an earlier attempt in the same dialog.
            input_layout_pin.setErrorEnabled(false);
        }

        return true;
    }

    private void requestFocus(View view) {
        // The soft keyboard is requested only if the view actually took focus; ALWAYS_VISIBLE
        // applies to the host activity's window.
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


}
