/*
 * Java side of a native media-control library: it declares JNI entry points, a table of integer
 * return codes and a set of static listener registries that the rest of the program shares.
 * castBoolReturn turns any returned code into a verbose log line and a success flag. The
 * register/unregister methods add to or remove from process-wide collections, and the matching
 * callback methods then walk those collections under the same lock and forward the event to each
 * entry. The thumbnail callbacks forward to one registered generator, or return 0 when none is
 * set.
 */
package com.pv.nmc;

import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Every member is static, so the listener collections and the thumbnail generator are shared by
 * the whole process and there is no per-instance state.
 */
public class tm_nmc_common_j {
	/*
	 * Call to native layer
	 */
	public static native int nativeInit(final String cacheDir, boolean debugOn, boolean performanceMode);
	
	public static native int nativeExit();
	
	/**
	 * Delivers a string containing information about the library version.
	 * @param version library version as string object
	 * @return if the method has been successful or an error has occurred
	 */
	public static native int tm_nmc_getversion_jni(tm_string_class_j version);
	
    // Error codes
    public static final int CP_ERR_NO_ERROR                        =       0;  ///<   No error
    /**
     * Local codes run from 1 to 14 and then from 20 upward; values such as 15 to 19, 30 and 31
     * have no constant here, so castBoolReturn logs them as unknown.
     */
    public static final int CP_ERR_INVALID_INDEX                   =       1;  ///<   Target index does not exist
    public static final int CP_ERR_INVALID_PARAM                   =       2;  ///<   Parameter missing or invalid
    public static final int CP_ERR_DEVICE_GONE                     =       3;  ///<   Specified device does not exist
    public static final int CP_ERR_DEVICE_NOT_ACTIVATED            =       4;  ///<   Known device that is currently not accessible
    public static final int CP_ERR_INVALID_UPNP_DEVICE             =       5;  ///<   Specified device does not exist
    public static final int CP_ERR_NO_RESPONSE                     =       6;  ///<   Failed to connect to device
    public static final int CP_ERR_BAD_RESPONSE                    =       7;  ///<   Invalid response from device
    public static final int CP_ERR_OUT_OF_MEMORY                   =       8;  ///<   Out of memory
    public static final int CP_ERR_NOT_FOUND                       =       9;  ///<   Query led to no result
    public static final int CP_ERR_BUFFER_TOO_SMALL                =      10;  ///<   Result does not fit into provided buffer
    public static final int CP_ERR_POWER_DOWN                      =      11;  ///<   System is being shutdown, function aborted
    public static final int CP_ERR_DUPLICATE                       =      12;  ///<   Target already exists
    public static final int CP_ERR_NOT_IMPLEMENTED                 =      13;  ///<   Function / service not implemented
    public static final int CP_ERR_FAILED                           =     14;  ///<   Local function failed for unknown reason
    public static final int CP_ERR_USER_ABORTED                    =      20;  ///<   User aborted operation
    /**
     * castBoolReturn logs only the constant name for 21, because there is no description to print.
     */
    public static final int CP_ERR_REJECTED_BROKEN_ACTION          =      21;          
    public static final int CP_ERR_OUT_OF_RESOURCES                =      22;  ///<   Out of resources
    /**
     * Neither 23 nor 24 has a case in castBoolReturn, so they take the default branch and are
     * logged as "Unknown return code: 23" or 24.
     */
    public static final int CP_ERR_LOST_CONNECTION                 =      23;
    public static final int CP_ERR_UPLOAD_RESPONSE_CODE_UNKNOWN    =      24;
    public static final int CP_ERR_NO_SUPPORTED_OBJECTS            =      25;  ///< No supported objects
	/**
	 * Codes 26, 28 and 29 also have no case in castBoolReturn and reach its default branch.
	 */
	public static final int CP_ERR_CONTEXT_AMBIGUITY			   = 	  26;
    public static final int CP_ERR_TIMEOUT						   =      27;  ///<   Operation timed out
	public static final int CP_ERR_CANCELLED					   =	  28;
	public static final int CP_ERR_NOT_AVAILABLE				   =	  29;
    public static final int CP_ERR_PLAY_PREPARATION                =      32;  ///<   Renderer blocked due to playback preparation
    // DTCP move errors
    public static final int CP_ERR_DTCP_SPECIFIC_START             =      51;  ///<  DTCP specific errors start at this point
    /**
     * The move failures occupy 51 through 59, and the first shares its value with
     * CP_ERR_DTCP_SPECIFIC_START, so a test of code >= 51 and code <= 59 covers exactly this
     * group.
     */
    public static final int CP_ERR_DTCP_MOVE_FAILED                =      51; ///< Generic move failure
    public static final int CP_ERR_DTCP_MOVE_RECEIVE_FAILED        =      52; ///< Generic move receive failure
    public static final int CP_ERR_DTCP_MOVE_COMMIT_FAILED         =      53; ///< Generic move commit failure
    public static final int CP_ERR_DTCP_MOVE_INVALID_RESOURCE      =      54; ///< Invalid move resource
    public static final int CP_ERR_DTCP_MOVE_NOT_ENOUGH_DISKSPACE  =      55; ///< Not enough disk space to move the content
    public static final int CP_ERR_DTCP_MOVE_INVALID_CONTENT       =      56; ///< Not supported content type for move
    public static final int CP_ERR_DTCP_MOVE_NO_FILE_ACCESS        =      57; ///< Cannot create file system objects
    public static final int CP_ERR_DTCP_MOVE_INVALID_TARGET_FILE   =      58; ///< Target move file name invalid
    public static final int CP_ERR_DTCP_MOVE_INVALID_SESSION       =      59; ///< No valid move session
    
