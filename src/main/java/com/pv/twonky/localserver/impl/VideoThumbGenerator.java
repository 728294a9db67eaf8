package com.pv.twonky.localserver.impl;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_thumbnailGeneratorInterface;
import com.pv.twonky.mediacontrol.ImageScaleMode;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This is a generator for creating Thumbnails of video or images.
 */
public class VideoThumbGenerator implements tm_nmc_thumbnailGeneratorInterface {

	private static final String TAG = "VideoThumbGenerator";
	private TwonkyLocalServerImpl mMediaServer = null;

	private static final int MICRO_THUMBNAIL_WIDTH = 96;
	private static final int MICRO_THUMBNAIL_HEIGHT = 96;
	private static final int RETRY_COUNT = 3;

	private static final int ROTATION_0 = 0;
	private static final int ROTATION_90 = 90;
	private static final int ROTATION_180 = 180;
	private static final int ROTATION_270 = 270;

	private static final String PATTERN_SCALE_CROP = ".*/\\d*x\\d*scalecrop/.*";
	private static final String PATTERN_PAD = ".*/\\d*x\\d*scalepad/.*";
	private static final String PATTERN_IGNORE_ASPECT_RATIO = ".*/\\d*x\\d*ignoreaspectratio/.*";

	/**
	 * Constructor
	 */
	public VideoThumbGenerator(TwonkyLocalServerImpl mediaServer) {
		mMediaServer = mediaServer;
		// From here on, thumbnail requests are routed to this instance until release is called.
		tm_nmc_common_j.registerTwonkyThumbnailGenerator(this);
	}

	/**
	 * releases the object
	 */
	public void release() {
		// Registering null clears the registration made in the constructor before the server
		// reference is dropped; the store lookups dereference mMediaServer.
		tm_nmc_common_j.registerTwonkyThumbnailGenerator(null);
		mMediaServer = null;
	}

	/**
	 * generates a video thumbnail
	 * 
	 * @param inFile
	 * @param outFile
	 * @param targetWidth
	 * @param targetHeight
	 * @param params
	 * @return 0: SUCCESS, 2: INVALID PARAMETER, 8: OUTOFMEMORY, 14: I/O
	 *         FAILURE, 412: FORMAT NOT SUPPORTED
	 */
	@Override
	public int generateVideoThumbnail(String inFile, String outFile,
			int targetWidth, int targetHeight, int params) {
		int retval = 2;
		Log.i(TAG, "generateVideoThumbnail, infile=" + inFile);
		if (inFile != null && outFile != null && targetWidth > 0
				&& targetHeight > 0) {
			File targetFile = new File(outFile);
			if (targetFile.exists()) {
				Log.w(TAG,
						"generateVideoThumbnail, target file already exists: "
								+ outFile);
				// An existing target is reported as 412, not 2, and the file is left untouched.
				retval = 412;
			} else {
				// check file
				String mediaType = MediaTypeUtil.getMediaType(inFile);
				if (!mediaType.equals("Video")) {
					Log.w(TAG,
							"generateVideoThumbnail, infile has invalid type!!!");
				} else {
					// generate thumb
					retval = 8;
					// An OutOfMemoryError is swallowed here, so retval keeps the 8 set just before
					// the call.
					try {
						retval = generateThumbnailFromVideo(inFile, outFile,
								targetWidth, targetHeight);
					} catch (OutOfMemoryError e)
					{
					}
					Log.d(TAG, "generateVideoThumbnail result=" + retval);
				}
			}
		}
		return retval;
	}

