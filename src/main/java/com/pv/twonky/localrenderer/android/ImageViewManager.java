/*
 * Loads images by url on a background AsyncTask, scales them down to the display, applies an EXIF
 * rotation and reports each result to registered DownloadListener objects, while show() puts a
 * bitmap into the ImageSwitcher on the UI thread. prepare() is the entry point: it answers from a
 * small LruCache when it can, otherwise it starts a DownloadBitmapTask and keeps at most
 * MAX_ONGOING_DOWNLOADS tasks in a deque, cancelling the oldest. Tasks share one temp file and one
 * decode buffer, so they run one at a time: on Honeycomb and later through a single-thread
 * executor, and before it through mDownloadLock. cleanup() cancels tasks, deletes the temp file
 * and empties the deque and the cache.
 */
package com.pv.twonky.localrenderer.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.NumberUtils;
import com.pv.util.ObserverSet;
import com.pv.util.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
class ImageViewManager {
	private static final String TAG = "ImageViewManager";

	public static final int SECONDS_TO_WAIT_FOR_LOCK_IN_BG_TASK = 1;
	public static final int SECONDS_TO_WAIT_FOR_LOCK_IN_CLEANUP = 3;
	public static final int MAX_ONGOING_DOWNLOADS = 2;
	public static final int DEFAULT_CONNECTION_TIMEOUT = (int)TimeUnit.SECONDS.toMillis(30);
	
	private final Deque<DownloadBitmapTask> mOngoingDownloads = new ArrayDeque<DownloadBitmapTask>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * LruCache counts each entry as size 1 by default, so this holds at most two bitmaps and
	 * evicts the least recently used beyond that; only cacheImage() puts entries in.
	 */
	private final LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>(MAX_ONGOING_DOWNLOADS);
	/**
	 * Only taken below Honeycomb, where AsyncTask.execute may run tasks in parallel; a task holds
	 * it for its whole download and decode, and cleanup() uses it to wait for the running task.
	 */
	private final ReentrantLock mDownloadLock = new ReentrantLock();
	private final ObserverSet<DownloadListener> mListeners = new ObserverSet<DownloadListener>(DownloadListener.class);
	/**
	 * Scratch buffer given to BitmapFactory as inTempStorage by every task; sharing it relies on
	 * tasks never decoding at the same time.
	 */
	private final byte [] mByteArrayForBitmap = new byte[16 * 1024];
	private Context mContext = null;
	private Display mDisplay = null;
	/**
	 * Milliseconds, used as both the connect and the read timeout of HTTP downloads.
	 */
	private int mConnectionTimeout = DEFAULT_CONNECTION_TIMEOUT;
	 
	private ImageSwitcher mImageSwitcher;
	
	enum ImageLoadFailure {
		UNKNOWN,
		DOWNLOAD_INTERRUPTED,
		BAD_IMAGE_DIMENSIONS,
		MALFORMED_URL,
		DOWNLOAD_CANCELLED,
		IO_ERROR,
		OUT_OF_MEMORY
	}
	
	public ImageViewManager(Context context, ImageSwitcher imageSwitcher) {
		this(context, imageSwitcher, null);
	}
	
	/**
	 * A null context throws NullPointerException at once; a null display falls back to the window
	 * manager's default display, which later sets the decode sample size.
	 */
	ImageViewManager(Context context, ImageSwitcher imageSwitcher, Display display) {
		if (context == null) {
			throw new NullPointerException();
		}
		mContext = context;
		mDisplay = (display != null) ? display : ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		mImageSwitcher = imageSwitcher;
		Log.d(TAG, "new ImageViewManager");
	}
	
	/**
	 * All access to mImageCache locks on the cache object itself; keep that when adding new reads
	 * or writes.
	 */
	void cacheImage(String url, Bitmap bitmap) {
		synchronized (mImageCache) {
			mImageCache.put(url, bitmap);
		}
	}
	
