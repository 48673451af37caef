package com.valvotia.android.sdk;

import java.io.IOException;

/**
 * The request could not be sent or its response not received.
 */
public class ExecuteException extends IOException {
    public ExecuteException(String message, Throwable cause) {
        super(message, cause);
    }
}
