/*
 * Holds one accessory-store entry from the Frame store server as public string fields named after
 * the response keys, several image URLs and deep links among them. The content id and icon URL it
 * exposes through FrameContentItem live only in transient fields, so they start null until the
 * caller sets them, and the item always reports the frame icon type.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

public class FrameServerAccessory extends FrameContentItem
{
    public String item_image_url1;
    public String item_title;
    public String index;
    public String item_deeplink65;
    public String item_image_url2;
    public String item_image_url4;
    public String item_deeplink55;
    public String item_image_url3;
    public String item_image_url5;
    public String item_deeplink;

    private transient Bitmap thumbnail;
    private transient String deviceId;
    private transient String mId;
    private transient String mUrl;

    public FrameServerAccessory()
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
}
