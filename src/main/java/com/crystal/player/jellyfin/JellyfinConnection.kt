/*
 * Holds the active Jellyfin server URL, access token and user ID. The cache key is recomputed on
 * every read from the URL and the concatenation of userId and token, so any change to either one
 * yields a different input to CacheAccountKey.
 */
package com.crystal.player.jellyfin

import com.crystal.player.data.local.CacheAccountKey

/**
 * Parâmetros da conexão Jellyfin ativa (URL base, token de acesso e ID do usuário).
 *
 * O `toString()` é sobrescrito intencionalmente: a implementação gerada pelo
 * `data class` imprimiria `token` em texto puro, permitindo que o token
 * vazasse para logs via strings de template (ex.: `Log.d(TAG, "$connection")`).
 */
data class JellyfinConnection(
    val url: String,
    val token: String,
    val userId: String
) {
    /**
     * Chave de isolamento de caches locais por conta. Depende da conta
     * autenticada (URL + usuário + token), não da origem, para não misturar
     * caches entre duas contas do mesmo servidor. Ver [CacheAccountKey].
     */
    val key: String get() = CacheAccountKey.from(url, userId + token)

    override fun toString(): String =
        "JellyfinConnection(redacted)"
}
