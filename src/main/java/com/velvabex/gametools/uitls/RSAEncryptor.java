/*
 * Encrypts text with an RSA public key off the main thread and hands the Base64 ciphertext, or the
 * exception, back on the main thread. The key arrives as PEM or bare Base64 and is stripped and
 * decoded into an X.509 public key. Text longer than one RSA block is cut into chunks, and each
 * chunk is encrypted on its own before the results are joined.
 */
package com.velvabex.gametools.uitls;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class RSAEncryptor {
    private static final String TAG = "RSAEncryptor";
    /**
     * One worker thread, so concurrent calls run one at a time in submission order.
     */
    private static final Executor BACKGROUND_EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void encryptWithExecutor(String text, String publicKeyPem, EncryptionCallback callback) {
        BACKGROUND_EXECUTOR.execute(() -> {
            try {
                PublicKey publicKey = getPublicKeyFromBase64(publicKeyPem);

                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, publicKey);

                byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
                byte[] encryptedBytes;
                // getOutputSize(0) is the key's modulus length in bytes, and PKCS#1 v1.5 padding
                // takes 11 of them: a 2048-bit key gives 256 − 11 = 245 bytes per block.
                int maxBlockSize = cipher.getOutputSize(0) - 11;

                if (textBytes.length > maxBlockSize) {
                    // 处理大文本加密
                    encryptedBytes = encryptLargeText(cipher, textBytes);
                } else {
                    // 使用 RSA 加密短文本
                    encryptedBytes = cipher.doFinal(textBytes);
                }

                // DEFAULT inserts line breaks into the output.
                String encryptedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);

                // 在主线程中返回结果
                MAIN_HANDLER.post(() -> callback.onSuccess(encryptedText));
            } catch (Exception e) {
                Logger.d(TAG, "Fail:%s", e.getMessage());
                // 在主线程中返回错误
                MAIN_HANDLER.post(() -> callback.onError(e));
            }
        });
    }

    // 辅助方法：从 PEM 格式公钥获取 PublicKey 对象
    public static PublicKey getPublicKeyFromBase64(String publicKeyPem) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // 去掉 PEM 格式的头部和尾部
        String publicKeyBase64 = removePemHeaders(publicKeyPem);
        byte[] decoded = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decoded);
        // Expects X.509 SubjectPublicKeyInfo bytes. Other encodings throw here, and
        // encryptWithExecutor passes the exception to onError.
        return KeyFactory.getInstance("RSA").generatePublic(keySpec);
    }

    // 去掉 PEM 格式的头部和尾部，并去掉空格和换行符
    private static String removePemHeaders(String publicKeyPem) {
        return publicKeyPem.replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "")
                .replaceAll("\\s+", ""); // 去掉所有空格和换行符
    }

    // 回调接口定义
    public interface EncryptionCallback {
        void onSuccess(String encryptedText);

        void onError(Exception e);
    }

    /**
     * Each doFinal resets the cipher, so one instance serves every chunk. For 600 bytes and
     * 245-byte blocks the chunks are 245, 245 and 110, giving three 256-byte outputs, 768 bytes in
     * all. A reader must split the result into modulus-sized pieces.
     */
    private static byte[] encryptLargeText(Cipher cipher, byte[] data) throws IOException, BadPaddingException, IllegalBlockSizeException {
        int blockSize = cipher.getOutputSize(0) - 11; // 留出填充空间
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int offset = 0;

        while (offset < data.length) {
            int inputLen = Math.min(blockSize, data.length - offset);
            byte[] encryptedData = cipher.doFinal(data, offset, inputLen);
            bos.write(encryptedData);
            offset += inputLen;
        }
        return bos.toByteArray();
    }
}
