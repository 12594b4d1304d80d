package com.RalriNor.AndroidMobileClient.mpscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MpScratchTest {
    RalriNorApp app;

    @Before
    public void setUp() throws Exception {
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void fromStart() throws Exception {
        TestWorkManager.init(app);
        JSONObject reg = AppTestSupport.signInUserWithCar("mp1@example.com");
        long t = System.currentTimeMillis();
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        DatabaseManager db = DatabaseManager.getInstance(app);
        AppTestSupport.waitFor(() -> !db.getAllCarsByUserId(reg.optInt("user_id")).isEmpty(), 10000);
        System.out.println("DASH cars " + db.getAllCarsByUserId(reg.getInt("user_id")).size() + " in " + (System.currentTimeMillis() - t));
        AppTestSupport.waitFor(() -> false, 3000);
        Intent n; while ((n = shadowOf(app).getNextStartedActivity()) != null) System.out.println("STARTED " + n);
    }
}
