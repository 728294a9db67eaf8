package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one titled row of content tiles of a launcher app.
 */
public class EdenSection {
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("section")
    private List<EdenTile> section = new ArrayList<EdenTile>();

    public String getTitle() {
        return title;
    }

    public List<EdenTile> getSection() {
        return section;
    }
}
