/*
 * Shows the tracks of one music grouping in a RecyclerView, adding extra rows that depend on the
 * sort category. Albums and playlists get a cover row and a play-all row above the tracks. Artists
 * and genres get only a play-all row. Any other category shows the tracks alone, and every list
 * ends in a spacer footer. getItemCount, getItemViewType and onBindViewHolder must agree on these
 * header offsets, because binding subtracts the header count to reach the track index. A tap on a
 * track or on play-all hands the list, id, name and category to the shared playlist singleton
 * before playback starts. A single spinner row, a three-second dismiss runnable and a click lock
 * flag are shared by binding, track taps and that runnable.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.activities.PlayAllMusicActivity;
import com.samsung.multiscreen.msf20.fragments.Media.MediaPlayAllMusicFragment;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = MusicListAdapter.class.getName();

    /**
     * Tracks shown as rows, in the order playback uses, since clicks pass this same list to the
     * playlist and look up the tapped track's index in it. It must be non-null, because the
     * constructor reads its size at once.
     */
    private List<Music> mMusicList;
    private Context mContext;
    /**
     * Id of the grouping, passed to the playlist on every click and sent as the ID extra when
     * playing all of a genre or playlist.
     */
    private String mID;
    /**
     * Name of the grouping, used alongside mID in the same two places.
     */
    private String mName;

    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders; they only need to be distinct from one another.
     */
    private static final int VIEW_TYPE_MUSIC_ALBUM_PLAYLIST = 2;
    private static final int VIEW_TYPE_MUSIC_ARTIST_GENRE = 3;
    private static final int VIEW_TYPE_FOOTER = 4;
    private static final int VIEW_TYPE_COVER = 0;
    private static final int VIEW_TYPE_TEXT = 1;

    /**
     * ARGB color applied with PorterDuff MULTIPLY to the indeterminate drawable of the loading
     * spinner.
     */
    private static final int LOADING_PROGRESS_BAR_COLOR = 0xff2eb0c8;

    /**
     * Milliseconds the loading spinner stays visible, and track clicks stay locked, before
     * mDismissProgressBarRunnable runs.
     */
    private static final int LOADING_PROGRESS_BAR_TIMEOUT = 3000;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter, so
     * the dismiss runnable runs on that thread.
     */
    private Handler mLoadingProgressBarHandler = new Handler();

    /**
     * The one row whose loading spinner is currently shown. The next click hides it before showing
     * its own spinner, and the dismiss runnable hides it when the timer ends.
     */
    private MusicViewHolder mLastItemClickHolder;

    /**
     * Pixel height of the empty footer row, resolved once when the class loads.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    /**
     * Pixel edge of the square cover row and of a single cover image; the dimension resource is
     * chosen by CompatibilityUtils.isPhone().
     */
    private static final int DIMEN_MUSIC_COVER_SINGLE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
            R.dimen.dimen_320dp_w :
            R.dimen.dimen_760dp_w);
    /**
     * Pixel size used to decode each image cell of the playlist mosaic, again chosen by form
     * factor.
     */
    private static final int DIMEN_MUSIC_COVER_MULTIPLE = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ?
            R.dimen.dimen_160dp_w :
            R.dimen.dimen_380dp_w);

    /**
     * Shared playlist that both click paths fill before playback begins.
     */
    private MultiMediaPlaylist mMultiMediaPlaylist;

    private MusicSortCategory mCategory;

    /**
     * Albums keyed by album id, read once from the content resolver in the constructor. Their art
     * paths are the only source of cover and thumbnail images here.
     */
    private Map<String, Album> mAlbums;

    /**
     * Click lock: set on a track tap and cleared only by mDismissProgressBarRunnable, so further
     * track taps do nothing for about three seconds.
     */
    private boolean mDoNotProcessClick = false;

    /**
     * The context must be an Activity, because it is cast for the playlist singleton. The play-all
     * path also casts it to MusicListActivity.
     */
    public MusicListAdapter(Context context, List<Music> list, MusicSortCategory category , String ID , String name) {
        Log.d(TAG, "music list size " + list.size());
        mID = ID;
        mName = name;
        mContext = context;
        mMusicList = list;
        mCategory = category;
        // Built once here, so album art added later is not seen until a new adapter is made.
        mAlbums = MusicUtil.getMapWithMusicAlbums(mContext.getContentResolver());
        mMultiMediaPlaylist = MultiMediaPlaylist.getInstance((Activity) mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Stays null only for a view type that getItemViewType never returns.
        RecyclerView.ViewHolder viewHolder = null;
        View view;

        switch (viewType) {
            case VIEW_TYPE_MUSIC_ALBUM_PLAYLIST:
                view = inflater.inflate(R.layout.music_list_item, parent, false);
                viewHolder = new MusicViewHolder(view);
                break;
            case VIEW_TYPE_MUSIC_ARTIST_GENRE:
                view = inflater.inflate(R.layout.music_artist_genre_list_item, parent, false);
                viewHolder = new MusicViewHolder(view);
                break;
            case VIEW_TYPE_FOOTER:
                // The footer is a bare View, so the MusicViewHolder lookups find none of its ids
                // and all its fields stay null. onBindViewHolder has no footer case, so those
                // fields are never used.
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DIMEN_FOOTER));
                viewHolder = new MusicViewHolder(view);
                break;
            case VIEW_TYPE_COVER:
                view = inflater.inflate(R.layout.music_list_cover, parent, false);
                // Forces the cover row square at the single-cover size, whatever size the inflated
                // layout set.
                view.getLayoutParams().width = DIMEN_MUSIC_COVER_SINGLE;
                view.getLayoutParams().height = DIMEN_MUSIC_COVER_SINGLE;
                viewHolder = new CoverViewHolder(view);
                break;
            case VIEW_TYPE_TEXT:
                view = inflater.inflate(R.layout.music_list_play_all, parent, false);
                viewHolder = new TextViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Log.d(TAG, "onBindViewHolder : Position : " + position);
        switch (viewHolder.getItemViewType()) {
            case VIEW_TYPE_MUSIC_ALBUM_PLAYLIST:
                // Only albums and playlists have two header rows; other categories reaching this
                // case have none. For example, in a 5-track album, position 2 shows track 0 and
                // position 6 shows track 4.
                final Music music = mMusicList.get((mCategory == MusicSortCategory.ALBUMS
                        || mCategory == MusicSortCategory.PLAYLISTS) ? position - 2 : position);
                ((MusicViewHolder) viewHolder).title.setText(music.getTitle());
                ((MusicViewHolder) viewHolder).artist.setText(music.getArtist());
                // The duration string holds milliseconds; a null shows 00:00, while a non-numeric
                // string would make Long.parseLong throw.
                if(music.getDuration() != null)
                    ((MusicViewHolder) viewHolder).duration.setText(Util.millisIntoMusicDuration(Long.parseLong(music.getDuration())));
                else
                    ((MusicViewHolder) viewHolder).duration.setText("00:00");

                // Shows the spinner again on the row the TV is starting to render next, so it
                // survives recycling and rebinding.
                if (isShowProgressBar(music)) {
                    ((MusicViewHolder) viewHolder).loadingProgressBar.setVisibility(View.VISIBLE);
                    ((MusicViewHolder) viewHolder).loadingProgressBar.getIndeterminateDrawable()
                            .setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
                    // Rebinding restarts the three-second timer, so the spinner hides three
                    // seconds after the most recent bind or click.
                    mLastItemClickHolder = ((MusicViewHolder) viewHolder);
                    mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                    mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
                } else
                    ((MusicViewHolder) viewHolder).loadingProgressBar.setVisibility(View.GONE);
                ((MusicViewHolder) viewHolder).item.setOnClickListener(new OnClickListener((MusicViewHolder) viewHolder , music));

                break;
            case VIEW_TYPE_MUSIC_ARTIST_GENRE:
                // Artist and genre lists have one header row, so position 1 maps to track 0.
                final Music item = mMusicList.get(position - 1);
                ImageView mImgThumb = ((MusicViewHolder) viewHolder).thumb;
                Album album = mAlbums.get(item.getAlbumId());
                // Cancels any Glide load still pending for this recycled view, then sets the
                // placeholder so earlier art cannot show through.
                Glide.clear(mImgThumb);
                mImgThumb.setImageResource(R.drawable.music_1_1_list);

                // Art is loaded only when the album is known and its art path is non-empty;
                // otherwise the placeholder stays.
                if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                    // The memory cache is skipped, and the same placeholder is shown if the file
                    // cannot be loaded.
                    Glide
                            .with(mContext)
                            .load(new File(album.getArt()))
                            .skipMemoryCache(true)
                            .centerCrop()
                            .error(R.drawable.music_1_1_list)
                            .into(mImgThumb);
                }

                ((MusicViewHolder) viewHolder).title.setText(item.getTitle());
                ((MusicViewHolder) viewHolder).artist.setText(item.getArtist());
                ((MusicViewHolder) viewHolder).item.setOnClickListener(new OnClickListener((MusicViewHolder) viewHolder, item));

                if (isShowProgressBar(item)) {
                    ((MusicViewHolder) viewHolder).loadingProgressBar.setVisibility(View.VISIBLE);
                    ((MusicViewHolder) viewHolder).loadingProgressBar.getIndeterminateDrawable()
                            .setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
                    mLastItemClickHolder = ((MusicViewHolder) viewHolder);
                    mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                    mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
                } else
                    ((MusicViewHolder) viewHolder).loadingProgressBar.setVisibility(View.GONE);


                break;
            case VIEW_TYPE_COVER:
                // With an empty list the cover row is left as inflated and only a warning is
                // logged.
                if(mMusicList.size() > 0) {
                    if (mCategory == MusicSortCategory.ALBUMS) {
                        ImageView mImgPlaylist = ((CoverViewHolder) viewHolder).singleImage;
                        ((CoverViewHolder) viewHolder).fourImagesLayout.setVisibility(View.INVISIBLE);
                        // The cover row is at position 0, so this reads the first track and shows
                        // its album's art.
                        Album album1 = mAlbums.get(mMusicList.get(position).getAlbumId());
                        mImgPlaylist.setImageResource(R.drawable.music_1_1_half);

                        if (album1 != null && album1.getArt() != null && !album1.getArt().isEmpty()) {
                            Glide
                                    .with(mContext)
                                    .load(new File(album1.getArt()))
                                    .skipMemoryCache(true)
                                    .centerCrop()
                                    .error(R.drawable.music_1_1_half)
                                    .into(mImgPlaylist);
                        }
                    } else if (mCategory == MusicSortCategory.PLAYLISTS)
                        getCoverPhoto(((CoverViewHolder) viewHolder));
                } else
                Log.w(TAG, "mMusicList size = 0");
                break;
            case VIEW_TYPE_TEXT:
                ((TextViewHolder) viewHolder).playAll.setOnClickListener(playAllClickListener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Header and footer rows are added to the track count. With 5 tracks this gives 8 for
        // albums or playlists, 7 for artists or genres, and 6 otherwise.
        if (mCategory == MusicSortCategory.ALBUMS || mCategory == MusicSortCategory.PLAYLISTS)
            return mMusicList.size() + 3;
        else if (mCategory == MusicSortCategory.ARTISTS || mCategory == MusicSortCategory.GENRES )
            return mMusicList.size() + 2;
        else
        return mMusicList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        if (mCategory == MusicSortCategory.ALBUMS || mCategory == MusicSortCategory.PLAYLISTS) {
            if (position == 0)
                viewType = VIEW_TYPE_COVER;
            else if (position == 1)
                viewType = VIEW_TYPE_TEXT;
            else if ((position >= (mMusicList.size() + 2)))
                viewType = VIEW_TYPE_FOOTER;
            else
                viewType = VIEW_TYPE_MUSIC_ALBUM_PLAYLIST;
        } else if (mCategory == MusicSortCategory.ARTISTS || mCategory == MusicSortCategory.GENRES ) {
            if (position == 0)
                viewType = VIEW_TYPE_TEXT;
            else if (position < (mMusicList.size() + 1) )
                viewType = VIEW_TYPE_MUSIC_ARTIST_GENRE;
            else
                viewType = VIEW_TYPE_FOOTER;
        } else {
            // With no header rows, tracks start at 0 and the footer sits at position size.
            if (position >= mMusicList.size()) {
                viewType = VIEW_TYPE_FOOTER;
            } else {
                viewType = VIEW_TYPE_MUSIC_ALBUM_PLAYLIST;
            }
        }

        return viewType;
    }

    /**
     * This method based on the number of audios from the playlist, determines what pictures to be shown on playlist thumbnail.
     * If one picture from the playlist will be used, only one image will be visible, otherwise a picture mosaic will be displayed.
     *
     * @param holder    object of type CoverViewHolder containing the cover image views
     */
    private void getCoverPhoto(CoverViewHolder holder) {
        // Both cover variants are hidden first so a recycled holder does not keep the layout of an
        // earlier bind; the size checks below then reveal one of them.
        holder.singleImage.setVisibility(View.GONE);
        holder.fourImagesLayout.setVisibility(View.GONE);

        int musicListSize = mMusicList.size();
        // For example, 1 track gives a single large image, 3 tracks give a mosaic with three
        // filled cells, and 7 tracks give a mosaic of the first four.
        if (musicListSize == 1) {
            holder.singleImage.setVisibility(View.VISIBLE);
            showSingleItemGird(holder, mMusicList);
        } else if (musicListSize == 2) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showTwoItemsGrid(holder, mMusicList);
        } else if (musicListSize == 3) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showThreeItemsGrid(holder, mMusicList);
        } else if (musicListSize >= 4) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showFourItemsGrid(holder, mMusicList);
        }
    }

    /**
     * This method load in four images grid first four images from the playlist.
     *
     * @param holder          object of type CoverViewHolder containing the cover image views
     * @param genreMusics     List with musics from the playlist.
     */
    private void showFourItemsGrid(CoverViewHolder holder, List<Music> genreMusics) {
        // Uses the first four tracks in list order; any later tracks do not affect the cover.
        Music firstMusic = genreMusics.get(0);
        loadImage(holder.caseFourImagesFirstImage, firstMusic, true);

        Music secondMusic = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, secondMusic, true);

        Music thirdMusic = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, thirdMusic, true);

        Music fourthMusic = genreMusics.get(3);
        loadImage(holder.caseFourImagesFourthImage, fourthMusic, true);
    }

    /**
     * This method load in four images grid from first three images from the playlist.
     *
     * @param holder          object of type CoverViewHolder containing the cover image views
     * @param genreMusics     List with musics from the playlist.
     */
    private void showThreeItemsGrid(CoverViewHolder holder, List<Music> genreMusics) {
        Music firstMusic = genreMusics.get(0);
        // A null entry gets the dummy image instead of an art lookup.
        if(firstMusic != null)
            loadImage(holder.caseFourImagesFirstImage, firstMusic, true);
        else
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);

        Music secondMusic = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, secondMusic, true);

        Music thirdMusic = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, thirdMusic, true);
    }

    /**
     * This method load in four images grid from first two images from the playlist.
     *
     * @param holder          object of type CoverViewHolder containing the cover image views
     * @param genreMusics     List with musics from the playlist.
     */
    private void showTwoItemsGrid(CoverViewHolder holder, List<Music> genreMusics) {
        Music firstMusic = genreMusics.get(0);
        // Each of the two cells falls back to the dummy image when its entry is null.
        if(firstMusic != null)
            loadImage(holder.caseFourImagesFirstImage, firstMusic, true);
        else
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);

        Music secondMusic = genreMusics.get(1);
        if(secondMusic !=  null)
            loadImage(holder.caseFourImagesSecondImage, secondMusic, true);
        else
            holder.caseFourImagesSecondImage.setImageResource(R.drawable.dummy_img);
    }

    /**
     * This method loads the first image from the playlist into the single cover image.
     *
     * @param holder          object of type CoverViewHolder containing the cover image views
     * @param genreMusics     List with musics from the playlist.
     */
    private void showSingleItemGird(CoverViewHolder holder, List<Music> genreMusics) {
        Music music = genreMusics.get(0);
        // The single image is loaded at the larger size with the half-cover placeholder.
        loadImage(holder.singleImage, music, false);
    }

    private void loadImage(ImageView imageView, Music music, boolean isImageForFoursomeGrid) {
        // Mosaic cells use the smaller decode size and the list placeholder; the single cover uses
        // the larger size and the half placeholder. The chosen drawable serves as both placeholder
        // and error image.
        int dimen = isImageForFoursomeGrid ? DIMEN_MUSIC_COVER_MULTIPLE : DIMEN_MUSIC_COVER_SINGLE;
        int imageResId = isImageForFoursomeGrid ? R.drawable.music_1_1_list : R.drawable.music_1_1_half;
        // The track must be non-null, because its album id is read here.
        Album itemAlbum = mAlbums.get(music.getAlbumId());
        imageView.setImageResource(imageResId);

        if (itemAlbum != null && itemAlbum.getArt() != null && !itemAlbum.getArt().isEmpty()) {
            Glide
                    .with(mContext)
                    .load(new File(itemAlbum.getArt()))
                    .skipMemoryCache(true)
                    .override(dimen, dimen)
                    .centerCrop()
                    .error(imageResId)
                    .into(imageView);
        }
    }

    /**
     * Tells whether the given item is the one the TV has just started to render next.
     *
     * @param item object of type Music
     * @return true if the loading progress bar should be shown for the item
     */
    private boolean isShowProgressBar(Music item) {
        boolean returnValue = false;

        // Returns true only while the TV reports that the next item has started rendering; in any
        // other state a matching item still gets false.
        if (MultiMediaWrapper.getInstance().getTVRenderState() == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE) {
            MediaItem mediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
            // The match uses Music.equals against the media of the item being rendered.
            if (mediaItem != null && item.equals(mediaItem.getMedia())) {
                returnValue = true;
            }
        }

        return returnValue;
    }

    /**
     * Holds both cover variants; the ALBUMS branch and getCoverPhoto decide which one is visible.
     */
    private static class CoverViewHolder extends RecyclerView.ViewHolder {
        private ImageView singleImage;
        private LinearLayout fourImagesLayout;
        private ImageView caseFourImagesFirstImage;
        private ImageView caseFourImagesSecondImage;
        private ImageView caseFourImagesThirdImage;
        private ImageView caseFourImagesFourthImage;

        private CoverViewHolder(View view) {
            super(view);

            singleImage = (ImageView) view.findViewById(R.id.case_single_image);
            fourImagesLayout = (LinearLayout) view.findViewById(R.id.case_four_images);

            caseFourImagesFirstImage = (ImageView) view.findViewById(R.id.first_image);
            caseFourImagesSecondImage = (ImageView) view.findViewById(R.id.second_image);
            caseFourImagesThirdImage = (ImageView) view.findViewById(R.id.third_image);
            caseFourImagesFourthImage = (ImageView) view.findViewById(R.id.fourth_image);
        }
    }

    /**
     * Shared by both track layouts and the footer; any field whose id is absent from the inflated
     * view is null. loadingProgressBar is the spinner toggled by binding and clicks, and
     * progressBar is only tinted on click.
     */
    private static class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;
        private ProgressBar progressBar;
        private RelativeLayout item;
        private TextView title;
        private TextView artist;
        private TextView duration;
        private ProgressBar loadingProgressBar;

        private MusicViewHolder(View view) {
            super(view);
            thumb = (ImageView) view.findViewById(R.id.img_thumb);
            progressBar = (ProgressBar) view.findViewById(R.id.eden_progressBar);
            item = (RelativeLayout) view.findViewById(R.id.rl_item);
            title = (TextView) view.findViewById(R.id.txt_title);
            artist = (TextView) view.findViewById(R.id.txt_artist);
            duration = (TextView) view.findViewById(R.id.txt_duration);
            loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
        }
    }

    /**
     * An inner class rather than a static one, so it can reach playAllClickListener.
     */
    private class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView playAll;

        private TextViewHolder(View view) {
            super(view);
            playAll = (TextView) view.findViewById(R.id.play_all);
            playAll.setOnClickListener(playAllClickListener);
        }
    }

    /**
     * Assigned in an instance initializer, which runs before the constructor body, so the listener
     * exists before any TextViewHolder is created.
     */
    private View.OnClickListener playAllClickListener;
    {
        playAllClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the first track, so nothing is done when the list is empty.
                if (mMusicList.isEmpty())
                    return;
                // Asks the TV state listener to refresh the mini player.
                TVStateListener.getInstance().setUpdateMiniPlayer(true);
                Log.d(TAG, "Album id: "+ mMusicList.get(0).getAlbumId());
                Log.d(TAG, "category: "+ mCategory);
                Log.d(TAG, "Album name: "+ mMusicList.get(0).getAlbumName());
                // The whole list and the grouping details go to the shared playlist before the
                // play-all screen starts.
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
                mMultiMediaPlaylist.setId(mID);
                mMultiMediaPlaylist.setName(mName);
                mMultiMediaPlaylist.setCategory(mCategory);
                Intent intent = new Intent(mContext, PlayAllMusicActivity.class);
                Log.d(TAG, "called from MusicListAdapter");
                intent.putExtra(MediaPlayAllMusicFragment.IS_PLAYALL, true);
                // Play-all always starts from the first track.
                intent.putExtra(MediaPlayAllMusicFragment.STARTING_INDEX, 0);
                // Album and artist ids and names come from the first track, while genres and
                // playlists use the adapter's own id and name. Any other category launches without
                // category, id or name extras.
                if(mCategory == MusicSortCategory.ALBUMS) {
                    intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ALBUMS);
                    intent.putExtra(MediaPlayAllMusicFragment.ID, mMusicList.get(0).getAlbumId());
                    intent.putExtra(MediaPlayAllMusicFragment.NAME, mMusicList.get(0).getAlbumName());
                    Log.d(TAG, "ALBUMS "+ mMusicList.get(0).getAlbumId() + " " + mMusicList.get(0).getAlbumName());
                } else if(mCategory == MusicSortCategory.ARTISTS) {
                    intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.ARTISTS);
                    intent.putExtra(MediaPlayAllMusicFragment.ID, mMusicList.get(0).getArtistId());
                    intent.putExtra(MediaPlayAllMusicFragment.NAME, mMusicList.get(0).getArtist());
                    Log.d(TAG, "ARTISTS "+ mMusicList.get(0).getArtistId() + " "
                            + mMusicList.get(0).getArtist());
                } else if(mCategory == MusicSortCategory.GENRES) {
                    intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.GENRES);
                    intent.putExtra(MediaPlayAllMusicFragment.ID, mID);
                    intent.putExtra(MediaPlayAllMusicFragment.NAME, mName);
                    Log.d(TAG, "GENRES "+ mID + " "+ mName);
                } else if(mCategory == MusicSortCategory.PLAYLISTS) {
                    intent.putExtra(MediaPlayAllMusicFragment.CATEGORY, MusicSortCategory.PLAYLISTS);
                    intent.putExtra(MediaPlayAllMusicFragment.ID, mID);
                    intent.putExtra(MediaPlayAllMusicFragment.NAME, mName);
                    Log.d(TAG, "PLAYLISTS "+ mID + " "+ mName);
                } else {
                    Log.w(TAG, "Unhandled Category");
                }
                mContext.startActivity(intent);
                // After 2000 ms the mini player is updated on the hosting activity; the context
                // must be a MusicListActivity or the cast throws.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MusicListActivity)mContext).updateMiniPlayer();
                    }
                }, 2000);
            }
        };
    }

    /**
     * Created per bound row, holding the holder and track that were captured at bind time.
     */
    private class OnClickListener implements View.OnClickListener {

        private MusicViewHolder holder;
        private Media media;

        public OnClickListener(MusicViewHolder _holder, Media _media) {
            holder = _holder;
            media = _media;
        }

        @Override
        public void onClick(View v) {
            // The art-mode check runs on every tap, including taps dropped by the lock below.
            DMRProvider.getInstance().checkArtMode();
            // Only the first tap within the lock window is handled; the lock is released by
            // mDismissProgressBarRunnable.
            if (!mDoNotProcessClick) {
                mDoNotProcessClick = true;

                // Tints the holder's other progress bar white with SRC_IN.
                holder.progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
                mMultiMediaPlaylist.setMusicPlaylist(mMusicList);
                mMultiMediaPlaylist.setId(mID);
                mMultiMediaPlaylist.setName(mName);
                mMultiMediaPlaylist.setCategory(mCategory);
                // Playback starts on a new thread. indexOf uses equals, so a duplicated track
                // resolves to its first position, and it yields -1 if the track is not in the
                // list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "onClick item pressed : " + media.getTitle() + " " + "and index is : " + mMusicList.indexOf(media));
                        mMultiMediaPlaylist.playMediaList(mMusicList.indexOf(media), true);
                    }
                }).start();
                // Hides the spinner of the previously tapped row, so at most one row shows it
                // after a click.
                if (mLastItemClickHolder != null) {
                    mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
                }

                holder.loadingProgressBar.setVisibility(View.VISIBLE);
                holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
                mLastItemClickHolder = holder;
                // Removing the pending runnable before posting again restarts the three-second
                // window rather than stacking timers.
                mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
                mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
            }
        }
    }

    private Runnable mDismissProgressBarRunnable = new Runnable() {
        @Override
        public void run() {
            // The spinner is hidden and the lock released only when a row has been recorded. A
            // click always records its row before posting this runnable.
            if (mLastItemClickHolder != null) {
                mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
                mDoNotProcessClick = false;
            }
        }
    };
}
