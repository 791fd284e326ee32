/*
 * Turns libVLC track listings into labeled, flagged options and picks tracks from a user's
 * language preference. readTrackSnapshot reads language and description metadata from the current
 * media and merges it, by track id, into descriptors built from the player's audio and subtitle
 * track lists. buildAudioOptions and buildSubtitleOptions then turn those descriptors into labeled
 * options. The selectors take these option lists, match them through matchesPreference and
 * isLanguageMatch, and rank the matches so that plain tracks win over forced or accessibility
 * ones. A selector returning null means keep the current track, and -1 means subtitles off.
 */
package com.crystal.player.ui.player

import kotlin.math.roundToInt
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IMedia

object VlcTrackSelector {

    /**
     * Maps a size multiplier to a whole percent kept within 50..200. For example, 1.234 gives 123,
     * 0.3 gives 30 and is raised to 50, and 2.5 gives 250 and is capped at 200.
     */
    fun vlcSubtitleScalePercent(subtitleSize: Float): Int =
        (100f * subtitleSize).roundToInt().coerceIn(50, 200)

    fun buildSubtitleOptions(
        rawTracks: List<VlcTrackDescriptor>,
        offLabel: String
    ): List<VlcTrackOption> {
        // The capacity covers every raw track plus the off entry.
        val options = ArrayList<VlcTrackOption>(rawTracks.size + 1)
        // The off entry with id -1 always comes first, so the list is never empty and has size 1
        // when there are no real tracks; selectPreferredSubtitleTrackId relies on that size.
        options.add(VlcTrackOption(-1, offLabel))
        // Raw entries with id -1 are dropped so they can't duplicate the off entry, and only the
        // first descriptor for each id is kept. The index counts after filtering, so fallback
        // numbers have no gaps.
        rawTracks
            .filter { it.id != -1 }
            .distinctBy { it.id }
            .forEachIndexed { index, raw ->
                val combined = "${raw.name} ${raw.description ?: ""}"
                // The word-boundary match keeps "forced" from matching inside longer words. The
                // separate contains check catches the joined "ForcedNarrative", where \b would not
                // match because a letter follows "forced".
                val isForced = containsWordOrToken(combined, "forced") ||
                    combined.contains("forcednarrative", ignoreCase = true)
                // "sdh" and "cc" need word boundaries because as bare substrings they occur inside
                // ordinary words such as "accent".
                val isAccessibility = containsWordOrToken(combined, "sdh") ||
                    combined.contains("hearing impaired", ignoreCase = true) ||
                    containsWordOrToken(combined, "cc") ||
                    combined.contains("closed caption", ignoreCase = true)
                
                val fallback = "Subtitle ${index + 1}"
                var label = formatTrackLabel(raw, fallback)
                
                // A label that already says forced is left unchanged, while "English" becomes
                // "English [Forced]".
                if (isForced && !label.contains("forced", ignoreCase = true)) {
                    label = "$label [Forced]"
                }

                options.add(
                    VlcTrackOption(
                        trackId = raw.id,
                        label = label,
                        language = raw.language,
                        isForced = isForced,
                        isAccessibility = isAccessibility
                    )
                )
            }
        return options
    }

    fun buildAudioOptions(rawTracks: List<VlcTrackDescriptor>): List<VlcTrackOption> =
        rawTracks
            .filter { it.id != -1 }
            .distinctBy { it.id }
            .mapIndexed { index, raw ->
                val combined = "${raw.name} ${raw.description ?: ""}"
                // Only the language code "nar" marks narration; the text checks below set the
                // accessibility flag without setting narration.
                val isNarration = raw.language?.equals("nar", ignoreCase = true) == true
                val isAccessibility = isNarration ||
                    combined.contains("audio description", ignoreCase = true) ||
                    combined.contains("visually impaired", ignoreCase = true) ||
                    combined.contains("narration", ignoreCase = true) ||
                    combined.contains("commentary", ignoreCase = true)
                
                val fallback = "Audio ${index + 1}"
                var label = formatTrackLabel(raw, fallback)
                
                // Example: language "nar" with name "English" becomes "English [Audio
                // Description]"; a label that already mentions description or nar is kept as is.
                if (isNarration && !label.contains("description", ignoreCase = true) && !label.contains("nar", ignoreCase = true)) {
                    label = "$label [Audio Description]"
                }

                VlcTrackOption(
                    trackId = raw.id,
                    label = label,
                    language = raw.language,
                    isAccessibility = isAccessibility
                )
            }

