package com.valvotia.android.sdk;

/**
 * getParser turns a successful response into T. getHeaders is sent as the Accept value.
 */
public interface TypedRequest<T> {
    public String getMethod();
    public String getPath();
    public String getQuery();
    public MediaType getHeaders();
    public byte[] getBody();
    public MediaType getMediaType();
    public ResponseHandler<T> getParser();
}
