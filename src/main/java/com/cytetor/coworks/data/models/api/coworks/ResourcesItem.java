/*
 * Stores one resource as Gson reads it, with fields for every kind side by side: website link,
 * text content, form texts and slides. A second constructor builds an item on the device instead.
 */
package com.cytetor.coworks.data.models.api.coworks;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource: "Slides", "Website", "TextBased" or "Form".
 */
public class ResourcesItem
{
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("website_url")
    @Expose
    private String websiteUrl;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("form_placeholder_text")
    @Expose
    private String formPlaceholderText;
    @SerializedName("form_button_text")
    @Expose
    private String formButtonText;
    @SerializedName("content")
    @Expose
    private String content;
    /**
     * Primitive, so 0 when icon_res_id is absent from the JSON.
     */
    @SerializedName("icon_res_id")
    @Expose
    private int iconResId;
    /**
     * Starts empty, so getSlides() is not null for parsed items that lack slides; the
     * three-argument constructor replaces it with the caller's list.
     */
    @SerializedName("slides")
    @Expose
    private List<SlidesItem> slides = new ArrayList<>();

    public ResourcesItem()
    {
    }

    /**
     * Sets only name, icon and slides; id, type and the rest stay null, and the passed list is
     * stored by reference, so later changes to it show here.
     */
    public ResourcesItem(String name, int iconResId, List<SlidesItem> slides)
    {
        this.name = name;
        this.iconResId = iconResId;
        this.slides = slides;
    }

    public Integer getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getType()
    {
        return type;
    }

    public String getWebsiteUrl()
    {
        return websiteUrl;
    }

    public String getDescription()
    {
        return description;
    }

    public String getFormPlaceholderText()
    {
        return formPlaceholderText;
    }

    public String getFormButtonText()
    {
        return formButtonText;
    }

    public String getContent()
    {
        return content;
    }

    public int getIconResId()
    {
        return iconResId;
    }

    public List<SlidesItem> getSlides()
    {
        return slides;
    }
}
