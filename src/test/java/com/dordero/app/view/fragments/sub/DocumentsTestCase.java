package com.dordero.app.view.fragments.sub;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dordero.app.AppTestCase;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.app.view.fragments.main.CollectionFragment;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.BaseTool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * The ways to the documents screens, as the user goes: the sidebar, the tabs, the rows and their
 * menus, the toolbar actions and the dialogs they open; and the member's data on the server.
 */
public abstract class DocumentsTestCase extends AppTestCase {
    protected static final String COLLECTION = "For Dr. Wang";
    protected static final String COLLECTION_ID = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
    protected static final String BROCHURE = "Orbit X1 Brochure";

    /**
     * Opens the documents screen from the sidebar, on its Collection tab, once the app's start-up
     * sync is done.
     */
    protected static CollectionFragment openDocuments(MainActivity main) throws Exception {
        main.findViewById(R.id.nav_view).findViewWithTag(MainActivity.ModuleName.Document).performClick();
        settle();
        return fragment(main, CollectionFragment.class);
    }

    /** Picks a tab of the documents screen, and lets the pages slide to it as the screen draws. */
    protected static void tab(CollectionFragment documents, int position) throws Exception {
        settle();
        ((TabLayout) documents.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        View screen = documents.getActivity().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 2; frame++) {
            userPause();
            screen.draw(canvas);
        }
        idle();
    }

    /** The shown fragment of this class that the screen added last. */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        T found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = type.cast(fragment);
            }
        }
        assertNotNull("no " + type.getSimpleName(), found);
        return found;
    }

    /** Waits until a shown list row of the screen shows exactly this text: that row. */
    protected static View row(final FragmentActivity activity, final String text) throws Exception {
        final View[] found = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(activity.getWindow().getDecorView(), text);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Looks through the views on top first, and only at lists within the screen. */
    private static View find(View view, String text) {
        if (view instanceof RecyclerView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (holds(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        } else if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** True when a shown text of the view is exactly this text. */
    protected static boolean holds(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps a row, a moment after any earlier tap. */
    protected static void open(View row) {
        userPause();
        row.findViewById(R.id.body).performClick();
        idle();
    }

    /** Picks an item of a row's menu, a moment after any earlier tap. */
    protected static void menu(View row, int item) {
        userPause();
        row.findViewById(R.id.foot).performClick();
        idle();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue("no menu shown", popup != null && popup.isShowing());
        AbsListView list = list(popup.getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("the menu has no item " + item);
    }

    /** Picks a toolbar action of a screen. */
    protected static void action(Fragment screen, int item) {
        idle();
        Toolbar toolbar = (Toolbar) screen.getView().findViewById(R.id.toolbar);
        if (toolbar == null) {
            toolbar = (Toolbar) screen.getActivity().findViewById(R.id.toolbar);
        }
        assertTrue("no action " + item, toolbar.getMenu().findItem(item) != null && toolbar.getMenu().findItem(item).isVisible());
        toolbar.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** The dialog shown last. */
    protected static MaterialDialog dialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Types into the dialog's field and presses OK. */
    protected static void enter(String text) {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Presses OK on the dialog. */
    protected static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Puts the phone on a network of this type, or off the network for null. */
    protected static void network(Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** True when no dialog is showing. */
    protected static boolean noDialog() {
        return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
    }

    /** The bytes of a file the server serves. */
    protected static byte[] serverFile(String name) throws Exception {
        try (InputStream in = new URL(server.baseUrl() + "/files/" + name).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Where the app keeps its offline copy of a file the server serves. */
    protected static File offlineCopy(String name) {
        return Downloader.getInstance().getTargetFile(BaseTool.getHashString(server.baseUrl() + "/files/" + name));
    }

    /** Alice's collection of that name on the server, once it is there. */
    protected static JSONObject onServer(final String name) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                found[0] = serverCollection(name);
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits until the server's collection of that name holds this many items: its items. */
    protected static JSONArray itemsOnServer(final String name, final int count) throws Exception {
        final JSONArray[] items = new JSONArray[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject collection = serverCollection(name);
                items[0] = collection == null ? null : collection.getJSONArray("items");
                return items[0] != null && items[0].length() == count;
            }
        });
        return items[0];
    }

    /** Adds a collection of Alice's to the server, as another of her devices would. */
    protected static void collectionOnServer(String name) throws Exception {
        synchronized (server) {
            JSONObject any = server.data().getJSONArray("collections").getJSONObject(0);
            server.data().getJSONArray("collections").put(new JSONObject().put("_id", "c0ffee0000000000000000000000c0de")
                    .put("memberId", any.getString("memberId")).put("name", name).put("state", "synced")
                    .put("items", new JSONArray()).put("createdAt", any.getString("createdAt"))
                    .put("updatedAt", any.getString("updatedAt")));
        }
    }

    /** Puts a link into Alice's collection on the server, as another of her devices would. */
    protected static void linkOnServer(String collectionId, String title, String href) throws Exception {
        synchronized (server) {
            JSONArray collections = server.data().getJSONArray("collections");
            for (int i = 0; i < collections.length(); i++) {
                JSONObject collection = collections.getJSONObject(i);
                if (collectionId.equals(collection.getString("_id"))) {
                    collection.getJSONArray("items").put(new JSONObject().put("type", "link").put("title", title)
                            .put("href", href).put("createdAt", collection.getString("createdAt"))
                            .put("updatedAt", collection.getString("createdAt")));
                }
            }
        }
    }

    protected static JSONObject serverCollection(String name) throws Exception {
        synchronized (server) {
            JSONArray collections = server.data().getJSONArray("collections");
            for (int i = 0; i < collections.length(); i++) {
                if (name.equals(collections.getJSONObject(i).optString("name"))) {
                    return new JSONObject(collections.getJSONObject(i).toString());
                }
            }
        }
        return null;
    }
}
