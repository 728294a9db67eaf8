/*
 * Holds one user's subscription state as plain mutable fields filled through setters, with no
 * checks or derived values. Only the three flags, the id, the renewal date and the display
 * currency and price can be read back; the other fields show up only through toString.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

/**
 * The user's membership as the TV reports it (subscription_user_details): whether they are
 * subscribed, may still take the free trial or have cancelled, and the plan they hold.
 */
public class FrameSubscriptionUser {

    /**
     * Booleans start false, so an object never filled reads as not subscribed, no free trial and
     * not cancelled.
     */
    private boolean subscribed;
    private boolean freeTrialAvailable;
    private boolean cancelled;
    /**
     * Every String field stays null until its setter runs, and the setters store null or empty
     * text unchanged.
     */
    private String id;
    private String title;
    /**
     * The plain currency and price have setters only; callers read the display_ pair below
     * instead.
     */
    private String currency;
    private String price;
    private String duration;
    private String renewalDate;
    private String description;
    private String display_currency;
    private String display_price;
    private String status;

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isFreeTrialAvailable() {
        return freeTrialAvailable;
    }

    public void setFreeTrialAvailable(boolean freeTrialAvailable) {
        this.freeTrialAvailable = freeTrialAvailable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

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

    /**
     * Returned as the raw text it was set to; no date parsing happens here.
     */
    public String getRenewalDate() {
        return renewalDate;
    }

    public void setRenewalDate(String renewalDate) {
        this.renewalDate = renewalDate;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Concatenation prints an unset field as null rather than failing, so this works on a
        // partly filled object, e.g. "subscribed=false, id=null".
        return "FrameSubscriptionUser{" +
                "subscribed=" + subscribed +
                ", freeTrialAvailable=" + freeTrialAvailable +
                ", cancelled=" + cancelled +
                ", id=" + id +
                ", title=" + title +
                ", currency=" + currency +
                ", price=" + price +
                ", duration=" + duration +
                ", renewalDate=" + renewalDate +
                ", description=" + description +
                ", display_currency=" + display_currency +
                ", display_price=" + display_price +
                ", status=" + status +
                '}';
    }
}
