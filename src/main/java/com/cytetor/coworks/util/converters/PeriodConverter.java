/*
 * Lets Gson read and write Joda Periods in the ISO 8601 standard duration form; an empty string
 * reads as null.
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

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;

public class PeriodConverter implements JsonSerializer<Period>, JsonDeserializer<Period> {
    @Override
    public JsonElement serialize(Period src, Type typeOfSrc, JsonSerializationContext context) {
        // For example, 1 hour 30 minutes prints as "PT1H30M", and a zero period prints as "PT0S".
        return new JsonPrimitive(ISOPeriodFormat.standard().print(src));
    }

    @Override
    public Period deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json.getAsString() == null || json.getAsString().isEmpty()) {
            return null;
        } else {
            // Parsing accepts that same PnYnMnWnDTnHnMnS form, so "P2D" gives a period of two
            // days. Text in any other form throws IllegalArgumentException.
            return ISOPeriodFormat.standard().parsePeriod(json.getAsString());
        }
    }
}
