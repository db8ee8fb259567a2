/*
 * Binds a list of electricity purchase history records into RecyclerView rows, showing each row's
 * SKU code, customer number, creation time and rupiah price. Tapping a row's detail area sends a
 * signed GET inquiry for that transaction's reference id. A code "200100" reply carries a status
 * and serial number, which are then POSTed as form fields to a backend status-update script. The
 * reply to that POST decides which screen opens: the detail screen, filled with the row's fields
 * plus the new status and serial, or the purchase menu. Volley callbacks run on the main thread,
 * so the toasts and activity launches inside them are allowed there.
 */
package com.ic.balipay.newAdapter;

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
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;
import com.ic.balipay.newData.Datahistorylistrik;
import com.ic.balipay.newMenu.uinew_DetailHistoryListrik;
import com.ic.balipay.newMenu.uinew_MenuPulsaBuy;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps one list reference, my_data, which filterList can swap; getItemCount and every
 * click handler read whichever list is current at the time.
 */
public class AdapterHistoryListrik  extends RecyclerView.Adapter<AdapterHistoryListrik.ViewHolder>{
    /**
     * Simple class name, used as the log tag for every Log call in the adapter.
     */
    final String LOG = AdapterHistoryListrik.class.getSimpleName();

    private Context context;
    /**
     * Row data source; the constructor stores the caller's list reference as is, so changes the
     * caller makes to that list show up here after a notify call.
     */
    private List<Datahistorylistrik> my_data;
    String totalan;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String url_gambar,sku_code,email,nomor_telepon = "";
    /**
     * Tag attached to every request added to the shared AppSingleton queue.
     */
    String tag_json_obj = "json_obj_req";
    public AdapterHistoryListrik(Context context, List<Datahistorylistrik> my_data) {
        this.context = context;
        this.my_data = my_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_history_listrik,parent,false);
        return new AdapterHistoryListrik.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        sku_code  = pref.getString("sku_code", "");
        Locale currentLocale = new Locale("id", "id");
        Currency worth = NumberFormat.getCurrencyInstance().getCurrency();


        // The pattern has no format specifier, so the symbol argument has no effect and the result
        // is always the class [Rp\s], which removes every R, p and whitespace character.
        String regexPattern = String.format("[Rp\\s]", worth.getSymbol(currentLocale));
        // Indonesian currency formatter with no fraction digits, so a price of 15000.0 prints as
        // whole rupiah with dot grouping, e.g. 15.000, not with decimals.
        NumberFormat format = NumberFormat.getCurrencyInstance(currentLocale);
        format.setMaximumFractionDigits(0);
        format.setParseIntegerOnly(true);

        holder.txt_sku_code.setText(my_data.get(position).getSku_code());
        holder.txt_customer_number.setText(my_data.get(position).getCustomer_number());
        holder.txt_waktu_buat.setText(my_data.get(position).getWaktu_buat());

        // Price text arrives as a string and is parsed as a double; a null or non-numeric price
        // throws here. Example: if the formatter yields Rp15.000, stripping R, p and spaces leaves
        // 15.000, and the fixed prefix gives "Rp 15.000".
        holder.txt_price.setText("Rp " + format.format((Double.parseDouble(my_data.get(position).getPrice()))).replaceAll(regexPattern, ""));

        // position is the adapter position captured at bind time; the handler looks it up in the
        // list the adapter holds when the tap happens.
        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d(LOG, "onClick aa: ");
                // The local copy shadows the field, so every inner callback reads this same list
                // even if filterList swaps the field while requests are pending.
                final List<Datahistorylistrik> my_data = AdapterHistoryListrik.this.my_data;

                final String ClientKey = "YOUR_CLIENT_KEY";
                final String secretKey = "YOUR_SECRET_KEY";
                // The inquiry URL embeds the row's reference id; this exact string is part of the
                // signed content, so it must match the URL actually requested.
                String url = "https://pulsa.datautama.com/api/v1/transactions/prepaid/" + my_data.get(position).getReference_id() +"/inquiry";

