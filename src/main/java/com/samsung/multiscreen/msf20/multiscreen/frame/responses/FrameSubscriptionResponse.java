package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;

import java.util.List;

/**
 * SUBSCRIPTION_LIST_REQUEST is the one request name here; the rest are event names received back.
 * SUBSCRIBE and UNSUBSCRIBE are prefixes of the "_requested" names, so events must be matched
 * exactly, not by prefix.
 */
public interface FrameSubscriptionResponse extends FrameBaseResponse {


    /**
     * SUBSCRIPTION_LIST
     * will be fired once getSubscriptionList is called
     */
    String SUBSCRIPTION_LIST               = "subscription_list";

    /**
     * SUBSCRIBE
     * will be fired once request to subscription is successful
     */
    String SUBSCRIBE                       = "subscribe";

    /**
     * UNSUBSCRIBE
     * will be fired once request to unsubscription is successful
     */
    String UNSUBSCRIBE                     = "unsubscribe";

    /**
     * SUBSCRIPTION_REQUESTED
     * This is fired when there is a purchase made to find out subscriptionID
     */
    String SUBSCRIPTION_REQUESTED          = "subscribe_requested";

    /**
     * UNSUBSCRIPTION_REQUESTED
     * This is fired when there is a cancellation made to find out subscriptionID
     */
    String UNSUBSCRIPTION_REQUESTED        = "unsubscribe_requested";


    /**
     * SUBSCRIPTION_CHANGED
     * This is fired when there is a change in subscriptionlist of user
     */
    String SUBSCRIPTION_CHANGED            = "subscription_changed";


    /**
     * SUBS_CHECKOUT_FINISHED_EVENT
     * This is fired after checkout process is finished
     */
    String SUBS_CHECKOUT_FINISHED_EVENT    = "subscription_checkout_finished";


    /**
     * SUBSCRIPTION_LIST_REQUEST
     * This is request to get subscription list
     */
    String SUBSCRIPTION_LIST_REQUEST       = "get_subscription_list";


    /**
     * @param error          Error type if there is an error, otherwise null
     * @param event          Event Type
     * @param item           Frame item
     * @param subscriptionID Subscription id
     */
    void onResponse(String error, String event, List<FrameSubscription> item, String subscriptionID);
}
