package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dordero.app.AppTestCase;
import com.dordero.orbitframework.R;

import org.junit.Test;

/**
 * The main screen: its sidebar, back and exit.
 */
public class MainActivityTest extends AppTestCase {

    private static void tapSidebar(MainActivity main, String tag) {
        main.findViewById(R.id.nav_view).findViewWithTag(tag).performClick();
        idle();
    }

    @Test
    public void sidebarSwitchesModulesAndBackTwiceExits() throws Exception {
        MainActivity main = startSignedIn();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_page).getVisibility());

        tapSidebar(main, "Notification");
        assertEquals("Notification", main.getCurrentModuleName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_page).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_page).getVisibility());
        assertTrue(main.findViewById(R.id.nav_view).findViewWithTag("Notification").isSelected());
        assertFalse(main.findViewById(R.id.nav_view).findViewWithTag("Home").isSelected());

        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