                // ISO-8601 timestamp with a colon-style offset such as +08:00; the same captured
                // string is both hashed and sent in X-TIMESTAMP.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.UK);
                String   formattedDate = sdf.format(new Date());
                Log.d(LOG, "onCreate formattedDate : " + formattedDate);

                MessageDigest md = null;
                // Signed content is method, URL, secret key and timestamp joined with colons, e.g.
                // GET:<url>:<secret>:<timestamp>.
                String content = "GET:"+url+":"+secretKey+":"+formattedDate;

                try {
                    // SHA-256 is a standard MessageDigest algorithm on Android, so the catch only
                    // logs.
                    md = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }

                byte[] out = md.digest(content.getBytes(StandardCharsets.UTF_8));
                // BigInteger with signum 1 treats the 32 digest bytes as unsigned. BigInteger
                // drops leading zero bytes, so the %064x format below left-pads to 64 hex digits;
                // a digest starting with 0x0a keeps its leading 0.
                BigInteger no = new BigInteger(1, out);

                //setting it to string signature
                String hashStr= String.format("%064x", no);

                Log.d(LOG, "onCreate request : " + hashStr);

                // Built the same way as url above, so the request goes to the exact string that
                // was signed.
                String URL = "https://pulsa.datautama.com/api/v1/transactions/prepaid/" + my_data.get(position).getReference_id() +"/inquiry";

