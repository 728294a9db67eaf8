/*
 * Presents several local renderers as one renderer with a single merged state. Playback calls go
 * to the current renderer, while volume, mute, properties and the activity go to every child, or
 * to every audio-capable child for volume and mute. Setting an item picks a child through
 * getRendererForItem and records which resources it now holds in mActiveRenderers and
 * mActiveRendererSet. Child state changes arrive through mRendererListener and are merged by one
 * of the two updateState methods. Changes to the child set re-register that listener and rebuild
 * the active mappings, the protocol list and the current renderer.
 */
package com.pv.twonky.localrenderer;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.Log;
import com.pv.util.LogLevel;
import com.pv.util.ObjectUtils;
import com.pv.util.ObservableSet;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link LocalRenderer} that keeps the active state of all specified {@link LocalRenderer}s
 * in one combined state. Playback control is delegated to the current renderer; volume, mute
 * and properties are passed to all matching {@link LocalRenderer}s.
 */
public class CompositeLocalRenderer extends LocalRenderer {
  private static final String TAG = CompositeLocalRenderer.class.getSimpleName();
  /** All underlying renderers in this composite. */
  private final ObservableSet<LocalRenderer> mRenderers = new ObservableSet<>(new LinkedHashSet<LocalRenderer>());
  /** Renderer currently assigned to a Resource. */
  private final Map<Resource, LocalRenderer> mActiveRenderers = new EnumMap<>(Resource.class);
  /** Renderers currently assigned to a Resource as an unmodifiable Map. */
  private final Map<Resource, LocalRenderer> mActiveRenderersRO = Collections.unmodifiableMap(mActiveRenderers);
  /** Renderers currently assigned to a Resource as Set. */
  private final Set<LocalRenderer> mActiveRendererSet = new HashSet<>();
  /** Renderer currently acting as current renderer. */
  private LocalRenderer mCurRenderer;
  /**
   * Makes onDestroyed run once and stops stateChanged from notifying after teardown has begun.
   */
  private boolean mDestroyed;
  /**
   * Cached result of getProtocolsString; reset to null whenever onRendererSetChanged rebuilds the
   * protocol set.
   */
  private String mProtocolsString;

  /**
   * Used by getRendererForItem when no child accepts a resource of the item's media type: IMAGE
   * items get the image default, all other types get this one.
   */
  @Nullable
  private LocalRenderer mDefaultAVRenderer;
  @Nullable
  private LocalRenderer mDefaultImageRenderer;

  /**
   * The observer is registered here, before any child is added, so the list constructor's addAll
   * runs with it in place.
   */
  protected CompositeLocalRenderer(Context context, String userAgent) {
    super(context, userAgent);
    mRenderers.observers().add(new ObservableSet.Listener<LocalRenderer>() {
      @Override
      public void onRemoved(ObservableSet<? extends LocalRenderer> objects, LocalRenderer object) {
        object.removeRendererListener(mRendererListener);
        onRendererSetChanged();
      }

      @Override
      public void onAdded(ObservableSet<? extends LocalRenderer> objects, LocalRenderer object) {
        object.addRendererListener(mRendererListener);
        onRendererSetChanged();
      }
    });
  }

  /**
   * Delegates to the other constructor first so the set observer exists before the children are
   * added.
   */
  protected CompositeLocalRenderer(Context context, List<LocalRenderer> renderers, String userAgent) {
    this(context, userAgent);
    mRenderers.addAll(renderers);
  }

  /**
   * Drops departed children from the active set and map and rebuilds the protocol union. If the
   * current renderer has left, it picks a new one, then re-sends the next item so it lands on a
   * remaining child. A full state merge runs only when the active set actually shrank.
   */
  private void onRendererSetChanged() {
    boolean changed = mActiveRendererSet.retainAll(mRenderers);
    if (changed) {
      // Removes every map entry whose renderer left the set; this is skipped when the set was
      // unchanged, because both collections hold the same renderers.
      mActiveRenderers.values().retainAll(mRenderers);
    }
    // The inherited protocol set is cleared and refilled as the union of all children's protocols,
    // so a removed child's protocols disappear.
    Set<String> info = protocols(); info.clear();
    for (LocalRenderer r : mRenderers) {
      info.addAll(r.protocols());
    }
    mProtocolsString = null;
    // A surviving active renderer takes over; since mActiveRendererSet is a HashSet, which one is
    // not defined, and with no active renderers the current renderer becomes null.
    if (!mRenderers.contains(mCurRenderer)) {
      Iterator<LocalRenderer> i = mActiveRendererSet.iterator();
      mCurRenderer = i.hasNext() ? i.next() : null;
    }
    // Routes the stored next item through getRendererForItem among the present children and clears
    // it on all the others.
    setNextMediaItem(getState().getNextItem());
    if (changed) {
      updateState();
    }
  }