	/**
	 * generates a still image thumbnail
	 * 
	 * @param inFile
	 * @param outFile
	 * @param targetWidth
	 * @param targetHeight
	 * @param rotation
	 * @return 0: SUCCESS, 2: INVALID PARAMETER, 8: OUTOFMEMORY, 14: I/O
	 *         FAILURE, 412: FORMAT NOT SUPPORTED
	 */
	@Override
	public int generateImageThumbnail(String inFile, String outFile,
			int targetWidth, int targetHeight, int rotation) {
		Log.i(TAG, "generateImageThumbnail, infile=" + inFile + ", outFile="
				+ outFile + " targetWidth=" + targetWidth + " targetheight="
				+ targetHeight + " rotation=" + rotation);
		int retval = 2;
		if (inFile != null && outFile != null && targetWidth > 0
				&& targetHeight > 0) {
			switch (rotation) {
			case ROTATION_0:
			case ROTATION_90:
			case ROTATION_180:
			case ROTATION_270:
				// 412 stays the result only if the target already exists; every later branch
				// overwrites it. A rotation outside the four listed values falls through to
				// default and returns 2.
				retval = 412;
				File targetFile = new File(outFile);
				if (targetFile.exists()) {
					Log.w(TAG,
							"generateImageThumbnail, target file already exists: "
									+ outFile);
				} else {
					// check file
					retval = 0;
					String mediaType = MediaTypeUtil.getMediaType(inFile);
					if (!mediaType.equals("Image")) {
						Log.w(TAG,
								"generateImageThumbnail, infile has invalid type!!!");
						retval = 2;
					} else {
						// Before Android N, BMP input is always rejected with 2, before any decode
						// is tried.
						if (inFile.endsWith(".bmp")
								&& Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							return 2;
						}
						// try to generate thumbnail from image
						for (int count = 0; count < RETRY_COUNT; ++count) {
							try {
								retval = generateThumbnailFromImage(inFile,
										outFile, targetWidth, targetHeight,
										rotation);
								if (retval == 0) {
									Log.d(TAG,
											"generateThumbnailFromImage success, retryCount="
													+ count);
									break;
								} else if (retval == 8) {
									Log.e(TAG,
											"generateThumbnailFromImage err: CP_ERR_OUT_OF_MEMORY, retryCount="
													+ count);
									retval = 8;
									// Asks for a collection before the next attempt so the retried
									// decode has a better chance to fit in memory.
									System.gc();
								} else {
									Log.e(TAG,
											"generateThumbnailFromImage err: "
													+ retval + " retryCount="
													+ count);
								}
							} catch (OutOfMemoryError ex) {
								Log.e(TAG,
										"generateThumbnailFromImage failed: CP_ERR_OUT_OF_MEMORY, retryCount="
												+ count);
								retval = 8;
								System.gc();
							} catch (Exception ex) {
								Log.e(TAG,
										"generateThumbnailFromImage failed: "
												+ ex.getMessage()
												+ " retryCount=" + count);
								retval = 14;
							}
						}
					}
					Log.d(TAG, "generateThumbnailFromImage retval=" + retval);
				}
				break;
			default:
				break;
			}
		}
		return retval;
	}

	/**
	 * generates the video thumbnail
	 * 
	 * @param inFile
	 * @param outFile
	 * @param targetWidth
	 * @param targetHeight
	 * @return 0: SUCCESS, 2: INVALID PARAMETER, 8: OUTOFMEMORY, 14: I/O
	 *         FAILURE, 412: FORMAT NOT SUPPORTED
	 */
	private int generateThumbnailFromVideo(String inFile, String outFile,
			int targetWidth, int targetHeight) {
		Log.i(TAG, "generateThumbnailFromVideo, infile=" + inFile
				+ ", outFile=" + outFile);
		int retval = 0;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			return 412;
		}

		boolean miniKind = false;

		// use the larger mediastore thumbnail if the micro one is too small
		if (targetWidth > MICRO_THUMBNAIL_WIDTH
				|| targetHeight > MICRO_THUMBNAIL_HEIGHT) {
			miniKind = true;
		}

		int videoID = -1;

		File file = new File(inFile);
		try {
			// find matching video in media store by title
			videoID = findVideoInMediaStoreByName(file);
		} catch (Exception ex) {
			Log.i(TAG,
					"generateThumbnailFromVideo, no matching mediastore item found for: "
							+ inFile);
		}

		// try to load bitmap from mediastore
		int kind = miniKind ? MediaStore.Video.Thumbnails.MINI_KIND
				: MediaStore.Video.Thumbnails.MICRO_KIND;
		Bitmap thumb = loadBitmapFromStore(videoID, kind);

		// was not able to load it, create a thumbnail
		if (thumb == null) {
			Log.i(TAG,
					"generateThumbnailFromVideo, loadBitmapFromStore returned null. Try ThumbnailUtils.createVideoThumbnail");
			thumb = ThumbnailUtils.createVideoThumbnail(inFile, kind);
			if (thumb == null) {
				Log.i(TAG,
						"generateThumbnailFromVideo, ThumbnailUtils.createVideoThumbnail returned null");
				retval = 14;
			}
		}

