package com.ixrano.mpowerhr.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Listens to the device's fingerprint sensor through FingerprintManager. A matching finger calls
 * onSuccess, a finger that does not match calls onFailure (the sensor keeps listening), and a
 * sensor error or lock-out calls onError. Nothing is reported after stopListening.
 */
public class FingerAuthentication {

    public interface OnFingerAuthListener {
        void onSuccess();

        void onFailure();

        void onError();
    }

    private final Context context;
    private CancellationSignal cancellationSignal;

    public FingerAuthentication(Context context) {
        this.context = context;
    }

    /**
     * True when the device has a fingerprint sensor and at least one finger enrolled.
     */
    public static boolean hasFingerprintSupport(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context == null) {
                return false;
            }
            FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (Exception e) {
            return false;
        }
    }

    public void startListening(final OnFingerAuthListener listener) {
        stopListening();
        if (!hasFingerprintSupport(context)) {
            return;
        }
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        final CancellationSignal signal = new CancellationSignal();
        cancellationSignal = signal;
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                if (!signal.isCanceled()) {
                    stopListening();
                    listener.onSuccess();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (!signal.isCanceled()) {
                    listener.onFailure();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (!signal.isCanceled()) {
                    stopListening();
                    listener.onError();
                }
            }
        }, null);
    }

    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }
}
