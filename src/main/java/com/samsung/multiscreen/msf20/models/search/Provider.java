package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a content provider offering a programme: the TV app that plays it and the links
 * into that app.
 */
public class Provider {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("app_id")
    private String appId;

    @Expose
    @SerializedName("provider_image_url")
    private String providerImageUrl;

    @Expose
    @SerializedName("links")
    private List<Link> links;

    public String getName() {
        return name;
    }

    /**
     * @return The id of the TV app that plays the programme
     */
    public String getAppId() {
        return appId;
    }

    public String getProviderImageUrl() {
        return providerImageUrl;
    }

    public List<Link> getLinks() {
        return links;
    }
}