	// Shows the cached bitmap for the url, if there is one
	boolean showCacheImage(String url) {
		boolean didShow = false;
		final Bitmap cachedBitmap;
		synchronized (mImageCache) {
			final String key = url;
			cachedBitmap = mImageCache.get(key);
		}
		
		// A miss returns false without starting a download; fetching is left to prepare().
		if (cachedBitmap != null) {
			show(cachedBitmap);
			didShow = true;
		}
		
		return didShow;
	}
	
	public void show(final Bitmap bitmap) {
		if (null != bitmap) {
			// Posted to the UI thread because the views must be changed there; mImageSwitcher is
			// read when the runnable runs, so a later setImageSwitcher() decides where the bitmap
			// goes.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// TODO: handle the case where 'finish' is called before this is run!
					if (null != mImageSwitcher) {
						// The bitmap goes into the hidden view first and showNext() then flips to
						// it, so the switcher's transition runs between the old and new image.
						final ImageView view = (android.widget.ImageView) mImageSwitcher.getNextView();

						if (view != null) {
							view.setImageBitmap(bitmap);
							mImageSwitcher.showNext();
						}
					} else {
						Log.w(TAG, "image switcher was null");
					}
				}
			});
		}
	}
	
	void addDownloadListener(DownloadListener listener) {
		mListeners.add(listener);
	}

	public void removeDownloadListener(DownloadListener listener) {
		mListeners.remove(listener);
	}
	
	public ImageSwitcher getImageSwitcher() {
		return mImageSwitcher;
	}

	void setImageSwitcher(ImageSwitcher view) {
		mImageSwitcher = view;
		// Passing null cancels downloads and empties the cache and deque, so a later switcher
		// starts from nothing.
		if (null == mImageSwitcher) {
			cleanup();
		}
		Log.d(TAG, "setImageView");
	}

	public void cleanup() {
		Log.d(TAG, "cleanup");
		cancelAllDownloads();
		// Waiting up to three seconds for the lock lets the running task finish with the temp file
		// before it is deleted; if the lock is still held by then, cleanup carries on anyway.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// We just block and wait for the current AsyncTask to finish
			try {
				if (mDownloadLock.tryLock(SECONDS_TO_WAIT_FOR_LOCK_IN_CLEANUP, TimeUnit.SECONDS)) {
					mDownloadLock.unlock();
				}
			} catch (InterruptedException ie) {
				// do nothing
			}
		}
		
		File temp = new File(getTempFile());
		try {
			temp.delete();
		} catch (Exception e) { }
		
		// Cleared after cancelling, so a task that finishes later is no longer in the deque and
		// onPostExecute notifies no listener.
		synchronized (mOngoingDownloads) {
			mOngoingDownloads.clear();
		}
		synchronized (mImageCache) {
			mImageCache.evictAll();			
		}
	}
	
	private void cancelAllDownloads() {
		synchronized(mOngoingDownloads) {
			Iterator<DownloadBitmapTask> iter = mOngoingDownloads.iterator();
			while (iter.hasNext()) {
				DownloadBitmapTask task = iter.next();
				// cancel(false) does not interrupt the worker thread; the task sees the flag
				// through isCancelled() between write chunks and decode steps.
				task.cancel(false);
			}
		}
	}
	
	private String getTempFile() {
		// One path per manager, built from this object's hashCode, so every task of this manager
		// writes the same file.
		return FileUtils.getTempDirectory(mContext, "twonky") + File.separator + Integer.toString(hashCode()); 
	}

	public void stopDownload(boolean bStop) {
		if (bStop) {
			cancelAllDownloads();
		}
		Log.d(TAG, "stopDownload");
	}

	/**
	 * Always returns 0; the work happens later on the UI thread and the outcome arrives through
	 * DownloadListener callbacks.
	 */
	public int prepare(final String url) {
	    Log.d(TAG, "prepare() " + url);

	    ThreadUtils.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            final Bitmap cachedBitmap;
	            synchronized (mImageCache) {
	                cachedBitmap = mImageCache.get(url);
	            }
	            if (cachedBitmap != null) {
	                Log.v(TAG, "notifying that image was already cached");
	                // A cache hit calls the listeners directly on the UI thread and starts no
	                // task.
	                mListeners.proxy().onImageDownloaded(url, cachedBitmap);
	            } else if (!isAlreadyDownloadingUrl(url)) {
	                Log.v (TAG, "adding new download");
	                // Start downloading the image
	                final DownloadBitmapTask task = new DownloadBitmapTask(url);

	                // mExecutor has one thread, so on Honeycomb and later downloads run strictly
	                // one after another in start order.
	                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	                    task.executeOnExecutor(mExecutor);
	                } else {
	                    task.execute();
	                }

	                synchronized (mOngoingDownloads) {
	                    // The newest task goes to the head and trimming takes from the tail.
	                    // Example: prepare(A), prepare(B), prepare(C) with none finished leaves C,
	                    // B, A, and A is removed and cancelled.
	                    mOngoingDownloads.addFirst(task);
	                    Log.v(TAG, "trimming if too many ongoing tasks: " + mOngoingDownloads.size());
	                    while (mOngoingDownloads.size() > MAX_ONGOING_DOWNLOADS) {
	                        DownloadBitmapTask unFinishedTask = mOngoingDownloads.removeLast();
	                        unFinishedTask.cancel(false);
	                    }
	                }
	            } else {
	                Log.v(TAG, "download already ongoing");
	            }
	        }
	    });
	    return 0;
	}
	
	private boolean isAlreadyDownloadingUrl(String url) {
		boolean aboutToDownload = false;
		synchronized (mOngoingDownloads) {
			Iterator<DownloadBitmapTask> iter = mOngoingDownloads.iterator();
		
			while(iter.hasNext()) {
				DownloadBitmapTask task = iter.next();
				// Exact string match, so one image under two url spellings is downloaded twice.
				if (task != null && (task.getUrl() != null) && task.getUrl().equals(url)) {
					aboutToDownload = true;
					break;
				}
			}
		}
		
		return aboutToDownload;
	}
		
	private class DownloadBitmapTask extends AsyncTask<String, Void, Bitmap> {
		private final BitmapFactory.Options mBfOpt = new BitmapFactory.Options();
		private ImageLoadFailure mError = ImageLoadFailure.UNKNOWN;
		private Bitmap mImgBitmap = null;
		private final String mUrl;
		
		/**
		 * The url is fixed here; doInBackground never reads its params, and both execute calls
		 * pass none.
		 */
		DownloadBitmapTask(String url) {
			mUrl = url;
		}
		
		public String getUrl() {
			return mUrl;
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		@Override
		protected Bitmap doInBackground(String... params) {
			Log.d(TAG, "doInBackground");
			
			mError = ImageLoadFailure.UNKNOWN;
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				// We just block until the previous AsyncTask finishes
				try {
					// Polling once a second lets a task cancelled while waiting return null
					// without downloading.
					while (!mDownloadLock.tryLock(SECONDS_TO_WAIT_FOR_LOCK_IN_BG_TASK, TimeUnit.SECONDS)) {
						if (isCancelled()) {
							return null;
						}
					}
				} catch (InterruptedException ie) {
					mError = ImageLoadFailure.DOWNLOAD_INTERRUPTED;
					return null;
				}
			}
			
			// The lock is taken before this try, so the finally unlock never runs for the early
			// returns above.
			try {
				if (TextUtils.isEmpty(mUrl)) {
					Log.e(TAG,"URL is empty");
					mError = ImageLoadFailure.MALFORMED_URL;
					return null;
				}
				
				InputStream is = null;
				
				String filename = mUrl;
				try {
					// Only urls beginning with "http:" go over the network into the temp file; any
					// other string, "https:" urls included, is opened as a local file path.
					if (mUrl.startsWith("http:")) {
						URL url = new URL(mUrl);
						HttpURLConnection http = (HttpURLConnection) url.openConnection();
						http.setRequestMethod("GET");
						http.setConnectTimeout(mConnectionTimeout);
						http.setReadTimeout(mConnectionTimeout);

						// Hardcoded DLNA HTTP header "transferMode.dlna.org"
						http.setRequestProperty("transferMode.dlna.org", "Interactive");

						try {
							// The whole body lands in the temp file first, because the decode
							// below reads the data twice.
							writeFile(http.getInputStream(), getTempFile(), this);
						} finally {
							http.disconnect();
						}
						filename = getTempFile();
					}
					
					is = new FileInputStream(filename);
					if (isCancelled()) {
						mError = ImageLoadFailure.DOWNLOAD_CANCELLED;
						return null;
					}
	
					mBfOpt.inTempStorage = mByteArrayForBitmap;
					mBfOpt.inSampleSize = 1;
					
					// Initialize BitmapFactory.Options to query image dimensions. Note that completed image has not yet been loaded.
					mBfOpt.outHeight = 0;
					mBfOpt.outWidth = 0;
					mBfOpt.inJustDecodeBounds = true;
					
					mImgBitmap = BitmapFactory.decodeStream(is, null, mBfOpt);
					
					// A decode that cannot read the header leaves outWidth at the 0 set above; the
					// IOException is caught below, which keeps BAD_IMAGE_DIMENSIONS rather than
					// replacing it with IO_ERROR.
					if (mBfOpt.outWidth <= 0) {
						mError = ImageLoadFailure.BAD_IMAGE_DIMENSIONS;
						throw new IOException("Could not decode image dimensions for " + mUrl);
					}
					if (isCancelled())
						return null;
					
					// Set mBfOpt.inSampleSize to an appropriate value so that we don't load more of the image than we can display
					int displayWidth = 0;
					int displayHeight = 0;
					// getSize() is used from Honeycomb MR2 on, the older getWidth()/getHeight()
					// before it; with no display both stay 0.
					if (mDisplay != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
							Point displaySize = new Point();
							mDisplay.getSize(displaySize);
							displayWidth = displaySize.x;
							displayHeight = displaySize.y;
						} else {
							displayWidth = mDisplay.getWidth();
							displayHeight = mDisplay.getHeight();
						}
					}

					if (displayWidth > 0 && displayHeight > 0) {
						int factorX = NumberUtils.roundUpDivide(mBfOpt.outWidth, displayWidth);
						int factorY = NumberUtils.roundUpDivide(mBfOpt.outHeight, displayHeight);
						// The larger of the two per-axis factors from NumberUtils.roundUpDivide
						// wins, so the axis that overshoots the display most sets the scale;
						// without a display size inSampleSize stays 1 and decoding is at full
						// size.
						mBfOpt.inSampleSize = factorX > factorY ? factorX : factorY;
					}

					// Load the completed Bitmap
					mBfOpt.inJustDecodeBounds = false;
					// The bounds pass consumed the stream, so the file is opened again for the
					// real decode.
					is.close();
					is = new FileInputStream(filename);
					mImgBitmap = BitmapFactory.decodeStream(is, null, mBfOpt);

					ExifInterfaceWrapper ew = new ExifInterfaceWrapper(filename);
					// A positive amount from ExifInterfaceWrapper rotates the decoded bitmap by
					// that many degrees into a new Bitmap; the scale of 1 keeps its size.
					int amount = ew.GetRotationAmount();
					
					if (amount > 0)
					{
					   Matrix matrix = new Matrix();
					   matrix.postScale(1, 1);
					   matrix.postRotate(amount);
					   Log.d(TAG, "Rotated image by " + amount + " degrees");
					   mImgBitmap = Bitmap.createBitmap(mImgBitmap, 0, 0, mImgBitmap.getWidth(), mImgBitmap.getHeight(), matrix, true);
					}
					
				} catch (MalformedURLException e) {
					Log.e(TAG, e.toString());
					mError = ImageLoadFailure.MALFORMED_URL;
					mImgBitmap = null;
				} catch (IOException e) {
					Log.e(TAG, e.toString());
					// Any other IOException, including the "cancelled" one from writeFile, becomes
					// IO_ERROR.
					if (mError != ImageLoadFailure.BAD_IMAGE_DIMENSIONS) {
						mError = ImageLoadFailure.IO_ERROR;
					}
					mImgBitmap = null;
				} catch (OutOfMemoryError e) {
					Log.e(TAG, e.toString());
					mError = ImageLoadFailure.OUT_OF_MEMORY;
					mImgBitmap = null;
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					mError = ImageLoadFailure.UNKNOWN;
					mImgBitmap = null;
				}

				if (null != is) {
					try {
						is.close();
					} catch (IOException ioe) {
						Log.e(TAG, ioe.toString());
					}
				}
				
				// The temp file is deleted after every run, success or failure, so the next task
				// starts with a fresh file.
				File temp = new File(getTempFile());
				try {
					temp.delete();
				} catch (Exception e) { }
				
			} finally {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					mDownloadLock.unlock();
				}
			}
					
			return mImgBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap imgBitmap) {
			Log.d(TAG, "onPostExecute");
			synchronized(mOngoingDownloads) {
				// A task missing from the deque was trimmed or cleared by cleanup(); it returns
				// here and calls no listener.
				if (!mOngoingDownloads.remove(this)) {
					Log.v(TAG, "unable to cleanup ongoing download, may have been cancelled already");
					return;
				}
			}
			

			// Both later branches report the same way, onImageLoadFailure with mError for a null
			// bitmap and onImageDownloaded otherwise; a missing switcher only adds log lines.
			if (isCancelled()) {
				Log.d(TAG,"Image download cancelled");
			} else if (null == mImageSwitcher) {
				Log.d(TAG,"No image view found");
				
				if (imgBitmap == null) {
					Log.d(TAG,"Bitmap could not be downloaded");
					mListeners.proxy().onImageLoadFailure(mUrl, mError);
				} else {
					mListeners.proxy().onImageDownloaded(mUrl, imgBitmap);
				}
			} else {
				if (imgBitmap == null) {
					mListeners.proxy().onImageLoadFailure(mUrl, mError);
				} else {
					mListeners.proxy().onImageDownloaded(mUrl, imgBitmap);
				}
			}
		}
	}
	
	/**
	 * Copies in 4 KB chunks until read returns 0 or less and checks the task's cancel flag after
	 * each chunk, so a cancelled download stops within one chunk. On IOException the output is
	 * closed and the exception rethrown; if the file never opened, out is null and that close
	 * failure is swallowed. The input stream is left to the caller.
	 */
	private void writeFile(InputStream in, String filename, DownloadBitmapTask task) throws IOException {
		OutputStream out = null;
		try {
			byte[] buf = new byte[4096];
			int len;
			out = new FileOutputStream(filename);
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
				if (task.isCancelled()) {
					out.close();
					throw new IOException("cancelled");
				}
			}
			out.close();
		} catch (IOException e) {
			try {
				// throws if out is undefined
				out.close();
			} catch(Exception removeMe) { }
			
			throw e;
		}
	}

	/**
	 * Called through the ObserverSet proxy on the UI thread, from prepare()'s runnable or from
	 * onPostExecute.
	 */
	public interface DownloadListener {
		public void onImageDownloaded(String url, Bitmap downloadedBitmap);
		public void onImageLoadFailure(String url, ImageLoadFailure error);
	}

	int getConnectionTimeout() {
		return mConnectionTimeout;
	}

	/**
	 * Each task reads this when it opens its connection, so a change applies to downloads started
	 * afterwards.
	 */
	void setConnectionTimeout(int timeout) {
		mConnectionTimeout = timeout;
	}
}
