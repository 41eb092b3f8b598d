package com.dordero.app.view.activities.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.ViewGroup;

import com.dordero.app.AppTestCase;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitConfig;

import org.junit.Test;

public class CoachMarkTest extends AppTestCase {

    /**
     * Opening the menu the first time lays the home tip over it, with a hole around each menu
     * row; "got it" closes it, and it doesn't come back.
     */
    @Test
    public void homeTipShowsOnceAndCloses() throws Exception {
        MainActivity main = startSignedIn();
        OrbitConfig.setBoolen("SkipHint", false);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        GuideHomeActivity tip = next(GuideHomeActivity.class);
        idle();
        assertEquals(1, ((ViewGroup) tip.findViewById(R.id.maskview)).getChildCount());

        click(tip, R.id.close);
        assertTrue(tip.isFinishing());
        backTo(main);
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * "Skip all" on the collections tip stops the tips still unseen (the menu's).
     */
    @Test
    public void skipAllStopsTheOtherTips() throws Exception {
        MainActivity main = startSignedIn();
        OrbitConfig.setBoolen("SkipHint", false);
        main.setChecked("Document");
        GuideCollectionActivity tip = next(GuideCollectionActivity.class);
        click(tip, R.id.skip);
        assertTrue(tip.isFinishing());
        assertTrue(OrbitConfig.getBoolen("SkipHint"));

        backTo(main);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * The screen below the closed tip comes back to the front (it was paused under it).
     */
    private static void backTo(Activity screen) {
        Instrumentation instrumentation = new Instrumentation();
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnResume(screen);
    }
}
