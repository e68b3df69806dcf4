/*
 * Encrypts and decrypts strings with AES, carrying the ciphertext as Base64 text. Both methods use
 * the UTF-8 bytes of the key string directly as the AES key, so that string must be 16, 24 or 32
 * bytes long or cipher.init throws InvalidKeyException. decrypt undoes encrypt when it is given
 * the same key string.
 */
package com.velvabex.gametools.uitls;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String TAG = "AESUtil";
    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * 解密方法，接收 Base64 字符串并返回解密后的明文
     *
     * @param encryptedBase64 Base64 编码的密文
     * @param key             秘钥
     * @return 解密后的字符串
     */
    public static String decrypt(String encryptedBase64, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        // Base64.DEFAULT decoding skips the line breaks that encrypt's DEFAULT output inserts.
        byte[] decryptedBytes = cipher.doFinal(Base64.decode(encryptedBase64, Base64.DEFAULT));
        return new String(decryptedBytes, "UTF-8");
    }


    /**
     * 加密方法，接收明文并返回加密后的 Base64 字符串
     *
     * @param plainText 明文字符串
     * @param key       秘钥
     * @return 加密后的 Base64 字符串
     */
    public static String encrypt(String plainText, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec secretKey = new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // PKCS5 padding rounds up to whole 16-byte blocks: 5 bytes of text become 16 bytes, then
        // 24 Base64 characters.
        byte[] encryptedBytes = cipher.doFinal(plainText.getBytes("UTF-8"));
        // DEFAULT also appends a trailing newline.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }
}
