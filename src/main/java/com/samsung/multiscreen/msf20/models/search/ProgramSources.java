/*
 * Gson model for a sources response: the JSON "rsp" object maps onto a SourcesRsp field, which the
 * getter and setter read and replace.
 */
package com.samsung.multiscreen.msf20.models.search;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramSources {

    @Expose
    @SerializedName("rsp")
    private SourcesRsp rsp;

    /**
     * @return The rsp
     */
    public SourcesRsp getRsp() {
        return rsp;
    }

    /**
     * @param rsp The rsp
     */
    public void setRsp(SourcesRsp rsp) {
        this.rsp = rsp;
    }


}