    // Return codes reported by UPnP devices
    public static final int CP_ERR_HTTP_OK                         =     200; ///< HTTP request succeeded
    /**
     * These numbers sit in the HTTP and UPnP ranges, well above the local codes. 200 is among
     * them, but castBoolReturn still returns false for it because only 0 counts as success.
     */
    public static final int CP_ERR_INVALID_ARGS_RESPONSE           =     402; ///< SOAP request with invalid arguments
    public static final int CP_ERR_PRECONDITION_FAILED             =     412; ///< State does not allow this type of request
    public static final int CP_ERR_INTERNAL_ERROR                  =     500; ///< Unknown internal device error
    public static final int CP_ERR_ACTION_FAILED_RESPONSE          =     501; ///< Action failed for unknown reason
    public static final int CP_ERR_ACTION_NOT_IMPLEMENTED          =     602; ///< Action not implemented
    /**
     * Shares 602 with CP_ERR_ACTION_NOT_IMPLEMENTED, so a returned 602 cannot tell the two apart,
     * and castBoolReturn prints only the not-implemented text for it.
     */
    public static final int CP_ERR_OUT_OF_RANGE_RESPONSE           =     602;
    public static final int CP_ERR_ACCESS_DENIED                   =     801; ///< No permission to access server/service
	