		if (thumb != null) {
			final ImageScaleMode scaleMode = parseScaleMode(outFile);
			Bitmap thumbScaled = null;
			try {
				thumbScaled = createScaledBitmap(thumb, targetWidth,
						targetHeight, scaleMode);
			} catch (IllegalArgumentException e) {
				return 2;
			} finally {
				// recycle the bitmap after it has been scaled, but only if
				// it is not the same
				if (thumbScaled != thumb) {
					thumb.recycle();
				}
			}
			if (thumbScaled != null && outFile != null) {
				FileOutputStream fos = null;
				try {
					File fo = new File(outFile);
					if (!fo.exists()) {
						if (!fo.createNewFile()) {
							Log.w(TAG, "Was not able to create file: " + fo);
							retval = 14;
						}
					}
					if (retval == 0) {
						fos = new FileOutputStream(fo);
						// JPEG at quality 50 is written regardless of the output file extension.
						boolean success = thumbScaled.compress(
								Bitmap.CompressFormat.JPEG, 50, fos);
						if (!success) {
							retval = 14;
						}
					}
				} catch (IOException ex) {
					// insufficient permission or wrong media at resource
					retval = 14;
				} finally {
					thumbScaled.recycle();
					closeQuietly(fos);
				}
			}
			// Any partial output is removed, because both public entry points refuse an existing
			// target file, so a leftover file would make every later request for the same path
			// fail with 412.
			if (retval != 0) {
				File fd = new File(outFile);
				if (fd.exists()) {
					fd.delete();
				}
			}
		}
		return retval;
	}

	private void closeQuietly(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * helper method for decoding a bitmap
	 * 
	 * @param inFile
	 * @param targetWidth
	 * @param targetHeight
	 * @return
	 */
	private Bitmap decodeBitmap(String inFile, int targetWidth, int targetHeight) {
		Bitmap decodedBitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(inFile);
			FileDescriptor fd = fis.getFD();
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = true;

			// decode only the file size in order to check the size
			BitmapFactory.decodeFileDescriptor(fd, null, opts);
			// The bounds pass leaves outWidth or outHeight at -1 when the file cannot be decoded;
			// null is returned then, and the image path maps that to 14.
			if (opts.mCancel || opts.outWidth == -1 || opts.outHeight == -1) {
				return decodedBitmap;
			}

			// The sample size is computed from the bounds of the first pass, so inJustDecodeBounds
			// must be reset before the real decode.
			opts.inSampleSize = calculateInSampleSize(opts, targetWidth,
					targetHeight);
			opts.inJustDecodeBounds = false;
			opts.inDither = false; // dithering not required
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			decodedBitmap = BitmapFactory.decodeFileDescriptor(fd, null, opts);
		} catch (IOException ioException) {
			Log.e(TAG, "decodeBitmap ioException=", ioException);
		} catch (OutOfMemoryError ex) {
			Log.e(TAG, "decodeBitmap oom=" + ex);
		} finally {
			// always close the input stream
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioException) {
				// nothing to do
			}
		}
		return decodedBitmap;
	}

	/**
	 * source rect: describes what part of the source is to be used
	 * 
	 * @param sourceWidth
	 * @param sourceHeight
	 * @param targetWidth
	 * @param targetHeight
	 * @return source rect: describes what part of the source is to be used
	 */
	private Rect calculateSourceRect(int sourceWidth, int sourceHeight,
			int targetWidth, int targetHeight, ImageScaleMode scaleMode) {
		Rect rect;
		switch (scaleMode) {
		case CROP: {
			// scale source so that target is completely covered and then crop
			// source to fit target
			float targetRatio = (float) targetWidth / targetHeight;
			int cropRectHeight;
			int cropRectWidth;
			int cropRectTop = 0;
			int cropRectLeft;
			cropRectHeight = sourceHeight;
			// Example: source 400x300, target 100x100 gives ratio 1.0, a 300x300 crop and left 50,
			// so the rect is (50,0,350,300) and equal strips are cut from both sides.
			cropRectWidth = (int) (cropRectHeight * targetRatio);
			cropRectLeft = (sourceWidth - cropRectWidth) / 2;

			// this is the case, if the source is narrower than the target
			if (cropRectWidth > sourceWidth) {
				cropRectWidth = sourceWidth;
				cropRectHeight = (int) (cropRectWidth / targetRatio);
				cropRectLeft = 0;
				cropRectTop = (sourceHeight - cropRectHeight) / 2;
			}

			rect = new Rect(cropRectLeft, cropRectTop, cropRectLeft
					+ cropRectWidth, cropRectTop + cropRectHeight);
			break;
		}
		case IGNORE_ASPECT_RATIO: {
			// target height and width have to be exactly the given values, the
			// aspect ratio is ignored
			rect = new Rect(0, 0, sourceWidth, sourceHeight);
			break;
		}
		case PAD: {
			// keep aspect ratio, the whole source is used
			rect = new Rect(0, 0, sourceWidth, sourceHeight);
			break;
		}
		case DEFAULT:
		default: {
			rect = new Rect(0, 0, sourceWidth, sourceHeight);
			break;
		}
		}
		return rect;
	}

	/**
	 * destination rect: describes where to place the source data
	 * 
	 * @param sourceWidth
	 * @param sourceHeight
	 * @param targetWidth
	 * @param targetHeight
	 * @return destination rect: describes where to place the source data
	 */
	private Rect calculateDestinationRect(int sourceWidth, int sourceHeight,
			int targetWidth, int targetHeight, ImageScaleMode scaleMode) {
		Rect rect;
		switch (scaleMode) {
		case CROP: {
			// rescaled source is exactly target size, the cropping is done by
			// the source rect
			rect = new Rect(0, 0, targetWidth, targetHeight);
			break;
		}
		case IGNORE_ASPECT_RATIO: {
			// target height and width have to be exactly the given values, the
			// aspect ratio is ignored
			rect = new Rect(0, 0, targetWidth, targetHeight);
			break;
		}
		case PAD: {
			// keep aspect ratio, fill remaining space with background color
			float sourceRatio = (float) sourceWidth / sourceHeight;
			int padRectHeight;
			int padRectWidth;
			int padRectLeft = 0;
			int padRectTop = 0;
			padRectWidth = targetWidth;
			// Example: source 400x200 into 100x100 gives ratio 2, a 100x50 rect and top 25, so
			// (0,25,100,75); the pixels outside the rect are never drawn.
			padRectHeight = (int) (padRectWidth / sourceRatio);
			padRectTop = (targetHeight - padRectHeight) / 2;

			// this is the case, if the source is narrower than the target
			if (padRectHeight > targetHeight) {
				padRectHeight = targetHeight;
				padRectWidth = (int) (padRectHeight * sourceRatio);
				padRectTop = 0;
				padRectLeft = (targetWidth - padRectWidth) / 2;
			}

			rect = new Rect(padRectLeft, padRectTop, padRectLeft + padRectWidth,
					padRectTop + padRectHeight);
			break;
		}
		case DEFAULT: {
			// scale so that the longer side matches the target and the shorter
			// side is adapted to keep aspect ratio
			float sourceRatio = (float) sourceWidth / sourceHeight;
			int destinationWidth;
			int destinationHeight;
			// Only the longer source side is matched to the target, so the other side can exceed
			// the target when the ratios differ. Example: 400x200 into 100x100 gives 100x50, but
			// 400x390 into 200x100 gives 200x195.
			if (sourceWidth > sourceHeight) {
				destinationWidth = targetWidth;
				destinationHeight = (int) (destinationWidth / sourceRatio);
			} else {
				destinationHeight = targetHeight;
				destinationWidth = (int) (destinationHeight * sourceRatio);
			}
			rect = new Rect(0, 0, destinationWidth, destinationHeight);
			break;
		}
		default: {
			rect = new Rect(0, 0, targetWidth, targetHeight);
			break;
		}
		}
		return rect;
	}

	/**
	 * like Bitmap.createScaledBitmap, though the aspect ratio and background
	 * color behavior is defined by the scaleMode parameter
	 * 
	 * @param source
	 * @param targetWidth
	 * @param targetHeight
	 * @param scaleMode
	 * @return resulting bitmap
	 */
	private Bitmap createScaledBitmap(Bitmap source, int targetWidth,
			int targetHeight, ImageScaleMode scaleMode) {
		Bitmap scaledBitmap;
		Rect sourceRect;
		Rect destinationRect;
		Paint paint;
		Canvas canvas;

		switch (scaleMode) {
		case CROP: {
			sourceRect = calculateSourceRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			destinationRect = calculateDestinationRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			scaledBitmap = Bitmap.createBitmap(destinationRect.width(),
					destinationRect.height(), Bitmap.Config.ARGB_8888);
			break;
		}
		case IGNORE_ASPECT_RATIO: {
			sourceRect = calculateSourceRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			destinationRect = calculateDestinationRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			scaledBitmap = Bitmap.createBitmap(destinationRect.width(),
					destinationRect.height(), Bitmap.Config.ARGB_8888);
			break;
		}
		case PAD: {
			sourceRect = calculateSourceRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			destinationRect = calculateDestinationRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			// In PAD only the bitmap uses the full target size; the drawn area is the smaller
			// destination rect.
			scaledBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			break;
		}
		case DEFAULT: {
			sourceRect = calculateSourceRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			destinationRect = calculateDestinationRect(source.getWidth(),
					source.getHeight(), targetWidth, targetHeight, scaleMode);
			scaledBitmap = Bitmap.createBitmap(destinationRect.width(),
					destinationRect.height(), Bitmap.Config.ARGB_8888);
			break;
		}
		default: {
			// fallback to the simple implementation
			return Bitmap.createScaledBitmap(source, targetWidth, targetHeight,
					false);
		}
		}
		canvas = new Canvas(scaledBitmap);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(source, sourceRect, destinationRect, paint);
		return scaledBitmap;
	}

	/**
	 * Generates a thumbnail from image
	 * 
	 * @param inFile
	 * @param outFile
	 * @param targetWidth
	 * @param targetHeight
	 * @param rotationParam
	 * @return 0: SUCCESS, 2: INVALID PARAMETER, 8: OUTOFMEMORY, 14: I/O
	 *         FAILURE, 412: FORMAT NOT SUPPORTED
	 */
	private int generateThumbnailFromImage(String inFile, String outFile,
			int targetWidth, int targetHeight, int rotationParam) {
		Log.i(TAG, "generateThumbnailFromImage, infile=" + inFile);
		int retValue = 0;

		if (outFile == null) {
			return 2;
		}

		ImageScaleMode scaleMode = parseScaleMode(outFile);

		Bitmap thumb = decodeBitmap(inFile, targetWidth, targetHeight);
		// A null or empty decode result is reported as 14, not 2.
		if (thumb != null && thumb.getWidth() > 0 && thumb.getHeight() > 0) {
			try {
				Bitmap thumbScaled = createScaledBitmap(thumb, targetWidth,
						targetHeight, scaleMode);

				// Scaling can hand back the same object, which must not be recycled before it is
				// compressed.
				if (thumbScaled != thumb) {
					// recycle the bitmap immediately
					thumb.recycle();
				}
				thumb = thumbScaled;

				if (rotationParam != ROTATION_0) {
					// Rotation runs after scaling, so 90 and 270 swap the output sides: a 200x100
					// target rotated by 90 is written as 100x200.
					thumbScaled = rotateBitmap(thumb, rotationParam);
					if (thumbScaled != thumb) {
						// recycle the bitmap immediately
						thumb.recycle();
					}
					thumb = thumbScaled;
				}
			} catch (IllegalArgumentException e) {
				Log.d(TAG,
						"generateThumbnailFromImage IllegalArgument1 e="
								+ e.getMessage());
				return 2;
			}

			// Save the result image
			if (thumb != null) {
				FileOutputStream fos = null;
				try {
					File fo = new File(outFile);
					if (!fo.exists()) {
						if (!fo.createNewFile()) {
							Log.w(TAG, "Unable to create new file: " + fo);
							retValue = 14;
						}
					}
					if (retValue == 0) {
						fos = new FileOutputStream(fo);
						boolean success = thumb.compress(Bitmap.CompressFormat.JPEG,
								50, fos);
						if (!success) {
							retValue = 14;
						}
					}
				} catch (IOException e) {
					Log.d(TAG,
							"generateThumbnailFromImage IOException e="
									+ e.getMessage());
					retValue = 14;
				} finally {
					// recycle the bitmap immediately
					thumb.recycle();
					closeQuietly(fos);
				}
			}
		} else {
			retValue = 14;
		}

		// Same cleanup as for video: a failed attempt must not leave a file behind, or the entry
		// point would answer 412 for this path from then on.
		if (retValue != 0) {
			File fd = new File(outFile);
			if (fd.exists()) {
				fd.delete();
			}
		}

		return retValue;
	}

	/**
	 * helper method for calculating the sample size of an image
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return sample size
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		// Returns the largest power of two that keeps both halved sides above the request, so the
		// decoded image stays at least as big as the target. Example: 4000x3000 with a 200x150
		// request halves to 2000x1500; the loop doubles to 16 (2000/16=125 is not above 200),
		// giving a decode of about 250x187.
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while (halfHeight / inSampleSize > reqHeight
					&& halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * helper method for rotating an image
	 * 
	 * @param source
	 * @param angle
	 * @return rotated image
	 */
	private static Bitmap rotateBitmap(Bitmap source, int angle) {
		Matrix matrix = new Matrix();
		// Width and height of the result follow the rotated bounds, so 90 and 270 swap them.
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(),
				source.getHeight(), matrix, true);
	}

	/**
	 * helper method for searching a video in a mediastore instance by title
	 * 
	 * @param file
	 * @return videoID
	 */
	private int findVideoInMediaStoreByName(File file) {
		int videoID = -1;

		if (file == null) {
			Log.w(TAG, "findVideoInMediaStoreByTitle, file is null");
		} else {
			Log.i(TAG, "findVideoInMediaStoreByTitle, file=" + file.getName());

			Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] projection = new String[] {
					MediaStore.Video.Media._ID,
					MediaStore.Video.Media.TITLE,
					MediaStore.Video.Media.SIZE };

			// get filename without extension
			String title = getFileTitle(file.getName());
			if (title != null) {
				String where = MediaStore.Video.Media.TITLE + "=?";
				String[] selectionArgs = new String[] { title };

				Cursor cursor = mMediaServer.getContext().getContentResolver()
						.query(baseUri, projection, where, selectionArgs, null);

				if (cursor != null) {
					// if there is more than 1 video with the same title we can
					// not decide which one is the correct one
					if (cursor.getCount() == 1) {
						if (cursor.moveToFirst()) {
							int videoIDColumn = cursor
									.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
							videoID = cursor.getInt(videoIDColumn);
						}
					}

					Log.i(TAG, "findVideoInMediaStoreByTitle, videoId = "
							+ videoID);

					cursor.close();
				}
			}
		}
		return videoID;
	}

	/**
	 * helper method for getting the file title without extension
	 * 
	 * @param filename
	 * @return title
	 */
	private static String getFileTitle(String filename) {
		String title;
		if (filename == null) {
			title = null;
		} else {
			title = filename;
			int index = title.lastIndexOf(".");
			if (index != -1) {
				title = title.substring(0, index);
			}
		}
		return title;
	}

	/**
	 * helper method for loading a bitmap from mediastore
	 * 
	 * @param videoID
	 * @param kind
	 *            Either kind: MediaStore.Video.Thumbnails.MICRO_KIND or
	 *            MediaStore.Video.Thumbnails.MINI_KIND
	 * @return bitmap
	 */
	private Bitmap loadBitmapFromStore(int videoID, int kind) {
		Bitmap thumb = null;
		// A negative id means no store match; the store query is skipped and null is returned.
		if (videoID >= 0) {
			try {
				thumb = MediaStore.Video.Thumbnails.getThumbnail(mMediaServer
						.getContext().getContentResolver(), videoID, kind, null);
			} catch (Exception e) {
			}
		}
		return thumb;
	}

	/**
	 * helper private method that checks the output file name for containing
	 * one of the patterns "/\\d*x\\d*scalecrop/",
	 * "/\\d*x\\d*ignoreaspectratio/" or "/\\d*x\\d*scalepad/"
	 * 
	 * @param outfile
	 *            output file name with full path
	 * @return ImageScaleMode: "54x54scalecrop/" -> CROP,
	 *         "54x54ignoreaspectratio/" -> IGNORE_ASPECT_RATIO,
	 *         "54x54scalepad/" -> PAD, otherwise -> DEFAULT
	 */
	private ImageScaleMode parseScaleMode(String outfile) {
		// first look for "scalecrop"
		if (outfile.matches(PATTERN_SCALE_CROP)) {
			return ImageScaleMode.CROP;
		}

		// then "ignoreaspectratio"
		if (outfile.matches(PATTERN_IGNORE_ASPECT_RATIO)) {
			return ImageScaleMode.IGNORE_ASPECT_RATIO;
		}

		// then "scalepad"
		if (outfile.matches(PATTERN_PAD)) {
			return ImageScaleMode.PAD;
		}

		return ImageScaleMode.DEFAULT;
	}
}
