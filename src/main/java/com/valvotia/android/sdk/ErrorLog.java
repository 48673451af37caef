package com.valvotia.android.sdk;

import android.util.Log;

/**
 * Error codes and messages of the sync-data parser, written to the Android log.
 */
final class ErrorLog {
    private static final String TAG = "ValvoTia";

    private ErrorLog() {}

    /** 0 is success. */
    static void log(int errorCode) {
        Log.println(errorCode == 0 ? Log.DEBUG : Log.ERROR, TAG, "result " + errorCode);
    }

    static void log(String message) {
        Log.e(TAG, message);
    }
}
