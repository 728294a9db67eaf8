/*
 * Gson model for ratings data: the JSON "metacritic" object maps onto a Metacritic field, and Gson
 * leaves it null when that key is absent.
 */
package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ratings {

    @Expose
    @SerializedName("metacritic")
    private Metacritic metacritic;

    /**
     * @return The metacritic
     */
    public Metacritic getMetacritic() {
        return metacritic;
    }

    /**
     * @param metacritic the metacritic
     */
    public void setMetacritic(Metacritic metacritic) {
        this.metacritic = metacritic;
    }
}
