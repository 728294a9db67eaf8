package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.widget.ImageSwitcher;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.metadata.RendererMetadata;
import com.pv.util.Log;

import java.util.Map;

/**
 * The ImageRenderer controls a local ImageView in this device. In most cases it corresponds to a simple image slideshow,
 * displaying the images one by one.
 */
class ImageRenderer extends LocalRenderer implements ImageViewManager.DownloadListener
{
    private final static String TAG = ImageRenderer.class.getSimpleName();
    
    // maximum pixel resolution that the renderer can support
    private final static Point FULL_HD = new Point(1920, 1080);
    
    // the target state for the ImageRenderer. Like videos, it can be different from the actual state.
    private RendererStatus mDesiredStatus = RendererStatus.STOPPED;
    
    // the handler able to load images asynchronously into an ImageView
    private ImageViewManager mImageManager = null;
    
    public ImageRenderer(Context context, Display display, String userAgent)
    {
        super(context, userAgent);
        // might be overwritten on setImageSwitcher()
        mImageManager = new ImageViewManager(context, null, display);
        // Registering as the listener routes every download result into onImageDownloaded and
        // onImageLoadFailure.
        mImageManager.addDownloadListener(this);
        
        resources().add(Resource.SCREEN);

        // The DLNA JPEG_SM profile is listed next to the generic image/jpeg entry.
        protocols().add("http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_SM");
        protocols().add("http-get:*:image/x-ms-bmp:*");
        protocols().add("http-get:*:image/bmp:*");
        protocols().add("http-get:*:image/png:*");
        protocols().add("http-get:*:image/jpeg:*");
        protocols().add("http-get:*:image/gif:*");
    }
    
    /**
     * Set the image switcher to show the images in
     */
    public void setImageSwitcher(ImageSwitcher imageSwitcher)
    {
        Log.v(TAG, "setImageSwitcher()");
        mImageManager.setImageSwitcher(imageSwitcher);
        
        // if the current item is being played or paused, show it in the new image switcher
        final MediaResource currentItem = mutableState().getCurrentItem();
        final RendererStatus status = mutableState().getStatus();
        // Only re-shows the image when it is playing or paused. A stopped renderer leaves the new
        // switcher empty.
        if (currentItem != null && canPlay(currentItem))
        {
            if (status == RendererStatus.PLAYING || status == RendererStatus.PAUSED_PLAYBACK)
            {
                // A cache miss triggers a new download, and the image appears through
                // onImageDownloaded.
                if (! mImageManager.showCacheImage(currentItem.getUrl()))
                {
                    Log.v(TAG, "image was not in cache, reloading the image");
                    mImageManager.prepare(currentItem.getUrl());
                }
                else
                {
                    Log.i(TAG, "showing current image url)");
                }
            }
            else
            {
                Log.v(TAG, "image switcher was set, but no need to update the image");
            }
        }
    }

    @Override
    protected MediaResource selectPreferredMediaResource(MediaObjectMetadata objectMetadata)
    {
        MediaResource bestRes = null;
        final RendererMetadata metadata = properties();
        final String dmrPropProxyMaxResolution = metadata.get("DmrPropMaxResolution");
        
        // Fallback target resolution when the renderer properties give none.
        final Point maxRes = FULL_HD;

        final int rwidth = MediaResource.parseWidth(dmrPropProxyMaxResolution);
        final int rheight = MediaResource.parseHeight(dmrPropProxyMaxResolution);
        // A missing or unparsable DmrPropMaxResolution gives 0 or less, so the target falls back
        // to FULL_HD. Each axis falls back on its own.
        final int width = (rwidth > 0 ? rwidth : maxRes.x);
        final int height = (rheight > 0 ? rheight : maxRes.y);
        
        final Map<String, MediaResource> resources = objectMetadata.getResources();
        if (resources != null)
        {
            // find the resource with the closest resolution
            final int numCandidates = resources.size();
            double[] dist = new double[numCandidates];
            int idx = 0;
            // store the distances between all image candidates and the maximum resolution our HW renderer can support
            // store an invalid (MAX double) distance for non-image resources
            boolean aRendererImageCandidate = false;
            for (MediaResource curRes : resources.values())
            {
                if (canPlay(curRes))
                {
                    final int cwidth = curRes.getWidth();
                    final int cheight = curRes.getHeight();                
                    // Euclidean distance between the candidate size and the target size. With a
                    // target of 1920x1080 and a 1280x720 candidate: sqrt(640^2 + 360^2) =
                    // sqrt(539200), about 734.3. An exact match scores 0.
                    dist[idx] = Math.sqrt(Math.pow(width - cwidth, 2) + Math.pow(height - cheight, 2));
                    aRendererImageCandidate = true;
                }
                else
                {
                    // MAX_VALUE ensures a resource this renderer cannot play is never picked while
                    // any playable candidate exists.
                    dist[idx] = Double.MAX_VALUE;
                }
                ++idx;
            }
            // The result stays null when resources is null or empty, or when no resource is
            // playable.
            if (aRendererImageCandidate)
            {
                // find position of closest resolution available
                idx = minIndex(dist, numCandidates);
                // The index is valid only because values() is iterated in the same order here as
                // in the loop that filled dist. The map must not change between the two passes.
                bestRes = (MediaResource)resources.values().toArray()[idx];
            }
        }
        return bestRes;
    }

