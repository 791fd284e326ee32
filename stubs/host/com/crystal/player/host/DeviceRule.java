/*
 * The host side of a device, for the start and the tests: what a real device has and Robolectric
 * does not. Before the activity starts it installs the stand-ins (StandIns.start), gives the
 * device its Android ID (which the Jellyfin SDK reads as the device id) and makes its networks
 * validated Internet networks, as a connected device's are. Afterwards it lets WorkManager go, so
 * the next test's app starts its own, as a new process would.
 */
package com.crystal.player.host;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import androidx.test.core.app.ApplicationProvider;
import androidx.work.impl.WorkManagerImpl;
import org.junit.rules.ExternalResource;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkCapabilities;

public final class DeviceRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        StandIns.start();
        Context context = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0f0c0ffee000");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        for (Network network : connectivity.getAllNetworks()) {
            NetworkCapabilities old = connectivity.getNetworkCapabilities(network);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            ShadowNetworkCapabilities shadow = Shadows.shadowOf(capabilities);
            for (int transport : new int[] {NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_CELLULAR}) {
                if (old != null && old.hasTransport(transport)) shadow.addTransportType(transport);
            }
            shadow.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadow.addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadow.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            Shadows.shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        }
    }

    @Override
    protected void after() {
        WorkManagerImpl.setDelegate(null);
        // The app's own WorkManager, made on demand from its Configuration.Provider, is held in a
        // static field that outlives the test in this JVM.
        try {
            java.lang.reflect.Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
