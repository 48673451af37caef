package com.valvotia.android.sdk;

/**
 * HTTP status code classes.
 */
final class HttpStatus {
    private HttpStatus() {}

    /** 2xx. */
    static boolean isSuccessful(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }
}
