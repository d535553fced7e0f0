package com.sp.here.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.AppCc;
import com.google.gson.JsonObject;
import com.sp.here.AppTestBase;
import com.sp.here.core.HttpService;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** HttpRequest's four request forms, each against the backend stand-in through HttpService. */
public class HttpRequestTest extends AppTestBase {

    @Test
    public void getSendsTheParamsInTheQuery() throws Exception {
        HttpResult ok = HttpService.login("13800000001", "123456");
        assertTrue(ok.returnMsg, ok.isSuccess());
        String token = new JSONObject((String) ok.payload).getString("Token");
        assertEquals("10001", server.store().userByToken(token).get("UserID").getAsString());

        HttpResult wrong = HttpService.login("13800000001", "654321");
        assertFalse(wrong.isSuccess());
        assertEquals("用户名或密码错误", wrong.returnMsg);
    }

    @Test
    public void okHttpRequestWaitsForTheBodyAndTakesNoParams() throws Exception {
        String signIn = AppCc.getSp("api_base", "") + "account/SignIn";
        Map<String, Object> params = new HashMap<>();
        params.put("mobileTel", "13800000001");
        params.put("passWord", "123456");
        assertTrue(HttpResult.createWith(OkHttpRequest.request(signIn, false, params, false, false)).isSuccess());
        assertEquals("", OkHttpRequest.request(signIn, true, params, false, false));
        assertFalse(HttpResult.createWith(OkHttpRequest.request(signIn, false, null, false, false)).isSuccess());
        assertEquals(signIn + "?", OkHttpRequest.getPostRequest(signIn, null, false, true).getURI().toString());
    }

    @Test
    public void postWithQueryAndTokenMarksAMessageRead() throws Exception {
        loginSeedDriver();
        assertTrue(HttpService.setRead("60002").isSuccess());
        JsonObject message = server.store().messages.stream()
                .filter(m -> m.get("ID").getAsString().equals("60002")).findFirst().get();
        assertTrue(message.get("IsRead").getAsBoolean());
    }

    @Test
    public void postJsonBodyUploadsTheTrace() throws Exception {
        loginSeedDriver();
        String content = "{\"userId\":\"10001\",\"traceInfos\":[{\"longitude\":120.1,\"latitude\":30.2,"
                + "\"address\":\"杭州\",\"time\":\"2026-12-16 08:00:00\"}]}";
        assertTrue(HttpService.uploadLocation(content).isSuccess());
        assertEquals(1, server.store().traces.size());
        assertEquals("杭州", server.store().traces.get(0).get("address").getAsString());
    }

    @Test
    public void multipartUploadsTheFile() throws Exception {
        loginSeedDriver();
        File picture = File.createTempFile("pic", ".jpg");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(picture.toPath(), bytes);
        HttpResult result = HttpService.uploadImg("avatar", picture);
        assertTrue(result.returnMsg, result.isSuccess());
        String cut = ((String) result.payload).substring(28);
        assertArrayEquals(bytes, server.store().files.get(cut));
    }
}