    fun selectPreferredSubtitleTrackId(
        options: List<VlcTrackOption>,
        preferredSubtitleLanguage: String,
        isLive: Boolean
    ): Int? {
        // If only the off entry exists, there is nothing to choose.
        if (options.size <= 1) return null
        // Live streams always start with subtitles off, whatever the preference.
        if (isLive) return -1

        val pref = preferredSubtitleLanguage.trim().lowercase()
        // These preference values switch subtitles off.
        if (pref == "off" || pref == "wyłączone") return -1
        // Neutral preferences return null, so the player's own choice stands.
        if (pref.isEmpty() || pref == "auto" || pref == "original" || pref == "subtitles") return null

        // The off entry is excluded, so its label text can never be picked as a language match.
        val candidates = options.filter { option ->
            if (option.trackId == -1) return@filter false
            matchesPreference(pref, option.language, option.label)
        }
        if (candidates.isEmpty()) return null

        // Prioritize non-forced, non-accessibility subtitles
        return candidates.minByOrNull { 
            // minByOrNull keeps the first of equally ranked options, so list order breaks ties.
            // For example, with a forced English track listed before a plain English one, the
            // plain track wins with rank 0.
            when {
                !it.isForced && !it.isAccessibility -> 0
                !it.isForced && it.isAccessibility -> 1
                else -> 2
            }
        }?.trackId
    }

    fun selectPreferredAudioTrackId(
        options: List<VlcTrackOption>,
        preferredAudioLanguage: String,
        currentTrackId: Int? = null
    ): Int? {
        // With no audio tracks, there is nothing to select.
        if (options.isEmpty()) return null
        val pref = preferredAudioLanguage.trim().lowercase()
        // Neutral preferences only move playback away from an accessibility track.
        if (pref.isEmpty() || pref == "auto" || pref == "audio") {
            return avoidDefaultAccessibilityAudio(options, currentTrackId)
        }
        // Picks the first non-accessibility track whose label says original; if none exists, falls
        // back to the accessibility check.
        if (pref == "original" || pref == "oryginalny") {
            options.firstOrNull { !it.isAccessibility && it.label.contains("original", ignoreCase = true) }
                ?.let { return it.trackId }
            return avoidDefaultAccessibilityAudio(options, currentTrackId)
        }

        // No -1 entry needs excluding here because buildAudioOptions has already dropped it.
        val candidates = options.filter { option ->
            matchesPreference(pref, option.language, option.label)
        }
        if (candidates.isEmpty()) {
            return avoidDefaultAccessibilityAudio(options, currentTrackId)
        }

        return candidates
            .minByOrNull { option ->
                when {
                    // Example: among "English", "English Original" and an English audio
                    // description, "English Original" ranks 0 and is chosen.
                    !option.isAccessibility && option.label.contains("original", ignoreCase = true) -> 0
                    !option.isAccessibility -> 1
                    else -> 2
                }
            }
            ?.trackId
    }

    /**
     * When the current track is an accessibility track or is not among the options, returns the first
     * non-accessibility track (or the first track); otherwise returns null.
     */
    private fun avoidDefaultAccessibilityAudio(
        options: List<VlcTrackOption>,
        currentTrackId: Int?
    ): Int? {
        // current is null both when no id is given and when the id matches no option.
        val current = currentTrackId?.let { id -> options.firstOrNull { it.trackId == id } }
        // A switch happens when the current track is an accessibility track, or when an id was
        // given but is not among the options. A null currentTrackId never causes a switch.
        val shouldSwitch = current?.isAccessibility == true ||
            (currentTrackId != null && current == null)
        if (!shouldSwitch) return null
        // Prefers the first non-accessibility track; if every track is an accessibility track, the
        // first track is used.
        return options.firstOrNull { !it.isAccessibility }?.trackId
            ?: options.firstOrNull()?.trackId
    }

    fun matchesPreference(userPref: String, trackLang: String?, label: String): Boolean {
        // The language code is checked first, then a substring of the label, so the preference
        // "eng" matches a label such as "English (Stereo)".
        if (isLanguageMatch(userPref, trackLang)) return true
        val target = userPref.trim().lowercase()
        // An empty target is skipped because contains("") would match every label.
        if (target.isNotEmpty()) {
            val l = label.lowercase()
            if (l.contains(target)) return true
        }
        return false
    }

