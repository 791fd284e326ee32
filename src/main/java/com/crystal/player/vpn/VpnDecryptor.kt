/*
 * Decrypts a passcode-protected server list and computes the SHA-256 hex digests used for
 * enrollment ids. The payload is split into salt, IV and ciphertext. A key is derived from the
 * passcode with PBKDF2, and AES-GCM both checks and decrypts the data. The resulting JSON array is
 * then mapped to server entries.
 */
package com.crystal.player.vpn

import java.security.MessageDigest
import java.security.spec.KeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONArray

object VpnDecryptor {
    fun decrypt(encryptedData: ByteArray, passcode: String): List<DecryptedVpnServer> {
        // The layout is a 16-byte salt, a 12-byte IV, then ciphertext ending in a 16-byte GCM tag,
        // so 16 + 12 + 16 = 44 bytes is the smallest accepted payload, and it holds an empty
        // plaintext.
        require(encryptedData.size >= 44) { "Invalid encrypted payload size" }
        val salt = encryptedData.sliceArray(0 until 16)
        val iv = encryptedData.sliceArray(16 until 28)
        val ciphertextAndTag = encryptedData.sliceArray(28 until encryptedData.size)

        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        // The key is derived with 100,000 PBKDF2 iterations to 256 bits, so the cipher below runs
        // AES-256.
        val spec: KeySpec = PBEKeySpec(passcode.toCharArray(), salt, 100_000, 256)
        val secretKey = SecretKeySpec(factory.generateSecret(spec).encoded, "AES")
        
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        val gcmSpec = GCMParameterSpec(128, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec)
        
        // This throws AEADBadTagException when the passcode is wrong or the payload was altered,
        // before any JSON is parsed.
        val decryptedBytes = cipher.doFinal(ciphertextAndTag)
        val jsonString = String(decryptedBytes, Charsets.UTF_8)
        
        val jsonArray = JSONArray(jsonString)
        val servers = mutableListOf<DecryptedVpnServer>()
        for (i in 0 until jsonArray.length()) {
            val obj = jsonArray.getJSONObject(i)
            // A missing name or config key throws JSONException, and an empty array yields an
            // empty list.
            servers.add(DecryptedVpnServer(obj.getString("name"), obj.getString("config")))
        }
        return servers
    }

    fun sha256Hex(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray(Charsets.UTF_8))
        // Each byte becomes two lowercase hex digits, so the result is always 64 characters.
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
