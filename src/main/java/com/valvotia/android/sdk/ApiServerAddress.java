/*
 * Resolves the scheme and host that API requests go to, either from the valvotia.server system
 * property or from a server name and optional region. The host is a two-character prefix, then the
 * region if given, then a fixed domain suffix.
 */
package com.valvotia.android.sdk;

import java.net.URI;

class ApiServerAddress implements RequestSpec {
  private final String scheme;
  private final String host;

  ApiServerAddress(String scheme, String serverName, String regionName) {
    // A run may send every request to another server, such as a stand-in on this machine:
    // -Dvalvotia.server=http://127.0.0.1:8080
    String server = System.getProperty("valvotia.server");
    if (server != null) {
      URI uri = URI.create(server);
      this.scheme = uri.getScheme();
      this.host = uri.getRawAuthority();
      return;
    }

    // Scheme
    scheme = ("http".equals(scheme) || "https".equals(scheme) ? scheme : "https");
    this.scheme = scheme;

    // Host
    String prefix = parseServerPrefix(serverName);
    // Example: prefix "ab" and region "eu" give "ab.eu.service.example"; with no region,
    // "ab.service.example".
    String host = (regionName != null && regionName.length() > 0 ? (prefix + "." + regionName) : prefix);
    host += ".service.example";
    this.host = host;
  }

  private static String parseServerPrefix(String serverName) {
    serverName = LyricsUtils.parseKey(serverName);

    String prefix = null;
    // Only the first two characters are kept, then trimmed; a null name, one shorter than two
    // characters, or two blanks yields the default "ea".
    if (serverName != null && serverName.length() > 1) {
      prefix = serverName.substring(0, 2).trim();
    }
    if (prefix == null || prefix.length() == 0) {
      prefix = "ea";
    }

    return prefix;
  }

  @Override
  public String getScheme() {
    return scheme;
  }

  @Override
  public String getHost() {
    return host;
  }
}
