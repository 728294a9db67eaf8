/*
 * Lists the store error codes as constants, each with a numeric code and a message that can be
 * changed. Codes below 1000 are local conditions, and the seven-digit codes are those the server
 * reports. mapError looks up a server error's code in a map built once from values(), then folds
 * request-format and server-side failures into two generic constants.
 */
package com.samsung.multiscreen.msf20.frameTv.data;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth.FrameAuthenticator;

import java.util.HashMap;
import java.util.Map;

/**
 *  FrameStoreError :
 *  Enumeration of the FrameStoreIf errors.
 *  These are delivered in the callback methods.
 */
public enum FrameStoreError {
    /**
     * Both ERR_UNKNOWN and ERR_NONE take part in the lookup, so a server code of 0 maps to
     * ERR_NONE and -1 maps to ERR_UNKNOWN.
     */
    ERR_UNKNOWN(-1, "Unknown Error"),
    ERR_NONE(0, "No Error"),
    ERR_NETWORK_UNAVAILABLE(100, "Network Unavailable"),
    ERR_INTERNAL_ERROR(101, "Internal Error"),
    ERR_SERVER_UNAVAILABLE(102, "Store Server Unavailable"),
    ERR_AUTH_ERROR(103, "Unable to authenticate"),
    /* Server errors */
    ERR_FORBIDDEN_HEADER(1614002, "Forbidden Header"),
    ERR_FORBIDDEN_QUERY_PARAM(1614005, "Forbidden Query Parameter"),
    ERR_MISSING_HEADER(1614001, "Missing Required Header"),
    ERR_MISSING_QUERY_PARAM(1614004, "Missing Required Query Parameter"),
    ERR_INVALID_PATH_VAR(1614007, "Invalid Path Variable"),
    ERR_MALFORMED_BODY(1614008, "Malformed Body Content"),
    ERR_INVALID_TOKEN(1614103, "Invalid AToken"),
    ERR_TOKEN_EXPIRED(1614104, "AToken is expired"),
    ERR_ACCESS_DENIED(1614152, "Access Denied"),
    ERR_API_NOT_FOUND(1614405, "API Not Found from Routing table"),
    ERR_INTERNAL_SERVER_ERROR(1615001, "Internal Server Error"),
    ERR_SERVER_BLOCKING(1615302, "Blocking by Throttling"),
    ERR_SERVER_TIMEOUT(1615401, "Internal Interface Timeout");

    private final int err;
    /**
     * The message is not final. Each enum constant is a single shared instance, so setMsg and
     * mapError change the message seen by every holder of that constant.
     */
    private String msg;
    FrameStoreError(int err, String msg) {
        this.err = err;
        this.msg = msg;
    }

    public FrameStoreError setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public int getErr() {
        return err;
    }

    /**
     * This map is filled in the static block, which runs after all constants exist. The codes are
     * unique, so no entry overwrites another.
     */
    private static Map<Integer, FrameStoreError> err_map = new HashMap<>();

    static {
        for (FrameStoreError err : FrameStoreError.values()) {
            err_map.put(err.getErr(), err);
        }
    }

    /**
     * A null input gives ERR_UNKNOWN. A code that is not numeric makes Integer.parseInt throw
     * NumberFormatException to the caller. An unlisted code gives ERR_UNKNOWN and keeps that
     * constant's message. Example: code "1615302" finds ERR_SERVER_BLOCKING, becomes
     * ERR_SERVER_UNAVAILABLE, and takes the server's message.
     */
    public static FrameStoreError mapError(FrameAuthenticator.FrameServerError srv_error) {
        FrameStoreError store_error = ERR_UNKNOWN;
        if (srv_error != null) {
            store_error = err_map.get(Integer.parseInt(srv_error.rsp.err.code));
            if (store_error != null) {
                // Map the server errors that we won't expose to the client to generic internal/server errors
                switch (store_error) {
                    case ERR_FORBIDDEN_HEADER:
                    case ERR_FORBIDDEN_QUERY_PARAM:
                    case ERR_MISSING_HEADER :
                    case ERR_MISSING_QUERY_PARAM :
                    case ERR_INVALID_PATH_VAR :
                    case ERR_MALFORMED_BODY:
                    case ERR_API_NOT_FOUND :
                        store_error = ERR_INTERNAL_ERROR;
                        break;
                    case ERR_INTERNAL_SERVER_ERROR:
                    case ERR_SERVER_BLOCKING:
                    case ERR_SERVER_TIMEOUT :
                        store_error = ERR_SERVER_UNAVAILABLE;
                        break;
                    // Codes such as ERR_INVALID_TOKEN, ERR_TOKEN_EXPIRED and ERR_ACCESS_DENIED are
                    // passed through unchanged.
                    default:
                        break;
                }
                store_error.msg = srv_error.rsp.err.msg;
            } else {
                store_error = ERR_UNKNOWN;
            }
        } else {
            store_error = ERR_UNKNOWN;
        }
        return store_error;
    }
}