  /**
   * Rebuilds the merged state from three sources: a current renderer for status, items, buffer and
   * actions, an audio renderer for volume, mute and loudness, and a video renderer for contrast
   * and brightness. Each field is written only when it differs, and stateChanged fires once at the
   * end if anything changed. Example: no mCurRenderer, AUDIO mapped to A and SCREEN to V gives
   * current A, audio A, video V.
   */
  private void updateState() {
    MutableState outState = mutableState();
    boolean changed = false; // assume no change needed
    // Set state for our most relevant renderers.
    LocalRenderer curRenderer = null;
    LocalRenderer audioRenderer = mActiveRenderers.get(Resource.AUDIO);
    LocalRenderer videoRenderer = mActiveRenderers.get(Resource.SCREEN);
    if (mCurRenderer != null) {  // prefer cur, sec audio, then video
      curRenderer = mCurRenderer;
    } else if (audioRenderer != null) {
      curRenderer = audioRenderer;
    } else if (videoRenderer != null) {
      curRenderer = videoRenderer;
    } else if (mRenderers.isEmpty()) {
      curRenderer = null;
    } else if (mActiveRenderers.isEmpty()) {  // any renderer present, no active
      curRenderer = mRenderers.iterator().next();
    } else { //prefer active to any if none of the above
      curRenderer = mActiveRendererSet.iterator().next();
    }

    // Fall back to available renderers for resources when not active.
    int volume = 0;
    boolean muted = false;
    boolean loud = false;
    int contrast = 0;
    int brightness = 0;
    // No break, so the last audio-capable child in iteration order wins. Example: children [A, B]
    // both with AUDIO gives B.
    if (audioRenderer == null) {
      for (LocalRenderer r : mRenderers) {
        if (r.resources().contains(Resource.AUDIO)) {
          audioRenderer = r;
        }
      }
    }
    if (videoRenderer == null) {
      for (LocalRenderer r : mRenderers) {
        if (r.resources().contains(Resource.SCREEN)) {
          videoRenderer = r;
        }
      }
    }

    // Collect state info from renderers.
    LocalRendererState curRendererState = curRenderer == null ? null : curRenderer.getState();
    // NullState replaces a missing state so the getters below need no null checks.
    if (curRendererState == null){
      curRendererState = LocalRendererState.NullState;
    }
    int bufferPercent = curRendererState.getBufferPercent();
    // With no audio or video renderer these alias the current state, so the "!=" checks below skip
    // the fallback.
    LocalRendererState audioRendererState = audioRenderer == null ? curRendererState : audioRenderer.getState();
    LocalRendererState videoRendererState = videoRenderer == null ? curRendererState : videoRenderer.getState();
    long duration = curRendererState.getDuration();
    long contentLength = curRendererState.getContentLength();
    int rating = curRendererState.getParentalRating();
    int videoWidth = curRendererState.getWidth();
    int videoHeight = curRendererState.getHeight();

    // Audio properties. Missing values of the current renderer are taken from the audio renderer.
    if (audioRenderer != null) {
      volume = audioRendererState.getVolume();
      if (outState.getVolume() != volume) {
        outState.setVolume(volume);
        changed = true;
      }
      muted = audioRendererState.isMuted();
      if (outState.isMuted() != muted) {
        outState.setMuted(muted);
        changed = true;
      }
      loud = audioRendererState.isLoud();
      if (outState.isLoud() != loud) {
        outState.setLoudness(loud);
        changed = true;
      }

      // Zero counts as unknown and is filled from the audio state, then the video state. Example:
      // current duration 0 and audio 30000 gives 30000, and the video check is then skipped
      // because the value is non-zero.
      if (duration == 0 && curRendererState != audioRendererState)
        duration = audioRendererState.getDuration();
      if (contentLength == 0 && curRendererState != audioRendererState)
        contentLength = audioRendererState.getContentLength();
      if (rating == 0 && curRendererState != audioRendererState)
        rating = audioRendererState.getParentalRating();
    }

    // Video properties. Missing values of the current renderer are taken from the video renderer.
    if (videoRenderer != null) {
      contrast = videoRendererState.getContrast();
      if (outState.getContrast() != contrast) {
        outState.setContrast(contrast);
        changed = true;
      }
      brightness = videoRendererState.getBrightness();
      if (outState.getBrightness() != brightness) {
        outState.setBrightness(brightness);
        changed = true;
      }
      if (duration == 0 && curRendererState != videoRendererState)
        duration = videoRendererState.getDuration();
      if (contentLength == 0 && curRendererState != videoRendererState)
        contentLength = videoRendererState.getContentLength();
      if (rating == 0 && curRendererState != videoRendererState)
        rating = videoRendererState.getParentalRating();
      // Width and height are taken together, so the size never combines values from two renderers.
      if ((videoWidth == 0 || videoHeight == 0) && curRendererState != videoRendererState) {
        videoWidth = videoRendererState.getWidth();
        videoHeight = videoRendererState.getHeight();
      }
    }

    // Update state accordingly.
    if (outState.getDuration() != duration) {
      outState.setDuration(duration);
      changed = true;
    }
    if (outState.getContentLength() != contentLength) {
      outState.setContentLength(contentLength);
      changed = true;
    }
    if (outState.getParentalRating() != rating) {
      outState.setParentalRating(rating);
      changed = true;
    }

    RendererStatus curRendererStatus = curRendererState.getStatus();
    if (!ObjectUtils.equal(outState.getStatus(), curRendererStatus)) {
      outState.setStatus(curRendererStatus);
      changed = true;
    }
    boolean hasError = curRendererState.hasError();
    if (outState.hasError() != hasError) {
      outState.setErrorWithStatus(hasError, curRendererState.getErrorStatus());
      changed = true;
    }

    MediaResource curRendererCurrentItem = curRendererState.getCurrentItem();
    // Once any earlier field has changed, the current item is written unconditionally; otherwise
    // it is written only when it differs. The empty statement is the do-nothing branch.
    if (!changed && ObjectUtils.equal(outState.getCurrentItem(), curRendererCurrentItem))
      ;
    else {
      outState.setCurrentItem(curRendererCurrentItem);
      changed = true;
    }

    MediaResource curRendererNextItem = curRendererState.getNextItem();
    // If the current state has no next item, the first child in set order with a non-null next
    // item supplies it; after that the null check stops further lookups.
    for (LocalRenderer r : mRenderers) {
      if (curRendererNextItem == null && r.getState() != null) {
        curRendererNextItem = r.getState().getNextItem();
      }
    }
    if (!changed && ObjectUtils.equal(outState.getNextItem(), curRendererNextItem))
      ;
    else {
      outState.setNextItem(curRendererNextItem);
      changed = true;
    }

    if (outState.bufferpercent != bufferPercent) {
      outState.setBufferPercent(bufferPercent);
      changed = true;
    }

    if (outState.getWidth() != videoWidth || outState.getHeight() != videoHeight) {
      outState.setSize(videoWidth, videoHeight);
      changed = true;
    }

    Set<RendererAction> availableActions = curRendererState.getAvailableActions();
    Set<RendererAction> outActions = outState.getAvailableActions();
    // Actions are compared as sets by size and containment. Because this also sets the actions
    // whenever another field changed, stateChanged fires at most once per call.
    changed |= availableActions.size() != outActions.size() || !availableActions.containsAll(outActions);
    if (changed) {
      outState.setAvailableActions(availableActions);
      stateChanged();
    }
  }

