/*
 * Lists the authentication error codes with their numeric values and text, and converts server
 * error responses into these constants. A static map from number to constant drives the lookup in
 * mapAuthError, which also folds several request-format and server-side codes into broader ones.
 * The message text can be changed and is shared across the process, because each enum constant is
 * a single instance.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.auth;

import java.util.HashMap;
import java.util.Map;

public enum FrameAuthError {

    AUTH_ERR_UNKNOWN (-1,"Unknown Error"),
    AUTH_ERR_NONE ( 0,"No Error"),
    AUTH_ERR_NETWORK_UNAVAILABLE(50,"Network Unavailable"),
    AUTH_ERR_INTERNAL_ERROR(51,"Internal Error"),
    AUTH_ERR_SERVER_UNAVAILABLE(52,"Auth Server Unavailable"),
    AUTH_ERR_AUTH_ERROR(53,"Unable to authenticate"),
    AUTH_ERR_UNEXPECTED_SERVER_DATA(54,"Unexpected Server from Data"),

    AUTH_ERR_GET_TOKEN_INVALID_PARAMS ( 100,"Invalid Parameter"),
    AUTH_ERR_GET_TOKEN_INVALID_FIRMWARE( 101,"Invalid Firmware Code"),
    AUTH_ERR_GET_TOKEN_INVALID_COUNTRY_CODE_( 102,"Invalid Country Code"),
    AUTH_ERR_GET_TOKEN_INVALID_DUID( 103,"Invalid DUID"),
    AUTH_ERR_GET_TOKEN_CONTROL_CODE ( 105,"Contains Control Code"),
    AUTH_ERR_GET_TOKEN_BANNED_DUID( 106,"Banned DUID"),
    AUTH_ERR_GET_TOKEN_SERVER_ERROR( 200,"Server Side Error"),
    AUTH_ERR_GET_TOKEN_SERIOUS_SERVER_ERROR( 300,"Serious Server Side Error"),
    AUTH_ERR_GET_TOKEN_DECODE_BASE64(1000,"Error Decoding Base64"),
    AUTH_ERR_GET_TOKEN_DECRYPT_AES( 1001,"Error Decrypting AES Payload"),

    AUTH_ERR_FORBIDDEN_HEADER(2014002,"Forbidden Header"),
    AUTH_ERR_FORBIDDEN_QUERY_PARAM(2014005,"Forbidden Query Parameter"),
    AUTH_ERR_MISSING_HEADER(2014001,"Missing Required Header"),
    AUTH_ERR_MISSING_QUERY_PARAM(2014004,"Missing Required Query Parameter"),
    AUTH_ERR_INVALID_PATH_VAR(2014007,"Invalid Path Variable"),
    AUTH_ERR_MALFORMED_BODY(2014008,"Malformed Body Content"),
    AUTH_ERR_INVALID_TOKEN(2014103,"Invalid AToken"),
    AUTH_ERR_TOKEN_EXPIRED(2014104,"AToken is expired"),
    AUTH_ERR_ACCESS_DENIED(2014152,"Access Denied"),
    AUTH_ERR_API_NOT_FOUND(2014405,"API Not Found from Routing table"),
    AUTH_ERR_SVC_INFO_NOT_FOUND(2014501,"Service Connection Info Not Found"),
    AUTH_ERR_INTERNAL_SERVER_ERROR(2015001,"Internal Server Error"),
    AUTH_ERR_SERVER_BLOCKING(2015302,"Blocking by Throttling"),
    AUTH_ERR_SERVER_TIMEOUT(2015401,"Internal Interface Timeout");



    private String msg;
    private final int err;
    /**
     * Every numeric code in the list is distinct, so each constant gets its own map entry and none
     * is overwritten.
     */
    private static Map<Integer, FrameAuthError>err_map = new HashMap<Integer, FrameAuthError>();

    static {
        for (FrameAuthError errorCode : FrameAuthError.values()) {
            err_map.put(errorCode.getErr(), errorCode);
        }
    }
    FrameAuthError(int err, String msg) {
        this.err = err;
        this.msg = msg;
    }
    /**
     * Changes the text of the shared constant for everyone holding it, and returns that same
     * constant so the call can be chained.
     */
    public  FrameAuthError setMsg(String msg) { this.msg = msg; return( this);}
    public String getMsg() {return this.msg;}
    public int getErr() {return err;}

    /**
     * Parses the server's code string as an integer; a null error, or a code not in the map, gives
     * AUTH_ERR_UNKNOWN with its text unchanged, and a non-numeric code makes parseInt throw
     * NumberFormatException. E.g. code "2015302" finds AUTH_ERR_SERVER_BLOCKING, which the switch
     * turns into AUTH_ERR_SERVER_UNAVAILABLE.
     */
    public static FrameAuthError mapAuthError(FrameAuthenticator.FrameServerError srv_error)
    {
        FrameAuthError err  = AUTH_ERR_UNKNOWN;
        if (srv_error != null) {
            err = err_map.get(Integer.parseInt(srv_error.rsp.err.code));
            if (err == null) {
                err = AUTH_ERR_UNKNOWN;
            } else {
                // Request-format and routing codes collapse to AUTH_ERR_INTERNAL_ERROR, and server
                // failure, throttling and timeout codes collapse to AUTH_ERR_SERVER_UNAVAILABLE;
                // any other code found is returned as it is.
                switch (err) {
                    case AUTH_ERR_FORBIDDEN_HEADER:
                    case AUTH_ERR_FORBIDDEN_QUERY_PARAM:
                    case AUTH_ERR_MISSING_HEADER:
                    case AUTH_ERR_MISSING_QUERY_PARAM:
                    case AUTH_ERR_INVALID_PATH_VAR:
                    case AUTH_ERR_MALFORMED_BODY:
                    case AUTH_ERR_API_NOT_FOUND:
                        err = AUTH_ERR_INTERNAL_ERROR;
                        break;

                    case AUTH_ERR_INTERNAL_SERVER_ERROR:
                    case AUTH_ERR_SERVER_BLOCKING:
                    case AUTH_ERR_SERVER_TIMEOUT:
                        err = AUTH_ERR_SERVER_UNAVAILABLE;
                        break;
                }

                // This is written onto the mapped constant and stays there until the next error
                // of that constant sets its own text.
                err.msg = srv_error.rsp.err.msg; //Overwrite with server msg


            }
        }
        return(err);
    }
}
