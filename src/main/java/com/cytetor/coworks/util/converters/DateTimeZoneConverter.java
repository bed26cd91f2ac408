/*
 * Lets Gson read and write Joda time zones as their ID strings, such as "Europe/London" or "UTC";
 * an empty string reads as null.
 */
package com.cytetor.coworks.util.converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTimeZone;

public class DateTimeZoneConverter implements JsonSerializer<DateTimeZone>, JsonDeserializer<DateTimeZone> {
    @Override
    public JsonElement serialize(DateTimeZone src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.getID());
    }

    @Override
    public DateTimeZone deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.getAsString() == null || json.getAsString().isEmpty()) {
            return null;
        } else {
            // Surrounding spaces are trimmed before the lookup, so " UTC " resolves. forID throws
            // IllegalArgumentException for an ID it does not know.
            return DateTimeZone.forID(json.getAsString().trim());
        }
    }
}
