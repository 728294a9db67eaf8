package com.samsung.multiscreen.msf20.multiscreen.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson wrapper of the ed.searchInfo.get reply, whose payload sits under "searchinfo".
 */
public class SearchResponse {
    @Expose
    @SerializedName("searchinfo")
    private SearchInfo searchinfo;

    public SearchInfo getSearchinfo() {
        return searchinfo;
    }

    public void setSearchinfo(SearchInfo searchinfo) {
        this.searchinfo = searchinfo;
    }
}
