/*
 * Holds the state and calls shared by objects that wrap a native context handle, plus the callback
 * adapters that link Java listeners and streams with the native layer. Validity is kept with a
 * global generation counter: each object records the counter value at creation, and raising the
 * counter through invalidateAllContexts marks every existing object as closed at once. Each public
 * call first runs checkValid, which sets the last result to CONTEXT_CLOSED when the object is
 * stale, and then calls a native function or an abstract do* method from the subclass.
 * Asynchronous calls use one pattern throughout: build a handler, give its id holder to the native
 * call, then wrap the handler on success or release it on failure.
 */
package com.pv.twonky.mediacontrol;

import android.support.annotation.NonNull;

import com.pv.nmc.tm_device_icon_j;
import com.pv.nmc.tm_dmr_cp_j;
import com.pv.nmc.tm_dms_cp_j;
import com.pv.nmc.tm_nmc_async_bestThumbnailListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.nmc.tm_nmc_downloadListenerInterface;
import com.pv.nmc.tm_nmc_metadataListenerInterface;
import com.pv.nmc.tm_nmc_progressListenerInterface;
import com.pv.nmc.tm_nmc_uploadListenerInterface;
import com.pv.twonky.filetransfer.FileTransfers;
import com.pv.twonky.metadata.Metadata;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_string_class_j;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

abstract class ContextBaseImpl {
    
    private static final String TAG = "ContextBaseImpl";

    final static int NO_CONTEXT = 0;

    /**
     * A value that can never be valid.
     */
    final static int BAD_CONTEXT_ID = -1;

    static boolean check(int nError) {
        return MediaControlResult.check(nError);
    }
    
    
    /**
     * Global generation counter. A context is valid only while its mValidAt equals this value, so
     * incrementing it closes all existing contexts without visiting them.
     */
    static int sValidation = 0;

    /**
     * Raises the generation counter first and then tells the native wrappers, the async handlers
     * and the file transfer queue to drop their state.
     */
    static void invalidateAllContexts() {
        sValidation++;
        tm_dmr_cp_j.onContextsInvalid();
        tm_dms_cp_j.onContextsInvalid();
        tm_nmc_common_j.onContextsInvalid();
        AsyncHandlerBase.onContextsInvalid();
        FileTransfers.getFileTransferQueue().closeAll();
    }

    /**
     * The context that is (or was) valid.
     * 
     * When controller state is destroyed, all the {@link #mValidAt} fields are set to something lower
     * than {@link #sValidation}.  If the field is equal to {@link #sValidation}, the context is assumed
     * to be valid.
     */
    int mContext;

    /**
     * Counter value at creation; set to one below sValidation by close().
     */
    private int mValidAt;

    ContextBaseImpl(int context) {
        mContext = context;
        mValidAt = sValidation;
    }

    abstract void doClose();

    public void close() {
        // Closing is idempotent, and doClose runs at most once. After invalidateAllContexts the
        // object is already stale, so close() skips doClose altogether.
        if (mValidAt == sValidation) {
            mValidAt = sValidation - 1;
            doClose();
        }
    }

    public boolean isClosed() {
        return mValidAt != sValidation;
    }

    public String toString() {
        return getClass().getSimpleName() + "_" + mContext + (isClosed() ? "[CLOSED]" : "");
    }

    /**
     * Checks whether the context was valid or not.  If it is closed, returns false and sets
     * last result to {@link MediaControlResult#CONTEXT_CLOSED}.
     * @return true if the context is valid, false otherwise.
     */
    boolean checkValid() {
        // Example: an object created when sValidation is 3 stays valid until invalidateAllContexts
        // raises the counter to 4 or close() sets mValidAt to 2.
        boolean valid = mValidAt == sValidation;
        if (!valid) {
            MediaControlResult.setLastResult(MediaControlResult.CONTEXT_CLOSED);
        }
        return valid;
    }

    public int getIconCount() {
        int i = 0;
        // Returns 0 both for a closed context and for a native error, so the caller cannot tell
        // these apart from a device that has no icons.
        if (checkValid()) {
            tm_int32_class_j pCount = new tm_int32_class_j(0);
            int nError = tm_device_icon_j.tm_get_device_icon_count_jni(mContext, pCount);
            if (check(nError)) {
                i += pCount.Value;
            }
        }
        return i;
    }

