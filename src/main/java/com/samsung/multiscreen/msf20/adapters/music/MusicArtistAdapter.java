/*
 * Lists music artists, one inflated row each, followed by a single footer spacer. getItemCount
 * adds one position for the footer, and getItemViewType marks every position past the last artist
 * as that footer. Binding sets the artist's name and track count, and tapping a row opens
 * MusicListActivity for that artist.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.activities.MusicListActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Artist;

import java.util.List;

public class MusicArtistAdapter extends RecyclerView.Adapter<MusicArtistAdapter.ViewHolder> {
    private static final String TAG = MusicArtistAdapter.class.getName();
    
    private static final int VIEW_TYPE_MUSIC = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    
    /**
     * The footer is a plain View sized DIMEN_FOOTER in both width and height.
     */
    private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
    
    /**
     * Used to start MusicListActivity; the click handler casts it to MainActivity, so it must be
     * one.
     */
    private Context mContext;
    private List<Artist> mArtists;
    
    public MusicArtistAdapter(Context context, List<Artist> artists) {
        mContext = context;
        mArtists = artists;
    }
    
    @Override
    public MusicArtistAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        MusicArtistAdapter.ViewHolder holder = null;
        
        View v;
        LayoutInflater vi = LayoutInflater.from(parent.getContext());
        switch (viewType) {
        case VIEW_TYPE_MUSIC:
            v = vi.inflate(R.layout.music_artist_genre, parent, false);
            holder = new ViewHolder(v);
            break;
        
        case VIEW_TYPE_FOOTER:
            v = new View(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_FOOTER, DIMEN_FOOTER));
            holder = new ViewHolder(v);
            break;
        }
        
        return holder;
    }
    
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder : position : " + position);
        
        switch (holder.getItemViewType()) {
        case VIEW_TYPE_MUSIC:
            // Artists map one to one onto positions, because the footer is the only extra item and
            // comes last.
            final Artist artist = mArtists.get(position);
            
            holder.artist.setText(artist.getName());
            
            // The track count is a string parsed as an integer, so a non-numeric value throws
            // NumberFormatException. Counts above one take the plural label; one or zero take the
            // singular.
            if (Integer.parseInt(artist.getTracks()) > 1) {
                holder.track.setText(artist.getTracks() + " " + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
            } else {
                holder.track.setText(artist.getTracks() + " " + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
            }
            
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes category "artists", the artist's id and name, and the mini player's
                    // text and app name read from MainActivity.
                    Intent intent = new Intent(mContext, MusicListActivity.class);
                    intent.putExtra("category", "artists");
                    intent.putExtra("id", artist.getId());
                    intent.putExtra("name", artist.getName());
                    intent.putExtra("miniPlayerMainText", ((MainActivity) mContext).returnMiniPlayerMainText());
                    intent.putExtra("miniPlayerAppName", ((MainActivity) mContext).returnMiniPlayerAppName());
                    mContext.startActivity(intent);
                }
            });
            
            break;
        }
    }
    
    @Override
    public int getItemCount() {
        // An empty list still yields one item, the footer; 5 artists give 6.
        return mArtists.size() + 1;
    }
    
    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_MUSIC;
        if (position < mArtists.size()) {
            type = VIEW_TYPE_MUSIC;
        } else {
            type = VIEW_TYPE_FOOTER;
        }
        
        return type;
    }
    
    /**
     * Holds the clickable row container plus the name and track-count text views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout item;
        private TextView artist;
        private TextView track;
        
        public ViewHolder(View itemView) {
            super(itemView);
            
            item = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            artist = (TextView) itemView.findViewById(R.id.txt_artist);
            track = (TextView) itemView.findViewById(R.id.txt_track);
        }
    }
    
}
