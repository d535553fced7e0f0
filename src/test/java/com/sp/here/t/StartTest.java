package com.sp.here.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.android.AppCc;
import com.sp.here.AppTestBase;
import com.sp.here.R;
import com.sp.here.t.user.LoginT;

import java.security.Permission;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start: privacy consent on a first run, then login, or the tabs with a stored login. */
public class StartTest extends AppTestBase {

    private Intent startAndWait(SplashT splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunAgreeingOpensLoginAndStoresTheDictionaries() throws Exception {
        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());

        consent.findViewById(R.id.custom_dialog_positive_btn).performClick();
        Intent next = startAndWait(splash);
        assertEquals(LoginT.class.getName(), next.getComponent().getClassName());
        assertFalse(AppCc.getSp("SP_JURISDICTION_AGREEMENT", true));
        waitFor(() -> AppCc.getSp("SP_APP_DICT_AXLENUMBER", "").length() > 0);
        JSONArray truckTypes = new JSONArray(AppCc.getSp("SP_APP_DICT", ""));
        assertEquals("TruckType", truckTypes.getJSONObject(0).getString("Code"));
    }

    @Test
    public void refusingEndsTheApp() {
        Robolectric.buildActivity(SplashT.class).setup();
        Dialog consent = ShadowDialog.getLatestDialog();
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            consent.findViewById(R.id.custom_dialog_negative_btn).performClick();
            throw new AssertionError("the app did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
    }

    @Test
    public void aStoredLoginOpensTheTabs() throws Exception {
        AppCc.setSp("SP_JURISDICTION_AGREEMENT", false);
        loginSeedDriver();
        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        Intent next = startAndWait(splash);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
