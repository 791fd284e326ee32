/*
 * Sorts channels for display by a quality tier read from their names, then by a natural,
 * number-aware name order. sort builds one SortKey per channel through createSortKey, which uses
 * parseName to split the name into letter and digit runs and find quality labels. Those labels are
 * removed to form a base name, so "News HD" and "News SD" fall into different tiers but compare on
 * the same base. compareKeys then applies a fixed chain of tie-breakers that ends at input
 * position, so the order is total and repeatable. qualityRank gives the same rank for a single
 * channel.
 */
package com.crystal.player.ui.tv

import com.crystal.player.model.Channel
import java.util.Locale

object ChannelOrdering {
    /**
     * Lower ranks sort first, so channels with no label sit between HD and SD.
     */
    private const val QUALITY_8K = 0
    private const val QUALITY_4K = 1
    private const val QUALITY_FHD = 2
    private const val QUALITY_HD = 3
    private const val QUALITY_UNLABELLED = 4
    private const val QUALITY_SD = 5

    private data class NameToken(
        val value: String,
        val numeric: Boolean
    )

    private data class SortKey(
        val channel: Channel,
        val qualityRank: Int,
        val baseName: List<NameToken>,
        val fullName: List<NameToken>,
        val id: List<NameToken>,
        val originalIndex: Int
    )

    private data class ParsedName(
        val tokens: List<NameToken>,
        val qualityRank: Int?,
        val qualityTokenIndexes: Set<Int>
    )

    fun sort(channels: List<Channel>): List<Channel> {
        return channels
            .mapIndexed { index, channel -> createSortKey(channel, index) }
            .sortedWith { left, right -> compareKeys(left, right) }
            .map { key -> key.channel }
    }

    /**
     * Applies the same rule as createSortKey, so the rank returned matches the tier the sort
     * places the channel in.
     */
    internal fun qualityRank(channel: Channel): Int {
        return parseName(channel.name).qualityRank ?: when (channel.hd) {
            1 -> QUALITY_HD
            0 -> QUALITY_SD
            else -> QUALITY_UNLABELLED
        }
    }

    private fun createSortKey(channel: Channel, originalIndex: Int): SortKey {
        val parsed = parseName(channel.name)
        // Fall back to the channel's HD flag when the name carries no quality label
        val rank = parsed.qualityRank ?: when (channel.hd) {
            1 -> QUALITY_HD
            0 -> QUALITY_SD
            else -> QUALITY_UNLABELLED
        }
        // For "Sport 1 HD" the tokens are SPORT, 1, HD; index 2 is a quality label, so the base
        // name is SPORT, 1.
        val baseName = parsed.tokens.filterIndexed { index, _ ->
            index !in parsed.qualityTokenIndexes
        }
        return SortKey(
            channel = channel,
            qualityRank = rank,
            baseName = baseName,
            fullName = parsed.tokens,
            id = tokenize(channel.id),
            originalIndex = originalIndex
        )
    }

    // Quality first, then name without quality labels, full name, channel number, id and finally input order
    private fun compareKeys(left: SortKey, right: SortKey): Int {
        // Each step returns on its first nonzero result. Because originalIndex differs for every
        // key, two distinct keys never compare equal.
        left.qualityRank.compareTo(right.qualityRank).takeIf { it != 0 }?.let { return it }
        compareTokens(left.baseName, right.baseName).takeIf { it != 0 }?.let { return it }
        compareTokens(left.fullName, right.fullName).takeIf { it != 0 }?.let { return it }
        compareValues(left.channel.number, right.channel.number).takeIf { it != 0 }?.let { return it }
        compareTokens(left.id, right.id).takeIf { it != 0 }?.let { return it }
        return left.originalIndex.compareTo(right.originalIndex)
    }

    private fun parseName(name: String): ParsedName {
        val tokens = tokenize(name)
        var qualityRank: Int? = null
        val qualityIndexes = linkedSetOf<Int>()
        var index = 0
        while (index < tokens.size) {
            val quality = qualityAt(tokens, index)
            if (quality == null) {
                index += 1
                continue
            }
            // The lowest rank wins when a name carries several labels: "Movies FHD 4K" finds FHD
            // (2) and then 4K (1), giving 1. Every matched token is still dropped from the base
            // name.
            qualityRank = minOf(qualityRank ?: quality.first, quality.first)
            repeat(quality.second) { offset -> qualityIndexes += index + offset }
            // Skips the whole label so its second token is not tested again as the start of a new
            // label.
            index += quality.second
        }
        return ParsedName(tokens, qualityRank, qualityIndexes)
    }

