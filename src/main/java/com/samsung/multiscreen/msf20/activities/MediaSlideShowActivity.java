/*
 * Shows a full-screen gallery of the photos or videos in one local album, with a TV remote panel
 * that slides up over it. onCreate reads the media type, album id, start position and album name
 * from the intent. It loads the album list for that type, finds the selected album and fetches its
 * media, then hands all of it to a gallery fragment tagged "TabFragment". The floating button for
 * the current type locks portrait and slides the remote up, and back slides it down again. The
 * showingRemoteFragment and isAnimationInProgress flags decide how back presses, orientation and
 * the delayed fullscreen flag behave. The gallery fragment can ask the activity to rebuild it for
 * another album through clearFragmentAndCreateAgain.
 */
package com.samsung.multiscreen.msf20.activities;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.fragments.Media.MediaCastingGalleryFragmentWrapper;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.models.CustomMedia;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.ImageUtil;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.model.util.VideoUtil;

import java.util.List;

public class MediaSlideShowActivity extends BaseActivity implements MediaCastingGalleryFragmentWrapper.ClearFragment {

    /**
     * Resolved once, when the class loads. It serves as both the id and the name of the synthetic
     * all-videos album, and returnAlbumToDisplay matches it case-insensitively.
     */
    private static final String ALL_VIDEOS = ResourceUtils.getString(R.string.MAPP_SID_EDEN_ALL_VIDEOS);
    private RemoteFragment mRemoteFragment = null;
    private FloatingActionButton mFloatingActionButtonVideo;
    private FloatingActionButton mFloatingActionButtonPhoto;
    private MediaType mMediaType;
    private View remoteFragmentLayout;
    /**
     * True only while the slide-down animation of hideRemote(true) runs; onBackPressed ignores
     * every press while it is set.
     */
    private boolean isAnimationInProgress = false;
    private String selectedAlbumId;
    private ContentResolver contentResolver;
    /**
     * Stays null when selectedAlbumId matches no album, and is passed as is to the gallery
     * fragment.
     */
    private List<? extends Media> localMedia;
    private int position;
    private String albumName;
    private RelativeLayout remote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final Bundle bundle = getIntent().getExtras();
        // Any value other than IMAGE, including null, falls to the video album list below.
        mMediaType = (MediaType) bundle.getSerializable("media_type");
        selectedAlbumId = getIntent().getStringExtra("selectedAlbumId");
        contentResolver = getApplicationContext().getContentResolver();

        List<CustomMedia> bucketName;
        if (mMediaType == MediaType.IMAGE) {
            bucketName = MediaUtils.getPhotosAlbumList(contentResolver);
        } else {
            bucketName = MediaUtils.getVideosAlbumList(contentResolver);
        }
        // For videos, a synthetic album is put at index 0, built from the first entry of the
        // date-ordered video list. This lets findAlbumById match an intent that asked for
        // ALL_VIDEOS. Nothing is added when the device has no videos.
        if (mMediaType == MediaType.VIDEO && !MediaUtils.getVideosListByDate(contentResolver).isEmpty()) {
            // The "all videos" entry is built from the newest video, renamed
            Media allVideosMedia = (Media) MediaUtils.getVideosListByDate(contentResolver).get(0);
            allVideosMedia.setId(ALL_VIDEOS);
            allVideosMedia.setName(ALL_VIDEOS);
            bucketName.add(0, new CustomMedia(allVideosMedia));
        }
        // findAlbumById calls compareTo on the id, so the "selectedAlbumId" extra must be present.
        CustomMedia selectedAlbum = findAlbumById(selectedAlbumId, bucketName);
        if (selectedAlbum != null) {
            localMedia = returnAlbumToDisplay(selectedAlbum);
        }
        position = getIntent().getIntExtra("CurrentSelectedMedia", 0);
        albumName = getIntent().getStringExtra("AlbumName");

        setContentView(R.layout.activity_media_slide_show);

        mFloatingActionButtonVideo = (FloatingActionButton) findViewById(R.id.fab_remote_control_video);
        mFloatingActionButtonPhoto = (FloatingActionButton) findViewById(R.id.fab_remote_control_photo);
        mFloatingActionButtonPhoto.setOnClickListener(fabOnClickListener);
        mFloatingActionButtonVideo.setOnClickListener(fabOnClickListener);

