/*
 * Exercises the SDK's helpers directly: AES and RSA encryption, MD5, the phone-number check, JSON
 * mapping, HTTP get, post and download, and the game-config fetch. Requests pass through
 * HTTPUtils.UrlRewriter, which the host points at host.server, so the example.* addresses are
 * answered there. One test points the rewriter at a local HttpServer instead, to serve raw bytes.
 * Asynchronous results land in a Received or an AtomicReference and are awaited by running the
 * main loop.
 */
package com.velvabex.gametools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import com.velvabex.gametools.config.GTConfig;
import com.velvabex.gametools.host.GameServer;
import com.velvabex.gametools.iap.IAPPayOptions;
import com.velvabex.gametools.uitls.AESUtil;
import com.velvabex.gametools.uitls.HTTPUtils;
import com.velvabex.gametools.uitls.RSAEncryptor;
import com.velvabex.gametools.uitls.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;

public class UtilsTest extends HostTest {
    /**
     * A 32-character key. Replacing each '0' with '1' below gives a different key of the same
     * length.
     */
    private static final String KEY = "0123456789abcdef0123456789abcdef";

    /**
     * Collects what a listener of HTTPUtils receives: its JSON, text or error.
     */
    private static class Received implements HTTPUtils.HttpListener, HTTPUtils.StringRequestListener, HTTPUtils.DownloadListener {
        /**
         * value stays null until one of the listener methods runs, and await waits on exactly
         * that. onFail also sets failed, so a failure can be told apart from a success.
         */
        final AtomicReference<Object> value = new AtomicReference<>();
        boolean failed;

        @Override
        public void onSuccess(JSONObject result) {
            value.set(result);
        }

        @Override
        public void onSuccess(String result) {
            value.set(result);
        }

        @Override
        public void onSuccess(String path, String name) {
            // A download reports a folder and a name, and joining them gives the saved file to
            // read back.
            value.set(new File(path, name));
        }

        @Override
        public void onFail(JSONObject result) {
            failed = true;
            value.set(result);
        }
    }

    /**
     * Runs the main loop until one of the callbacks has stored a value, and fails after the host's
     * 15 s limit.
     */
    private Object await(Received received) {
        host.await(() -> received.value.get() != null);
        return received.value.get();
    }

    @Test
    public void aesRoundTripAndWrongKey() throws Exception {
        String secret = AESUtil.encrypt("{\"userId\":1}", KEY);
        assertEquals("{\"userId\":1}", AESUtil.decrypt(secret, KEY));
        try {
            AESUtil.decrypt(secret, KEY.replace('0', '1'));
            fail("decrypted under a wrong key");
        } catch (Exception expected) {
            // a wrong key fails the padding check
        }
    }