    // UPnP AV return codes
    public static final int CP_ERR_TRANSITION_NOT_AVAILABLE        =     701; ///< State does not allow requested action
    /**
     * Shares 701 with CP_ERR_TRANSITION_NOT_AVAILABLE; the meaning of a returned 701 depends on
     * which kind of call produced it.
     */
    public static final int CP_ERR_NO_SUCH_OBJECT                  =     701; ///< Server does not find specified object
    public static final int CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE =   702; ///< Update of object failed due to invalid supplied current value
    public static final int CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE  =     703; ///< Update of object failed due to invalid new value
    public static final int CP_ERR_REQUIRED_TAG_RESPONSE           =     704; ///< Missing parameter
    public static final int CP_ERR_READ_ONLY_TAG_RESPONSE          =     705; ///< Property is read-only
    public static final int CP_ERR_PARAMETER_MISMATCH_RESPONSE     =     706; ///< Parameters do not match
    public static final int CP_ERR_NO_SUCH_CONTAINER               =     710; ///< Server does not find specified container
    /**
     * Shares 710 with CP_ERR_NO_SUCH_CONTAINER, so the same returned value covers both a
     * server-side and a renderer-side failure.
     */
    public static final int CP_ERR_SEEK_MODE_NOT_SUPPORTED         =     710; ///< Device does not support requested seek mode
    public static final int CP_ERR_RESTRICTED_OBJECT_RESPONSE      =     711; ///< Object is read-only, or cannot seek to requested track or position (DMR response)
    /**
     * Shares 711 with CP_ERR_RESTRICTED_OBJECT_RESPONSE, and the two constants carry identical
     * descriptions.
     */
    public static final int CP_ERR_ILLEGAL_SEEK_TARGET             =     711; ///< Object is read-only, or cannot seek to requested track or position (DMR response)
    public static final int CP_ERR_BAD_METADATA_RESPONSE           =     712; ///< Wrong metadata for object
    public static final int CP_ERR_RESTRICTED_PARENT_RESPONSE      =     713; ///< Parent directory of object is read-only
    public static final int CP_ERR_ILLEGAL_MIME_TYPE               =     714; ///< MIME type not supported
    public static final int CP_ERR_UNSUPPORTED_PLAY_SPEED          =     717; ///< Play speed not supported
    /**
     * 716 has no case in castBoolReturn, so it is logged as an unknown return code.
     */
    public static final int CP_ERR_RESOURCE_NOT_FOUND              =     716;
    public static final int CP_ERR_INVALID_INSTANCEID              =     718; ///< InstanceID not supported
	
	// DTCP move session states
	public final static int DTCP_SESSION_STATE_CLOSED = 0;
	/**
	 * Move session states form the range 0 to 5. CLOSED is 0, and SUCCEDED, CANCELED and ERROR are
	 * the values 3 to 5 that follow STARTED.
	 */
	public final static int DTCP_SESSION_STATE_INITED = 1;
	public final static int DTCP_SESSION_STATE_STARTED = 2;
	public final static int DTCP_SESSION_STATE_SUCCEDED = 3;
	public final static int DTCP_SESSION_STATE_CANCELED = 4;
	public final static int DTCP_SESSION_STATE_ERROR = 5;
	
	/////////////
	// You can register this listener in order to be notified on state changes.
	/////////////
	private static final String TAG = tm_nmc_common_j.class.getSimpleName();
	
	/**
	 * Each listener collection also serves as its own lock, so registration and notification on
	 * one collection never interleave, while different collections do not block each other.
	 */
	private static final LinkedList<tm_nmc_stateListenerInterface> listeners = new LinkedList<tm_nmc_stateListenerInterface>();
	private static final List<tm_nmc_dialDevicesChangedListenerInterface> mDialDeviceChangedListeners = new ArrayList<tm_nmc_dialDevicesChangedListenerInterface>();
	private static final LinkedList<tm_nmc_twonkyLibStatusListenerInterface> twonkyLibStateListeners  = new LinkedList<tm_nmc_twonkyLibStatusListenerInterface>();
	/**
	 * Holds at most one progress listener per integer context, because a second registration with
	 * the same key replaces the first.
	 */
	private static final HashMap<Integer, tm_nmc_progressListenerInterface> progressListeners  = new HashMap<Integer, tm_nmc_progressListenerInterface>();
	
	/**
	 * A single slot rather than a list: only the most recently registered generator receives
	 * thumbnail requests.
	 */
	private static tm_nmc_thumbnailGeneratorInterface twonkyThumbnailGenerator = null;
	
