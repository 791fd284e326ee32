/*
 * Opens encrypted SharedPreferences backed by an AES-256-GCM master key. If the stored file cannot
 * be read, it deletes the file and starts an empty store instead of failing.
 */
package com.crystal.player.util

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.IOException
import java.security.GeneralSecurityException

object SecurePreferences {

    private fun openCreate(context: Context, name: String): SharedPreferences {
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return EncryptedSharedPreferences.create(
            context,
            name,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    /**
     * Synchronized so that two callers cannot both delete and recreate the same file at once.
     */
    @Synchronized
    fun open(context: Context, name: String): SharedPreferences {
        return try {
            // Reading every entry forces decryption now, so a corrupt or keyless store fails
            // inside this try rather than on a later read.
            openCreate(context, name).also { it.all }
        } catch (e: Exception) {
            when (e) {
                is GeneralSecurityException,
                is IOException,
                is SecurityException,
                -> {
                    // Deleting discards all stored values; if the deletion fails, check throws
                    // IllegalStateException with this message.
                    check(context.deleteSharedPreferences(name)) {
                        "Unable to reset unreadable credential store"
                    }
                    openCreate(context, name)
                }

                else -> throw e
            }
        }
    }
}