    // Returns the quality rank and the number of tokens the label spans
    private fun qualityAt(tokens: List<NameToken>, index: Int): Pair<Int, Int>? {
        val value = tokens[index].value
        val next = tokens.getOrNull(index + 1)?.value
        return when {
            // Labels span two tokens because tokenize splits "8K" into 8 and K, and "1080p" into
            // 1080 and P after uppercasing.
            value == "8" && next == "K" -> QUALITY_8K to 2
            value == "4320" && next == "P" -> QUALITY_8K to 2
            value == "4" && next == "K" -> QUALITY_4K to 2
            value == "UHD" -> QUALITY_4K to 1
            value == "2160" && next == "P" -> QUALITY_4K to 2
            value == "FHD" -> QUALITY_FHD to 1
            value == "FULL" && next == "HD" -> QUALITY_FHD to 2
            value == "1080" && next == "P" -> QUALITY_FHD to 2
            value == "HD" -> QUALITY_HD to 1
            value == "720" && next == "P" -> QUALITY_HD to 2
            value == "SD" -> QUALITY_SD to 1
            (value == "576" || value == "480") && next == "P" -> QUALITY_SD to 2
            else -> null
        }
    }

    // Splits into runs of letters and runs of digits, dropping other characters
    private fun tokenize(value: String): List<NameToken> {
        // Locale.ROOT keeps case mapping independent of the device locale, so labels such as "HD"
        // match the same way everywhere.
        val normalized = value.uppercase(Locale.ROOT)
        val tokens = mutableListOf<NameToken>()
        var start = -1
        var numeric = false

        fun flush(end: Int) {
            if (start < 0) return
            tokens += NameToken(
                value = normalized.substring(start, end),
                numeric = numeric
            )
            start = -1
        }

        // "HD2 Plus" becomes HD, 2, PLUS; spaces and punctuation only end a run.
        normalized.forEachIndexed { index, character ->
            if (!character.isLetterOrDigit()) {
                flush(index)
                return@forEachIndexed
            }
            val characterIsDigit = character.isDigit()
            when {
                start < 0 -> {
                    start = index
                    numeric = characterIsDigit
                }

                // A switch between letters and digits closes the current run and starts a new one.
                numeric != characterIsDigit -> {
                    flush(index)
                    start = index
                    numeric = characterIsDigit
                }
            }
        }
        // Emits the run still open at the end of the string.
        flush(normalized.length)
        return tokens
    }

    private fun compareTokens(left: List<NameToken>, right: List<NameToken>): Int {
        val sharedSize = minOf(left.size, right.size)
        for (index in 0 until sharedSize) {
            val leftToken = left[index]
            val rightToken = right[index]
            val comparison = if (leftToken.numeric && rightToken.numeric) {
                compareNumericTokens(leftToken.value, rightToken.value)
            } else {
                // Letter tokens, or a letter token against a digit token, compare by character
                // code.
                leftToken.value.compareTo(rightToken.value)
            }
            if (comparison != 0) return comparison
        }
        // When one list is a prefix of the other, the shorter list sorts first.
        return left.size.compareTo(right.size)
    }

    private fun compareNumericTokens(left: String, right: String): Int {
        // Digits are compared as strings, so long numbers cannot overflow. An all-zero token such
        // as "000" becomes "0".
        val normalizedLeft = left.trimStart('0').ifEmpty { "0" }
        val normalizedRight = right.trimStart('0').ifEmpty { "0" }
        // After leading zeros are stripped, fewer digits means a smaller value: "9" sorts before
        // "10".
        normalizedLeft.length.compareTo(normalizedRight.length).takeIf { it != 0 }?.let { return it }
        normalizedLeft.compareTo(normalizedRight).takeIf { it != 0 }?.let { return it }
        // Equal values differ only in leading zeros: "7" sorts before "007" because it is shorter.
        return left.length.compareTo(right.length)
    }
}
