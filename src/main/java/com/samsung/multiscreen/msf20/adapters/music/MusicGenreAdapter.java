/*
 * Turns a list of genre Media items into RecyclerView rows, each showing the genre name and its
 * track count with singular or plural wording. One blank square footer row follows the last genre.
 * Tapping a genre row starts MusicListActivity with the genre's id and name, plus mini-player text
 * read from the hosting context, which must be a MainActivity. getItemCount and getItemViewType
 * together reserve the final position for the footer.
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
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class MusicGenreAdapter extends RecyclerView.Adapter<MusicGenreAdapter.ViewHolder> {

	private static final String TAG = MusicGenreAdapter.class.getName();

	private static final int VIEW_TYPE_MUSIC = 0;
	private static final int VIEW_TYPE_FOOTER = 1;
	/**
	 * Footer width and height, read once when the class is loaded.
	 */
	private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);

	private List<Media> mGenres;
	private Context mContext;

	public MusicGenreAdapter(Context context, List<Media> genres) {
		mContext = context;
		mGenres = genres;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		private RelativeLayout item;
		private TextView artist;
		private TextView track;

		public ViewHolder(View view) {
			super(view);

			item = (RelativeLayout) view.findViewById(R.id.rl_item);
			artist = (TextView) view.findViewById(R.id.txt_artist);
			track = (TextView) view.findViewById(R.id.txt_track);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

		Log.d(TAG, "onCreateViewHolder");

		ViewHolder viewHolder = null;
		View view;
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

		switch (viewType) {
		case VIEW_TYPE_MUSIC:
			view = inflater.inflate(R.layout.music_artist_genre, viewGroup, false);
			viewHolder = new ViewHolder(view);
			break;
		case VIEW_TYPE_FOOTER:
			// render empty footer view
			view = new View(viewGroup.getContext());
			// The footer is a plain square View, so its holder's item, artist and track fields are
			// null, and onBindViewHolder does nothing for it.
			view.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_FOOTER, DIMEN_FOOTER));
			viewHolder = new ViewHolder(view);
			break;
		}

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, int position) {

		Log.d(TAG, "onBindViewHolder : position : " + position);

		switch (viewHolder.getItemViewType()) {
		case VIEW_TYPE_MUSIC:

			final Media genre = mGenres.get(position);

			viewHolder.artist.setText(genre.getName());

			// The count must parse as an integer. For example, "1" takes the single-track string
			// and "12" the plural one.
			if (Integer.parseInt(genre.getCount()) > 1) {

				viewHolder.track.setText(genre.getCount() + " " + ResourceUtils.getString(R.string.MULTIPLE_MUSIC_TRACKS));
			} else {

				viewHolder.track.setText(genre.getCount() + " " + ResourceUtils.getString(R.string.SINGLE_MUSIC_TRACK));
			}

			// The listener is replaced on every bind, so a recycled row opens the genre it
			// currently shows.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					Intent intent = new Intent(mContext, MusicListActivity.class);
					intent.putExtra("category", "genres");
					intent.putExtra("id", genre.getId());
					intent.putExtra("name", genre.getName());
					// These casts require the context passed to the constructor to be a
					// MainActivity; otherwise the click throws ClassCastException.
					intent.putExtra("miniPlayerMainText", ((MainActivity) mContext).returnMiniPlayerMainText());
					intent.putExtra("miniPlayerAppName", ((MainActivity) mContext).returnMiniPlayerAppName());

					Log.d(TAG, "Genre " + genre.getId() + " " + genre.getName());

					mContext.startActivity(intent);
				}
			});

			break;
		}
	}

	@Override
	public int getItemCount() {

		// The extra slot is the footer, so an empty list still yields one row.
		return mGenres.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = VIEW_TYPE_MUSIC;

		// With 3 genres, positions 0 to 2 are music rows and position 3 is the footer.
		if (position < mGenres.size()) {
			viewType = VIEW_TYPE_MUSIC;
		} else {
			viewType = VIEW_TYPE_FOOTER;
		}

		return viewType;
	}
}
