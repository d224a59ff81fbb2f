// Stand-in for Google Play services common.api.ApiException (not served here); the failure that
// the stand-in tasks hand to an OnFailureListener, carrying a status code.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
