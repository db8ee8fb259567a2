package com.ic.balipay;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * A second app-wide Volley RequestQueue, used without tags. It is separate from the AppSingleton
 * queue.
 */
public class MySingleton {
    private static MySingleton mInstance;
    private RequestQueue mRequestQueue;
    private final Context mContext;

    private MySingleton(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MySingleton getInstance(Context context) {
        // On a device the application context never changes; a new one (a fresh test
        // application) gets a fresh queue instead of one tied to the old context.
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            if (mInstance != null && mInstance.mRequestQueue != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new MySingleton(context);
        }
        return mInstance;
    }

    /**
     * Created on first use from the application context.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }
}
