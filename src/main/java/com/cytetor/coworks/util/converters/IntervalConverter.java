/*
 * Lets Gson read and write Joda Intervals as ISO 8601 interval strings; an empty string reads as
 * null.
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

import org.joda.time.Interval;

public class IntervalConverter implements JsonSerializer<Interval>, JsonDeserializer<Interval> {
    @Override
    public JsonElement serialize(Interval src, Type typeOfSrc, JsonSerializationContext context) {
        // toString gives the start and end date-times joined by "/".
        return new JsonPrimitive(src.toString());
    }

    @Override
    public Interval deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.getAsString() == null || json.getAsString().isEmpty()) {
            return null;
        } else {
            // The String constructor parses the ISO forms start/end, start/period and period/end.
            // The empty case was already turned into null above.
            return new Interval(json.getAsString());
        }
    }
}
