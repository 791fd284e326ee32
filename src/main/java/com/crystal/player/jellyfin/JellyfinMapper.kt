/*
 * Converts Jellyfin SDK items into the app's movie, series, season, episode and category models,
 * turning each Jellyfin UUID into a string ID with a type-specific prefix. The rest of the app
 * keeps these prefixed IDs, and the reverse helpers strip the prefix to get back the UUID for
 * later server calls. Image URLs are built from the server base URL plus the item's image tag, and
 * are null when the item has no such tag. Library categories get synthetic IDs of their own, so
 * they can be recognized and mapped back to a library UUID.
 */
package com.crystal.player.jellyfin

import com.crystal.player.model.Category
import com.crystal.player.model.Movie
import com.crystal.player.model.Series
import com.crystal.player.model.SeriesEpisodeRef
import com.crystal.player.model.SeriesSeason

import java.util.UUID

import org.jellyfin.sdk.model.api.BaseItemDto
import org.jellyfin.sdk.model.api.BaseItemKind

/**
 * Mapeia BaseItemDto do Jellyfin SDK para os modelos de domínio Crystal.
 */
object JellyfinMapper {

    /** Prefixo usado em IDs sintéticos para distinguir Jellyfin de Xtream. */
    const val JF_PREFIX = "jf_"

    /** Prefixo para filmes Jellyfin. Ex: "jf_mov_abc123" */
    const val JF_MOV_PREFIX = "jf_mov_"

    /** Prefixo para séries Jellyfin. Ex: "jf_ser_abc123" */
    const val JF_SER_PREFIX = "jf_ser_"

    /** Prefixo para temporadas Jellyfin. Ex: "jf_sea_abc123" */
    const val JF_SEA_PREFIX = "jf_sea_"

    /** Prefixo para episódios Jellyfin. Ex: "jf_epi_abc123" */
    const val JF_EPI_PREFIX = "jf_epi_"

    /**
     * Verifica se o ID é de um item Jellyfin (começa com "jf_").
     */
    fun isJellyfinId(id: String): Boolean = id.startsWith(JF_PREFIX)

    /**
     * Extrai o UUID nativo do Jellyfin a partir do ID prefixado.
     * Ordem de remoção importa: "jf_sea_" contém "jf_", então específicos primeiro.
     */
    fun extractUuid(prefixedId: String): UUID =
        UUID.fromString(
            prefixedId
                .removePrefix(JF_MOV_PREFIX)
                .removePrefix(JF_SER_PREFIX)
                .removePrefix(JF_SEA_PREFIX)
                .removePrefix(JF_EPI_PREFIX)
                .removePrefix(JF_PREFIX)
                .substringBefore("_")  // Remove sufixos após o primeiro "_"
        )

    /**
     * Constrói a URL completa para imagem primária.
     */
    fun buildImageUrl(baseUrl: String, itemId: UUID, tag: String?, maxHeight: Int = 600): String? {
        // Without a tag there is no image to request, so callers get a null poster rather than a
        // URL the server cannot resolve.
        if (tag == null) return null
        // baseUrl is joined as given in front of /Items/…; the tag and maxHeight go into the query
        // string, and quality is fixed at 90.
        return "$baseUrl/Items/$itemId/Images/Primary?maxHeight=$maxHeight&tag=$tag&quality=90"
    }

    /**
     * Constrói a URL completa para backdrop.
     */
    fun buildBackdropUrl(baseUrl: String, itemId: UUID, tag: String?): String? {
        if (tag == null) return null
        // Unlike the poster, the width is fixed at 1280 and quality at 80, with no parameter to
        // change them.
        return "$baseUrl/Items/$itemId/Images/Backdrop?maxWidth=1280&tag=$tag&quality=80"
    }

    /**
     * Reuses the movie mapping, so every field except the ID is filled in the same way for a
     * series shown in the gallery.
     */
    fun toMovieForGallery(item: BaseItemDto, baseUrl: String): Movie =
        toMovie(item, baseUrl).let {
            when (item.type) {
                // With the series prefix, a series entry can later be told apart from a real movie
                // by its ID alone, and extractUuid still recovers the same UUID.
                BaseItemKind.SERIES ->
                    // Para a Galeria, mapeia a própria Série com prefixo de série
                    it.copy(id = "$JF_SER_PREFIX${item.id}")
                else ->
                    it
            }
        }

    // ── Movie ──