    private static int minIndex(double[] array, int size)
    {
        int minIdx = 0;
        // Reads array[0] unconditionally, so size must be at least 1. Because the comparison is
        // strict, the first of several equal minimums wins.
        double min = array[0];
        for (int i = 1; i < size; i++)
        {
            if (min > array[i])
            {
                min = array[i];
                minIdx = i;
            }
        }
        return minIdx;
    }

    @Override
    public long getPositionMillis()
    {
        // images don't have a play position
        return 0;
    }

    @Override
    public MediaControlResult seekMillis(long newPositionMillis)
    {
        // seek not supported
        return MediaControlResult.FAILED;
    }

    @Override
    public synchronized MediaControlResult setCurrentMediaItem(MediaResource newItem)
    {
        Log.d(TAG, "setCurrentMediaItem(" + newItem + ")");
        mutableState().setCurrentItem(newItem);
        
        final String mediaUrl = (newItem != null ? newItem.getUrl() : null);        
        return processCurrentMediaItem(newItem, mediaUrl);
    }

    @Override
    public MediaControlResult setNextMediaItem(MediaResource newItem)
    {
        Log.d(TAG, "setNextMediaItem()");
        // True whenever the next item is replaced by a different one, including null to set and
        // set to null.
        final boolean        nextWasCleared = newItem != mutableState().getNextItem();
        mutableState().setNextItem( newItem );
        if (nextWasCleared)
        {
            // load next item in cache
            if (newItem != null)
                mImageManager.prepare(newItem.getUrl());
            stateChanged();
        }
        
        return MediaControlResult.SUCCESS;
    }

    @Override
    public MediaControlResult play()
    {
        Log.d(TAG, "play()");
        MediaControlResult result = MediaControlResult.FAILED;
        if (mutableState().getCurrentItem() == null)
        {
            Log.e(TAG, "no current item");
            result = MediaControlResult.INVALID_PARAM;
        }
        else
        {
            final MediaResource  currentItem = mutableState().getCurrentItem();
            String               url         = null;

            if (currentItem != null)
                url = currentItem.getUrl();
            
            // The desired status is set before loading starts, so onImageDownloaded knows the
            // image must be shown. If the image is not cached, the status stays TRANSITIONING
            // until the download callback moves it to PLAYING.
            mDesiredStatus = RendererStatus.PLAYING;
            notifyChanged(RendererStatus.TRANSITIONING, false);
            
            boolean imageWasShown = mImageManager.showCacheImage(url);
            if (!imageWasShown)
            {
            	mImageManager.prepare(url);
            }
            else
            {
            	// A cached image is shown synchronously, so PLAYING can be reported at once.
            	notifyChanged(RendererStatus.PLAYING, false);
            }
            
            result = MediaControlResult.SUCCESS;
        }
        return result;
    }

    @Override
    public MediaControlResult setPaused(boolean desiredPause)
    {
        MediaControlResult result = null;
        Log.d(TAG, "setPaused(" + desiredPause + ")");

        if (!desiredPause)
        {
            result = play();
        }
        else if (mutableState().getCurrentItem() == null)
        {
            Log.e(TAG, "no current item");
            result = MediaControlResult.INVALID_PARAM;
        }
        else if (mutableState().hasError())
        {
            Log.e(TAG, "cannot pause while in error state");
            result = MediaControlResult.FAILED;
        }
        else
        {
            // Only a PLAYING target becomes PAUSED_PLAYBACK. Any other target, such as STOPPED, is
            // kept, even though PAUSED_PLAYBACK is reported.
            if (mDesiredStatus == RendererStatus.PLAYING)
            {
                mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
            }
            notifyChanged(RendererStatus.PAUSED_PLAYBACK, false);
            result = MediaControlResult.SUCCESS;
        }
        return result;
    }
    
    @Override
    public MediaControlResult stop()
    {
        Log.d(TAG, "stop()");
        // stop == set current item to null
        return processCurrentMediaItem(null, null);
    }
    
    @Override
    public MediaControlResult setVolume(int newVolumePercent)
    {
        // images don't support volume
        return MediaControlResult.FAILED;
    }
    
    @Override
    public MediaControlResult setMuted(boolean muted)
    {
        // mute not supported for images
        return MediaControlResult.FAILED;
    }
    
