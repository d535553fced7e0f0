package com.sp.here;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.android.AppCc;
import com.android.util.ActivityTaskManager;

import com.sp.here.fragment.OftenLeftFragment;
import com.sp.here.fragment.RouteLeftFragment;
import com.sp.here.mode.City;
import com.sp.here.t.SplashT;
import com.sp.here.t.TabMainActivity;

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import backend.FreightServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts a fresh backend stand-in for each test and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected FreightServer server;

    @Before
    public void startBackend() throws Exception {
        server = FreightServer.start();
        AppCc.setSp("api_base", server.apiBase());
        AppCc.setSp("api_redirect", server.redirectBase());
    }

    @After
    public void stopBackend() {
        settle();
        server.stop();
        // the app's process-wide state outlives a test: what a test left (open screens, the last location fix and
        // version answer, the city pickers' filters and positions) is gone for the next
        ActivityTaskManager.getInstance().closeAllActivity();
        App.aLocation = null;
        App.gVersion = null;
        AppCc.startCity = new City();
        AppCc.endCity = new City();
        AppCc.searchList.clear();
        // the screens a test opened are not destroyed here as the system would, so the pickers' shared left panes
        // would stay attached to them
        ReflectionHelpers.setStaticField(OftenLeftFragment.class, "leftFragment", null);
        ReflectionHelpers.setStaticField(RouteLeftFragment.class, "leftFragment", null);
        AppCc.sProPos = AppCc.sProPosition = AppCc.sCityPosition = AppCc.eProPos = AppCc.oftenProPos = AppCc.oftenProPosition = 0;
    }

    /** Logs the seed driver in through the app's own login call and stores the token as LoginT does. */
    protected String loginSeedDriver() throws Exception {
        String token = new org.json.JSONObject((String) com.sp.here.core.HttpService
                .login("13800000001", "123456").payload).getString("Token");
        AppCc.setSp("SP_LAST_LOGIN_USER_TOKEN", token);
        return token;
    }

    /** The program's start with a stored login: SplashT, then the main tabs it opens. */
    protected TabMainActivity startLoggedIn() throws Exception {
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        loginSeedDriver();
        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return (TabMainActivity) follow(splash);
    }

    /** Opens, as the system would, the screen that `from` started last (waiting for it to be started), and lets its first loads run. */
    protected static Activity follow(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The result that `finished` set reaches the screen that started it, as the system would hand it on. */
    protected static void returnTo(Activity starter, Activity finished) {
        shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle();
    }

    /** Background tasks (AsyncTask: the app's run one after another) and what they post back to the main thread have all run. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> serialIdle() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A task handed on to the pool is for a moment neither active nor queued there, but still the serial executor's. */
    protected static boolean serialIdle() {
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            return ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") == null;
        }
    }

    /** Runs the main looper until the condition holds: tasks and requests run on real background threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
