/*
 * Lazily creates one Volley RequestQueue per process and hands every request to it. getmInstance
 * is synchronized so that two threads cannot build two queues.
 */
package com.Talritro.Utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class mySingleton {
    private static mySingleton mInstance;
    private final RequestQueue requestQueue;

    private mySingleton(Context context) {
        // Uses the application context, so the queue does not keep the first caller's activity
        // alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized mySingleton getmInstance(Context context) {
        if (mInstance == null) {
            mInstance = new mySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQue(Request<T> request) {
        requestQueue.add(request);
    }
}