	/**
	 * Logs the given code at verbose level with its constant name and description, then reports
	 * success. Only 0 yields true, so every other value yields false, including 200, which is
	 * logged as succeeded. Example: 9 logs "CP_ERR_NOT_FOUND: Query led to no result." and returns
	 * false.
	 */
	static public boolean castBoolReturn(int returnValue) {	
		switch (returnValue) {
		    // Success is not logged, so a normal return adds nothing to the log.
		    case CP_ERR_NO_ERROR              		: break; 
		    case CP_ERR_INVALID_INDEX         		: Log.v(TAG, "CP_ERR_INVALID_INDEX: Target index does not exist.") ;break; 
		    case CP_ERR_INVALID_PARAM         		: Log.v(TAG, "CP_ERR_INVALID_PARAM: Parameter missing or invalid.") ; break;
		    case CP_ERR_DEVICE_GONE           		: Log.v(TAG, "CP_ERR_DEVICE_GONE: Specified device does not exist.") ; break;
		    case CP_ERR_DEVICE_NOT_ACTIVATED  		: Log.v(TAG, "CP_ERR_DEVICE_NOT_ACTIVATED: Known device that is currently not accessible.") ; break;
		    case CP_ERR_INVALID_UPNP_DEVICE   		: Log.v(TAG, "CP_ERR_INVALID_UPNP_DEVICE: Specified device does not exist.") ; break;
		    case CP_ERR_NO_RESPONSE           		: Log.v(TAG, "CP_ERR_NO_RESPONSE: Failed to connect to device.") ; break;
		    case CP_ERR_BAD_RESPONSE          		: Log.v(TAG, "CP_ERR_BAD_RESPONSE: Invalid response from device.") ;break; 
		    case CP_ERR_OUT_OF_MEMORY         		: Log.v(TAG, "CP_ERR_OUT_OF_MEMORY: Out of memory.") ; break;
		    case CP_ERR_NOT_FOUND             		: Log.v(TAG, "CP_ERR_NOT_FOUND: Query led to no result.") ; break;
		    case CP_ERR_BUFFER_TOO_SMALL      		: Log.v(TAG, "CP_ERR_BUFFER_TOO_SMALL: Result does not fit into provided buffer.") ; break;
		    case CP_ERR_POWER_DOWN            		: Log.v(TAG, "CP_ERR_POWER_DOWN: System is being shutdown function aborted.") ; break;
		    case CP_ERR_DUPLICATE             		: Log.v(TAG, "CP_ERR_DUPLICATE: Target already exists.") ; break;
		    case CP_ERR_NOT_IMPLEMENTED       		: Log.v(TAG, "CP_ERR_NOT_IMPLEMENTED: Function / service not implemented.") ; break;
		    case CP_ERR_FAILED                		: Log.v(TAG, "CP_ERR_FAILED: Local function failed for unknown reason.") ; break;
		    case CP_ERR_USER_ABORTED          		: Log.v(TAG, "CP_ERR_USER_ABORTED: User aborted operation.") ; break;
		    case CP_ERR_REJECTED_BROKEN_ACTION		: Log.v(TAG, "CP_ERR_REJECTED_BROKEN_ACTION") ; break;
		    case CP_ERR_OUT_OF_RESOURCES      		: Log.v(TAG, "CP_ERR_OUT_OF_RESOURCES: Out of resources.") ; break;
		    case CP_ERR_NO_SUPPORTED_OBJECTS  		: Log.v(TAG, "CP_ERR_NO_SUPPORTED_OBJECTS: No supported objects.") ; break;
		    case CP_ERR_TIMEOUT						: Log.v(TAG, "CP_ERR_TIMEOUT: Operation timed out.") ; break;
		    case CP_ERR_PLAY_PREPARATION			: Log.v(TAG, "CP_ERR_PLAY_PREPARATION: Renderer blocked due to playback preparation.") ; break;

		    case CP_ERR_DTCP_MOVE_FAILED              		: Log.v(TAG, "CP_ERR_DTCP_MOVE_FAILED: Generic move failure.") ; break;
		    case CP_ERR_DTCP_MOVE_RECEIVE_FAILED      		: Log.v(TAG, "CP_ERR_DTCP_MOVE_RECEIVE_FAILED: Generic move receive failure.") ; break;
		    case CP_ERR_DTCP_MOVE_COMMIT_FAILED       		: Log.v(TAG, "CP_ERR_DTCP_MOVE_COMMIT_FAILED: Generic move commit failure.") ; break;
		    case CP_ERR_DTCP_MOVE_INVALID_RESOURCE    		: Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_RESOURCE: Invalid move resource.") ; break;
		    case CP_ERR_DTCP_MOVE_NOT_ENOUGH_DISKSPACE		: Log.v(TAG, "CP_ERR_DTCP_MOVE_NOT_ENOUGH_DISKSPACE: Not enough disk space to move the content.") ; break;
		    case CP_ERR_DTCP_MOVE_INVALID_CONTENT     		: Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_CONTENT: Not supported content type for move.") ; break;
		    case CP_ERR_DTCP_MOVE_NO_FILE_ACCESS      		: Log.v(TAG, "CP_ERR_DTCP_MOVE_NO_FILE_ACCESS: Cannot create file system objects.") ; break; 
		    case CP_ERR_DTCP_MOVE_INVALID_TARGET_FILE 		: Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_TARGET_FILE: Target move file name invalid.") ; break;
		    case CP_ERR_DTCP_MOVE_INVALID_SESSION     		: Log.v(TAG, "CP_ERR_DTCP_MOVE_INVALID_SESSION: No valid move session.") ; break;
		    // 200 is logged as succeeded, but the return statement below still yields false for
		    // it.
		    case CP_ERR_HTTP_OK                      		: Log.v(TAG, "CP_ERR_HTTP_OK: HTTP request succeeded.") ; break;
		    case CP_ERR_INVALID_ARGS_RESPONSE        		: Log.v(TAG, "CP_ERR_INVALID_ARGS_RESPONSE: SOAP request with invalid arguments.") ; break;
		    case CP_ERR_PRECONDITION_FAILED          		: Log.v(TAG, "CP_ERR_PRECONDITION_FAILED: State does not allow this type of request.") ; break;
		    case CP_ERR_INTERNAL_ERROR               		: Log.v(TAG, "CP_ERR_INTERNAL_ERROR: Unknown internal device error.") ; break;
		    case CP_ERR_ACTION_FAILED_RESPONSE       		: Log.v(TAG, "CP_ERR_ACTION_FAILED_RESPONSE: Action failed for unknown reason.") ; break;
		    case CP_ERR_ACTION_NOT_IMPLEMENTED       		: Log.v(TAG, "CP_ERR_ACTION_NOT_IMPLEMENTED: Action not implemented.") ; break;
		    // Java rejects duplicate case labels, so each value shared by two constants gets one
		    // case, and the message names both constants. This case covers 701.
		    case CP_ERR_TRANSITION_NOT_AVAILABLE     		: Log.v(TAG, "CP_ERR_TRANSITION_NOT_AVAILABLE or CP_ERR_NO_SUCH_OBJECT: State does not allow requested action, or server does not find specified object.") ; break;
		    case CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE	: Log.v(TAG, "CP_ERR_INVALID_CURRENT_TAG_VALUE_RESPONSE: Update of object failed due to invalid supplied current value.") ; break;
		    case CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE       : Log.v(TAG, "CP_ERR_INVALID_NEW_TAG_VALUE_RESPONSE: Update of object failed due to invalid new value.") ; break;
		    case CP_ERR_REQUIRED_TAG_RESPONSE                : Log.v(TAG, "CP_ERR_REQUIRED_TAG_RESPONSE: Missing parameter.") ; break;
		    case CP_ERR_READ_ONLY_TAG_RESPONSE               : Log.v(TAG, "CP_ERR_READ_ONLY_TAG_RESPONSE: Property is read-only.") ; break;
		    case CP_ERR_PARAMETER_MISMATCH_RESPONSE          : Log.v(TAG, "CP_ERR_PARAMETER_MISMATCH_RESPONSE: Parameters do not match.") ; break;
		    // 710 is listed under the seek-mode name, and the message also names
		    // CP_ERR_NO_SUCH_CONTAINER.
		    case CP_ERR_SEEK_MODE_NOT_SUPPORTED              : Log.v(TAG, "CP_ERR_SEEK_MODE_NOT_SUPPORTED or CP_ERR_NO_SUCH_CONTAINER: Device does not support requested seek mode, or server does not find specified container.") ; break;
		    // 711 covers both CP_ERR_RESTRICTED_OBJECT_RESPONSE and CP_ERR_ILLEGAL_SEEK_TARGET.
		    case CP_ERR_RESTRICTED_OBJECT_RESPONSE           : Log.v(TAG, "CP_ERR_RESTRICTED_OBJECT_RESPONSE or CP_ERR_ILLEGAL_SEEK_TARGET: Object is read-only, or cannot seek to requested track or position (DMR response).") ; break;
		    case CP_ERR_BAD_METADATA_RESPONSE                : Log.v(TAG, "CP_ERR_BAD_METADATA_RESPONSE: Wrong metadata for object.") ; break;
		    case CP_ERR_RESTRICTED_PARENT_RESPONSE           : Log.v(TAG, "CP_ERR_RESTRICTED_PARENT_RESPONSE: Parent directory of object is read-only.") ; break;
		    case CP_ERR_ILLEGAL_MIME_TYPE                    : Log.v(TAG, "CP_ERR_ILLEGAL_MIME_TYPE: MIME type not supported.") ; break;
		    case CP_ERR_UNSUPPORTED_PLAY_SPEED               : Log.v(TAG, "CP_ERR_UNSUPPORTED_PLAY_SPEED: Play speed not supported.") ; break;
		    case CP_ERR_INVALID_INSTANCEID                   : Log.v(TAG, "CP_ERR_INVALID_INSTANCEID: InstanceID not supported") ; break;
		    case CP_ERR_ACCESS_DENIED                        : Log.v(TAG, "CP_ERR_ACCESS_DENIED: No permission to access server/service.") ; break;

		    // Catches every code without a case, including negative values and the codes defined
		    // above without a case here, and prints the raw number.
		    default:
		    	Log.v(TAG, "Unknown return code: " + returnValue) ; break;
		}
		
		// The switch only logs and never changes the result; the outcome depends solely on whether
		// the value equals 0.
		return returnValue == 0 ? true : false;
	}
	
