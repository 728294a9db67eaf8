package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Constants used to define MediaControl API call return values.
 */
public enum MediaControlResult
{
    ///////////////////////////////////////////////////////////////////////////
    // General return codes
    ///////////////////////////////////////////////////////////////////////////

    /** Operation succeeded. */
    SUCCESS( 0 ),

    /**
     * Also what toResult returns for any code that has no constant.
     */
    UNKNOWN_ERROR( -1 ),

    /** Invalid index. */
    INVALID_INDEX( 1 ),

    /** Invalid parameter. */
    INVALID_PARAM( 2 ),

    /** Device no longer available. */
    DEVICE_GONE( 3 ),

    /**
     * Device not activated.
     *
     * @see MediaControl#fetchDTCPActivationURL()
     */
    DEVICE_NOT_ACTIVATED( 4 ),

    INVALID_DEVICE( 5 ),

    /** No response seen. */
    NO_RESPONSE( 6 ),

    BAD_RESPONSE( 7 ),

    OUT_OF_MEMORY( 8 ),

    NOT_FOUND( 9 ),

    BUFFER_TOO_SMALL( 10 ),

    /** Device powered down. */
    POWER_DOWN( 11 ),

    DUPLICATE( 12 ),

    NOT_IMPLEMENTED( 13 ),

    FAILED( 14 ),

    USER_ABORTED( 20 ),

    REJECTED_BROKEN_ACTION( 21 ),

    OUT_OF_RESOURCES( 22 ),

    LOST_CONNECTION( 23 ),

    UPLOAD_RESPONSE_CODE_UNKNOWN( 24 ),

    NO_SUPPORTED_OBJECTS( 25 ),

    CONTEXT_AMBIGUITY( 26 ),

    TIMEOUT( 27 ),

    CANCELED( 28 ),

    NOT_AVAILABLE( 29 ),

    PLAY_PREPARATION( 32 ),

    /**
     * HTTP_OK is not SUCCESS: check(200) returns false and hasErrorResult then reports true.
     */
    HTTP_OK( 200 ),

    ///////////////////////////////////////////////////////////////////////////
    //  HTTP or UPnP return codes
    ///////////////////////////////////////////////////////////////////////////

    /** Invalid args. */
    INVALID_ARGS_RESPONSE( 402 ),

    /** Precondition failed. */
    PRECONDITION_FAILED( 412 ),

    /** Internal error. */
    INTERNAL_ERROR( 500 ),

    /** Action failed. */
    ACTION_FAILED_RESPONSE( 501 ),

    /** The specified value is invalid, out of range, etc. */
    OUT_OF_RANGE_RESPONSE( 602 ),

    /** Action is not implemented. */
    ACTION_NOT_IMPLEMENTED( 602 ),

    /** Transition not available. */
    TRANSITION_NOT_AVAILABLE( 701 ),

    /** Invalid current tag value. */
    INVALID_CURRENT_TAG_VALUE_RESPONSE( 702 ),

    /** Invalid new tag value. */
    INVALID_NEW_TAG_VALUE_RESPONSE( 703 ),

    /** Required tag. */
    REQUIRED_TAG_RESPONSE( 704 ),

    /** Read-only tag. */
    READ_ONLY_TAG_RESPONSE( 705 ),

    /** Parameter mismatch. */
    PARAMETER_MISMATCH_RESPONSE( 706 ),

    /**
     * Seek mode not supported.
     */
    SEEK_MODE_NOT_SUPPORTED( 710 ),

    /**
     * Illegal Seek-target
     */
    ILLEGAL_SEEK_TARGET( 711 ),

    BAD_METADATA_RESPONSE( 712 ),

    RESTRICTED_PARENT_RESPONSE( 713 ),

    /**
     * The mime type of a resource is not supported
     */
    ILLEGAL_MIME_TYPE( 714 ),

    ERR_RESOURCE_NOT_FOUND( 716 ),

