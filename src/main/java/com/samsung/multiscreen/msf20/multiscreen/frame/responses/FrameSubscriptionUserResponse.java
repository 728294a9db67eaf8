package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;

/**
 * FrameSubscriptionUserResponse.
 */
public interface FrameSubscriptionUserResponse extends FrameBaseResponse {

    /**
     * SUBSCRIPTION_USER_DETAILS_EVENT
     * will be fired once request for subscription user is successful
     */
    String SUBSCRIPTION_USER_DETAILS_EVENT               = "subscription_user_details";

    /**
     * @param error          Error type if there is an error, otherwise null
     * @param event          Event Type
     * @param user           Frame subscription user
     * @param subscriptionID Subscription id
     */
    void onResponse(String error, String event, FrameSubscriptionUser user, String subscriptionID);
}
