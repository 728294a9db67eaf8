/*
 * Drives the download manager through MediaControl.getDMHelper against a local HTTP server. The
 * server answers paths starting with "held" only after mRelease is counted down, so the first
 * downloads stay active while a later one waits, and it answers "gone" paths with 404. The
 * listener turns completion and error callbacks into strings on mEvents, which the test polls with
 * a timeout because the callbacks come from other threads. The last part builds a fresh
 * DownloadManager to see which queues it reads back.
 */
package com.pv.twonky.downloadmanager;

import android.app.Application;

import com.pv.download.AnyDownloadItem;
import com.pv.download.DownloadManager;
import com.pv.download.DownloadQueue;
import com.pv.twonky.mediacontrol.MediaControl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The downloads as TwonkyBaseService's download helper runs them: the download manager's queues
 * (active, pending, failed, completed), their order and the items' states, and the queues kept
 * across a new manager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Seconds; bounds each poll of mEvents and how long a held request blocks.
     */
    private static final long WAIT = 10;
    /**
     * 20000 zero bytes served for every file that is not missing; a downloaded file is compared
     * with it byte for byte.
     */
    private static final byte[] CONTENT = new byte[20000];

    /**
     * One latch releases every held request at once; tearDown counts it down too, so handler
     * threads don't sit out the full wait after a failing test.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private final BlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
    private HttpServer mServer;

    private final DMItemProgressListener mListener = new DMItemProgressListener() {
        @Override
        public void onStart(String key) {
        }

        @Override
        public void onProgressChange(String key, int progress) {
        }

        @Override
        public void onCompleted(String key, String targetName) {
            mEvents.add("completed " + targetName);
        }

        @Override
        public void onError(String key, int errorCode) {
            mEvents.add("error " + new File(key).getName());
        }

        @Override
        public void onPause(String key) {
        }

        @Override
        public void onStop(String key) {
        }

        @Override
        public void onCancel(String key) {
        }
    };

    /** Serves the media files; "held" ones wait until released, "gone" ones are not found. */
    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back from the bound address.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool is needed: on a single thread, the first held request would block the second, and
        // two downloads could never be in flight together.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                try {
                    if (path.startsWith("/held")) {
                        // The await result is ignored, so after WAIT seconds a held request is
                        // served anyway.
                        mRelease.await(WAIT, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                if (path.startsWith("/gone")) {
                    // A length of -1 sends headers with no body.
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, CONTENT.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(CONTENT);
                    }
                }
                // Closes the exchange on the 404 branch as well, which opens no body stream.
                exchange.close();
            }
        });
        mServer.start();
    }

    @After
    public void tearDown() {
        // Releases any handler still held before stop(0), so no server thread is left waiting.
        mRelease.countDown();
        mServer.stop(0);
    }

    private String url(String name) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + name;
    }

    /**
     * Keeps the queue's iteration order, so comparing with a list also checks queue order.
     */
    private static List<String> names(Iterable<AnyDownloadItem> items) {
        List<String> names = new ArrayList<String>();
        for (AnyDownloadItem item : items) {
            names.add(item.getTargetName());
        }
        return names;
    }

    @Test
    public void downloadsRunInQueueOrderAndEndCompletedOrFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DMHelper downloads = MediaControl.getDMHelper(app);

        // Two download at once; the third waits its turn, and the same download isn't queued twice.
        downloads.downloadURL(url("held-1.mp3"), "one.mp3", mListener);
        downloads.downloadURL(url("held-2.mp3"), "two.mp3", mListener);
        String third = downloads.downloadURL(url("three.mp3"), "three.mp3", mListener);
        // The same URL and name again; the active list must still show one.mp3 only once.
        downloads.downloadURL(url("held-1.mp3"), "one.mp3", mListener);
        assertEquals(Arrays.asList("one.mp3", "two.mp3"), names(downloads.getActiveDownloads()));
        assertEquals(Arrays.asList("three.mp3"), names(downloads.getPendingDownloads()));
        assertEquals(AnyDownloadItem.PENDING, downloads.getItemByUniqueKey(third).getDownloadState());

        mRelease.countDown();
        HashSet<String> done = new HashSet<String>();
        // One event per distinct download; a set is used because the completion order isn't fixed,
        // and a null from a timed-out poll makes the comparison fail.
        for (int i = 0; i < 3; i++) {
            done.add(mEvents.poll(WAIT, TimeUnit.SECONDS));
        }
        assertEquals(new HashSet<String>(Arrays.asList("completed one.mp3", "completed two.mp3", "completed three.mp3")),
                done);
        assertEquals(AnyDownloadItem.COMPLETED, downloads.getItemByUniqueKey(third).getDownloadState());
        assertTrue(downloads.getActiveDownloads().isEmpty());
        assertTrue(downloads.getPendingDownloads().isEmpty());
        File thirdFile = downloads.getItemByUniqueKey(third).getTargetFile();
        assertArrayEquals(CONTENT, java.nio.file.Files.readAllBytes(thirdFile.toPath()));

        // A download the server can't give ends in the failed queue.
        downloads.downloadURL(url("gone.mp3"), "gone.mp3", mListener);
        // The 404 arrives as onError; the listener reports the key's last path segment, which must
        // be gone.mp3.
        assertEquals("error gone.mp3", mEvents.poll(WAIT, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("gone.mp3"), names(downloads.getFailedDownloads()));
        assertEquals(AnyDownloadItem.FAILURE, downloads.getFailedDownloads().get(0).getDownloadState());

        // The queues are kept: a new manager has them back, less a completed file that is gone.
        assertTrue(thirdFile.delete());
        // A second manager on the same application, which reads back the saved queues.
        DownloadManager restarted = new DownloadManager(app, null, null);
        // Queue index 3 holds the completed downloads here: one.mp3 and two.mp3 come back, but
        // three.mp3 is dropped because its file was deleted.
        List<String> completed = names(restarted.getQueue(3));
        // Only membership is checked, since one and two may finish in either order.
        assertEquals(2, completed.size());
        assertTrue(completed.containsAll(Arrays.asList("one.mp3", "two.mp3")));
        // Queue index 2 brings back the failed download, still in the FAILURE state.
        DownloadQueue failed = restarted.getQueue(2);
        assertEquals(Arrays.asList("gone.mp3"), names(failed));
        assertEquals(AnyDownloadItem.FAILURE, failed.getItemAt(0).getDownloadState());
    }
}
