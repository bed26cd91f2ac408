package com.cytetor.coworks.data.models;

/**
 * One row of the billing menu: a title and either a drawable or an icon URL.
 */
public class BillingMenuItem
{
    private String name;
    private int iconResourceId;
    private String iconUrl;

    public BillingMenuItem(String name, int iconResourceId)
    {
        this.name = name;
        this.iconResourceId = iconResourceId;
    }

    public String getName()
    {
        return name;
    }

    public int getIconResourceId()
    {
        return iconResourceId;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }
}
