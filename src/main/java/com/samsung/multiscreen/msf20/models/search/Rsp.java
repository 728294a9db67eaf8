package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "rsp" payload of a programme details response.
 */
public class Rsp {

    @Expose
    @SerializedName("program")
    private Program program;

    /**
     * @return The program
     */
    public Program getProgram() {
        return program;
    }
}
