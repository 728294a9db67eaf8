/*
 * Shows music albums in a grid of two columns, followed by blank cells that complete the last row
 * and one footer. getItemCount rounds the album count up to whole rows and adds the footer, and
 * getItemViewType uses that count to tell album, filler and footer positions apart. Binding puts a
 * default image in each album cell, then swaps in the album's art file through Glide when a path
 * exists, and sets the name and track-count text. Tapping the art opens MusicListActivity for that
 * album. Recycling a cell clears its Glide request and Glide's memory cache.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Album;
import com.samsung.smartview.util.CompatibilityUtils;

import java.io.File;
import java.util.List;

public class MusicAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MusicAlbumAdapter.class.getName();

    private static final int VIEW_TYPE_MUSIC = 0;
    private static final int VIEW_TYPE_EMPTY = 1;
    private static final int VIEW_TYPE_FOOTER = 2;

    private static final int MAX_SPAN_COUNT = 2;

    /**
     * Album and filler cells are square at this size, which differs between phones and other
     * devices.
     */
    private static final int DIMEN_MUSIC = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_173dp_w : R.dimen.dimen_393dp_w);
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

    /**
     * Used for Glide and for starting activities; the click handler casts it to MainActivity, so
     * it must be one.
     */
    private Context mContext;
    private List<Album> mAlbums;

    public MusicAlbumAdapter(Context context, List<Album> albums) {
        mContext = context;
        mAlbums = albums;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        RecyclerView.ViewHolder holder = null;

        View v;
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        switch (viewType) {
        case VIEW_TYPE_MUSIC:
            // The inflated layout's params are overridden so the album cell is square at
            // DIMEN_MUSIC.
            v = vi.inflate(R.layout.music_album, parent, false);
            v.getLayoutParams().width = DIMEN_MUSIC;
            v.getLayoutParams().height = DIMEN_MUSIC;
            holder = new ViewHolderAlbum(v);
            break;

        case VIEW_TYPE_EMPTY:
            v = new View(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_MUSIC, DIMEN_MUSIC));
            holder = new ViewHolder(v);
            break;

        case VIEW_TYPE_FOOTER:
            v = new View(parent.getContext());
            // The footer takes the parent's full width at DIMEN_FOOTER height.
            v.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, DIMEN_FOOTER));
            holder = new ViewHolder(v);
            break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position : " + position);

        switch (holder.getItemViewType()) {
        case VIEW_TYPE_MUSIC:
            final Album album = mAlbums.get(position);

            // set default album art
            ((ViewHolderAlbum) holder).albumArt.setImageResource(R.drawable.music_1_1_half);

            // The default image is set first, so a reused cell does not keep a previous album's
            // art while a load runs or when there is no path. The load skips Glide's memory cache
            // and falls back to the default image on error.
            if (album != null && album.getArt() != null && !album.getArt().isEmpty()) {
                Glide.with(mContext).load(new File(album.getArt())).skipMemoryCache(true).centerCrop()
                        .error(R.drawable.music_1_1_half).into(((ViewHolderAlbum) holder).albumArt);
            }

            ((ViewHolderAlbum) holder).album.setText(album.getName());

            // The song count is a string parsed as an integer, so a non-numeric value throws
            // NumberFormatException. Counts above one use the plural label; one or zero use the
            // singular.
            if (Integer.parseInt(album.getSongs()) > 1) {
                ((ViewHolderAlbum) holder).artist.setText(album.getArtist() + " - " + album.getSongs() + " "
                        + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
            } else {
                ((ViewHolderAlbum) holder).artist.setText(album.getArtist() + " - " + album.getSongs() + " "
                        + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
            }

            ((ViewHolderAlbum) holder).albumArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // MusicListActivity receives category "albums", the album's id and name, and
                    // the mini player's text and app name read from MainActivity.
                    Intent intent = new Intent(mContext, MusicListActivity.class);
                    intent.putExtra("category", "albums");
                    intent.putExtra("id", album.getId());
                    intent.putExtra("name", album.getName());
                    intent.putExtra("miniPlayerMainText", ((MainActivity) mContext).returnMiniPlayerMainText());
                    intent.putExtra("miniPlayerAppName", ((MainActivity) mContext).returnMiniPlayerAppName());
                    mContext.startActivity(intent);
                }
            });
            break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        Log.d(TAG, "onViewRecycled:Position : " + holder.getAdapterPosition());

        if (holder instanceof ViewHolderAlbum) {
            Glide.clear(((ViewHolderAlbum) holder).albumArt);
        }
        Glide.get(mContext).clearMemory();
    }

    @Override
    public int getItemCount() {
        if (mAlbums.size() % MAX_SPAN_COUNT != 0) {
            return MAX_SPAN_COUNT * (1 + mAlbums.size() / MAX_SPAN_COUNT) + 1;
        }
        return mAlbums.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_MUSIC;
        if (position < mAlbums.size()) {
            type = VIEW_TYPE_MUSIC;
        } else {
            if (position == getItemCount() - 1) {
                type = VIEW_TYPE_FOOTER;
            } else {
                // empty view to fill up the last row
                type = VIEW_TYPE_EMPTY;
            }
        }

        return type;
    }

    /**
     * Holder for the plain filler and footer views, which are never bound.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {
        private ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the art, album name and artist/track views of the music_album layout.
     */
    private static class ViewHolderAlbum extends RecyclerView.ViewHolder {
        private ImageView albumArt;
        private TextView album;
        private TextView artist;

        private ViewHolderAlbum(View itemView) {
            super(itemView);

            albumArt = (ImageView) itemView.findViewById(R.id.img_album);
            album = (TextView) itemView.findViewById(R.id.txt_album);
            artist = (TextView) itemView.findViewById(R.id.txt_artist);
        }
    }

}
