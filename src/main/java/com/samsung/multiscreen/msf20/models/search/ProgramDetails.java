/*
 * Gson model holding the single object found under the JSON key "rsp"; the getter and setter read
 * and replace that one field.
 */
package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramDetails {
    @Expose
    @SerializedName("rsp")
    private Rsp rsp;

    /**
     * @return The rsp
     */
    public Rsp getRsp() {
        return rsp;
    }

    /**
     * @param rsp The rsp
     */
    public void setRsp(Rsp rsp) {
        this.rsp = rsp;
    }
}
