/*
 * Checked exception carrying a lower-level failure's message and cause, such as the crypto errors
 * PasswordCipher wraps.
 */
package com.valvotia.android.sdk;

final class SdkParseException extends Exception {
  SdkParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
