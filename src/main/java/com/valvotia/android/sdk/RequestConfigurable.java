package com.valvotia.android.sdk;

/**
 * A request spec or request that adjusts the HTTP request before it is built.
 */
interface RequestConfigurable {
    void configure(HttpRequest.RequestBuilder builder);
}
