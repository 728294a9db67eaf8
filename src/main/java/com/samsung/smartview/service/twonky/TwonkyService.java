/*
 * Runs a local UPnP media server through the Twonky library and uses a chosen TV as a renderer for
 * it. init checks for a Wi-Fi address and starts the server; the server-started callback then
 * creates the server context and the renderer adapter, and sets isServerStarted. Once setDevice
 * has run, setTwonkyOption finds this phone's address on the TV's subnet, posts the server's
 * device ID to the TV, and limits device-description replies to the phone and TV addresses.
 * Playback, volume, resolution and player-hint calls go to the renderer context held by
 * renderStatusAdapter, and static helpers turn local file paths into URIs the TV can reach.
 * startStopLock keeps option setup and teardown from running at the same time, and
 * stopTwonkyServer(true) waits on a latch until the background stop has finished.
 */
package com.samsung.smartview.service.twonky;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.KeyEvent;

import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlSettings;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererState;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.SoapActionResponse;
import com.pv.twonky.mediacontrol.ThumbnailInfo;
import com.pv.twonky.mediacontrol.ThumbnailType;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.twonky.metadata.ServerMetadata;
import com.pv.twonky.utils.PlatformUtils;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControl;
import com.samsung.smartview.multimedia.control.MultiMediaControlExecutor;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.service.twonky.control.TwonkyPlayMediaControl;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.WifiUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * The lifecycle moves through three states: not started, then starting (set in init), then started
 * (set by the local-server callback), and back to not started in stopServer. Renderer calls only
 * have an effect once the adapter holds a renderer context.
 */
public class TwonkyService implements MultiMediaService {

    /**
     * Passed as the source-class argument to every logger.entering and logger.exiting call in this
     * class.
     */
    private static final String CLASS_NAME = TwonkyService.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(TwonkyService.class.getName());

    /**
     * Port on the TV that sendUUID posts to.
     */
    private final static String PORT_NO = "8080";
    /**
     * setRendererResolution(true) writes this value to the renderer's DmrPropMaxResolution
     * metadata.
     */
    private static final String TV_MAX_RESOLUTION = "3840x2160";
    /**
     * setRendererResolution(false) writes this value instead; the server-started callback applies
     * it by default.
     */
    private static final String FHD_RESOLUTION = "1920x1080";

    /**
     * Static, so every instance shares it. Logging is limited to errors. init sets the user agent
     * on it before the server is started.
     */
    private static final MediaControlSettings settings = new MediaControlSettings(MediaControlSettings.LogLevel.ERRORS,
            MediaControlSettings.LogSource.getSources(0));

    private final Context context;
    /**
     * Volatile because the server callback thread and the stop thread write it, while caller
     * threads read it through isReady and getIsServerStarted.
     */
    private volatile boolean isServerStarted;
    /**
     * True from the moment init begins starting the server until the started callback runs. It is
     * not cleared when startWithServer fails.
     */
    private volatile boolean isServerStarting;
    /**
     * Held by setTwonkyOption and by the teardown in stopServer, so server options are never set
     * while the server is being torn down.
     */
    private final Object startStopLock = new Object();

    /**
     * UPnP class sent in the X_PlayerAppHint request. It starts as the image-item class and
     * changes only through setMediaTypeForDMR.
     */
    private String selectedMediaTypeTab;

    private String activeWifiAddress = null;
    /**
     * Dotted IPv4 address of this phone on the TV's /24 subnet, set by setMobileIPAddress. It is
     * null until a match has been found.
     */
    private String mMobileIp;
    private TwonkyMediaControlListener mediaControlListener;
    private TwonkyMediaServerAdapter mediaServerAdapter;
    private TwonkyRenderStatusAdapter renderStatusAdapter;
    /**
     * Created in the server-started callback and closed in stopServer. sendUUID and playLocalItem
     * read it, so they depend on the server having started.
     */
    private ServerContext mediaServerContext;

    private final MultiMediaControlExecutor controlExecutor;

    private TVINFO device;
    private ExecutorService executorService = Executors.newFixedThreadPool(1);
    private ExecutorService executorServiceResponse = Executors.newFixedThreadPool(1);
    /**
     * Counted down by the stop thread. stopServer replaces it with a new latch on each call.
     */
    private CountDownLatch countDownLatch;

    /**
     * Name of the license archive that the constructor installs before any MediaControl call.
     */
    private static final String SAMPLE_LICENSE = "twonkySampleLicense.zip";
    /**
     * Last volume requested through setTVVolume. nextVolumeLevel steps it by one without asking
     * the TV.
     */
    private int lastVolumeSet;
    /**
     * setVol stores its request here so that cancelRunningVolumeRequest can abort it in flight.
     */
    private HttpPost setVolumeHttpPost;
    private Future<HttpResponse> setVolumeHandler;
    private Future<?> setVolumeResponseHandler;

