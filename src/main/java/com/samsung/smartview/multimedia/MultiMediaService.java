package com.samsung.smartview.multimedia;

import com.samsung.companion.ServiceRegistryItem;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlExecutor;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;

/**
 * Volume methods take and return absolute levels; nextVolumeLevel converts a relative slider
 * change into such a level.
 */
public interface MultiMediaService extends ServiceRegistryItem {


    /**
     * @return Returns IP address of device as reported to TV.
     */
    String getMobileIp();

    /**
     * @param handler Handler to return response.
     */
    void getMediaUrl(MultiMediaControlHandler<String> handler);

    /**
     * The handler receives the Boolean result of the action.
     */
    void playItem(MultiMediaControlHandler<Boolean> playHandler);

    /**
     * Seeks to provided time.
     *
     * @param playHandler Handler to call for action response.
     * @param timeMilis   Time to seek to in milliseconds.
     */
    void seekItem(MultiMediaControlHandler<Boolean> playHandler, long timeMilis);

    /**
     * Pause, stop and resume report through a Boolean handler, as seekItem does.
     */
    void pauseItem(MultiMediaControlHandler<Boolean> playHandler);

    void stopItem(MultiMediaControlHandler<Boolean> playHandler);

    void resumeItem(MultiMediaControlHandler<Boolean> playHandler);

    /**
     * Calls TV with PLAY_LOCALITEM action.
     *
     * @param media      Media object with item to be played.
     * @param playHandler handler to call with action result
     * @return returns false when actual play action is not called on TV.
     */
    boolean playLocalItem(Media media, MultiMediaControlHandler<PlayMediaResult> playHandler);

    /**
     * @param callback Callback that returns true if any media is playing, false otherwise.
     */
    void isMediaPlaying(MultiMediaControlHandler<Boolean> callback);

    /**
     * Gets TV volume.
     *
     * @return Returns value of TV's volume.
     */
    int getTVVolume();

    /**
     * Sets new TV volume.
     *
     * @param volume New volume value to be send to TV.
     * @return Returns result of the volume action.
     */
    boolean setTVVolume(int volume);

    /**
     * Called by volume slider listener to calculate new volume value based on changed relative value.
     *
     * @param relativeValue Pending relative value to update volume.
     * @return Returns new volume value.
     */
    int nextVolumeLevel(int relativeValue);

    /**
     * Sets resolution for renderer.
     *
     * @param isMaxResolution If true, max TV resolution will be set, if false FHD resolution will be set.
     */
    void setRendererResolution(boolean isMaxResolution);

    /**
     * Check if volume request is currently running or not.
     *
     * @return Returns true if volume request is running, false otherwise.
     */
    boolean isVolumeRequestRunning();

    /**
     * Cancels current running volume request.
     */
    void cancelRunningVolumeRequest();

    /**
     * The same getControlExecutor is used on TwonkyService when stopServer terminates all
     * controls.
     */
    MultiMediaControlExecutor getControlExecutor();

    /**
     * MediaShareWrapper polls TwonkyService.isReady in a loop, and its options are applied only
     * after this returns true.
     */
    boolean isReady();
}
