package com.cytetor.coworks.data.models;

/**
 * A booking length offered in the length spinner, e.g. 60 and "1 hour".
 */
public class TimePair
{
    private int timeInMinutes;
    private String label;

    public TimePair(int timeInMinutes, String label)
    {
        this.timeInMinutes = timeInMinutes;
        this.label = label;
    }

    public int getTimeInMinutes()
    {
        return timeInMinutes;
    }

    public String getLabel()
    {
        return label;
    }
}
