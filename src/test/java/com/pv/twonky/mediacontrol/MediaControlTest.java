package com.pv.twonky.mediacontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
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

    private static final String TV = "127.0.0.2";
    private static final long WAIT = 10;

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
        Record.clear();
        mContext = RuntimeEnvironment.getApplication();
        mPhoto = new File(Environment.getExternalStorageDirectory(), "DCIM/beach.jpg");
        mPhoto.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(mPhoto)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() {
        MediaControl.stop();
        MediaControl.removeStateListener(mRunStateListener);
        StandInTvs.stopAll();
    }

    /** Starts MediaControl with its local server sharing the phone's storage, as TwonkyService.init does. */
    private LocalServer start() throws Exception {
        MediaControl.init(mContext);
        LocalServer server = MediaControl.getMediaServer();
        final CountDownLatch serverStarted = new CountDownLatch(1);
        server.addLocalServerListener(new LocalServerAdapter() {
            @Override
            public void onLocalServerStarted(LocalServer s) {
                serverStarted.countDown();
            }
        });
        MediaControl.addStateListener(mRunStateListener);
        ShareSettings shares = new ShareSettings();
        shares.addShare(Environment.getExternalStorageDirectory().getPath(), true, true, true);
        assertTrue(MediaControl.startWithServer(mContext, new MediaControlSettings(MediaControlSettings.LogLevel.ERRORS,
                MediaControlSettings.LogSource.getSources(0)), new LocalServerSettings("Phone", null, shares)));
        assertEquals(MediaControl.RunState.RUNNING, mRunStates.poll(WAIT, TimeUnit.SECONDS));
        assertTrue(serverStarted.await(WAIT, TimeUnit.SECONDS));
        return server;
    }

    /** A renderer context on the TV's renderer, found as TwonkyRenderStatusAdapter.moveToTVRenderer finds it. */
    private RendererContext rendererOnTv(RendererStatusListener listener) throws Exception {
        RendererContext renderer = MediaControl.createRendererContext();
        assertNotNull(renderer);
        renderer.addRendererStatusListener(listener);
        long end = System.currentTimeMillis() + WAIT * 1000;
        while (System.currentTimeMillis() < end) {
            for (int i = 0; i < renderer.getCount(); i++) {
                renderer.goIndex(i);
                RendererMetadata metadata = renderer.loadDeviceMetadata();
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
        String queued = renderer.extractQueueItemMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0);
        final BlockingQueue<MediaControlResult> played = new LinkedBlockingQueue<MediaControlResult>();
        assertNotNull(renderer.playFromPositionAsync(0, new AsyncListener<Object>() {
            @Override
            public void onAsyncResult(AsyncOperation operation, MediaControlResult result, Object value) {
                played.add(result);
            }
        }, 0, PlayMode.CONSUME, PlayMode.REPEAT_ONE));
        assertEquals(MediaControlResult.SUCCESS, played.poll(WAIT, TimeUnit.SECONDS));

        // The TV was told the local server's URI of the file, fetched it and plays it.
        ServerContext files = MediaControl.createServerContext();
        assertTrue(files.goBookmark(photo));
        String uri = files.extractMetadata(MediaResource.RESOURCE_URI, 0);
        files.close();
        assertEquals(uri, Record.await(TV, "play", WAIT * 1000).what);
        assertEquals("playing", events.poll(WAIT, TimeUnit.SECONDS));
        assertTrue(Record.of(TV).toString().contains("state PLAYING"));
        assertEquals(RendererStatus.PLAYING, renderer.getState().status);
        assertEquals(uri, renderer.extractMetadata(MediaItemMetadata.TRACK_URI, 0));
        assertEquals(queued, renderer.extractMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0));

        renderer.close();
        MediaControl.stop();
        assertEquals(MediaControl.RunState.STOPPED, mRunStates.poll(WAIT, TimeUnit.SECONDS));
        assertEquals(MediaControl.RunState.STOPPED, MediaControl.getRunState());
        assertNull(MediaControl.createRendererContext());
    }
}
