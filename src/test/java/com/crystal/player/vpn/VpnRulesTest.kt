/*
 * Checks how VpnEnrollment.parse reads enrolment codes and that VpnDecryptor.decrypt refuses
 * bundles that are too short or do not decrypt.
 */
package com.crystal.player.vpn

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class VpnRulesTest {
    @Test
    fun enrolmentCodesSplitIntoIdAndSecret() {
        val id = "0123456789abcdef0123456789abcdef"
        val secret = "f".repeat(64)
        // A trimmed cp2_ code gives the 32-character id and 64-character secret that follow the
        // prefix.
        assertEquals(VpnEnrollment(id, secret), VpnEnrollment.parse("  cp2_${id}_$secret "))
        // Any other code is its own secret, and its hash is the id; surrounding spaces do not count.
        assertEquals(VpnEnrollment(VpnDecryptor.sha256Hex("HOME"), "HOME"), VpnEnrollment.parse(" HOME "))
        assertTrue(runCatching { VpnEnrollment.parse("   ") }.isFailure)
    }

    @Test
    fun decryptionRejectsShortAndTamperedBundles() {
        // 43 bytes are refused up front with IllegalArgumentException, while 64 zero bytes pass
        // that check but still fail.
        assertTrue(runCatching { VpnDecryptor.decrypt(ByteArray(43), "secret") }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(runCatching { VpnDecryptor.decrypt(ByteArray(64), "secret") }.isFailure)
    }
}
