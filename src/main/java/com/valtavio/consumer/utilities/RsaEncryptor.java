/*
 * Encrypts data with an RSA public key given as PEM or bare Base64 text. The PEM header and footer
 * are stripped, the Base64 body is decoded as an X.509 key, and the message is encrypted with
 * PKCS#1 v1.5 padding. The string variant encodes its input as UTF-8 and returns Base64 output.
 */
package com.valtavio.consumer.utilities;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaEncryptor {

  public static String encryptStringWithPublicKey(String message, String key) throws Exception {
    return Base64.encodeToString(encryptWithPublicKey(message.getBytes("UTF-8"), key), Base64.DEFAULT);
  }


  public static byte[] encryptWithPublicKey(byte[] message, String key) throws Exception {
    key = key.replace("-----BEGIN PUBLIC KEY-----", "");
    key = key.replace("-----END PUBLIC KEY-----", "");
    PublicKey publicKey = getRSAPublicKeyFromString(key);
    // PKCS#1 padding uses 11 bytes, so a 2048-bit key accepts at most 245 message bytes, and
    // doFinal throws on longer input.
    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
    return cipher.doFinal(message);
  }


  public static PublicKey getRSAPublicKeyFromString(String publicKeyPEM) throws Exception {
    KeyFactory keyFactory = KeyFactory.getInstance("RSA");
    byte[] byteKey = Base64.decode(publicKeyPEM.getBytes("UTF-8"), Base64.DEFAULT);
    X509EncodedKeySpec encodedKeySpec = new X509EncodedKeySpec(byteKey);
    return keyFactory.generatePublic(encodedKeySpec);
  }
}