  /**
   * Swaps in the metadata's direct item only when the subclass allows it and the URL host is one
   * of this device's IPv4 addresses.
   */
  private MediaResource getDirectMediaResourceIfSupported(MediaResource item) {
    boolean isDirectItemSupported = isDirectItemSupported(item);
    if (isDirectItemSupported && isLocalHostedUrl(item.getUrl())) {
      MediaObjectMetadata mediaObjectMeta = item.getMediaObjectMetadata();
      item = mediaObjectMeta.getDirectMediaItem();
    }
    return item;
  }

  /**
   * For each resource in the item's metadata with the same media type as the item, the first child
   * in set order that canPlay it is returned. Otherwise the default for that type is used, which
   * may be null. A null item yields null.
   */
  protected LocalRenderer getRendererForItem(MediaResource item) {
    LocalRenderer res = null;
    if (item != null) {
      MediaObjectMetadata metaData = item.getMediaObjectMetadata();
      Map<String, MediaResource> mediaResourceMap = metaData.getResources();
      MediaType mediaType = MediaTypeUtil.getMediaType(item);
      if (mediaResourceMap != null) {
        for (MediaResource resource : mediaResourceMap.values()) {
          if (mediaType == resource.getMediaType()) {
            for (LocalRenderer renderer : mRenderers) {
              if (renderer.canPlay(resource)) {
                return renderer;
              }
            }
          }
        }
      }
      if(mediaType.equals(MediaType.IMAGE)){
        res = getDefaultImageRenderer();
      } else {
        res = getDefaultAVRenderer();
      }
    }
    return res;
  }