	/**
	 * A null argument is ignored. The same listener can be added twice, and it is then called
	 * twice for each state change.
	 */
	public static void registerStateListener(tm_nmc_stateListenerInterface l) {
		if (l != null) {
			synchronized (listeners) {
				listeners.add(l);}
		}
	}
	
	/**
	 * LinkedList.remove(Object) drops only the first matching entry, so a listener registered
	 * twice needs two calls here to be removed completely.
	 */
	public static void unregisterStateListener(tm_nmc_stateListenerInterface l) {
		if (l != null) {
			synchronized (listeners) {
				listeners.remove(l);}
		}
	}
	
	/**
	 * A null argument is ignored; duplicates are kept, as with the state listeners.
	 */
	public static void registerDialDevicesChangedListener(tm_nmc_dialDevicesChangedListenerInterface listener) {
		if (listener != null) {
			synchronized (mDialDeviceChangedListeners) {
				mDialDeviceChangedListeners.add(listener);
			}
		}
	}
	
	/**
	 * Only the first equal entry is removed on each call.
	 */
	public static void unregisterDialDevicesChangedListener(tm_nmc_dialDevicesChangedListenerInterface listener) {
		if (listener != null) {
			synchronized (mDialDeviceChangedListeners) {
				mDialDeviceChangedListeners.remove(listener);
			}
		}
	}
	
