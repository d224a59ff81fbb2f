// Stand-in for Google Play services tasks.OnFailureListener (not served here).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
