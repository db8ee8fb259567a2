/*
 * Binds package purchase history records to list rows showing code, customer number, time and
 * price. A row's detail button runs a signed remote inquiry on that transaction's reference id.
 * When the inquiry returns code 200100, its status and serial number are posted to a status update
 * endpoint. That POST's reply picks the next screen: uinew_DetailHistoryPaket with the row's
 * fields and the fresh status as extras, or uinew_MenuPulsaBuy. filterList swaps the backing list
 * and redraws every row. All requests go through the AppSingleton queue under one tag, with a 60
 * second timeout and no retries.
 */
package com.ic.balipay.newAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;
import com.ic.balipay.newData.DatahistoryPaket;
import com.ic.balipay.newMenu.uinew_DetailHistoryPaket;
import com.ic.balipay.newMenu.uinew_MenuPulsaBuy;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterHistoryPaket extends RecyclerView.Adapter<AdapterHistoryPaket.ViewHolder> {

    /**
     * Log tag for every Log call in this adapter, taken from the class's simple name.
     */
    final String LOG = AdapterHistoryPaket.class.getSimpleName();
    /**
     * Used for preferences, toasts, the request queue and starting activities; because every
     * intent here sets FLAG_ACTIVITY_NEW_TASK, it can start them even when it is not an Activity.
     */
    private Context context;
    /**
     * Backing list for getItemCount and binding; filterList replaces this reference instead of
     * copying into it.
     */
    private List<DatahistoryPaket> my_data;
    /**
     * sku_code is refilled from preferences on every bind; nomor_telepon starts as an empty string
     * while the others start null.
     */
    String url_gambar, nomor_telepon = "", sku_code, totalan, email;
    /**
     * Both are fetched again on every bind, not once in the constructor.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Every request this adapter sends is queued under this one tag.
     */
    String tag_json_obj = "json_obj_req";

    /**
     * Keeps the caller's list reference as given, so a null list makes getItemCount throw and
     * later edits to that list appear only after a notify call.
     */
    public AdapterHistoryPaket(Context context, List<DatahistoryPaket> my_data) {
        this.context = context;
        this.my_data = my_data;
    }

    /**
     * Inflates one row with attachToRoot false, since the RecyclerView attaches the returned view
     * itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflating and returning our view holder
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.adapter_history_paket, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a row from the record at position and wires the detail button. The click's network
     * chain is built on each click, not on each bind.
     */
    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Reads the session preferences file, whose name comes from the session string resource.
        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();

        // Falls back to an empty string when no sku_code has been stored.
        sku_code = pref.getString("sku_code", "");

        // Indonesian locale, so the currency format groups thousands with dots and drops decimals
        // once fraction digits are capped below.
        Locale locale = new Locale("id", "id");
        // The format string has no placeholder, so the symbol argument is ignored and pattern is
        // the regex character class matching any 'R', 'p' or whitespace character.
        String pattern = String.format("[Rp\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol(locale));
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        // Zero fraction digits rounds the price to whole rupiah in the output.
        format.setMaximumFractionDigits(0);
        format.setParseIntegerOnly(true);

        // Each text comes straight from the record at this bind's position.
        holder.txt_sku_code.setText(my_data.get(position).getSku_code());
        holder.txt_customer_number.setText(my_data.get(position).getCustomer_number());
        holder.txt_waktu_buat.setText(my_data.get(position).getWaktu_buat());
        // A price of "15000" is parsed to 15000.0 and formatted in the id-ID currency style; R, p
        // and whitespace are stripped, leaving "15.000", which is shown as "Rp 15.000". A price
        // that is not a number makes parseDouble throw during binding.
        holder.txt_price.setText("Rp "+format.format(Double.parseDouble(my_data.get(position).getPrice())).replaceAll(pattern, ""));

        // The listener captures this bind's position, and every nested callback below uses it to
        // index the list.
        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOG, "onClick aa: ");
                // Reads the field at click time into a final local, so all nested callbacks use
                // this same list object even if filterList later replaces the field.
                final List<DatahistoryPaket> my_data = AdapterHistoryPaket.this.my_data;

                //url inquiry
                String uuid = "YOUR_CLIENT_SECRET";

                // The timestamp is taken once per click and used for both the signature and the
                // X-TIMESTAMP header, so they always match.
                Date d = new Date();
                // ISO-8601 local time with a numeric offset such as +08:00; Locale.UK only fixes
                // the digits and symbols.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
                String formattedDate = df.format(d);
                Log.d(LOG, "onCreate formattedDate : " + formattedDate);

                // Inquiry endpoint for this row's reference id; this string is the URL that goes
                // into the signature.
                String url = "https://pulsa.datautama.com/api/v1/transactions/prepaid/"+my_data.get(position).getReference_id()+"/inquiry";

                // The method name is part of the signed text and must match the GET used below.
                String method = "GET";
                //digabungin

                String stringToDigest = (method) + ":" + (url) + ":" + (uuid) + ":" + formattedDate;

                MessageDigest mdEnc = null;
                try {
                    // Java platforms are required to provide SHA-256, so getInstance is expected
                    // to succeed here.
                    mdEnc = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // Hashes the UTF-8 bytes of the joined text.
                mdEnc.update(stringToDigest.getBytes(StandardCharsets.UTF_8));

                // digest() returns the 32-byte hash and resets the MessageDigest.
                byte[] digest2 =mdEnc.digest();
                // BigInteger with signum 1 treats the bytes as unsigned, and %064x left-pads with
                // zeros, so a digest whose first byte is 0x00 still gives exactly 64 lowercase hex
                // characters.
                String thisString = String.format("%064x", new BigInteger(1, digest2));
                Log.d(LOG, "onCreate request : " + thisString);

                // Built the same way as the signed URL, so the requested address and the signature
                // agree.
                String urli = "https://pulsa.datautama.com/api/v1/transactions/prepaid/"+my_data.get(position).getReference_id()+"/inquiry";
                Log.d(LOG, "onClick url : " + urli);
                // Signed GET inquiry; its listener runs on the main thread, so it can show toasts
                // and start activities directly.
                StringRequest stringRequestDatastarbucks = new StringRequest(com.android.volley.Request.Method.GET, urli, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG , "response detail  : "+response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getString throws JSONException when "code" is missing, which lands
                            // in the catch below and shows the parse toast.
                            String code = jObj.getString("code");
                            // The value is discarded, but a reply without "message" still throws
                            // here and takes the parse-error path.
                            jObj.getString("message");

                            String status , serial_number ;
                            // Only this exact code string counts as a usable inquiry result; any
                            // other code only shows the server's message.
                            if (code.equals("200100")) {

                                // "data", "status" and "serial_number" are all required; a missing
                                // one throws into the catch and no status update is sent.
                                JSONObject json = jObj.getJSONObject("data");
                                status = json.getString("status");
                                // status and serial_number are each assigned once before any
                                // listener is created, which lets the anonymous classes below
                                // capture them.
                                serial_number = json.getString("serial_number");

                                // The three branches below send the same update POST and differ
                                // only in how the reply is handled.
                                if (status.equals("SUCCESS")) {
                                    Log.d(LOG, "onResponse succes: ");

                                    // Form POST to the status update endpoint; it is queued from
                                    // inside the inquiry callback, so it always starts after the
                                    // inquiry reply.
                                    StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://uat-api.service.example/ppob/update_status_paket.php", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.d(LOG, "response update statusl: " + response);
                                            // In the SUCCESS case the detail screen opens whatever
                                            // text the update endpoint returns.
                                            Intent intent = new Intent(context, uinew_DetailHistoryPaket.class);
                                            // Every extra is built with "" + value, so a null
                                            // field arrives as the text "null" and not as a
                                            // missing extra.
                                            intent.putExtra("id_paket_ppob", "" + my_data.get(position).getId_paket_ppob());
                                            intent.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                            intent.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                            intent.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                            intent.putExtra("price", "" + my_data.get(position).getPrice());
                                            intent.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                            // The status sent on is the one from the inquiry, not
                                            // the one stored in the row.
                                            intent.putExtra("status", "" + status);
                                            intent.putExtra("serial_number", "" + serial_number);
                                            intent.putExtra("tanggal_buat", "" + my_data.get(position).getTanggal_buat());
                                            intent.putExtra("waktu_buat", "" + my_data.get(position).getWaktu_buat());
                                            intent.putExtra("waktu_edit", "" + my_data.get(position).getWaktu_edit());

                                            // CLEAR_TOP removes activities above an existing
                                            // instance of the target; NEW_TASK is needed when the
                                            // context is not an Activity.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // The activity starts only after the update POST
                                            // succeeds at the network level; a transport error
                                            // shows a toast and stays on this list.
                                            context.startActivity(intent);
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Logs under the "Login Error" label even though this
                                            // handles the status update request.
                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                            // NoConnectionError is a subclass of NetworkError, so
                                            // it has to be tested before the NetworkError branch;
                                            // a VolleyError of any other type shows no toast.
                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                                                Toast.makeText(context,
                                                        "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof AuthFailureError) {

                                                Toast.makeText(context,
                                                        "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof ServerError) {

                                                Toast.makeText(context,
                                                        "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof NetworkError) {

                                                Toast.makeText(context,
                                                        "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof ParseError) {

                                                Toast.makeText(context,
                                                        "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    }) {
                                        // Sent as form fields: the row's id_paket_ppob, plus the
                                        // status and serial number from the inquiry.
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("txtid_paket_ppob", "" + my_data.get(position).getId_paket_ppob());
                                            params.put("txtstatus", "" + status);
                                            params.put("txtserial_number", "" + serial_number);
                                            return params;
                                        }

                                    };
                                    // A 60000 ms timeout with a retry count of 0 means a slow
                                    // update is abandoned and never resent, so the backoff
                                    // multiplier has no effect.
                                    int socketTimeout = 60000;//60 seconds, no retries
                                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                    stringRequest.setRetryPolicy(policy);
                                    // The singleton queue outlives this adapter, so the request
                                    // and its callbacks still run if the row scrolls off screen.
                                    AppSingleton.getInstance(context).addToRequestQueue(stringRequest, tag_json_obj);
                                } else if (status.equals("FAILED")) {
                                    Log.d(LOG, "onResponse failed: ");
                                    StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://uat-api.service.example/ppob/update_status_paket.php", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            // Logged under the same "failed" label that the branch
                                            // for other statuses also uses.
                                            Log.d(LOG, "response update status failed: " + response);

                                            // contains already covers the equals case, so any
                                            // reply with "succes" anywhere in it opens the detail
                                            // screen.
                                            if (response.equals("succes") || (response.contains("succes"))) {
                                                // Extras match the SUCCESS branch, with the
                                                // inquiry's status and serial number.
                                                Intent intent = new Intent(context, uinew_DetailHistoryPaket.class);
                                                intent.putExtra("id_paket_ppob", "" + my_data.get(position).getId_paket_ppob());
                                                intent.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                intent.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                intent.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                intent.putExtra("price", "" + my_data.get(position).getPrice());
                                                intent.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                intent.putExtra("status", "" + status);
                                                intent.putExtra("serial_number", "" + serial_number);
                                                intent.putExtra("tanggal_buat", "" + my_data.get(position).getTanggal_buat());
                                                intent.putExtra("waktu_buat", "" + my_data.get(position).getWaktu_buat());
                                                intent.putExtra("waktu_edit", "" + my_data.get(position).getWaktu_edit());

                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);

                                            } else {
                                                // Any other reply text sends the user to
                                                // uinew_MenuPulsaBuy, with no extras.
                                                Intent intent = new Intent(context, uinew_MenuPulsaBuy.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        // Same error-to-toast mapping as the other request
                                        // handlers.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                                                Toast.makeText(context,
                                                        "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof AuthFailureError) {

                                                Toast.makeText(context,
                                                        "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof ServerError) {

                                                Toast.makeText(context,
                                                        "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof NetworkError) {

                                                Toast.makeText(context,
                                                        "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof ParseError) {

                                                Toast.makeText(context,
                                                        "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    }) {
                                        // Same three form fields as the other update requests.
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("txtid_paket_ppob", "" + my_data.get(position).getId_paket_ppob());
                                            params.put("txtstatus", "" + status);
                                            params.put("txtserial_number", "" + serial_number);
                                            return params;
                                        }

                                    };
                                    // Same no-retry policy, so a failed update is not repeated.
                                    int socketTimeout = 60000;//60 seconds, no retries
                                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                    stringRequest.setRetryPolicy(policy);
                                    // Queued under the shared tag.
                                    AppSingleton.getInstance(context).addToRequestQueue(stringRequest, tag_json_obj);
                                } else {
                                    // "gagal" labels the case where the status is neither SUCCESS
                                    // nor FAILED.
                                    Log.d(LOG, "onResponse gagal: ");

                                    StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, "https://uat-api.service.example/ppob/update_status_paket.php", new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            Log.d(LOG, "response update status failed: " + response);

                                            // A reply containing "succes" opens the detail screen
                                            // with the inquiry's status and serial number.
                                            if (response.equals("succes") || (response.contains("succes"))) {
                                                Intent intent = new Intent(context, uinew_DetailHistoryPaket.class);
                                                intent.putExtra("id_paket_ppob", "" + my_data.get(position).getId_paket_ppob());
                                                intent.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                intent.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                intent.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                intent.putExtra("price", "" + my_data.get(position).getPrice());
                                                intent.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                intent.putExtra("status", "" + status);
                                                intent.putExtra("serial_number", "" + serial_number);
                                                intent.putExtra("tanggal_buat", "" + my_data.get(position).getTanggal_buat());
                                                intent.putExtra("waktu_buat", "" + my_data.get(position).getWaktu_buat());
                                                intent.putExtra("waktu_edit", "" + my_data.get(position).getWaktu_edit());

                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);

                                            } else {
                                                // Falls back to uinew_MenuPulsaBuy when the update
                                                // reply lacks "succes".
                                                Intent intent = new Intent(context, uinew_MenuPulsaBuy.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                context.startActivity(intent);
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        // Transport failures of the update only show a toast; no
                                        // screen is opened.
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                            if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                                                Toast.makeText(context,
                                                        "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof AuthFailureError) {

                                                Toast.makeText(context,
                                                        "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof ServerError) {

                                                Toast.makeText(context,
                                                        "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof NetworkError) {

                                                Toast.makeText(context,
                                                        "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                                            } else if (error instanceof ParseError) {

                                                Toast.makeText(context,
                                                        "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                                            }

                                        }
                                    }) {
                                        // Form fields are the same as in the other two branches.
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("txtid_paket_ppob", "" + my_data.get(position).getId_paket_ppob());
                                            params.put("txtstatus", "" + status);
                                            params.put("txtserial_number", "" + serial_number);
                                            return params;
                                        }

                                    };
                                    // 60 second timeout with zero retries.
                                    int socketTimeout = 60000;//60 seconds, no retries
                                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                                    stringRequest.setRetryPolicy(policy);
                                    // The update runs only after a 200100 inquiry reply that
                                    // parsed fully.
                                    AppSingleton.getInstance(context).addToRequestQueue(stringRequest, tag_json_obj);

                                }

                            } else {
                                // optString returns an empty string when "message" is absent, so a
                                // short empty toast can appear for non-200100 codes.
                                Toast.makeText(context, jObj.optString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // Any missing or mistyped field in the inquiry reply ends here, before
                            // an update request is queued.
                            e.printStackTrace();
                            Toast.makeText(context,
                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handles transport and HTTP failures of the inquiry itself; nothing
                        // further is sent in this case.
                        Log.e(LOG, "Login Error: " + error.getMessage());

                        // Ordering matches the other handlers: timeout and no-connection are
                        // tested before the general NetworkError.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

                            Toast.makeText(context,
                                    "This indicates that the reuest has either time out or there is no connection", Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {

                            Toast.makeText(context,
                                    "Error indicating that there was an Authentication Failure while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {

                            Toast.makeText(context,
                                    "Indicates that the server responded with a error response", Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {

                            Toast.makeText(context,
                                    "Indicates that there was network error while performing the request", Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {

                            Toast.makeText(context,
                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }

                    }
                }) {
                    // Volley calls this when it sends the request, and it attaches the three
                    // signing headers.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // A new map on every call, so no header carries over between requests.
                        Map<String, String> headers = new HashMap<>();
                        final String key = "X-CLIENT-KEY";
                        final String signautre = "X-SIGNATURE";
                        final String time = "X-TIMESTAMP";
                            // The client key is sent as is; the signature depends on the secret,
                            // not on this key.
                            headers.put(key, "YOUR_CLIENT_KEY");
                            // Uses the same timestamp string that went into the signed text; a
                            // different timestamp would not match the signature.
                            headers.put(time, "" + formattedDate);
                            // The 64-character hex digest computed above.
                            headers.put(signautre, "" + thisString);
                        // Logs only the header names, not their values.
                        Log.i(LOG, "Request body: " + headers.keySet());

                        return headers;
                    }
                };

                // The inquiry also uses a 60000 ms timeout and no retries, so one timeout ends the
                // click's chain with a toast.
                int socketTimeout = 60000;//60 seconds, no retries
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                stringRequestDatastarbucks.setRetryPolicy(policy);

                // Each click queues a new inquiry, so repeated taps send repeated signed requests
                // with new timestamps.
                AppSingleton.getInstance(context).addToRequestQueue(stringRequestDatastarbucks, tag_json_obj);
            }
        });
    }

    /**
     * Replaces the backing list with the given one, used as is without copying. Clicks bound
     * before the swap still resolve their list when they fire.
     */
    public void filterList(ArrayList<DatahistoryPaket> filterllist) {
        // adding filtered list to our
        // array list and notifying data.
        my_data = filterllist;
        // Redraws every row, since there is no diff between the old and new lists.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Row count comes from whichever list filterList last set, or the constructor's list.
        return my_data.size();
    }

    /**
     * Holds one row's views so binding does not repeat findViewById calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        public TextView txt_sku_code, txt_customer_number, txt_waktu_buat, txt_price;
        /**
         * A LinearLayout serves as the tappable detail button; the click listener is set on it in
         * onBindViewHolder.
         */
        public LinearLayout btn_detail;


        /**
         * Looks up each view by id once per inflated row; an id missing from the layout leaves
         * that field null.
         */
        public ViewHolder(View view) {
            super(view);

            txt_sku_code = view.findViewById(R.id.txt_sku_code);
            txt_customer_number = view.findViewById(R.id.txt_customer_number);
            txt_waktu_buat = view.findViewById(R.id.txt_waktu_buat);
            txt_price = view.findViewById(R.id.txt_price);

            btn_detail = view.findViewById(R.id.btn_detail);
        }
    }

}
