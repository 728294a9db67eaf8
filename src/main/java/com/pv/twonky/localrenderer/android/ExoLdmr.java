/*
 * Plays a single HTTP media resource on Android through an ExoPlayer instance and reports its
 * progress to the renderer state inherited from LocalRendererVolumeEx. setCurrentMediaItem builds
 * and prepares a media source, and play, setPaused, seek and stop only steer that prepared player.
 * ExoPlayer callbacks then turn player states, errors and video sizes into renderer status,
 * duration, size and available actions, with stateChanged notifying listeners. For DTCP items,
 * HDMI and Wi-Fi P2P broadcast receivers plus a window FLAG_SECURE check must all report a
 * protected output before playback starts, and a receiver status change stops a DTCP item that is
 * already playing. selectPreferredMediaResource picks which resource of a metadata object to play,
 * using a sorted list of rule sets.
 */
package com.pv.twonky.localrenderer.android;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.PremiumResourceSelectionListener;
import com.pv.twonky.localrenderer.android.exo.ExoLdmrObservers;
import com.pv.twonky.localrenderer.android.exo.SeekingTsExtractorWrapper;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Limited to API level 16 and above; the player, its listeners and the receivers are created per
 * instance, while the resource-selection rules are shared statically.
 */
@RequiresApi(api = 16)
public class ExoLdmr extends LocalRendererVolumeEx {

    private static final String TAG = ExoLdmr.class.getSimpleName();
    /**
     * Size values reported by onVideoSizeChanged; zero means no size is known yet, and they are
     * reset to zero for every new item so that the getters fall back to the player's video format.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private float mWidthToHeight = 0;
    private int mRotation = 0;
    /**
     * Item last handed to setCurrentMediaItem; it decides whether receiver events stop playback
     * and whether seeking is offered once the player is ready.
     */
    private MediaResource mCurrentItem;

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    public  static final boolean               ASSUME_BYTESEEK = true;




    /**
     * Shared by every instance, filled once with the DTCP rules and sorted by RuleSet's own
     * ordering; calculateScoreForResource walks it in that order and stops at the first match, so
     * the sort decides which score wins.
     */
    private static final List<ResourceSelectionUtil.RuleSet>  mRuleSets = new ArrayList<>();

    static {
        ResourceSelectionUtil.populateDtcpRules(mRuleSets);

        // sort the rule sets
        Collections.sort(mRuleSets);
    }

    /**
     * Mime types advertised in the protocol info of this renderer
     */
    private final String[] MIME_TYPES = {
            "video/mp4",
            "video/webm",
            "video/3gpp",
            "video/avc",
            "video/hevc",
            "video/x-vnd.on2.vp8",
            "video/x-vnd.on2.vp9",
            "video/mp4v-es",
            "video/mpeg2",
            "video/wvc1",
            "audio/mp4", "audio/mp4a-latm",
            "audio/webm",
            "audio/mpeg", "audio/mpeg-L1","audio/mpeg-L2",
            "audio/raw",
            "audio/g711-alaw","audio/g711-mlaw",
            "audio/ac3","audio/eac3","audio/true-hd",
            "audio/vnd.dts","audio/vnd.dts.hd", "audio/vnd.dts.hd;profile=lbr",
            "audio/vorbis",
            "audio/opus",
            "audio/3gpp","audio/amr-wb",
            "audio/flac",
            "audio/alac",
            "application/mp4",
            "application/webm",
            "application/x-mpegURL"
    };

    /**
     * The player is created and its listeners attached before the protocol info and resources are
     * published. Receivers are registered at construction, so output detection is active even
     * before the first item is set.
     */
    protected ExoLdmr( Context context , String userAgent ) {
        super( context , userAgent );

        mutableState().setStatus( RendererStatus.NO_MEDIA_PRESENT );

        // Set up the player
        TrackSelection.Factory adaptiveTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        // Video, audio and text tracks are chosen by the default selector, which uses the adaptive
        // factory fed by the shared bandwidth meter.
        TrackSelector       trackSelector           = new DefaultTrackSelector(       adaptiveTrackSelectionFactory);

        mPlayer = ExoPlayerFactory.newSimpleInstance( context , trackSelector );
        mPlayer.addListener( mListener );
        mPlayer.setVideoListener( mVideoListener );
        mPlayer.setTextOutput( textOutput );
        mutableState().setStatus( RendererStatus.NO_MEDIA_PRESENT );

        // populate the protocol info which this renderer supports
        populateProtocolInfo();

        addResources();

        registerReceivers();

    }

