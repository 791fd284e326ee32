/*
 * Host side: Robolectric's Network cannot resolve names or open sockets on a chosen network (its
 * Android implementation calls into the device's resolver). On this host every network is the
 * machine's own, so names resolve through the JVM (which follows stubs/hosts) and sockets come
 * from the default factory. Registered in robolectric.properties.
 */
package com.crystal.player.host;

import android.net.Network;
import java.net.InetAddress;
import java.net.UnknownHostException;
import javax.net.SocketFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetwork;

@Implements(Network.class)
public class HostNetworkShadow extends ShadowNetwork {
    @Implementation
    protected InetAddress[] getAllByName(String host) throws UnknownHostException {
        return InetAddress.getAllByName(host);
    }

    @Implementation
    @Override
    protected SocketFactory getSocketFactory() {
        return SocketFactory.getDefault();
    }
}