                Log.d(LOG, "onClick url : " + URL);
                // Inquiry GET. On success the listener parses JSON and branches on code and
                // status; network failures go to the error listener at the end.
                StringRequest strReq = new StringRequest(Request.Method.GET,
                        URL, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(LOG, "response detail  : " + response);
                        try {
                            // getString throws JSONException when code or message is missing; the
                            // catch below turns that into a parse toast.
                            JSONObject jObj = new JSONObject(response);
                            String code = jObj.getString("code");
                            String message = jObj.getString("message");

                            // Only "200100" counts as an answer with a data object; any other code
                            // shows the server's message as a toast, and no update is sent.
                            if(code.equals("200100")){
                                JSONObject data = jObj.getJSONObject("data");
                                String status = data.getString("status");
                                String serial_number = data.getString("serial_number");
                                // SUCCESS, FAILED and any other status each POST the same three
                                // fields to the update script. They differ only in how the update
                                // reply is handled.
                                if (status.equals("SUCCESS")){
                                    Log.d(LOG, "onResponse succes: ");

                                    // Status update POST. StringRequest form-encodes getParams
                                    // into the body, sending the token id, the inquiry status and
                                    // the serial number.
                                    StringRequest jsondet = new StringRequest(Request.Method.POST, "https://uat-api.app-backend.example/ppob/update_status_listrik.php",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Log.d(LOG, "response update statusl: " + response);

                                                    // contains already covers the equals case. When the
                                                    // reply lacks "succes", the SUCCESS branch opens
                                                    // nothing and shows nothing.
                                                    if (response.equals("succes") || response.contains("succes")) {
                                                        // Every extra is forced to a String by
                                                        // concatenation, so a null field arrives as the text
                                                        // "null", not as a missing extra.
                                                        Intent intent = new Intent(context, uinew_DetailHistoryListrik.class);
                                                        intent.putExtra("id_token_ppob", ""+my_data.get(position).getId_token_ppob());
                                                        intent.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                        intent.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                        intent.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                        intent.putExtra("price", "" + my_data.get(position).getPrice());
                                                        intent.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                        intent.putExtra("status", ""+ status);
                                                        intent.putExtra("serial_number", "" + serial_number);
                                                        intent.putExtra("tanggal_buat", ""+my_data.get(position).getTanggal_buat());
                                                        intent.putExtra("waktu_buat", ""+my_data.get(position).getWaktu_buat());
                                                        intent.putExtra("waktu_edit", ""+my_data.get(position).getWaktu_edit());
                                                        // NEW_TASK is required when context is not an
                                                        // Activity. CLEAR_TOP finishes any activities
                                                        // stacked above an existing instance of the target.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Log error message
                                            Log.e(LOG, "Login Error: " + error.getMessage());

                                            // NoConnectionError is a subclass of NetworkError, so
                                            // testing it here first keeps it out of the later
                                            // NetworkError branch. Error types not listed get only
                                            // the log line.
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

                                        // Called by Volley when it builds the body. status and
                                        // serial_number are effectively final locals captured from
                                        // the inquiry reply.
                                        @Override
                                        protected Map<String, String> getParams() {

                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("txtid_token_ppob", ""+my_data.get(position).getId_token_ppob());
                                            params.put("txtstatus", "" + status);
                                            params.put("txtserial_number", "" + serial_number);

                                            Log.d(LOG, "getParams: "+params);
                                            return params;
                                        }

                                    };
                                    // Adding request to request queue
                                    jsondet.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    // The 60-second timeout with zero retries (set just above)
                                    // means a timed-out update is not resent automatically.
                                    AppSingleton.getInstance(context).addToRequestQueue(jsondet, tag_json_obj);
                                }else if (status.equals("FAILED")){
//                       UPDATE
                                    Log.d(LOG, "onResponse failed: ");

                                    // FAILED branch: the update is still sent so the backend
                                    // records the failure before the user is routed.
                                    StringRequest jsondet = new StringRequest(Request.Method.POST, "https://uat-api.app-backend.example/ppob/update_status_listrik.php",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Log.d(LOG, "response update status failed: " + response);

                                                    // Reply without "succes": the user goes back to the
                                                    // purchase menu. Otherwise the detail screen opens
                                                    // with the FAILED status and serial number.
                                                    if (!response.equals("succes") && !response.contains("succes")) {
                                                        Intent intent = new Intent(context, uinew_MenuPulsaBuy.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(intent);
                                                    }
                                                    else {
                                                        // Same extras as the SUCCESS branch, so the detail
                                                        // screen gets one layout of extras whichever status
                                                        // came back.
                                                        Intent intent = new Intent(context, uinew_DetailHistoryListrik.class);
                                                        intent.putExtra("id_token_ppob", ""+my_data.get(position).getId_token_ppob());
                                                        intent.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                        intent.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                        intent.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                        intent.putExtra("price", "" + my_data.get(position).getPrice());
                                                        intent.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                        intent.putExtra("status", ""+ status);
                                                        intent.putExtra("serial_number", "" + serial_number);
                                                        intent.putExtra("tanggal_buat", ""+my_data.get(position).getTanggal_buat());
                                                        intent.putExtra("waktu_buat", ""+my_data.get(position).getWaktu_buat());
                                                        intent.putExtra("waktu_edit", ""+my_data.get(position).getWaktu_edit());
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Log error message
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

                                        @Override
                                        protected Map<String, String> getParams() {

                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("txtid_token_ppob", ""+my_data.get(position).getId_token_ppob());
                                            params.put("txtstatus", "" + status);
                                            params.put("txtserial_number", "" + serial_number);

                                            return params;
                                        }

                                    };
                                    // Adding request to request queue
                                    jsondet.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    AppSingleton.getInstance(context).addToRequestQueue(jsondet, tag_json_obj);




                                }else {
//                      UPDATE
                                    Log.d(LOG, "onResponse gagal: ");
                                    // Any status other than SUCCESS or FAILED, such as one still
                                    // pending, is handled exactly like FAILED: update first, then
                                    // route on the reply.
                                    StringRequest jsondet = new StringRequest(Request.Method.POST, "https://uat-api.app-backend.example/ppob/update_status_listrik.php",
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    Log.d(LOG, "response update status failed: " + response);

                                                    // Same routing rule as the FAILED branch: no
                                                    // "succes" in the reply opens the purchase menu,
                                                    // otherwise the detail screen opens.
                                                    if (!response.equals("succes") && !response.contains("succes")) {
                                                        Intent intent = new Intent(context, uinew_MenuPulsaBuy.class);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(intent);
                                                    }
                                                    else {
                                                        Intent intent = new Intent(context, uinew_DetailHistoryListrik.class);
                                                        intent.putExtra("id_token_ppob", ""+my_data.get(position).getId_token_ppob());
                                                        intent.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                        intent.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                        intent.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                        intent.putExtra("price", "" + my_data.get(position).getPrice());
                                                        intent.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                        intent.putExtra("status", ""+ status);
                                                        intent.putExtra("serial_number", "" + serial_number);
                                                        intent.putExtra("tanggal_buat", ""+my_data.get(position).getTanggal_buat());
                                                        intent.putExtra("waktu_buat", ""+my_data.get(position).getWaktu_buat());
                                                        intent.putExtra("waktu_edit", ""+my_data.get(position).getWaktu_edit());
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        context.startActivity(intent);
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            // Log error message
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

                                        @Override
                                        protected Map<String, String> getParams() {

                                            Map<String, String> params = new HashMap<String, String>();
                                            params.put("txtid_token_ppob", ""+my_data.get(position).getId_token_ppob());
                                            params.put("txtstatus", "" + status);
                                            params.put("txtserial_number", "" + serial_number);

                                            return params;
                                        }

                                    };
                                    // Adding request to request queue
                                    jsondet.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                    AppSingleton.getInstance(context).addToRequestQueue(jsondet, tag_json_obj);

                                }
                            }else{
                                // Non-200100 codes: the server's message text is shown unchanged.
                                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                            }
                        }catch (JSONException e) {
                            // Reached when the reply is not JSON or lacks code, message, data,
                            // status or serial_number.
                            e.printStackTrace();
                            Toast.makeText(context,
                                    "Indicates that the server response could not be parsed", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Log error message
                        Log.e(LOG, "Login Error: " + error.getMessage());

                        // Error chain for the inquiry GET. Timeout and no-connection share one
                        // message, and order matters because NoConnectionError extends
                        // NetworkError.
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
                }
                ) {
                    // Headers are rebuilt for each attempt from values captured at click time, so
                    // the timestamp and signature stay paired. Only the header names are logged.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // The client key travels in plain form beside the signature; the secret
                        // key only enters the hash, never a header.
                        headers.put("X-CLIENT-KEY", ClientKey);
                        headers.put("X-TIMESTAMP", "" + formattedDate);
                        headers.put("X-SIGNATURE", "" + hashStr);
                        Log.i(LOG, "Request body: " + headers.keySet());
                        return headers;
                    }

                };
                // 60-second socket timeout with no retries; a retry would reuse the captured
                // timestamp and signature.
                strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The inquiry is added to the app-wide queue under the shared tag. Every follow-up
                // update request is added to the same queue.
                AppSingleton.getInstance(context).addToRequestQueue(strReq, tag_json_obj);


            }
        });
    }
    /**
     * Replaces the list reference instead of copying it, then redraws every row. Callers pass the
     * filtered subset; passing the full list back restores it.
     */
    public void filterList(ArrayList<Datahistorylistrik> filteredList) {
        my_data = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The count comes from the current list, so after filterList it is the size of the
        // filtered list.
        return my_data.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding avoids repeated findViewById
     * lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_sku_code,txt_customer_number,txt_waktu_buat, txt_price;

        public LinearLayout btn_detail;

        /**
         * Each id must exist in adapter_history_listrik, or the matching field stays null and
         * binding throws when it uses that field.
         */
        public ViewHolder(View v) {
            super(v);
            txt_sku_code = v.findViewById(R.id.txt_sku_code);
            txt_customer_number = v.findViewById(R.id.txt_customer_number);
            txt_waktu_buat = v.findViewById(R.id.txt_waktu_buat);
            txt_price = v.findViewById(R.id.txt_price);
            btn_detail = v.findViewById(R.id.btn_detail);


        }
    }

}
