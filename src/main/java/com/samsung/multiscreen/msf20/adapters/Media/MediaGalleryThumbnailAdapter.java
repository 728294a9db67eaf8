/*
 * Shows media thumbnails in a RecyclerView, with the item at selectedPosition drawn larger and,
 * from API 21, raised. onBindViewHolder sets a placeholder by type, then starts a Glide load sized
 * to the selected or unselected dimensions from MediaCastingGalleryFragmentWrapper. It routes
 * clicks to the shared MediaGalleryViewPagerOnClickListener; if the load fails, a click shows a
 * no-contents toast instead. onViewRecycled cancels the row's load and empties Glide's memory
 * cache. setItemPosition only stores the new index, so the caller must refresh the affected rows
 * for their size and elevation to change.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.fragments.Media.MediaCastingGalleryFragmentWrapper;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.io.File;
import java.util.List;

public class MediaGalleryThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final static String TAG = MediaGalleryThumbnailAdapter.class.getSimpleName();
    private List<? extends Media> localMedia;
    private MediaGalleryViewPagerOnClickListener onClickListener;
    private Context context;
    /**
     * Index of the enlarged item, set by the constructor and by setItemPosition.
     */
    private int selectedPosition = 0;

    public MediaGalleryThumbnailAdapter(Context context, List<? extends Media> localMedia,
                                        MediaGalleryViewPagerOnClickListener onClickListener,
                                        int selectedPosition) {
        this.context = context;
        this.localMedia = localMedia;
        this.onClickListener = onClickListener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder");
        View layout = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.landscape_launcher_icon, null);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder:" + "Position : " + position);
        Media media = localMedia.get(position);
        final ImageView imageView = ((ViewHolder)holder).imageView;
        // Only IMAGE and VIDEO set a placeholder here; it covers the reused view until Glide
        // delivers the thumbnail.
        if (media.getType().equals(MediaType.IMAGE)) {
            imageView.setImageResource(R.drawable.photo_list_placeholder);
        } else if (media.getType().equals(MediaType.VIDEO)) {
            imageView.setImageResource(R.drawable.video_list_placeholder);
        }
        // The size passed to Glide's override matches the box chosen further down, so the decoded
        // bitmap fits the selected or unselected view.
        if (position == selectedPosition) {
            setImageWithGlide(context, new File(media.getPath()), imageView,
                    MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_WIDTH,
                    MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_HEIGHT);
        }
        else {
            setImageWithGlide(context, new File(media.getPath()), imageView,
                    MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_WIDTH,
                    MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_HEIGHT);
        }
        // A new listener on every bind also replaces a toast listener left by an earlier failed
        // load. getAdapterPosition reads the position at click time, so it stays correct after
        // items move.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        if (position == selectedPosition)
            setItemSelected(((ViewHolder)holder));
        else
            setItemUnselected(((ViewHolder)holder));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        Log.d(TAG, "onViewRecycled:" + "Position : " + holder.getAdapterPosition());
        // Cancels the pending load so it cannot land in this view after the view is bound to
        // another item. clearMemory then drops every bitmap Glide holds in memory, not just this
        // row's.
        Glide.clear(((ViewHolder)holder).imageView);
        Glide.get(context).clearMemory();
    }

    private void setImageWithGlide(final Context context,
                                                  final File path, final ImageView imageview,
                                                  int width, int height) {
        // override fixes the decoded size to width by height, and centerCrop fills that box.
        // skipMemoryCache makes each bind decode from the file again.
        Glide.with(context)
                .load(path)
                .override(width, height)
                .skipMemoryCache(true)
                .centerCrop().into(new ViewTarget<ImageView, GlideDrawable>(imageview) {
            @Override
            public void onResourceReady(GlideDrawable resource,
                                        GlideAnimation glideAnimation) {
                imageview.setImageDrawable(resource.getCurrent());
            }
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // When the thumbnail fails, its click handler becomes a toast, so tapping it no
                // longer reaches onItemClick until the row is bound again.
                imageview.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context,
                                R.string.ACTION_ERROR_NO_CONTENTS, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return localMedia.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_landscape_launcher_icon);
        }
    }

    private void setItemSelected(ViewHolder viewHolder) {
        // setElevation exists only from API 21, so older devices get the size change alone.
        if (Build.VERSION.SDK_INT >= 21) {
            viewHolder.itemView.setElevation(5);
        }
        final ImageView imageView = viewHolder.imageView;
        // The cast requires the image's parent in landscape_launcher_icon to be a RelativeLayout;
        // any other parent makes it throw ClassCastException.
        RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        childParams.height = MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_HEIGHT;
        childParams.width = MediaCastingGalleryFragmentWrapper.SELECTED_IMAGE_WIDTH;
        imageView.setLayoutParams(childParams);
    }

    private void setItemUnselected(ViewHolder viewHolder) {
        if (Build.VERSION.SDK_INT >= 21) {
            viewHolder.itemView.setElevation(0);
        }
        final ImageView imageView = viewHolder.imageView;
        RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) imageView
                .getLayoutParams();
        childParams.height = MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_HEIGHT;
        childParams.width = MediaCastingGalleryFragmentWrapper.UNSELECTED_IMAGE_WIDTH;
        imageView.setLayoutParams(childParams);
    }

    /**
     * Only stores the index; nothing here notifies the RecyclerView, so rows keep their old size
     * until they are bound again.
     */
    public void setItemPosition(int position) {
        this.selectedPosition = position;
    }
}
