/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns Base64 text, and
 * decryptAES reverses those steps. Both methods build the key from the raw bytes of the key string
 * and use the same fixed IV constant. As a result, text from encryptAES decrypts with decryptAES
 * only under the same key string.
 */
package com.teldatia.shuduiab.irab.ptkj.Aes;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtilForHaiwan {
    /**
     * Both methods use this as the CBC initialisation vector; AES-CBC needs exactly 16 bytes here,
     * or init throws InvalidAlgorithmParameterException.
     */
    private static final String IV_STRING = "itmustbe16bytes!";

    public AesUtilForHaiwan() {

    }

    public static String encryptAES(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, UnsupportedEncodingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {


        byte[] byteText = content.getBytes(StandardCharsets.UTF_8);
        // The key bytes come from the platform default charset, and AES accepts only 16, 24 or 32
        // byte keys. For example, a 16-character ASCII key gives AES-128, and any other length
        // makes init throw InvalidKeyException.
        byte[] keyBytes = key.getBytes();

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");

        byte[] iv = IV_STRING.getBytes();

        //偏移
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);


        String algorithm = "AES/CBC/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        // PKCS5 padding always adds 1 to 16 bytes, so a 20-byte input yields 32 bytes of
        // ciphertext before Base64.
        byte[] result = cipher.doFinal(byteText);
        // Base64.DEFAULT puts line breaks in long output; decryptAES decodes with the same flag,
        // so the text round-trips.
        return Base64.encodeToString(result,
                Base64.DEFAULT);
    }


    public static String decryptAES(String content, String key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {

        byte[] byteText = Base64.decode(content, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes();

        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        byte[] iv = IV_STRING.getBytes();
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);

        String algorithm = "AES/CBC/PKCS5Padding";
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
        // A wrong key or altered text usually fails here with BadPaddingException.
        byte[] result = cipher.doFinal(byteText);

        return new String(result, StandardCharsets.UTF_8);
    }

}
