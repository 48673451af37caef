package com.valvotia.android.sdk;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a T from the response body, given its media type and content length.
 */
public interface ResponseHandler<T> {

    T read(InputStream in, MediaType mediaType, int contentLength)
            throws IOException;

}
