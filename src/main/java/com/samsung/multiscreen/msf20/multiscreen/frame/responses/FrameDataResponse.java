/*
 * Declares the callback for frame content replies. It holds string constants that name incoming
 * events and a few reply keys, plus a single onResponse that passes the event name with a list of
 * FrameContentItem. Errors arrive through the inherited onError.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame.responses;

import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

import java.util.List;

public interface FrameDataResponse extends FrameBaseResponse {


    String CONTENT_LIST_EVENT               = "content_list";
    String DELETE_LIST_EVENT                = "image_list_deleted";
    String SHOW_IMAGE_EVENT                 = "image_showed";
    String THUMBNAIL_EVENT                  = "thumbnail";
    String GO_TO_STANDBY_BROADCAST_EVENT    = "go_to_standby";
    String STOP_PREVIEW_BROADCAST_EVENT     = "preview_stopped";
    String GET_MATTE_LIST_EVENT             = "matte_list";
    String GET_PURCHASED_CONTENT_EVENT      = "purchased_content_list";
    String BUY_CHECKOUT_FINISHED_EVENT      = "buy_checkout_finished";
    String IMAGE_ADDED_EVENT                = "image_added";
    String IMAGE_DELETED_EVENT              = "image_deleted";
    String PREVIEW_STARTED_EVENT            = "preview_started";
    String IMAGE_SELECTED_EVENT             = "image_selected";
    /**
     * Holds the same string as STOP_PREVIEW_BROADCAST_EVENT, so an incoming event compared against
     * either constant matches both, and code branching on them cannot tell the two apart by value.
     */
    String STOP_PREVIEW_EVENT               = "preview_stopped";
    String GET_CONTENT_MATTE_LIST           = "content_matte_list";
    String MATTE_CHANGED                    = "matte_changed";
    String CURRENT_ARTWORK_EVENT            = "current_artwork";
    String IMAGE_PREVIEWED_EVENT            = "image_previewed";
    String RECENTLY_SET_UPDATED             = "recently_set_updated";

    String EXCEPTION_EVENT                  = "exception";
    String ERROR_EVENT                      = "error";
    String REQUEST_RESPONSE_ID              = "id";
    /**
     * A matte id value rather than an event name, kept here as a shared constant.
     */
    String DEFAULT_MATTE_ID                 = "shadowbox_antique";


    /**
     * @param error Error type if there is an error, otherwise null
     * @param event Event Type
     * @param item  Frame item
     */
    void onResponse(String error, String event, List<FrameContentItem> item);
}