    /**
     * Unsupported, or invalid PlaySpeed.
     */
    UNSUPPORTED_PLAY_SPEED( 717 ),

    INVALID_INSTANCEID( 718 ),

    /** Access denied. */
    ACCESS_DENIED( 801 ),

    /**
     * The context has been closed
     */
    CONTEXT_CLOSED( 901 );

    private final int mCode;

    /**
     * Built from values() during class initialization, after every constant exists; maps code to
     * constant, e.g. 9 to NOT_FOUND, and cannot be modified.
     */
    private static final Map<Integer, MediaControlResult> sMap = createAndInitializeMap();

    /**
     * One last result per thread, starting at SUCCESS; a result set on one thread is never seen by
     * another.
     */
    private static final ThreadLocal<MediaControlResult> sLastResult = new ThreadLocal<MediaControlResult>()
    {
        @Override
        protected MediaControlResult initialValue()
        {
            return SUCCESS;
        }
    };

    private static Map<Integer, MediaControlResult> createAndInitializeMap()
    {
        Map<Integer, MediaControlResult> ret = new HashMap<>( MediaControlResult.values().length );
        for( MediaControlResult e : MediaControlResult.values() )
            ret.put( e.mCode, e );
        return Collections.unmodifiableMap( ret );
    }

    /**
     * Convert an int to a MediaControlResult
     *
     * @return Convert 0 to MediaControlResult.SUCCESS, 1 to MediaControlResult.INVALID_INDEX, etc.;
     *         unknown codes become MediaControlResult.UNKNOWN_ERROR
     */
    public static MediaControlResult toResult(int i)
    {
        // Lookup on the boxed code: toResult(27) gives TIMEOUT, while toResult(15) gives
        // UNKNOWN_ERROR since no constant has code 15.
        MediaControlResult result = sMap.get(i);

        if (result == null)
        {
            result = UNKNOWN_ERROR;
        }

        tm_nmc_common_j.castBoolReturn( i );

        return result;
    }

    /**
     * Obtain the most recent result of the calling thread.
     *
     * @return the last MediaControlResult {@link MediaControlResult#SUCCESS} by default
     * @see #setLastResult
     * @see #clearLastResult
     */
    public static MediaControlResult getLastResult()
    {
        return sLastResult.get();
    }

    /**
     * Set the most recent result of the calling thread.
     *
     * @return the previous last result
     * @see #getLastResult
     * @see #clearLastResult
     */
    public static MediaControlResult setLastResult(final MediaControlResult result)
    {
        MediaControlResult last = sLastResult.get();
        // null is stored as SUCCESS, so getLastResult never returns null.
        MediaControlResult newLast = (result == null) ? SUCCESS : result;
        sLastResult.set(newLast);
        return last;
    }

    /**
     * Reset the last result to {@link #SUCCESS}
     *
     * @return the previous last result
     * @see #setLastResult
     * @see #getLastResult
     */
    public static MediaControlResult clearLastResult()
    {
        return setLastResult(SUCCESS);
    }

    /**
     * Determine if the last result indicates an error.
     *
     * @return {@code true} if the last result was not {@link #SUCCESS}
     * @see #getLastResult
     */
    public static boolean hasErrorResult()
    {
        return sLastResult.get() != SUCCESS;
    }

    /**
     * Stores the result for the given code as the last result.
     *
     * @return {@code true} if the code is {@link #SUCCESS}
     */
    public static boolean check(final int code)
    {
        // Always records the result, success included, so an earlier error is overwritten:
        // check(0) stores SUCCESS and returns true, check(-1) stores UNKNOWN_ERROR and returns
        // false.
        setLastResult(toResult(code));
        return (code == SUCCESS.getResultCode());
    }

    private MediaControlResult( int i )
    {
        this.mCode = i;
    }

    public int getResultCode()
    {
        return mCode;
    }

}
