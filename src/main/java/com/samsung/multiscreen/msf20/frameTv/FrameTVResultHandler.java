/*
 * Receives the Frame TV result broadcasts and turns each one into a listener callback and,
 * depending on the result's UI action, an error dialog, a toast or a notification.
 * registerReceiver attaches one static receiver to the local broadcast manager, and
 * subscribeForResults stores the single listener and the activity used to build dialogs. No UI
 * appears until both have been called. For dialog results, the result is mapped to string resource
 * ids, and the ids of the dialog on screen are kept in static fields so an identical dialog is not
 * stacked on top of it.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.utils.Log;

public class FrameTVResultHandler {

	private static FrameTVResultListener mListener;

	/**
	 * These fields hold the title and message ids of the dialog currently showing; 0 means no
	 * dialog is recorded.
	 */
	private static int mErrorTitleSID = 0;
	private static int mErrorMessageSID = 0;
	private static Activity mActivity;

	private static boolean mIsRegistered = false;

	public static interface FrameTVResultListener {
		public void handleFrameResult(Context context, FrameTVResult serverErrorResult, Intent intent);
	}

	private static BroadcastReceiver mFrameTVErrorsReceiver = new BroadcastReceiver() {
		// The values() array is cached once. A missing extra defaults to index 0, which is
		// ERROR_FRAME_UNKNOWN.
		private FrameTVResult[] mFrameTVResults = FrameTVResult.values();

		@Override
		public void onReceive(Context context, Intent intent) {
			int errorResultIndex = intent.getIntExtra("FrameTVResult", 0);
			FrameTVResult result = mFrameTVResults[errorResultIndex];

			// Without a subscribed listener the result is dropped entirely, including any dialog.
			if (mListener != null) {
				mListener.handleFrameResult(context, result, intent);
				// The listener is called before this check, so it also sees results whose UI
				// action is ignore.
				if (result.getUIAction() == FrameTVResult.UI_ACTION_IGNORE) {
					Log.i(TAG, "Ignoring result - " + result + ", UI Action - " + result.getUIAction() );
				} else {
					Log.i(TAG, "FrameTVErrorsReceiver:onReceive. result - " + result + ", UI Action - " + result.getUIAction());
					switch (result.getUIAction()) {
						case FrameTVResult.UI_ACTION_ERROR_DIALOG:
							showFrameErrorMessage(context, result, intent);
							break;
						case FrameTVResult.UI_ACTION_TOAST:
							showFrameToast(context, result, intent);
							break;
						case FrameTVResult.UI_ACTION_NOTIFICATION:
							showFrameNotification(context, result, intent);
							break;
					}
				}
			} else {
				Log.i(TAG, "No clients. Ignore error");
			}
		}

	};

	/**
	 * Only one listener and one activity are kept; a later call replaces both.
	 */
	public static void subscribeForResults(Activity activity , FrameTVResultListener client) {
		mListener = client;
		mActivity = activity;
	}

	private static void showFrameToast(Context context, FrameTVResult serverErrorResult, Intent intent) {
		Log.i(TAG, "showFrameToast");
	}

	private static void showFrameNotification(Context context, FrameTVResult serverErrorResult, Intent intent) {
		Log.i(TAG, "showFrameNotification");
	}

	private static void showFrameErrorMessage(Context context, FrameTVResult serverErrorResult, Intent intent) {
		Log.i(TAG, "showFrameErrorMessage");
		// Any exception while looking up strings or building or showing the dialog is printed and
		// swallowed. If it happens before the ids are recorded, the next identical result can
		// still open a dialog.
		try {
			String errorTitle;
			String errorMessage;
			Resources r = context.getResources();
			String buttonText = r.getString(R.string.COM_SID_OK);
			// These defaults apply to any result the switch does not list, such as
			// ERROR_FRAME_UNKNOWN or ERROR_NO_AVAILABLE_MATTES.
			int errorTitleSID = R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE;
			int errorMessageSID = R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER;

			switch (serverErrorResult) {
				case ERROR_FRAME_NOT_CONNECTED:
					errorMessageSID = R.string.FRAME_SID_FRAME_NOT_CONNECTED;
					break;
				case ERROR_FRAME_DB_FAILURE:
				case ERROR_FRAME_OUT_OF_MEM:
				case ERROR_FRAME_MEMORY_FULL:
				case ERROR_FRAME_SERVER_NOT_CONNECTED:
				case ERROR_FRAME_SERVER_TIMEOUT:
				case ERROR_FRAME_OTHER_SYSTEM_FAILURE:
					errorMessageSID = R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER;
					break;
				case ERROR_FRAME_SERVER_AUTH_FAILED:
					errorMessageSID = R.string.MAPP_SID_FRAMETV_SYSTEM_FAILURE_PLEASE_TRY_AGAIN_ONCE_IT_IS_FIXED;
					// Authentication failures reuse the access-denied title but keep their own
					// message.
					errorTitleSID = R.string.FRAME_SID_ACCESS_DENIED;
					break;
				case ERROR_FRAME_PERMISSION_DENIED:
					errorMessageSID = R.string.MAPP_SID_FRAMETV_NOT_PERMISSION_ACCESS_BACK_REESTABLISHED;
					break;
				case ERROR_FRAME_SERVER_ACCESS_DENIED:
					errorTitleSID = R.string.FRAME_SID_ACCESS_DENIED;
					errorMessageSID = R.string.FRAME_SID_ACCESS_DENIED;
					break;
				case ERROR_FRAME_INVALID_FILE_NAME:
				case ERROR_FRAME_FILE_NOT_FOUND:
				case ERROR_FRAME_PREVIEW_NOT_STARTED:
					errorMessageSID = R.string.MAPP_SID_FRAMETV_THERE_IS_A_PROBLEM_WITH_THE_FILE;
					break;
			}

			// A dialog with the same title and message is not created again until it is dismissed,
			// which resets both ids.
			if ((mErrorTitleSID == errorTitleSID) && (mErrorMessageSID == errorMessageSID)) {
				Log.i(TAG, "Same Error Message is already active. Don't create Dialog");
			} else {
				errorTitle = r.getString(errorTitleSID);
				errorMessage = r.getString(errorMessageSID);

				// The dialog is built on the subscribed activity rather than on the receiver's
				// context.
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setMessage(errorMessage);
				builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mErrorTitleSID = 0;
						mErrorMessageSID = 0;
						dialog.dismiss();
					}
				});

				builder.setTitle(errorTitle);
				AlertDialog errorMessageDialog = builder.create();
				errorMessageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						mErrorTitleSID = 0;
						mErrorMessageSID = 0;
					}
				});
				errorMessageDialog.show();
				// The ids are recorded after show(). For example, while a timeout dialog is open,
				// a later ERROR_FRAME_DB_FAILURE maps to the same general title and system-error
				// message and is suppressed, while ERROR_FRAME_NOT_CONNECTED has a different
				// message and opens a second dialog.
				mErrorTitleSID = errorTitleSID;
				mErrorMessageSID = errorMessageSID;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The method is synchronized and the flag is set, so repeated calls, even from several
	 * threads, register the receiver only once.
	 */
	public synchronized static void registerReceiver(Context context) {
		if (!mIsRegistered) {
			Log.i(TAG, "Registering for FRAME_TV_BROADCAST_ERRORS");
			mIsRegistered = true;
			LocalBroadcastManager.getInstance(context).registerReceiver(mFrameTVErrorsReceiver,
					new IntentFilter("frame_tv_broadcast_errors_event"));
		}
	}

	private static final String TAG = "FrameTVResultHandler";
}
