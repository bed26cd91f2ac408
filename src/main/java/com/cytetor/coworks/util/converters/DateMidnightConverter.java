/*
 * Lets Gson read and write Joda DateMidnight values as ISO 8601 date-time strings. serialize
 * prints the full form with milliseconds and offset, so its time part always reads as midnight.
 * deserialize turns an empty string into null and otherwise parses that same full form.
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

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class DateMidnightConverter implements JsonSerializer<DateMidnight>, JsonDeserializer<DateMidnight> {
    @Override
    public JsonElement serialize(DateMidnight src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(ISODateTimeFormat.dateTime().print(src));
    }

    @Override
    public DateMidnight deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // An empty string maps to null here instead of reaching the parser, which would reject it.
        if (json.getAsString() == null || json.getAsString().isEmpty()) {
            return null;
        } else {
            DateTimeFormatter formatter = ISODateTimeFormat.dateTime();
            final DateTime parsed = formatter.parseDateTime(json.getAsString());
            // Any time of day in the input is dropped at this step: the result is the midnight
            // that starts the parsed value's day.
            return new DateMidnight(parsed);
        }
    }
}