    /**
     * Starts loading the new item into the image manager. If playback is desired, the item is played as soon as
     * possible, otherwise the renderer goes to STOPPED. A null url stops the renderer.
     */
    private synchronized MediaControlResult processCurrentMediaItem(MediaResource itemToSet, String mediaUrl)
    {
        Log.v(TAG, "processCurrentMediaItem()");
        MediaControlResult result = MediaControlResult.FAILED;
        try
        {
            // A null url covers both stop() and setCurrentMediaItem(null). Both end in STOPPED
            // without touching the image manager.
            if (mediaUrl == null)
            {
                // go to STOPPED
                mDesiredStatus = RendererStatus.STOPPED;
                notifyChanged(mDesiredStatus, false);
            }
            else
            {
                Log.d(TAG, "setDataSource(" + mediaUrl + ")");
                boolean    aMustPlay = false;
                RendererStatus  aNewState = RendererStatus.STOPPED;
                
                // A renderer that is playing, paused or transitioning keeps going with the new
                // item. play() resets the target to PLAYING, so a paused renderer resumes when the
                // item changes.
                if (mDesiredStatus == RendererStatus.PAUSED_PLAYBACK ||
                    mDesiredStatus == RendererStatus.PLAYING         ||
                    mDesiredStatus == RendererStatus.TRANSITIONING)
                {
                    aMustPlay = true;                    
                }

                if (aMustPlay)
                {
                    Log.v(TAG, "starting to play the item as soon as possible");
                    play();
                }
                else
                {
                    // the desired state is set to stopped
                    mDesiredStatus = RendererStatus.STOPPED;
                    
                    // preload the current item
                    mImageManager.prepare(mediaUrl);

                    aNewState = RendererStatus.STOPPED;
                    notifyChanged(aNewState, false);
                    Log.v(TAG, "current media item set");
                }
            }
            result = MediaControlResult.SUCCESS;
        }
        catch (Exception e)
        {
            Log.e(TAG, "error setting data source", e);
            result = MediaControlResult.FAILED;
        }
        return result;
    }

    /**
     * Updates the transport state and notifies about the change.
     */
    private synchronized void notifyChanged(RendererStatus newStatus, boolean error)
    {
        final RendererErrorStatus aNewError = 
                error ? RendererErrorStatus.ERROR_OCCURRED : RendererErrorStatus.OK;

        // Status and error are written before the actions are updated and listeners are notified,
        // so subscribers never see a half-updated state. Passing error=false clears any earlier
        // error.
        mutableState().setStatus(newStatus);
        mutableState().setErrorWithStatus(error, aNewError );
        updateAvailableActions();  //keep this up to date for subscribers
         
        stateChanged();
    }

    /**
     * Update available actions. No next/previous actions are offered for images.
     */
    private void updateAvailableActions()
    {
        mutableState().updateAvailableActions( false, false );
    }

    @Override
    public void onImageDownloaded(String url, Bitmap imgBitmap)
    {
        Log.d(TAG, "onImageDownloaded()");

        if (url == null)
        {
            Log.w(TAG, "cannot process downloaded image as url was null");
        }
        else
        {
            final MediaResource        curItem = mutableState().getCurrentItem();
            final MediaResource        nexItem = mutableState().getNextItem();
            String              curUrl = null;
            String              nexUrl = null;
            
            if (curItem != null)
                curUrl = curItem.getUrl();
            if (nexItem != null)
                nexUrl = nexItem.getUrl();
           
            // check if it is the current image
            if (url.equals(curUrl))
            {
                // check if image must be set or just cached
                if (mDesiredStatus == RendererStatus.PLAYING || 
                    mDesiredStatus == RendererStatus.PAUSED_PLAYBACK)
                {
                    // set this image to the ImageView
                    mImageManager.show(imgBitmap);
                    // The target state, PLAYING or PAUSED_PLAYBACK, is reported.
                    notifyChanged(mDesiredStatus, false);
                }
                else
                {
                    // the target state is not playing, image is not shown, just cached
                    Log.v(TAG, "caching image as target state is not playable: " + mDesiredStatus);
                    mImageManager.cacheImage(url, imgBitmap);
                }
            }
            
            // check if it is the next image
            else if (url.equals(nexUrl))
            {
                // cache the image
                mImageManager.cacheImage(url, imgBitmap);
            }
            
            // unknown image
            else
            {
                // An image that is neither the current nor the next item is dropped, not cached.
                Log.w(TAG, "ignoring unknown image: " + url);
            }
        }
    }
    
    @Override
    public void onImageLoadFailure(String url, ImageViewManager.ImageLoadFailure code)
    {
        Log.v(TAG, "onImageLoadFailure: " + url);
        final MediaResource      curItem = mutableState().getCurrentItem();
        String            curUrl = null;
        if (curItem != null)
            curUrl = curItem.getUrl();
        
        // a failure for the current item should set the renderer to error
        if (url.equals(curUrl))
        {
            // An error state makes setPaused(true) fail until a new play or item clears it through
            // notifyChanged(..., false).
            mDesiredStatus = RendererStatus.STOPPED;
            notifyChanged(mDesiredStatus, true);
        }
        // failures in the next image are ignored
    }

    
    /**
     * Get Image connection timeout
     * @return timeout, or -1 if there is no image manager
     */
    public int getConnectionTimeout(){
    	// Returns -1 only when no image manager exists.
    	return mImageManager != null ? mImageManager.getConnectionTimeout() : -1;
    }
    
    /**
     * Set Image connection timeout.
     * @param timeout the connection timeout
     */
    public void setConnectionTimeout(int timeout){
    	if (mImageManager != null) {
    		mImageManager.setConnectionTimeout(timeout);
    	}
    }
}
