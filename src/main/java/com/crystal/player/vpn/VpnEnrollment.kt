/*
 * Turns a user-entered code into an id and secret pair, with toString hiding both so they stay out
 * of logs.
 */
package com.crystal.player.vpn

data class VpnEnrollment(val id: String, val secret: String) {
    override fun toString(): String = "VpnEnrollment(redacted)"

    companion object {
        fun parse(code: String): VpnEnrollment {
            require(code.isNotBlank()) { "Passcode is required" }
            // The compact form, after trimming, is cp2_ then 32 lowercase hex id characters and 64
            // lowercase hex secret characters. Anything else, including uppercase hex, takes the
            // fallback, where the trimmed code is hashed into the id and also kept as the secret.
            val trimmed = code.trim()
            val compact = Regex("cp2_([a-f0-9]{32})_([a-f0-9]{64})").matchEntire(trimmed)
            return if (compact != null) {
                VpnEnrollment(compact.groupValues[1], compact.groupValues[2])
            } else {
                VpnEnrollment(VpnDecryptor.sha256Hex(trimmed), trimmed)
            }
        }
    }
}
