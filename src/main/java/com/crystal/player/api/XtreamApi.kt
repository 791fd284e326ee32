package com.crystal.player.api

import org.json.JSONObject

/** Treats absent, JSON-null and blank Xtream fields uniformly. */
internal fun JSONObject.text(key: String): String? = optString(key).takeUnless { it.isBlank() || it == "null" }
