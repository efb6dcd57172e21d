/*
 * Supplies one shared Gson that reads and writes Joda DateTime values as strings, while leaving
 * other types to Gson's defaults.
 */
package com.seltavan.apibase

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import org.joda.time.DateTime
import java.lang.reflect.Type

object GsonProvider {

    /**
     * by lazy builds the instance on first access, so every caller shares it.
     */
    val gsonObject: Gson by lazy {
        GsonBuilder()
            .registerTypeAdapter(DateTime::class.java, DateTimeAdapter())
            .create()
    }

    class DateTimeAdapter : JsonSerializer<DateTime>, JsonDeserializer<DateTime> {
        /**
         * An empty string yields null instead of a parse error.
         */
        override fun deserialize(
            json: JsonElement,
            type: Type,
            context: JsonDeserializationContext
        ): DateTime? =
            if (json.asString.isEmpty()) null else DateTime(json.asString)

        /**
         * A null time gives a null element; otherwise toString writes ISO text that the
         * DateTime(String) constructor reads back.
         */
        override fun serialize(
            time: DateTime?,
            srcType: Type,
            context: JsonSerializationContext
        ): JsonElement? = time?.let { JsonPrimitive(time.toString()) }
    }
}
