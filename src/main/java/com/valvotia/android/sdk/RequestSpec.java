package com.valvotia.android.sdk;

/**
 * Where requests are sent: the scheme and host of the API server.
 */
interface RequestSpec {
    String getScheme();

    String getHost();
}
