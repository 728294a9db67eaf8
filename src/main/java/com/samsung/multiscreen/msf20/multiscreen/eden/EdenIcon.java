package com.samsung.multiscreen.msf20.multiscreen.eden;

/**
 * This interface binds the two Icon Classes,Eden Icon and Frame Icon.
 *
 */
public interface EdenIcon {
    enum IconType { eden, frame }
    String getIconUrl();
    void setIconUrl(String iconUrl);
    /**
     * Tells the two kinds apart: FrameContentItem returns frame, and the Eden classes return eden.
     */
    IconType getType();
}