    fun toMovie(item: BaseItemDto, baseUrl: String): Movie {
        // item.id is the SDK UUID and is used both in the prefixed stream ID and in the image URL
        // path.
        val jellyfinId = item.id
        // Only the primary image tag is read, so a missing entry in imageTags leaves both
        // screenshotUri and screenshot null.
        val posterTag = item.imageTags?.get(org.jellyfin.sdk.model.api.ImageType.PRIMARY)
        val posterUrl = buildImageUrl(baseUrl, jellyfinId, posterTag)

        // runTimeTicks are 100-nanosecond ticks: dividing by 10,000,000 gives seconds, then by 60
        // gives whole minutes, truncated. For example, 54,000,000,000 ticks gives 5,400 s and then
        // "90 min". A null name becomes "Unknown", and missing userData counts as not favorite.
        return Movie(
            id = "$JF_MOV_PREFIX$jellyfinId",
            title = item.name ?: "Unknown",
            screenshotUri = posterUrl,
            screenshot = posterUrl,
            description = item.overview,
            streamUrl = null,
            director = null,
            actors = null,
            genresStr = item.genres?.joinToString(", "),
            added = item.dateCreated?.toString(),
            year = item.productionYear?.toString(),
            ratingImdb = item.communityRating?.toString(),
            duration = item.runTimeTicks?.let { ticks ->
                val minutes = ticks / 10_000_000 / 60
                "$minutes min"
            },
            isFavorite = item.userData?.isFavorite ?: false
        )
    }

    // ── Series ──

    fun toSeries(item: BaseItemDto, baseUrl: String): Series {
        // Same poster lookup as toMovie: a missing primary tag leaves both screenshotUri and screenshot
        // null.
        val jellyfinId = item.id
        val posterTag = item.imageTags?.get(org.jellyfin.sdk.model.api.ImageType.PRIMARY)
        val posterUrl = buildImageUrl(baseUrl, jellyfinId, posterTag)

        // The ID gets the series prefix, and dateAdded takes the item's creation date as text.
        return Series(
            id = "$JF_SER_PREFIX$jellyfinId",
            title = item.name ?: "Unknown",
            screenshotUri = posterUrl,
            screenshot = posterUrl,
            plot = item.overview,
            director = null,
            actors = null,
            genresStr = item.genres?.joinToString(", "),
            year = item.productionYear?.toString(),
            ratingImdb = item.communityRating?.toString(),
            added = item.dateCreated?.toString(),
            categoryId = null,
            isFavorite = item.userData?.isFavorite ?: false
        )
    }

    // ── Season ──

    fun toSeriesSeason(item: BaseItemDto, baseUrl: String): SeriesSeason {
        // The season's own primary image tag is used, not its parent series' tag.
        val jellyfinId = item.id
        val posterTag = item.imageTags?.get(org.jellyfin.sdk.model.api.ImageType.PRIMARY)
        val posterUrl = buildImageUrl(baseUrl, jellyfinId, posterTag)

        // Name and title share one fallback. A null name with indexNumber 2 becomes "Season
        // 2", and with no index it becomes "Season ?".
        return SeriesSeason(
            id = "$JF_SEA_PREFIX$jellyfinId",
            seasonNumberField = item.indexNumber,
            name = item.name ?: "Season ${item.indexNumber ?: "?"}",
            title = item.name ?: "Season ${item.indexNumber ?: "?"}",
            screenshotUri = posterUrl,
            screenshot = posterUrl,
            description = item.overview
        )
    }

    // ── Episode ──

    fun toSeriesEpisodeRef(item: BaseItemDto, seasonId: String): SeriesEpisodeRef {
        // seasonId comes from the caller as is and is not derived from the item. Missing season or
        // episode numbers become 0.
        return SeriesEpisodeRef(
            id = "$JF_EPI_PREFIX${item.id}",
            seasonId = seasonId,
            seasonNumber = item.parentIndexNumber ?: 0,
            episodeNumber = item.indexNumber ?: 0,
            title = item.name ?: "Episode ${item.indexNumber ?: "?"}",
        )
    }

    // ── Categories ──

    /**
     * Cria uma Category sintética para uma biblioteca Jellyfin (filmes).
     */
    fun createMovieCategory(libraryId: UUID, libraryName: String): Category {
        // The ID starts with "jf_", so both isJellyfinCategory and isJellyfinId accept it, and
        // extractLibraryId can recover the library UUID.
        return Category(
            id = "jf_movies_$libraryId",
            title = "Jellyfin: $libraryName"
        )
    }

    /**
     * Cria uma Category sintética para uma biblioteca Jellyfin (séries).
     */
    fun createSeriesCategory(libraryId: UUID, libraryName: String): Category {
        // Uses the same display name pattern as the movie category, so only the ID prefix tells a
        // series library from a movie library.
        return Category(
            id = "jf_series_$libraryId",
            title = "Jellyfin: $libraryName"
        )
    }

    /**
     * Extrai o libraryId de uma categoria sintética.
     */
    fun extractLibraryId(categoryId: String): UUID? {
        // Only one of the two prefixes can match. An ID with neither prefix is passed on
        // unchanged.
        val uuidStr = categoryId
            .removePrefix("jf_movies_")
            .removePrefix("jf_series_")
        // UUID.fromString throws IllegalArgumentException for text that is not in UUID form.
        return try {
            UUID.fromString(uuidStr)
        } catch (_: Exception) {
            // Any ID that does not reduce to a UUID, such as a plain numeric category "12", gives
            // null instead of an exception.
            null
        }
    }

    /**
     * Verifica se uma categoria é sintética do Jellyfin.
     */
    fun isJellyfinCategory(categoryId: String?): Boolean =
        categoryId != null && categoryId.startsWith(JF_PREFIX)
}
