/*
 * The host side of a device, for the start and the tests: what a real device has and Robolectric
 * does not. Before the activity starts it installs the stand-ins (StandIns.start) and gives the
 * device its Android ID, which the Jellyfin SDK reads as the device id.
 */
package com.crystal.player.host;

import android.content.Context;
import android.provider.Settings;
import androidx.test.core.app.ApplicationProvider;
import org.junit.rules.ExternalResource;

public final class DeviceRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        StandIns.start();
        Context context = ApplicationProvider.getApplicationContext();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0f0c0ffee000");
    }
}
