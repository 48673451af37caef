/*
 * Base for XML API calls: subclasses supply a ResultParser through createParser, and the shared
 * response handler checks the reply's content type, picks a charset, runs that parser over the
 * body and wraps it in an ApiResult. buildQueryString adds the client, user and terminal
 * parameters before delegating to the base class, and getMediaType reports the same XML type the
 * handler accepts.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

abstract class ApiRequest<T> extends BaseRequest2<ApiResult<T>> {
  private final String clientAppId;
  private final String userId;
  private final ResponseHandler<ApiResult<T>> responseHandler = new ResponseHandler<ApiResult<T>>() {
    @Override
    public ApiResult<T> read(InputStream in, MediaType contentType, int contentLength) throws IOException {
      if (contentType == null) {
        throw new IOException("empty content-type");
      }

      if (!contentType.isCompatibleWith(XML_CONTENT_TYPE)) {
        throw new IOException("unsupported content-type: " + contentType);
      }

      String charsetName = contentType.getCharset();
      // A missing or empty charset parameter falls back to the cache policy's default charset.
      if (charsetName == null || charsetName.length() == 0) {
        charsetName = CachePolicy.DEFAULT_CHARSET.name();
      }

      // A new parser per response, so no parser state carries over between reads.
      ResultParser<T> parser = createParser();
      try {
        parser.parse(in, charsetName);
        return new ApiResult<T>(parser);
      } catch (XmlPullParserException e) {
        throw new IOException(e.getMessage(), e);
      } finally {
        // The stream is closed whether parsing succeeds or fails, so callers must not read it
        // afterwards.
        Closeables.closeQuietly(in);
      }
    }
  };

  ApiRequest(String clientAppId, String userId) {
    this.clientAppId = clientAppId;
    this.userId = userId;
  }

  private static final MediaType XML_CONTENT_TYPE = MediaType.of("*", "xml");

  @Override
  protected String buildQueryString() {
    addParam("clientAppId", LyricsUtils.parseKey(this.clientAppId));
    addParam("userId", this.userId);
    addParam("terminalType", "10");
    // The parameters are added before the superclass builds the string, so they are included in
    // it.
    return super.buildQueryString();
  }

  protected abstract ResultParser<T> createParser();

  @Override
  public MediaType getMediaType() {
    return XML_CONTENT_TYPE;
  }

  @Override
  public ResponseHandler<ApiResult<T>> getResponseHandler() {
    return responseHandler;
  }
}
