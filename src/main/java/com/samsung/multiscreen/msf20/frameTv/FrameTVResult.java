/*
 * Defines the result codes for Frame TV operations, each with a numeric code, a log message and a
 * UI action that says how FrameTVResultHandler presents it. The two convert methods map store-side
 * FrameStoreError values and TV error strings onto these constants. broadcastFrameTVResult sends a
 * result as a local broadcast whose only payload is the constant's ordinal, and
 * FrameTVResultHandler turns that ordinal back into a constant. isStoreError groups the server
 * connection and authorization failures. The UI action is stored on the shared enum constants, so
 * setUIAction affects every later use of a constant in the process.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameStoreError;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.utils.Log;

/**
 * Codes are grouped by range: 0x0000000x for general errors, 0x2xx for errors reported by the TV,
 * 0x4xx for server errors, and 0x4000 for third-party failures.
 */
public enum FrameTVResult {
	//General Errors
	ERROR_FRAME_UNKNOWN(0x00000000, "Unknown Error"),
	/**
	 * Constants built with the three-argument constructor, such as this one, are logged and passed
	 * to the listener, but the handler shows nothing for them. The qualified name is needed to
	 * reach UI_ACTION_IGNORE because it is declared after the constants.
	 */
	ERROR_NONE(0x00000001, "Success", FrameTVResult.UI_ACTION_IGNORE),
	ERROR_FRAME_OUT_OF_MEM(0x00000002, "Out of Memory Error"),
	ERROR_FRAME_MOBILE_DB_ERROR(0x00000003, "Mobile DB failure"),
	ERROR_UNSUPPORTED_IMAGE(0x00000004, "Unsupported Image"),
	ERROR_NO_AVAILABLE_MATTES(0x00000005, "No Available Mattes"),

	//Frame TV Errors
	ERROR_FRAME_NOT_CONNECTED(0x00000201, "Frame TV Not Connected"),
	ERROR_FRAME_INVALID_FILE_NAME(0x00000202, "Invalid File Name"),
	ERROR_FRAME_PERMISSION_DENIED(0x00000203, "TV denied permission for this operation"),
	ERROR_FRAME_MEMORY_FULL(0x00000204, "TV Memory Error"),
	ERROR_FRAME_FILE_NOT_FOUND(0x00000205, "File not found on TV"),
	ERROR_FRAME_DB_FAILURE(0x00000206, "TV DB failure"),
	ERROR_FRAME_PREVIEW_NOT_STARTED(0x00000207, "Preview not started on TV", FrameTVResult.UI_ACTION_IGNORE),
	ERROR_FRAME_ART_APP_CRASHED(0x00000208, "TV Art App Crashed"),

	//Frame TV Store Errors
	ERROR_FRAME_SERVER_NOT_CONNECTED(0x00000401, "Frame TV Server Not Connected"),
	ERROR_FRAME_SERVER_TIMEOUT(0x00000402, "Frame TV Server Request Timed out"),
	ERROR_FRAME_SERVER_AUTH_FAILED(0x00000403, "Authentication failed with Frame TV Server"),
	ERROR_FRAME_SERVER_ACCESS_DENIED(0x00000404, "Access denied error from Frame TV Server"),
	ERROR_FRAME_SERVER_NO_CONTENT(0x00000405, "No content from server", FrameTVResult.UI_ACTION_IGNORE),

	//Frame Server/Store/Client 3rd Party Errors
	ERROR_FRAME_OTHER_SYSTEM_FAILURE(0x00004000, "System Failure Error"),

	ERROR_MAX(0x00009999, "Max Error Code", FrameTVResult.UI_ACTION_IGNORE);

	/**
	 * These values are read by the handler's receiver to choose between no UI, a dialog, a toast
	 * or a notification.
	 */
	public static final int UI_ACTION_IGNORE = 0;
	public static final int UI_ACTION_ERROR_DIALOG = 1;
	public static final int UI_ACTION_TOAST = 2;
	public static final int UI_ACTION_NOTIFICATION = 3;

	private int mErrorCode;
	private String mErrorMessage;
	private int mUIAction;

