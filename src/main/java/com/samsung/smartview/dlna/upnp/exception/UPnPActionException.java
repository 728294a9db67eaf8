/*
 * Maps numeric UPnP action error codes to fixed upper-case texts and carries one such code as a
 * throwable. A static map is filled once when the class loads and is the single lookup used by
 * both the constructor and getErrorTextByCode. A new code therefore needs a constant plus a put in
 * the static block before it gets a text. A code without an entry still works, because the
 * exception then reports the number itself as its message.
 */
package com.samsung.smartview.dlna.upnp.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends Throwable rather than RuntimeException, so it is a checked type: every method that
 * throws it must declare it, and callers must catch or re-declare it.
 */
public class UPnPActionException extends Throwable {

    public static final int ACTION_ERROR_NO_ERROR = 200;
    public static final int ACTION_ERROR_INVALID_ACTION = 401;
    public static final int ACTION_ERROR_INVALID_ARGS = 402;
    public static final int ACTION_ERROR_INVALID_VAR = 404;
    public static final int ACTION_ERROR_ACTION_FAILED = 501;
    public static final int ACTION_ERROR_TRANSITION_NOT_AVAILABLE = 701;
    public static final int ACTION_ERROR_NO_SUPPORTED_OBJECTS = 25;
    public static final int ACTION_ERROR_NO_CONTENTS = 702;
    public static final int ACTION_ERROR_READ_ERROR = 703;
    public static final int ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK = 704;
    public static final int ACTION_ERROR_TRANSPORT_IS_LOCKED = 705;
    public static final int ACTION_ERROR_WRITE_ERROR = 706;
    public static final int ACTION_ERROR_MEDIA_IS_PROTECTED_OR_NOT_WRITABLE = 707;
    public static final int ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_RECORDING = 708;
    public static final int ACTION_ERROR_MEDIA_IS_FULL = 709;
    public static final int ACTION_ERROR_SEEK_MODE_NOT_SUPPORTED = 710;
    public static final int ACTION_ERROR_ILLEGAL_SEEK_TARGET = 711;
    public static final int ACTION_ERROR_PLAY_MODE_NOT_SUPPORTED = 712;
    public static final int ACTION_ERROR_RECORD_QUALITY_NOT_SUPPORTED = 713;
    public static final int ACTION_ERROR_ILLEGAL_MIME_TYPE = 714;
    public static final int ACTION_ERROR_CONTENT_BUSY = 715;
    public static final int ACTION_ERROR_RESOURCE_NOT_FOUND = 716;
    public static final int ACTION_ERROR_PLAY_SPEED_NOT_SUPPORTED = 717;
    public static final int ACTION_ERROR_INVALID_INSTANCE_ID = 718;
    public static final int ACTION_ERROR_UPNP_TECHNICAL_COMMITTEE = 600;
    /**
     * Shares the value 701 with ACTION_ERROR_TRANSITION_NOT_AVAILABLE, so both constants select
     * the same map entry and the same message.
     */
    public static final int ACTION_ERROR_UPNP_WORKING_COMMITTEE = 701;
    public static final int ACTION_ERROR_VENDOR_SPECIFIED = 800;
    public static final int ACTION_ERROR_UNKNOWN = 0;
    public static final int ACTION_ERROR_TV_NOT_RESPOND = 1000;

    private static final long serialVersionUID = -3342554913162968931L;
    /**
     * Constants containing error code for passed in PlayMedia action.
     */
    public static final int ACTION_ERROR_ADDTOQUEUE_FAILED = 1001;
    public static final int ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED = 1002;
    public static final int ACTION_ERROR_PLAYFROMPOSITIONASYNC_FAILED = 1003;
    /**
     * Keyed by error code; written only in the static block below and only read afterwards, by the
     * constructor and by getErrorTextByCode.
     */
    private static final Map<Integer, String> errorMessageMap = new HashMap<Integer, String>();
    private final int errorCode;

    /**
     * Stays null when the code has no map entry; getMessage then falls back to the number.
     */
    private String message;

