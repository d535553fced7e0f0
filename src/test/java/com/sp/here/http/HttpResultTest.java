package com.sp.here.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

public class HttpResultTest {

    @Test
    public void successCarriesDataOrTheWholeObject() {
        HttpResult withData = HttpResult.createWith("{\"RetCode\":0,\"RetMsg\":\"ok\",\"Data\":{\"Token\":\"t\"}}");
        assertTrue(withData.isSuccess());
        assertEquals("{\"Token\":\"t\"}", withData.payload);

        HttpResult noData = HttpResult.createWith("{\"RetCode\":0,\"RetMsg\":\"ok\",\"Data\":\"\"}");
        assertTrue(noData.payload instanceof JSONObject);
        assertEquals("ok", ((JSONObject) noData.payload).optString("RetMsg"));
    }

    @Test
    public void failureKeepsTheMessageAndOnlyCode120KeepsData() {
        HttpResult failed = HttpResult.createWith("{\"RetCode\":1,\"RetMsg\":\"用户名或密码错误\",\"Data\":\"x\"}");
        assertFalse(failed.isSuccess());
        assertNull(failed.payload);
        assertEquals("用户名或密码错误", failed.returnMsg);

        HttpResult code120 = HttpResult.createWith("{\"RetCode\":120,\"RetMsg\":\"m\",\"Data\":\"kept\"}");
        assertFalse(code120.isSuccess());
        assertEquals("kept", code120.payload);
    }

    @Test
    public void blankOrBrokenBodyIsATimeout() {
        assertTrue(HttpResult.createWith("").isTimeout());
        assertTrue(HttpResult.createWith("<html>").isTimeout());
        assertNull(HttpResult.createWith(null).payload);
    }
}