    fun isLanguageMatch(userPref: String, trackLang: String?): Boolean {
        // Tracks with no language can only match through their label in matchesPreference.
        if (trackLang == null) return false
        val t = trackLang.trim().lowercase()
        val p = userPref.trim().lowercase()
        if (p == t) return true
        // Example: the preference "English" with a track tagged "eng" gives true, but the
        // preference "eng" with a track tagged "en" gives false, because codes are never mapped to
        // each other.
        if ((p == "english" || p == "angielski") && (t == "en" || t == "eng")) return true
        if ((p == "polish" || p == "polski") && (t == "pl" || t == "pol")) return true
        if (p == "chinese" && (t == "zh" || t == "zho" || t == "chi")) return true
        if (p == "spanish" && (t == "es" || t == "spa")) return true
        if (p == "french" && (t == "fr" || t == "fra" || t == "fre")) return true
        if (p == "german" && (t == "de" || t == "deu" || t == "ger")) return true
        if (p == "italian" && (t == "it" || t == "ita")) return true
        return false
    }

    fun readTrackSnapshot(
        mediaPlayer: MediaPlayer,
        offSubtitleLabel: String
    ): VlcTrackSnapshot? =
        try {
            // Maps from track id to a (language, description) pair, filled from the media's track
            // list; the player's track lists are used below only for id and name.
            val mediaAudioMeta = HashMap<Int, Pair<String?, String?>>()
            val mediaSpuMeta = HashMap<Int, Pair<String?, String?>>()
            // The media obtained here is released in the finally block even if reading its tracks
            // throws.
            val media = mediaPlayer.media
            try {
                if (media != null) {
                    for (trackIndex in 0 until media.trackCount) {
                        // Null tracks are skipped.
                        val track = media.getTrack(trackIndex) ?: continue
                        when (track.type) {
                            IMedia.Track.Type.Audio -> mediaAudioMeta[track.id] = track.language to track.description
                            IMedia.Track.Type.Text -> mediaSpuMeta[track.id] = track.language to track.description
                            else -> Unit
                        }
                    }
                }
            } finally {
                media?.release()
            }

            // A null name becomes empty so that formatTrackLabel falls back to the description or
            // language. Ids that have no media metadata get a null language and description.
            val rawAudioTracks = mediaPlayer.audioTracks.orEmpty().map { description ->
                VlcTrackDescriptor(
                    id = description.id,
                    name = description.name ?: "",
                    language = mediaAudioMeta[description.id]?.first,
                    description = mediaAudioMeta[description.id]?.second
                )
            }
            val rawSpuTracks = mediaPlayer.spuTracks.orEmpty().map { description ->
                VlcTrackDescriptor(
                    id = description.id,
                    name = description.name ?: "",
                    language = mediaSpuMeta[description.id]?.first,
                    description = mediaSpuMeta[description.id]?.second
                )
            }

            // The selected ids are passed through unchanged and may be -1.
            VlcTrackSnapshot(
                audioOptions = buildAudioOptions(rawAudioTracks),
                subtitleOptions = buildSubtitleOptions(rawSpuTracks, offSubtitleLabel),
                activeAudioTrackId = mediaPlayer.audioTrack,
                activeSpuTrackId = mediaPlayer.spuTrack
            )
        } catch (_: Exception) {
            // Any exception while reading yields null, so callers must treat null as no snapshot.
            null
        }

    /**
     * Chooses the most informative label from the name, description and language, in a fixed order
     * of preference.
     */
    private fun formatTrackLabel(raw: VlcTrackDescriptor, fallbackPrefix: String): String {
        val cleanName = raw.name.trim()
        val cleanDesc = raw.description?.trim()?.takeIf { it.isNotEmpty() }
        // "und" is treated the same as no language.
        val cleanLang = raw.language?.trim()?.takeIf { it.isNotEmpty() && !it.equals("und", ignoreCase = true) }

        // Name and description are joined only when the description adds something: name "English"
        // with description "SDH" gives "English (SDH)". A "ForcedNarrative" description is left
        // out because the forced flag is handled by the caller.
        return if (cleanName.isNotEmpty() && cleanDesc != null && !cleanName.contains(cleanDesc, ignoreCase = true) && !cleanDesc.equals("ForcedNarrative", ignoreCase = true)) {
            "$cleanName ($cleanDesc)"
        } else if (cleanName.isNotEmpty()) {
            cleanName
        } else if (cleanDesc != null && cleanLang != null) {
            "$cleanDesc [$cleanLang]"
        } else if (cleanDesc != null) {
            cleanDesc
        } else if (cleanLang != null) {
            "$fallbackPrefix ($cleanLang)"
        } else {
            // With no name, description or language, the label is just the fallback, such as
            // "Subtitle 3".
            fallbackPrefix
        }
    }

    private fun containsWordOrToken(text: String, token: String): Boolean {
        // The token is escaped so its characters match literally; the regex is rebuilt on every
        // call.
        val regex = Regex("\\b${Regex.escape(token)}\\b", RegexOption.IGNORE_CASE)
        return regex.containsMatchIn(text)
    }
}
