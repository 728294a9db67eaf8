/*
 * Holds one plan's ten fields as text. They are filled one at a time through setters, while only
 * the id, free trial duration, display currency and display price are read back. toString prints
 * every field, including those with no getter.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

/**
 * One membership plan of the art store, an item of the TV's subscription_list reply. A plan with a
 * free_trial_duration other than "0" is the free-trial plan.
 */
public class FrameSubscription {

    private String id;
    private String title;
    private String currency;
    private String price;
    private String duration;
    private String index;
    /**
     * Text rather than a number, so a free-trial check compares strings, for example "0" against
     * "7", and a field never set is null.
     */
    private String freeTrialDuration;
    private String update_dt;
    private String display_currency;
    private String display_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Null when never set; a caller that tests for "0" must handle that case separately.
     */
    public String getFreeTrialDuration() {
        return freeTrialDuration;
    }

    public void setFreeTrialDuration(String freeTrialDuration) {
        this.freeTrialDuration = freeTrialDuration;
    }

    public void setUpdate_dt(String update_dt) {
        this.update_dt = update_dt;
    }

    public String getDisplay_currency() {
        return display_currency;
    }

    public void setDisplay_currency(String display_currency) {
        this.display_currency = display_currency;
    }

    public String getDisplay_price() {
        return display_price;
    }

    public void setDisplay_price(String display_price) {
        this.display_price = display_price;
    }

    @Override
    public String toString() {
        // Values are printed without quotes, so a null field shows as "null" and an empty title
        // shows as "title=,".
        return "FrameSubscription{" +
                "id=" + id +
                ", title=" + title +
                ", currency=" + currency +
                ", price=" + price +
                ", duration=" + duration +
                ", index=" + index +
                ", freeTrialDuration=" + freeTrialDuration +
                ", update_dt=" + update_dt +
                ", display_currency=" + display_currency +
                ", display_price=" + display_price +
                '}';
    }
}
