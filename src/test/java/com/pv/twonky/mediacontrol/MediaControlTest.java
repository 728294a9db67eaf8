/*
 * Runs MediaControl end to end under Robolectric. start() brings it up with a local server sharing
 * external storage. rendererOnTv() polls the discovered renderers until one's base URL points at
 * the TV address, and each test then plays, controls, shares or loses media on it. StandInTvs
 * answers as the TV, and Record keeps what each TV was told, which the tests read back by host and
 * kind. Listener callbacks arrive on other threads, so every check of them goes through a
 * BlockingQueue polled with the WAIT timeout.
 */
package com.pv.twonky.mediacontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Host;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The media-control library as the app drives it (TwonkyService, TwonkyRenderStatusAdapter,
 * TwonkyPlayMediaControl): it starts with its local server, finds the stand-in TV's renderer and
 * plays a phone file on it, and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaControlTest {

    /**
     * Host the tests look for: rendererOnTv matches it in a renderer's base URL, and Record is
     * read by it.
     */
    private static final String TV = "127.0.0.2";
    /**
     * Seconds for each wait; rendererOnTv and Record.await turn it into milliseconds.
     */
    private static final long WAIT = 10;

    /**
     * Run-state changes in the order they arrive; start() expects RUNNING first, and the play test
     * expects STOPPED after stop.
     */
    private final BlockingQueue<MediaControl.RunState> mRunStates = new LinkedBlockingQueue<MediaControl.RunState>();
    private final MediaControlStatusAdapter mRunStateListener = new MediaControlStatusAdapter() {
        @Override
        public void onRunStateChanged(MediaControl.RunState state) {
            mRunStates.add(state);
        }
    };
    private Context mContext;
    private File mPhoto;

    @Before
    public void setUp() throws Exception {
        Host.connectWifi();
        StandInTvs.start();
        // Drops whatever Record kept from an earlier test, so awaits see only this test's
        // commands.
        Record.clear();
        mContext = RuntimeEnvironment.getApplication();
        // A real 64x48 JPEG under external storage, which start() shares, so the local server can
        // hand out a bookmark for it.
        mPhoto = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        mPhoto.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mPhoto)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() {
        // Stops even when a test failed midway, so the next test's init finds the library stopped.
        MediaControl.stop();
        MediaControl.removeStateListener(mRunStateListener);
        StandInTvs.stopAll();
    }

    /** Starts MediaControl with its local server sharing the phone's storage, as TwonkyService.init does. */
    private LocalServer start() throws Exception {
        // init must come before getMediaServer and startWithServer.
        MediaControl.init(mContext);
        LocalServer server = MediaControl.getMediaServer();
        final CountDownLatch serverStarted = new CountDownLatch(1);
        // Registered before the start call so the started callback can't be missed.
        server.addLocalServerListener(new LocalServerAdapter() {
            @Override
            public void onLocalServerStarted(LocalServer s) {
                serverStarted.countDown();
            }
        });
        // Also added before starting, so RUNNING lands in mRunStates.
        MediaControl.addStateListener(mRunStateListener);
        ShareSettings shares = new ShareSettings();
        shares.addShare(Environment.getExternalStorageDirectory().getPath(), true, true, true);
        assertTrue(MediaControl.startWithServer(mContext, new MediaControlSettings(MediaControlSettings.LogLevel.ERRORS,
                MediaControlSettings.LogSource.getSources(0)), new LocalServerSettings("Phone", null, shares)));
        // The first state must be RUNNING; if it never comes, poll returns null and the assertion
        // fails.
        assertEquals(MediaControl.RunState.RUNNING, mRunStates.poll(WAIT, TimeUnit.SECONDS));
        // The local server's start is reported apart from the run state and may come after
        // RUNNING.
        assertTrue(serverStarted.await(WAIT, TimeUnit.SECONDS));
        return server;
    }

    /** A renderer context on the TV's renderer, found as TwonkyRenderStatusAdapter.moveToTVRenderer finds it. */
    private RendererContext rendererOnTv(RendererStatusListener listener) throws Exception {
        RendererContext renderer = MediaControl.createRendererContext();
        assertNotNull(renderer);
        renderer.addRendererStatusListener(listener);
        // Renderers appear as discovery goes on, so the list is walked again every 100 ms until
        // the TV is found or WAIT runs out.
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < renderer.getCount(); i++) {
                // goIndex moves the context's cursor, and loadDeviceMetadata reads the renderer
                // under it, so the context is returned positioned on the matching renderer.
                renderer.goIndex(i);
                RendererMetadata metadata = renderer.loadDeviceMetadata();
                // A renderer with no metadata yet is skipped and retried on the next pass.
                String baseUrl = metadata == null ? null : metadata.getValue(RendererMetadata.BASE_URL, 0);
                if (baseUrl != null && baseUrl.contains(TV + ":")) {
                    return renderer;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the TV's renderer was not found");
    }

    @Test
    public void playsAPhoneFileOnTheTv() throws Exception {
        LocalServer server = start();
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        RendererContext renderer = rendererOnTv(new RendererStatusAdapter() {
            @Override
            public void onRendererPlaying(RendererContext context) {
                events.add("playing");
            }
        });

        // As TwonkyPlayMediaControl.send: the file's bookmark goes into the queue and plays.
        Bookmark photo = Bookmark.toBookmark(server.getLocalFileBookmark(mPhoto.getPath()));
        assertTrue(renderer.addToQueue(photo));
        // The queued item's persistent bookmark, kept so it can be compared with what the renderer
        // later reports playing.
        String queued = renderer.extractQueueItemMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0);
        final BlockingQueue<MediaControlResult> played = new LinkedBlockingQueue<MediaControlResult>();
        // Plays from queue position 0; the asynchronous result goes to the played queue.
        assertNotNull(renderer.playFromPositionAsync(0, new AsyncListener<Object>() {
            @Override
            public void onAsyncResult(AsyncOperation operation, MediaControlResult result, Object value) {
                played.add(result);
            }
        }, 0, PlayMode.CONSUME, PlayMode.REPEAT_ONE));
        assertEquals(MediaControlResult.SUCCESS, played.poll(WAIT, TimeUnit.SECONDS));

        // The TV was told the local server's URI of the file, fetched it and plays it.
        ServerContext files = MediaControl.createServerContext();
        // A server context resolves the same bookmark to its resource URI, which is what the TV
        // should have been sent.
        assertTrue(files.goBookmark(photo));
        String uri = files.extractMetadata(MediaResource.RESOURCE_URI, 0);
        files.close();
        // The TV's "play" record must carry exactly that URI.
        assertEquals(uri, Record.await(TV, "play", WAIT * 1000).what);
        assertEquals("playing", events.poll(WAIT, TimeUnit.SECONDS));
        assertTrue(Record.of(TV).toString().contains("state PLAYING"));
        assertEquals(RendererStatus.PLAYING, renderer.getState().status);
        assertEquals(uri, renderer.extractMetadata(MediaItemMetadata.TRACK_URI, 0));
        // The playing item must be the one queued above.
        assertEquals(queued, renderer.extractMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0));

        renderer.close();
        // After stop, the listener must see STOPPED, and no new renderer context can be created.
        MediaControl.stop();
        assertEquals(MediaControl.RunState.STOPPED, mRunStates.poll(WAIT, TimeUnit.SECONDS));
        assertEquals(MediaControl.RunState.STOPPED, MediaControl.getRunState());
        assertNull(MediaControl.createRendererContext());
    }

    @Test
    public void controlsThePlaybackOnTheTv() throws Exception {
        LocalServer server = start();
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        RendererContext renderer = rendererOnTv(new RendererStatusAdapter() {
            @Override
            public void onRendererPlaying(RendererContext context) {
                events.add("playing");
            }

            @Override
            public void onRendererPausedPlayback(RendererContext context) {
                events.add("paused");
            }

            @Override
            public void onRendererStopped(RendererContext context) {
                events.add("stopped");
            }

            @Override
            public void onRendererVolumeChanged(RendererContext context) {
                events.add("volume");
            }
        });
        assertTrue(renderer.addToQueue(Bookmark.toBookmark(server.getLocalFileBookmark(mPhoto.getPath()))));
        // No listener: this test waits on the playing event instead of the async result.
        assertNotNull(renderer.playFromPositionAsync(0, null, 0, PlayMode.CONSUME, PlayMode.NORMAL));
        // nextEvent skips any other events that come first.
        assertEquals("playing", nextEvent(events, "playing"));

        assertTrue(renderer.pause());
        assertEquals("paused", nextEvent(events, "paused"));
        assertEquals(RendererStatus.PAUSED_PLAYBACK, renderer.getState().status);
        // 65000 ms is 1 min 5 s, which the TV records, and the state reports, as "00:01:05".
        assertTrue(renderer.seekMillis(65000));
        assertEquals("00:01:05", Record.await(TV, "seek", WAIT * 1000).what);
        assertEquals("00:01:05", renderer.getState().position);
        assertTrue(renderer.resume());
        assertEquals("playing", nextEvent(events, "playing"));
        assertTrue(renderer.setVolumePercent(35));
        assertEquals(35, renderer.getVolumePercent());
        // The volume event may lag the setter, so it is awaited after the value is read back.
        assertEquals("volume", nextEvent(events, "volume"));
        assertTrue(renderer.stop());
        assertEquals("stopped", nextEvent(events, "stopped"));

        // The app asks the TV why it stopped with its own SOAP action (TwonkyRenderStatusAdapter.getDMRStopReason).
        String avTransport = renderer.extractMetadata(DeviceMetadata.SERVICECONTROLURLPREFIX + "AVTransport", 0);
        final BlockingQueue<SoapActionResponse> responses = new LinkedBlockingQueue<SoapActionResponse>();
        // The header text carries its own CRLF, and the body is a SOAP envelope for instance 0.
        assertNotNull(MediaControl.invokeSoapActionAsync(avTransport,
                "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#X_GetStoppedReason\"\r\n",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                        + "<s:Body><u:X_GetStoppedReason xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
                        + "<InstanceID>0</InstanceID></u:X_GetStoppedReason></s:Body></s:Envelope>",
                new AsyncListener<SoapActionResponse>() {
                    @Override
                    public void onAsyncResult(AsyncOperation operation, MediaControlResult result, SoapActionResponse response) {
                        responses.add(response);
                    }
                }, 0));
        // After the renderer.stop above, the TV's reply must name STOPPED_CP as the reason.
        assertTrue(responses.poll(WAIT, TimeUnit.SECONDS).getBody().contains("<StoppedReason>STOPPED_CP</StoppedReason>"));
    }

    /** Waits for the event, passing over others (a resume may pass through other states first). */
    private static String nextEvent(BlockingQueue<String> events, String expected) throws InterruptedException {
        // Returns the first matching event, or null once a poll times out, so the caller's
        // assertEquals fails and shows null.
        for (String event = events.poll(WAIT, TimeUnit.SECONDS); event != null; event = events.poll(WAIT, TimeUnit.SECONDS)) {
            if (event.equals(expected)) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void sharesOnlyTheMediaOfTheSharedFolders() throws Exception {
        LocalServer server = start();
        // A non-media file inside the shared folder.
        File notes = new File(mPhoto.getParentFile(), "notes.txt");
        assertTrue(notes.createNewFile());
        File privatePhoto = new File(mContext.getFilesDir(), "private.jpg");
        // Moves the photo into app-private storage, outside the shared external storage.
        assertTrue(mPhoto.renameTo(privatePhoto));

        // The text file gets no bookmark even though it sits in a shared folder.
        assertNull(server.getLocalFileBookmark(notes.getPath()));
        // The private photo gets none until its folder is added.
        assertNull(server.getLocalFileBookmark(privatePhoto.getPath()));
        // The server's options go through its RPC interface, as TwonkyService.setTwonkyOption sets them.
        assertTrue(server.setOption(LocalServerOption.CONTENT_DIRECTORY, "+P|" + mContext.getFilesDir().getPath()));
        assertNotNull(server.getLocalFileBookmark(privatePhoto.getPath()));
    }

    @Test
    public void aTvThatGoesAwayIsLost() throws Exception {
        start();
        final BlockingQueue<Bookmark> lost = new LinkedBlockingQueue<Bookmark>();
        RendererContext renderer = rendererOnTv(new RendererStatusAdapter() {
            @Override
            public void onRendererLost(RendererContext context, Bookmark bookmark) {
                lost.add(bookmark);
            }
        });
        // Taken before the TV goes, to compare with what the lost callback reports.
        Bookmark tv = renderer.getBookmark();
        int count = renderer.getCount();

        StandInTvs.stop(TV);
        // The rescan comes right after the stop, so the loss is picked up within the wait.
        MediaControl.rescan();
        // The lost callback must carry the bookmark of this TV's renderer.
        assertEquals(tv, lost.poll(WAIT, TimeUnit.SECONDS));
        assertEquals(count - 1, renderer.getCount());
        // The context no longer has a position once its renderer is gone.
        assertNull(renderer.getState().position);
    }
}
