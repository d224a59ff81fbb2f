// Stand-in for Google Play services tasks.OnSuccessListener (not served here).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
