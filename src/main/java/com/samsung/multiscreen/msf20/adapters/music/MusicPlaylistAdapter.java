/*
 * Shows playlists as a grid of square cover tiles, MAX_SPAN_COUNT wide, padded with blank cells to
 * fill the last row, then one footer spacer. For each tile, the playlist's tracks are queried from
 * the content resolver and their album art is looked up in the album map built in the constructor.
 * Art is loaded with Glide: one track gives one large image; two, three, or four or more tracks
 * fill a four-cell grid, with unused cells cleared. Tapping the art of a playlist with tracks
 * starts MusicListActivity with extras describing it; the mini player texts are read from
 * mContext, which must be a MainActivity.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.model.Playlist;
import com.samsung.smartview.multimedia.model.util.MusicUtil;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MusicPlaylistAdapter extends RecyclerView.Adapter<MusicPlaylistAdapter.ViewHolder> {

    private final static String TAG = MusicPlaylistAdapter.class.getName();
    
    /**
     * Number of grid columns; getItemCount pads the playlists to a multiple of this.
     */
    private static final int MAX_SPAN_COUNT = 2;
    private static final int VIEW_TYPE_MUSIC = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    /**
     * Side length of a tile, picked by whether the device is a phone.
     */
    private static final int DIMEN_MUSIC_SINGLE = ResourceUtils.getDimension(CompatibilityUtils
        .isPhone() ? R.dimen.dimen_173dp_w : R.dimen.dimen_393dp_w);
    /**
     * Side length of one cell in the four-image grid, passed to Glide as the target size.
     */
    private static final int DIMEN_MUSIC_MULTIPLE = ResourceUtils.getDimension(CompatibilityUtils
        .isPhone() ? R.dimen.dimen_87dp_w : R.dimen.dimen_197dp_w);
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    private Context mContext;
    private List<Playlist> playlists;
    /**
     * Album map keyed by album id, built once in the constructor, so albums added later are not
     * seen until a new adapter is made.
     */
    private Map<String, Album> mAlbums;

    public MusicPlaylistAdapter(Context context, List<Playlist> playlists) {
        mContext = context;
        this.playlists = playlists;
        mAlbums = MusicUtil.getMapWithMusicAlbums(context.getContentResolver());
    }

    @Override
    public MusicPlaylistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");

        View view;
        ViewHolder rowViewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_MUSIC: {
                view = inflater.inflate(R.layout.music_playlist, parent, false);
                // Forces the inflated tile to be square at DIMEN_MUSIC_SINGLE.
                view.getLayoutParams().width = DIMEN_MUSIC_SINGLE;
                view.getLayoutParams().height = DIMEN_MUSIC_SINGLE;
                rowViewHolder = new ViewHolder(view);
                break;
            }
            // Blank filler cells keep the tile size so the last grid row stays aligned.
            case VIEW_TYPE_EMPTY: {
                view = new View(parent.getContext());
                RecyclerView.LayoutParams layoutParams =
                    new RecyclerView.LayoutParams(DIMEN_MUSIC_SINGLE, DIMEN_MUSIC_SINGLE);
                view.setLayoutParams(layoutParams);
                rowViewHolder = new ViewHolder(view);
                break;
            }
            case VIEW_TYPE_FOOTER: {
                view = new View(parent.getContext());
                RecyclerView.LayoutParams layoutParams =
                        new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER);
                view.setLayoutParams(layoutParams);
                rowViewHolder = new ViewHolder(view);
                break;
            }
        }
        
        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(MusicPlaylistAdapter.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position : " + position);

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MUSIC: {
                final Playlist playlist = playlists.get(position);

                if (playlist != null) {
                    // Runs a content resolver query for the playlist's tracks each time the tile
                    // is bound.
                    getCoverPhoto(holder, playlist);
                }

                holder.plName.setText(playlist.getPlName());
                // Plural text for more than one track; singular text for zero or one.
                if (playlist.getPlsize() > 1) {
                    holder.plSize.setText(playlist.getPlsize() + " " + ResourceUtils
                            .getString(R.string.MULTIPLE_MUSIC_TRACKS));
                } else {
                    holder.plSize.setText(playlist.getPlsize() + " " + ResourceUtils
                            .getString(R.string.SINGLE_MUSIC_TRACK));
                }
                holder.plArt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an empty playlist does nothing.
                        if (playlist.getPlsize() > 0) {
                            Intent intent = new Intent(mContext, MusicListActivity.class);
                            intent.putExtra("category", "playlists");
                            intent.putExtra("id", String.valueOf(playlist.getPlID()));
                            intent.putExtra("name", playlist.getPlName());
                            // Casting mContext to MainActivity throws ClassCastException if the
                            // adapter was built with any other context.
                            intent.putExtra("miniPlayerMainText",
                                    ((MainActivity)mContext).returnMiniPlayerMainText());
                            intent.putExtra("miniPlayerAppName",
                                    ((MainActivity)mContext).returnMiniPlayerAppName());
                            mContext.startActivity(intent);
                        }
                    }
                });
                break;
            }
        }
    }

    /**
     * Both cover views are hidden first so a recycled tile does not keep the old layout; with zero
     * tracks both stay hidden.
     */
    private void getCoverPhoto(ViewHolder holder, Playlist playlist) {
        holder.singleImage.setVisibility(View.GONE);
        holder.fourImagesLayout.setVisibility(View.GONE);
        List<Music> playlistItems = MusicUtil.getPlaylistByID(mContext.getContentResolver(),
                String.valueOf(playlist.getPlID()));
        int musicCount = playlistItems.size();
        if ( musicCount == 1) {
            holder.singleImage.setVisibility(View.VISIBLE);
            showSingleItemGird(holder, playlistItems);
        } else if (musicCount == 2) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showTwoItemsGrid(holder, playlistItems);
        } else if (musicCount == 3) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showThreeItemsGrid(holder, playlistItems);
        } else if (musicCount >= 4) {
            holder.fourImagesLayout.setVisibility(View.VISIBLE);
            showFourItemsGrid(holder, playlistItems);
        }
    }

    @Override
    public int getItemCount() {
        if (playlists.size() % MAX_SPAN_COUNT != 0) {
            // Example: 5 playlists gives (5/2 + 1) * 2 + 1 = 7, which is 5 tiles, 1 blank cell and
            // the footer; 4 playlists gives 4 + 1 = 5.
            return (playlists.size() / 2 + 1) * MAX_SPAN_COUNT + 1;
        }
        return playlists.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Playlist positions are tiles, the very last position is the footer, and anything between
        // is a blank filler.
        return (position < playlists.size() ?
                VIEW_TYPE_MUSIC : (position == getItemCount() - 1?
                VIEW_TYPE_FOOTER : VIEW_TYPE_EMPTY));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View plArt;
        private TextView plName;
        private TextView plSize;
        private ImageView singleImage;
        private LinearLayout fourImagesLayout;
        private ImageView caseFourImagesFirstImage;
        private ImageView caseFourImagesSecondImage;
        private ImageView caseFourImagesThirdImage;
        private ImageView caseFourImagesFourthImage;

        public ViewHolder(View view) {
            super(view);
            plArt = view.findViewById(R.id.img_pl);
            plName = (TextView) view.findViewById(R.id.txt_plName);
            plSize = (TextView) view.findViewById(R.id.txt_plSize);
            singleImage = (ImageView) view.findViewById(R.id.case_single_image);
            fourImagesLayout = (LinearLayout) view.findViewById(R.id.case_four_images);
            caseFourImagesFirstImage = (ImageView) view.findViewById(R.id.first_image);
            caseFourImagesSecondImage = (ImageView) view.findViewById(R.id.second_image);
            caseFourImagesThirdImage = (ImageView) view.findViewById(R.id.third_image);
            caseFourImagesFourthImage = (ImageView) view.findViewById(R.id.fourth_image);
        }
    }

    /**
     * Uses only the first four tracks; any further ones do not appear on the cover.
     */
    private void showFourItemsGrid(ViewHolder holder, List<Music> genreMusics) {
        Music firstItem = genreMusics.get(0);
        loadImage(holder.caseFourImagesFirstImage, firstItem, true);
        Music secondItem = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, secondItem, true);
        Music thirdItem = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, thirdItem, true);
        Music fourthItem = genreMusics.get(3);
        loadImage(holder.caseFourImagesFourthImage, fourthItem, true);
    }

    /**
     * A null first track gets the dummy image; the fourth cell is cleared so a recycled tile shows
     * no stale art.
     */
    private void showThreeItemsGrid(ViewHolder holder, List<Music> genreMusics) {
        Music firstItem = genreMusics.get(0);
        if (firstItem != null) {
            loadImage(holder.caseFourImagesFirstImage, firstItem, true);
        }
        else {
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }
        Music secondItem = genreMusics.get(1);
        loadImage(holder.caseFourImagesSecondImage, secondItem, true);
        Music thirdItem = genreMusics.get(2);
        loadImage(holder.caseFourImagesThirdImage, thirdItem, true);
        clearTile(holder.caseFourImagesFourthImage);
    }

    /**
     * Null tracks get the dummy image; the third and fourth cells are cleared.
     */
    private void showTwoItemsGrid(ViewHolder holder, List<Music> genreMusics) {
        Music firstItem = genreMusics.get(0);
        if (firstItem != null) {
            loadImage(holder.caseFourImagesFirstImage, firstItem, true);
        }
        else {
            holder.caseFourImagesFirstImage.setImageResource(R.drawable.dummy_img);
        }
        Music secondItem = genreMusics.get(1);
        if (secondItem != null) {
            loadImage(holder.caseFourImagesSecondImage, secondItem, true);
        }
        else {
            holder.caseFourImagesSecondImage.setImageResource(R.drawable.dummy_img);
        }
        clearTile(holder.caseFourImagesThirdImage);
        clearTile(holder.caseFourImagesFourthImage);
    }

    /**
     * Cancels any pending Glide load for the view, so a late result cannot fill a cell that should
     * be blank, then removes the image.
     */
    private void clearTile(ImageView imageView) {
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
    }

    private void showSingleItemGird(ViewHolder holder, List<Music> genreMusics) {
        Music item = genreMusics.get(0);
        loadImage(holder.singleImage, item, false);
    }

    private void loadImage(ImageView imageView, Music music, boolean multiple) {
        // Grid cells load at the smaller size with one placeholder; the single large image uses
        // the larger size and another.
        int dimen = multiple ? DIMEN_MUSIC_MULTIPLE : DIMEN_MUSIC_SINGLE;
        int placeholder = multiple ? R.drawable.music_1_1_list : R.drawable.music_1_1_half;
        Album album = mAlbums.get(music.getAlbumId());
        // The placeholder is set first, so it stays when the album or its art path is missing, or
        // when loading fails.
        imageView.setImageResource(placeholder);
        if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
            // Loads the art file from disk at the given square size, cropped to fill the view and
            // skipping Glide's memory cache.
            Glide.with(mContext).load(new File(album.getArt()))
                    .skipMemoryCache(true)
                    .override(dimen, dimen)
                    .centerCrop()
                    .error(placeholder)
                    .into(imageView);
        }
    }
}
