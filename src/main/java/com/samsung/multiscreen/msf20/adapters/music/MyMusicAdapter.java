/*
 * Binds a mixed list of String headers and Music entries into a RecyclerView and adds a blank,
 * fixed-size footer after the last entry. Tapping a song loads the copy list into the shared music
 * playlist, starts playback at that song's index on a background thread, and shows a loading
 * spinner on the tapped row. The spinner, the holder that last showed it and a click lock are
 * shared state, and a Handler-posted runnable hides the spinner and releases the lock 3000 ms
 * after it was last shown. Binding also shows the spinner again on the row whose Music equals the
 * item the TV is about to render in its next-started state.
 */
package com.samsung.multiscreen.msf20.adapters.music;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.multimedia.queue.MultiMediaPlaylist;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multimedia.sdk.TVStateListener;
import com.samsung.multiscreen.msf20.multimedia.sort.MusicSortCategory;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.Music;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;

import java.util.List;

public class MyMusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private static final String TAG = MyMusicAdapter.class.getName();
  private static final int VIEW_TYPE_HEADER = 0;
  private static final int VIEW_TYPE_MUSIC = 1;
  private static final int VIEW_TYPE_FOOTER = 2;
  /**
   * Delay in milliseconds, as taken by Handler.postDelayed, before the spinner is hidden and
   * clicks are accepted again.
   */
  private static final int LOADING_PROGRESS_BAR_TIMEOUT = 3000;
  /**
   * Static, so the footer's width and height are read once, when the class loads.
   */
  private static final int DIMEN_FOOTER = ResourceUtils.getDimension(R.dimen.dimen_97dp_h);
  private static final int LOADING_PROGRESS_BAR_COLOR = 0xFF2EB0C8;
  /**
   * The row showing the spinner, so that the timeout runnable and the next click can hide it
   * there.
   */
  private MusicViewHolder mLastItemClickHolder;
  private Handler mLoadingProgressBarHandler = new Handler();
  // Blocks further clicks until the loading indicator has been dismissed
  private boolean mDoNotProcessClick = false;
  /**
   * Hides the spinner and releases the click lock only if some holder has shown the spinner; with
   * a null holder the lock is left as it is.
   */
  private Runnable mDismissProgressBarRunnable = new Runnable() {
    @Override
    public void run() {
      if (mLastItemClickHolder != null) {
        mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
        mDoNotProcessClick = false;
      }
    }
  };
  private Context mContext;
  /**
   * Adapter positions map one to one onto this list, and the footer is the one position past its
   * end.
   */
  private List<Object> mMusicList;
  /**
   * The list handed to the playlist on a click; the tapped song's index in this list, not its
   * adapter position, selects the starting track.
   */
  private List<Music> mMusicListCopy;
  private MultiMediaWrapper mMultiMediaWrapper;
  private MultiMediaPlaylist mMultiMediaPlaylist;
  AnalyticsManager analyticsManager;

  /**
   * Both lists are kept by reference, so later changes to them show up at the next bind or click.
   */
  public MyMusicAdapter(Context context,List<Object> musicList,List<Music> copy) {
    this.mContext = context;
    this.mMusicList = musicList;
    this.mMusicListCopy = copy;
    this.mMultiMediaWrapper = SmartViewApplication.getInstance().getMultiMediaWrapper();
    this.mMultiMediaPlaylist = SmartViewApplication.getInstance().getMultiMediaPlaylist();
    analyticsManager = AnalyticsManager.getInstance();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Log.d(TAG, "onCreateViewHolder");
    RecyclerView.ViewHolder holder = null;
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View v = null;
    // getItemViewType yields only these three types, so each position gets a non-null holder.
    switch (viewType) {
    case VIEW_TYPE_HEADER:
      v = inflater.inflate(R.layout.myphone_header, parent, false);
      holder = new HeaderViewHolder(v);
      break;
    case VIEW_TYPE_MUSIC:
      v= inflater.inflate(R.layout.myphone_music, parent, false);
      holder = new MusicViewHolder(v);
      break;
    case VIEW_TYPE_FOOTER:
      // The footer is a bare View with no child ids, so the MusicViewHolder lookups all return
      // null; onBindViewHolder never touches it.
      v= new View(parent.getContext());
      v.setLayoutParams(new RecyclerView.LayoutParams(DIMEN_FOOTER, DIMEN_FOOTER));
      holder = new MusicViewHolder(v);
      break;
    default:
      break;
    }
    return holder;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    Log.d(TAG,"onBindViewHolder : Position : "+position);
    // Footer holders reach the default branch and are left unbound.
    switch (holder.getItemViewType()) {
      case VIEW_TYPE_HEADER:
        final String header = (String)mMusicList.get(position);
        ((HeaderViewHolder)holder).header.setText(header);
        break;

      case VIEW_TYPE_MUSIC:
        final Music item = (Music) mMusicList.get(position);
        ((MusicViewHolder) holder).title.setText((item).getTitle());
        ((MusicViewHolder) holder).artist.setText((item).getArtist());
        ((MusicViewHolder) holder).music.setOnClickListener(new MyMusicAdapter.OnClickListener(((MusicViewHolder) holder), item));

        // When the TV is in NEXT_STARTED_STATE and its pending media equals this item, the row
        // shows the spinner again after scrolling back and restarts the 3000 ms timeout.
        if(isShowProgressBar(item)){
          ((MusicViewHolder) holder).loadingProgressBar.setVisibility(View.VISIBLE);
          ((MusicViewHolder) holder).loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
          mLastItemClickHolder = (MusicViewHolder) holder;
          mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
          mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
        }else{
          // Otherwise the mini player is flagged for an update, and the spinner is hidden because
          // a recycled row may still show one left from an earlier item.
          TVStateListener.getInstance().setUpdateMiniPlayer(true);
          ((MusicViewHolder) holder).loadingProgressBar.setVisibility(View.GONE);
        }

        break;
        default:
            break;
      }
  }

  // One extra item for the footer
  @Override
  public int getItemCount() {
    // With an empty list the count is 1 and only the footer appears.
    return mMusicList.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    // Positions at or beyond the list size, and any element that is neither a String nor a Music,
    // become the footer.
    if (position < mMusicList.size()) {
      if (mMusicList.get(position) instanceof String) {
        return VIEW_TYPE_HEADER;
      } else if (mMusicList.get(position) instanceof Music) {
        return VIEW_TYPE_MUSIC;
      }
    }
    return VIEW_TYPE_FOOTER;
  }

  /**
   * True only when three checks all pass: the render state is NEXT_STARTED_STATE, a media item to
   * render exists, and Music.equals matches it.
   */
  private boolean isShowProgressBar(Music item) {
    boolean returnValue = false;
    if(MultiMediaWrapper.getInstance().getTVRenderState() == MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE){
      MediaItem mediaItem = RenderedMediaInfo.getInstance().getMediaItemToRender();
      if(mediaItem != null){
        if(item.equals(mediaItem.getMedia())){
          returnValue = true ;
        }
      }
    }
    return returnValue;
  }

  /**
   * progressBar only has its tint set on click, while loadingProgressBar is the spinner that gets
   * shown and hidden.
   */
  private static class MusicViewHolder extends RecyclerView.ViewHolder {
    private RelativeLayout music;
    private TextView title;
    private TextView artist;
    private ProgressBar progressBar;
    private ProgressBar loadingProgressBar;

    public MusicViewHolder(View view) {
      super(view);
      progressBar = (ProgressBar) view.findViewById(R.id.eden_progressBar);
      music = (RelativeLayout) view.findViewById(R.id.music_item);
      title = (TextView) view.findViewById(R.id.txt_music_title);
      artist = (TextView) view.findViewById(R.id.txt_music_artist);
      loadingProgressBar = (ProgressBar) view.findViewById(R.id.loading_progressbar);
    }
  }

  private class OnClickListener implements View.OnClickListener {

    private Media media;
    private MyMusicAdapter.MusicViewHolder holder;

    public OnClickListener(MyMusicAdapter.MusicViewHolder holder, Media media) {
      this.holder = holder;
      this.media = media;
    }

    @Override
    public void onClick(View v) {
      // The art-mode check runs on every tap, even while the click lock holds.
      DMRProvider.getInstance().checkArtMode();
      // The lock stays set until the timeout runnable clears it, so taps within 3000 ms of the
      // last one are ignored.
      if(!mDoNotProcessClick){
        mDoNotProcessClick = true ;
        holder.progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.settings_white), PorterDuff.Mode.SRC_IN);
        // The playlist is filled before the thread starts, so the thread sees the new songs, id,
        // name and category.
        mMultiMediaPlaylist.setMusicPlaylist(mMusicListCopy);
        mMultiMediaPlaylist.setId("");
        mMultiMediaPlaylist.setName(media.getTitle());
        mMultiMediaPlaylist.setCategory(MusicSortCategory.SONGS);
        // playMediaList runs off the main thread, while the spinner updates below stay on it.
        new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "onClick item pressed : " + media.getTitle() + " and index is : " + mMusicListCopy.indexOf(media));
                    // indexOf matches by equals, and an item missing from the copy list yields -1.
                    mMultiMediaPlaylist.playMediaList(mMusicListCopy.indexOf(media), true);
                }
        }).start();
        // Hides the spinner on the previously tapped row so that only one row shows it.
        if (mLastItemClickHolder != null) {
          mLastItemClickHolder.loadingProgressBar.setVisibility(View.GONE);
        }
        holder.loadingProgressBar.setVisibility(View.VISIBLE);
        holder.loadingProgressBar.getIndeterminateDrawable().setColorFilter(LOADING_PROGRESS_BAR_COLOR, PorterDuff.Mode.MULTIPLY);
        mLastItemClickHolder = holder;
        // Cancelling first means only one timeout is pending, counted from this tap.
        mLoadingProgressBarHandler.removeCallbacks(mDismissProgressBarRunnable);
        mLoadingProgressBarHandler.postDelayed(mDismissProgressBarRunnable, LOADING_PROGRESS_BAR_TIMEOUT);
      }
    }
  }

  private static class HeaderViewHolder extends RecyclerView.ViewHolder {
    private TextView header;

    public HeaderViewHolder(View view) {
        super(view);
        header = (TextView) view.findViewById(R.id.txt_header);
    }
  }
}
