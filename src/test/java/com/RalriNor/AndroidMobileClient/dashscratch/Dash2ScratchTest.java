package com.RalriNor.AndroidMobileClient.dashscratch;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.view.widget.material.FloatingActionsMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class Dash2ScratchTest extends DashboardTestBase {

    @Test
    public void drawerAndFab() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        runFor(5000);
        Intent i;
        while ((i = nextStarted(50)) != null) System.out.println("PRE started " + i);
        DashScratchTest.shot(dashboard, "home");
        ((androidx.drawerlayout.widget.DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(dashboard.findViewById(R.id.list_slidermenu));
        runFor(500);
        DashScratchTest.shot(dashboard, "drawer");
        ListView list = dashboard.findViewById(R.id.list_slidermenu);
        for (int pos = 1; pos <= 6; pos++) {
            list.performItemClick(list.getChildAt(pos), pos, pos);
            runFor(500);
            System.out.println("DRAWER " + pos + " -> " + current() + " started " + nextStarted(100));
            DashScratchTest.shot(dashboard, "drawer" + pos);
        }
        list.performItemClick(list.getChildAt(1), 1, 1);
        runFor(500);
        FloatingActionsMenu menu = dashboard.findViewById(R.id.multiple_actions);
        System.out.println("FAB visible " + (menu.getVisibility() == View.VISIBLE));
        menu.getMenuIconView();
        for (int k = 0; k < menu.getChildCount(); k++) System.out.println("FAB child " + menu.getChildAt(k));
        // click main button
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        runFor(1000);
        System.out.println("FAB opened " + menu.isOpened());
        DashScratchTest.shot(dashboard, "fab");
        dashboard.findViewById(R.id.menu_refill).performClick();
        System.out.println("refill -> " + nextStarted(500));
    }
}
