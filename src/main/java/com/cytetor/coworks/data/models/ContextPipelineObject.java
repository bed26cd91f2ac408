package com.cytetor.coworks.data.models;

import com.cytetor.coworks.data.models.api.coworks.CampusesItem;
import com.cytetor.coworks.data.models.api.coworks.CommunitiesItem;

/**
 * The campus and community a context switch moves to. Either may be null.
 */
public class ContextPipelineObject
{
    private CampusesItem newCampus;
    private CommunitiesItem newCommunity;

    public ContextPipelineObject(CampusesItem newCampus, CommunitiesItem newCommunity)
    {
        this.newCampus = newCampus;
        this.newCommunity = newCommunity;
    }

    public CampusesItem getNewCampus()
    {
        return newCampus;
    }

    public CommunitiesItem getNewCommunity()
    {
        return newCommunity;
    }
}