	/**
	 * Calls every registered listener while holding the list lock. A listener that registers or
	 * unregisters from inside onDialDevicesChanged on the same thread would change the list during
	 * iteration and make the for-each loop throw ConcurrentModificationException.
	 */
	public static void notifyDialDevicesChanged() {
		synchronized (mDialDeviceChangedListeners) {
			for (tm_nmc_dialDevicesChangedListenerInterface listener : mDialDeviceChangedListeners) {
				listener.onDialDevicesChanged();
			}
		}
	}
	
	/**
	 * Forwards the key/value pair to each state listener in registration order while holding the
	 * lock. Listeners run on the caller's thread, and a slow listener delays all the others and
	 * blocks registration.
	 */
	public static void stateListenerCallback(String key, String value) {
		synchronized (listeners) {
			for (tm_nmc_stateListenerInterface l : listeners) {
				l.stateCallback(key, value);}
		}
	}
	
	/**
	 * Drops every progress listener at once, so any later progressListenerCallback returns false
	 * until listeners are registered again.
	 */
	public static void onContextsInvalid() {
		synchronized (progressListeners) {
			progressListeners.clear();
		}
	}
	
	/**
	 * Package-private, so only classes in com.pv.nmc can bind a listener to a context. put
	 * replaces any listener already stored for the same context, and a null listener is stored as
	 * given.
	 */
	static void registerProgressListener(int context, tm_nmc_progressListenerInterface l) {
		if (progressListeners != null) {
			synchronized (progressListeners) {
				progressListeners.put(context, l);
			}
		}
	}
	
