/*
 * The host side of the stand-ins, for the start and the tests: installs the Keystore stand-in and
 * starts each stand-in server once per JVM. The app's fixed host names reach them through the
 * JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts, set by the build), all on 127.0.0.1.
 */
package com.crystal.player.host;

import com.crystal.player.stubs.ProviderServer;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StandIns {
    public static final Path DATA = Paths.get("stubs", "servers", "data");
    private static ProviderServer provider;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        AndroidKeyStoreProvider.install();
        if (provider == null) provider = new ProviderServer(DATA.resolve("provider.json"), 80);
    }

    /** Takes the provider off the network, as an outage would; start() brings it back. */
    public static synchronized void stopProvider() {
        if (provider != null) provider.stop();
        provider = null;
    }
}
