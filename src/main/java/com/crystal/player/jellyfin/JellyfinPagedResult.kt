package com.crystal.player.jellyfin

/**
 * Resultado paginado do Jellyfin (sem carregar tudo na memória).
 */
data class JellyfinPagedResult<T>(
    val items: List<T>,
    val totalItems: Int,
    val startIndex: Int,
    val pageSize: Int
) {
    /** Se tem próxima página. */
    val hasMore: Boolean get() = startIndex + items.size < totalItems
}
