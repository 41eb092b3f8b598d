/*
 * Checks how NetworkTool classifies the connection by setting, before each call, the active
 * network that Robolectric's shadow ConnectivityManager reports. Cellular types give MOBILE, wifi
 * gives WIFI, and a connecting or absent network gives NONE.
 */
package com.dordero.orbitframework.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dordero.app.application.ContextDelegate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkToolTest {

    private Context context;

    @Before
    public void setApplication() {
        context = RuntimeEnvironment.getApplication();
        // Also registered with ContextDelegate; the wifi checks that pass null run with this setup
        // in place.
        ContextDelegate.getInstance().setApplication((Application) context);
    }

    /**
     * A negative type clears the active network. Otherwise the shadow reports a network of that
     * type and subtype, always with the CONNECTED detailed state and marked available, so the
     * tests vary only state.
     */
    private void activeNetwork(int type, int subType, NetworkInfo.State state) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subType, true, state));
    }

    @Test
    public void everyCellularNetworkIsMobileAndOnlyWifiIsWifi() {
        activeNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED);
        assertEquals(NetworkTool.NetworkType.MOBILE, NetworkTool.getNetworkType(context));
        assertFalse(NetworkTool.isWifi(context));

        // The high-priority mobile type on an EDGE subtype is still MOBILE, so neither subtype nor
        // mobile variant changes the result.
        activeNetwork(ConnectivityManager.TYPE_MOBILE_HIPRI, TelephonyManager.NETWORK_TYPE_EDGE, NetworkInfo.State.CONNECTED);
        assertEquals(NetworkTool.NetworkType.MOBILE, NetworkTool.getNetworkType(context));

        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTED);
        // These calls pass null and still see the shadowed wifi network.
        assertEquals(NetworkTool.NetworkType.WIFI, NetworkTool.getNetworkType(null));
        assertTrue(NetworkTool.isWifi(context));
        assertTrue(NetworkTool.isNetworkAvailable(null));
    }

    @Test
    public void noConnectedNetworkIsNone() {
        // The detailed state says CONNECTED but the state is CONNECTING, and the result is NONE
        // with no network available.
        activeNetwork(ConnectivityManager.TYPE_WIFI, 0, NetworkInfo.State.CONNECTING);
        assertEquals(NetworkTool.NetworkType.NONE, NetworkTool.getNetworkType(context));
        assertFalse(NetworkTool.isNetworkAvailable(context));

        // Passing -1 leaves no active network at all.
        activeNetwork(-1, 0, null);
        assertEquals(NetworkTool.NetworkType.NONE, NetworkTool.getNetworkType(context));
        assertFalse(NetworkTool.isWifi(context));
    }
}
