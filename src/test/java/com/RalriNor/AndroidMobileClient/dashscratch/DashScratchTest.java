package com.RalriNor.AndroidMobileClient.dashscratch;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class DashScratchTest {
    static int n;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInUserWithCar("dash" + (++n) + "@example.com");
        TestWorkManager.init(RuntimeEnvironment.getApplication());
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @Test
    public void fromStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, StartSplashScreenActivity.class);
        Activity shown = null;
        while (intent != null) {
            System.out.println("started: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            if (shown instanceof DashboardActivity) break;
            intent = AppTestSupport.nextStartedActivity(15_000);
        }
        run(6000);
        Intent next;
        while ((next = AppTestSupport.nextStartedActivity(100)) != null) System.out.println("then started: " + next);
        printTexts(shown.getWindow().getDecorView(), "");
        shot(shown, "dash");
    }

    static void shot(Activity a, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        java.io.File out = new java.io.File("/tmp/dashshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(out)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os);
        }
    }

    /** Lets ms of app time pass (delayed messages run) while background threads work in real time. */
    static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(15);
        }
    }

    static void printTexts(View view, String ind) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? safeName(view) : "";
        System.out.println(ind + view.getClass().getSimpleName() + " " + id + (view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : ""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i), ind + " ");
        }
    }

    static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }
}
