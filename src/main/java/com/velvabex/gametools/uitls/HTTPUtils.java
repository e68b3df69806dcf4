/*
 * Sends HTTP requests through one shared Volley RequestQueue and reports the outcome to small
 * listener interfaces. init must run first to build the queue, whose HurlStack passes every URL
 * through the UrlRewriter field at the moment each request opens. Failures reach onFail as a
 * JSONObject holding the Volley message under errMsg; the string-body POST also accepts
 * AES-encrypted answers and decrypts them with GTUser.AESKEY. The appid header is read from
 * GTStorage under INTERNAL_STORAGE_APPID, so that store must be initialised before any appid
 * request.
 */
package com.velvabex.gametools.uitls;

import android.app.Application;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.velvabex.gametools.storage.GTStorage;
import com.velvabex.gametools.user.GTUser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPUtils {
    /**
     * Chooses which base URL getUrl prefixes; it is read on each getUrl call, so changing it
     * affects only later requests.
     */
    public static boolean EnableDebugURL = false;
    private static String BaseURL = "https://game.gamehost.example";
    private static String TestBaseURL = "https://testgame.gamehost.example";

    /**
     * Delivers the raw body as a string. Unlike the JSON GET, the URL is not passed through
     * getUrl, and the queue must already exist.
     */
    public static void httpGet(String url, final StringRequestListener listener) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            listener.onSuccess(response);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // When the error has no message, put with null leaves errMsg absent, so
                        // onFail can receive an empty object; the same holds for every errMsg
                        // below.
                        jsonObject.put("errMsg", error.getMessage());
                    } catch (JSONException e) {
                        e.printStackTrace(System.out);
                    }
                    listener.onFail(jsonObject);
                }
            }
        });
        requestQueue.add(request);
    }


    /**
     * Built by init. The POST helpers return without a callback while it is null, while the GET
     * and download helpers use it unchecked.
     */
    protected static RequestQueue requestQueue;

    /**
     * Maps each request's URL before it is opened, read at that moment; null leaves URLs as they
     * are. A host sets it to reach its own server, a test server say.
     */
    public static HurlStack.UrlRewriter UrlRewriter;

    public static synchronized void init(Application application) {
        // The lambda reads UrlRewriter per request, so assigning the field after init still takes
        // effect.
        requestQueue = Volley.newRequestQueue(application, new HurlStack(url -> UrlRewriter == null ? url : UrlRewriter.rewriteUrl(url)));
    }

    public static synchronized RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Sends no extra headers, so the request carries no appid.
     */
    public static void httpPost(String url, JSONObject data, HttpListener listener) {
        httpPost(url, data, null, listener);
    }

    /**
     * Adds the stored appid as an extra header to a JSON POST.
     */
    public static void httpPostWithAppid(String url, JSONObject data, HttpListener listener) {
        Map<String, String> header = new HashMap<>();
        // Read from storage on every call, so a later change to the stored appid applies to the
        // next request.
        header.put("appid", getAppId());
        httpPost(url, data, header, listener);
    }

    public static void httpGet(String url, final HttpListener listener) {
        httpGet(url, null, listener);
    }

    public static void httpGet(String url, final Map<String, String> extraHeader, final HttpListener listener) {
        // Anything not starting with "http" counts as a path: "user/info" becomes the base URL
        // plus "/user/info".
        if (!url.startsWith("http")) {
            url = getUrl(url);
        }
        // The (JSONObject) cast picks the constructor overload, and the null means no request
        // body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                response -> {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }, error -> {
            if (listener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errMsg", error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                listener.onFail(jsonObject);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's own headers and forces a JSON Content-Type. The extra
                // headers go in last, so a caller's entry with the same name wins.
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("Content-Type", "application/json");
                if (extraHeader != null) {
                    for (String key : extraHeader.keySet()) {
                        headers.put(key, extraHeader.get(key));
                    }
                }
                return headers;
            }
        };
        requestQueue.add(request);
    }

    public static void httpPost(String url, final JSONObject data,
                                final Map<String, String> extraHeader,
                                final HttpListener listener) {
        // Without init the request is dropped and the listener is never called.
        if (requestQueue == null) {
            return;
        }
        // A null data object sends the POST with no body.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, data,
                response -> {
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }, error -> {
            if (listener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errMsg", error.getMessage());
                } catch (JSONException e) {
                    e.printStackTrace(System.out);
                }
                listener.onFail(jsonObject);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>(super.getHeaders());
                headers.put("Content-Type", "application/json");
                if (extraHeader != null) {
                    for (String key : extraHeader.keySet()) {
                        headers.put(key, extraHeader.get(key));
                    }
                }
                return headers;
            }
        };
        requestQueue.add(request);
    }

    public static void httpPostWithAppid(String url, final JSONObject data, boolean emptyJson, HttpListener listener) {
        if (emptyJson) {
            // The string route serialises data, adds appid itself and accepts an encrypted answer;
            // null data sends no body.
            httpPost(url, data == null ? null : data.toString(), listener);
        } else {
            Map<String, String> header = new HashMap<>();
            // With emptyJson false the JSON route is taken, with appid passed in the extra
            // headers.
            header.put("appid", getAppId());
            httpPost(url, data, header, listener);
        }
    }

    /**
     * Posts text with the appid header. The answer may be plain JSON or AES text under
     * GTUser.AESKEY.
     */
    public static void httpPost(String url, final String body, HttpListener listener) {
        if (requestQueue == null) {
            return;
        }
        StringRequest request = new StringRequest(StringRequest.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (listener != null) {
                            try {
                            // 响应可能是明文 JSON，也可能是 AES 加密后的内容
                            if (response.startsWith("{") && response.endsWith("}")) {
                                listener.onSuccess(new JSONObject(response));
                            } else {
                                    listener.onSuccess(new JSONObject(AESUtil.decrypt(response, GTUser.AESKEY)));
                                }
                            } catch (Exception e) {
                                e.printStackTrace(System.out);
                                Logger.d("HTTP", e.getMessage());
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("errMsg", "decrypt fail");
                                } catch (JSONException ex) {
                                    ex.printStackTrace(System.out);
                                }
                                listener.onFail(jsonObject);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (listener != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("errMsg", error.getMessage());
                            } catch (JSONException e) {
                                e.printStackTrace(System.out);
                            }
                            listener.onFail(jsonObject);
                        }
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // A null body sends the POST with no content.
                    return body == null ? null : body.getBytes("utf-8");
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                // A fresh map instead of super's headers. This overload always sends appid, as the
                // empty string when none is stored.
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                headers.put("appid", getAppId());
                return headers;
            }
        };
        requestQueue.add(request);
    }

    private static String getAppId() {
        return GTStorage.getStorage("INTERNAL_STORAGE_APPID", "");
    }

    /**
     * Callback for the raw-string GET: onSuccess gets the body text, onFail the errMsg object.
     */
    public interface StringRequestListener {
        void onSuccess(String result);

        void onFail(JSONObject result);
    }

    /**
     * Callback for the JSON requests. In the string POST, onFail also fires when the answer cannot
     * be parsed or decrypted.
     */
    public interface HttpListener {
        void onSuccess(JSONObject result);

        void onFail(JSONObject result);
    }

    public interface DownloadListener {
        void onSuccess(String path, String name);

        void onFail(JSONObject result);
    }

    /**
     * Fetches url and writes the body to the file name inside directory path, replacing any
     * existing file. The whole body is held in memory first.
     */
    public static void downlaodFile(String url, final String path, final String name, final DownloadListener listener) {
        StringRequest request = new StringRequest(StringRequest.Method.GET, url,
                response -> {
                    // If path does not exist or is not writable, the constructor throws and onFail
                    // gets the IOException message.
                    try (FileOutputStream fos = new FileOutputStream(new File(path, name))) {
                        fos.write(response.getBytes(StandardCharsets.ISO_8859_1));
                        fos.close();
                        // onSuccess runs only after the bytes are written.
                        if (listener != null) {
                            listener.onSuccess(path, name);
                        }
                    } catch (IOException e) {
                        e.printStackTrace(System.out);
                        if (listener != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("errMsg", e.getMessage());
                            } catch (JSONException ex) {
                                ex.printStackTrace(System.out);
                            }
                            listener.onFail(jsonObject);
                        }
                    }
                }, error -> {
            error.printStackTrace(System.out);
            if (listener != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("errMsg", error.getMessage());
                } catch (JSONException ex) {
                    ex.printStackTrace(System.out);
                }
                listener.onFail(jsonObject);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // ISO-8859-1 maps each byte to one char and back, whatever the Content-Type, so
                // the file gets the bytes as the server sent them.
                return Response.success(new String(response.data, StandardCharsets.ISO_8859_1),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        requestQueue.add(request);
    }

    /**
     * Adds a leading slash when missing, so "api/x" and "/api/x" both become the base URL plus
     * "/api/x".
     */
    public static String getUrl(String url) {
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        return (EnableDebugURL ? TestBaseURL : BaseURL) + url;
    }

}