    // add one http-get protocol info entry per supported mime type
    private void populateProtocolInfo() {
        // Each mime type becomes one http-get entry, for example "video/mp4" gives
        // "http-get:*:video/mp4:*".
        for ( String type : MIME_TYPES ) {
            String pInfo = String.format( "http-get:*:%s:*" , type );
            protocols().add( pInfo );
        }
    }

    private void addResources() {
        resources().add( LocalRenderer.Resource.SCREEN );
        resources().add( LocalRenderer.Resource.AUDIO );
    }

    /**
     * Each setter below attaches a different kind of video output to the player; passing null
     * detaches whatever surface is currently attached.
     */
    public void setVideoSurfaceView(SurfaceView textureView) {
        if ( textureView == null) {
            mPlayer.clearVideoSurface();
        } else {
            mPlayer.setVideoSurfaceView(textureView);
        }
    }

    public void setVideoTextureView(TextureView textureView) {
        if ( textureView == null) {
            mPlayer.clearVideoSurface();
        } else {
            mPlayer.setVideoTextureView(textureView);
        }
    }

    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        if ( holder == null) {
            mPlayer.clearVideoSurface();
        } else {
            mPlayer.setVideoSurfaceHolder(holder);
        }

    }

    public void setVideoSurface(Surface surface) {
        if ( surface == null) {
            mPlayer.clearVideoSurface();
        } else {
            mPlayer.setVideoSurface( surface );
        }
    }


    /**
     * The player is released and the receivers are unregistered after the parent's teardown; the
     * instance cannot play after this.
     */
    @Override
    protected void onDestroyed() {
        super.onDestroyed();

        mPlayer.release();
        unregisterReceivers();
    }

    @Override
    public long getPositionMillis() {
        return mPlayer.getCurrentPosition();
    }

    /**
     * Created only for DTCP items and shared by the extractor and the HTTP data source of that
     * item, so seek positions pushed here reach both; null for any other item.
     */
    private SeekingTsExtractorWrapper mSeekingTsExtractorWrapper;

    /**
     * The player seek and the wrapper update are both needed for DTCP streams, where the wrapper
     * tracks the target position. The result is SUCCESS whether or not the seek later succeeds.
     */
    @Override
    public MediaControlResult seekMillis( long newPositionMs ) {
        Log.d( "ExoHttpDataSource", "seekMillis=" + newPositionMs);
        mPlayer.seekTo( newPositionMs );
        if ( mSeekingTsExtractorWrapper != null ) mSeekingTsExtractorWrapper.setSeekPositionMs( newPositionMs );
        return MediaControlResult.SUCCESS;
    }


    /**
     * Called by both receivers when output conditions change. Only a DTCP current item is
     * affected: if any check now fails, playback is stopped and the HDMI mirroring error status is
     * recorded.
     */
    private ExoLdmrObservers.ObserverStatusListener mObserverListener = new ExoLdmrObservers.ObserverStatusListener() {

        @Override
        public void statusChanged() {
            if( mCurrentItem != null && mCurrentItem.isDtcpResource() ) {
                if( !isSafe() ) {
                    mPlayer.stop();
                    mutableState().setErrorWithStatus( true, RendererErrorStatus.ERROR_HDMI_MIRRORING_DETECTED );
                }
            }
        }
    };

    private ExoLdmrObservers.HDMIBroadcastReceiver       mHDMIReceiver       = new ExoLdmrObservers.HDMIBroadcastReceiver( mObserverListener );
    private ExoLdmrObservers.WifiP2PBroadcastReceiver    mWifiP2PReceiver    = new ExoLdmrObservers.WifiP2PBroadcastReceiver( mObserverListener );

    /**
     * Registration flags keep register and unregister calls balanced, since Android throws
     * IllegalArgumentException when an unregistered receiver is unregistered.
     */
    private boolean                     mHDMIReceieverRegistered;
    private boolean                     mWifiP2PReceieverRegistered;

    /**
     * Load failures of the extractor media source are reported as a general renderer error and
     * listeners are notified at once.
     */
    private ExtractorMediaSource.EventListener myEventListener = new ExtractorMediaSource.EventListener()  {

        @Override
        public void onLoadError(IOException error) {
            Log.e(TAG, "onLoadError: was not able to load media", error );

            mutableState().setErrorWithStatus( true, RendererErrorStatus.ERROR_OCCURRED );
            stateChanged();
        }

    };

    @Override
    public MediaControlResult setCurrentMediaItem( MediaResource item) {
        Log.d( TAG, "setCurrentMediaItem()");

        mPlayer.stop();

        mutableState().setErrorWithStatus( false , RendererErrorStatus.OK );
        mutableState().setCurrentItem(item);

        if ( item != null ) {
            // We set up a media source so that the player plays it when we set it to true with setPlayWhenReady()

            String url = item.getUrl();

            // Receivers are registered again here because clearing the item unregisters them; the
            // flags make a repeat call harmless.
            if( item.isDtcpResource() ) {
                registerReceivers();
                if( !isSafe() ) {
                    mutableState().setErrorWithStatus( true , RendererErrorStatus.ERROR_OCCURRED );
                    stateChanged();
                    return MediaControlResult.ACTION_FAILED_RESPONSE;
                }

                // The resource's mime type is appended to the URL as an extra query parameter for
                // the DTCP request.
                String mime = item.get( MediaResource.RESOURCE_MIME_TYPE );
                url += "&mime=";
                url += mime;
            }

            Uri uri = Uri.parse( url );

            final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            ExtractorsFactory extractorsFactory;
            DataSource.Factory dataSourceFactory;

            if ( item.isDtcpResource() ) {
                if ( item.canSeekMillis() || item.canSeekBytes() ) {
                }
                // A fresh wrapper per DTCP item, used as the only extractor so that DTCP content
                // is always parsed through it.
                mSeekingTsExtractorWrapper = new SeekingTsExtractorWrapper( item );
                extractorsFactory = new ExtractorsFactory() {
                    @Override
                    public Extractor[] createExtractors() {
                        return new Extractor[]{ mSeekingTsExtractorWrapper };
                    }
                };
                 dataSourceFactory = new ExoHttpDataSourceFactory( Util.getUserAgent( mContext, mUserAgent ), bandwidthMeter , mSeekingTsExtractorWrapper );
            }
            else {
                // Cleared so that seek calls for a non-DTCP item do not reach the wrapper of an
                // earlier item.
                mSeekingTsExtractorWrapper = null;
                dataSourceFactory = new DefaultHttpDataSourceFactory( Util.getUserAgent( mContext, mUserAgent ), bandwidthMeter );
                extractorsFactory = new DefaultExtractorsFactory();
            }


            // The null handler argument goes with a non-null event listener; load errors arrive
            // through myEventListener.
            MediaSource videoSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, myEventListener );

            mPlayer.setTextOutput( textOutput );
            mPlayer.prepare( videoSource );

            // Size fields are zeroed only after prepare, so until the first onVideoSizeChanged the
            // getters read the player's current format.
            mCurrentItem = item;
            mVideoWidth  = 0;
            mVideoHeight = 0;
            mWidthToHeight = 0;
        } else {
            mutableState().setStatus( RendererStatus.NO_MEDIA_PRESENT );
            mCurrentItem = item;
            // Receivers are registered in the constructor. Clearing the item removes them, and
            // setting a DTCP item adds them again.
            unregisterReceivers();
        }

        return MediaControlResult.SUCCESS;
    }

    /**
     * True only when no HDMI output and no Wi-Fi P2P connection are active and the window has
     * FLAG_SECURE set. When getActivity returns null, the capture check answers true, so the item
     * is treated as not protected.
     */
    private boolean isSafe() {
        return !mHDMIReceiver.isActive() && !mWifiP2PReceiver.isActive() && !checkScreenCaptureCapability();
    }

    /**
     * Does nothing without a context; each receiver is unregistered only if its flag says it is
     * registered.
     */
    public void unregisterReceivers() {
        if( mContext == null )
            return;

        if (mHDMIReceieverRegistered) {
            Log.v(TAG, "Unregistering HDMI Receiever in reset()");
            mContext.unregisterReceiver(mHDMIReceiver);
            mHDMIReceieverRegistered = false;
        }

        if (mWifiP2PReceieverRegistered) {
            Log.v(TAG, "Unregistering WifiP2P Receiever in reset()");
            mContext.unregisterReceiver(mWifiP2PReceiver);
            mWifiP2PReceieverRegistered = false;
        }
    }

    /**
     * The HDMI receiver is registered twice, once per action filter, and both registrations share
     * one flag; unregisterReceivers removes it with a single call.
     */
    public void registerReceivers() {
        if( mContext == null )
            return;

        if (mHDMIReceieverRegistered == false) {
            Log.v(TAG, "Registering HDMI receiver in start()");
            mContext.registerReceiver(mHDMIReceiver,
                    new IntentFilter("android.intent.action.HDMI_AUDIO_PLUG"));
            mContext.registerReceiver(mHDMIReceiver,
                    new IntentFilter("android.intent.action.HDMI_PLUGGED"));
            mHDMIReceieverRegistered = true;
        }
        else
        {
            Log.v(TAG, "HDMI receiver already registered" );
        }

        if (mWifiP2PReceieverRegistered == false) {
            Log.v(TAG, "Registering WifiP2P receiver in start()");
            mContext.registerReceiver(mWifiP2PReceiver,
                    new IntentFilter("android.net.wifi.p2p.CONNECTION_STATE_CHANGE"));
            mWifiP2PReceieverRegistered = true;
        }
        else
        {
            Log.v(TAG, "WifiP2P receiver already registered" );
        }

    }

    /**
     * Checks whether the screen of the current activity may be captured.
     * @return 	false if the activity's window has FLAG_SECURE set, true otherwise.
     */
    private boolean checkScreenCaptureCapability() {
        // Starts as capturable, so a missing activity leaves the result true.
        boolean result = true;

        Activity activity = (Activity) getActivity();

        if(activity != null) {
            Window window  = activity.getWindow();
            if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                Log.v(TAG, "FLAG_SECURE is set");
                result = false;
            }
            else {
                Log.e(TAG, "FLAG_SECURE is not set");
            }
        }

        return result;
    }


    /**
     * Only records the next item in the state; nothing is prepared for it here.
     */
    @Override
    public MediaControlResult setNextMediaItem(MediaResource nextItem) {
        Log.d(TAG, "setNextMediaItem(" + nextItem + ")");
        mutableState().setNextItem( nextItem);
        return MediaControlResult.SUCCESS;
    }

    @Override
    public MediaControlResult play() {
        // Status stays TRANSITIONING until the player reports STATE_READY, where the listener
        // switches it to PLAYING.
        mutableState().setStatus( RendererStatus.TRANSITIONING );
        mPlayer.setPlayWhenReady( true );
        stateChanged();
        return MediaControlResult.SUCCESS;

    }

    @Override
    public MediaControlResult playFromTimePosition(long positionTimeMs) {
        Log.d( "ExoHttpDataSource", "playFromTimePosition=" + positionTimeMs);
        mutableState().setStatus( RendererStatus.TRANSITIONING );
        mutableState().setSize( mCurrentItem.getWidth() , mCurrentItem.getHeight() );
        stateChanged();
        mPlayer.seekTo( positionTimeMs );
        if ( mSeekingTsExtractorWrapper != null ) mSeekingTsExtractorWrapper.setSeekPositionMs( positionTimeMs );
        mPlayer.setPlayWhenReady( true );
        return MediaControlResult.SUCCESS;
    }

    @Override
    public MediaControlResult setPaused( boolean pause ) {
        // Only the play-when-ready flag changes; the READY callback then reports PLAYING or
        // PAUSED_PLAYBACK.
        mPlayer.setPlayWhenReady( !pause );
        return MediaControlResult.SUCCESS;
    }

    @Override
    public MediaControlResult stop() {
        // Rewinding to zero after stop means a later play starts from the beginning; seek is
        // disabled until the next READY state.
        mPlayer.stop();
        mPlayer.seekTo(0);
        mutableState().setStatus( RendererStatus.STOPPED );
        mutableState().updateAvailableActions( false , false );
        stateChanged();

        return MediaControlResult.SUCCESS;
    }



    /**
     * Width and height are swapped when the format is rotated by 90 or 270 degrees, e.g. a
     * 1920x1080 format with rotation 90 gives height 1920 and width 1080; with no format known,
     * both return 0.
     */
    public int getVideoHeight() {
        if ( mVideoHeight > 0 ) return mVideoHeight;

        Format videoFormat  = mPlayer.getVideoFormat();
        return videoFormat != null ? ( videoFormat.rotationDegrees == 90 || videoFormat.rotationDegrees == 270 ? videoFormat.width : videoFormat.height ) : 0;
    }

    public int getVideoWidth() {
        if ( mVideoWidth > 0 ) return mVideoWidth;

        Format videoFormat  = mPlayer.getVideoFormat();
        return videoFormat != null ? ( videoFormat.rotationDegrees == 90 || videoFormat.rotationDegrees == 270 ? videoFormat.height : videoFormat.width ) : 0;
    }

    /**
     * Returns the pixel aspect ratio, not the frame ratio, falling back to 1 when no format is
     * known.
     */
    public float getVideoWidthToHeight() {
        if ( mWidthToHeight > 0 ) return mWidthToHeight;

        Format videoFormat  = mPlayer.getVideoFormat();
        return videoFormat != null ? videoFormat.pixelWidthHeightRatio : 1;
    }

    private final SimpleExoPlayer    mPlayer;
    /**
     * Translates player events into renderer state; each branch that changes status calls
     * stateChanged so listeners see the update.
     */
    private final ExoPlayer.EventListener     mListener        = new ExoPlayer.EventListener() {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
            Log.d( TAG, "onTimelineChanged()" );

            // Seeking is offered only once the timeline has at least one period.
            mutableState().updateAvailableActions( !timeline.isEmpty(), false );

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d( TAG, "onTracksChanged()" );
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d( TAG, "onLoadingChanged()" + isLoading );

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d( TAG, "onPlayerStateChanged() playWhenReady=" + playWhenReady + " playbackState=" + playbackState);

            switch ( playbackState ) {
                // At the end of media the player is stopped and rewound, so the item can be played
                // again from the start.
                case ExoPlayer.STATE_ENDED: {
                    mPlayer.stop();

                    mPlayer.seekTo( 0 );

                    mutableState().setStatus( RendererStatus.STOPPED );

                    stateChanged();
                    break;
                }

                case ExoPlayer.STATE_READY: {
                    long duration = mPlayer.getDuration();
                    // Live or unknown durations come back as C.TIME_UNSET and are reported as 0.
                    mutableState().setDuration( duration == C.TIME_UNSET ? 0 : duration );

                    mutableState().setStatus( playWhenReady ? RendererStatus.PLAYING : RendererStatus.PAUSED_PLAYBACK );

                    // Seeking is enabled whenever a current item exists, whatever its seek
                    // capabilities say.
                    boolean seekable = false;
                    if ( mCurrentItem != null ) {
                        if ( mCurrentItem.canSeekMillis() || mCurrentItem.canSeekBytes() ) {
                        }
                        seekable = true;
                    }
                    mutableState().updateAvailableActions( seekable , false );

                    stateChanged();
                    break;
                }

                case ExoPlayer.STATE_IDLE: {
                    long duration = mPlayer.getDuration();
                    mutableState().setDuration( duration == C.TIME_UNSET ? 0 : duration );

                    mutableState().setStatus( RendererStatus.STOPPED );

                    mutableState().updateAvailableActions( false , false );

                    stateChanged();
                    break;
                }

                // Buffering leaves the status unchanged, e.g. TRANSITIONING set by play stays
                // until READY.
                case ExoPlayer.STATE_BUFFERING: {
                    break;
                }
            }
        }


        /**
         * Some error occurred in the renderer (video player).
         *
         * @param error The error.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d( TAG, "onPlayerError() " + error.type );

            // Each error type keeps its cause in a different accessor, so the matching one is
            // chosen for the log message.
            switch ( error.type ) {

                case ExoPlaybackException.TYPE_SOURCE : {
                    Log.d(  TAG, "onPlayerError() message " + error.getSourceException().getMessage() );
                    break;

                }

                case ExoPlaybackException.TYPE_RENDERER : {
                    Log.d( TAG, "onPlayerError() message " + error.getRendererException().getMessage() );
                    break;

                }

                case ExoPlaybackException.TYPE_UNEXPECTED: {
                    Log.d( TAG, "onPlayerError() message " + error.getUnexpectedException().getMessage() );
                    break;
                }
            }

            // Whatever the error type, playback is stopped, rewound and reported as
            // ERROR_OCCURRED.
            mPlayer.stop();

            mPlayer.seekTo( 0 );

            mutableState().setErrorWithStatus( true, RendererErrorStatus.ERROR_OCCURRED );

            stateChanged();

        }

        @Override
        public void onPositionDiscontinuity() {
            Log.d( TAG, "onPositionDiscontinuity()" );
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d( TAG, "onPlaybackParametersChanged()" );
        }


    };

    private final SimpleExoPlayer.VideoListener mVideoListener   = new SimpleExoPlayer.VideoListener()  {


        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            Log.d( TAG, "onVideoSizeChanged width=" + width + " height=" + height + "  unappliedRotationDegrees=" + unappliedRotationDegrees + " pixelWidthHeightRatio=" + pixelWidthHeightRatio);

            mVideoHeight   = height;
            mVideoWidth    = width;
            mRotation      = unappliedRotationDegrees;
            mWidthToHeight = pixelWidthHeightRatio;

            mutableState().setSize( width , height );
            stateChanged();
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.d( TAG, "onRenderedFirstFrame()" );
        }

    };

    /**
     * Subtitle cues are only logged; nothing is drawn.
     */
    private TextRenderer.Output textOutput = new TextRenderer.Output() {
        @Override
        public void onCues(List<Cue> cues) {
            for ( Cue cue: cues ) {
                Log.d( TAG, "onCues() " + cue.text );
            }
        }
    };

    /**
     * A selector that passes "und" as both the preferred text and audio language when choosing a
     * text track, ignoring the preferences it is given.
     */
    private class MyTrackSelector extends DefaultTrackSelector {

        public MyTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
            super( adaptiveVideoTrackSelectionFactory);
        }

        @Override
        protected TrackSelection selectTextTrack(TrackGroupArray groups, int[][] formatSupport, String preferredTextLanguage, String preferredAudioLanguage, boolean mobileQuality) {
            return super.selectTextTrack(groups, formatSupport, "und", "und", mobileQuality);
        }
    }

    @Override
    protected MediaResource selectPreferredMediaResource(MediaObjectMetadata mediaObjectMetaData) {
        Log.v( TAG , "selectPreferredMediaResource()");


        MediaResource result = null;

        if ( mediaObjectMetaData == null ) return result;

        MediaType mediaType = mediaObjectMetaData.getMediaType();
        List<MediaResource> selectableResources = new ArrayList<MediaResource>();
        for( MediaResource resource : mediaObjectMetaData.getResources().values() ) {
            if ( mediaType == resource.getMediaType() ) {
                selectableResources.add( resource );
            }
        }

        // the application may select a different resource on its own
        PremiumResourceSelectionListener listener = getResourceSelectionListener();
        if ( listener != null ) {
            result = listener.onSelectResource( selectableResources );
        }

        if ( result == null ) {
            // Starting at 0 means the first resource always wins on the default score of 2.
            // Example: A scores 2, B scores 50, C scores 120; A, then B, then C are chosen and the
            // loop ends at C because 120 reaches 100.
            int maxScore = 0;
            for ( MediaResource p : selectableResources ) {
                int score = calculateScoreForResource( p );
                if( score > maxScore ) {
                    maxScore = score;
                    result = p;
                }

                if ( maxScore >= 100 ) break;
            }
            // A best score of 2 means no rule matched, so the metadata's direct media item is
            // preferred when it exists.
            if ( maxScore == 2 ) {
                // no rule matched: fall back to the direct media item if there is one
                if ( mediaObjectMetaData.getDirectMediaItem() != null ) {
                    result = mediaObjectMetaData.getDirectMediaItem();
                }
            }
        }

        Log.v( TAG , "selectPreferredMediaResource() returning " + ( result != null ? result.getUrl() : null ));

        return result;
    }

    /**
     * Resources matching no rule set get the default score of 2, which
     * selectPreferredMediaResource reads as "no rule matched".
     */
    private int calculateScoreForResource( MediaResource resource ) {
        int result = 2;

        // the first matching rule set determines the score
        for ( ResourceSelectionUtil.RuleSet ruleSet : mRuleSets ) {
            if ( ruleSet.match( resource ) ) {
                result = ruleSet.getScore();
                break;
            }
        }
        return result;
    }
}