    static {
        errorMessageMap.put(ACTION_ERROR_NO_ERROR, "NO_ERROR");
        errorMessageMap.put(ACTION_ERROR_INVALID_ACTION, "INVALID ACTION");
        errorMessageMap.put(ACTION_ERROR_INVALID_ARGS, "INVALID ARGS");
        errorMessageMap.put(ACTION_ERROR_INVALID_VAR, "INVALID VAR");
        errorMessageMap.put(ACTION_ERROR_ACTION_FAILED, "ACTION FAILED");
        errorMessageMap.put(ACTION_ERROR_TRANSITION_NOT_AVAILABLE, "TRANSITION NOT AVAILABLE");
        errorMessageMap.put(ACTION_ERROR_NO_SUPPORTED_OBJECTS, "NO SUPPORTED OBJECTS");
        errorMessageMap.put(ACTION_ERROR_NO_CONTENTS, "NO CONTENTS");
        errorMessageMap.put(ACTION_ERROR_READ_ERROR, "READ ERROR");
        errorMessageMap.put(ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_PLAYBACK, "FORMAT NOT SUPPORTED FOR PLAYBACK");
        errorMessageMap.put(ACTION_ERROR_TRANSPORT_IS_LOCKED, "TRANSPORT IS LOCKED");
        errorMessageMap.put(ACTION_ERROR_WRITE_ERROR, "WRITE ERROR");
        errorMessageMap.put(ACTION_ERROR_MEDIA_IS_PROTECTED_OR_NOT_WRITABLE, "MEDIA IS PROTECTED OR NOT WRITABLE");
        errorMessageMap.put(ACTION_ERROR_FORMAT_NOT_SUPPORTED_FOR_RECORDING, "FORMAT NOT SUPPORTED FOR RECORDING");
        errorMessageMap.put(ACTION_ERROR_MEDIA_IS_FULL, "MEDIA IS FULL");
        errorMessageMap.put(ACTION_ERROR_SEEK_MODE_NOT_SUPPORTED, "SEEK MODE NOT SUPPORTED");
        errorMessageMap.put(ACTION_ERROR_ILLEGAL_SEEK_TARGET, "ILLEGAL SEEK TARGET");
        errorMessageMap.put(ACTION_ERROR_PLAY_MODE_NOT_SUPPORTED, "PLAY MODE NOT SUPPORTED");
        errorMessageMap.put(ACTION_ERROR_RECORD_QUALITY_NOT_SUPPORTED, "RECORD QUALITY NOT SUPPORTED");
        errorMessageMap.put(ACTION_ERROR_ILLEGAL_MIME_TYPE, "ILLEGAL MIME TYPE");
        errorMessageMap.put(ACTION_ERROR_CONTENT_BUSY, "CONTENT BUSY");
        errorMessageMap.put(ACTION_ERROR_RESOURCE_NOT_FOUND, "RESOURCE NOT FOUND");
        errorMessageMap.put(ACTION_ERROR_PLAY_SPEED_NOT_SUPPORTED, "PLAY SPEED NOT SUPPORTED");
        errorMessageMap.put(ACTION_ERROR_INVALID_INSTANCE_ID, "INVALID INSTANCE ID");
        errorMessageMap.put(ACTION_ERROR_UPNP_TECHNICAL_COMMITTEE, "UPNP TECHNICAL COMMITTEE");
        // Uses the same key 701 as the TRANSITION NOT AVAILABLE put above, so this text replaces
        // that one: getErrorTextByCode(701) returns "UPNP WORKING COMMITTEE".
        errorMessageMap.put(ACTION_ERROR_UPNP_WORKING_COMMITTEE, "UPNP WORKING COMMITTEE");
        errorMessageMap.put(ACTION_ERROR_VENDOR_SPECIFIED, "VENDOR SPECIFIED");
        errorMessageMap.put(ACTION_ERROR_UNKNOWN, "UNKNOWN");
        // Following constants with integers >= 1000 relate to overall Media Play error, not only Upnp action!
        errorMessageMap.put(ACTION_ERROR_TV_NOT_RESPOND, "TV NOT RESPOND");
        errorMessageMap.put(ACTION_ERROR_ADDTOQUEUE_FAILED, "Twonky AddToQueue Failed");
        errorMessageMap.put(ACTION_ERROR_GET_TWONKY_BOOKMARK_FAILED, "Twonky Bookmark Failed");
        errorMessageMap.put(ACTION_ERROR_PLAYFROMPOSITIONASYNC_FAILED, "Twonky playFromPositionAsync Failed");
    }

    /**
     * Looks the code up once at construction; for example 402 sets the message to "INVALID ARGS",
     * while an unmapped 999 leaves the message null.
     */
    public UPnPActionException(int code) {
        this.errorCode = code;
        if (errorMessageMap.get(code) != null) {
            message = errorMessageMap.get(code);
        }
    }

    /**
     * Copies the code and the already resolved message. Because getMessage never returns null, the
     * copy's message field is always set; a source built with 999 gives a copy that holds "999".
     */
    public UPnPActionException(UPnPActionException ex) {
        this.errorCode = ex.getErrorCode();
        this.message = ex.getMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns null for a code with no entry, unlike getMessage, which falls back to the number.
     */
    public static String getErrorTextByCode(int code){
        return errorMessageMap.get(code);
    }

    @Override
    public String getMessage() {
        // Example: code 702 yields "NO CONTENTS"; code 1234 yields "1234".
        return (message == null) ? Integer.toString(errorCode) : message;
    }
}
