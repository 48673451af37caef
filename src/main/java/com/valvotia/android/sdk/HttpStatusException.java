package com.valvotia.android.sdk;

import java.io.IOException;

/**
 * The server answered with a status other than 2xx.
 */
public class HttpStatusException extends IOException {
    public final int statusCode;
    public final String body;

    public HttpStatusException(int statusCode, String message, String body) {
        super(statusCode + " " + message);
        this.statusCode = statusCode;
        this.body = body;
    }
}
