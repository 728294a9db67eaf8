package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model for the "metacritic" ratings object. The fields are boxed types, so a key that is
 * missing from the JSON stays null instead of becoming 0.
 */
public class Metacritic {

    @Expose
    @SerializedName("critic_score")
    private Double criticScore;

    @Expose
    @SerializedName("critic_count")
    private Integer criticCount;

    @Expose
    @SerializedName("fan_score")
    private Double fanScore;

    @Expose
    @SerializedName("fan_count")
    private Integer fanCount;

    /**
     * @return The criticScore
     */
    public Double getCriticScore() {
        return criticScore;
    }

    /**
     * @param criticScore the criticScore
     */
    public void setCriticScore(Double criticScore) {
        this.criticScore = criticScore;
    }

    /**
     * @return The criticCount
     */
    public Integer getCriticCount() {
        return criticCount;
    }

    /**
     * @param criticCount the criticCount
     */
    public void setCriticCount(Integer criticCount) {
        this.criticCount = criticCount;
    }

    /**
     * @return The fanScore
     */
    public Double getFanScore() {
        return fanScore;
    }

    /**
     * @param fanScore the fanScore
     */
    public void setFanScore(Double fanScore) {
        this.fanScore = fanScore;
    }

    /**
     * @return The fanCount
     */
    public Integer getFanCount() {
        return fanCount;
    }

    /**
     * @param fanCount the fanCount
     */
    public void setFanCount(Integer fanCount) {
        this.fanCount = fanCount;
    }


}
