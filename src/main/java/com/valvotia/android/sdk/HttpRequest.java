/*
 * Immutable HTTP request built by RequestBuilder and sent with execute. The builder collects
 * either URL parts or a ready URL, a method, headers, an optional body, timeouts and a proxy;
 * build fills in defaults and normalises values before the constructor copies them. execute opens
 * and connects an HttpURLConnection and hands it to an HttpResponse2, which then owns it.
 */
package com.valvotia.android.sdk;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

public class HttpRequest {
  private final String url;
  private final String method;

  private final Headers headers;
  private final byte[] body;

  private final int connectTimeout;
  private final int readTimeout;

  private final Proxy proxy;

  /**
   * Meant to be called from build, which has already set url and method, so checkNotNull here only
   * fails when a builder's values are still null.
   */
  protected HttpRequest(RequestBuilder builder) {
    this.url = Preconditions.checkNotNull(builder.url);
    this.proxy = builder.proxy;
    this.method = Preconditions.checkNotNull(builder.method);
    this.headers = Preconditions.checkNotNull(builder.headers);
    this.body = builder.body;
    this.connectTimeout = Preconditions.checkNotNull(builder.connectTimeout);
    this.readTimeout = Preconditions.checkNotNull(builder.readTimeout);
  }

  public HttpResponse2 execute() throws IOException {
    HttpURLConnection connection = null;
    // Tracks whether the connection reached the response; if opening, connecting or reading the
    // status fails, finally closes it.
    boolean keepConnection = false;

    try {
      connection = HttpConnections.openConnection(new URL(url), this.proxy, this.method, this.headers, body, connectTimeout,
          readTimeout);
      connection.connect();

      HttpResponse2 result = new HttpResponse2(connection);
      // Set only after HttpResponse2 is constructed, since its constructor reads the response code
      // and may throw; from here the caller is responsible for disconnecting.
      keepConnection = true;
      return result;
    } finally {
      if (!keepConnection) {
        Closeables.closeQuietly(connection);
      }
    }
  }

  public static class RequestBuilder {
    /**
     * build assembles this from the separate parts below only while it is still null.
     */
    private String url;

    // scheme + host + port + path + query + fragment
    private String scheme;
    private String host;
    /**
     * -1 stands for no explicit port.
     */
    private int port = -1;

    private String path;
    private String query;
    private String fragment;

    private String method;
    private byte[] body;
    private Headers headers = new Headers();

    // Timeout(msec)
    private int connectTimeout = 20000;
    private int readTimeout = 20000;

    private Proxy proxy;

    public RequestBuilder() {}

    public RequestBuilder setUserAgent(String userAgent) {
      return addHeader("User-Agent", userAgent);
    }

    public RequestBuilder setConnectTimeout(int connectTimeout) {
      this.connectTimeout = connectTimeout;
      return this;
    }

    public RequestBuilder setAccept(MediaType mediaType) {
      return setAcceptValue(mediaType != null ? mediaType.toString() : null);
    }

    public RequestBuilder setScheme(String scheme) {
      // Values other than http and https are ignored, leaving the earlier scheme in place.
      if ("http".equals(scheme) || "https".equals(scheme)) {
        this.scheme = scheme;
      }
      return this;
    }

    public RequestBuilder addHeader(String name, String value) {
      this.headers.add(name, value);
      return this;
    }

    public RequestBuilder setProxy(Proxy proxy) {
      this.proxy = proxy;
      return this;
    }

    /**
     * Lower-cased with the root locale, so UTF-8 is sent as "utf-8".
     */
    public RequestBuilder setAcceptCharset(Charset charset) {
      return setAcceptCharsetValue(charset != null ? charset.name().toLowerCase(Locale.ROOT) : null);
    }

    public RequestBuilder setAcceptLanguage(Locale locale) {
      String lang = null;
      if (locale != null) {
        String country = locale.getCountry();
        if (country != null && country.length() > 0) {
          // Example: language "en" with country "US" gives "en-US"; a locale without a country
          // gives just "en".
          lang = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
        } else {
          lang = locale.getLanguage();
        }
      }
      return setAcceptLanguageValue(lang);
    }

    public RequestBuilder setBody(byte[] body, MediaType contentType) {
      this.body = body;

      // A null body gives a null Content-Length value; build later removes both body headers when
      // no body is set.
      int contentLengthValue = (body != null ? body.length : -1);
      this.headers.add("Content-Length", (contentLengthValue >= 0 ? String.valueOf(contentLengthValue) : null));
      this.headers.add("Content-Type", contentType != null ? contentType.toString() : null);
      return this;
    }

    public HttpRequest build() {
      if (this.url == null) {
        // Defaults to http when no scheme was accepted, and any port below -1 is treated as -1,
        // meaning no explicit port.
        String scheme = (this.scheme != null ? this.scheme : "http");
        int port = (this.port < -1 ? -1 : this.port);
        this.url = HttpConnections.buildUrl(scheme, this.host, port, this.path, this.query, this.fragment);
      }

      if (this.method == null) {
        this.method = "GET";
      }

      if (this.body == null) {
        // Removes the Content-Length and Content-Type that setBody may have added, for example
        // after setBody(null, type).
        this.headers.remove("Content-Length");
        this.headers.remove("Content-Type");
      }

      // Negative timeouts become 0, which HttpURLConnection treats as no timeout at all.
      if (this.connectTimeout < 0) {
        this.connectTimeout = 0;
      }
      if (this.readTimeout < 0) {
        this.readTimeout = 0;
      }

      return new HttpRequest(this);
    }

    public RequestBuilder setReadTimeout(int readTimeout) {
      this.readTimeout = readTimeout;
      return this;
    }

    public RequestBuilder setHost(String host) {
      this.host = host;
      return this;
    }

    public RequestBuilder setHeader(String name, String value) {
      this.headers.set(name, value);
      return this;
    }

    public RequestBuilder setPath(String path) {
      this.path = path;
      return this;
    }

    public RequestBuilder setQuery(String query) {
      this.query = query;
      return this;
    }

    public RequestBuilder setMethod(String method) {
      // CONNECT is ignored, keeping the previous method or the GET default applied in build.
      if (!"CONNECT".equals(method)) {
        this.method = method;
      }
      return this;
    }

    public RequestBuilder setAcceptValue(String value) {
      setHeader("Accept", value);
      return this;
    }

    public RequestBuilder setAcceptCharsetValue(String value) {
      setHeader("Accept-Charset", value);
      return this;
    }

    public RequestBuilder setAcceptLanguageValue(String value) {
      setHeader("Accept-Language", value);
      return this;
    }
  }
}
