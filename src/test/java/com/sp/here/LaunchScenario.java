package com.sp.here;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sp.here.t.SplashT;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test (surefire's default includes do not match the name): what a person sees from the launcher on a
 * first run, against the backend stand-in: the privacy dialog, login, then the main tabs. Each screen's view tree
 * is printed and a PNG of it written to target/launch/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScenario extends AppTestBase {

    @Test
    public void start() throws IOException {
        File outDir = new File(System.getProperty("launch.out", "target/launch"));
        outDir.mkdirs();
        System.out.println("== backend stand-in at " + server.apiBase());

        SplashT splash = Robolectric.buildActivity(SplashT.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        show("1-privacy", consent.getWindow().getDecorView(), outDir);
        consent.findViewById(R.id.custom_dialog_positive_btn).performClick();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Activity login = follow(splash);
        show("2-login", login.getWindow().getDecorView(), outDir);
        ((EditText) login.findViewById(R.id.login_username_et)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
        login.findViewById(R.id.login_submit_btn).performClick();

        Activity tabs = follow(login);
        waitFor(() -> App.getUserInfo().length() > 0);
        show("3-tabs", tabs.getWindow().getDecorView(), outDir);
        System.out.println("== screenshots in " + outDir.getAbsolutePath());
    }

    private static void show(String name, View root, File outDir) throws IOException {
        System.out.println("== " + name);
        dump(root, "");
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File(outDir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                dump(g.getChildAt(i), indent + "  ");
            }
        }
    }
}
