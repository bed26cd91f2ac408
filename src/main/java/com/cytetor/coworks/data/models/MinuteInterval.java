package com.cytetor.coworks.data.models;

/**
 * A span of a day in minutes from midnight, e.g. 600 to 615 for 10:00-10:15.
 */
public class MinuteInterval
{
    private int startTimeInMinutes;
    private int endTimeInMinutes;

    public MinuteInterval(int startTimeInMinutes, int endTimeInMinutes)
    {
        this.startTimeInMinutes = startTimeInMinutes;
        this.endTimeInMinutes = endTimeInMinutes;
    }

    public int getStartTimeInMinutes()
    {
        return startTimeInMinutes;
    }

    public int getEndTimeInMinutes()
    {
        return endTimeInMinutes;
    }
}