    @Test
    public void rsaEncryptsLongTextInBlocksAndReportsBadKey() throws Exception {
        // A 1024-bit key gives 128-byte RSA blocks, and PKCS#1 v1.5 padding leaves at most 117
        // data bytes per block. The 313-byte text (11 + 300 + 2) therefore needs three blocks,
        // which is the 384 bytes asserted.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String text = "{\"ticket\":\"" + "t".repeat(300) + "\"}";
        AtomicReference<Object> result = new AtomicReference<>();
        RSAEncryptor.EncryptionCallback callback = new RSAEncryptor.EncryptionCallback() {
            @Override
            public void onSuccess(String encryptedText) {
                result.set(encryptedText);
            }

            @Override
            public void onError(Exception e) {
                result.set(e);
            }
        };
        // The public key goes in as PEM: MIME Base64 between the header and footer lines. The
        // result comes only through the callback, so it is awaited.
        RSAEncryptor.encryptWithExecutor(text, "-----BEGIN PUBLIC KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(keys.getPublic().getEncoded()) + "\n-----END PUBLIC KEY-----", callback);
        host.await(() -> result.get() != null);
        byte[] encrypted = Base64.getMimeDecoder().decode((String) result.get());
        assertEquals(3 * 128, encrypted.length);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        // Each 128-byte block is decrypted on its own and the pieces are joined, the reverse of
        // encrypting block by block.
        for (int offset = 0; offset < encrypted.length; offset += 128) {
            plain.write(cipher.doFinal(encrypted, offset, 128));
        }
        assertEquals(text, plain.toString("UTF-8"));

        result.set(null);
        // A Base64 string that is not a PEM key is reported through onError instead of throwing to
        // the caller.
        RSAEncryptor.encryptWithExecutor(text, "bm90IGEga2V5", callback);
        host.await(() -> result.get() != null);
        assertTrue(result.get() instanceof Exception);
    }

    @Test
    public void md5PhoneAndJson() throws Exception {
        // md5 returns uppercase hex, and an empty input gives an empty string rather than a
        // digest.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Utils.md5("abc"));
        assertEquals("", Utils.md5(""));
        // An 11-digit number starting with 13 passes. A 12 prefix, a twelfth digit, or null are
        // refused.
        assertTrue(Utils.isValidPhoneNumber("13800138000"));
        assertFalse(Utils.isValidPhoneNumber("12800138000"));
        assertFalse(Utils.isValidPhoneNumber("138001380001"));
        assertFalse(Utils.isValidPhoneNumber(null));

        // fromJson fills IAPPayOptions by field name, and extra keeps its nested object so it can
        // be parsed back.
        IAPPayOptions options = Utils.fromJson("{\"product\":\"p\",\"amount\":2,\"extra\":{\"a\":[1]}}", IAPPayOptions.class);
        assertEquals(2, options.amount);
        assertEquals(1, new JSONObject(options.extra.toString()).getJSONArray("a").getInt(0));
        assertEquals("{\"a\":1}", Utils.toJson(new JSONObject().put("a", 1)));
    }

    @Test
    public void httpGetPostAndDownload() throws Exception {
        Received text = new Received();
        // A full URL and a bare path both reach the server. The string listener gets the body as
        // text, and the JSON listener gets it parsed, here with code 0.
        HTTPUtils.httpGet("https://api.example/default/product/getProductList", (HTTPUtils.StringRequestListener) text);
        assertTrue(((String) await(text)).contains("gold_60"));

        Received json = new Received();
        HTTPUtils.httpGet("/default/product/getProductList", (HTTPUtils.HttpListener) json);
        assertEquals(0, ((JSONObject) await(json)).getInt("code"));

        // A path the server does not know calls onFail, which sets failed.
        Received missing = new Received();
        HTTPUtils.httpPost("https://game.example/no/such/path", new JSONObject(), missing);
        await(missing);
        assertTrue(missing.failed);

        Received download = new Received();
        File dir = host.activity.getCacheDir();
        // downlaodFile saves the body under dir with the given name and reports the file. The
        // config body holds the product key.
        HTTPUtils.downlaodFile("https://cdn.example/default/extra/getNewConfigs", dir.getPath(), "config.json", download);
        String saved = new String(Files.readAllBytes(((File) await(download)).toPath()), StandardCharsets.UTF_8);
        assertTrue(saved.contains(GameServer.PRODUCT_KEY));

        // files from a server that names no charset are saved byte for byte
        byte[] everyByte = new byte[256];
        // The 256 bytes cover every value from 0 to 255, which a text decoding would not preserve.
        // saveText holds multibyte UTF-8 but is served as text/plain with no charset.
        for (int i = 0; i < everyByte.length; i++) {
            everyByte[i] = (byte) i;
        }
        byte[] saveText = "存档 v2".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, which is read back through getAddress. The
        // handler serves everyByte for .bin paths and saveText otherwise.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".bin") ? everyByte : saveText;
            exchange.getResponseHeaders().set("Content-Type", body == saveText ? "text/plain" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        // The rewriter now sends cdn.example to the local server. HostTest's stopHost clears it
        // when the test ends.
        HTTPUtils.UrlRewriter = url -> url.replace("https://cdn.example", "http://127.0.0.1:" + files.getAddress().getPort());
        try {
            for (String name : new String[]{"save.bin", "save.txt"}) {
                Received file = new Received();
                HTTPUtils.downlaodFile("https://cdn.example/" + name, dir.getPath(), name, file);
                assertArrayEquals(name.endsWith(".bin") ? everyByte : saveText, Files.readAllBytes(((File) await(file)).toPath()));
            }
        } finally {
            // stop(0) frees the port at once, even when an assertion above has failed.
            files.stop(0);
        }
    }

    @Test
    public void gameConfigFieldsAndOtherKeys() {
        AtomicReference<Boolean> fetched = new AtomicReference<>(false);
        // The runnable fires once the config is in place, so the fields are read only after it.
        GTConfig.fetchGameConfig(() -> fetched.set(true));
        host.await(fetched::get);
        assertEquals(GameServer.ANALYTICS_APP_ID, GTConfig.GameParamsConfig.ShushuAppId);
        assertEquals(GameServer.PRODUCT_KEY, GTConfig.GameParamsConfig.ProductKey);
        assertEquals(1, GTConfig.GameParamsConfig.EnableGEDryRunPayEvent);
        // Keys without a field of their own are still readable by name, and an unknown key gives
        // null.
        assertEquals("400-000-0000", GTConfig.GameParamsConfig.getStringForKey("CustomerService"));
        assertNull(GTConfig.GameParamsConfig.getStringForKey("NoSuchKey"));
    }
}