    public IconInfo getIconInfo(int nIconIndex) {
        IconInfo info = null;
        // Null means either a closed context or a native error, such as an index out of range.
        if (checkValid()) {
            tm_int32_class_j pWidth = new tm_int32_class_j(0);
            tm_int32_class_j pHeight = new tm_int32_class_j(0);
            tm_string_class_j pMimeType = new tm_string_class_j(null);
            tm_string_class_j pIconURI = new tm_string_class_j(null);
            int nError = tm_device_icon_j.tm_get_device_icon_info_jni(mContext, nIconIndex, pWidth, pHeight, pMimeType,
                    pIconURI);
            if (check(nError)) {
                info = new IconInfo(pWidth.Value, pHeight.Value, pMimeType.Value, pIconURI.Value);
            }
        }
        return info;
    }

    /**
     * Sets the file transfer progress listener, which is told when a transfer times out.
     * @param listener the listener, or null to unregister it.
     * @param timeout passed on to the native layer together with the listener.
     * @return true if the listener was set up successfully.  */
    public boolean setProgressListener(final ProgressListener listener, int timeout) {
        if (!checkValid()) {
            return false;
        }
        tm_nmc_progressListenerInterface listenerProxy = null;
        // A null listener leaves the proxy null, and that null is what gets passed to the native
        // layer to unregister.
        if (listener != null) {
            listenerProxy = new tm_nmc_progressListenerInterface() {
                public boolean progressCallback(int nConnectionId, int progressState) {
                    // 65536 is the native timeout progress state
                    return (progressState == 65536 ? listener.onTimeout(nConnectionId) : true);
                }
            };
        }
        return check(doSetProgressListener(listenerProxy, timeout));
    }

    abstract int doSetProgressListener(tm_nmc_progressListenerInterface strFile, int nTimeout);
    
    /**
     * Calls ioCtl, returning the value it reported, or the default value if it reported none.
     */
    public String ioCtl(String strParam, String defaultValue) {
        if (!checkValid()) {
            return defaultValue;
        }

        tm_string_class_j string = new tm_string_class_j(null);
        // The error code is checked but not acted on; on a native error the value usually stays
        // null and the default is returned.
        check(doIoCtl(strParam, string));
        // An empty string counts as absent, so ioCtl(p, "x") returns "x" when the native layer
        // reports "".
        if (string.Value == null || string.Value.length() == 0) {
            string.Value = defaultValue;
        }
        return string.Value;
    }

    abstract int doIoCtl(String strIoCntl, tm_string_class_j strValue);

    public int ioCtl(String strParam, int defaultValue) {
        if (!checkValid()) {
            return defaultValue;
        }

        // Reuses the String overload with a null default, so an empty or absent value leaves the
        // integer default unchanged.
        String value = ioCtl(strParam, (String) null);
        if (value != null && value.length() != 0) {
            try {
                // For example, "30" gives 30, while "thirty" is logged and the default is
                // returned.
                defaultValue = Integer.parseInt(value);
            } catch (Exception e) {
                Log.w(TAG, "ioCtl(" + strParam + ") returned a non-integer value: " + value);
            }
        }

        return defaultValue;
    }

    public boolean ioCtl(String strParam) {
        if (!checkValid()) {
            return false;
        }
        tm_string_class_j string = new tm_string_class_j(null);
        // Only the success of the call is reported; any value the native layer writes is
        // discarded.
        return check(doIoCtl(strParam, string));
    }

