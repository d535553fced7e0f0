package com.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import com.sp.here.AppTestBase;
import com.sp.here.http.HttpResult;

import org.junit.Test;
import org.robolectric.Robolectric;

/** AppT's task flow: doTask runs off the UI thread, taskDone on it, and an exception gives a null result. */
public class AppTTaskTest extends AppTestBase {

    public static class Probe extends AppT {
        volatile Thread worker;
        Thread doneOn;
        HttpResult done;
        int doneId;

        @Override
        public HttpResult doTask(int id, Object... args) throws Exception {
            worker = Thread.currentThread();
            if (id == 2) {
                throw new IllegalStateException("boom");
            }
            return HttpResult.createWith("{\"RetCode\":0,\"Data\":\"d" + id + "\"}");
        }

        @Override
        public void taskDone(int id, HttpResult result) {
            doneOn = Thread.currentThread();
            doneId = id;
            done = result;
        }
    }

    @Test
    public void taskRunsInTheBackgroundAndReportsOnTheMainThread() {
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        probe.doTask(1);
        waitFor(() -> probe.doneId == 1);
        assertNotSame(Looper.getMainLooper().getThread(), probe.worker);
        assertSame(Looper.getMainLooper().getThread(), probe.doneOn);
        assertEquals("d1", probe.done.payload);

        probe.doTask(2);
        waitFor(() -> probe.doneId == 2);
        assertNull(probe.done);
    }
}
