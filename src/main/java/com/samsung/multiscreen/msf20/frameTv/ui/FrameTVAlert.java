/*
 * Builds and shows an AlertDialog from string resource ids and reports one outcome to a
 * FrameTVAlertResult callback. Callers configure it through a constructor and the chainable
 * setters, then call show. Button clicks feed into handleDialogDismiss, and so does the dialog's
 * dismissal when a timeout is set. That method lets only the first outcome reach the client, can
 * finish the activity and dismisses the dialog. A positive timeout hands the shown dialog to a
 * TimedDialogHandler, which dismisses it later.
 */
package com.samsung.multiscreen.msf20.frameTv.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AlertDialog;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.utils.Log;

public class FrameTVAlert 
{
	private static final String TAG = "FrameTVAlert";
	
	private final Activity mActivity;
	private final FrameTVAlertResult mClient;
	/**
	 * Resource ids default to INVALID_STRING_ID. For a visible button, show(String) replaces that
	 * value with OK or Cancel, and for the title it means no title is set.
	 */
	private int mMessageText = INVALID_STRING_ID;
	private int mPositiveButtonText = INVALID_STRING_ID;
	private int mNegativeButtonText = INVALID_STRING_ID;
	private int mTitleText = INVALID_STRING_ID;
	private boolean mShowPositiveButton;
	private boolean mShowNegativeButton;
	private boolean mFinishActivity;
	private long mDialogTimeout;
	/**
	 * Set on the first handled outcome and never reset, so a single instance reports at most one
	 * selection even if it is shown more than once.
	 */
	private Boolean mIsDismissHandled = false;
	private AlertDialog dialog = null;

	public static final int INVALID_STRING_ID = -1;
	
	public interface FrameTVAlertResult
	{
		public static final int NEGATIVE = -1;
		public static final int NEUTRAL = 0;
		public static final int POSITIVE = 1;
		public static final int TIMED_OUT = 2;

	      public void onUserSelection(int userSelection);
	}
	
	/**
	 * Shows only a message: both buttons stay hidden and no timeout is set, so only the setters
	 * can add them.
	 */
	public FrameTVAlert(Activity activity, int messageText, FrameTVAlertResult client)
	{
		mActivity = activity;
		mClient = client;
		mMessageText = messageText;
	}

	public FrameTVAlert(Activity activity, int messageText, boolean showPositiveButton, int positiveButton, long timeout, FrameTVAlertResult client)
	{
		mActivity = activity;
		mClient = client;
		mMessageText = messageText;
		mShowPositiveButton = showPositiveButton;
		mPositiveButtonText = positiveButton;
		mDialogTimeout = timeout;
	}

	public FrameTVAlert(Activity activity, int messageText, boolean showPositiveButton, int positiveButton, FrameTVAlertResult client)
	{
		mActivity = activity;
		mClient = client;
		mMessageText = messageText;
		mShowPositiveButton = showPositiveButton;
		mPositiveButtonText = positiveButton;
	}

	public FrameTVAlert(Activity activity, int messageText, boolean showPositiveButton, int positiveButton, boolean showNegativeButton, int negativeButton, FrameTVAlertResult client)
	{
		mActivity = activity;
		mClient = client;
		mMessageText = messageText;
		mShowPositiveButton = showPositiveButton;
		mPositiveButtonText = positiveButton;
		mShowNegativeButton = showNegativeButton;
		mNegativeButtonText = negativeButton;
	}

	public FrameTVAlert title(int stringResourceId)
	{
		mTitleText = stringResourceId;
		
		return this;
	}

	public FrameTVAlert showPositiveButton(boolean showPositiveButton)
	{
		mShowPositiveButton = showPositiveButton;
		
		return this;
	}

	public FrameTVAlert showNegativeButton(boolean showNegativeButton)
	{
		mShowNegativeButton = showNegativeButton;
		
		return this;
	}
	
	public FrameTVAlert finishActivity(boolean finishActivity)
	{
		mFinishActivity = finishActivity;
		
		return this;
	}

	public FrameTVAlert timeout(long timeout)
	{
		mDialogTimeout = timeout;
		
		return this;
	}

