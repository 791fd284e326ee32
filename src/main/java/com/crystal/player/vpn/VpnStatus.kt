/*
 * States the VPN manager publishes; FAILED marks a transition that threw.
 */
package com.crystal.player.vpn

enum class VpnStatus {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    FAILED
}
