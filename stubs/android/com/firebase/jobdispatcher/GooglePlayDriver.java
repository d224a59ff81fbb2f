// Stand-in for Firebase JobDispatcher GooglePlayDriver (not served here; the real one needs Google
// Play services on the device); runs jobs inside this app through the main looper.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