    /**
     * Calls ioCtl asynchronously.
     */
    public AsyncOperation ioCtlAsync(String strParam, AsyncListener<? super String> listener, long timeout) 
    {
        AsyncOperation operation = null;
        if (checkValid()) {
            AsyncHandler.IdentityHandler<String> handler = new AsyncHandler.IdentityHandler<String>(listener); 
            // The timeout is narrowed with AsyncHandler.toInt before the call, and the native
            // layer writes the operation id into the handler's id holder.
            boolean ok = check(doIoCtlAsync(strParam, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
            // Exactly one of release and wrap runs: a handler the native layer rejected is
            // released, and only an accepted one becomes the returned AsyncOperation.
            if (!ok) {
                handler.release();
            }
            if (ok) {
                operation = handler.wrap();
            }
        }
        return operation;
    }

    abstract int doIoCtlAsync(String strIoCntl,
                    tm_nmc_async_resultListenerInterface<? super String> callbackObj,
                    int nTimeout, tm_int32_class_j nAsyncId);
    
    public AsyncOperation ioCtlIntAsync(String strParam, AsyncListener<? super Integer> listener, long timeout) {
        AsyncOperation operation = null;
        if (checkValid()) {
            // Same flow as ioCtlAsync, but the value is parsed into an Integer, which is null when
            // it is empty or not a number.
            AsyncHandler.StringToIntHandler handler = new AsyncHandler.StringToIntHandler(listener); 
            boolean ok = check(doIoCtlAsync(strParam, handler, AsyncHandler.toInt(timeout), handler.getIdHolder()));
            if (!ok) {
                handler.release();
            }
            if (ok) {
                operation = handler.wrap();
            }
        }
        return operation;        
    }
    
    public ThumbnailInfo getBestThumbnailUri(@NonNull ThumbnailType thumbnailType, String mimeType, int maxEdgeLength, boolean useDefault) {
        ThumbnailInfo result = null;

        if (checkValid()) {
            tm_string_class_j pUri = new tm_string_class_j(null);
            tm_int32_class_j origWidth = new tm_int32_class_j(0);
            tm_int32_class_j origHeight = new tm_int32_class_j(0);
            tm_int32_class_j scaledWidth = new tm_int32_class_j(0);
            tm_int32_class_j scaledHeight = new tm_int32_class_j(0);

            // ThumbnailType's mCode is what gets passed to the native layer; the four size values
            // are filled in only on success.
            if (check(tm_nmc_common_j.getBestThumbnailUri(mContext, thumbnailType.mCode, mimeType, maxEdgeLength, useDefault, pUri, origWidth, origHeight,
                    scaledWidth, scaledHeight))) {
                result = new ThumbnailInfo(pUri.Value, origWidth.Value, origHeight.Value, scaledWidth.Value, scaledHeight.Value);
            }

        }
        return result;
    }

    /**
     * Asynchronously attempts to retrieve a thumbnail URI.
     * @param thumbnailType object type
     * @param mimeType mime type of the file.
     * @param listener the listener to be notified of success or failure after the request has completed.  Can be null.
     * @return the asynchronous operation, or null if the request could not be started.
     */
    public AsyncOperation getBestThumbnailUriAsync(@NonNull ThumbnailType thumbnailType, @NonNull String mimeType, int maxEdgeLength, boolean useDefault, AsyncListener<? super ThumbnailInfo> listener, long timeout) {
        if (!checkValid()) {
            return null;
        }
        BestThumbnailAsyncHandler handlerproxy = new BestThumbnailAsyncHandler(listener);
        // Besides mimeType, a separate argument is passed as null.
        boolean ok = check(tm_nmc_common_j.tm_nmc_get_best_thumbnail_uri_async_jni(mContext, thumbnailType.mCode, mimeType, maxEdgeLength, null, useDefault, handlerproxy, AsyncHandler.toInt(timeout), handlerproxy.getIdHolder()));
        if (!ok) {
            handlerproxy.release();
        }
        // Null means either a closed context or a native refusal; a null listener is allowed.
        return ok ? handlerproxy.wrap() : null;
    }

    static class MetadataReceiver implements tm_nmc_metadataListenerInterface {
        final Metadata mMap;
        
        MetadataReceiver(Metadata map) {
            mMap = map;
        }
        
        /**
         * Each call delivers one value for one name and index.
         */
        public boolean metadataCallback(int nCallbackState, String strName,
                                               byte[] arrValue, int nIndex) {   
            // state 1: a metadata value is being delivered
            if(1 == nCallbackState) {	                   
                try {
                    String value = new String(arrValue, "UTF-8");                 
                    // The name is interned, so repeated metadata keys share a single String
                    // instance in the map.
                    mMap.setValue(strName.intern(), nIndex, value);
                    return true;
                } catch (UnsupportedEncodingException e) {					
                    e.printStackTrace();                    
                }        
            }  
            return false;
        }			
    }
    
    private static class BestThumbnailAsyncHandler extends AsyncHandlerBase<ThumbnailInfo> implements tm_nmc_async_bestThumbnailListenerInterface {
        
        public BestThumbnailAsyncHandler(AsyncListener<? super ThumbnailInfo> listener) {
            super(listener);
        }

        /**
         * Sizes arrive as text in WIDTHxHEIGHT form rather than as integers.
         */
        public void resultCallback(int nContext, int nAsyncId, String strUri,
                String strOriginalSize, String strScaledSize, int nResult) {
            MediaControlResult result = MediaControlResult.toResult(nResult);
            ThumbnailInfo thumbnail = null;
            // A thumbnail is built whenever the URI is non-empty, whatever the result code; with
            // an empty URI the listener gets null.
            if (!TextUtils.isEmpty(strUri)) {
                int origWidth = 0;
                int origHeight = 0;
                int scaledWidth = 0;
                int scaledHeight = 0;
                if (strOriginalSize != null) {
                    try {
                        int xPosition = strOriginalSize.indexOf('x');
                        // Example: "640x480" puts 'x' at index 3, giving a width of 640 and a
                        // height of 480. A string that starts with 'x' or has no 'x' keeps both
                        // values 0.
                        if (xPosition > 0) {
                            origWidth = Integer.parseInt(strOriginalSize.substring(0, xPosition));
                            origHeight = Integer.parseInt(strOriginalSize.substring(xPosition+1));
                        }
                    } catch (Exception e) {
                        // A parse failure after the width was stored, as in "640xabc", keeps the
                        // width and leaves the height at 0.
                        Log.w("AsyncHandler", "invalid originalSize: " + strOriginalSize);
                    }
                }
                if (strScaledSize != null) {
                    try {
                        int xPosition = strScaledSize.indexOf('x');
                        if (xPosition > 0) {
                            scaledWidth = Integer.parseInt(strScaledSize.substring(0, xPosition));
                            scaledHeight = Integer.parseInt(strScaledSize.substring(xPosition+1));
                        }
                    } catch (Exception e) {
                        Log.w("AsyncHandler", "invalid scaledSize: " + strScaledSize);
                    }
                }
                // Sizes that are missing or unparsable stay 0 while the URI is still delivered.
                thumbnail = new ThumbnailInfo(strUri, origWidth, origHeight, scaledWidth, scaledHeight);
            }
            notifyResult(result, thumbnail);
        }
        
    }


    /**
     * Null input gives null rather than an empty array.
     */
    public static byte[] toNullOrUtf8Bytes(String string) {
        byte[] result = null;
        if (string != null) {
            try {
                result = string.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    
    public static class ReportingUploadStreamWrapper extends UploadStreamWrapper 
    {
        /**
         * Together with MAXIMUM_TIMES_TO_REPORT_PROGRESS, sets how often onOngoing fires.
         */
        public static final int MAXIMUM_TIMES_TO_REPORT_PROGRESS = 16;
        public static final int DEFAULT_REPORT_THRESHOLD = 5 * 1024;
        
        private Bookmark mBookmark = null;
        private int mNumBytes = 0;
        private int mReadCount = 0;
        private int threshold = 0;
        private int progressCounter = 0;
        private volatile ServerContext.UploadCallback mCallback = null;
        
        public ReportingUploadStreamWrapper(ServerContext.UploadCallback callback, 
        		InputStream stream, int numBytes) {
			super(stream);
			
			mNumBytes = numBytes;
			mCallback = callback;
			// Example: numBytes 1,600,000 gives a threshold of 100,000, so about 16 progress
			// reports. A size of 16 or less, including 0, uses 5 KiB, which also keeps the modulo
			// below from dividing by zero.
			threshold = numBytes > MAXIMUM_TIMES_TO_REPORT_PROGRESS?
					numBytes / MAXIMUM_TIMES_TO_REPORT_PROGRESS : DEFAULT_REPORT_THRESHOLD;
			
		}
        
		public int uploadCallback(byte[] arrBuff)
		{
			int number_of_bytes = -1;
			
			
			// When the callback reports an abort, onAborted is called and -1 is returned without
			// reading, which ends the transfer for the native layer.
			if(null != mCallback && mCallback.isAborted(this.mBookmark)) {
				if(null != mCallback) {
		    		Log.v(ContextBaseImpl.TAG, "Calling onAborted()");
		    		mCallback.onAborted(mBookmark);		    		
		    	}
			} else if ((null != arrBuff) && (0 <= arrBuff.length)) {
				// we have work to do
				number_of_bytes = super.uploadCallback(arrBuff);
				
				// Positive counts are data; 0 from the base class means the stream ended and -1
				// means a read failure.
				if(0 < number_of_bytes) {
					
					// onStarted fires once, before the first chunk of data is counted.
					if (0 == mReadCount && null != mCallback) {
			    		mCallback.onStarted(mBookmark);
		    		}
					
			    	mReadCount += number_of_bytes;
			    	progressCounter += number_of_bytes;
			    	
					if (progressCounter >= threshold && null != mCallback) {
			    		Log.v(ContextBaseImpl.TAG, "Calling onOngoing()");
						mCallback.onOngoing(mBookmark, mReadCount,
                                mNumBytes);
			    		// The remainder carries the overshoot forward. With a threshold of 100 and
			    		// chunks of 64, mReadCount reaches 128, onOngoing fires, and the counter
			    		// restarts at 28.
			    		progressCounter = (mReadCount % threshold); 
			    	}

					
				} else if (null != mCallback) {
					if (number_of_bytes < 0) {
						Log.v(ContextBaseImpl.TAG, "Calling onFailed()");
						mCallback.onFailed(mBookmark);
					} else {
						Log.v(ContextBaseImpl.TAG, "Calling onComplete()");
						mCallback.onComplete(mBookmark);
					}
				}
				
			} else {
				// With a null buffer, onFailed is reported and -1 is returned.
				Log.e(ContextBaseImpl.TAG, "received odd upload buffer as the buffer was " + 
						(arrBuff == null? "null" : "size: "+arrBuff.length)
							);
				if(null != mCallback) {
		    		Log.v(ContextBaseImpl.TAG, "Calling onFailed()");
					mCallback.onFailed(mBookmark);
		    	}
				number_of_bytes = -1; 
				
			}

			
			
			return number_of_bytes;
		}
		
		/**
		 * The bookmark is passed to every callback method, so it must be set before the native
		 * layer starts calling uploadCallback; until then those methods receive null.
		 */
		public void setBookmark(Bookmark mDstBookmark) {
			mBookmark = mDstBookmark;
		}
		
	}
    
    enum ReportingUploadState {
    	NOT_STARTED,
    	ONGOING,
    	COMPLETE,
    	FAILED,
    }
  

    /**
     * Class to allow an input stream to be proxied through to the native layer.
     */
    static class UploadStreamWrapper implements tm_nmc_uploadListenerInterface {

        private static final String TAG = "UploadStreamWrapper"; 
        private InputStream mStream;

        public UploadStreamWrapper(InputStream stream) {
            mStream = stream;
            if (stream == null) {
                throw new NullPointerException();
            }
        }
        
        /**
         * Returns the number of bytes placed in the buffer, 0 when the stream is already
         * exhausted, or -1 for a null buffer or a read exception.
         */
        @Override
        public int uploadCallback(byte[] arrBuff) {
            int number_of_bytes = -1;
            try {
                if (arrBuff != null) {
                    // fill the buffer until it is full or the stream ends; 0 signals the end of the stream
                    int bytes_read = 0; 
                    while (true) {
                        // Keeps reading into the remaining space, because one read can return
                        // fewer bytes than requested.
                        int bytes_read_this_time = mStream.read(arrBuff, bytes_read, arrBuff.length - bytes_read);
                        if (bytes_read_this_time <= 0) {
                            // An end of stream after some bytes were read still reports those
                            // bytes, so the end shows up as 0 on the next call.
                            if (bytes_read == 0) {
                                number_of_bytes = 0;
                            }
                            break;
                        }
                        bytes_read += bytes_read_this_time;
                        if (bytes_read >= arrBuff.length) {
                            break;
                        }
                    }
                    // Example: a buffer of 8 and a stream holding 5 bytes returns 5 on the first
                    // call and 0 on the second.
                    if (number_of_bytes != 0) {
                        number_of_bytes = bytes_read;
                    }
                } else {
                    Log.e(TAG, "Upload buffer null");
                }
            } catch (EOFException ee) {
                // An EOFException is treated as a normal end of stream, not as an error.
                number_of_bytes = 0;
            } catch (Exception e) {
                number_of_bytes = -1;
                Log.w(TAG, "Exception reading from InputStream.", e);
            }
            
            return number_of_bytes;
        }
    }

    static class DownloadStreamWrapper implements tm_nmc_downloadListenerInterface {

        private static final String TAG = "DownloadStreamWrapper";
        private OutputStream mStream;

        public DownloadStreamWrapper(OutputStream out) {
            if (out == null) {
                throw new NullPointerException();
            }
            mStream = out;
        }

        @Override
        public boolean downloadCallback(byte[] arrBuff)
        {
            boolean result = false;
            
            // process the data or EOF
            if (arrBuff == null) {
                Log.w(TAG, "null buffer received from native layer, signalling an error.");
            } else if (arrBuff.length == 0) {
                // An empty buffer marks the end of the data, and the output stream is closed here,
                // so the caller must not reuse it.
                try {
                    mStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception closing OutputStream", e);
                }
            } else {
                try {
                    // Writes the whole array, so the native layer must pass arrays sized to the
                    // valid data.
                    mStream.write(arrBuff);
                    result = true;
                } catch (Exception e) {
                    Log.w(TAG, "Exception writing to OutputStream.", e);
                }
            }
            
            return result;
        
        }
    
    }
    
    
}
