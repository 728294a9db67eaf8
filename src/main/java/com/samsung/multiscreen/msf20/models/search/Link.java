package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a link into a provider's app: two lines describing the offer and the content id
 * the app opens.
 */
public class Link {

    @Expose
    @SerializedName("desc1")
    private String desc1;

    @Expose
    @SerializedName("desc2")
    private String desc2;

    @Expose
    @SerializedName("content_id")
    private String contentId;

    public String getDesc1() {
        return desc1;
    }

    public String getDesc2() {
        return desc2;
    }

    public String getContentId() {
        return contentId;
    }
}
