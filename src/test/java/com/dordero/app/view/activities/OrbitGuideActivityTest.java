/*
 * Walks a first start from the splash screen through the welcome screen into the three-page guide.
 * On the last page, each of the two buttons must start the login screen: the sign-up button with
 * isRegiste true, and the sign-in button with it false.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dordero.app.AppTestCase;
import com.dordero.orbitframework.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrbitGuideActivityTest extends AppTestCase {

    /**
     * A first start offers the tour; its last page opens the login screen to sign up or to sign
     * in.
     */
    @Test
    public void tourOfFirstStartEndsAtSignUpOrSignIn() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        click(next(WelcomeActivity.class), R.id.welcome_new);
        OrbitGuideActivity guide = next(OrbitGuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_container);
        assertEquals(3, pager.getAdapter().getCount());

        // The false argument jumps straight to the last of the three pages (index 2) without a
        // smooth scroll.
        pager.setCurrentItem(2, false);
        idle();
        click(guide, R.id.guide_new);
        Intent signUp = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signUp.getComponent().getClassName());
        // Each default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing.
        assertTrue(signUp.getBooleanExtra("isRegiste", false));

        click(guide, R.id.guide_login);
        Intent signIn = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertFalse(signIn.getBooleanExtra("isRegiste", true));
    }
}
