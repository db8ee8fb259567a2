package com.ic.genasync12;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends one POST to the URL given to execute() and hands the response body to processFinish on
 * the main thread. With a post-data map the body is the map as form fields; without one the body
 * is empty, so any parameters must be in the URL's query string. It shows no dialog: callers show
 * their own.
 */
public class PostResponseAsyncTask extends AsyncTask<String, Void, String> {
    final String LOG = PostResponseAsyncTask.class.getSimpleName();
    private static final int TIMEOUT_MS = 60000;
    private Map<String, String> postData;
    private AsyncResponse asyncResponse;

    /**
     * The context is accepted for the callers' sake; the request does not need it.
     */
    public PostResponseAsyncTask(Context context, AsyncResponse asyncResponse) {
        this(context, null, asyncResponse);
    }

    /**
     * postData may be a HashMap or any other Map. A null value is sent as an empty field.
     */
    public PostResponseAsyncTask(Context context, Map<String, String> postData, AsyncResponse asyncResponse) {
        this.postData = postData;
        this.asyncResponse = asyncResponse;
    }

    /**
     * The map given to the constructor, or null when there was none. Callers only log it.
     */
    public Map<String, String> getPostData() {
        return postData;
    }

    /**
     * Only urls[0] is used. Returns "" on any failure (bad URL, no connection, timeout, a status
     * other than 200), so processFinish never gets null.
     */
    @Override
    protected String doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null) {
            return "";
        }
        HttpURLConnection conn = null;
        try {
            byte[] body = encodePostData().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);

            OutputStream os = conn.getOutputStream();
            try {
                os.write(body);
                os.flush();
            } finally {
                os.close();
            }

            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d(LOG, "doInBackground: HTTP " + code + " from " + urls[0]);
                return "";
            }
            return readBody(conn.getInputStream()).trim();
        } catch (Exception e) {
            // No error callback exists, so a failure is reported as an empty body.
            Log.e(LOG, "doInBackground: " + urls[0], e);
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (asyncResponse != null) {
            asyncResponse.processFinish(result == null ? "" : result);
        }
    }

    /**
     * key1=value1&key2=value2..., each part URL-encoded as UTF-8. Values are read as Objects
     * because some callers fill a raw HashMap.
     */
    private String encodePostData() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (postData == null) {
            return "";
        }
        for (Map.Entry<?, ?> entry : postData.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            Object key = entry.getKey();
            Object value = entry.getValue();
            sb.append(URLEncoder.encode(key == null ? "" : String.valueOf(key), "UTF-8"));
            sb.append('=');
            sb.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
        }
        return sb.toString();
    }

    private String readBody(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            char[] buffer = new char[4096];
            int n;
            while ((n = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, n);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }
}
