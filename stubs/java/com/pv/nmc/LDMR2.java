package com.pv.nmc;

/**
 * Stand-in for the native local renderer base (the library's JNI part, which can't be had), which
 * would put a renderer of the phone on the network as a UPnP media renderer, answering through the
 * abstract callbacks and told of changes through the event methods. The stand-in has no UPnP device
 * side: {@link #enable()} answers CP_ERR_NOT_IMPLEMENTED, so no phone renderer is offered.
 */
public abstract class LDMR2 {

    private final String mModelName;
    private final String mUdn;

    protected LDMR2(String modelName, String udn) {
        mModelName = modelName;
        mUdn = udn;
    }

    /** Creates the native renderer; 0 if it could be. */
    public int enable() {
        return tm_nmc_common_j.CP_ERR_NOT_IMPLEMENTED;
    }

    public void enableLdmrAsUpnp() {
    }

    public void disableLdmrAsUpnp() {
    }

    public void delete() {
    }

    @Override
    public String toString() {
        return "LDMR2(" + mModelName + ", " + mUdn + ")";
    }

    /**
     * Every event method has an empty body here, so a renderer's changes reported through them
     * reach nothing. The library passes them on to its native renderer.
     */
    public void eventState(int playState) {
    }

    public void eventStatus(int playState, String status) {
    }

    public void eventPlayinfo(int playState, String url, String metadata) {
    }

    public void eventNextPlayinfo(int playState, String url, String metadata) {
    }

    public void eventAvailableActionsBitfield(int playState, int actions) {
    }

    public void eventDuration(int playState, long durationMillis) {
    }

    public void eventParentalRating(int playState, int rating) {
    }

    public void eventVolume(int playState, int percent, int db) {
    }

    public void eventMute(int playState, boolean muted) {
    }

    public void eventBrightness(int playState, int percent) {
    }

    public void eventContrast(int playState, int percent) {
    }

    public void eventLoudness(int playState, boolean loudness) {
    }

    public abstract String getDeviceInfo();

    public abstract byte[] getIcon(int iconIndex, int dataOffset);

    public abstract int getIconCount();

    public abstract int getIconWidth(int iconIndex);

    public abstract int getIconHeight(int iconIndex);

    public abstract String getIconMimeType(int iconIndex);

    public abstract String getIconUrl(int iconIndex);

    public abstract boolean hasVolumeControl();

    public abstract boolean getMute();

    public abstract String[] getNextPlayinfo();

    public abstract String[] getPlayinfo();

    public abstract String getProperty(String guid, int index);

    public abstract String getProtocolInfo();

    public abstract int getPlayState();

    public abstract long getPositionMs();

    public abstract long getPositionBytes();

    public abstract long getDurationMs();

    public abstract long getContentLength();

    public abstract int getParentalRating();

    public abstract int getVolumeDb();

    public abstract int getMinVolumeDb();

    public abstract int getMaxVolumeDb();

    public abstract int getVolumePercent();

    public abstract String ioctl(String ioctlParam);

    public abstract int play();

    public abstract int playFromPosition(long positionTimeMs, long positionBytes);

    public abstract int seekBytes(long newPositionBytes);

    public abstract int seekTime(long newPositionMs);

    public abstract int setMute(boolean mute);

    public abstract int setNextPlayinfo(String url, byte[] nextMetadataBytes);

    public abstract int setPause(boolean pause);

    public abstract int setPlayinfo(String url, byte[] metadataBytes);

    public abstract int setProperty(String guid, int index, String value);

    public abstract int setVolumeDb(int volumeDb);

    public abstract int setVolumePercent(int volumePercent);

    public abstract int shutdown();

    public abstract int skipToNext();

    public abstract int skipToPrev();

    public abstract int stop();
}