	/**
	 * Removing a context with no entry has no effect.
	 */
	static void unregisterProgressListener(int context) {
		if (progressListeners != null) {
			synchronized (progressListeners) {
				progressListeners.remove(context);}
		}
	}
	
	/**
	 * Looks up the listener for the given context and returns its answer. When there is no entry,
	 * or the stored value is null, it returns false. The listener runs while the map lock is held,
	 * so it must not register or unregister progress listeners from another thread and then wait
	 * for that thread.
	 */
	public static boolean progressListenerCallback(int context, int connectionId, int state) {
		Log.d(TAG, "progressListenerCallback()");
		
		synchronized (progressListeners) {
			tm_nmc_progressListenerInterface listener = progressListeners.get(context);
			if (listener != null) {
				return listener.progressCallback(connectionId, state);
			} else {
				return false;
			}
		}
	}

	/**
	 * The three values 1, 2 and 4 are distinct bits, so they can be combined without overlap. For
	 * example, METADATA | PROPERTIES gives 5.
	 */
	public final static int NMC_LOAD_TYPE_METADATA = 1;
	public final static int NMC_LOAD_TYPE_DEVDESCR = 2;
	public final static int NMC_LOAD_TYPE_PROPERTIES = 4;
	
	/**
	 * Currently the only file-format constant.
	 */
	public final static int FILE_FORMAT_WPL = 0;
	
	/**
	 * The listener is added as given, and repeated registration adds it again.
	 */
	public static void registerTwonkyLibListener(tm_nmc_twonkyLibStatusListenerInterface listener) {
		if (twonkyLibStateListeners != null) {
			synchronized (twonkyLibStateListeners) {
				twonkyLibStateListeners.add(listener);
			}
		}
	}
	
	/**
	 * Removes the first equal entry only.
	 */
	public static void unregisterTwonkyLibListener(tm_nmc_twonkyLibStatusListenerInterface listener) {
		if (twonkyLibStateListeners != null) {
			synchronized (twonkyLibStateListeners) {
				twonkyLibStateListeners.remove(listener);
			}
		}
	}
	
	/**
	 * Passes the status to each registered listener in order while holding the list lock; the same
	 * rule against changing the list from inside a callback applies here.
	 */
	public static void twonkyLibListenerCallback(int status) {
		Log.d(TAG, "twonkyLibListenerCallback()");
		
		synchronized (twonkyLibStateListeners) {
			for (tm_nmc_twonkyLibStatusListenerInterface l : twonkyLibStateListeners) {
				l.libStatusCallback(status);
			}
		}
	}
	
	/**
	 * Overwrites any earlier generator. Passing null makes both thumbnail callbacks return 0
	 * without doing any work.
	 */
	public static void registerTwonkyThumbnailGenerator(tm_nmc_thumbnailGeneratorInterface thumbnailGenerator) {
		twonkyThumbnailGenerator = thumbnailGenerator;
	}
	
	/**
	 * Returns the generator's result for video, or 0 when no generator is registered. The file
	 * paths, size and priority are passed through unchanged.
	 */
	public static int twonkyLibGenerateVideoThumbnailCallback(String sourcefile, String targetfile, int width, int height, int priority) {
		Log.d(TAG, "twonkyLibGenerateVideoThumbnailCallback()");
		int result = 0;
		if (twonkyThumbnailGenerator != null) {
			result = twonkyThumbnailGenerator.generateVideoThumbnail(sourcefile, targetfile, width, height, priority);
		}
		return result;
	}
	
