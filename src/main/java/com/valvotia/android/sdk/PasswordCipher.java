/*
 * Encrypts a string with AES in CBC mode under a key derived from a password with PBKDF2, using a
 * fresh random 20-byte salt and a random IV on every call. The output joins the Base64 forms of
 * ciphertext, IV and salt, unpadded and unwrapped, separated by "]". Checked crypto and encoding
 * exceptions reach callers wrapped in SdkParseException. One lazily created SecureRandom is shared
 * by all calls.
 */
package com.valvotia.android.sdk;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

final class PasswordCipher {

  /**
   * Guards the lazy creation of secureRandom.
   */
  private static final Object randomLock = new Object();
  private static SecureRandom secureRandom;

  static String encrypt(String data, char[] password) throws SdkParseException {
    try {
      return encryptWithRandomSalt(data, password);
    } catch (InvalidKeyException | NoSuchAlgorithmException | InvalidKeySpecException
        | NoSuchPaddingException | InvalidAlgorithmParameterException | IllegalBlockSizeException
        | BadPaddingException | UnsupportedEncodingException e) {
      throw new SdkParseException(e.getMessage(), e);
    }
  }

  private static String encryptWithSalt(String data, char[] password, byte[] salt) throws NoSuchAlgorithmException,
      InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
      IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

    // A null input yields null rather than an error.
    if (data == null) {
      return null;
    }

    if (salt == null || salt.length == 0) {
      throw new IllegalArgumentException("salt is null or empty");
    }

    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

    // The IV is one cipher block long, 16 bytes for AES, and new on each call, so equal inputs
    // give different outputs.
    byte[] iv = randomBytes(cipher.getBlockSize());
    IvParameterSpec ivParams = new IvParameterSpec(iv);

    SecretKey secretKey = deriveKey(password, salt);

    cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParams);
    // The UTF-8 bytes are padded with PKCS5 to a multiple of 16; a 10-byte string encrypts to 16
    // bytes, a 16-byte one to 32.
    byte[] encryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));

    // Layout is ciphertext]iv]salt; the standard Base64 alphabet has no "]", so the parts can be
    // split on it. A 16-byte IV encodes to 22 characters and the 20-byte salt to 27.
    return String.format("%s%s%s%s%s", encodeBase64(encryptedBytes), "]", encodeBase64(iv), "]", encodeBase64(salt));
  }

  private static String encodeBase64(byte[] bytes) {
    return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
  }

  private static SecureRandom getSecureRandom() {
    // The lock makes threads racing on first use create a single SecureRandom.
    synchronized (randomLock) {
      if (secureRandom == null)
        secureRandom = new SecureRandom();
    }
    return secureRandom;
  }

  private static SecretKey deriveKey(char[] password, byte[] salt) throws NoSuchAlgorithmException,
      InvalidKeySpecException {
    // 1024 iterations, 256-bit key
    SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
    // The 256 derived bits, 32 bytes, are used directly as the AES key, giving AES-256.
    PBEKeySpec ks = new PBEKeySpec(password, salt, 1024, 256);
    SecretKey s = skf.generateSecret(ks);
    byte[] baseKey = s.getEncoded();

    SecretKey v3Key = new SecretKeySpec(baseKey, "AES");

    return v3Key;
  }

  private static byte[] randomBytes(int count) {
    byte[] b = new byte[count];
    getSecureRandom().nextBytes(b);
    return b;
  }

  private static String encryptWithRandomSalt(String data, char[] password) throws InvalidKeyException,
      NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
      IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
    // The salt travels in the output so the same key can be derived again from the password.
    byte[] salt = randomBytes(20);
    return encryptWithSalt(data, password, salt);
  }
}
