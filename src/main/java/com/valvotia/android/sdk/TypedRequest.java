package com.valvotia.android.sdk;

/**
 * getParser turns a successful response into T. getAccept is sent as the Accept value.
 */
public interface TypedRequest<T> {
    public String getPath();
    public String getMethod();
    public String getQuery();
    public MediaType getAccept();
    public byte[] getBody();
    public MediaType getMediaType();
    public ResponseHandler<T> getParser();
}