  /**
   * Only null counts as illegal. A renderer outside the set is logged with a stack trace but still
   * accepted, which covers default renderers that were never added.
   */
  private boolean isIllegalRenderer(LocalRenderer renderer) {
    boolean res;
    if (renderer == null)
      res = true;
    else if (!mRenderers.contains(renderer)) {
      Log.e(TAG, "isIllegalRenderer an invalid LocalRenderer.", new IllegalStateException());
      res = false;
    } else {
      res = false;
    }
    return res;
  }

  /**
   * Subclasses override this; here it returns false, so getDirectMediaResourceIfSupported returns
   * the item unchanged.
   */
  protected boolean isDirectItemSupported(MediaResource item) {
    return false;
  }

  private boolean isLocalHostedUrl(String url) {
      try {
          // The URL's host must equal the text of an IPv4 address. A SocketException ends the
          // scan and yields false.
          String host = Uri.parse(url).getHost();
          for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
            NetworkInterface intf = en.nextElement();
            for (Enumeration<InetAddress> ipEnum = intf.getInetAddresses(); ipEnum.hasMoreElements(); ) {
              InetAddress inetAddress = ipEnum.nextElement();
              // Only IPv4 entries are compared as text, so a hostname or an IPv6 literal in the
              // URL yields false.
              if (inetAddress instanceof Inet4Address) {
                String hostAddress = inetAddress.getHostAddress();
                if (hostAddress.equals(host))
                  return true;
              }
            }
          }
      } catch (SocketException ex) {
        ex.printStackTrace();
      }
      return false;
  }

  @Override
  public void setActivity(Object activity) {
    super.setActivity(activity);
    for (LocalRenderer renderer : mRenderers) {
      renderer.setActivity(activity);
    }
  }

  @Override
  protected void onDestroyed() {
    // The flag is set before teardown, so stateChanged calls made during teardown are suppressed.
    if (!mDestroyed) {
      mDestroyed = true;
      super.onDestroyed();
      for (LocalRenderer renderer : mRenderers) {
        renderer.onDestroyed();
      }
      // Clearing and then recomputing leaves the active map and set empty and mCurRenderer null,
      // because nothing remains to take over.
      mRenderers.clear();
      onRendererSetChanged();
    }
  }

  @Override
  public String getProtocolsString() {
    // Computed once and reused until the child set changes.
    if (mProtocolsString == null) {
      mProtocolsString = super.getProtocolsString();
    }
    return mProtocolsString;
  }

  @Override
  public MediaControlResult setProperty(String key, int index, String value) {
    // Children's results are ignored; SUCCESS is returned regardless.
    super.setProperty(key, index, value);
    for (LocalRenderer renderer : mRenderers) {
      renderer.setProperty(key, index, value);
    }
    return MediaControlResult.SUCCESS;
  }

  @Override
  public void setResourceSelectionListener(PremiumResourceSelectionListener resourceSelectionListener) {
    // Only the children get the listener; the base class is not called.
    for (LocalRenderer renderer : renderers()) {
      renderer.setResourceSelectionListener(resourceSelectionListener);
    }
  }

  /**
   * Returns the field itself, so callers can change the composite's membership through it.
   */
  public Set<LocalRenderer> renderers() {
    return mRenderers;
  }

  @Override
  protected void stateChanged() {
    if (!mDestroyed) {
      super.stateChanged();
    }
  }

  @Override
  public long getPositionMillis() {
    // Zero counts as unknown, so the active renderers are asked and the first non-zero answer
    // wins. Example: current 0 and another active child at 12000 gives 12000.
    long res = mCurRenderer != null ? mCurRenderer.getPositionMillis() : 0;
    if (res == 0L)
      for (LocalRenderer renderer : mActiveRendererSet) {
        if ((res = renderer.getPositionMillis()) != 0L) {
          return res;
        }
      }
    return res;
  }

  @Override
  public long getPositionBytes() {
    long res = mCurRenderer != null ? mCurRenderer.getPositionBytes() : 0;
    if (res == 0L)
      for (LocalRenderer renderer : mActiveRendererSet) {
        if ((res = renderer.getPositionBytes()) != 0L) {
          return res;
        }
      }
    return res;
  }

  @Override
  public MediaControlResult seekBytes(long newPositionBytes) {
    // Every active child that offers SEEK_BYTES is seeked, and the last one's result is returned;
    // with none offering it the result is ACTION_NOT_IMPLEMENTED.
    MediaControlResult res = MediaControlResult.ACTION_NOT_IMPLEMENTED;
    for (LocalRenderer renderer : mActiveRendererSet) {
      if (renderer.getState().getAvailableActions().contains(RendererAction.SEEK_BYTES)) {
        res = renderer.seekBytes(newPositionBytes);
      }
    }
    return res;
  }

  @Override
  public MediaControlResult seekMillis(long newPositionMs) {
    MediaControlResult res = MediaControlResult.ACTION_NOT_IMPLEMENTED;
    for (LocalRenderer renderer : mActiveRendererSet) {
      if (renderer.getState().getAvailableActions().contains(RendererAction.SEEK_MILLIS)) {
        res = renderer.seekMillis(newPositionMs);
      }
    }
    return res;
  }

  @Override
  public String ioctl(String ioctlParam) {
    // The current renderer is asked first, then the others in set order, and the first non-null
    // answer is returned.
    String res = null;
    if (mCurRenderer != null) {
      res = mCurRenderer.ioctl(ioctlParam);
    }
    if (res == null) {
      for (LocalRenderer r : mRenderers) {
        if (r != mCurRenderer && (res = r.ioctl(ioctlParam)) != null)
          break;
      }
    }
    return res;
  }

  @Override
  public MediaControlResult setCurrentMediaItem(MediaResource item) {
    if (Log.isLoggable(TAG, LogLevel.VERBOSE)) {
      Log.v(TAG, "setCurrentMediaItem " + item);
    }
    // A null item clears playback instead of being routed to a child.
    if (item == null) {
      clearCurrentMediaItem();
      return MediaControlResult.SUCCESS;
    }

    item = getDirectMediaResourceIfSupported(item);

    LocalRenderer renderer = getRendererForItem(item);
    // Only a null renderer, meaning no child and no default fits, is rejected, and it is reported
    // as ILLEGAL_MIME_TYPE.
    if (isIllegalRenderer(renderer))
      return MediaControlResult.ILLEGAL_MIME_TYPE;

    MediaObjectMetadata madiaObjectMetadata = item.getMediaObjectMetadata();
    // The child's hook may pick another resource from the same metadata; null means the item is
    // used as given.
    MediaResource select = renderer.selectPreferredMediaResource(madiaObjectMetadata);
    MediaControlResult res;
    if (select == null) {
      // There was no hook or hook didn't select
      res = renderer.setCurrentMediaItem(item);
    }
    else {
      res = renderer.setCurrentMediaItem(select);
    }
    // On success the child becomes current and takes every resource it declares. A child losing
    // any of them is fully deactivated and told to clear its item. Example: V holds SCREEN and
    // AUDIO, and a new A declaring only AUDIO removes both of V's mappings, leaving SCREEN
    // unmapped.
    if (res == MediaControlResult.SUCCESS) { // Use it
      // Clears the child's previous mappings so that only the resources it declares now are
      // mapped.
      removeFromActive(renderer);
      mCurRenderer = renderer;
      // Adjust resource mapping.
      Set<Resource> rendererResources = renderer.resources();
      for (Resource r : rendererResources) {
        final LocalRenderer old = mActiveRenderers.remove(r);
        if (old != null) {
          removeFromActive(old);
          old.setCurrentMediaItem(null);
        }
        mActiveRenderers.put(r, renderer);
        mActiveRendererSet.add(renderer);
      }
    }
    // Runs even on failure, so the merged state reflects the attempt.
    updateState();
    return res;
  }

  @Override
  public MediaControlResult setNextMediaItem(MediaResource item) {
    if (Log.isLoggable(TAG, LogLevel.VERBOSE)) {
      Log.v(TAG, "setNextMediaItem " + item);
    }
    MediaControlResult res = MediaControlResult.SUCCESS;
    LocalRenderer renderer = null;
    if (item != null) {
      item = getDirectMediaResourceIfSupported(item);

      renderer = getRendererForItem(item);
      if (isIllegalRenderer(renderer))
        return MediaControlResult.ILLEGAL_MIME_TYPE;
    }
    for (LocalRenderer r : mRenderers) {
      if (r != renderer) {
        r.setNextMediaItem(null);
      }
    }

    if (item != null) {
      MediaObjectMetadata madiaObjectMetadata = item.getMediaObjectMetadata();
      MediaResource select = renderer.selectPreferredMediaResource(madiaObjectMetadata);
      if (select == null) {
        // There was no hook or hook didn't select
        res = renderer.setNextMediaItem(item);
      }
      else {
        res = renderer.setNextMediaItem(select);
      }
    }

    // A failed hand-off records no next item in the merged state.
    if (res != MediaControlResult.SUCCESS) {
      item = null;
    }
    if (!ObjectUtils.equal(item, getState().getNextItem())) {
      mutableState().setNextItem(item);
      stateChanged();
    }
    return res;
  }

  @Override
  public MediaControlResult play() {
    // Without a current renderer, playback calls return PRECONDITION_FAILED while stop returns
    // SUCCESS.
    return mCurRenderer != null ? mCurRenderer.play() : MediaControlResult.PRECONDITION_FAILED;
  }

  @Override
  public MediaControlResult playFromTimePosition(long positionTimeMs) {
    return mCurRenderer != null ? mCurRenderer.playFromTimePosition(positionTimeMs) : MediaControlResult.PRECONDITION_FAILED;
  }

  @Override
  public MediaControlResult playFromBytePosition(long positionBytes) {
    return mCurRenderer != null ? mCurRenderer.playFromBytePosition(positionBytes) : MediaControlResult.PRECONDITION_FAILED;
  }

  @Override
  public MediaControlResult setPaused(boolean pause) {
     return mCurRenderer != null ? mCurRenderer.setPaused(pause) : MediaControlResult.PRECONDITION_FAILED;
  }

  @Override
  public MediaControlResult stop() {
    return mCurRenderer != null ? mCurRenderer.stop() : MediaControlResult.SUCCESS;
  }

  @Override
  public MediaControlResult setVolume(int volumePercent) {
    // Every audio-capable child is set, active or not, and their results are ignored.
    for (LocalRenderer renderer : mRenderers) {
      if (renderer.resources().contains(Resource.AUDIO)) {
        renderer.setVolume(volumePercent);
      }
    }
    return MediaControlResult.SUCCESS;
  }

  @Override
  public MediaControlResult setMuted(boolean muted) {
    for (LocalRenderer renderer : mRenderers) {
      if (renderer.resources().contains(Resource.AUDIO)) {
        renderer.setMuted(muted);
      }
    }
    return MediaControlResult.SUCCESS;
  }

  /**
   * An unmodifiable view backed by the live map, so it shows later changes but cannot be modified.
   */
  public Map<Resource, LocalRenderer> getActiveRenderers() {
    return mActiveRenderersRO;
  }

  /**
   * Copies only the fields that differ between a child's old and new state onto the merged state,
   * and notifies whenever the two states differ. Content length, parental rating and next item are
   * not touched here.
   */
  private void updateState(LocalRendererState oldState, LocalRendererState curRendererState) {
    Log.v(TAG, "updateState: " + oldState + " -> " + curRendererState);
    if (oldState != null && !oldState.equals(curRendererState) && curRendererState != null) {
      MutableState outState = mutableState();

      RendererStatus rendererStatus = oldState.getStatus();
      RendererStatus curRendererStatus = curRendererState.getStatus();
      if (rendererStatus != curRendererStatus) {
        outState.setStatus(curRendererStatus);
      }
      boolean hasError = oldState.hasError();
      boolean curRendererHasError = curRendererState.hasError();
      if (hasError != curRendererHasError) {
        outState.setErrorWithStatus(curRendererHasError, curRendererState.getErrorStatus());
      }
      if (oldState.isLoud() != curRendererState.isLoud()) {
        outState.setLoudness(curRendererState.isLoud());
      }
      if (oldState.isMuted() != curRendererState.isMuted()) {
        outState.setMuted(curRendererState.isMuted());
      }
      if (oldState.getVolume() != curRendererState.getVolume()) {
        outState.setVolume(curRendererState.getVolume());
      }
      if (oldState.getBrightness() != curRendererState.getBrightness()) {
        outState.setBrightness(curRendererState.getBrightness());
      }
      if (oldState.getContrast() != curRendererState.getContrast()) {
        outState.setContrast(curRendererState.getContrast());
      }
      if (oldState.getDuration() != curRendererState.getDuration()) {
        outState.setDuration(curRendererState.getDuration());
      }
      if (!ObjectUtils.equal(oldState.getCurrentItem(), curRendererState.getCurrentItem())) {
        outState.setCurrentItem(curRendererState.getCurrentItem());
      }
      if (oldState.getBufferPercent() != curRendererState.getBufferPercent()) {
        outState.setBufferPercent(curRendererState.getBufferPercent());
      }
      if (oldState.getWidth() != curRendererState.getWidth() || oldState.getHeight() != curRendererState.getHeight()) {
        outState.setSize(curRendererState.getWidth(), curRendererState.getHeight());
      }
      Set<RendererAction> oldActions = oldState.getAvailableActions();
      Set<RendererAction> curActions = curRendererState.getAvailableActions();
      if (oldActions.size() != curActions.size() || !curActions.containsAll(oldActions)) {
        outState.setAvailableActions(curActions);
      }

      stateChanged();
    }
  }

  /**
   * Clears the item on the renderer chosen by getActiveRenderer without resetting mCurRenderer.
   * The last result is cleared even when nothing was active.
   */
  private void clearCurrentMediaItem() {
    LocalRenderer activeRenderer = getActiveRenderer();
    if (activeRenderer != null) {
      removeFromActive(activeRenderer);
      activeRenderer.setCurrentMediaItem(null);
      updateState();
    }
    MediaControlResult.clearLastResult();
  }

  /**
   * Prefers mCurRenderer while it is still active, then the AUDIO mapping, then the SCREEN
   * mapping; the result is null when none of these is set.
   */
  public LocalRenderer getActiveRenderer() {
    LocalRenderer activeRenderer = mCurRenderer;
    if (activeRenderer == null || !mActiveRendererSet.contains(activeRenderer)) {
      activeRenderer = mActiveRenderers.get(Resource.AUDIO);
    }
    if (activeRenderer == null) {
      activeRenderer = mActiveRenderers.get(Resource.SCREEN);
    }
    return activeRenderer;
  }

  /**
   * Map.values().remove drops one matching entry per call, so the loop repeats until none is left.
   * Example: a child holding AUDIO and SCREEN takes two removals, and the third call returns
   * false.
   */
  private void removeFromActive(LocalRenderer renderer) {
     boolean removed[] = {mActiveRendererSet.remove(renderer)};
     if (removed[0]) {
        // Remove every resource mapping of the renderer.
        for (boolean done = false; !done; ) {
          done = !mActiveRenderers.values().remove(renderer);
      }
    }
  }

  /**
   * The default need not be a member of the set; isIllegalRenderer logs such a renderer but
   * accepts it.
   */
  public void setDefaultAVRenderer(@Nullable LocalRenderer defaultAVRenderer) {
    mDefaultAVRenderer = defaultAVRenderer;
  }

  public void setDefaultImageRenderer(@Nullable LocalRenderer defaultImageRenderer) {
    mDefaultImageRenderer = defaultImageRenderer;
  }

  @Nullable
  public LocalRenderer getDefaultAVRenderer() {
    return mDefaultAVRenderer;
  }

  @Nullable
  public LocalRenderer getDefaultImageRenderer() {
    return mDefaultImageRenderer;
  }

  /**
   * Merges state changes of the underlying renderers into this renderer's state.
   */
  private final LocalRendererListener mRendererListener = new LocalRendererAdapter() {
    // Active senders, and senders whose next item changed, trigger a full merge; the next items
    // are compared by reference. Other senders are merged field by field, but only when their
    // states differ.
    @Override
    public void onStateChanged(LocalRenderer sender, LocalRendererState oldState, LocalRendererState newState) {
      if (mActiveRendererSet.contains(sender) || oldState.getNextItem() != newState.getNextItem())
        updateState();
      else if (!oldState.equals(newState)){
        updateState(oldState, newState);
      }
    }
  };
}
