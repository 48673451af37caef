/*
 * Reads a whole response body into a byte array under a size cap, checking the declared length up
 * front and the running total during the read. The defaults are an 8 KiB buffer and a 10 MiB
 * limit.
 */
package com.valvotia.android.sdk;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteArrayResponseHandler implements ResponseHandler<byte[]> {

  private final int bufferSize;
  private final int maxBytes;

  public ByteArrayResponseHandler() {
    this(8 * 1024, 10 * 1024 * 1024);
  }

  public ByteArrayResponseHandler(int bufferSize, int maxBytes) {
    this.bufferSize = Preconditions.checkNotNull(bufferSize);
    this.maxBytes = Preconditions.checkNotNull(maxBytes);
  }

  private void checkLimit(String tag, int bytes) throws IOException {
    if (bytes > maxBytes) {
      String message = String.format("%s %d bytes exceeded limit %d bytes", tag, bytes, maxBytes);
      throw new IOException(message);
    }
  }

  @Override
  public byte[] read(InputStream in, MediaType contentType, int contentLength) throws IOException {
    // A content length of -1 (unknown) passes this check, leaving the running total as the only
    // guard.
    checkLimit("Content-length", contentLength);

    in = new BufferedInputStream(in, bufferSize);

    ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);

    byte[] buff = new byte[128];

    int totalCount = 0;
    int count = 0;

    try {
      while ((count = in.read(buff)) != -1) {
        totalCount += count;
        // The total is checked before writing, so a chunk crossing the limit is never copied; with
        // a 100-byte limit, reads of 64 and 64 bytes fail at total 128.
        checkLimit("Downloaded", totalCount);

        out.write(buff, 0, count);
      }
      return out.toByteArray();
    } finally {
      // Both streams are closed even when the limit check throws.
      Closeables.closeQuietly(in);
      Closeables.closeQuietly(out);
    }
  }
}
