/*
 * Shows search-result programs as rows with an image, title, genres and providers, and reports
 * taps by position to a caller-supplied listener. Two lists are read in parallel.
 * programDetailsList gives the item count and the text, while programImageUrls gives the image for
 * the same index. Both must therefore have at least as many entries as the item count.
 * onBindViewHolder hands each row to the ViewHolder's bind, which uses the adapter's context and
 * lists.
 */
package com.samsung.multiscreen.msf20.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.models.search.Program;
import com.samsung.multiscreen.msf20.models.search.ProgramDetails;
import com.samsung.multiscreen.msf20.models.search.Provider;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These fields belong to each adapter instance, and the inner ViewHolder reads them from its
     * adapter.
     */
    private List<ProgramDetails> programDetailsList;
    private Context context;
    private final OnItemClickListener onItemClickListener;
    /**
     * Indexed in parallel with programDetailsList; a null or empty entry makes bind use the
     * default video drawable.
     */
    private List<String> programImageUrls;

    public SearchResultsAdapter(Context activitycontext, List<ProgramDetails> programDetailses, List<String> programImageUrls, OnItemClickListener click) {
        this.programImageUrls = programImageUrls;
        context = activitycontext;
        this.programDetailsList = programDetailses;
        onItemClickListener = click;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view
                = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_results_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The listener is passed down at every bind, so each row's click handler holds the listener
     * and the position fixed at that bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(position, onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return programDetailsList.size();
    }

    /**
     * Receives the adapter position of the tapped row, which the caller can use to index the lists
     * it supplied.
     */
    public interface OnItemClickListener {
        void onItemClick(int item);
    }


    private class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView400 contentName, contentGenre, contentProvider;
        private LinearLayout ll;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.search_results_icon);
            contentName = (TextView400) view.findViewById(R.id.search_results_content_name);
            contentGenre = (TextView400) view.findViewById(R.id.search_results_content_genre);
            contentProvider = (TextView400) view.findViewById(R.id.search_results_content_providers);
            ll = (LinearLayout) view.findViewById(R.id.search_ll_single_row);

        }

        /**
         * Every path sets the image, title, genre and provider text, so a recycled holder shows
         * nothing left over from its previous row.
         */
        public void bind(final int position, final OnItemClickListener listener) {
            Program program = programDetailsList.get(position).getRsp().getProgram();
            //Set content Image
            if (programImageUrls.get(position) != null && !programImageUrls.get(position).isEmpty()) {
                Picasso.with(context).
                        load(programImageUrls.get(position)).
                        into(imageView);

            } else {
                imageView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.video_16_9));
            }
            //Set content title
            contentName.setText(program.getTitle());

            //Set Genre details
            StringBuilder genreList = new StringBuilder();
            // With several genres, each is passed through Util.convertFirstLetterToUpperCase and
            // followed by ", ", and then the last two characters are cut. For example, "A, B, "
            // becomes "A, B". One genre is converted alone, and no genres leave the text empty.
            if (program.getGenres().size() > 1) {
                StringBuilder tempString = new StringBuilder();
                for (int i = 0; i < program.getGenres().size(); i++) {
                    String genre = Util.convertFirstLetterToUpperCase(program.getGenres().get(i));
                    tempString.append(genre + ", ");
                }
                genreList = genreList.append(tempString.substring(0, tempString.length() - 2));
            } else if (program.getGenres().size() > 0) {
                String genre = Util.convertFirstLetterToUpperCase(program.getGenres().get(0));
                genreList.append(genre);
            }

            contentGenre.setText(genreList);
            //Set Provider details
            StringBuilder providerList = new StringBuilder();

            // Provider names are joined the same way with " | ", cutting the final three
            // characters, so "A | B | " becomes "A | B".
            if (program.getProviders().size() > 1) {
                StringBuilder tempString = new StringBuilder();
                for (int i = 0; i < program.getProviders().size(); i++) {
                    String provider = Util.convertFirstLetterToUpperCase(program.getProviders().get(i).getName());
                    tempString.append(provider + " | ");
                }
                providerList = providerList.append(tempString.substring(0, tempString.length() - 3));

            } else if (program.getProviders().size() > 0) {
                String provider = Util.convertFirstLetterToUpperCase(program.getProviders().get(0).getName());
                providerList.append(provider);
            }

            contentProvider.setText(providerList);
            // The listener is attached to the row's LinearLayout and reports the position this row
            // was bound with.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(position);
                }
            });

        }
    }
}
