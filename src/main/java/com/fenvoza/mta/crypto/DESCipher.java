/*
 * Encrypts and decrypts with DES under a key fixed at construction, pairing encryption with Base64
 * encoding and decryption with Base64 decoding so that ciphertext can travel as text. All four
 * methods share one Cipher and one Key. Each byte method re-initialises the Cipher in its own mode
 * before use, and the String overloads only convert through UTF-8 around the byte versions.
 */
package com.fenvoza.mta.crypto;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DESCipher {
  public final static String KEY = "DES_KEY_PLACEHOLDER";
  private final static String CIPHER_TYPE = "DES";
  private final static String UTF_8 = "utf-8";

  private Cipher cipher;

  private Key cryptoKey;

  /**
   * Initializes the encrypter and the decrypter.
   *
   * @param keyText the secret key.
   */
  public DESCipher(String keyText) {
    try {
      // key size have to align the rules defined in the DESKeySpec documentation
      String paddedKeyText = keyText;
      // Keys under 8 characters are padded from the literal, so "abc" becomes "abc12345". Longer
      // keys are passed whole, and DESKeySpec takes only their first 8 bytes. A null key fails
      // here and is rethrown as IllegalArgumentException.
      if (keyText.length() < 8) {
        paddedKeyText = (keyText + "12345678").substring(0, 8);
      }
      cipher = Cipher.getInstance(CIPHER_TYPE);
      SecretKeyFactory factory = SecretKeyFactory.getInstance(CIPHER_TYPE);
      this.cryptoKey = factory.generateSecret(new DESKeySpec(paddedKeyText.getBytes()));
    } catch (Exception e) {
      throw new IllegalArgumentException("Cannot instantiate DES cipher class", e);
    }
  }

  public byte[] encryptAndEncode(final byte[] data) {
    try {
      cipher.init(Cipher.ENCRYPT_MODE, cryptoKey);
      byte[] result = cipher.doFinal(data);
      // Base64.DEFAULT inserts line breaks into the output, and the Base64.decode call in
      // decodeAndDecrypt accepts them.
      return Base64.encode(result, Base64.DEFAULT);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot encrypt and encode a string!", e);
    }
  }

  public String encryptAndEncode(final String inputString) {
    try {
      byte[] result = encryptAndEncode(inputString.getBytes(UTF_8));
      return new String(result, UTF_8);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot encrypt and encode a string!", e);
    }
  }

  public byte[] decodeAndDecrypt(final byte[] data) {
    try {
      cipher.init(Cipher.DECRYPT_MODE, cryptoKey);
      byte[] result = Base64.decode(data, Base64.DEFAULT);
      return cipher.doFinal(result);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot decode and decrypt a string!", e);
    }
  }

  public String decodeAndDecrypt(final String inputString) {
    try {
      byte[] result = decodeAndDecrypt(inputString.getBytes(UTF_8));
      return new String(result, UTF_8);
    } catch (Exception e) {
      throw new IllegalStateException("Cannot decode and decrypt a string!", e);
    }
  }

}
