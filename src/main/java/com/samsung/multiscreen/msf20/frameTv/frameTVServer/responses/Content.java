/*
 * Holds one artwork item from the Frame store server: the public string fields carry the server's
 * values by name, while the transient fields keep client-only state out of serializers that honor
 * that modifier. The FrameContentItem overrides read and write only the transient id and icon URL,
 * so getContentId and getIconUrl stay null until a caller sets them, even when the id and URL
 * fields were filled from the response.
 */
package com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses;

import android.graphics.Bitmap;

import com.samsung.multiscreen.msf20.frameTv.frameTVServer.serverDataProvider.FrameStoreProvider;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenIcon;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

public class Content extends FrameContentItem {
    public String content_width;
    public String file_type;
    private transient String deviceId;
    public String masterkey_id;
    public String title;
    public String large_thumbnail_url;
    public String end_date;
    public String large_thumbnail_checksum;
    public String image_download_count;
    public String index;
    public String artist_id;
    public String cp_id;
    private transient Bitmap thumbnail;
    /**
     * Backs getContentId and setContentId, and is kept apart from the id field that comes from the
     * server.
     */
    private transient String mId;
    private transient String mUrl;
    public String low_thumbnail_checksum;
    public String start_date;
    public String content_checksum;
    public String file_size_uncomp;
    public String image_description;
    public String version;
    public String low_thumbnail_url;
    public String artist_type;
    public String content_url;
    public String image_upload_date;
    public String id;
    public String artist_name;
    public String content_height;
    public String content_key;
    public String matte_type;

    public Content()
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

    /**
     * Every instance reports the frame icon type, whatever its field values are.
     */
    @Override
    public EdenIcon.IconType getType()
    {
        return EdenIcon.IconType.frame;
    }

    public String curate_icon_url;
    public String curateId;
    public String curateName;

    public FrameStoreProvider.BillingInfo billing_info;

    /**
     * Summarizes only the client-side id and icon URL plus the inherited matte and size values,
     * and leaves out every server field.
     */
    @Override
    public String toString() {
        return "Content{" +
                "contentId='" + getContentId() + '\'' +
                ", URL ='" + getIconUrl() + '\'' +
                ", matteID='" + getMatteID() + '\'' +
                ", width='" + getWidth() + '\'' +
                ", height='" + getHeight() + '\'' +
                '}';
    }
}
