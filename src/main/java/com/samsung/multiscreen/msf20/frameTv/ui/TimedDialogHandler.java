/*
 * Dismisses a dialog after a fixed delay: start posts a runnable on this handler's looper, and
 * cancel removes it. The runnable dismisses the dialog only while it is still showing.
 */
package com.samsung.multiscreen.msf20.frameTv.ui;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;

public class TimedDialogHandler extends Handler
{
	private static final String TAG = "TimedDialogHandler";
	
	private final Dialog mDialog;
	private long mDelay;
	private Runnable mRunnable;

	/**
	 * The implicit Handler constructor binds to the calling thread's Looper, so this object must
	 * be built on a looper thread such as the main thread.
	 */
	public TimedDialogHandler(Dialog dialog, long delay)
	{
		mDialog = dialog;
		mDelay = delay;
        
		mRunnable = new Runnable()
        	{
            	public void run() 
            	{
            		Log.i(TAG, "run handler");
            		
                	if ((mDialog != null) && (mDialog.isShowing())) 
                	{
                    	Log.i(TAG, "removing dialog");
                    	mDialog.dismiss();
                	}
            	}
        	};
	}

	public void start()
	{
    	postDelayed(mRunnable, mDelay);
    	
    	Log.i(TAG, "start delay - "+mDelay);
	}
	
	public void cancel()
	{
		removeCallbacks(mRunnable);
		mRunnable = null;
    	
    	Log.i(TAG, "cancel");
	}
}
