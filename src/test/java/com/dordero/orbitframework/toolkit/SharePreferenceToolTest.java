/*
 * Checks that OrbitConfig and SharePreferenceTool share one store: a value set through either is
 * read back through the other and through the application's own "orbit_config" preferences, delete
 * removes one key and clear removes all. Before each test, setup hands Robolectric's application
 * to ContextDelegate. Robolectric gives each test fresh preferences, so the test can start by
 * expecting that nothing is stored.
 */
package com.dordero.orbitframework.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dordero.app.application.ContextDelegate;
import com.dordero.orbitframework.cache.OrbitConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharePreferenceToolTest {

    @Before
    public void setApplication() {
        ContextDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void settingsAreKeptInTheApplicationsPreferencesUntilDeletedOrCleared() {
        // Nothing is stored yet, so a missing string reads as null and a missing boolean reads as
        // false, unless a default such as true is passed.
        assertNull(OrbitConfig.getString("Token"));
        assertFalse(OrbitConfig.getBoolen("SkipHint"));
        assertTrue(OrbitConfig.getBoolen("SkipHint", true));

        OrbitConfig.setString("Token", "t1");
        OrbitConfig.setBoolen("SkipHint", true);
        OrbitConfig.setLong("lastSync", 42L);
        SharePreferenceTool.getInstance().putStringSet("stats_log", Collections.singleton("log"));

        // Another reader of the same file sees them.
        Context context = RuntimeEnvironment.getApplication();
        // This reads straight from the application's "orbit_config" file, so it passes only if the
        // set was written to that file under that name.
        assertEquals(1, context.getSharedPreferences("orbit_config", Context.MODE_PRIVATE).getStringSet("stats_log", null).size());
        assertEquals("t1", SharePreferenceTool.getInstance().getString("Token"));
        assertTrue(SharePreferenceTool.getInstance().getBoolean("SkipHint"));
        assertEquals(42L, OrbitConfig.getLong("lastSync", 0L));

        OrbitConfig.delete("Token");
        assertNull(OrbitConfig.getString("Token"));
        // Deleting "Token" leaves the other keys, such as "SkipHint", in place.
        assertTrue(OrbitConfig.getBoolen("SkipHint"));

        OrbitConfig.clear();
        assertFalse(OrbitConfig.getBoolen("SkipHint"));
        // After clear, a missing string set reads as null, the same as a missing string.
        assertNull(SharePreferenceTool.getInstance().getStringSet("stats_log"));
    }
}
