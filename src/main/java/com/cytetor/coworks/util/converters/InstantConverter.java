/*
 * Lets Gson read and write Joda Instant values as UTC timestamps in one fixed pattern with
 * milliseconds. Reading and writing share that one formatter, and an empty string reads as null.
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

import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class InstantConverter implements JsonSerializer<Instant>, JsonDeserializer<Instant> {

    /**
     * The 'Z' is literal text and the zone is forced to UTC, so output always ends in Z with three
     * millisecond digits, as in "T08:05:09.007Z". Input that carries an offset such as +01:00, or
     * that lacks the milliseconds, does not match this pattern and fails to parse.
     */
    private static final org.joda.time.format.DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZoneUTC();

    @Override
    public JsonElement serialize(Instant src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(fmt.print(src));
    }

    @Override
    public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        if (json.getAsString() == null || json.getAsString().isEmpty()) {
            return null;
        } else {
            return Instant.parse(json.getAsString(), fmt);
        }
    }
}
