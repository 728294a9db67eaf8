/*
 * Holds one promotion banner from the Frame store server: cover and focus texts and images, link
 * details and a focusable flag, all kept as the raw strings the server sent. As in the other
 * response items, the FrameContentItem id and icon URL live in transient fields that the caller
 * sets, separate from the content_id field.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

public class FrameServerPromotion extends FrameContentItem
{
    public String content_id;
    public String cover_text;
    public String focus_text1;
    public String focus_text2;
    public String focus_image_checksum;
    public String link_info;
    public String unfocusable_text1;
    public String content_key;
    public String index;
    public String unfocusable_text2;
    public String cover_image_checksum;
    public String link_type;
    public String focusable;
    public String cover_image_url;
    public String masterkey_id;
    private transient String deviceId;
    private transient Bitmap thumbnail;
    private transient String mId;
    private transient String mUrl;
    public String focus_image_url;

    /**
     * The only focusable value that isFocusAllowed treats as allowing focus.
     */
    private static final int ENTRY_FOCUS_ALLOWED = 1;

    public FrameServerPromotion()
    {
    }

    @Override
    public void setContentId(String contentId)
    {
        mId = contentId;
    }

    @Override
    public String getContentId()
    {
        return mId;
    }

    @Override
    public void setIconUrl(String iconUrl)
    {
        mUrl = iconUrl;
    }

    @Override
    public String getIconUrl()
    {
        return mUrl;
    }

    @Override
    public EdenIcon.IconType getType()
    {
        return EdenIcon.IconType.frame;
    }

    @Override
    public String toString()
    {
        return "FrameServerPromotion{" +
                "contentId='" + getContentId() + '\'' +
                ", URL ='" + getIconUrl() + '\'' +
                ", matteID='" + getMatteID() + '\'' +
                ", width='" + getWidth() + '\'' +
                ", height='" + getHeight() + '\'' +
                ", unfocusable_text1='" + unfocusable_text1 + '\'' +
                ", unfocusable_text2='" + unfocusable_text2 + '\'' +
                '}';
    }

    /**
     * Parses focusable as a decimal integer on each call: "1" gives true, and "0" or "2" gives
     * false. Null, or text such as "yes", makes Integer.parseInt throw NumberFormatException to
     * the caller.
     */
    public boolean isFocusAllowed()
    {
        return Integer.parseInt(focusable) == ENTRY_FOCUS_ALLOWED;
    }
}
