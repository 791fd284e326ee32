/*
 * Moshi factory for List types that reads a list element by element and leaves out an element
 * that does not fit its type, instead of failing the whole list. A JSON null reads as null; a
 * value that is not an array is an error, as with Moshi's own list adapter.
 */
package com.crystal.player.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

class TolerantListJsonAdapterFactory : JsonAdapter.Factory {
    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        if (annotations.isNotEmpty() || Types.getRawType(type) != List::class.java) return null
        val elementType = Types.collectionElementType(type, List::class.java)
        return TolerantListAdapter(moshi.adapter<Any?>(elementType)).nullSafe()
    }

    private class TolerantListAdapter(private val element: JsonAdapter<Any?>) : JsonAdapter<List<Any?>>() {
        override fun fromJson(reader: JsonReader): List<Any?> {
            val result = ArrayList<Any?>()
            reader.beginArray()
            while (reader.hasNext()) {
                val value = reader.readJsonValue()
                try {
                    result += element.fromJsonValue(value)
                } catch (_: JsonDataException) {
                    // The element does not fit its type and is left out.
                }
            }
            reader.endArray()
            return result
        }

        override fun toJson(writer: JsonWriter, value: List<Any?>?) {
            writer.beginArray()
            value.orEmpty().forEach { element.toJson(writer, it) }
            writer.endArray()
        }
    }
}
