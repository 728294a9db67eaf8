/*
 * Wraps the native remote-control API for the service registry: the constructor loads two native
 * libraries, initializeAppCore and deInitializeAppCore create and destroy the native core once per
 * cycle, and most other methods forward directly to TvRemoconApi. Key presses go through a
 * producer-consumer queue: sendRemocon filters and enqueues on the caller's thread under
 * _syncObject, and a background thread started by prepareSendingThread drains the queue and sends
 * each command with a pacing delay. _sleepObject is the monitor that thread waits on and
 * sendRemocon notifies. Call initializeAppCore, then prepareSendingThread, before sendRemocon,
 * since sendRemocon reads the thread's state.
 */
package com.samsung.smartview;

import android.content.Context;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.sec.android.app.qwertyremocon.rccore.DiscoveryType;
import com.sec.android.app.qwertyremocon.rccore.REMOCONCODE;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconApi;
import com.sec.android.app.qwertyremocon.rccore.TvRemoconEventListener;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AppCoreManager implements ServiceRegistryItem
{

	/**
	 * Guards initializeAppCore so TvRemoconApi.Create runs only once until deInitializeAppCore
	 * clears it.
	 */
	private boolean mIsInitialized;
	private final String CLASS_NAME = getClass().getSimpleName();
	private final Logger logger = Logger.getLogger(AppCoreManager.class.getName());

	private Context mContext;
	private TvRemoconEventListener mEventListener;
	private AppCoreEventProvider mAppCoreEventProvider;

	/**
	 * Compared with the TV's m_nSupportFunction; a value of at least 2 is required before an
	 * interactive connection is attempted.
	 */
	private static final int TV_SUPPORT_INTERACTIVE = 2;
	private static final int AV_14_PORT = 8080;
	private static final String AREA_US = "AREA_US";
	/**
	 * Base pacing in milliseconds: normal commands are followed by 250 ms and type 2 commands by
	 * 125 ms.
	 */
	private static final int INTERVAL = 250;
	/**
	 * Queue limit for non-type-3 commands; type 3 commands are queued even beyond it.
	 */
	private static final int MAX_COMMAND_QUEUE_SIZE = 5;

	/**
	 * Milliseconds that must pass after the last accepted command before another is accepted while
	 * commands are still queued.
	 */
	private static final int MINIMAL_THRESHOLD = 30;
	/**
	 * Guards the queue and the three previous-command fields; _sleepObject is only the wait/notify
	 * monitor for the sending thread.
	 */
	private final Object _syncObject = new Object();
	private final Object _sleepObject = new Object();

	private long _previousCommandSendTime;
	private int _previousType;
	private REMOCONCODE _previousRCCode;
	private boolean _isRunAllTreads;

	private Vector<CommandContainer> _remoteCommandQueue = new Vector<CommandContainer>();
	private Thread _commandSendingThread;

	private boolean sleepFlag;

	/**
	 * A queued key code with its type; equals and hashCode both use only these two fields, so they
	 * stay consistent.
	 */
	private class CommandContainer
	{
		REMOCONCODE _rccode;
		int _type;
		private static final int DELAY_FOR_SENDING_AUTO_COMMANDS = INTERVAL / 2;
		private static final int DELAY_FOR_SENDING_NORMAL_COMMANDS = INTERVAL;

		public CommandContainer(REMOCONCODE rccode, int type)
		{
			this._rccode = rccode;
			this._type = type;
		}

		@Override
		public boolean equals(Object object)
		{
			boolean result = true;

			if (this != object)
			{
				if (!(object instanceof CommandContainer))
				{
					result = false;
				}
				else
				{
					CommandContainer tempContainer = (CommandContainer) object;

					// Codes are compared by reference, not with equals.
					if (tempContainer._rccode != this._rccode || tempContainer._type != this._type)
						result = false;
				}
			}

			return result;
		}

		@Override
		public int hashCode()
		{
			final int priem = 31;
			int result = 17;
			result = priem * result + this._type;
			result = priem * result + (this._rccode == null ? 0 : this._rccode.hashCode());

			return result;
		}

		/**
		 * For example type 2 gives 250 / 2 = 125 ms, while types 1 and 3 give 250 ms.
		 */
		public int getDelay()
		{
			int delay = DELAY_FOR_SENDING_NORMAL_COMMANDS;

			switch (this._type)
			{
			// auto-repeated commands are sent with a shorter delay
			case 2:
			{
				delay = DELAY_FOR_SENDING_AUTO_COMMANDS;
				break;
			}
			default:
				break;
			}
			return delay;
		}
	}

	protected static final String PAIRINGLIB_JNI_LIBRARY = "pairinglib-jni";
	protected static final String REMOTEAPI_LIBRARY = "RemoteApi";

	/**
	 * Creates new AppCoreManager
	 * 
	 * @param context
	 *            current context
	 * @param eventListener
	 *            current eventListener
	 */
	public AppCoreManager(Context context, TvRemoconEventListener eventListener)
	{
		// A load failure is only logged, so construction continues even if a library is missing.
		try
		{
			System.loadLibrary(PAIRINGLIB_JNI_LIBRARY);
		}
		catch (UnsatisfiedLinkError e)
		{
			logger.logp(Level.WARNING, CLASS_NAME, PAIRINGLIB_JNI_LIBRARY + " loadLibrary Fail", e.getMessage(), e);
		}
		try
		{
			System.loadLibrary(REMOTEAPI_LIBRARY);
		}
		catch (UnsatisfiedLinkError e)
		{
			logger.logp(Level.WARNING, CLASS_NAME, REMOTEAPI_LIBRARY + " loadLibrary Fail", e.getMessage(), e);
		}
		mContext = context;
		mEventListener = eventListener;

	}

	/**
	 * refresh discovery
	 */
	public void refreshDiscovery()
	{
		logger.entering(CLASS_NAME, "refreshDiscovery...");
		TvRemoconApi.RefreshDiscovery();
	}

	/**
	 * get Saved Server Info
	 * 
	 * @return saved server info
	 */
	public TVINFO getSavedServerInfo()
	{
		logger.entering(CLASS_NAME, "getSavedServerInfo");
		return TvRemoconApi.GetSavedServerInfo();
	}

	/**
	 * initialize AppCore
	 */
	public void initializeAppCore()
	{
		if (!mIsInitialized)
		{
			// Creates the native core with the local Bluetooth name, the app's data directory, the
			// fixed area and DMR discovery, then registers the event listener.
			TvRemoconApi.Create(TwonkyUtil.getLocalBluetoothName(), this.mContext.getApplicationInfo().dataDir, AREA_US,
					DiscoveryType.DISCOVERY_DMR);
			TvRemoconApi.getinstance().setcallbackHdr(mEventListener);
			TvRemoconApi.setDataContext(mContext.getApplicationContext());
			mIsInitialized = true;

			// The event provider exists only after this point; the listener passed to the
			// constructor must be a TVRemoconEventListener or the next cast throws
			// ClassCastException.
			mAppCoreEventProvider = new AppCoreEventProvider();

			((TVRemoconEventListener) mEventListener).setAppCoreEventProvider(mAppCoreEventProvider);

			logger.entering(CLASS_NAME, "initializeAppCore: created. Initialized = " + mIsInitialized);
		}
	}

	/**
	 * deintialize AppCore
	 */
	public void deInitializeAppCore()
	{
		if (mIsInitialized)
		{
			// The TV connection is closed before the native core is destroyed.
			appCoreDisconnectTV();
			TvRemoconApi.Destroy();
			mIsInitialized = false;
			logger.entering(CLASS_NAME, "appCoreDestroy: destroyed. Initialized = " + mIsInitialized);
		}
	}

	/**
	 * call appCoreCloseConnection()
	 */
	public void appCoreDisconnectTV()
	{
		logger.entering(CLASS_NAME, "appCoreDisconnectTV");
		appCoreCloseConnection();
	}

	/**
	 * get device Status
	 */
	public int getDeviceStatus()
	{
		logger.entering(CLASS_NAME, "getDeviceStatus() called");
		return TvRemoconApi.GetDeviceStatus();
	}

	/**
	 * isAppCore Connect Function
	 */
	public boolean isAppCoreConnect()
	{
		boolean result = TvRemoconApi.IsConnect();
		logger.entering(CLASS_NAME, "isAppCoreConnect" + String.valueOf(result));
		return result;
	}

	/**
	 * appCore Close Connection Function
	 */
	public int appCoreCloseConnection()
	{
		int result = TvRemoconApi.CloseConnection();
		logger.entering(CLASS_NAME, "appCoreCloseConnection result = " + result);
		return result;
	}

	/**
	 * request DeviceStatus
	 */
	public int requestDeviceStatus()
	{
		return TvRemoconApi.RequestDeviceStatus();
	}

	/**
	 * get core library version
	 */
	public float getCoreLibVersion()
	{
		logger.entering(CLASS_NAME, "getCoreLibVersion() called");
		return TvRemoconApi.GetCoreLibVersion();

	}

	/**
	 * get UUID
	 */
	public String getUUID()
	{
		logger.entering(CLASS_NAME, "getUUID() called");
		return TvRemoconApi.GetUUID();
	}

	/**
	 * GetServerInfoArray
	 */
	public TVINFO[] getServerInfoArray()
	{
		logger.entering(CLASS_NAME, "getServerInfoArray");
		return TvRemoconApi.GetServerInfoArray();
	}

	/**
	 * GetServerInfo
	 */
	public TVINFO getServerInfo()
	{
		logger.entering(CLASS_NAME, "getServerInfo");
		return TvRemoconApi.GetServerInfo();
	}

	@Override
	public void shutdownRegistryItem()
	{
		// Requires initializeAppCore to have run, since the provider is created there and is null
		// before.
		mAppCoreEventProvider.unSubscribeAllAppCoreEventListeners();
	}

	public AppCoreEventProvider getAppCoreEventProvider()
	{
		return mAppCoreEventProvider;
	}

	/**
	 * Connect Device Function
	 * 
	 * @param mockDeviceName
	 *            device name
	 * @param mockModelName
	 *            model name
	 * @param deviceIP
	 *            current deviceIP
	 * @param path
	 *            device id
	 */
	public int connectDevice(String mockDeviceName, String mockModelName, String deviceIP, String path)
	{
		// The port is always 8080, whatever device is given.
		return TvRemoconApi.ConnectDevice(mockDeviceName, mockModelName, deviceIP, path, AV_14_PORT);
	}

	/**
	 * SendData Function
	 * 
	 * @param command
	 *            current command
	 */
	public int sendData(String command)
	{
		logger.info("sendData() called : " + command);
		return TvRemoconApi.SendData(command);
	}

	public int connectInteractiveDevice()
	{
		logger.info("connectInteractiveDevice");
		// Stays -1 when the TV reports support below 2 or an interactive link is already up;
		// otherwise it is the native result.
		int result = -1;
		if (getServerInfo().m_nSupportFunction >= TV_SUPPORT_INTERACTIVE)
		{
			if (!isInteractiveConnect())
			{
				logger.info("ConnectInteractiveDevice");
				result = TvRemoconApi.ConnectInteractiveDevice();
			}
		}
		return result;
	}

	public boolean isInteractiveConnect()
	{
		boolean result = TvRemoconApi.IsInteractiveConnect();
		logger.info("isInteractiveConnect" + "result = " + result);
		return result;
	}

	public void prepareSendingThread()
	{
		logger.info("prepareSendingThread");
		// Resetting _previousType to -1 means a type 3 command is rejected until a type 2 command
		// has been accepted.
		synchronized (this._syncObject)
		{
			_previousCommandSendTime = 0;
			_previousType = -1;
			_previousRCCode = REMOCONCODE.REMOCON_INVALID;
		}

		_remoteCommandQueue.clear();
		this._isRunAllTreads = true;
		// special flag, for the very first command (on which the thread is
		// waiting.)
		sleepFlag = false;

		// Each call starts a new thread named "background" running the queue-draining loop.
		_commandSendingThread = new Thread(getSendingRunnable());
		_commandSendingThread.setName("background");
		_commandSendingThread.start();
	}

	private boolean thresholdExceeded(long commandSendTime)
	{
		boolean result = false;
		synchronized (this._syncObject)
		{
			// For example with the previous command at 1000 ms, a time of 1031 gives 31 > 30 and
			// returns true, while 1030 returns false.
			if ((commandSendTime - this._previousCommandSendTime) > MINIMAL_THRESHOLD)
				result = true;
		}
		logger.info("thresholdExceeded" + "result = " + result);
		return result;
	}

	private boolean sameCommand(REMOCONCODE rccode)
	{
		// Reference comparison, matching CommandContainer.equals.
		return this._previousRCCode == rccode;
	}

	public boolean sendRemocon(REMOCONCODE rccode, int type)
	{
		final long commandSendTime = System.currentTimeMillis();
		synchronized (this._syncObject)
		{
			logger.info("sendRemocon remoteCommandQueue size = " + _remoteCommandQueue.size());
			// commands are already queued and this one comes too soon after
			// the previous one, so it is ignored (type 3 is never ignored here)
			if (this._remoteCommandQueue.size() > 0 && !thresholdExceeded(commandSendTime) && type != 3)
			{
				// For example with one command queued and the previous one at 1000 ms, a type 1
				// command at 1020 ms is dropped since 20 is not over 30.
				return true;
			}
			// a type 3 command is only accepted when it follows the same
			// command sent as type 2
			if (type == 3 && (this._previousType != 2 || !sameCommand(rccode)))
			{
				// For example after code A sent as type 2, type 3 with code A passes, but type 3
				// with code B is dropped.
				return true;
			}

			// store the timestamp of this command
			this._previousCommandSendTime = commandSendTime;

			//here we care about the max command queue size
			//but we allow to add type 3 commands even if it exceeds
			if (this._remoteCommandQueue.size() < MAX_COMMAND_QUEUE_SIZE || type == 3)
			{
				// Reached only when fewer than 5 are queued or the type is 3; a dropped command
				// has still updated _previousCommandSendTime above.
				this._previousRCCode = rccode;
				this._previousType = type;
				this._remoteCommandQueue.add(new CommandContainer(rccode, type));
			}
		}

		// wake up the sending thread if it is waiting for a command
		logger.info("sendRemocon commandSendingThread state = " + _commandSendingThread.getState());
		// Notified under the lock the thread checks the queue and waits under, whatever its state,
		// so a command added between its check and its wait still wakes it.
		synchronized (this._sleepObject)
		{
			_sleepObject.notifyAll();
		}
		// Every path returns true, so the result does not tell whether the command was queued.
		return true;
	}

	public int sendKeyInputEnd()
	{
		return TvRemoconApi.SendKeyInputEnd();
	}

	private Runnable getSendingRunnable()
	{
		Runnable runnable = new Runnable()
		{
			@Override
			public void run()
			{
				// Runs while _isRunAllTreads is true; interruptions are printed and the loop goes
				// on.
				while (_isRunAllTreads)
				{
					if (sleepFlag)
					{
						try
						{
							synchronized (_sleepObject)
							{
								logger.info("SendingRunnable sleep");
								_sleepObject.wait(INTERVAL);
								logger.info("SendingRunnable woke up");
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						sleepFlag = false;
					}
					if (_remoteCommandQueue.isEmpty())
					{
						try
						{
							synchronized (_sleepObject)
							{
								logger.info("SendingRunnablesleep");
								// Checked again while holding _sleepObject, pairing with the
								// notifyAll in sendRemocon under the same lock.
								if (_remoteCommandQueue.isEmpty())
									_sleepObject.wait();
								logger.info("SendingRunnablewoke up");
							}
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						CommandContainer command;

						synchronized (_syncObject)
						{
							// Rechecked under _syncObject because sendRemocon changes the queue
							// only while holding it.
							if (!_remoteCommandQueue.isEmpty())
							{
								command = _remoteCommandQueue.remove(0);
							}
							else
							{
								// it should never happen, but I'm afraid of
								// synchronization problems
								command = null;
							}
						}

						if (command != null)
						{
							// The native send runs outside both locks, so sendRemocon callers are
							// not blocked during it.
							TvRemoconApi.SendRemocon(command._rccode, command._type);
							logger.info("SendRemocon :  <<<" + command._rccode + ">>>  type: "
									+ command._type);
							try
							{
								// Sleeping after each send spaces commands by their type's delay.
								Thread.sleep(command.getDelay());
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
		return runnable;
	}

}
