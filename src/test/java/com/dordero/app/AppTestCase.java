package com.dordero.app;

import com.dordero.app.modules.permission.Group;
import com.dordero.app.modules.permission.GroupControl;
import com.dordero.orbitframework.cache.OrbitCache;
import com.dordero.orbitframework.impl.OrbitFrameworkImpl;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import stubserver.Server;

/**
 * Base of the tests that run the app: the stand-in server on one loopback port for the whole run,
 * fresh for each test, and the settings that point the app at it. The app's process-wide state
 * is left behind by each test as a new process would find it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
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
    public void freshServer() throws Exception {
        server.stop();
        server = Server.start(port);
    }

    @After
    public void endProcess() throws Exception {
        OrbitFrameworkImpl.getFramework().stop();
        OrbitCache.token = null;
        OrbitCache.personalInfo = null;
        OrbitCache.teamInfo = null;
        GroupControl.getInstance().setCurrentGroup(Group.Paying);
        // Screens of this test stay registered with the default bus; the next test gets a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /**
     * Runs what the app posted to the main thread, as Android would while the test waits.
     */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
