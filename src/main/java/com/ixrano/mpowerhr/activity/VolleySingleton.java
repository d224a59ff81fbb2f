package com.ixrano.mpowerhr.activity;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole application. Answers are delivered on the main thread.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    private final Context appContext;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context appContext) {
        this.appContext = appContext;
        this.requestQueue = Volley.newRequestQueue(appContext);
    }

    /**
     * The queue is bound to the application context. A new application (a restarted process)
     * gets a new queue and the old one is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleySingleton(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
