package com.ic.balipay;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue most screens share. The queue is made from the application
 * context, so it does not keep an activity alive.
 */
public class AppSingleton {
    private static AppSingleton mAppSingletonInstance;
    private RequestQueue mRequestQueue;
    private final Context mContext;

    private AppSingleton(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Any context will do (activity, fragment's activity or application); only its application
     * context is kept.
     */
    public static synchronized AppSingleton getInstance(Context context) {
        // On a device the application context never changes; a new one (a fresh test
        // application) gets a fresh queue instead of one tied to the old context.
        if (mAppSingletonInstance == null || mAppSingletonInstance.mContext != context.getApplicationContext()) {
            if (mAppSingletonInstance != null && mAppSingletonInstance.mRequestQueue != null) {
                mAppSingletonInstance.mRequestQueue.stop();
            }
            mAppSingletonInstance = new AppSingleton(context);
        }
        return mAppSingletonInstance;
    }

    /**
     * Created on first use.
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    /**
     * Tags the request with the given tag and queues it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        getRequestQueue().add(req);
    }
}
