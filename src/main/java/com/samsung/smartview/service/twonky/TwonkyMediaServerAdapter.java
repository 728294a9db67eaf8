/*
 * Reacts to the embedded local media server's lifecycle callbacks and keeps its thumbnail and
 * album-art files prepared. Once setMediaServerContext receives a server context, it registers a
 * status listener on it and starts a background task that copies album art for songs the server
 * has no thumbnail for, then asks the media server to rescan. When a scan completes, another
 * background task places a .nomedia marker in the cached album-art directory. The server-started
 * event is forwarded to the MediaServerListener given at construction, if one was given.
 */
package com.samsung.smartview.service.twonky;

import android.content.Context;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServer;
import com.pv.twonky.localserver.LocalServerAdapter;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.ServerContext;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

public class TwonkyMediaServerAdapter extends LocalServerAdapter {

	private final static String CLASS_NAME = TwonkyMediaServerAdapter.class.getName();
	private final static Logger logger = Logger.getLogger(CLASS_NAME);

	private final Context androidContext;
    private final MediaServerListener serverListener;
	/**
	 * Null until setMediaServerContext is called; the thumbnail lookups pass it to TwonkyUtil, so
	 * they only make sense after that call.
	 */
	private ServerContext mediaServerContext;
	/**
	 * Created together with mediaServerContext; its bookmark is passed to each thumbnail lookup.
	 */
	private TwonkyServerStatusListener serverStatusListener;

	/**
	 * Lets the owner learn when the local server has started.
	 */
	public static interface MediaServerListener {
        void onLocalServerStarted();
    }

	public TwonkyMediaServerAdapter(Context context, MediaServerListener serverListener) {
		androidContext = context;
        this.serverListener = serverListener;
	}

	public void setMediaServerContext(ServerContext mediaServerContext) {
		logger.info("setMediaServerContext");

		this.mediaServerContext = mediaServerContext;
		// Assigned before createThumbnailFiles runs, because the background task dereferences
		// serverStatusListener to read its bookmark.
		serverStatusListener = new TwonkyServerStatusListener(mediaServerContext);
		mediaServerContext.addServerStatusListener(serverStatusListener);

		createThumbnailFiles();
	}

	@Override
	public void onLocalServerStarted(LocalServer server) {
		logger.info("onLocalServerStarted");
        // The listener is optional; a null one passed to the constructor is simply skipped.
        if (serverListener != null) {
            serverListener.onLocalServerStarted();
        }
	}

	@Override
	public void onLocalServerScanStarted(LocalServer server) {
		logger.info("onLocalServerScanStarted");
	}

	@Override
	public void onLocalServerScanProgress(LocalServer server, int musicTracks, int videoItems, int images) {
		logger.info("onLocalServerScanProgress: music="+musicTracks+" videos="+videoItems+" pictures="+images);
		// After logging the counts, the base adapter's own handling still runs.
		super.onLocalServerScanProgress(server, musicTracks, videoItems, images);
	}

	@Override
	public void onLocalServerScanCompleted(LocalServer server) {
		logger.info("onLocalServerScanCompleted");
		// Done on a background thread, so this callback does no file I/O itself.
		createHideMediaFile();
	}

	/**
	 * Copies missing music thumbnails from album art in the background,
	 * then rescans the media server.
	 */
	private void createThumbnailFiles() {
		logger.info("createThumbnailFiles");

		// A fresh single-thread executor per call; shutdown right after submit still lets the
		// queued task finish and then lets the thread end, so repeated calls do not pile up idle
		// threads.
		ExecutorService exec = Executors.newSingleThreadExecutor();
		exec.submit(new Runnable() {
			@Override
			public void run() {
				readAllMusicThumb();
				// Rescan comes after the copies so the server can pick up the newly written
				// thumbnail files.
				MediaControl.getMediaServer().rescan();
			}
		});
		exec.shutdown();
	}

	private void readAllMusicThumb() {
		logger.info("readAllMusicThumb");
		Map<String, Album> musicAlbums = MusicUtil.getMapWithMusicAlbums(androidContext.getContentResolver());
		List<Music> songs = MusicUtil.getMusicTracksOrderedByTitle(androidContext.getContentResolver());

		for (Music song : songs) {
			// A null URL means the server has no thumbnail for this song's path; only then is
			// album art copied.
			String url = TwonkyUtil.getThumbnailURIFromPath(song.getPath(), mediaServerContext, serverStatusListener.getMediaServerBookmark());
			if (url == null) {
				Album musicAlbum = musicAlbums.get(song.getAlbumId());
				// Songs whose album is not in the map, whose album has no art, or whose name is
				// null are skipped; the copy is named from getSimpleName plus .jpg.
				if (musicAlbum != null && musicAlbum.getArt() != null && song.getName() != null) {
					TwonkyUtil.copyMusicThumbnail(musicAlbum.getArt(), song.getSimpleName() + ".jpg");
				}
			}
		}
	}

	private void readAllVideoThumb() {
		logger.info("readAllVideoThumb");
		List<Media> videoFolders = VideoUtil.getVideosBucketsOrderByDate(androidContext.getContentResolver());
		for (Media videoFolder : videoFolders) {
			List<Image> videosInFolder = VideoUtil.getVideosInBucketOrderByDate(androidContext.getContentResolver(), videoFolder.getId());
			for (Image video : videosInFolder) {
				String url = TwonkyUtil.getThumbnailURIFromPath(video.getPath(), mediaServerContext, serverStatusListener.getMediaServerBookmark());
				if (url == null) {
					// Same check as for music, but the thumbnail comes from the video's own
					// content-resolver entry, keyed by its id parsed as a long, and is saved as
					// .png; a non-numeric id throws NumberFormatException.
					TwonkyUtil.copyVideoThumbnail(androidContext.getContentResolver(), Long.parseLong(video.getId()), video.getSimpleName() + ".png");
				}
			}
		}
	}

	/**
	 * User-Agent allowed to access the DLNA server
	 *
	 */
	public String getUserAgentsAllowed() {
		return "SEC_HHP";
	}

	private void createHideMediaFile() {

		ExecutorService exec = Executors.newSingleThreadExecutor();
		exec.submit(new Runnable() {
			@Override
			public void run() {

				String path = Environment.getExternalStorageDirectory() + "/twonky/tmscache/albumarts";
				File pathFile = new File(path);

				// Nothing to do if the album-art cache directory is absent or is a plain file.
				if (!pathFile.exists() || !pathFile.isDirectory()) {
					return;
				}

				File nomedia = new File(path + File.separator + ".nomedia");

				// An IOException while creating the marker is swallowed and the task simply ends.
				try {
					if (!nomedia.exists()) {
						// A .nomedia file makes Android's media scanner skip this directory,
						// keeping the cached album art out of the device's media listings.
						nomedia.createNewFile();
					}
				} catch (IOException e) {
				}
			}
		});
		exec.shutdown();
	}
}
