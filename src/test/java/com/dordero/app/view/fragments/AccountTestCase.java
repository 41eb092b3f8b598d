package com.dordero.app.view.fragments;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import com.dordero.app.AppTestCase;
import com.dordero.app.view.activities.AppInitActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;


/**
 * The way to the account screen and its sub-screens, as the user goes: the sidebar, the rows, the
 * toolbar action.
 */
public abstract class AccountTestCase extends AppTestCase {
    protected static final String CAROL = "carol@globex.example";

    /** Signs in as another seeded user, who lands on the main screen. */
    protected static MainActivity signedInAs(String account) throws Exception {
        signInByPassword(account, PASSWORD);
        next(AppInitActivity.class);
        return next(MainActivity.class);
    }

    /** Opens the account screen from the sidebar, once the app's start-up sync is done. */
    protected static void openAccount(MainActivity main) throws Exception {
        settle();
        main.findViewById(R.id.nav_view).findViewWithTag(MainActivity.ModuleName.Account).performClick();
        idle();
    }

    /** Taps a row of the account screen: the sub-screen it opened. */
    protected static Fragment open(MainActivity main, int row) {
        click(main, row);
        return main.getCurrentFragment(MainActivity.ModuleName.Account);
    }

    protected static View view(Fragment screen, int id) {
        View view = screen.getView().findViewById(id);
        assertTrue("no view " + id, view != null);
        return view;
    }

    protected static void type(Fragment screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /** The toolbar action of a sub-screen (edit, save, done, share). */
    protected static void menu(Fragment screen) {
        idle();
        Menu menu = ((Toolbar) view(screen, R.id.toolbar)).getMenu();
        assertTrue("no action shown", menu.findItem(R.id.normal_menu).isVisible());
        menu.performIdentifierAction(R.id.normal_menu, 0);
        idle();
    }

    /** Lets the app's delayed steps come due. */
    protected static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    protected static String text(int id) {
        return app().getString(id);
    }

    /** Ten quick taps on the version in About unlock the developer rows. */
    protected static void unlockDevMode(MainActivity main) {
        Fragment about = open(main, R.id.account_about);
        for (int i = 0; i < 10; i++) {
            view(about, R.id.version_layout).performClick();
        }
        idle();
        main.backToHistory(MainActivity.ModuleName.Account);
        idle();
    }
}
