/*
 * Holds one API booking or event, with its text fields as received. It turns the start and end
 * strings into Joda DateTime and Interval objects on first use and keeps them in transient fields.
 * The static helper forces that parsing over a whole list. Bookings whose times fail to parse are
 * dropped from the list and logged.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.cytetor.coworks.util.services.CrashAnalyticsUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * An event or a room booking; both come from the API in this shape. The Joda objects are
 * derived from the time strings and are not sent.
 */
public class Booking implements Serializable
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("start_time")
    @Expose
    private String startTime;
    @SerializedName("end_time")
    @Expose
    private String endTime;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("room")
    @Expose
    private Room room;
    @SerializedName("archived")
    @Expose
    private Boolean archived;
    @SerializedName("attendee_join_deadline")
    @Expose
    private String attendeeJoinDeadline;
    @SerializedName("external_registration_url")
    @Expose
    private String externalRegistrationUrl;
    @SerializedName("external_information_url")
    @Expose
    private String externalInformationUrl;
    /**
     * Gson builds this class through its implicit no-argument constructor, so this 0 stays when
     * the JSON omits attendee_max.
     */
    @SerializedName("attendee_max")
    @Expose
    private Integer attendeeMax = 0;
    /**
     * For the same reason, the empty list stays when the key is missing, and amIAttending can loop
     * without a null check in that case.
     */
    @SerializedName("attendees")
    @Expose
    private List<UserThicck> attendees = new ArrayList<>();
    @SerializedName("creator")
    @Expose
    private UserThicck creator;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("description_html")
    @Expose
    private String descriptionHtml;
    @SerializedName("event_photo")
    @Expose
    private Photo eventPhoto;

    /**
     * The pattern reads a year-month-day date, a literal T, hours, minutes, seconds, milliseconds
     * and a numeric zone offset. A string in any other shape makes DateTime.parse throw
     * IllegalArgumentException.
     */
    private static final DateTimeFormatter API_FORMAT = DateTimeFormat.forPattern("YYYY-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * These fields are transient, so neither Gson nor Java serialization writes them. After a
     * Booking is deserialized they are null, and the getters rebuild them from the strings.
     */
    private transient DateTime startTimeObject;
    private transient DateTime endTimeObject;
    private transient Interval intervalObject;

    public Integer getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public String getLocation()
    {
        return location;
    }

    public Room getRoom()
    {
        return room;
    }

    public Boolean getArchived()
    {
        return archived;
    }

    public String getAttendeeJoinDeadline()
    {
        return attendeeJoinDeadline;
    }

    public String getExternalRegistrationUrl()
    {
        return externalRegistrationUrl;
    }

    public String getExternalInformationUrl()
    {
        return externalInformationUrl;
    }

    public Integer getAttendeeMax()
    {
        return attendeeMax;
    }

    public List<UserThicck> getAttendees()
    {
        return attendees;
    }

    public void setAttendees(List<UserThicck> attendees)
    {
        this.attendees = attendees;
    }

    public UserThicck getCreator()
    {
        return creator;
    }

    public String getDescription()
    {
        return description;
    }

    public String getDescriptionHtml()
    {
        return descriptionHtml;
    }

    public Photo getEventPhoto()
    {
        return eventPhoto;
    }

    /**
     * The end as a date, read from endTime the first time it is asked for, so events fresh from the
     * API show as ended without going through changeDateTimeStringsToJodaTimeDateTimes.
     */
    public DateTime getEndTimeObject()
    {
        // The result is cached only after a parse succeeds. A string that fails throws each time
        // it is asked for, and a null endTime yields null.
        if (endTimeObject == null && endTime != null) {
            endTimeObject = DateTime.parse(endTime, API_FORMAT);
        }
        return endTimeObject;
    }

    public DateTime getStartTimeObject()
    {
        // This follows the same lazy rule as the end time: parse once, cache, and return null when
        // startTime is null.
        if (startTimeObject == null && startTime != null) {
            startTimeObject = DateTime.parse(startTime, API_FORMAT);
        }
        return startTimeObject;
    }

    public Interval getIntervalObject()
    {
        // Calling the getters first makes both fields filled before they are read directly below.
        // If either time is null, the method returns null and throws nothing. Joda's Interval
        // throws IllegalArgumentException when the end is before the start; the exception leaves
        // this field null.
        if (intervalObject == null && getStartTimeObject() != null && getEndTimeObject() != null) {
            intervalObject = new Interval(startTimeObject, endTimeObject);
        }
        return intervalObject;
    }

    /**
     * This compares by id with equals, so a null userId never matches and gives false. Null
     * attendees and attendees without an id are skipped.
     */
    public boolean amIAttending(Integer userId)
    {
        for (UserThicck attendee : attendees) {
            if (attendee != null && attendee.getId() != null && attendee.getId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Parses start and end of every booking into Joda objects. A booking whose times don't parse is
     * reported to the crash log and left out.
     */
    public static List<Booking> changeDateTimeStringsToJodaTimeDateTimes(List<Booking> bookings, CrashAnalyticsUtil crashAnalyticsUtil)
    {
        // The result is a new list in the input order, and the input list is left unchanged.
        ArrayList<Booking> parsed = new ArrayList<>();
        for (Booking booking : bookings) {
            try {
                // This forces parsing of both times. A booking with a null start or end passes
                // through without an exception and is kept, even though it has no interval.
                booking.getIntervalObject();
                parsed.add(booking);
            } catch (IllegalArgumentException e) {
                if (crashAnalyticsUtil != null) {
                    crashAnalyticsUtil.logCrash(e);
                }
            }
        }
        return parsed;
    }
}
