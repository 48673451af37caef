package com.valvotia.android.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the API with named parameters. They go in the query string; a request whose getQuery
 * answers null sends them as a form body instead, with POST. ApiClient takes the HTTP verb from
 * getMethod and the URL path from getPath.
 */
abstract class BaseRequest2<T> implements TypedRequest<T> {
    private static final MediaType FORM = MediaType.of("application", "x-www-form-urlencoded");

    private final Map<String, String> params = new LinkedHashMap<>();

    void setParams(Map<String, String> params) {
        this.params.clear();
        this.params.putAll(params);
    }

    /** A null value is left out. */
    void addParam(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    /** name=value pairs joined with '&', both URL-encoded as UTF-8. */
    protected String buildQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return query.toString();
    }

    public abstract ResponseHandler<T> getResponseHandler();

    @Override
    public ResponseHandler<T> getParser() {
        return getResponseHandler();
    }

    @Override
    public String getMethod() {
        return getBody() != null ? "POST" : "GET";
    }

    @Override
    public String getQuery() {
        return buildQueryString();
    }

    /** What the response is expected to be, sent as Accept. */
    @Override
    public MediaType getAccept() {
        return getMediaType();
    }

    @Override
    public byte[] getBody() {
        return getQuery() == null ? buildQueryString().getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    public MediaType getMediaType() {
        return FORM;
    }
}