        // Must run after the buttons are looked up above, because it sets their visibility.
        showRemoteButton();

        remoteFragmentLayout = findViewById(R.id.remote_fragment);
        remote = (RelativeLayout) remoteFragmentLayout.findViewById(R.id.rc_remote_layout);

        // Adds the gallery fragment only when none tagged "TabFragment" exists, so a restored
        // fragment is kept as it is.
        showLandscapeLayout();
    }

    @Override
    public void onBackPressed() {


        // While the remote slides down, back does nothing at all, so a second press cannot finish
        // the activity mid-animation.
        if (!isAnimationInProgress) {
            if (showingRemoteFragment) {
                hideRemote(true);
            } else {
                // The gallery fragment gets its own back handling first, then the activity's
                // default back runs.
                MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = ((MediaCastingGalleryFragmentWrapper) getSupportFragmentManager()
                        .findFragmentByTag("TabFragment"));

                if (mediaCastingGalleryFragmentWrapper != null) {
                    mediaCastingGalleryFragmentWrapper.handleBackPress();
                }
                super.onBackPressed();

            }
        }
    }

    /**
     * Shared by both floating buttons. It locks portrait before sliding the remote up without the
     * keypad.
     */
    private View.OnClickListener fabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            showRemote(false);
        }
    };

    /**
     * Only the button for the current type is shown; IMAGE and any other non-VIDEO type get the
     * photo button.
     */
    private void showRemoteButton() {
        if (mMediaType == MediaType.VIDEO) {
            mFloatingActionButtonPhoto.setVisibility(View.INVISIBLE);
            mFloatingActionButtonVideo.setVisibility(View.VISIBLE);
        } else {
            mFloatingActionButtonPhoto.setVisibility(View.VISIBLE);
            mFloatingActionButtonVideo.setVisibility(View.INVISIBLE);
        }
    }

    private void hideRemoteButton() {
        mFloatingActionButtonVideo.setVisibility(View.INVISIBLE);
        mFloatingActionButtonPhoto.setVisibility(View.INVISIBLE);
    }

    /**
     * Each call replaces the container with a fresh RemoteFragment and stores it in
     * mRemoteFragment. The isDestroyed check skips the commit once the activity is gone, and
     * commitAllowingStateLoss lets it commit after state has been saved.
     */
    private void addRemoteFragment() {
        if (!this.isDestroyed()) {
            mRemoteFragment = RemoteFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.remote_fragment, mRemoteFragment,
                    "RemoteFragment").commitAllowingStateLoss();
        }
    }


    public void showRemote(boolean showKeyPad) {
        showingRemoteFragment = true;
        hideRemoteButton();
        Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        remoteFragmentLayout.setVisibility(View.VISIBLE);
        if (remote != null) {
            remote.setVisibility(View.VISIBLE);
        }
        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setRemoteAnimationOn(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setRemoteAnimationOn(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        remoteFragmentLayout.startAnimation(slide_up);
        addRemoteFragment();

        // executePendingTransactions runs the replace queued by addRemoteFragment at once, so the
        // new fragment's view exists before rc_switch is looked up in it.
        if (showKeyPad) {
            if (mRemoteFragment != null) {
                getSupportFragmentManager().executePendingTransactions();
                Switch switchKeyPad = (Switch) mRemoteFragment.getView().findViewById(R.id.rc_switch);
                switchKeyPad.setChecked(true);
            }
        }
        remoteFragmentLayout.bringToFront();
        // Fires 50 ms before the slide-up ends; for example, a 300 ms animation time gives 250 ms.
        // If hideRemote has cleared showingRemoteFragment by then, fullscreen is not added.
        remoteFragmentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showingRemoteFragment) {
                        MediaSlideShowActivity.this.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }, getResources().getInteger(R.integer.slide_up_animation_time) - 50);
    }


    /**
     * Clears the flag and lets the remote fragment send any pending release first. With animation,
     * the buttons come back when the slide starts, and the layout is hidden and orientation
     * unlocked when it ends. Without animation, all of this happens at once.
     */
    private void hideRemote(boolean animation) {
        showingRemoteFragment = false;
        if (mRemoteFragment != null) {
            mRemoteFragment.sendReleaseIfNotSent();
        }
        Animation slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        if (animation) {
            slide_down.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isAnimationInProgress = true;
                    setRemoteAnimationOn(true);
                    showRemoteButton();

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    setRemoteAnimationOn(false);
                    remoteFragmentLayout.setVisibility(View.GONE);
                    isAnimationInProgress = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            remoteFragmentLayout.startAnimation(slide_down);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            remoteFragmentLayout.setVisibility(View.GONE);
            showRemoteButton();
        }
    }

    /**
     * IMAGE and any unexpected type read photos from the album's bucket. VIDEO reads every video
     * by date when the id equals ALL_VIDEOS, ignoring case; otherwise it reads that bucket's
     * videos by date.
     */
    private List<? extends Media> returnAlbumToDisplay(CustomMedia albumToDisplay) {

        List<? extends Media> mediaList = null;

        switch (albumToDisplay.getType()) {
            case IMAGE:
                mediaList = ImageUtil.getPhotosInBucket(contentResolver, albumToDisplay.getId());
                break;
            case VIDEO:
                if (albumToDisplay.getId().equalsIgnoreCase(ALL_VIDEOS)) {
                    mediaList = MediaUtils.getVideosListByDate(contentResolver);
                } else {
                    mediaList = VideoUtil.getVideosInBucketOrderByDate(contentResolver,
                            albumToDisplay.getId());
                }
                break;
            default:
                mediaList = ImageUtil.getPhotosInBucket(contentResolver, albumToDisplay.getId());
                break;
        }

        return mediaList;
    }

    /**
     * Linear scan that returns the first album whose id is exactly equal, case-sensitive, to
     * idStr, or null if none matches. idStr must not be null.
     */
    private CustomMedia findAlbumById(String idStr, List<CustomMedia> bucketNameList) {
        CustomMedia foundAlbum = null;
        for (int id = 0; id < bucketNameList.size(); id++) {
            if (idStr.compareTo(bucketNameList.get(id).getId()) == 0) {
                foundAlbum = bucketNameList.get(id);
                break;
            }
        }
        return foundAlbum;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reads the system auto-rotate setting, with 0 when it is unset. With auto-rotate on, the
        // orientation is locked to portrait only while the remote shows; otherwise it is always
        // portrait.
        int intRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (intRotation == 1) {
            MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = ((MediaCastingGalleryFragmentWrapper) getSupportFragmentManager()
                    .findFragmentByTag("TabFragment"));
            // Sets the listener again on every focus change, so a fragment restored without going
            // through showLandscapeLayout still calls back here. The "TabFragment" fragment must
            // already exist.
            mediaCastingGalleryFragmentWrapper.setClearFragmentListener(this);

            if (showingRemoteFragment) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else {
            MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = ((MediaCastingGalleryFragmentWrapper) getSupportFragmentManager()
                    .findFragmentByTag("TabFragment"));
            mediaCastingGalleryFragmentWrapper.setClearFragmentListener(this);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void showLandscapeLayout() {
        MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = ((MediaCastingGalleryFragmentWrapper) getSupportFragmentManager()
                .findFragmentByTag("TabFragment"));

        if (mediaCastingGalleryFragmentWrapper == null) {

            mediaCastingGalleryFragmentWrapper = MediaCastingGalleryFragmentWrapper
                    .newInstance(albumName,selectedAlbumId, position,
                            localMedia);
            mediaCastingGalleryFragmentWrapper.setClearFragmentListener(this);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,
                            mediaCastingGalleryFragmentWrapper,
                            "TabFragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Does nothing unless a gallery fragment exists. Otherwise it swaps in a new one for the given
     * album, starting at position 0.
     */
    @Override
    public void clearFragmentAndCreateAgain(String albumName, List<? extends Media> displayList,
                                            String currentAlbumId) {
        MediaCastingGalleryFragmentWrapper mediaCastingGalleryFragmentWrapper = ((MediaCastingGalleryFragmentWrapper) getSupportFragmentManager()
                .findFragmentByTag("TabFragment"));

        if (mediaCastingGalleryFragmentWrapper != null) {
            mediaCastingGalleryFragmentWrapper = MediaCastingGalleryFragmentWrapper
                    .newInstance(albumName, currentAlbumId,0, displayList);
            mediaCastingGalleryFragmentWrapper.setClearFragmentListener(this);

            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_layout,
                    mediaCastingGalleryFragmentWrapper,
                    "TabFragment")
                    .commitAllowingStateLoss();
        }
    }

}
