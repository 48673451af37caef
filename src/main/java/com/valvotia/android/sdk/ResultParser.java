/*
 * Base parser for API results that handles only the status text element, leaving result to
 * subclasses and declining all other events by returning false so subclasses can take them.
 */
package com.valvotia.android.sdk;

import java.io.IOException;

class ResultParser<T> extends XmlStreamParser {
  T result;
  String status;

  @Override
  protected boolean onStartElement(String tag) throws IOException {
    return false;
  }

  @Override
  protected boolean onText(String tag, String text) throws IOException {
    if ("status".equals(tag)) {
      // An 8-character status keeps only its last three characters behind "00000", so "12345678"
      // becomes "00000678"; other lengths are stored as is.
      if (text != null && text.length() == 8) {
        status = "00000" + text.substring(5, 8);
      } else {
        status = text;
      }
      return true;
    }
    return false;
  }

  @Override
  protected boolean onEndElement(String tag) throws IOException {
    return false;
  }
}