	/**
	 * The image counterpart of the video callback, with the same fallback to 0 when no generator
	 * is set.
	 */
	public static int twonkyLibGenerateImageThumbnailCallback(String sourcefile, String targetfile, int width, int height, int priority) {
		Log.d(TAG, "twonkyLibGenerateImageThumbnailCallback()");
		int result = 0;
		if (twonkyThumbnailGenerator != null) {
			result = twonkyThumbnailGenerator.generateImageThumbnail(sourcefile, targetfile, width, height, priority);
		}
		return result;
	}
	
	// JNI functions
	public static native int tm_nmc_wakeup_device_jni(int deviceHandle);
	/**
	 * Reports through the two holder arguments, lastAliveStatus and isAlive, next to the int
	 * return; ignoreCache is passed through to the native side.
	 */
	public static native int tm_nmc_check_device_alive_status_jni(String deviceUdn,
			String deviceUrl, boolean ignoreCache, tm_int64_class_j lastAliveStatus, tm_boolean_class_j isAlive);
	public static native int tm_nmc_check_is_online_jni(int folderHandle, tm_boolean_class_j isOnline);
	
	/**
	 * Several results come back at once through the holder objects: thumbnailUri, width, height,
	 * size and format.
	 */
	public static native int getBestThumbnailUri(int requestId, int objectType, String objectId, int maxSize, boolean generate, tm_string_class_j thumbnailUri, tm_int32_class_j width, tm_int32_class_j height, tm_int32_class_j size, tm_int32_class_j format);
	
	/**
	 * These two native methods take no arguments and return nothing, so their effect cannot be
	 * checked from the Java side.
	 */
	public static native void enableStateCallback();
	public static native void disableStateCallback();
	
	/**
	 * The thumbnail types are numbered 0 to 3 and name where the object lives: the device itself,
	 * an item on a server, an item on a renderer, or an item in a queue.
	 */
	public final static int THUMBTYPE_DEVICE = 0;
	public final static int THUMBTYPE_ITEM_ON_SERVER = 1;
	public final static int THUMBTYPE_ITEM_ON_RENDERER = 2;
	public final static int THUMBTYPE_ITEM_IN_QUEUE = 3;
	
	/**
	 * The asynchronous variant of the thumbnail lookup. It takes a listener and an integer
	 * listenerContext, and an int32 holder is passed for a listener result.
	 */
	public static native int tm_nmc_get_best_thumbnail_uri_async_jni(int requestId, int thumbnailType, String objectId,
	        int maxSize, String properties, boolean allowGeneratingNewThumbnail,
	        tm_nmc_async_bestThumbnailListenerInterface listener,
	        int listenerContext, tm_int32_class_j plistenerResult);
	
	/**
	 * The synchronous SOAP call: the action and body go in as raw byte arrays, and the response
	 * body and headers come back through byte-array holders.
	 */
	public static native int tm_nmc_invoke_soap_action(
	        String url, byte[] soapAction, byte[] soapBody,
	        tm_byte_array_class_j responseBody, tm_byte_array_class_j responseHeader);
	
	/**
	 * The asynchronous SOAP call reports through a result listener with a wildcard type parameter,
	 * paired with an integer context and an int32 holder, the same pattern as the thumbnail
	 * request above.
	 */
	public static native int tm_nmc_invoke_soap_action_async(
	        String url, byte[] soapAction, byte[] soapBody,
	        tm_nmc_async_resultListenerInterface<?> listener,
	        int listenerContext, tm_int32_class_j listenerResult);
	
	/* Checks whether two device identifiers point to the same device */
	public static native boolean tm_nmc_is_same_device(String deviceUdn1, String deviceUdn2);
	
	/*
	* Cancel asynchronous command
	* requestId: the requestId used for the asynchronous command
	*/
	public static native int tm_nmc_cancel_async_command(int requestId);
	
	/*
	* Set timeout over asynchronous command
	* requestId: the requestId used for the asynchronous command
	*/
	public static native int tm_nmc_set_async_timeout(int requestId, int timeout);
	
}
