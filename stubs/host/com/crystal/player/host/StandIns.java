/*
 * The host side of the stand-ins, for the start and the tests: installs the Keystore stand-in and
 * starts each stand-in server once per JVM. The app's fixed host names reach them through the
 * JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts, set by the build), all on 127.0.0.1. The
 * HTTPS stand-ins use a certificate that keytool makes at run time for their names (no key is
 * committed), which the JVM then trusts (javax.net.ssl.trustStore).
 */
package com.crystal.player.host;

import com.crystal.player.stubs.JellyfinServer;
import com.crystal.player.stubs.ProviderServer;
import com.crystal.player.stubs.ServicesServer;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    public static final Path DATA = Paths.get("stubs", "servers", "data");
    private static final Path TLS = Paths.get("target", "stand-in-tls");
    private static final String PASSWORD = "stand-in";
    private static ProviderServer provider;
    public static ServicesServer services;
    private static JellyfinServer jellyfin;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        AndroidKeyStoreProvider.install();
        // The host logs a thread's uncaught exception, as Android's runtime does, instead of the
        // app's crash handler ending the whole test JVM.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
                System.err.println("Uncaught exception in " + thread.getName());
                error.printStackTrace();
            });
        }
        if (provider == null) provider = new ProviderServer(DATA.resolve("provider.json"), 80);
        if (jellyfin == null) jellyfin = new JellyfinServer(DATA.resolve("jellyfin.json"), 8096);
        if (services == null) {
            SSLContext tls = tls();
            // The JVM's TLS server sets up its curve table once, from the first provider that
            // offers EC parameters; Robolectric puts Conscrypt first, which cannot describe every
            // curve in that table. Set it up with the JVM's own providers.
            java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
            if (conscrypt != null) java.security.Security.removeProvider("Conscrypt");
            try {
                tls.createSSLEngine();
            } finally {
                if (conscrypt != null) java.security.Security.insertProviderAt(conscrypt, 1);
            }
            services = new ServicesServer(DATA, Paths.get("target", "stand-in-reports"), tls, 443);
        }
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed: " + output);
    }

    private static SSLContext tls() throws Exception {
        Path keys = TLS.resolve("stand-ins.p12");
        Path trust = TLS.resolve("trust.p12");
        if (!Files.exists(trust)) {
            Files.createDirectories(TLS);
            Files.deleteIfExists(keys);
            keytool("-genkeypair", "-alias", "stand-ins", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=stand-ins", "-ext", "SAN=dns:reports.example,dns:updates.example,dns:mirror.example,"
                    + "dns:config-host.example,dns:api.ipify.org,dns:icanhazip.com",
                "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
            Path cert = TLS.resolve("stand-ins.pem");
            keytool("-exportcert", "-rfc", "-alias", "stand-ins", "-keystore", keys.toString(), "-storepass", PASSWORD, "-file", cert.toString());
            keytool("-importcert", "-noprompt", "-alias", "stand-ins", "-file", cert.toString(), "-keystore", trust.toString(),
                "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys.toFile())) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    /** Restarts the Jellyfin stand-in, which forgets the sessions it had issued. */
    public static synchronized void restartJellyfin() throws Exception {
        if (jellyfin != null) jellyfin.stop();
        jellyfin = new JellyfinServer(DATA.resolve("jellyfin.json"), 8096);
    }

    /** Takes the provider off the network, as an outage would; start() brings it back. */
    public static synchronized void stopProvider() {
        if (provider != null) provider.stop();
        provider = null;
    }
}
