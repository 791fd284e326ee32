/*
 * Holds one decrypted server entry: its display name and raw tunnel config text.
 */
package com.crystal.player.vpn

data class DecryptedVpnServer(val name: String, val config: String)
