/*
 * Gson model of an Eden message, made of an event name, the sender in from, and a data payload.
 * Because data is typed as the abstract EdenData, the concrete class, launcher apps or installed
 * apps, has to be chosen by the code that builds or parses the response.
 */
package com.samsung.multiscreen.msf20.multiscreen.eden;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EdenResponse {

    @SerializedName("event")
    @Expose
    private String event;
    @SerializedName("data")
    @Expose
    private EdenData data;
    @SerializedName("from")
    @Expose
    private String from;

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public EdenData getData() {
        return data;
    }

    public void setData(EdenData data) {
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "EdenModel{" +
                "event='" + event + '\'' +
                ", data=" + data +
                ", from='" + from + '\'' +
                '}';
    }
}
