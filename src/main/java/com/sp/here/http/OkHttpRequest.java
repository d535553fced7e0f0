/*
 * Builds HTTP requests from a URL and a parameter map, and runs GET calls synchronously. request
 * builds a fresh OkHttp client with 20-second timeouts, takes its request from getGetRequest,
 * enqueues it and blocks on a latch until a callback fires, then returns the body text.
 * getPostRequest instead builds an Apache HttpPost as multipart, query-string or raw body,
 * depending on the map values and getParams, and returns it without sending it. Both builders log
 * every map entry and, when asked, add a Token header from App.getToken().
 */
package com.sp.here.http;

import com.android.util.ALog;
import com.sp.here.App;
import com.sp.here.core.SimpleMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class OkHttpRequest {

    private OkHttpClient.Builder okHttpBuilder;
    /**
     * Seconds allowed for each of connect, read and write; await itself has no limit, so a call
     * waits as long as these allow.
     */
    private final static int TIME_OUT = 20;

    /**
     * 发起get 请求
     *
     * @param skipRequest 是否跳过请求
     */
    public static String request(final String url, boolean skipRequest, Map<String, Object> map, boolean hastoken, boolean flag) {
        // A one-element array lets the callback write the body. enqueue runs the callback on
        // OkHttp's own thread, and the return waits for it; a skipped, failed or non-2xx request
        // gives an empty string.
        final String[] responseStr = {""};
        // Returns the empty string at once, before any client is built.
        if (skipRequest) {
            return responseStr[0];
        }
        // Counted down by both onFailure and onResponse, so await returns after either a reply or
        // a failure.
        final CountDownLatch done = new CountDownLatch(1);

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        Call call = okHttpClient.newCall(OkHttpRequest.getGetRequest(url, map, hastoken));
        //异步调用并设置回调函数
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ALog.e(String.format("url:%s-----StatusCode:%d",url,response.code()));
                try {
                    if (!response.isSuccessful()) {
                    } else {
                        responseStr[0] = response.body().string();
                    }
                } finally {
                    done.countDown();
                }

            }

        });

        try {
            // If the wait is interrupted, the stack trace is printed and the method returns
            // whatever responseStr holds then, which may still be the empty string.
            done.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return responseStr[0];
    }


    /**
     * 设置get请求
     */
    static Request getGetRequest(String url, Map<String, Object> map, boolean hasToken) {
        if (map != null) {
            ALog.e("->body start");

            for (String key : map.keySet()) {
                ALog.e("->key[" + key + "]" + " value [" + map.get(key) + "]");
            }

            ALog.e("->body end");
        } else {
            // A null map sends no parameters.
            map = Collections.emptyMap();
        }

        StringBuilder buffered = new StringBuilder(url + "?");

        for (String key : map.keySet()) {
            Object obj = map.get(key);
            // Only String values are URL-encoded as UTF-8; values of other types are appended
            // through their toString unchanged.
            if (obj instanceof String) {
                try {
                    obj = (obj == null ? "" : URLEncoder.encode(obj.toString(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            buffered.append(key);
            buffered.append("=");
            buffered.append(obj);
            buffered.append("&");
        }

        ALog.e("get url res::" + buffered.toString());
        // The Token header is added only in this branch, though both branches log the token.
        if (hasToken) {
            Request request = new Request.Builder().url(buffered.toString()).get()
                    .addHeader("Token", App.getToken()).build();
            ALog.e("Token", App.getToken());
            return request;
        } else {
            Request request = new Request.Builder().url(buffered.toString()).get()
                    .build();
            ALog.e("Token", App.getToken());
            return request;
        }
    }


    /**
     * 设置post 请求
     *
     * @param getParams 参数是否拼接在url上
     */
    static HttpUriRequest getPostRequest(String url, Map<String, Object> map, boolean hasToken, boolean getParams) {

        if (map != null) {

            ALog.e("->body start");

            for (String key : map.keySet()) {
                ALog.e("->key[" + key + "]" + " value [" + map.get(key) + "]");
            }

            ALog.e("->body end");
        } else {
            // A null map sends no parameters.
            map = Collections.emptyMap();
        }

        // A single File value switches the whole request to multipart.
        boolean haveFile = false;
        for (String s : map.keySet()) {
            Object object = map.get(s);
            if (object.getClass() == File.class) {
                haveFile = true;
                break;
            }
        }

        if (haveFile) {

            HttpPost httpPost = new HttpPost(url);

            // Files become file parts, and every other value is sent as its string form.
            SimpleMultipartEntity entity = new SimpleMultipartEntity();
            for (String key : map.keySet()) {
                Object object = map.get(key);
                if (object.getClass() == File.class) {
                    File file = (File) object;
                    entity.addPart(key, file);
                } else {
                    entity.addPart(key, object + "");
                }
            }

            if (hasToken) {
                httpPost.setHeader("Token", App.getToken());
                ALog.e("Token", App.getToken());
            }

            httpPost.setEntity(entity);
            return httpPost;
        } else {

            // Parameters go into the query string, encoded as in getGetRequest, and the post
            // carries no body.
            if (getParams) {
                StringBuilder buffered = new StringBuilder(url + "?");

                for (String key : map.keySet()) {
                    Object obj = map.get(key);
                    if (obj instanceof String) {
                        obj = (obj == null ? "" : obj);
                        try {
                            obj = URLEncoder.encode(obj.toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    buffered.append(key);
                    buffered.append("=");
                    buffered.append(obj);
                    buffered.append("&");
                }

                HttpPost httpPost = new HttpPost(buffered.toString());
                if (hasToken) {
                    httpPost.setHeader("Token", App.getToken());
                }
                return httpPost;
            } else {
                HttpPost httpPost = new HttpPost(url);
                if (map != null) {

                    // Each value replaces the previous entity, so the body is the string form of
                    // the last value in iteration order; a one-entry map sends that value as a
                    // JSON body.
                    for (String key : map.keySet()) {
                        Object value = map.get(key);
                        StringEntity uEntity;
                        try {
                            uEntity = new StringEntity(value.toString(),
                                    "utf-8");
                            uEntity.setContentType("application/json;encoding=utf-8");
                            httpPost.setEntity(uEntity);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (hasToken) {
                    httpPost.setHeader("Token", App.getToken());
                    ALog.e("Token", App.getToken());
                }

                return httpPost;
            }
        }
    }
}