	FrameTVResult(int errorCode, String errorMessage, int uiAction) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
		mUIAction = uiAction;
	}

	/**
	 * Constants built without an explicit action default to showing an error dialog.
	 */
	FrameTVResult(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
		mUIAction = UI_ACTION_ERROR_DIALOG;
	}

	public String getMessage() {
		return mErrorMessage;
	}

	public int getCode() {
		return mErrorCode;
	}

	public int getUIAction() {
		return mUIAction;
	}

	/**
	 * This changes the action on the enum constant itself, not on a copy, so the change applies
	 * everywhere the constant is used afterwards.
	 */
	public void 	setUIAction(int uiAction) {
		mUIAction = uiAction;
	}

	/**
	 * Several store errors collapse into one result. For example, both ERR_SERVER_TIMEOUT and
	 * ERR_SERVER_UNAVAILABLE become ERROR_FRAME_SERVER_TIMEOUT. Any store error not listed stays
	 * ERROR_FRAME_UNKNOWN. A null argument throws NullPointerException at the switch.
	 */
	public static FrameTVResult convert (FrameStoreError storeError) {
		FrameTVResult result = FrameTVResult.ERROR_FRAME_UNKNOWN;

		switch (storeError) {

			case ERR_NONE:
				result = FrameTVResult.ERROR_NONE;
				break;

			case ERR_NETWORK_UNAVAILABLE:
				result = FrameTVResult.ERROR_FRAME_SERVER_NOT_CONNECTED;
				break;

			case ERR_SERVER_TIMEOUT:
			case ERR_SERVER_UNAVAILABLE:
				result = FrameTVResult.ERROR_FRAME_SERVER_TIMEOUT;
				break;

			case ERR_ACCESS_DENIED:
				result = FrameTVResult.ERROR_FRAME_SERVER_ACCESS_DENIED;
				break;

			case ERR_AUTH_ERROR:
			case ERR_TOKEN_EXPIRED:
			case ERR_INVALID_TOKEN:
			case ERR_FORBIDDEN_HEADER:
			case ERR_FORBIDDEN_QUERY_PARAM:
				result = FrameTVResult.ERROR_FRAME_SERVER_AUTH_FAILED;
				break;

			case ERR_API_NOT_FOUND:
			case ERR_MALFORMED_BODY:
			case ERR_INVALID_PATH_VAR:
			case ERR_MISSING_HEADER:
			case ERR_MISSING_QUERY_PARAM:
			case ERR_INTERNAL_SERVER_ERROR:
			case ERR_SERVER_BLOCKING:
				result = FrameTVResult.ERROR_FRAME_OTHER_SYSTEM_FAILURE;
				break;
		}

		return result;
	}

	/**
	 * Matching is exact and case-sensitive. For example, "Insufficient Space" gives
	 * ERROR_FRAME_MEMORY_FULL, while "insufficient space", null or any unlisted text gives
	 * ERROR_FRAME_UNKNOWN.
	 */
	public static FrameTVResult convert (String errorMessageFromFrame) {
		FrameTVResult result = FrameTVResult.ERROR_FRAME_UNKNOWN;

		if (errorMessageFromFrame != null) {
			switch (errorMessageFromFrame) {
				case "Request Parse Fail":
				case "Not Supported API":
				case "System Failure":
				case "Invalid Parameter":
				case "Temporarily Unavailable":
					result = FrameTVResult.ERROR_FRAME_OTHER_SYSTEM_FAILURE;
					break;
				case "No Error":
					result = FrameTVResult.ERROR_NONE;
					break;
				case "No permission":
					result = FrameTVResult.ERROR_FRAME_PERMISSION_DENIED;
					break;
				case "No Memory":
				case "Insufficient Space":
					result = FrameTVResult.ERROR_FRAME_MEMORY_FULL;
					break;
				case "File not found":
					result = FrameTVResult.ERROR_FRAME_FILE_NOT_FOUND;
					break;
				case "DB error":
					result = FrameTVResult.ERROR_FRAME_DB_FAILURE;
					break;
				case "Preview Not Started":
					result = FrameTVResult.ERROR_FRAME_PREVIEW_NOT_STARTED;
					break;

			}
		}

		return result;
	}

	public static void broadcastFrameTVResult(FrameTVResult serverErrorResult, FrameStoreProvider.BaseStoreResponse errorResponse) {
		Intent intent = new Intent("frame_tv_broadcast_errors_event");
		// Only the ordinal is sent, so the receiver's values() array must come from this same
		// enum; the other arguments do not travel with the intent.
		intent.putExtra("FrameTVResult", serverErrorResult.ordinal());
		Log.i(TAG, "Broadcasting error event: " + serverErrorResult);

		LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
	}

	public static void broadcastFrameTVResult(FrameTVResult err, String namePlusErrorDescription,
			String serverErrorDetailCategory, String serverErrorDetailCause) {
		Intent intent = new Intent("frame_tv_broadcast_errors_event");
		intent.putExtra("FrameTVResult", err.ordinal());

		Log.i(TAG, "Broadcasting error event: " + err);

		LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
	}


	/**
	 * Only these four server failures count as store errors; ERROR_FRAME_SERVER_NO_CONTENT returns
	 * false. A null argument throws NullPointerException at the switch.
	 */
	public static boolean isStoreError(FrameTVResult serverErrorResult) {
		boolean isStoreErr = false;
		Log.e(TAG, "isStoreError : result "+serverErrorResult);
		switch (serverErrorResult) {
			case ERROR_FRAME_SERVER_NOT_CONNECTED:
			case ERROR_FRAME_SERVER_TIMEOUT:
			case ERROR_FRAME_SERVER_AUTH_FAILED:
			case ERROR_FRAME_SERVER_ACCESS_DENIED:
				isStoreErr = true;
				break;
		}

		return isStoreErr;
	}

	private static final String TAG = "FrameTVResult";
}
