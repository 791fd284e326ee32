package com.crystal.player.api

import java.io.File
import okio.BufferedSource
import okio.buffer
import okio.sink

/** Streams the catalogue body into its file and returns the number of bytes written. */
internal suspend fun BufferedSource.writeCatalogue(downloaded: File?): Long =
    downloaded!!.sink().buffer().use { output -> output.writeAll(this) }
