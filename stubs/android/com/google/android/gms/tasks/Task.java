// Stand-in for Google Play services tasks.Task (not served here); an already finished result or
// failure whose listeners are called on the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    private Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    /** Used by the other stand-ins to hand back a finished result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** Used by the other stand-ins to hand back a failure. */
    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }

    public Task<TResult> addOnSuccessListener(final Activity activity, final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            post(activity, new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        if (exception != null) {
            post(activity, new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }

    // A listener bound to an activity is dropped once that activity is going away.
    private static void post(final Activity activity, final Runnable call) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !(activity.isFinishing() || activity.isDestroyed())) {
                    call.run();
                }
            }
        });
    }
}