    /**
     * The license is installed here, before init can call MediaControl. A latch is also created,
     * so the field is never null before the first stop.
     */
    public TwonkyService(Context context) {
        this.context = context;
        controlExecutor = new MultiMediaControlExecutor(this);
        installTwonkyLicense();
        isServerStarted = false;
        isServerStarting = false;
        selectedMediaTypeTab = "object.item.imageItem";
        countDownLatch = new CountDownLatch(1);
    }

    public boolean getIsServerStarted() {
        return isServerStarted;
    }

    /**
     * Returns false, without touching MediaControl, when there is no usable Wi-Fi address.
     * Otherwise it returns true even if startWithServer fails, because readiness is signalled
     * later by the started callback; callers should check isReady rather than this result.
     */
    public boolean init() {
        boolean ret = true;
        logger.entering(CLASS_NAME, "init");

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        InetAddress inetAddress;
        // Cleared first so that an address from an earlier call cannot survive a failed lookup.
        activeWifiAddress = null;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            inetAddress = WifiUtils.getWifiInterface(wifiInfo);
            if (inetAddress != null) {
                activeWifiAddress = inetAddress.toString();
            } else {
                logger.warning("inetAddress is null");
            }
        } else {
            logger.warning("wifiInfo is null");
        }

        if (activeWifiAddress == null || activeWifiAddress.equals("/0.0.0.0")){
            ret = false;
            logger.warning("activeWifiAddress is null or activeWifiAddress is 0.0.0.0. TwonkyService init failed.");
            logger.exiting(CLASS_NAME, "init");
        } else {
            // Set before the server is started, so the flag covers the whole time until the
            // asynchronous started callback arrives.
            isServerStarting = true;
            MediaControl.init(context);
            // The server name is set before the start call, so the server is advertised under the
            // device name.
            MediaControl.getMediaServer().setName(TwonkyUtil.getDeviceName(true));

            // Listen for events from remote renderers and MediaPlayer.
            mediaControlListener = new TwonkyMediaControlListener();
            MediaControl.addStateListener(mediaControlListener);

            // Listen for local server events.
            mediaServerAdapter = new TwonkyMediaServerAdapter(context, new TwonkyMediaServerAdapter.MediaServerListener() {
                @Override
                public void onLocalServerStarted() {
                    logger.entering(CLASS_NAME, "MediaServerListener::onLocalServerStarted");
                    // The context must exist before the adapter is given it, and before
                    // isServerStarted becomes true, because sendUUID reads it as soon as the
                    // server counts as started.
                    mediaServerContext = MediaControl.createServerContext(); // save mediaServerContext
                    mediaServerAdapter.setMediaServerContext(mediaServerContext);
                    renderStatusAdapter = new TwonkyRenderStatusAdapter(context);
                    // Caps the renderer at 1920x1080 if a renderer context already exists; without
                    // one, it only logs a warning.
                    setRendererResolution(false);
                    logger.fine("Fresh started");
                    isServerStarting = false;
                    // The flags change last, so isReady becomes true only once the context and the
                    // adapter are both in place.
                    isServerStarted = true;
                    logger.exiting(CLASS_NAME, "MediaServerListener::onLocalServerStarted isServerStarting "
                            + isServerStarting + " isServerStarted " + isServerStarted);
                }
            });

            // The listener is registered before startWithServer is called, so it is already in
            // place when the server reports that it has started.
            MediaControl.getMediaServer().addLocalServerListener(mediaServerAdapter);

            settings.setUserAgent(TwonkyUtil.getDeviceName(true));

            // Start Server and search TV
            if (MediaControl.startWithServer(context, settings, prepareTwonkySettingsWithoutIp("0.0.0.0",mMobileIp))) {
                logger.warning("MediaControl.startWithServer OK");
            } else {
                logger.warning("MediaControl.startWithServer failed");
            }

            logger.exiting(CLASS_NAME, "init");

        }
        return ret;
    }

    /**
     * An IOException is only logged, so construction carries on even if the license could not be
     * installed.
     */
    private void installTwonkyLicense() {
        try {
            PlatformUtils.init(PlatformUtils.instance().hostContext(context));
            PlatformUtils.instance().installLicense(SAMPLE_LICENSE);
        } catch (IOException e) {
            logger.throwing(CLASS_NAME, "installTwonkyLicense", e);
        }
    }

    /*
     * Sets renderer device to play a media on selected TV
     */
    public void setDevice(TVINFO device) {
        // device must not be null, because its IP is read for the log message.
        logger.info("setDevice device ipaddress: " + device.m_szIP);
        this.device = device;
    }

    /*
     * Returns IP address of this device
     * @see com.samsung.smartview.multimedia.MultiMediaService#getMobileIp()
     */
    @Override
    public String getMobileIp() {
        return mMobileIp;
    }



    /**
     * sets the ip address of this device
     */
    public void setMobileIPAddress(String tvIp) {

        // The parameter is the TV address. Picks the IPv4 address in the TV's /24 (a loopback one
        // only for a TV on loopback, as the stand-in TVs are). If several match, the last one
        // enumerated wins. If none match, mMobileIp keeps its earlier value, which may be null.
        // Interface errors are swallowed.
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address) {
                        String mobileIp = parseAddress(inetAddress.getAddress());
                        try {
                            logger.fine("SmartViewShare mobileIp: " + mobileIp);
                            if (isSameNetwork(mobileIp, tvIp, "255.255.255.0")) {
                                mMobileIp = mobileIp;
                            }
                        } catch (Exception e) {
                            // An address that fails to resolve is skipped, and the loop goes on to
                            // the next one.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
        }
    }

    /**
     * The "& 255" turns each signed byte into the range 0 to 255; for example, byte -64 becomes
     * 192. Dots go between octets but not after the last one. A null array gives null.
     */
    private String parseAddress(byte[] ipAddr) {
        String s = null;
        if (ipAddr != null) {
            s = "";
            for (int i = 0; i < ipAddr.length; i++) {
                s += (ipAddr[i] & 255);
                if (i >= 0 && i < ipAddr.length - 1)
                    s += ".";
            }
        }
        return s;
    }

    private boolean isSameNetwork(String mobileIp, String tvIp, String mask) throws Exception {
        boolean b = true;
        byte[] add1 = InetAddress.getByName(mobileIp).getAddress();
        byte[] add2 = InetAddress.getByName(tvIp).getAddress();
        byte[] maskAdd = InetAddress.getByName(mask).getAddress();
        for (int i = 0; i < add1.length; i++) {
            if ((add1[i] & maskAdd[i]) != (add2[i] & maskAdd[i])) {
                b = false;
                break;
            }
        }
        return b;
    }

    /**
     * The phone address is found first, because the adapter call and the address restriction both
     * use mMobileIp. sendUUID makes a blocking HTTP call while startStopLock is held, so a
     * concurrent teardown waits until it is done.
     */
    public boolean setTwonkyOption() {
        logger.entering(CLASS_NAME, "setTwonkyOption");

        synchronized (startStopLock) {
            boolean ret = false;

            if (device != null) {
                final String tvIp = device.m_szIP;
                setMobileIPAddress(device.m_szIP);

                logger.fine("setDevice in renderStatusAdapter");
                if (renderStatusAdapter != null) {
                    renderStatusAdapter.setDevice(device, mMobileIp);
                }

                logger.fine("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);
                if (isServerStarted) {

                    // Only runs when the server has started, since sendUUID reads
                    // mediaServerContext.
                    sendUUID(device.m_szIP);
                    logger.fine("Refresh starting...");

                    if (tvIp != null && !tvIp.isEmpty()) {
                        // The restriction is applied on a one-off thread. Calling shutdown lets
                        // the submitted task finish and then lets the thread end.
                        ExecutorService exec = Executors.newSingleThreadExecutor();
                        exec.submit(new Runnable() {

                            @Override
                            public void run() {
                                logger.entering(CLASS_NAME, "run");

                                // With no Wi-Fi address recorded, the server is bound to the phone
                                // address found on the TV's subnet.
                                if (activeWifiAddress == null || activeWifiAddress.toString().equals("/0.0.0.0")) {
                                    logger.fine("no wifi only wifi direct so no restriction");
                                    MediaControl.getMediaServer().setOption(LocalServerOption.IP, mMobileIp);
                                }

                                String ipToRestrict;
                                if (tvIp != null && !tvIp.isEmpty())
                                    ipToRestrict = mMobileIp + "," + tvIp;
                                else
                                    ipToRestrict = mMobileIp;

                                if (ipToRestrict != null && !ipToRestrict.isEmpty()) {
                                    MediaControl.getMediaServer().setOption(LocalServerOption.LIMIT_DEVDESC_RESPONSES_IP, ipToRestrict);
                                    logger.fine("ip to restrict " + ipToRestrict);
                                }
                                logger.fine("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);
                                logger.exiting(CLASS_NAME, "run");
                            }
                        });
                        exec.shutdown();
                    } // End of if device.m_szIP != null
                } else {
                    logger.warning("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);
                }
            } else {
                logger.warning("TV device not defined");
            }

            // These two options are applied on every call, whether or not a device is set, and
            // they match the values that prepareTwonkySettingsWithoutIp gives at startup.
            MediaControl.getMediaServer().setOption(LocalServerOption.ENABLE_TLS, "0");

            MediaControl.getMediaServer().setOption(LocalServerOption.DISABLE_IP_REPORTING, "1");
            logger.exiting(CLASS_NAME, "setTwonkyOption");

            return ret;
        }
    }

    public void setActiveWifiAddress(String add) {

    }

    private LocalServerSettings prepareTwonkySettingsWithoutIp(String tvIp,String myIp) {

        ShareSettings serverShareSettings = new ShareSettings();

        String contentFolder = Environment.getExternalStorageDirectory().getPath();
        serverShareSettings.addShare(contentFolder, true, true, true);

        LocalServerSettings serverSettings = new LocalServerSettings(TwonkyUtil.getDeviceName(true), null, serverShareSettings);
        if (activeWifiAddress != null && !activeWifiAddress.toString().equals("/0.0.0.0")) {
            String myIPAddress = activeWifiAddress.toString();
            if(myIPAddress.length()>2)
            {
                myIp = myIPAddress.substring(1);
            }
            logger.fine("ipAddress "+myIp);

            String ipToRestrict;
            if (tvIp != null && !tvIp.isEmpty())
                ipToRestrict = myIp + "," + tvIp;
            else
                ipToRestrict = myIp;

            if (ipToRestrict != null && !ipToRestrict.isEmpty()) {
                logger.fine("ip to restrict as wifi exist" + ipToRestrict);
                serverSettings.setOption(LocalServerOption.LIMIT_DEVDESC_RESPONSES_IP, ipToRestrict);
            }
        } else {
            logger.info("no wifi only wifi direct so no restriction");
        }

        // Configure which local path should be used to store content for certain content types.
        serverSettings.setOption(LocalServerOption.SERVER_MANAGED_MUSIC_DIR, Environment
                .getExternalStorageDirectory().getPath()
                + File.separator + "Twonky" + File.separator + "music");
        serverSettings.setOption(LocalServerOption.SERVER_MANAGED_PICTURE_DIR, Environment
                .getExternalStorageDirectory().getPath()
                + File.separator + "Twonky" + File.separator + "pictures");
        serverSettings.setOption(LocalServerOption.SERVER_MANAGED_VIDEO_DIR, Environment
                .getExternalStorageDirectory().getPath()
                + File.separator + "Twonky" + File.separator + "video");

        serverSettings.setOption(LocalServerOption.TITLE_FROM_FILENAME_FOR_NON_UTF8, "1");

        // Disable navigation-media-control and web ui
        serverSettings.setOption(LocalServerOption.ENABLE_NMC_WEB_API, "0");
        serverSettings.setOption(LocalServerOption.ENABLE_WEB_UI, "0");
        // TLS off and IP reporting disabled, the same values setTwonkyOption applies later, so
        // these options hold from the first start.
        serverSettings.setOption(LocalServerOption.ENABLE_TLS, "0");

        serverSettings.setOption(LocalServerOption.DISABLE_IP_REPORTING, "1");

        return serverSettings;
    }

    /**
     * Returns at once and tears down on a new thread. The new latch is created before that thread
     * starts, so a caller awaiting the field waits for this teardown. A server that is still only
     * starting is left untouched.
     */
    private void stopServer() {
        logger.entering(CLASS_NAME, "stopServer");
        countDownLatch = new CountDownLatch(1);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (startStopLock) {
                    logger.fine("isServerStarted " + isServerStarted);
                    if (isServerStarted) {
                        try {
                            // Cleared first, so isReady reports not ready for the whole of the
                            // teardown. The context is then closed, the server listener removed,
                            // MediaControl stopped and the state listener removed, in that order.
                            isServerStarted = false;
                            // Close mediaServerContext that has been saved before
                            mediaServerContext.close();
                            // Remove local server event handler
                            MediaControl.getMediaServer().removeLocalServerListener(mediaServerAdapter);

                            logger.fine("Before MediaControl.stop call ");
                            // Shutdown local UPnP server and stop discovery service
                            MediaControl.stop();
                            logger.fine("Execution of MediaControl.stop finished");

                            MediaControl.removeStateListener(mediaControlListener);
                        } catch (final Throwable tr) {
                            // Any Throwable during teardown is logged, and the steps after it are
                            // skipped.
                            logger.severe(tr.getMessage());
                        }
                    }
                }
                // Counted down even when the server was not running or teardown threw, so a
                // waiting caller is always released. A fresh latch is made for each stop, so a
                // waiting caller waits for this teardown.
                countDownLatch.countDown();
            }
        });
        thread.start();
        logger.exiting(CLASS_NAME, "stopServer");
    }

    /**
     * get reference to render status adapter
     */
    public TwonkyRenderStatusAdapter getRenderStatusAdapter() {
        return renderStatusAdapter;
    }

    private void sendUUID(String ip) {
        logger.entering(CLASS_NAME, "sendUUID");

        String requestUrl = "http://" + ip + ":" + PORT_NO + "/" + "ws/app/setdmsuuid";

        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP", 1, 1));
        HttpPost httpPost = new HttpPost(requestUrl);
        httpPost.addHeader(new BasicHeader(HTTP.USER_AGENT, "Android-Phone"));
        httpPost.addHeader(new BasicHeader("DeviceName", TwonkyUtil.getDeviceName(true)));
        AbstractHttpEntity entity = null;

        // Extract metadata from server context
        String mMessage = mediaServerContext.extractMetadata(ServerMetadata.DEVICE_ID, 0);
        if (mMessage != null) {
            entity = new ByteArrayEntity(mMessage.getBytes());
            entity.setContentType("text/plain");
            httpPost.setEntity(entity);
        } // End of if mMessage is not equal to null
        else {
            logger.warning("DEVICE_ID is empty, mediaServerContext.extractMetadata return null");
        }
        try {
            httpClient.execute(httpPost);
        } catch (IOException e) {
            logger.severe(e.getMessage());
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        logger.exiting(CLASS_NAME, "sendUUID");
    }

    /**
     * Returns null, rather than throwing, when the server has not started and no adapter exists
     * yet.
     */
    public RendererContext getRenderContext() {
        return renderStatusAdapter != null ? renderStatusAdapter.getRenderContext() : null;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.smartview.multimedia.MultiMediaService#getControlExecutor()
     */
    @Override
    public MultiMediaControlExecutor getControlExecutor() {
        return controlExecutor;
    }

    @Override
    public boolean playLocalItem(Media media, MultiMediaControlHandler<PlayMediaResult> playHandler) {
        boolean ret;

        if (device != null) {
            MultiMediaControl<PlayMediaResult> control = new TwonkyPlayMediaControl(context, device, media,
                    mediaServerContext, renderStatusAdapter, playHandler);
            controlExecutor.submitControl(control);
            ret = true;
        } else {
            logger.severe("Cannot send media to TV that not discovered yet.");
            ret = false;
        }

        return ret;
    }

    @Override
    public void pauseItem(final MultiMediaControlHandler<Boolean> playHandler) {
        if (renderStatusAdapter.getRenderContext() != null) {
            renderStatusAdapter.getRenderContext().pause();
        }
    }

    @Override
    public void resumeItem(final MultiMediaControlHandler<Boolean> playHandler) {
        if (renderStatusAdapter.getRenderContext() != null) {
            renderStatusAdapter.getRenderContext().resume();
        }
    }

    @Override
    public void seekItem(final MultiMediaControlHandler<Boolean> playHandler, final long millis) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (renderStatusAdapter.getRenderContext() != null) {
                    renderStatusAdapter.seekMillis(millis); // send event START_SEEK to twonky
                    renderStatusAdapter.getRenderContext().seekMillis(millis); // seek to millis
                }
                if (playHandler != null) {
                    playHandler.onResult(true);
                }
            }
        });
        t.start();
    }

    @Override
    public void playItem(final MultiMediaControlHandler<Boolean> playHandler) {
        if (renderStatusAdapter.getRenderContext() != null) {
            renderStatusAdapter.getRenderContext().resume();
        }
    }

    @Override
    public void stopItem(final MultiMediaControlHandler<Boolean> playHandler) {
        if (renderStatusAdapter.getRenderContext() != null) {
            renderStatusAdapter.getRenderContext().stop();
        }
    }

    @Override
    public int getTVVolume() {
        logger.entering(CLASS_NAME, "getTVVolume");

        int rendererVolume = -1;

        if (renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {
            rendererVolume = renderStatusAdapter.getRenderContext().getVolumePercent();
            logger.info("rendererVolume " + rendererVolume);
        }

        return rendererVolume;
    }

    @Override
    public int nextVolumeLevel(final int keyCode) {
        logger.entering(CLASS_NAME, "nextVolumeLevel" + " rendererVolume " + lastVolumeSet + " keyCode " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (lastVolumeSet > 0) {
                lastVolumeSet--;
            }
        } else {
            if (lastVolumeSet >= 0 && lastVolumeSet < 100)
                lastVolumeSet++;
        }
        logger.exiting(CLASS_NAME, "nextVolumeLevel" + " rendererVolume " + lastVolumeSet);
        return lastVolumeSet;
    }

    @Override
    public boolean isVolumeRequestRunning() {
        logger.entering(CLASS_NAME, "isVolumeRequestRunning");
        return setVolumeHandler != null && !setVolumeHandler.isDone();
    }

    @Override
    public void cancelRunningVolumeRequest() {
        logger.entering(CLASS_NAME, "cancelRunningVolumeRequest");
        // The HTTP request is aborted before the futures are cancelled, so a request blocked in
        // execute is released as well.
        if (setVolumeHandler != null && !setVolumeHandler.isDone()) {
            setVolumeHttpPost.abort();
            setVolumeHandler.cancel(true);
            setVolumeResponseHandler.cancel(true);
        }
        logger.exiting(CLASS_NAME, "cancelRunningVolumeRequest");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.samsung.smartview.multimedia.MultiMediaService#setTVVolume(int)
     */
    @Override
    public boolean setTVVolume(int volume) {
        logger.entering(CLASS_NAME, "setTVVolume" + " volume " + volume);

        lastVolumeSet = volume;

        boolean ret = false;
        if (renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {
            ret = renderStatusAdapter.getRenderContext().setVolumePercent(volume);
            logger.info("setTVVolume --> setVolumePercent result " + ret + " volume " + volume);
        }

        return ret;
    }


    /**
     * Builds a UPnP RenderingControl SetVolume SOAP request by hand and sends it to the renderer's
     * base URL plus a fixed path, blocking until it completes. Returns null on IOException. A
     * renderer context must exist.
     */
    public HttpResponse setVol(int volume) {
        logger.entering(CLASS_NAME, "setVol" + " volume " + volume);
        RendererMetadata dmrMetadata = renderStatusAdapter.getRenderContext().loadDeviceMetadata();
        logger.fine("BASE_URL " + dmrMetadata.getValue(RendererMetadata.BASE_URL, 0));
        logger.fine("DEVICE_ID " + dmrMetadata.getValue(RendererMetadata.DEVICE_ID, 0));
        logger.fine("DEVICE_NAME " + dmrMetadata.getValue(RendererMetadata.DEVICE_NAME, 0));

        String urlOfMedia = renderStatusAdapter.getRenderContext().extractMetadata(RendererMetadata.BASE_URL, 0);
        logger.fine("urlOfMedia " + urlOfMedia);
        HttpClient httpClient = new DefaultHttpClient();
        HttpParams params = httpClient.getParams();
        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, new ProtocolVersion("HTTP", 1, 1));
        // Kept in a field so that cancelRunningVolumeRequest can abort it.
        setVolumeHttpPost = new HttpPost(urlOfMedia + "/smp_13_");
        setVolumeHttpPost.addHeader("SOAPACTION","\"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"");
        setVolumeHttpPost.setHeader(HTTP.CONTENT_TYPE, "text/xml;charset=\"utf-8\"");

        int index = urlOfMedia.indexOf(":");
        String _urlOfMedia = urlOfMedia.substring(index+3);
        logger.fine("_urlOfMedia " + _urlOfMedia);
        setVolumeHttpPost.addHeader("Host",_urlOfMedia);
        String mMessage = "";

        try {
            mMessage = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                    "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                    "<s:Body><u:SetVolume xmlns:u=\"urn:schemas-upnp-org:service:RenderingControl:1\">" +
                    "<InstanceID>0</InstanceID>" +
                    "<Channel>Master</Channel>" +
                    "<DesiredVolume>" + volume + "</DesiredVolume>" +
                    "</u:SetVolume></s:Body></s:Envelope>" +
                    "\r\n\r\n";
        } catch (Exception e) {
            e.printStackTrace();
        }

        AbstractHttpEntity entity = new ByteArrayEntity(mMessage.getBytes());
        entity.setContentType("text/xml");
        setVolumeHttpPost.setEntity(entity);

        HttpResponse response = null;
        try {
            logger.fine("before execute");
            response = httpClient.execute(setVolumeHttpPost);
            logger.fine("after execute");
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // When HttpClient instance is no longer needed,
            // shut down the connection manager to ensure
            // immediate deallocation of all system resources
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return response;
    }

    @Override
    public void setRendererResolution(boolean originalResolution) {
        logger.entering(CLASS_NAME, "setRendererResolution : " + originalResolution);
        RendererContext rendererContext = getRenderContext();
        if (null != rendererContext) {
            if (originalResolution) {
                // Off the FHD frame buffer
                rendererContext.setMetadata("DmrPropMaxResolution", 0, TV_MAX_RESOLUTION);
            } else {
                rendererContext.setMetadata("DmrPropMaxResolution", 0, FHD_RESOLUTION);
            }
        } else {
            logger.warning("setRendererResolution >> rendererContext is null");
        }
        logger.exiting(CLASS_NAME, "setRendererResolution");
    }

    @Override
    public void getMediaUrl(MultiMediaControlHandler<String> controlHandler) {
        if (renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {
            String urlOfMedia = renderStatusAdapter.getRenderContext().extractMetadata(MediaItemMetadata.TRACK_URI, 0);
            logger.info("getMediaUrl: " + urlOfMedia);
            controlHandler.onResult(urlOfMedia);
        } else {
            logger.info("getMediaUrl: " + "n/a");
            controlHandler.onResult("");
        }
    }

    @Override
    public void isMediaPlaying(MultiMediaControlHandler<Boolean> controlHandler) {
        boolean isPlaying = false;
        RendererContext rendererContext = getRenderContext();
        if (rendererContext != null) {
            RendererState rendererState = rendererContext.getState();
            if (rendererState != null) {
                isPlaying = (rendererState.status == RendererStatus.PLAYING) ? true : false;
                controlHandler.onResult(isPlaying);
            } else {
                controlHandler.onResult(false);
            }
        } else {
            controlHandler.onResult(false);
        }
    }

    @Override
    public boolean isReady() {
        return isServerStarted;
    }

    public boolean isServerStarting() {
        return isServerStarting;
    }

    public TVINFO getDevice() {
        return device;
    }

    /**
     * Returns null when there is no renderer context.
     */
    public RendererState getRendererState() {
        RendererState rendererState = null;
        RendererContext rendererContext = renderStatusAdapter.getRenderContext();
        if (rendererContext != null) {
            rendererState = rendererContext.getState();
        }

        return rendererState;
    }

    /**
     * Returns null before the server-started callback has created the adapter.
     */
    public MultiMediaTVListener.TVRenderListener.TVRenderState getTVRenderState() {
        MultiMediaTVListener.TVRenderListener.TVRenderState tvRenderState = null;
        if (renderStatusAdapter != null) {
            tvRenderState = renderStatusAdapter.getTwonkyTVListener().getRenderListener().getState();
        }

        return tvRenderState;
    }

    @Override
    public void shutdownRegistryItem() {
        logger.entering(CLASS_NAME, "shutdownRegistryItem");
        stopTwonkyServer(true);
        logger.exiting(CLASS_NAME, "shutdownRegistryItem");
    }

    /**
     * With false, it only logs and stops nothing. With true, it starts the background stop and
     * waits on the latch. If the wait is interrupted, it returns early while the teardown carries
     * on.
     */
    public void stopTwonkyServer(boolean isWaitToBeDone) {
        logger.entering(CLASS_NAME, "stopTwonkyServer" + " isWaitToBeDone: " + isWaitToBeDone);

        if (!isWaitToBeDone) {
            logger.warning("isServerStarted " + isServerStarted + " isServerStarting " + isServerStarting);
            logger.exiting(CLASS_NAME, "stopTwonkyServer");
        } else {
            stopServer();
            if (isWaitToBeDone) {
                try {
                    // The field is read after stopServer has replaced it, so this waits on the
                    // latch for this stop.
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    logger.warning("InterruptedException:\n" + e);
                    e.printStackTrace();
                }
            }
            logger.exiting(CLASS_NAME, "stopTwonkyServer");
        }
    }

    /**
     * Turns a local file path into the server's URI for it, using the file's bookmark, and swaps
     * the loopback host and port for a server address. Returns null when the path, bookmark, URI
     * or address list is missing. The temporary context is always closed.
     */
    public static String getURIFromPath(String path) {

        String uri = null;
        if (path != null) {
            ServerContext uriContext = MediaControl.createServerContext();
            String fileBookmark = MediaControl.getMediaServer().getLocalFileBookmark(path);
            if (fileBookmark != null) {
                Bookmark bookmark = Bookmark.toBookmark(fileBookmark);
                if (uriContext != null) {
                    uriContext.goBookmark(bookmark);
                    uri = uriContext.extractMetadata(MediaResource.RESOURCE_URI, 0);
                }
                if (uri != null) {
                    String result = MediaControl.ioCtl("GetServerAddresses", null);

                    if (result != null) {
                        String[] array = result.split(",");

                        for (int i = 0; i < array.length; ++i) {
                            if (!array[i].contains("127.0.0.1")) {
                                uri = uri.replaceFirst("127.0.0.1:[0-9]+", array[i]);
                            }
                        }
                    } else {
                        uri = null;
                    }
                }

            }

            if (uriContext != null) {
                uriContext.close();
            }
        }
        return uri;
    }

    /**
     * Gets the best server thumbnail URL for a file, asks for a size that covers a 140x102 box,
     * and then swaps in a reachable server address as getURIFromPath does. Returns null on any
     * missing step.
     */
    public static String getThumbnailURIFromPath(String path) {
        String uri = null;
        if (path != null) {
            ServerContext uriContext = MediaControl.createServerContext();
            if (uriContext != null) {
                String fileBookmark = MediaControl.getMediaServer().getLocalFileBookmark(path);
                if (fileBookmark != null) {
                    Bookmark bookmark = Bookmark.toBookmark(fileBookmark);
                    uriContext.goBookmark(bookmark);

                    if (uriContext != null) {
                        ThumbnailInfo thumbnailInfo = uriContext.getBestThumbnailUri(ThumbnailType.ITEM_ON_SERVER, "", 0,
                                false);
                        if (thumbnailInfo != null) {
                            uri = thumbnailInfo.url;
                            int maxWidth = 0;
                            int maxHeight = 0;
                            // Reads at most ten resource resolutions and stops at the first
                            // missing one.
                            for (int i = 0; i < 10; ++i) {
                                String resolution = uriContext.extractMetadata(MediaResource.RESOURCE_RESOLUTION, i);
                                if (resolution == null)
                                    break;
                                try {
                                    // For "1920x1080", the first pattern leaves "1920" and the
                                    // second leaves "1080". An entry that does not parse is
                                    // skipped.
                                    String strWidth = resolution.replaceFirst("x.*$", "");
                                    String strHeight = resolution.replaceFirst("^.*x", "");
                                    int width = Integer.parseInt(strWidth);
                                    int height = Integer.parseInt(strHeight);
                                    // A candidate wins if either dimension is larger, so 1080x1920
                                    // following 1920x1080 replaces it.
                                    if (width > maxWidth || height > maxHeight) {
                                        maxWidth = width;
                                        maxHeight = height;
                                    }
                                } catch (NumberFormatException e) {
                                    continue;
                                }
                            }

                            if (maxWidth != 0 && maxHeight != 0) {
                                double Xfact = maxWidth / 140.0;
                                double Yfact = maxHeight / 102.0;
                                // The smaller factor makes one side equal its box side and the
                                // other at least as large. For 1920x1080, the factors are 13.71
                                // and 10.59, giving "?scale=181x102".
                                double fact = Math.min(Xfact, Yfact);
                                if (fact > 0) {
                                    long scaleX = Math.round(maxWidth / fact);
                                    long scaleY = Math.round(maxHeight / fact);
                                    // The scale query replaces any existing query, and is only
                                    // added when the URL already has one.
                                    if (uri.contains("?")) {
                                        uri = uri.substring(0, uri.indexOf('?')) + "?scale=" + scaleX + "x" + scaleY;
                                    }
                                }
                            }
                        }
                    }
                    if (uri != null) {
                        String result = MediaControl.ioCtl("GetServerAddresses", null);
                        if (result != null) {
                            String[] array = result.split(",");

                            for (int i = 0; i < array.length; ++i) {
                                if (!array[i].contains("127.0.0.1")) {
                                    uri = uri.replaceFirst("127.0.0.1:[0-9]+", array[i]);
                                }
                            }
                        } else {
                            uri = null;
                        }
                    }
                }
                uriContext.close();
            }
        }
        return uri;
    }

    /**
     * Stores the type and sends the player hint only for the four listed model-year values; for
     * other devices the call changes nothing.
     */
    public void setMediaTypeForDMR(String player) {
        logger.entering(CLASS_NAME, "setMediaTypeForDMR");
        if (device != null) {

            if ((device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal() ||
                    device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal() ||
                    device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN.ordinal() ||
                    device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal())) {

                selectedMediaTypeTab = player;
                setPlayerLoad();
            }
        }
        logger.exiting(CLASS_NAME, "setMediaTypeForDMR");
    }

    /**
     * Only acts when the server has started. On a new thread, it sends an AVTransport
     * X_PlayerAppHint request with the selected UPnP class and the hint "load" to the renderer's
     * control URL. The response is only logged.
     */
    public void setPlayerLoad() {
        logger.entering(CLASS_NAME, "setPlayerLoad" + " selectedMediaTypeTab " + selectedMediaTypeTab);
        if (isReady()) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if (renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {
                        String url = renderStatusAdapter.getRenderContext()
                                .extractMetadata(DeviceMetadata.SERVICECONTROLURLPREFIX + "AVTransport", 0);
                        logger.info("service url >> " + url);

                        String header = "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#X_PlayerAppHint\"\r\n";

                        StringBuilder b = new StringBuilder();
                        b.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                                .append("<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                                .append("<s:Body><u:X_PlayerAppHint xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>")
                                .append("<UpnpClass>").append(selectedMediaTypeTab).append("</UpnpClass>")
                                .append("<PlayerHint>load</PlayerHint></u:X_PlayerAppHint></s:Body></s:Envelope>");
                        String body = b.toString();


                        SoapActionResponse response = MediaControl.invokeSoapAction(url, header, body);
                        logger.info("setPlayerLoad response >> " + response.getResult());
                    }
                }
            };

            Thread thread = new Thread(runnable);
            thread.start();
            logger.exiting(CLASS_NAME, "setPlayerLoad");
        }
    }

    public void setIsDelieveredToTv(boolean deliveredToTV) {

        // Writes a static field, so the value is shared by every TwonkyPlayMediaControl.
        TwonkyPlayMediaControl.isDelieveredToTv = deliveredToTV;
    }

    /**
     * Waits for a volume request future, then logs the HTTP status and body and consumes the
     * response entity.
     */
    private static class SetVolumeResponseHandler implements Runnable {

        private static final String CLASS_NAME = SetVolumeResponseHandler.class.getSimpleName();
        private final Logger logger = Logger.getLogger(SetVolumeResponseHandler.class.getName());
        private Future<HttpResponse> setVolumeHandler;

        private SetVolumeResponseHandler(Future<HttpResponse> setVolumeHandler) {
            this.setVolumeHandler = setVolumeHandler;
        }

        @Override
        public void run() {
            logger.entering(CLASS_NAME, "run");
            try {
                // Blocks until the request finishes. A failed request is printed through
                // ExecutionException.
                final HttpResponse response = setVolumeHandler.get();
                if (response == null) {
                    logger.warning("no response");
                } else {
                    int status_code = response.getStatusLine().getStatusCode();
                    String body = null;
                    try {
                        body = EntityUtils.toString(response.getEntity());
                        response.getEntity().consumeContent();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    logger.fine("status code: " + status_code + ", body: " + body);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
            // Drops this handler's reference to the future once it has been handled.
            setVolumeHandler = null;
            logger.exiting(CLASS_NAME, "run");
        }
    }
}
