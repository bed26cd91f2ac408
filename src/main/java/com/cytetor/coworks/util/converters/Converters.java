/*
 * Adds Gson type adapters for five Joda-Time types to the given builder and returns that same
 * builder, so the call can sit in a builder chain.
 */
package com.cytetor.coworks.util.converters;

import com.google.gson.GsonBuilder;

import org.joda.time.DateMidnight;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.Interval;
import org.joda.time.Period;

/**
 * Registers the Joda-Time converters of this package, so Joda values travel as their ISO text.
 */
public class Converters {

    public static GsonBuilder registerAll(GsonBuilder builder) {
        // DateTimeZone is registered as a hierarchy adapter, so its subclasses are covered too;
        // the other four types match only their exact class.
        return builder
                .registerTypeAdapter(DateMidnight.class, new DateMidnightConverter())
                .registerTypeHierarchyAdapter(DateTimeZone.class, new DateTimeZoneConverter())
                .registerTypeAdapter(Instant.class, new InstantConverter())
                .registerTypeAdapter(Interval.class, new IntervalConverter())
                .registerTypeAdapter(Period.class, new PeriodConverter());
    }
}
