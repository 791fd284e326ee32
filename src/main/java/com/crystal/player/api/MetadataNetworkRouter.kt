/*
 * Chooses the network for metadata requests and caches one OkHttpClient per base client, network
 * and bypass flag. In bypass mode it ranks non-VPN internet networks and binds sockets and DNS to
 * the winner. Otherwise it takes the active network and uses default sockets and system DNS. All
 * map access happens inside synchronized(this).
 */
package com.crystal.player.api

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.SocketFactory
import okhttp3.ConnectionPool
import okhttp3.Dns
import okhttp3.OkHttpClient

@Singleton
class MetadataNetworkRouter(
 private val connectivity: ConnectivityManager
) {
 @Inject constructor(
  @ApplicationContext context: Context
 ) : this(context.getSystemService(ConnectivityManager::class.java))

 private data class Route(
  val base: OkHttpClient,
  val network: Network,
  val bypassVpn: Boolean
 )

 private val clients = linkedMapOf<Route, OkHttpClient>()

 fun clientFor(base: OkHttpClient, bypassVpn: Boolean = true): OkHttpClient = synchronized(this) {
  val network = if (bypassVpn) {
   // Scoring: validated adds 4, Ethernet adds 2, Wi-Fi adds 1. A validated Wi-Fi network scores 5
   // and beats unvalidated Ethernet at 2. maxByOrNull keeps the first network among ties.
   connectivity.allNetworks
    .mapNotNull { candidate ->
     connectivity.getNetworkCapabilities(candidate)?.let { candidate to it }
    }
    .filter { (_, caps) ->
     caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
      !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
    }
    .maxByOrNull { (_, caps) ->
     (if (caps.hasCapability(
       NetworkCapabilities.NET_CAPABILITY_VALIDATED
      )) 4 else 0) +
      (if (caps.hasTransport(
       NetworkCapabilities.TRANSPORT_ETHERNET
      )) 2 else 0) +
      if (caps.hasTransport(
       NetworkCapabilities.TRANSPORT_WIFI
      )) 1 else 0
    }?.first
    ?: throw IOException("No direct network available for programme data")
  } else {
   // Here the network only serves as part of the cache key. When it changes, a new client is built
   // and older non-bypass clients are evicted below.
   connectivity.activeNetwork ?: throw IOException("No network available for VOD data")
  }
  val route = Route(base, network, bypassVpn)
  val client = clients.getOrPut(route) {
   base.newBuilder()
    .apply {
     if (bypassVpn) {
      socketFactory(network.socketFactory)
      dns { host -> network.getAllByName(host).toList() }
     } else {
      socketFactory(SocketFactory.getDefault())
      dns(Dns.SYSTEM)
     }
    }
    .connectionPool(ConnectionPool(3, 2, TimeUnit.MINUTES))
    .build()
  }
  // Only routes with the same bypass flag and a different network are dropped. Routes for other
  // base clients on the current network remain.
  clients.keys.filter { it.bypassVpn == bypassVpn && it.network != network }
   .forEach { stale ->
    clients.remove(stale)?.connectionPool?.evictAll()
   }
  // The map keeps insertion order, and getOrPut does not reorder a hit. So the earliest-created
  // client is dropped first until at most 8 remain.
  while (clients.size > 8) {
   val oldest = clients.keys.first()
   clients.remove(oldest)?.connectionPool?.evictAll()
  }
  client
 }
}
