/*
 * Encrypts a string with an RSA public key given as Base64 text. Any failure, from a bad key to
 * content that is too long, is reported through ExceptionUtil and the method returns null.
 */
package com.netease.epay.sdk.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSA {
    /**
     * Base64 of the UTF-8 content encrypted with the public key (Base64 X.509), null on failure.
     */
    public static String encode(String publicKey, String content) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            // PKCS#1 v1.5 padding limits one call to the key size in bytes minus 11 bytes of UTF-8
            // input; longer content makes doFinal throw and the method return null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the result on one line, without a newline every 76 characters.
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0102");
            return null;
        }
    }
}
