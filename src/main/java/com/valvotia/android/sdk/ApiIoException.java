package com.valvotia.android.sdk;

import java.io.IOException;

/**
 * The response could not be read as the API's content.
 */
public class ApiIoException extends IOException {
    public ApiIoException(String message, Throwable cause) {
        super(message, cause);
    }
}
