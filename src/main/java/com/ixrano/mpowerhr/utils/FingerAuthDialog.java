/*
 * Wraps an AlertDialog around FingerAuthentication. The setters record the title, buttons and a
 * listener, and show builds the dialog from them. When fingerprint use was allowed at
 * construction, show also starts sensor listening, whose results close or update the dialog before
 * being passed on. Closing the dialog by any route stops the sensor, so listening lasts only while
 * the dialog is open. The setters must be called before show, since later changes do not reach a
 * dialog already built.
 */
package com.ixrano.mpowerhr.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.ixrano.mpowerhr.R;

/**
 * The sign-in prompt of the pay screens. With fingerprint support it listens to the sensor: a
 * matching finger closes it and lets the screen go on (onSuccess), a finger that does not match
 * keeps it open with a retry hint (onFailure), a sensor error closes it (onError). Without
 * support only its buttons act (the "Use password" button asks for the device credential).
 */
public class FingerAuthDialog {

    private final Context context;
    private final boolean useFingerprint;
    private final FingerAuthentication fingerAuthentication;

    private String title = "";
    private boolean cancelable = true;
    private String positiveText, negativeText;
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private FingerAuthentication.OnFingerAuthListener fingerAuthListener;
    private AlertDialog dialog;

    public FingerAuthDialog(Context context, Boolean hasFingerprintSupport) {
        this.context = context;
        // A null Boolean counts as no support, so the dialog falls back to its button-only text.
        this.useFingerprint = hasFingerprintSupport != null && hasFingerprintSupport;
        this.fingerAuthentication = new FingerAuthentication(context);
    }

    public FingerAuthDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FingerAuthDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public FingerAuthDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public FingerAuthDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public FingerAuthDialog setOnFingerAuthListener(FingerAuthentication.OnFingerAuthListener listener) {
        this.fingerAuthListener = listener;
        return this;
    }

    public void show() {
        // On API 21 and up the dialog uses MyDialogTheme; below that it gets the default look.
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= 21
                ? new AlertDialog.Builder(context, R.style.MyDialogTheme) : new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(useFingerprint ? "Touch the fingerprint sensor to continue."
                        : "Confirm your PIN, pattern or password to continue.")
                .setCancelable(cancelable);
        // A null text leaves that button out, and its listener is then ignored.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        // Set before show, so that closing by a button, the back key or the sensor callbacks
        // cancels the pending sensor request.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                fingerAuthentication.stopListening();
            }
        });
        dialog = builder.show();

        // Listening starts only after builder.show has assigned dialog, since the callbacks below
        // dismiss or update it.
        if (useFingerprint) {
            fingerAuthentication.startListening(new FingerAuthentication.OnFingerAuthListener() {
                @Override
                public void onSuccess() {
                    // Dismissing also runs onDismiss, whose stopListening finds the signal already
                    // cleared and does nothing.
                    dialog.dismiss();
                    if (fingerAuthListener != null) {
                        fingerAuthListener.onSuccess();
                    }
                }

                @Override
                public void onFailure() {
                    // The dialog stays open and the sensor keeps listening, so the user can simply
                    // try again.
                    dialog.setMessage("Fingerprint not recognised. Try again.");
                    if (fingerAuthListener != null) {
                        fingerAuthListener.onFailure();
                    }
                }

                @Override
                public void onError() {
                    dialog.dismiss();
                    if (fingerAuthListener != null) {
                        fingerAuthListener.onError();
                    }
                }
            });
        }
    }
}
