/*
 * Wraps a connected HttpURLConnection, reading its status line, headers and content type once at
 * construction. The body is read on demand by passing a ResponseHandler to parse; getBodyString
 * does this with a ByteArrayResponseHandler and decodes with the content type's charset. The
 * wrapper owns the connection and disconnects it in disconnect or when finalized.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;

public class HttpResponse2 {
  private static final byte[] EMPTY_BODY = new byte[0];

  private final HttpURLConnection connection;

  private final int statusCode;
  private final String statusMessage;
  private final Headers headers;
  private final MediaType contentType;

  protected HttpResponse2(HttpURLConnection connection) throws IOException {
    if (connection == null) {
      // Only reached for null, so checkNotNull throws before the connection is used.
      Preconditions.checkNotNull(connection);
    }

    this.connection = connection;

    // Reading the status can throw IOException, which makes HttpRequest.execute close the
    // connection.
    this.statusCode = connection.getResponseCode();
    this.statusMessage = connection.getResponseMessage();
    this.headers = new Headers(connection.getHeaderFields());
    this.contentType = parseContentType(this.headers.getContentType());
  }

  private static MediaType parseContentType(String contentTypeValue) {
    if (contentTypeValue == null || contentTypeValue.length() == 0) {
      return null;
    }
    try {
      return MediaType.parse(contentTypeValue);
    } catch (IllegalArgumentException ignored) {
      // A malformed Content-Type header yields null rather than failing construction.
      return null; // invalid syntax
    }
  }

  private byte[] readBodyBytes() throws IOException {
    byte[] bytes = parse(new ByteArrayResponseHandler());
    // parse returns null when permitsBody reports no body for this method and status; the empty
    // array then decodes to an empty string.
    return bytes != null ? bytes : EMPTY_BODY;
  }

  private Charset bodyCharset() {
    if (this.contentType != null) {
      return TextUtils.charsetOrDefault(this.contentType.getCharset(), CachePolicy.DEFAULT_CHARSET);
    } else {
      return CachePolicy.DEFAULT_CHARSET;
    }
  }

  public <T> T parse(ResponseHandler<T> handler) throws IOException {
    // When no body is permitted the handler is never called; otherwise it receives the
    // connection's content length, which is -1 when unknown.
    boolean permitsBody = HttpConnections.permitsBody(connection.getRequestMethod(), getStatusCode());
    if (permitsBody) {
      return Preconditions.checkNotNull(handler).read(getBodyStream(), getContentType(), connection.getContentLength());
    } else {
      return null;
    }
  }

  public void disconnect() {
    connection.disconnect();
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public boolean isSuccessful() {
    return HttpStatus.isSuccessful(getStatusCode());
  }

  public MediaType getContentType() {
    return contentType;
  }

  public int getHeaderCount() {
    return headers.size();
  }

  @Override
  public void finalize() throws Throwable {
    try {
      disconnect();
    } finally {
      super.finalize();
    }
  }

  public InputStream getBodyStream() {
    try {
      // For error statuses getInputStream throws, so the error body is returned instead; that can
      // be null when the server sent none.
      return connection.getInputStream();
    } catch (IOException e) {
      return connection.getErrorStream();
    }
  }

  public String getBodyString() throws IOException {
    return new String(readBodyBytes(), bodyCharset());
  }
}
