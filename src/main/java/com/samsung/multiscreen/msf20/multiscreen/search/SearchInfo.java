package com.samsung.multiscreen.msf20.multiscreen.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of what the TV tells the app for running a content search in its name
 * (ed.searchInfo.get): the search server, the TV's firmware, language and model, and the tokens.
 */
public class SearchInfo {
    @Expose
    @SerializedName("gpmurl")
    private String gpmurl;
    @Expose
    @SerializedName("firmcode")
    private String firmcode;
    @Expose
    @SerializedName("lang")
    private String lang;
    @Expose
    @SerializedName("psid")
    private String psid;
    @Expose
    @SerializedName("atoken")
    private String atoken;
    @Expose
    @SerializedName("modelid")
    private String modelid;
    @Expose
    @SerializedName("screen")
    private String screen;
    @Expose
    @SerializedName("modelgroup")
    private String modelgroup;

    public String getGpmurl() {
        return gpmurl;
    }

    public String getFirmcode() {
        return firmcode;
    }

    public String getLang() {
        return lang;
    }

    public String getPsid() {
        return psid;
    }

    public String getAtoken() {
        return atoken;
    }

    public String getModelid() {
        return modelid;
    }

    public String getScreen() {
        return screen;
    }

    public String getModelgroup() {
        return modelgroup;
    }
}
