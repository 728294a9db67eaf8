package com.samsung.smartview;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * The class AppCoreEventProvider to provide event subscribing service to applications.
 * This object should be created by AppCoreManager and destroyed by it: AppCoreEventProvider shouldn't be destroyed by
 * the user.
 */
public class AppCoreEventProvider {

	private static final String CLASS_NAME = AppCoreEventProvider.class.getSimpleName();
	private static final Logger logger = Logger.getLogger(AppCoreEventProvider.class.getName());
	/**
	 * Built with the no-argument Handler, so it binds to the Looper of the thread that constructs
	 * this provider. Every listener is called on that thread, and construction fails on a thread
	 * without a Looper.
	 */
	private Handler mSendEventHandler = new Handler();
	private final List<AppCoreEventListener> controllerList;
	private final Object mMutex;

	/**
	 * Create a new AppCoreEventProvider.
	 */
	public AppCoreEventProvider() {
		controllerList = new ArrayList<AppCoreEventListener>();
		mMutex = new Object();
	}

	/**
	 * subscribe Event Listener period.
	 * 
	 * @param controller
	 *            controller
	 */
	public void subscribeAppCoreEventListener(AppCoreEventListener controller) {
		// Null is rejected here, so the list never holds a null for run() to call.
		if (controller == null) {
			throw new NullPointerException();
		}
		logger.info("subscribeAppCoreEventListener" + controller.toString());

		synchronized (mMutex) {
			// Duplicates are ignored by equals, so a listener subscribed twice still gets each
			// event once.
			if (!controllerList.contains(controller)) {
				controllerList.add(controller);
			}
		}
	}

	/**
	 * unsubscribe Event Listener period.
	 * 
	 * @param controller
	 *            controller
	 */
	public void unSubscribeAppCoreEventListener(AppCoreEventListener controller) {
		if (controller == null) {
			throw new NullPointerException();
		}
		logger.info("unSubscribeAppCoreEventListener" + controller.toString());
		synchronized (mMutex) {
			controllerList.remove(controller);
		}
	}

	/**
	 * send Event period.
	 * 
	 * @param eventID
	 *            -msg paramester
	 * @param eventObject
	 *            eventObject
	 */
	public void sendEvent(int eventID, Object eventObject) {
		// Delivery is asynchronous. Listeners never run inside this call, only later on the
		// handler's thread, in posting order.
		SendEventRunnable sendEventRunnable = new SendEventRunnable(eventID, eventObject);
		Message message = Message.obtain(mSendEventHandler, sendEventRunnable);
		mSendEventHandler.sendMessage(message);
	}

	/**
	 * cleanup period.
	 */
	public void unSubscribeAllAppCoreEventListeners() {
		logger.info("unSubscribeAllAppCoreEventListeners");
		synchronized (mMutex) {
			controllerList.clear();
		}
	}

	/**
	 * Thread period.
	 */
	private class SendEventRunnable implements Runnable {
		private final int eventID;
		private final Object eventObject;

		private SendEventRunnable(int eventID, Object eventObject) {
			this.eventID = eventID;
			this.eventObject = eventObject;
		}

		@Override
		public void run() {
			logger.info("SendEventRunnable start");
			AppCoreEventListener[] arrays;

			// be paranoid and make a copy while in the lock
			synchronized (mMutex) {
				// The snapshot is taken under the lock, so a listener may subscribe or unsubscribe
				// from inside onEvent without disturbing the loop. Such changes apply from the
				// next event.
				final int size = controllerList.size();
				arrays = new AppCoreEventListener[size];
				controllerList.toArray(arrays);
			}
			for (AppCoreEventListener observer : arrays) {
				logger.info("sending event = " + eventID + " to " + observer);
				observer.onEvent(eventID, eventObject);
			}
			logger.info("SendEventRunnable end");
		}
	}

}
