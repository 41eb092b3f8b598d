package com.dordero.app.view.fragments.sub.share;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dordero.app.AppTestCase;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.activities.ShareActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.model.IMCollection;
import com.dordero.orbitframework.modules.dataservice.CollectionService;
import com.dordero.orbitframework.widget.AvoidDoubleClickListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The ways of the share and trace screens, as the user goes: the share panel and its channel
 * menu, the toolbar actions, the rows of the lists, the screens and apps the app opens.
 */
public abstract class ShareTestCase extends AppTestCase {
    /** The showcase seeded for alice: an e-mail share of the brochure to Dr. Wang, with visits. */
    protected static final String SEEDED = "5f0000000000000000001301";

    /** Alice's seeded collection (the brochure), once the app has fetched it after signing in. */
    protected static IMCollection collection() throws Exception {
        CollectionService service = new CollectionService();
        try {
            waitFor(() -> service.findAll().size() > 0);
            return service.findAll().get(0);
        } finally {
            service.close();
        }
    }

    /** Opens the share panel for what the menus share (a collection, an item, a list of items). */
    protected static ShareActivity share(MainActivity main, Object what) throws Exception {
        ShareActivity.share(main, what);
        return open(ShareActivity.class);
    }

    /** Picks a channel from the panel's channel menu. */
    protected static void channel(ShareActivity share, int title) throws Exception {
        // A second tap within a second counts as a double tap.
        later(AvoidDoubleClickListener.MIN_CLICK_DELAY_TIME);
        click(share, R.id.select);
        choose(title);
    }

    /** The toolbar's send button. */
    protected static void send(ShareActivity share) {
        ((Toolbar) share.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.send, 0);
        idle();
    }

    /** A toolbar action of a screen. */
    protected static void menu(View screen, int item) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The showcases on the server. */
    protected static JSONArray showcases() throws Exception {
        return server.data().getJSONArray("showcases");
    }

    /** The share just made: the showcase the server added after the seeded one. */
    protected static JSONObject newShowcase() throws Exception {
        waitFor(() -> showcases().length() > 1);
        return showcases().getJSONObject(showcases().length() - 1);
    }

    protected static JSONObject seeded() throws Exception {
        return showcases().getJSONObject(0);
    }

    /** The address at which recipients open a showcase. */
    protected static String url(JSONObject showcase) throws Exception {
        return "https://share.showcase.example/" + showcase.getString("_id");
    }

    /** Makes the phone have an app installed (WeChat, Twitter). */
    protected static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The next screen the app opened that matches, skipping others (a coach mark). */
    protected static Intent started(Predicate<Intent> which) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(app()).getNextStartedActivity(); i != null; i = shadowOf(app()).getNextStartedActivity()) {
                if (which.test(i)) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The next screen of this class the app opened, set up, with the lifecycle in the test's hands. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> screen) throws Exception {
        Intent intent = started(i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()));
        return Robolectric.buildActivity(screen, intent).setup();
    }

    protected static <T extends Activity> T open(Class<T> screen) throws Exception {
        return controller(screen).get();
    }

    /** The view with this id that is on screen (hidden forms hold the same ids). */
    protected static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    protected static <T extends View> T shown(Activity activity, int id) {
        T view = shown(activity.getWindow().getDecorView(), id);
        assertNotNull("nothing shown with id " + id, view);
        return view;
    }

    /** The shown text view that contains the text, or null. */
    protected static TextView text(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static boolean shows(View root, String text) {
        return text(root, text) != null;
    }

    /** Taps the row that shows the text. */
    protected static void tap(View root, String text) {
        View view = text(root, text);
        assertNotNull("not shown: " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    /** Chooses an entry of the popup menu on screen. */
    protected static void choose(int title) throws Exception {
        String name = app().getString(title);
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        String[] roots = (String[]) global.getClass().getMethod("getViewRootNames").invoke(global);
        for (String root : roots) {
            View view = (View) global.getClass().getMethod("getRootView", String.class).invoke(global, root);
            AbsListView list = list(view);
            ListAdapter adapter = list != null ? list.getAdapter() : null;
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (name.equals(String.valueOf(adapter.getItem(i)))) {
                    list.performItemClick(null, i, adapter.getItemId(i));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no menu entry " + name);
    }

    /** Lets the app's delayed steps come due. */
    protected static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** True when the app's hint says this; the panel's labels may hold the same words. */
    protected static boolean hinted(Activity screen, int message) {
        TextView hint = screen.getWindow().getDecorView().findViewById(com.nispok.snackbar.R.id.sb__text);
        return hint != null && text(message).equals(hint.getText().toString());
    }

    protected static String text(int id) {
        return app().getString(id);
    }
}
