package com.valvotia.android.sdk;

import android.util.Log;

/**
 * Error codes and messages of the sync-data parser, written to the Android log.
 */
final class ErrorLog {
    private static final String TAG = "ValvoTia";

    private ErrorLog() {}

    static void log(int errorCode) {
        Log.e(TAG, "error " + errorCode);
    }

    static void log(String message) {
        Log.e(TAG, message);
    }
}
