/*
 * Shows a list of DatahistoryPulsa records as RecyclerView rows and, when a row's detail area is
 * tapped, runs a two-step network flow. First a signed GET inquiry goes out for the row's
 * reference id, and its JSON reply gives a status and a serial number. That status and serial
 * number are then POSTed to an update endpoint, and the reply decides whether
 * uinew_DetailHistoryPulsa opens with the row's fields as extras or uinew_MenuPulsaBuy opens
 * instead. The list, context and session fields are shared by every row and every callback, and
 * filterList replaces the list reference.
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

import androidx.annotation.NonNull;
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
import com.ic.balipay.AppSingleton;
import com.ic.balipay.R;
import com.ic.balipay.newData.DatahistoryPulsa;
import com.ic.balipay.newMenu.uinew_DetailHistoryPulsa;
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

public class AdapterHistoryPulsa extends RecyclerView.Adapter<AdapterHistoryPulsa.ViewHolder> {
    /**
     * Tag for every Log call in this adapter, taken from the class's simple name so it follows a
     * rename of the class.
     */
    final String LOG = AdapterHistoryPulsa.class.getSimpleName();
    /**
     * Rows shown, indexed by adapter position. onBindViewHolder, the click callbacks and
     * getItemCount all read it, and filterList replaces it.
     */
    private List<DatahistoryPulsa> my_data;
    /**
     * Used both to read session preferences and to start activities. The intents here add
     * FLAG_ACTIVITY_NEW_TASK, so it need not be an Activity.
     */
    private Context context;
    String totalan, url_gambar, sku_code, email;
    String nomor_telepon = "";
    /**
     * Tag passed with each status-update POST when it is queued through AppSingleton; the inquiry
     * GET is added to the queue without it.
     */
    String tag_json_obj = "json_obj_req";
    /**
     * Reassigned on every bind rather than once, so pref and editor always point at the current
     * session file.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Keeps both arguments as given, without a copy. my_data must not be null, because
     * getItemCount calls size() on it directly.
     */
    public AdapterHistoryPulsa(Context context, List<DatahistoryPulsa> my_data) {
        this.context = context;
        this.my_data = my_data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself;
        // inflating from the parent's context keeps the parent's theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_pulsa, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        // Reads the session preferences named by R.string.session each time a row binds,
        // overwriting the shared pref, editor and sku_code fields; sku_code becomes an empty
        // string when the key is absent.
        pref = context.getSharedPreferences(context.getString(R.string.session), Context.MODE_PRIVATE);
        editor = pref.edit();
        sku_code = pref.getString("sku_code", "");

        // The Indonesian locale drives both the currency symbol lookup and the digit grouping used
        // for the price text.
        Locale local = new Locale("id", "id");
        // A regex character class matching 'R', 'p' and any whitespace. It has no format
        // specifier, so String.format returns it unchanged and the symbol argument does not change
        // it.
        String pattern = "[Rp\\s]";
        String symbol = NumberFormat.getCurrencyInstance()
                .getCurrency().getSymbol(local);
        NumberFormat format = NumberFormat.getCurrencyInstance(local);
        // Whole amounts only: no fraction digits are printed, and parsing with this format would
        // read integers only.
        format.setMaximumFractionDigits(0);
        format.setParseIntegerOnly(true);
        // Sku code, customer number and time are copied straight from the record at this position.
        holder.txt_sku_code.setText(my_data.get(position).getSku_code());
        holder.txt_customer_number.setText(my_data.get(position).getCustomer_number());
        holder.txt_waktu_buat.setText(my_data.get(position).getWaktu_buat());
        // Strips every R, p and whitespace character from the formatted value and puts back a
        // fixed "Rp " prefix. For a price of "15000": parseDouble gives 15000.0, the id-ID format
        // gives Rp15.000 with '.' grouping, the strip leaves 15.000, and the text becomes "Rp
        // 15.000". A missing or non-numeric price makes parseDouble throw during binding.
        holder.txt_price.setText("Rp " + format.format(Double.parseDouble(my_data.get(position).getPrice())).replaceAll(String.format(pattern, symbol), ""));

        // position is the bind-time index. Each callback below calls my_data.get(position) at the
        // moment it runs, not at the moment the row was bound.
        holder.btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(LOG, "onClick aa: ");
                // Timestamp in ISO-8601 form with a colon-separated zone offset (XXX). Locale.UK
                // keeps the digits Western whatever the device locale is.
                String DATE_FORMAT_1 = "yyyy-MM-dd'T'HH:mm:ssXXX";
                SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT_1, Locale.UK);
                // Taken once per tap, before hashing. The same string goes into the signed text
                // and the X-TIMESTAMP header, so both must come from this one value.
                String formattedDate = df.format(new Date());
                Log.d(LOG, "onCreate formattedDate : " + formattedDate);

                // request signature: SHA-256 of "GET:<url>:<secret>:<timestamp>"
                String plain = "GET:" + "https://pulsa.provider.example/api/v1/transactions/prepaid/" + my_data.get(position).getReference_id()+"/inquiry:"+"YOUR_API_SECRET:"+formattedDate;
                // Every Java platform must support SHA-256, so this lookup is expected to succeed.
                MessageDigest md = null;
                try {
                    md = MessageDigest.getInstance("SHA-256");
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                // Hashes the UTF-8 bytes of the plain string into a 32-byte digest.
                byte[] hashInBytes = md.digest(plain.getBytes(StandardCharsets.UTF_8));

                // bytes to hex
                BigInteger number = new BigInteger(1, hashInBytes);
                // BigInteger(1, …) reads the digest as a positive number, and %064x pads it to 64
                // lowercase hex digits, two per byte. For example, a digest whose first byte is
                // 0x00 would otherwise print as 62 characters and lose its leading zeros.
                String encodedString = String.format("%064x", number);
                Log.d(LOG, "onCreate request : " + encodedString);

                // Built separately from the path inside plain. The two must stay identical, since
                // the signature covers this URL text.
                String url = "https://pulsa.provider.example/api/v1/transactions/prepaid/" + my_data.get(position).getReference_id() + "/inquiry";
                Log.d(LOG, "onClick url : " + url);
                // GET with no body. Volley hands the reply over as a String, which onResponse
                // parses as JSON, and it calls getHeaders below when it sends the request.
                final StringRequest req = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Only the code "200100" goes on to the status handling; any other
                                // code ends the flow with no message to the user. A missing code,
                                // message, data, status or serial_number throws JSONException,
                                // which is only printed.
                                Log.d(LOG, "response detail  : " + response);
                                try {
                                    JSONObject obj = new JSONObject(response);
                                    String data_code = obj.getString("code");
                                    // The value is read and discarded, but the call still throws
                                    // JSONException when message is absent, and that aborts
                                    // everything after it.
                                    obj.getString("message");
                                    if (data_code.equals("200100")) {
                                        // The data object carries the transaction status and
                                        // serial number for this reference id.
                                        JSONObject data = obj.getJSONObject("data");
                                        // status and serial_number are effectively final, which
                                        // lets the anonymous listeners and getParams methods below
                                        // capture them.
                                        String status = data.getString("status");
                                        String serial_number = data.getString("serial_number");
                                        // Three branches follow: SUCCESS, FAILED, and any other
                                        // status. Each one POSTs the same three form fields; they
                                        // differ only in how the update reply is handled.
                                        if (status.equals("SUCCESS")) {
                                            Log.d(LOG, "onResponse succes: ");
                                            // SUCCESS branch: the update reply body is logged but
                                            // not inspected, so any reply that Volley does not
                                            // treat as an error opens the detail screen.
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/ppob/update_status_pulsa.php",
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Log.d(LOG, "response update statusl: " + response);
                                                            // Each extra is built as "" + value, so every one is
                                                            // a String, and a null field arrives as the text
                                                            // "null".
                                                            Intent login = new Intent(context, uinew_DetailHistoryPulsa.class);
                                                            login.putExtra("id_log_pulsa", "" + my_data.get(position).getId_log_pulsa());
                                                            login.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                            login.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                            login.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                            login.putExtra("price", "" + my_data.get(position).getPrice());
                                                            login.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                            // status and serial_number come from the inquiry
                                                            // reply, not from the row record.
                                                            login.putExtra("status", "" + status);
                                                            login.putExtra("serial_number", "" + serial_number);
                                                            login.putExtra("tanggal_buat", "" + my_data.get(position).getTanggal_buat());
                                                            login.putExtra("waktu_buat", "" + my_data.get(position).getWaktu_buat());
                                                            login.putExtra("waktu_edit", "" + my_data.get(position).getWaktu_edit());
                                                            // FLAG_ACTIVITY_NEW_TASK is required to start an
                                                            // activity from a non-Activity context. CLEAR_TOP
                                                            // brings an existing instance forward and finishes
                                                            // the activities above it. setFlags replaces the
                                                            // earlier flags rather than adding to them.
                                                            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            context.startActivity(login);

                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.e(LOG, "Login Error: " + error.getMessage());
                                                    // Maps Volley error subclasses to toasts.
                                                    // TimeoutError and NoConnectionError are tested
                                                    // before NetworkError because NoConnectionError is a
                                                    // NetworkError subclass and would otherwise get the
                                                    // generic network text. Any other VolleyError shows
                                                    // no toast.
                                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                        Toast.makeText(context,
                                                                "This indicates that the reuest has either time out or there is no connection",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof AuthFailureError) {
                                                        Toast.makeText(context,
                                                                "Error indicating that there was an Authentication Failure while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ServerError) {
                                                        Toast.makeText(context,
                                                                "Indicates that the server responded with a error response",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof NetworkError) {
                                                        Toast.makeText(context,
                                                                "Indicates that there was network error while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ParseError) {
                                                        Toast.makeText(context,
                                                                "Indicates that the server response could not be parsed",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }) {

                                                // Form fields for the update POST. Volley calls
                                                // getParams when it builds the request body, after
                                                // this branch has returned, which is why status and
                                                // serial_number are captured here.
                                                @Override
                                                protected Map<String, String> getParams() {

                                                    Map<String, String> params = new HashMap<String, String>();

                                                    params.put("txtid_log_pulsa", "" + my_data.get(position).getId_log_pulsa());
                                                    params.put("txtstatus", "" + status);
                                                    params.put("txtserial_number", "" + serial_number);
                                                    return params;
                                                }
                                            };

                                            // 60-second timeout and zero retries. A slow update
                                            // fails once through the error listener instead of
                                            // being sent again, and the backoff multiplier has no
                                            // effect when there are no retries.
                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                    60000,
                                                    0,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            // Queued through AppSingleton under tag_json_obj.
                                            AppSingleton.getInstance(context).addToRequestQueue(stringRequest, tag_json_obj);
                                        } else if (status.equals("FAILED")) {
                                            // FAILED branch: unlike SUCCESS, the update reply is
                                            // checked. A body containing "succes" opens the detail
                                            // screen with status FAILED; anything else returns to
                                            // uinew_MenuPulsaBuy.
                                            Log.d(LOG, "onResponse failed: ");
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/ppob/update_status_pulsa.php",
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Log.d(LOG, "response update status failed: " + response);
                                                            // contains also accepts longer replies, for example
                                                            // "success" or the word inside a larger body.
                                                            if (response.equals("succes") || response.contains("succes")) {
                                                                Intent login = new Intent(context, uinew_DetailHistoryPulsa.class);
                                                                login.putExtra("id_log_pulsa", "" + my_data.get(position).getId_log_pulsa());
                                                                login.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                                login.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                                login.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                                login.putExtra("price", "" + my_data.get(position).getPrice());
                                                                login.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                                login.putExtra("status", "" + status);
                                                                login.putExtra("serial_number", "" + serial_number);
                                                                login.putExtra("tanggal_buat", "" + my_data.get(position).getTanggal_buat());
                                                                login.putExtra("waktu_buat", "" + my_data.get(position).getWaktu_buat());
                                                                login.putExtra("waktu_edit", "" + my_data.get(position).getWaktu_edit());
                                                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                context.startActivity(login);
                                                            } else {
                                                                // Only flags are set here; uinew_MenuPulsaBuy
                                                                // receives no extras from this adapter.
                                                                Intent login = new Intent(context, uinew_MenuPulsaBuy.class);
                                                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                context.startActivity(login);
                                                            }

                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.e(LOG, "Login Error: " + error.getMessage());
                                                    // Same toast mapping as the SUCCESS branch. A failed
                                                    // update opens no screen.
                                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                        Toast.makeText(context,
                                                                "This indicates that the reuest has either time out or there is no connection",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof AuthFailureError) {
                                                        Toast.makeText(context,
                                                                "Error indicating that there was an Authentication Failure while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ServerError) {
                                                        Toast.makeText(context,
                                                                "Indicates that the server responded with a error response",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof NetworkError) {
                                                        Toast.makeText(context,
                                                                "Indicates that there was network error while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ParseError) {
                                                        Toast.makeText(context,
                                                                "Indicates that the server response could not be parsed",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }) {

                                                @Override
                                                protected Map<String, String> getParams() {

                                                    Map<String, String> params = new HashMap<String, String>();


                                                    params.put("txtid_log_pulsa", "" + my_data.get(position).getId_log_pulsa());
                                                    params.put("txtstatus", "" + status);
                                                    params.put("txtserial_number", "" + serial_number);
                                                    return params;
                                                }
                                            };

                                            // Same single-attempt, 60-second policy as the SUCCESS
                                            // update.
                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                    60000,
                                                    0,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                            AppSingleton.getInstance(context).addToRequestQueue(stringRequest, tag_json_obj);

                                        } else {
                                            // Any other status is still posted to the update
                                            // endpoint with its own value, and the reply is
                                            // handled exactly as in the FAILED branch.
                                            Log.d(LOG, "onResponse gagal: ");
                                            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.backend.example/ppob/update_status_pulsa.php",
                                                    new Response.Listener<String>() {
                                                        @Override
                                                        public void onResponse(String response) {
                                                            Log.d(LOG, "response update status failed: " + response);
                                                            // A body containing "succes" opens the detail screen
                                                            // carrying the inquiry's status; any other body
                                                            // opens uinew_MenuPulsaBuy.
                                                            if (response.equals("succes") || response.contains("succes")) {
                                                                Intent login = new Intent(context, uinew_DetailHistoryPulsa.class);
                                                                login.putExtra("id_log_pulsa", "" + my_data.get(position).getId_log_pulsa());
                                                                login.putExtra("reference_id", "" + my_data.get(position).getReference_id());
                                                                login.putExtra("sku_code", "" + my_data.get(position).getSku_code());
                                                                login.putExtra("customer_number", "" + my_data.get(position).getCustomer_number());
                                                                login.putExtra("price", "" + my_data.get(position).getPrice());
                                                                login.putExtra("va_number", "" + my_data.get(position).getVa_number());
                                                                login.putExtra("status", "" + status);
                                                                login.putExtra("serial_number", "" + serial_number);
                                                                login.putExtra("tanggal_buat", "" + my_data.get(position).getTanggal_buat());
                                                                login.putExtra("waktu_buat", "" + my_data.get(position).getWaktu_buat());
                                                                login.putExtra("waktu_edit", "" + my_data.get(position).getWaktu_edit());
                                                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                context.startActivity(login);
                                                            } else {
                                                                Intent login = new Intent(context, uinew_MenuPulsaBuy.class);
                                                                login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                context.startActivity(login);
                                                            }

                                                        }
                                                    }, new Response.ErrorListener() {
                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    Log.e(LOG, "Login Error: " + error.getMessage());
                                                    // Same toast mapping again. When the update fails,
                                                    // the status is not stored and no screen opens.
                                                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                                                        Toast.makeText(context,
                                                                "This indicates that the reuest has either time out or there is no connection",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof AuthFailureError) {
                                                        Toast.makeText(context,
                                                                "Error indicating that there was an Authentication Failure while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ServerError) {
                                                        Toast.makeText(context,
                                                                "Indicates that the server responded with a error response",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof NetworkError) {
                                                        Toast.makeText(context,
                                                                "Indicates that there was network error while performing the request",
                                                                Toast.LENGTH_LONG).show();
                                                    } else if (error instanceof ParseError) {
                                                        Toast.makeText(context,
                                                                "Indicates that the server response could not be parsed",
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }) {

                                                @Override
                                                protected Map<String, String> getParams() {

                                                    Map<String, String> params = new HashMap<String, String>();

                                                    // The same three fields as in the other branches, so
                                                    // the endpoint sees the raw status text, whatever it
                                                    // is.
                                                    params.put("txtid_log_pulsa", "" + my_data.get(position).getId_log_pulsa());
                                                    params.put("txtstatus", "" + status);
                                                    params.put("txtserial_number", "" + serial_number);
                                                    return params;
                                                }
                                            };

                                            // Same single-attempt, 60-second policy as the other
                                            // update requests.
                                            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                                    60000,
                                                    0,
                                                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                                            AppSingleton.getInstance(context).addToRequestQueue(stringRequest, tag_json_obj);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Handles failure of the signed inquiry itself. No update POST is sent and
                        // no screen opens; only a toast appears, and only for the known error
                        // types.
                        Log.e(LOG, "Login Error: " + error.getMessage());
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(context,
                                    "This indicates that the reuest has either time out or there is no connection",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof AuthFailureError) {
                            Toast.makeText(context,
                                    "Error indicating that there was an Authentication Failure while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ServerError) {
                            Toast.makeText(context,
                                    "Indicates that the server responded with a error response",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof NetworkError) {
                            Toast.makeText(context,
                                    "Indicates that there was network error while performing the request",
                                    Toast.LENGTH_LONG).show();
                        } else if (error instanceof ParseError) {
                            Toast.makeText(context,
                                    "Indicates that the server response could not be parsed",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }) {
                    // Sends the client key, the exact timestamp string that was hashed, and the
                    // 64-character hex signature. A timestamp different from the one inside plain
                    // would make the signature cover other text.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("X-CLIENT-KEY", "YOUR_CLIENT_KEY");
                        params.put("X-TIMESTAMP", "" + formattedDate);
                        params.put("X-SIGNATURE", "" + encodedString);
                        // Logs only the header names from keySet, not their values.
                        Log.i(LOG, "Request body: " + params.keySet());
                        return params;
                    }
                };

                // Adding request to request queue
                RequestQueue queue = AppSingleton.getInstance(context).getRequestQueue();
                // The inquiry also gets 60 seconds and no retries. It is added straight to the
                // RequestQueue obtained from AppSingleton, with no tag, unlike the update POSTs.
                req.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                queue.add(req);
            }
        });
    }

    /**
     * Swaps in the given list by reference and rebinds every row. The caller keeps the list, so
     * later changes to it show on the next bind. Click callbacks already in flight read the new
     * list with their old position.
     */
    public void filterList(ArrayList<DatahistoryPulsa> filteredList) {
        my_data = filteredList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts whichever list is current, so it follows filterList immediately.
        return my_data.size();
    }

    /**
     * Caches each row's views, looked up once when the row is inflated, so binding only sets text
     * and the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_sku_code, txt_customer_number, txt_waktu_buat, txt_price, txt_status;
        /**
         * A LinearLayout used as the tap target that starts the inquiry flow.
         */
        public LinearLayout btn_detail;

        public ViewHolder(View itemView) {
            super(itemView);
            txt_sku_code = itemView.findViewById(R.id.txt_sku_code);
            txt_customer_number = itemView.findViewById(R.id.txt_customer_number);
            txt_waktu_buat = itemView.findViewById(R.id.txt_waktu_buat);
            txt_price = itemView.findViewById(R.id.txt_price);
            txt_status = itemView.findViewById(R.id.txt_status);
            btn_detail = itemView.findViewById(R.id.btn_detail);
        }
    }
}
