package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of one programme: what it is, and the providers it can be watched on. The lists start
 * empty, so a response without them still gives non-null lists.
 */
public class Program {

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("genres")
    private List<String> genres = new ArrayList<>();

    /**
     * "yyyy-MM-dd" or "dd-MM-yyyy".
     */
    @Expose
    @SerializedName("original_date")
    private String originalDate;

    /**
     * Minutes.
     */
    @Expose
    @SerializedName("runtime")
    private Integer runtime;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("providers")
    private List<Provider> providers = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    /**
     * @return The type, e.g. "movie"
     */
    public String getType() {
        return type;
    }

    public List<String> getGenres() {
        return genres;
    }

    public String getOriginalDate() {
        return originalDate;
    }

    public Integer getRuntime() {
        return runtime;
    }

    public String getDescription() {
        return description;
    }

    public List<Provider> getProviders() {
        return providers;
    }
}
