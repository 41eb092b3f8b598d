package com.dordero.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.dordero.app.modules.permission.Group;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.app.view.activities.LoginActivity;
import com.dordero.app.view.activities.MainActivity;
import com.dordero.orbitframework.R;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.cache.OrbitConfig;
import com.dordero.orbitframework.model.IMStatsLog;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;
import com.dordero.orbitframework.modules.dataservice.StatsLogServiceEx;
import com.dordero.orbitframework.modules.downloader.Downloader;
import com.dordero.orbitframework.toolkit.OKHttpTool;
import com.dordero.orbitframework.toolkit.ThreadPoolTool;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.Dispatcher;
import stubserver.Server;

/**
 * Base of the tests that run the app: the stand-in server on one loopback port for the whole run,
 * fresh for each test, and the settings that point the app at it. The device has room, is on
 * Wi-Fi, and the user allows what the app asks. The app's process-wide state is left behind by each test as a
 * new process would find it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final String ALICE = "alice@acme.example";
    protected static final String PASSWORD = "orbit2024";

    protected static Server server;
    private static int port;

    @BeforeClass
    public static void pointAppAtServer() throws Exception {
        if (server == null) {
            server = Server.start(port);
            port = server.port();
        }
        // Read by the application when Robolectric creates it for each test.
        System.setProperty("orbit.api", server.apiBase());
        System.setProperty("orbit.protocol", server.tenantProtocol());
        System.setProperty("orbit.second_domain", "");
    }

    @Before
    public void freshServerAndDevice() throws Exception {
        server.stop();
        server = Server.start(port);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void endProcess() throws Exception {
        OrbitFrameworkImpl.getFramework().stop();
        // Work the app left running would reach the next test's server with this test's token.
        settle();
        OrbitCache.token = null;
        OrbitCache.personalInfo = null;
        OrbitCache.teamInfo = null;
        GroupControl.getInstance().setCurrentGroup(Group.Paying);
        // Screens of this test stay registered with the default bus; the next test gets a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // A new process starts with an empty download queue, neither paused nor busy.
        Field downloader = Downloader.class.getDeclaredField("mInstance");
        downloader.setAccessible(true);
        downloader.set(null, null);
        // The Realm stand-in keeps its stores for the life of the process.
        Field stores = Class.forName("io.realm.RealmStore").getDeclaredField("STORES");
        stores.setAccessible(true);
        ((java.util.Map<?, ?>) stores.get(null)).clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs what the app posted to the main thread, as Android would while the test waits.
     */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the main thread run until the condition holds, while the app's background work and
     * the server answer; fails after 20 s.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the app's background work and requests are done.
     */
    protected static void settle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolTool.getInstance().getDefaultExecutor();
        Field busThreads = EventBusBuilder.class.getDeclaredField("DEFAULT_EXECUTOR_SERVICE");
        busThreads.setAccessible(true);
        final ThreadPoolExecutor bus = (ThreadPoolExecutor) busThreads.get(null);
        final Dispatcher http = OKHttpTool.getInstance().getHttpClient().dispatcher();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && bus.getActiveCount() == 0
                        && http.runningCallsCount() == 0;
            }
        });
    }

    /**
     * Opens the screen the app started next, which must be of the given class.
     */
    protected static <T extends Activity> T next(Class<T> screen) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(app()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertTrue("started " + started[0].getComponent(),
                started[0].getComponent().getClassName().equals(screen.getName()));
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The server's record of the member with this e-mail address. */
    protected static JSONObject member(String email) throws Exception {
        JSONArray members = server.data().getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (email.equals(members.getJSONObject(i).optString("email"))) {
                return members.getJSONObject(i);
            }
        }
        throw new AssertionError("no member " + email);
    }

    /** The first list shown within the view, or null: a menu's entries. */
    protected static AbsListView list(View view) {
        if (view instanceof AbsListView && view.isShown()) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * True when some view of the screen's window shows this text.
     */
    /** True when an event of this action and label is kept to send, or has reached the server. */
    protected static boolean recorded(String action, String label) throws Exception {
        List<String> events = new ArrayList<>();
        for (IMStatsLog log : new StatsLogServiceEx().findAll()) {
            events.add(log.toString());
        }
        JSONArray sent = server.data().getJSONArray("stats");
        for (int i = 0; i < sent.length(); i++) {
            events.add(sent.getJSONObject(i).toString());
        }
        for (String event : events) {
            JSONObject json = new JSONObject(event);
            if (action.equals(json.optString("event_action")) && label.equals(json.optString("event_label"))) {
                return true;
            }
        }
        return false;
    }

    protected static boolean shows(Activity activity, String text) {
        return contains(activity.getWindow().getDecorView(), text);
    }

    protected static boolean contains(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = (EditText) activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
        userPause();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        userPause();
    }

    /**
     * A second passes, as between a user's taps: the screen is laid out and a next tap counts.
     */
    protected static void userPause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Signs in by password on the login screen, as a returning user does.
     */
    protected static LoginActivity signInByPassword(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.other_login);
        type(login, R.id.email_phone, account);
        type(login, R.id.password, password);
        click(login, R.id.start);
        return login;
    }

    /**
     * Alice signs in and the app initialises her data: the main screen she lands on.
     */
    protected static MainActivity startSignedIn() throws Exception {
        // The coach marks are skipped, as their "skip all" does, unless a test is about them.
        OrbitConfig.setBoolen("SkipHint", true);
        signInByPassword(ALICE, PASSWORD);
        next(com.dordero.app.view.activities.AppInitActivity.class);
        return next(MainActivity.class);
    }
}
