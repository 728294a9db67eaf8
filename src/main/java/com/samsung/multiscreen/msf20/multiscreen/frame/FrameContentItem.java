/*
 * Describes one piece of Frame TV content by its content, category and matte ids plus a width and
 * height. It plugs into EdenIcon so it can sit in the same icon lists as Eden apps and tiles. Its
 * icon URL is the content id itself, and getType reports frame, which lets callers tell it apart
 * from eden icons.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;

/**
 * Frame content items
 */
public class FrameContentItem implements EdenIcon {

    String contentId = null;
    String categoryId = null;
    String matteID = null;
    /**
     * width and height are public and default to 0. Only the five-argument constructor or the
     * setters give them other values.
     */
    public long width;
    public long height;

    public FrameContentItem(String contentId, String categoryId, String matteID) {
        this.contentId = contentId;
        this.categoryId = categoryId;
        this.matteID = matteID;
    }

    public FrameContentItem(String contentId, String categoryId, String matteID, long width, long height) {
        this.contentId = contentId;
        this.categoryId = categoryId;
        this.matteID = matteID;
        this.width = width;
        this.height = height;
    }

    /**
     * Leaves all three ids null and both sizes 0.
     */
    public FrameContentItem() {
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getMatteID() {
        return matteID;
    }

    public void setMatteID(String matteID) {
        this.matteID = matteID;
    }

    public long getWidth() {
        return width;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getHeight() {
        return height;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    /**
     * Width and height are printed inside quotes even though they are numbers.
     */
    @Override
    public String toString() {
        return "FrameContentItem{" +
                "contentId='" + contentId + '\'' +
                ", categoryId='" + categoryId + '\'' +
                ", matteID='" + matteID + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                '}';
    }

    /**
     * Returns the content id, not a URL, and setIconUrl likewise overwrites contentId.
     */
    @Override
    public String getIconUrl() {
        return contentId;
    }

    @Override
    public void setIconUrl(String iconUrl) {
        contentId = iconUrl;
    }

    @Override
    public IconType getType() {
        return IconType.frame;
    }
}
