/*
 * Wraps a media server running in the same process behind the LocalServer interface. Commands go
 * out as "/rpc/..." paths through a native call, and the plain-text replies are parsed here. A
 * daemon RunStateMonitor thread, started by the constructor, listens to MediaControl run-state and
 * server-detection events. It keeps the shared mRunning flag in step by finding a server that
 * reports itself both local and internal. Most public methods first call checkRunning, so while
 * mRunning is false they return null, false, -1 or defaults. rescan starts a ScanMonitor thread
 * that polls the server's status text and reports scan progress to the registered listeners, which
 * also hear of run-state changes.
 */
package com.pv.twonky.localserver.impl;

import android.support.annotation.NonNull;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.localserver.ClientDevice;
import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerListener;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaControlStatusListener;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusListener;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.Metadata;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.types.tm_string_class_j;
import com.pv.util.HttpUtils;
import com.pv.util.Log;
import com.pv.util.ObserverSet;
import com.pv.util.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TwonkyLocalServer implements LocalServer
{
    public static final String TAG = "TwonkyLocalServer";

    private static final String BASE_URI = "http://127.0.0.1:";

    /**
     * True only while RunStateMonitor has found the local internal server. Only that thread
     * changes it, by compareAndSet against the value it read at the start of each pass. Public
     * queries read it through checkRunning.
     */
    private volatile AtomicBoolean mRunning = new AtomicBoolean(false);

    /**
     * Cache filled by getRpcUrl; it stays null when the lookup fails, so the lookup is repeated on
     * the next call.
     */
    private String mRpcUrl = null;

    /**
     * Milliseconds, passed to the HTTP stop request in cleanupPrevRun through getRpcTimeout.
     */
    private int mRpcTimeout = 2000;

    /**
     * Listeners for run-state and scan events; both monitor threads notify them through proxy().
     */
    private ObserverSet<LocalServerListener> mObservers =
            new ObserverSet<LocalServerListener>(LocalServerListener.class);

    /**
     * Set while a scan is being monitored and read or written under mScanMonitorLock. Each
     * ScanMonitor clears it on exit only if it still points to itself, so a replaced monitor
     * cannot clear its successor.
     */
    private ScanMonitor mScanMonitor = null;
    private final Object mScanMonitorLock = new Object();
    /**
     * Server reference handed to every listener callback; setThis lets a wrapping LocalServer take
     * its place so listeners receive the wrapper.
     */
    private LocalServer mThis = this;
    /**
     * Created with the instance, which registers it as a MediaControl state listener before the
     * constructor body starts its thread.
     */
    private final RunStateMonitor mMonitor = new RunStateMonitor();

    /**
     * The delegate argument is ignored; construction is the same as with the no-argument
     * constructor.
     */
    @Deprecated
    public TwonkyLocalServer(MediaControlDelegate distribution)
    {
        this();
    }

    /**
     * Run-state tracking begins at construction. Until a MediaControl event or a server detection
     * sets a check flag, mRunning stays false and the queries below report POWER_DOWN.
     */
    public TwonkyLocalServer()
    {
        mMonitor.start();
    }

    /**
     * Rejects null with NullPointerException so callbacks never receive a null server.
     */
    public void setThis(LocalServer wrapped)
    {
        if (wrapped == null)
        {
            throw new NullPointerException();
        }

        mThis = wrapped;
    }

    /**
     * The monitor stops listening to MediaControl, and its thread ends after finishing its current
     * pass or one final pass.
     */
    @Override
    public void destroy()
    {
        if (mMonitor != null)
        {
            mMonitor.cancel();
        }
    }

    @Override
    public boolean isRunning()
    {
        return mRunning.get();
    }

    /**
     * Returns the running flag; when it is false, also records POWER_DOWN as the last result so
     * callers can tell why a query returned its empty value.
     */
    private boolean checkRunning()
    {
        if (!mRunning.get())
        {
            MediaControlResult.setLastResult(MediaControlResult.POWER_DOWN);
        }

        return mRunning.get();
    }

    /**
     * Sends "set_option?" plus the option and the value as given, e.g. option text "x" and value
     * "y" become the path "/rpc/set_option?x=y". Returns true when the RPC gave any non-null
     * response and records FAILED when it gave none.
     */
    @Override
    public boolean setOption(@NonNull LocalServerOption option, @NonNull String value)
    {
        boolean success = false;

        if (checkRunning() && option != null)
        {
            Log.d(TAG, "Setting server option: " + option.toString() + "=" + value + ".");

            String result = invokeRpc(RpcCommand.SET_OPTION + option.toString() + "=" + value);
            if (result == null)
            {
                setError(MediaControlResult.FAILED, "Error invoking RPC command \"" + RpcCommand.SET_OPTION + option.toString() + "=" + value + "\".");
            }

            success = (result != null);
        }

        return success;
    }

    /**
     * Reads one option via "get_option?" and re-decodes it. Each char becomes one ISO-8859-1 byte
     * (chars above 0xFF become '?'), and the bytes are decoded with the platform default charset.
     * With a UTF-8 default, UTF-8 bytes that arrived one per char are rebuilt into text. Returns
     * null when not running or when the RPC fails.
     */
    @Override
    public String getOption(LocalServerOption option)
    {
        String result = null;

        if (!checkRunning())
        {
            return null;
        }

        result = invokeRpc(RpcCommand.GET_OPTION + option.toString());
        if (result != null)
        {
            try
            {
                result = new String(result.getBytes("ISO-8859-1"));
            }
            catch (UnsupportedEncodingException e)
            {
                result = null;
                setError(MediaControlResult.FAILED, "Error converting RPC result to ISO-8859-1.");
            }

        }

        return result;
    }

    /**
     * Fetches all options in one RPC and parses one key=value per line. A line is kept only when
     * split yields exactly two parts, e.g. "a=b" is kept while "a", "a=" and "a=b=c" are skipped.
     * Unknown keys are dropped, and values get the same ISO-8859-1 re-decoding as getOption. The
     * map is null when not running or when the RPC fails.
     */
    @Override
    public Map<LocalServerOption, String> getAllOptions()
    {
        Map<LocalServerOption, String> allOptions = null;
        if (checkRunning())
        {
            final String result = invokeRpc(RpcCommand.GET_ALL_OPTIONS);
            if (result != null)
            {
                allOptions = new HashMap<LocalServerOption, String>();

                final String[] options = result.split("\n");
                for (final String line : options)
                {
                    final String[] kv = line.split("=");
                    if (kv.length == 2)
                    {
                        final LocalServerOption option = getOptionFromString(kv[0]);
                        if (option != null)
                        {
                            String value;
                            try
                            {
                                value = new String(kv[1].getBytes("ISO-8859-1"));
                            }
                            catch (UnsupportedEncodingException e)
                            {
                                value = null;
                                setError(MediaControlResult.FAILED, "Error converting RPC result to ISO-8859-1.");
                            }
                            if (value != null)
                            {
                                allOptions.put(option, value);
                            }
                        }
                    }
                }
            }
            else
            {
                Log.v(TAG, "server options were null as RPC returned null");
            }
        }
        return allOptions;
    }

    @Override
    public String getVersion()
    {
        return !checkRunning() ? null : invokeRpc(RpcCommand.VERSION);
    }

    @Override
    public void addLocalServerListener(LocalServerListener listener)
    {
        mObservers.add(listener);
    }

    @Override
    public void removeLocalServerListener(LocalServerListener listener)
    {
        mObservers.remove(listener);
    }

    /**
     * Subclass hook for option keys; getAllOptions skips any key for which this returns null.
     */
    protected LocalServerOption getOptionFromString(String option)
    {
        return LocalServerOption.fromString(option);
    }

    /**
     * The command is passed to the native call as a path under "/rpc/", with null for the other
     * two arguments, so neither mRpcUrl nor getRpcTimeout is involved. Callers treat a null
     * response as failure, and both command and response are logged at debug level.
     */
    public static String invokeRpc(String command)
    {
        Log.d(TAG, "Invoke RPC: " + command);
        String response = tm_dms_cp_j.tm_dmscp_invoke_server_rpc_jni(null, "/rpc/" + command, null);
        Log.d(TAG, "RPC response: " + response);

        return response;
    }

    protected int getRpcTimeout()
    {
        return mRpcTimeout;
    }

    /**
     * Records the result code for the caller and logs a warning, appending the description only
     * when it is non-empty.
     */
    public void setError(MediaControlResult err, final String description)
    {
        MediaControlResult.setLastResult(err);
        Log.w(TAG, !TextUtils.isEmpty(description) ? err + ": " + description : err.toString());
    }

    /**
     * Returns the server RPC URL, resolving and caching it on first use.
     *
     * @return the cached RPC URL, or null if it could not be determined
     */
    public String getRpcUrl()
    {
        // A failed lookup leaves the field null, so the next call reads the info file again.
        if (mRpcUrl == null)
        {
            mRpcUrl = getServerRpcUrl();
        }
        Log.d(TAG, "Returning RPC URL " + mRpcUrl + ".");

        return mRpcUrl;
    }

    /**
     * Reads the port left by an earlier run and, if one is found, sends it a stop request over
     * HTTP, passing the RPC timeout and 1. It then deletes the info file so later URL lookups do
     * not pick up the old port.
     */
    public void cleanupPrevRun()
    {
        Log.d(TAG, "Clean up from previous server run.");

        final String url = getServerRpcUrl();
        if (url != null)
        {
            Log.d(TAG, "RPC information available, sending RPC stop.");
            HttpUtils.sendHttpRequestWithRetries(url + "/" + RpcCommand.STOP, getRpcTimeout(), 1);
        }

        deleteRpcInfoFile();
    }

    /**
     * The path is the platform data directory plus getRpcInfoFile, the same file getServerRpcUrl
     * reads; a failed delete is only logged.
     */
    public void deleteRpcInfoFile()
    {
        final File infoFile = new File(PlatformUtils.instance().getDataDir() + File.separator + getRpcInfoFile());
        if (infoFile.exists())
        {
            Log.d(TAG, "Deleting RPC info file " + infoFile.getAbsolutePath() + ".");
            if (!infoFile.delete())
            {
                Log.w(TAG, "Was not able to delete RPC info file" + infoFile.getAbsolutePath() + ".");
            }
        }
    }

    public String getServerRpcUrl()
    {
        Log.d(TAG, "Getting server RPC url.");

        String portNum = null;
        String url = null;
        boolean ready = false;

        // Checking existence first means a missing file is only logged at debug level, not
        // recorded as FAILED the way a read failure is.
        try
        {
            final File infoFile = new File(PlatformUtils.instance().getDataDir() + File.separator + getRpcInfoFile());
            if (infoFile.exists())
            {
                ready = true;
            }
        }
        catch (Throwable t)
        {
            setError(MediaControlResult.FAILED, "Error finding server RPC info file.");
        }

        if (!ready)
        {
            Log.d(TAG, "Server RPC info file is not ready.");
        }
        else
        {
            FileInputStream is = null;

            try
            {
                is = new FileInputStream(PlatformUtils.instance().getDataDir() + File.separator + getRpcInfoFile());
                portNum = getRpcPort(is);
            }
            catch (Exception e)
            {
                setError(MediaControlResult.FAILED, "Error reading from server RPC info file.");
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (Exception e)
                    {
                        setError(MediaControlResult.FAILED, "Error closing server RPC info file stream.");
                    }
                }
            }

            // A port of "0", or a file without the key, yields null here, so no URL is built.
            if (portNum != null)
            {
                Log.d(TAG, "Server RPC URL = http://127.0.0.1:" + portNum + getRpcPath());
                url = BASE_URI + portNum + getRpcPath();
            }
            else
            {
                Log.d(TAG, "Server RPC URL is not ready.");
            }
        }

        return url;
    }

    /**
     * Restarts scanning under mScanMonitorLock: any current monitor is interrupted and dropped,
     * then a new one is started, which sends the rescan RPC itself. Returns true whenever the
     * server is running, before the scan has any result.
     */
    @Override
    public boolean rescan()
    {
        boolean success = false;

        if (!checkRunning())
        {
            return success;
        }

        synchronized (mScanMonitorLock)
        {
            // The interrupted monitor reports a cancel only if the interrupt reaches it while
            // sleeping. It will not clear mScanMonitor, because the field no longer points to it.
            if (isScanning())
            {
                stopScanMonitor();
            }

            startScanMonitor();

            success = true;
        }

        return success;
    }

    /**
     * True from rescan until that monitor finishes, fails or is cancelled; it does not query the
     * server.
     */
    @Override
    public boolean isScanning()
    {
        synchronized (mScanMonitorLock)
        {
            return mScanMonitor != null;
        }
    }

    /**
     * Reads the friendly name option by its literal key; unlike getOption, the response is
     * returned without the ISO-8859-1 re-decoding.
     */
    @Override
    public String getName()
    {
        String name;

        if (!checkRunning())
        {
            return null;
        }

        name = invokeRpc(RpcCommand.GET_OPTION + "friendlyname");
        Log.d(TAG, "Get server name: \"" + name + "\".");
        if (name == null)
        {
            Log.v(TAG, "getName returns null as RPC returns that");
        }

        return name;
    }

    @Override
    public boolean setName(String name)
    {
        return !checkRunning() ? false : setOption(LocalServerOption.FRIENDLY_NAME, name);
    }

    /**
     * The settings object is sent in its string form as the content directory option; success
     * means only that the RPC answered.
     */
    @Override
    public boolean setShareSettings(ShareSettings settings)
    {
        boolean success = false;

        if (!checkRunning())
        {
            return success;
        }

        Log.d(TAG, "Server share settings " + settings.toString() + " requested.");
        success = setOption(LocalServerOption.CONTENT_DIRECTORY, settings.toString());

        return success;
    }

    /**
     * Falls back to getDefaultShareSettings when not running, when the option read fails or when
     * the option is empty; otherwise the ShareSettings constructor parses the option text.
     */
    @NonNull
    @Override
    public ShareSettings getCurrentShareSettings()
    {
        ShareSettings settings;
        String settingsString;

        if (!checkRunning())
        {
            return getDefaultShareSettings();
        }

        settingsString = getOption(LocalServerOption.CONTENT_DIRECTORY);
        settings = (settingsString == null || settingsString.equals("")) ?
                getDefaultShareSettings() :
                new ShareSettings(settingsString);

        return settings;
    }

    /**
     * Each count method sends info_status and picks one number out of it, e.g. "musictracks|42"
     * gives 42. A null response or a missing key leaves the count at 0, so 0 means no items or no
     * data, while -1 means the server is not running.
     */
    @Override
    public int getMusicShareCount()
    {
        int count = -1;

        if (!checkRunning())
        {
            return count;
        }

        InfoStatus info = new InfoStatus(true);
        String status = invokeRpc("info_status");
        info.parseStatus(status);

        Log.d(TAG, "Get music share count: " + info.getMusicShares() + ".");
        count = info.getMusicShares();

        return count;
    }

    /**
     * Same steps as getMusicShareCount but reads the pictures| field, e.g. "pictures|7" gives 7.
     */
    @Override
    public int getPictureShareCount()
    {
        int count = -1;

        if (!checkRunning())
        {
            return count;
        }

        InfoStatus info = new InfoStatus(true);
        String status = invokeRpc("info_status");
        info.parseStatus(status);

        Log.d(TAG, "Get photo share count: " + info.getPictureShares() + ".");
        count = info.getPictureShares();

        return count;
    }

    /**
     * Same steps again with the videos| field.
     */
    @Override
    public int getVideoShareCount()
    {
        int count = -1;
        if (!checkRunning())
        {
            return count;
        }

        InfoStatus info = new InfoStatus(true);
        String status = invokeRpc("info_status");
        info.parseStatus(status);

        Log.d(TAG, "Get video share count: " + info.getVideoShares() + ".");
        count = info.getVideoShares();

        return count;
    }

    /**
     * Builds the client_change command with MessageFormat from the device's key and id and an
     * enabled flag that is the inverse of block. E.g. key "k", id "3", block true gives
     * "client_change?key=k&id=3&enabled=0". Success means only a non-null response.
     */
    @Override
    public boolean blockDeviceAccess(ClientDevice.DiscoveredDevice device, boolean block)
    {
        boolean success = false;

        if (!checkRunning() || device == null)
        {
            return success;
        }

        String command =
                MessageFormat.format(RpcCommand.CHANGE_DEVICE, device.getDeviceKey(), device.getDeviceId(), block ? "0" : "1");
        String ret = invokeRpc(command);

        success = (ret != null);

        return success;
    }

    /**
     * Returns null when not running and an empty list when the RPC fails; otherwise one entry per
     * block of the response. Blocks are separated by a line of ten '#' characters, each is parsed
     * by DiscoveredDeviceImpl, and blocks that fail to parse are logged and skipped.
     */
    @Override
    public Collection<ClientDevice.DiscoveredDevice> getDiscoveredDevices()
    {
        List<ClientDevice.DiscoveredDevice> discoveredDevices = null;

        if (!checkRunning())
        {
            return discoveredDevices;
        }

        discoveredDevices = new ArrayList<ClientDevice.DiscoveredDevice>();
        String discovered = invokeRpc(RpcCommand.DISCOVERED_DEVICES);
        if (discovered == null)
        {
            setError(MediaControlResult.FAILED, "Error invoking RPC command \"" + RpcCommand.DISCOVERED_DEVICES + "\".");
            return discoveredDevices;
        }
        String[] devices = discovered.split("##########\n");
        for (String device : devices)
        {
            Log.v(TAG, "device: " + device);
            try
            {
                discoveredDevices.add(new DiscoveredDeviceImpl(device));
            }
            catch (IllegalArgumentException e)
            {
                Log.w(TAG, "Was not able to parse discovered device from data: " + device, e);
            }
        }

        return discoveredDevices;
    }

    /**
     * Each response line is split on commas, and its first two fields, trimmed, become one device,
     * e.g. " A , B ,C" gives A and B. Lines with fewer than two fields, including empty ones, are
     * skipped.
     */
    @Override
    public Collection<ClientDevice.SupportedDevice> getSupportedDevices()
    {
        List<ClientDevice.SupportedDevice> supportedDevices = null;

        if (!checkRunning())
        {
            return supportedDevices;
        }

        supportedDevices = new ArrayList<ClientDevice.SupportedDevice>();
        String supported = invokeRpc(RpcCommand.SUPPORTED_DEVICES);
        if (supported == null)
        {
            setError(MediaControlResult.FAILED, "Error invoking RPC command \"" + RpcCommand.SUPPORTED_DEVICES + "\".");
            return supportedDevices;
        }
        String[] devices = supported.split("\n");
        for (String device : devices)
        {
            String[] properties = device.split(",");
            if (properties.length < 2)
            {
                continue;
            }
            supportedDevices.add(new SupportedDeviceImpl(properties[0].trim(), properties[1].trim()));
        }

        return supportedDevices;
    }

    /**
     * Sent without checking the run state, and the response is not examined.
     */
    @Override
    public void clearDiscoveredDevices()
    {
        invokeRpc(RpcCommand.RESET_CLIENTS);
    }

    /**
     * Asks the native layer for the bookmark of a local path. The holder's Value is read only when
     * MediaControlResult.check accepts the returned code; otherwise null is returned.
     */
    @Override
    public String getLocalFileBookmark(String localFilePath)
    {
        String bookmark = null;

        if (!checkRunning())
        {
            return bookmark;
        }

        tm_string_class_j strBookmark = new tm_string_class_j(null);
        int result = tm_dms_cp_j.tm_dmscp_get_bookmark_for_local_file_jni(localFilePath, strBookmark);
        if (MediaControlResult.check(result))
        {
            bookmark = strBookmark.Value;
        }

        return bookmark;
    }

    /**
     * Maps an object id to a local path via "get_path?id=" followed by the id as given.
     */
    @Override
    public String getLocalFileUrl(String objectID)
    {
        return !checkRunning() ? null : invokeRpc(RpcCommand.GET_PATH + objectID);
    }

    /**
     * Resolves the object's path through getLocalFileUrl and deletes the file. Returns false when
     * the path is unknown, the file is absent or deletion fails. Any exception, such as the one
     * new File throws for a null path, leaves the result as it was at that point.
     */
    @Override
    public boolean deleteLocalFile(String objectID)
    {
        boolean success = false;

        if (!checkRunning())
        {
            return success;
        }

        String fileName = getLocalFileUrl(objectID);

        try
        {
            File file = new File(fileName);
            if (!file.exists())
            {
                return success;
            }

            success = file.delete();
            getLocalFileBookmark(fileName);
        }
        catch (Exception e)
        {
            // ignored, the result of the delete is kept
        }

        return success;
    }

    /**
     * Sends "server_managed_dir?" plus the directory's string form and "=1" to enable or "=0" to
     * disable. Returns the raw response, or null when not running.
     */
    @Override
    public String setServerManagedDirectorySharing(ServerManagedDirectory dir, boolean sharingEnabled)
    {
        return !checkRunning() ? null :
                invokeRpc(RpcCommand.SERVER_MANAGED_DIR + dir.toString() + "=" + (sharingEnabled ? "1" : "0"));
    }

    /**
     * Subclass hook for the info file's name under the platform data directory; getServerRpcUrl
     * and deleteRpcInfoFile both use it.
     */
    protected String getRpcInfoFile()
    {
        return "db.info";
    }

    /**
     * Reads line by line for "sp:<port>" and stops at the first such line; a port of "0" gives
     * null. Lines that do not split into exactly two colon-separated parts are passed over, e.g.
     * "sp:9000" yields "9000" while "sp:1:2" is ignored. getServerRpcUrl closes the stream.
     */
    protected String getRpcPort(InputStream infoFile) throws IOException
    {
        String portNum = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(infoFile), 4096);

        String line = reader.readLine();
        while (line != null)
        {
            String[] tokens = line.split(":");
            if (tokens.length == 2 && tokens[0].equals("sp"))
            {
                portNum = tokens[1];
                if (portNum.equals("0"))
                {
                    portNum = null;
                }
                break;
            }
            line = reader.readLine();
        }

        return portNum;
    }

    /**
     * Path appended after the port in getServerRpcUrl; overriding it changes only that URL, not
     * the paths invokeRpc sends.
     */
    protected String getRpcPath()
    {
        return "/rpc";
    }

    /**
     * Takes no lock itself: rescan calls it while holding mScanMonitorLock. The isScanning check
     * re-enters the same lock and keeps a second monitor from starting.
     */
    protected void startScanMonitor()
    {
        if (!isScanning())
        {
            mScanMonitor = new ScanMonitor();
            mScanMonitor.start();
        }
    }

    /**
     * Only interrupts the thread, which ends on its own; the field is cleared at once so a new
     * monitor can be registered right away.
     */
    protected void stopScanMonitor()
    {
        if (mScanMonitor != null)
        {
            mScanMonitor.interrupt();
            mScanMonitor = null;
        }
    }

    /**
     * Asks the native layer directly, without checkRunning.
     */
    @Override
    public boolean isStreamActive()
    {
        return tm_dms_cp_j.upnp_client_db_get_stream_active();
    }

    /**
     * Gives subclasses and ScanMonitor the same listener set that add/removeLocalServerListener
     * change.
     */
    protected ObserverSet<LocalServerListener> getObserverSet()
    {
        return mObservers;
    }

    public abstract void init(Object context, LocalServerSettings settings);

    /**
     * Command strings placed after "/rpc/" by invokeRpc; those ending in "?" or "=" need their
     * arguments appended. CHANGE_DEVICE is a MessageFormat pattern whose {0}, {1} and {2} take the
     * key, the id and the enabled flag.
     */
    public static class RpcCommand
    {
        public static final String VERSION = "version";
        public static final String STOP = "stop";
        public static final String GET_OPTION = "get_option?";
        public static final String GET_ALL_OPTIONS = "get_all";
        public static final String SET_OPTION = "set_option?";
        public static final String SHARE_LOCAL_FILE = "share_local_file?";
        public static final String INFO_STATUS = "info_status";
        public static final String RESCAN = "rescan";
        public static final String CHANGE_DEVICE = "client_change?key={0}&id={1}&enabled={2}";
        public static final String DISCOVERED_DEVICES = "info_connected_clients";
        public static final String SUPPORTED_DEVICES = "info_clients";
        public static final String RESET_CLIENTS = "resetclients";
        public static final String GET_PATH = "get_path?id=";
        public static final String SERVER_MANAGED_DIR = "server_managed_dir?";
    }

    /**
     * Fields parsed from an info_status response persist between parseStatus calls, so a field
     * missing from a later response keeps its earlier value. ScanMonitor reuses one instance for
     * all its polls.
     */
    private static class InfoStatus
    {
        private boolean mScanning = false;
        private int mMusic = 0;
        private int mPictures = 0;
        private int mVideos = 0;

        /**
         * The initial value is what isScanning reports until a response contains a dbupdate line.
         */
        public InfoStatus(boolean isScanning)
        {
            mScanning = isScanning;
        }

        /**
         * Each key is matched once, at its first occurrence, as "key|value". The scanning flag is
         * true when the dbupdate text contains "...", and the counts take the digits after
         * musictracks|, pictures| and videos|. E.g. "dbupdate|busy...\nmusictracks|12" sets
         * scanning true and music to 12, leaving pictures and videos unchanged. A null response
         * changes nothing.
         */
        public void parseStatus(String serverResponse)
        {
            if (serverResponse != null)
            {
                Pattern p = Pattern.compile("dbupdate\\|([^\\r\\n]*)");
                Matcher m = p.matcher(serverResponse);

                if (m.find())
                {
                    mScanning = m.group(1).contains("...");
                }

                p = Pattern.compile("musictracks\\|([0-9]*)");
                m = p.matcher(serverResponse);

                if (m.find())
                {
                    mMusic = Integer.valueOf(m.group(1));
                }

                p = Pattern.compile("pictures\\|([0-9]*)");
                m = p.matcher(serverResponse);

                if (m.find())
                {
                    mPictures = Integer.valueOf(m.group(1));
                }

                p = Pattern.compile("videos\\|([0-9]*)");
                m = p.matcher(serverResponse);

                if (m.find())
                {
                    mVideos = Integer.valueOf(m.group(1));
                }
            }
        }

        public boolean isScanning()
        {
            return mScanning;
        }

        public int getMusicShares()
        {
            return mMusic;
        }

        public int getPictureShares()
        {
            return mPictures;
        }

        public int getVideoShares()
        {
            return mVideos;
        }

        @Override
        public String toString()
        {
            return "{ music=" + mMusic + ", videos=" + mVideos + ", pictures=" + mPictures + ", scanning=" + mScanning + " }";
        }
    }

    /**
     * Callbacks set mCheckStart or mCheckStop under this object's lock and notify. run() then
     * wakes, takes both flags and decides the new state. Afterwards it tells listeners of a start
     * or stop transition, outside the lock.
     */
    private class RunStateMonitor extends Thread implements MediaControlStatusListener, ServerStatusListener
    {
        /**
         * Seconds before a failed start check is retried by the timer.
         */
        public static final int RETRY_DELAY_IN_SECONDS = 1;

        /**
         * Set by callbacks or the retry timer to ask run() to look for the local server; cleared
         * by run() when it takes the request.
         */
        private volatile boolean mCheckStart;
        /**
         * Set when MediaControl stops or terminates, or reports a critical error. With a start
         * request pending, it forces a fresh search even if the server is marked running.
         */
        private volatile boolean mCheckStop;
        /**
         * Set once by cancel; run() and its wait loop exit on it.
         */
        private volatile boolean mCancelled = false;

        /**
         * At most one pending retry; it is replaced or dropped only under this object's lock.
         */
        private Timer mTimer = null;

        public RunStateMonitor()
        {
            super(TwonkyLocalServer.class.getSimpleName() + ":" + RunStateMonitor.class.getSimpleName());
            setDaemon(true);
            // Registering on the constructing thread means run-state events can set flags before
            // the thread starts; they are kept and handled once run() begins.
            MediaControl.addStateListener(this);
        }

        /**
         * Called when a real event arrives, so the timer does not add a redundant start check.
         */
        private void cancelRetry()
        {
            if (mTimer != null)
            {
                Log.v(TAG, "retry cancelled");
                mTimer.cancel();
                mTimer = null;
            }
        }

        /**
         * Schedules a single start check one second later. When the timer fires, it requests a
         * check only if the server is still not running and none is pending. It must wait for this
         * lock, so it cannot act while run() is mid-pass.
         */
        private void triggerRetryAfterDelay()
        {
            if (mTimer != null)
            {
                mTimer.cancel();
                mTimer = null;
            }

            mTimer = new Timer();
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    synchronized (RunStateMonitor.this)
                    {
                        synchronized (RunStateMonitor.this)
                        {
                            if (!mRunning.get() && !mCheckStart)
                            {
                                Log.v(TAG, "checking whether local server has started, retry");
                                mCheckStart = true;
                                RunStateMonitor.this.notifyAll();
                            }
                        }
                    }
                }
            }, TimeUnit.SECONDS.toMillis(RETRY_DELAY_IN_SECONDS));
        }

        /**
         * Sets the flag and stops listening before waking run(). The thread then finishes one last
         * pass, which can still update mRunning and notify listeners, before it exits.
         */
        public void cancel()
        {
            mCancelled = true;
            MediaControl.removeStateListener(this);
            synchronized (this)
            {
                notifyAll();
            }
        }

        @Override
        public void run()
        {
            // The context persists across passes, so its server status listener keeps delivering
            // onServerDetected until the local server is found.
            ServerContext context = null;

            while (!mCancelled)
            {
                synchronized (this)
                {
                    // Waits until there is a request or a cancel; interrupts are ignored and the
                    // loop re-checks the flags.
                    while (!mCancelled && !mCheckStart && !mCheckStop)
                    {
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException interrupted)
                        {
                            // no-op
                        }
                    }
                }

                boolean nowRunning, notifyStarting, notifyStopping;
                synchronized (this)
                {
                    // Both requests are taken and cleared together. Callbacks that arrive during
                    // this pass wait for the lock, and their requests are handled in the next
                    // pass.
                    boolean check_start = mCheckStart;
                    mCheckStart = false;
                    boolean check_stop = mCheckStop;
                    mCheckStop = false;

                    boolean wasRunning = mRunning.get();

                    MediaControl.RunState runState = MediaControl.getRunState();
                    // Any run state other than RUNNING marks the server stopped, whichever request
                    // woke the thread.
                    if (runState != MediaControl.RunState.RUNNING)
                    {
                        if (!mRunning.compareAndSet(wasRunning, false))
                        {
                            Log.w(TAG, "was not able to change local server state to stopped");
                        }
                        else
                        {
                            Log.i(TAG, "local server is now stopped");
                        }
                    }
                    else if (check_start && (check_stop || !wasRunning))
                    {
                        // Reached when MediaControl is running and a start check is pending, with
                        // a stop also pending or the server not yet marked running. E.g.
                        // wasRunning true with only a start request pending changes nothing.
                        int index = -1;

                        // A closed or missing context is replaced, and the monitor subscribes to
                        // it so server detections trigger new checks.
                        if (context == null || context.isClosed())
                        {
                            context = MediaControl.createServerContext();
                            if (context != null)
                            {
                                context.addServerStatusListener(this);
                            }
                        }
                        if (context != null)
                        {
                            // look for a server that is both local and internal
                            index = context.getCount();
                            // index counts down from getCount()-1. It stops at the first server,
                            // counting from the end, that reports both local and internal, or at
                            // -1 when none matches. E.g. with three servers where only position 1
                            // matches, positions 2 and 1 are checked and index ends at 1.
                            while (--index >= 0)
                            {
                                if (!context.goIndex(index))
                                {
                                    continue;
                                }

                                boolean isLocal = Metadata.asBoolean(context.extractMetadata(DeviceMetadata.IS_LOCAL_DEVICE, 0), false);
                                boolean isInternal = Metadata.asBoolean(context.extractMetadata(DeviceMetadata.IS_INTERNAL_DEVICE, 0), false);
                                if (isLocal && isInternal)
                                {
                                    // Once found, detection callbacks from this context are no
                                    // longer needed to trigger checks.
                                    context.removeServerStatusListener(this);
                                    break;
                                }
                            }

                            // Only this thread writes mRunning, so the compare succeeds against
                            // the value read at the start of the pass. The state becomes running
                            // exactly when a match was found.
                            if (!mRunning.compareAndSet(wasRunning, index >= 0))
                            {
                                Log.w(TAG, "internal error: problem detected when setting runnable state to: " + (index >= 0));
                            }
                            else
                            {
                                if (index < 0)
                                {
                                    // local server not found yet
                                    Log.v(TAG, "doing retry after delay to see if server is started then");
                                    // Not found yet: the timer requests another start check in one
                                    // second, so the search repeats while MediaControl keeps
                                    // running.
                                    triggerRetryAfterDelay();
                                }
                                else
                                {
                                    // local server found
                                    Log.i(TAG, "local server now running");

                                }
                            }
                        }
                        else // context couldn't be created
                        {
                            // No context could be created: the server is marked stopped and a
                            // retry is still scheduled below.
                            if (!mRunning.compareAndSet(wasRunning, false))
                            {
                                Log.w(TAG, "internal error: cannot change local server state");
                            }
                            else
                            {
                                Log.i(TAG, "local server is now stopped");
                            }

                            triggerRetryAfterDelay();
                        }
                    }

                    // Notification depends on the value before and after this pass, so a pass that
                    // leaves the state unchanged notifies nobody.
                    notifyStarting = notifyStopping = false;

                    nowRunning = mRunning.get();
                    if (nowRunning && !wasRunning)
                    {
                        notifyStarting = true;
                    }
                    else if (wasRunning && !nowRunning)
                    {
                        notifyStopping = true;
                    }
                }

                // Listeners are called after the lock is released, so callbacks that take this
                // lock are not held up while listeners run.
                if (notifyStarting)
                {
                    Log.i(TAG, "notify server started");
                    mObservers.proxy().onLocalServerStarted(mThis);
                }
                else if (notifyStopping)
                {
                    Log.i(TAG, "notify server stopping");
                    mObservers.proxy().onLocalServerStopping(mThis);
                }
            }

            synchronized (this)
            {
                cancelRetry();
            }
        }

        /**
         * Under the lock, drops any retry and then maps the state. RUNNING requests a start check
         * unless one is already pending without a stop. TERMINATING and STOPPED request a stop
         * check if none is pending. Other states only drop the retry.
         */
        @Override
        public void onRunStateChanged(MediaControl.RunState state)
        {
            synchronized (this)
            {
                cancelRetry();
                switch (state)
                {
                    case RUNNING:
                    {
                        if (!mCheckStop && mCheckStart)
                        {
                            break;
                        }

                        Log.v(TAG, "onRunStateChanged triggering check whether the server has started");
                        mCheckStart = true;
                        notifyAll();
                    }
                    break;

                    case TERMINATING:
                    case STOPPED:
                    {
                        if (!mCheckStop)
                        {
                            Log.v(TAG, "onRunStateChanged triggering check whether server has stopped");
                            mCheckStop = true;
                            notifyAll();
                        }
                    }
                }
            }
        }

        /**
         * Handled like a stop event. With MediaControl still RUNNING, this alone leaves mRunning
         * unchanged until a start check follows.
         */
        @Override
        public void onCriticalError(String message)
        {
            Log.i(TAG, "onCriticalError");
            synchronized (this)
            {
                cancelRetry();
                mCheckStop = true;
                notifyAll();
            }
        }

        /**
         * Called by the server context created in run(). A newly seen server prompts a start check
         * only while the local server is not marked running and no check is pending.
         */
        @Override
        public void onServerDetected(ServerContext context, Bookmark server)
        {
            Log.v(TAG, "onServerDetected()");
            synchronized (this)
            {
                cancelRetry();
                if (!mRunning.get() && !mCheckStart)
                {
                    mCheckStart = true;
                    notifyAll();
                }
            }
        }

        /**
         * These server and network events play no part in the run-state check.
         */
        @Override
        public void onServerUpdated(ServerContext context, Bookmark server, Set<Bookmark> containers)
        {
        }

        @Override
        public void onServerLost(ServerContext context, Bookmark server)
        {
        }

        @Override
        public void onRestartPending(String message)
        {
        }

        @Override
        public void onNetworkConfigurationChanged()
        {
        }

        @Override
        public void onServerOfflineLoaded(ServerContext context, Bookmark server)
        {
        }

        @Override
        public void onContainerItemCountUpdated(ServerContext context, Bookmark container)
        {
        }
    }

    /**
     * Sends the rescan RPC, reports the start, then polls info_status every five seconds,
     * reporting progress each time, until the status no longer shows scanning. It ends through
     * exactly one of error, cancel or completion. On each path it clears mScanMonitor only if the
     * field still refers to this thread.
     */
    private class ScanMonitor extends Thread
    {
        /**
         * Delay between status polls: five seconds, in milliseconds.
         */
        private long POLL_INTERVAL = TimeUnit.SECONDS.toMillis(5);

        @Override
        public synchronized void run()
        {
            invokeRpc(RpcCommand.RESCAN);
            Log.d(TAG, "Server rescan requested.");
            Log.d(TAG, "Server scan monitor starting.");
            getObserverSet().proxy().onLocalServerScanStarted(mThis);

            // Starts as scanning so the loop makes at least one poll; it keeps that value until a
            // response contains a dbupdate line.
            InfoStatus info = new InfoStatus(true);

            // An interrupt that arrives outside sleep is seen here; it ends the loop and leads to
            // the completion path rather than the cancel path.
            while (info.isScanning() && !isInterrupted())
            {
                String status = invokeRpc(RpcCommand.INFO_STATUS);
                // A null status counts as a scan error. The monitor unregisters itself first, so
                // isScanning is false when listeners hear of the error.
                if (status == null)
                {
                    Log.w(TAG, "Server scan error.");
                    synchronized (mScanMonitorLock)
                    {
                        if (mScanMonitor == this)
                        {
                            mScanMonitor = null;
                        }
                    }
                    getObserverSet().proxy().onLocalServerScanError(mThis);
                    return;
                }

                info.parseStatus(status);

                Log.d(TAG, "Server scan status: " + info + ".");
                // Progress is sent for every poll, including the last one that shows the scan
                // finished; counts missing from a response repeat the previous values.
                getObserverSet().proxy().onLocalServerScanProgress(mThis, info.getMusicShares(), info.getVideoShares(), info.getPictureShares());

                if (!info.isScanning())
                {
                    break;
                }

                try
                {
                    // An interrupt from stopScanMonitor normally lands here and is turned into a
                    // cancel report.
                    sleep(POLL_INTERVAL);
                }
                catch (InterruptedException e)
                {
                    Log.d(TAG, "Server scan monitor canceled.");
                    getObserverSet().proxy().onLocalServerScanCanceled(mThis);
                    // On this path listeners hear of the cancel before the monitor unregisters,
                    // the reverse of the error path's order.
                    synchronized (mScanMonitorLock)
                    {
                        if (mScanMonitor == this)
                        {
                            mScanMonitor = null;
                        }
                    }
                    return;
                }
            }

            Log.d(TAG, "Server scan monitor done.");
            // Unregistering before the completion callback lets a listener start a new rescan from
            // inside it.
            synchronized (mScanMonitorLock)
            {
                if (mScanMonitor == this)
                {
                    mScanMonitor = null;
                }
            }

            getObserverSet().proxy().onLocalServerScanCompleted(mThis);
        }
    }
}
