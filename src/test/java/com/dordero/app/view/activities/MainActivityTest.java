/*
 * Drives the main screen of a signed-in session through its sidebar, its back key and the inner
 * screens of a module, checking visibility, selection and finishing state after each step. Sidebar
 * rows are found by a view tag equal to the module name, so the tests pick modules with the same
 * strings that getCurrentModuleName returns. The cases cover a two-press exit, back closing an
 * inner screen before any quit prompt, and a guest being sent to the login screen instead of the
 * document module.
 */
package com.dordero.app.view.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.dordero.app.AppTestCase;
import com.dordero.app.modules.permission.Group;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.view.fragments.AboutFragment;
import com.dordero.orbitframework.R;

import org.junit.Test;

/**
 * The main screen: its sidebar, back and exit.
 */
public class MainActivityTest extends AppTestCase {

    /**
     * Looks up the row in the navigation view whose tag is the module name; an absent tag gives
     * null and the click throws. idle() is called after the click, so each caller asserts only
     * after that call.
     */
    private static void tapSidebar(MainActivity main, String tag) {
        main.findViewById(R.id.nav_view).findViewWithTag(tag).performClick();
        idle();
    }

    @Test
    public void sidebarSwitchesModulesAndBackTwiceExits() throws Exception {
        MainActivity main = startSignedIn();
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_page).getVisibility());

        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        idle();
        assertTrue(shows(main, "Alice Chen"));

        // Switching to Notification shows its page and hides the home page. It also moves the
        // selected state from the Home row to the Notification row.
        tapSidebar(main, "Notification");
        assertEquals("Notification", main.getCurrentModuleName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.notification_page).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_page).getVisibility());
        assertTrue(main.findViewById(R.id.nav_view).findViewWithTag("Notification").isSelected());
        assertFalse(main.findViewById(R.id.nav_view).findViewWithTag("Home").isSelected());

        // The first back press leaves the activity running, and the second one finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backClosesAModulesInnerScreenBeforeAskingToExit() throws Exception {
        MainActivity main = startSignedIn();
        tapSidebar(main, "Account");
        // startFragment pushes an inner screen onto the Account module, so the next back press has
        // something to pop before any exit prompt.
        main.startFragment("Account", new AboutFragment());
        idle();

        // This press pops the inner screen: canBack turns false, no quit message shows, and the
        // module is still Account. Only the following press shows the quit message, and that press
        // still does not finish.
        main.onBackPressed();
        idle();
        assertFalse(main.canBack("Account"));
        assertFalse(shows(main, main.getString(R.string.QUIT_MESSAGE)));
        assertEquals("Account", main.getCurrentModuleName());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertTrue(shows(main, main.getString(R.string.QUIT_MESSAGE)));
    }

    @Test
    public void aGuestIsAskedToSignInForDocuments() throws Exception {
        MainActivity main = startSignedIn();
        // The group is switched to Anonymous after sign-in, so the Document row refuses: the
        // module stays Home and the login screen opens.
        GroupControl.getInstance().setCurrentGroup(Group.Anonymous);
        tapSidebar(main, "Document");
        assertEquals("Home", main.getCurrentModuleName());
        // The default of true makes a missing isRegiste extra fail the check, rather than pass as
        // sign-in mode.
        assertFalse(next(LoginActivity.class).getIntent().getBooleanExtra("isRegiste", true));
    }
}