	/**
	 * Resolves the message resource first. An invalid id such as INVALID_STRING_ID makes getString
	 * throw, which is logged, and the method returns null instead of a dialog.
	 */
	public AlertDialog show()
	{
		AlertDialog dialog = null;

		try
		{
			String messageText = mActivity.getResources().getString(mMessageText);
			dialog = show(messageText);
		}
		catch (Exception e)
		{
			Log.e(TAG, "show: e - "+e.getMessage());
		}
		
		return dialog;
	}

	private class PositiveClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			Log.d(TAG, "PositiveClickListener");
			
			handleDialogDismiss(dialog, FrameTVAlertResult.POSITIVE);
		}
	}

	private class NegativeClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			Log.d(TAG, "NegativeClickListener");
			
			handleDialogDismiss(dialog, FrameTVAlertResult.NEGATIVE);
		}
	}
	
	private class NeutralClickListener implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			Log.d(TAG, "NeutralClickListener");
			
			handleDialogDismiss(dialog, FrameTVAlertResult.NEUTRAL);
		}
	}
	
	/**
	 * Installed only for timed dialogs. On any dismissal it stops the pending timer so the timer
	 * cannot fire later, and it reports TIMED_OUT unless a button already decided the outcome.
	 */
	private class TimedDialogDismissListener implements DialogInterface.OnDismissListener
	{
		private final TimedDialogHandler mTimedDialogHandler;

		public TimedDialogDismissListener(TimedDialogHandler timedDialogHandler)
		{
			mTimedDialogHandler = timedDialogHandler;
		}

		@Override
		public void onDismiss(DialogInterface dialog) 
		{
			mTimedDialogHandler.cancel();
			
			Log.d(TAG, "onDismiss: Dialog Dismissed");
			
			handleDialogDismiss(dialog, FrameTVAlertResult.TIMED_OUT);
		}
	}
	
	private synchronized void handleDialogDismiss(DialogInterface dialog, int userSelection)
	{
		Log.d(TAG, "handleDialogDismiss");
		// For a timed dialog, a dismissal caused by the dismiss call below or by a button's
		// automatic dismiss comes back here, and it is ignored because the flag is already set.
		synchronized (mIsDismissHandled)
		{
			if (!mIsDismissHandled)
			{
				mIsDismissHandled = true;
				
				try 
				{
					if (mClient != null)
					{
						mClient.onUserSelection(userSelection);
					}
					
					// The client sees the selection before the activity is finished and the dialog
					// dismissed.
					if (mFinishActivity)
					{
						mActivity.finish();
					}
					
					dialog.dismiss();
				}
				catch (Exception e)
				{
					Log.e(TAG, "handleDialogDismiss: e - "+e.getMessage());
				}
			}
		}
	}

	public AlertDialog show(String messageText)
	{
		dialog = null;
		
		Log.d(TAG, "show: messageText - "+messageText);

		try
		{
			Resources resources = mActivity.getResources();

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

			builder.setMessage(messageText);
			
			if (mShowPositiveButton)
			{
				if (mPositiveButtonText == INVALID_STRING_ID)
				{
					mPositiveButtonText = R.string.COM_SID_OK;
				}

				builder.setPositiveButton(mPositiveButtonText, new PositiveClickListener());
			}

			if (mShowNegativeButton)
			{
				if (mNegativeButtonText == INVALID_STRING_ID)
				{
					mNegativeButtonText = R.string.COM_SID_CANCEL;
				}
				
				builder.setNegativeButton(mNegativeButtonText, new NegativeClickListener());
			}
				
			if (mTitleText != INVALID_STRING_ID)
			{
				String titleText = resources.getString(mTitleText);
				
				builder.setTitle(titleText);
			}

			dialog = builder.create();
			
			dialog.show();
			
			// A timeout of zero or less leaves the dialog untimed. With 5000, the handler
			// dismisses the dialog after five seconds, and the dismiss listener reports TIMED_OUT
			// unless a button was pressed first. Without a timeout there is no dismiss listener,
			// so closing the dialog by any means other than a button reports nothing.
			if (mDialogTimeout > 0)
			{
				TimedDialogHandler timedDialogHandler = new TimedDialogHandler(dialog, mDialogTimeout);

				dialog.setOnDismissListener(new TimedDialogDismissListener(timedDialogHandler));
				
				timedDialogHandler.start();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			
			// A dialog that could not be shown is not returned, matching show() on failure.
			dialog = null;
		}
		
		return dialog;
	}
}
