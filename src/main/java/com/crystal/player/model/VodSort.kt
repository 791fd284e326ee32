/*
 * Four ordering choices, declared in a fixed order that ordinal and values() follow.
 */
package com.crystal.player.model

/** Sort modes for VOD / series listings. */
enum class VodSort {
    DEFAULT,
    AZ,
    ZA,
    NEWEST,
}
