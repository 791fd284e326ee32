/*
 * Keeps the signed-in account in SecurePreferences and hands out XtreamSession snapshots stamped
 * with a generation number. Each successful commitSession or clearSession increments the
 * generation and publishes it on sessionChanges. Work holding an older snapshot can then detect
 * with ensureCurrent that the account changed and stop. The three methods that read or write the
 * account are synchronized on this instance, so a snapshot never mixes values from before and
 * after a write.
 */
package com.crystal.player.api

import android.content.Context
import com.crystal.player.model.Profile
import com.crystal.player.util.SecurePreferences
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

@Singleton
class AuthManager @Inject constructor(@ApplicationContext context: Context) {

 private val prefs = SecurePreferences.open(context, "auth_secure")
 /**
  * epoch is the source of truth for the generation; changes mirrors it as a flow. Both start at 0.
  */
 private val epoch = AtomicLong()
 private val changes = MutableStateFlow(0L)
 val sessionChanges: StateFlow<Long> = changes
 val generation: Long get() = epoch.get()

 @Synchronized
 fun snapshot(): XtreamSession = XtreamSession(
  serverUrl = ProviderConfig.serverUrl,
  username = prefs.getString("username", "").orEmpty(),
  password = prefs.getString("password", "").orEmpty(),
  generation = generation,
  liveFormat = prefs.getString("live_format", "ts") ?: "ts"
 )

 @Synchronized
 fun commitSession(session: XtreamSession, profile: Profile) {
  // A session captured before another commit or sign-out is rejected with a CancellationException
  // before anything is written.
  ensureCurrent(session)
  require(session.serverUrl == ProviderConfig.serverUrl) {
   "Account server does not match this release"
  }
  // commit is synchronous, so the generation is bumped only once the write has been saved. If it
  // returns false, error throws and the generation stays unchanged.
  val saved = prefs.edit()
   .remove("server_url")
   .putString("username", session.username)
   .putString("password", session.password)
   .putString("live_format", session.liveFormat)
   .putString("account_name", profile.name)
   .putString("expiry_date", profile.expire_billing_date)
   .putBoolean("is_blocked", false)
   .putBoolean("signed_in", true)
   .commit()
  if (!saved) error("Unable to save account")
  changes.value = epoch.incrementAndGet()
 }

 fun ensureCurrent(session: XtreamSession) {
  // On the JVM, kotlinx coroutines treat java.util.concurrent.CancellationException as
  // cancellation rather than failure. A stale session therefore ends a coroutine quietly.
  if (session.generation != generation) throw CancellationException("Account changed")
 }

 /**
  * A session installed in XtreamSessionContext for the current work takes precedence. Otherwise a
  * fresh snapshot is used.
  */
 val serverUrl: String get() = XtreamSessionContext.current()?.serverUrl ?: snapshot().serverUrl
 val username: String get() = XtreamSessionContext.current()?.username ?: snapshot().username
 val isLoggedIn: Boolean get() = prefs.getBoolean("signed_in", false)
 val accountName: String? get() = prefs.getString("account_name", null)
 val expiryDate: String? get() = prefs.getString("expiry_date", null)
 val isBlocked: Boolean get() = prefs.getBoolean("is_blocked", false)

 var epgOffset: Int
  get() = prefs.getInt("epg_offset", 0)
  set(value) {
   // apply writes asynchronously, unlike the synchronous commit used for account changes.
   prefs.edit().putInt("epg_offset", value).apply()
  }

 val cacheAccountKey: String get() = snapshot().accountKey

 @Synchronized
 fun clearSession() {
  // The username and live format are kept. The generation bump that follows makes every earlier
  // snapshot fail ensureCurrent.
  val saved = prefs.edit()
   .remove("password")
   .remove("account_name")
   .remove("expiry_date")
   .remove("is_blocked")
   .putBoolean("signed_in", false)
   .commit()
  if (!saved) error("Unable to sign out")
  changes.value = epoch.incrementAndGet()
 }
}
