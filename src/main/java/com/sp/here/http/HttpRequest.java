package com.sp.here.http;

import android.util.Base64;

import com.android.AppCc;
import com.android.util.ALog;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步 Http 请求 (the base of HttpService). Every method blocks the calling worker thread and returns
 * the response body, or "" when there is no 2xx answer (HttpResult.createWith reads "" as a
 * timeout). Requests are built by OkHttpRequest's getGetRequest/getPostRequest and run with OkHttp.
 * Relative paths go to the setting "api_base"; full urls go out as they are, or, when the setting
 * "api_redirect" is set, as api_redirect + "host/path?query".
 */
public class HttpRequest {

    private final static int TIME_OUT = 20;
    private final static String DEFAULT_API_BASE = "http://api.example/app/";

    private static final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();

    /**
     * 接口请求: path is relative to the API base.
     *
     * @param post        false: GET with the params in the query; true: POST
     * @param hasToken    adds the header "Token"
     * @param getParams   with post: true puts the params in the query, false sends the value as a
     *                    JSON body. A File value makes a POST multipart.
     */
    public static String request(String path, boolean post, Map<String, Object> params, boolean hasToken, boolean getParams) {
        return send(AppCc.getSp("api_base", DEFAULT_API_BASE) + path, post, params, hasToken, getParams);
    }

    /**
     * 带签名的请求 (the verification-code sends): adds "timestamp" (ms) and "sign", the lower-case
     * MD5 hex of the params sorted by key as "k1=v1&k2=v2&...&timestamp=ts" (UTF-8), then sends it
     * as request does.
     */
    public static String requestMd5(String path, boolean post, Map<String, Object> params, boolean hasToken, boolean getParams) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<>(params).entrySet()) {
            plain.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        plain.append("timestamp=").append(timestamp);
        params.put("timestamp", timestamp);
        params.put("sign", md5(plain.toString()));
        return request(path, post, params, hasToken, getParams);
    }

    /**
     * 第三方接口请求: url is a full address of another host and is not put under the API base.
     */
    public static String requestUnlike(String url, boolean post, Map<String, Object> params, boolean hasToken, boolean getParams) {
        return send(redirect(url), post, params, hasToken, getParams);
    }

    /**
     * 百度AI (人脸) 接口请求, e.g. the OAuth access token: a full url, sent as requestUnlike does.
     */
    public static String requestFace(String url, boolean post, Map<String, Object> params, boolean hasToken, boolean getParams) {
        return requestUnlike(url, post, params, hasToken, getParams);
    }

    /**
     * 百度身份证识别: POST form id_card_side=side ("front"/"back") &image=base64 to the OCR idcard
     * url with the access token in the query.
     */
    public static String idcard(File image, String side, String accessToken) {
        try {
            RequestBody body = new FormBody.Builder()
                    .add("id_card_side", side)
                    .add("image", base64(image))
                    .build();
            return execute(new Request.Builder()
                    .url(redirect("https://aip.baidubce.com/rest/2.0/ocr/v1/idcard?access_token=" + accessToken))
                    .post(body).build());
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 百度人脸比对: POST the two images as a JSON array of {image: base64, image_type: "BASE64"} to
     * the face match url. HttpService.faceCompare calls the 3rd argument typeFlag, but its caller
     * passes the access token from initAccessTokenWithAkSk there, so it goes in the query as
     * access_token.
     */
    public static String match(File image1, File image2, String accessToken) {
        try {
            JSONArray images = new JSONArray();
            images.put(new JSONObject().put("image", base64(image1)).put("image_type", "BASE64"));
            images.put(new JSONObject().put("image", base64(image2)).put("image_type", "BASE64"));
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), images.toString());
            return execute(new Request.Builder()
                    .url(redirect("https://aip.baidubce.com/rest/2.0/face/v3/match?access_token=" + accessToken))
                    .post(body).build());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String send(String url, boolean post, Map<String, Object> params, boolean hasToken, boolean getParams) {
        try {
            Request request = post ? toOkRequest(OkHttpRequest.getPostRequest(url, params, hasToken, getParams))
                    : OkHttpRequest.getGetRequest(url, params, hasToken);
            return execute(request);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The Apache HttpPost from getPostRequest as an OkHttp POST: same uri and headers, and the
     * entity's bytes with its content type as the body (empty when it has no entity).
     */
    private static Request toOkRequest(HttpUriRequest httpRequest) throws IOException {
        Request.Builder builder = new Request.Builder().url(httpRequest.getURI().toString());
        for (Header header : httpRequest.getAllHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        HttpEntity entity = ((HttpEntityEnclosingRequest) httpRequest).getEntity();
        MediaType type = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (entity != null) {
            entity.writeTo(out);
            if (entity.getContentType() != null) {
                type = MediaType.parse(entity.getContentType().getValue());
            }
        }
        return builder.post(RequestBody.create(type, out.toByteArray())).build();
    }

    private static String execute(Request request) throws IOException {
        Response response = okHttpClient.newCall(request).execute();
        try {
            ALog.e(String.format("url:%s-----StatusCode:%d", request.url(), response.code()));
            return response.isSuccessful() ? response.body().string() : "";
        } finally {
            response.close();
        }
    }

    /**
     * scheme://host[:port]/path?query becomes api_redirect + host/path?query when "api_redirect"
     * is set; otherwise the url stays as it is.
     */
    private static String redirect(String url) {
        String redirect = AppCc.getSp("api_redirect", "");
        if (StringUtils.isBlank(redirect)) {
            return url;
        }
        String rest = StringUtils.substringAfter(url, "://");
        int slash = rest.indexOf('/');
        String host = slash < 0 ? rest : rest.substring(0, slash);
        String pathAndQuery = slash < 0 ? "" : rest.substring(slash);
        return redirect + StringUtils.substringBefore(host, ":") + pathAndQuery;
    }

    private static String base64(File file) throws IOException {
        return Base64.encodeToString(FileUtils.readFileToByteArray(file), Base64.NO_WRAP);
    }

    private static String md5(String plain) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new RuntimeException(e);
        }
    }
}
