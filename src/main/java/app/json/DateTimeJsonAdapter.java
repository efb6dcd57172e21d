/*
 * Converts Joda-Time DateTime values to and from JSON strings for Gson. It writes the DateTime's
 * string form and parses a string back through the DateTime constructor.
 */
package app.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

public final class DateTimeJsonAdapter
    implements
        JsonSerializer,
        JsonDeserializer {

    public final Object deserialize(
        JsonElement element,
        Type type,
        JsonDeserializationContext context) {
        // A null element or an empty string yields null rather than reaching the DateTime parser.
        return element == null || element.getAsString()
            .isEmpty() ? null : new DateTime(element.getAsString());
    }

    public final JsonElement serialize(Object t, Type type, JsonSerializationContext context) {
        DateTime dateTime = (DateTime) t;
        // Null stays null. Otherwise toString gives the ISO-8601 text that deserialize reads back.
        return dateTime == null ? null : new JsonPrimitive(dateTime.toString());
    }
}
