/*
 * Holds one resource of a media object as a string map: the constructor copies, for one index, the
 * value of every Resource@-prefixed key of the owning metadata, and the typed getters read only
 * this map. The static factories parse serialized metadata and return the resource for a given
 * URL, the default resource, or the direct resource. When the URL is not yet present, it is added
 * as a new URI and the metadata is reparsed. Duration is resolved lazily and cached: the
 * resource's own value is used first, then the owning item's duration.
 */
package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.MediaType;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.util.HashMap;
import java.util.List;

/**
 * This class represents a single resource for a MediaItem. A MediaItem can have several resources. The resource
 * has detail information about the media that the resource represents.
 */
public class MediaResource extends HashMap<String, String>
{
    private static final String TAG = "MediaResource";
    private static final long serialVersionUID = 1L;

    public static final String RESOURCE_CAN_BYTE_SEEK = "Resource@CanByteSeek".intern();
    public static final String RESOURCE_CAN_TIME_SEEK = "Resource@CanTimeSeek".intern();
    public static final String RESOURCE_DIRECT_URL = "Resource@pv:directURL".intern();
    public static final String RESOURCE_DTCP_CAN_COPY = "Resource@DtcpCanCopy".intern();
    public static final String RESOURCE_DTCP_CAN_MOVE = "Resource@DtcpCanMove".intern();
    public static final String RESOURCE_DURATION = "Resource@Duration".intern();
    public static final String RESOURCE_IS_TRANSCODED = "Resource@IsTranscoded".intern();
    public static final String RESOURCE_MEDIA_TYPE = "Resource@MediaType".intern();
    public static final String RESOURCE_MIME_TYPE = "Resource@MIMEType".intern();
    public static final String RESOURCE_PROTOCOL_INFO = "Resource@ProtocolInfo".intern();
    public static final String RESOURCE_RESOLUTION = "Resource@Resolution".intern();
    public static final String RESOURCE_SIZE = "Resource@Size".intern();
    public static final String RESOURCE_TIME_SEEK_TABLE = "Resource@TimeSeekTable".intern();
    public static final String RESOURCE_URI = "Resource@URI".intern();
    public static final String RESOURCE_SUBTITLE_FILE_URI = "Resource@pv:subtitleFileUri".intern();
    public static final String RESOURCE_SUBTITLE_FILE_TYPE = "Resource@pv:subtitleFileType".intern();
    public static final String RESOURCE_DRM_CLEAR_TEXT_SIZE = "Resource@DrmCleartextSize".intern();

    private static final String DTCP_MIME_TYPE = "application/x-dtcp1";
    /**
     * Matched as a substring anywhere in the protocol info, like DTCP_MIME_TYPE.
     */
    private static final String PLAYREADY_MIME_TYPE = "/playready";
    /**
     * Selects which of the owner's keys the constructor copies.
     */
    private static final String RESOURCE_PREFIX = "Resource@";

    /**
     * Back reference to the owning metadata, used for the duration fallback.
     */
    private MediaObjectMetadata mItem;
    private String mDurationStr = null;
    private long mDuration;
    /**
     * Set once a duration lookup has settled; reset when no duration could be found so that a
     * later call retries.
     */
    private boolean mDurationSet;

    MediaResource(MediaObjectMetadata item, int n)
    {
        mItem = item;

        // Get all the resources keys, and populate this map with any values
        for (String key : item.keySet())
        {
            // n is the zero-based resource index into each multi-valued Resource@ key. Keys that
            // are empty at that index are not stored, so get returns null for them.
            if (key != null && key.startsWith(RESOURCE_PREFIX))
            {
                String val = item.getValue(key, n);
                if (!TextUtils.isEmpty(val))
                {
                    put(key, val);
                }
            }
        }
    }

    /**
     * @return MediaResource (resource for the given URL, or the default resource if no URL is given)
     */
    public static MediaResource newMediaItem(String url, String serializedMetaData)
    {
        MediaItemMetadata contentItemInfo;
        // Empty input yields an empty item with a null bookmark. Otherwise the parsed result must
        // be a MediaItemMetadata, or the cast throws ClassCastException.
        if(TextUtils.isEmpty(serializedMetaData))
        {
            contentItemInfo = new MediaItemMetadata(null);
        }
        else
        {
            contentItemInfo = (MediaItemMetadata) Metadata.parse(serializedMetaData);
        }
        MediaResource ret = null;
        // When parsing yields null, the method returns null.
        if (contentItemInfo != null)
        {
            if (TextUtils.isEmpty(url))
            {
                // With no URL, the default resource is required; an item with no resource of the
                // object's media type throws IllegalArgumentException.
                ret = contentItemInfo.getDefaultMediaItem();
                if (ret == null)
                {
                    throw new IllegalArgumentException("no URL specified and no resources in the metadata");
                }
            }
            else
            {
                // Try to get the MediaResource corresponding to the given URL
                List<String> values = contentItemInfo.getValues(RESOURCE_URI);
                // Scanning the existing URI values first avoids a reparse when the URL is already
                // known.
                if (values != null)
                {
                    for (String u : values)
                    {
                        if (url.equals(u))
                        {
                            // Found it
                            ret = contentItemInfo.getResources().get(url);
                            break;
                        }
                    }
                }

                // The URL is appended as a new Resource@URI value at the next free index; with two
                // existing URIs it goes to index 2. propertiesChanged then clears the cached
                // resource map, so getResources rebuilds it including the new entry.
                if (ret == null)
                {
                    // Not found; reparse resources
                    int idx = (values == null ? 0 : values.size());
                    contentItemInfo.setValue(RESOURCE_URI, idx, url);
                    contentItemInfo.propertiesChanged();
                    ret = contentItemInfo.getResources().get(url);
                }
            }
        }
        return ret;
    }

    public static MediaResource getDirectMediaResource(String serializedMetaData)
    {
        MediaItemMetadata contentItemInfo;
        if(TextUtils.isEmpty(serializedMetaData))
        {
            contentItemInfo = new MediaItemMetadata(null);
        }
        else
        {
            contentItemInfo = (MediaItemMetadata) Metadata.parse(serializedMetaData);
        }
        // Returns null when no resource is flagged as a direct URL with the object's media type.
        return contentItemInfo.getDirectMediaItem();
    }

    /**
     * @return String (URL of file)
     */
    public String getUrl()
    {
        return get(RESOURCE_URI);
    }

    /**
     * @return MediaObjectMetadata
     */
    public MediaObjectMetadata getMediaObjectMetadata()
    {
        return mItem;
    }

    /**
     * @return String
     */
    public String getProtocolInfo()
    {
        return get(RESOURCE_PROTOCOL_INFO);
    }

    /**
     * @return String (Mime type of media)
     */
    public String getMimeType()
    {
        return get(RESOURCE_MIME_TYPE);
    }

    /**
     * @return MediaType
     */
    public MediaType getMediaType()
    {
        return MediaType.fromString(get(RESOURCE_MEDIA_TYPE));
    }

    /**
     * @return boolean
     */
    public boolean canSeekBytes()
    {
        return getAsBoolean(RESOURCE_CAN_BYTE_SEEK, false);
    }

    /**
     * @return boolean
     */
    public boolean canSeekMillis()
    {
        return getAsBoolean(RESOURCE_CAN_TIME_SEEK, false);
    }

    /**
     * @return boolean
     */
    public boolean canDtcpCopy()
    {
        return getAsBoolean(RESOURCE_DTCP_CAN_COPY, false);
    }

    /**
     * @return boolean
     */
    public boolean canDtcpMove()
    {
        return getAsBoolean(RESOURCE_DTCP_CAN_MOVE, false);
    }

    /**
     * @return boolean
     */
    public boolean isTranscoded()
    {
        return getAsBoolean(RESOURCE_IS_TRANSCODED, false);
    }

    /**
     * @return long (Size of file in number of bytes, or 0 if not known)
     */
    public long getNumBytes()
    {
        String size = get(RESOURCE_SIZE);
        try
        {
            // The size is trimmed before parsing, so " 1024 " gives 1024; a missing or non-numeric
            // size gives 0.
            return size == null ? 0 : Long.parseLong(size.trim());
        }
        catch (NumberFormatException ex)
        {
            return 0;
        }
    }

    public boolean isDtcpResource()
    {
        String pi = getProtocolInfo();
        return (pi != null && pi.length() > 0 && pi.indexOf(DTCP_MIME_TYPE) >= 0);
    }

    public boolean isPlayReadyResource()
    {
        String pi = getProtocolInfo();
        return (pi != null && pi.length() > 0 && pi.indexOf(PLAYREADY_MIME_TYPE) >= 0);
    }

    //parses "widthxheight" and return the width
    public static int parseWidth(String digit)
    {
        // For "1920x1080", the delimiter is at 4 and the width is 1920. A leading 'x' as in
        // "x1080", a trailing 'x' as in "1920x", or no 'x' at all gives 0; a non-numeric width is
        // logged and gives 0.
        int width = 0;
        if (digit != null)
        {
            try
            {
                int delimiter = digit.indexOf('x');
                if ((delimiter > 0) && (delimiter != digit.length() - 1))
                {
                    width = Integer.parseInt(digit.substring(0, delimiter));
                }
            }
            catch (Exception ex)
            {
                Log.w(TAG, "exception parsing resolution", ex);
            }
        }
        return width;
    }

    /**
     * @return int
     */
    public int getWidth()
    {
        return parseWidth(get(RESOURCE_RESOLUTION));
    }

    //parses "widthxheight" and return the height
    public static int parseHeight(String digit)
    {
        // For "1920x1080" this gives 1080. With no trailing-'x' check, "1920x" parses an empty
        // string, which is logged and gives 0; a missing 'x' also gives 0.
        int height = 0;
        if (digit != null)
        {
            try
            {
                int delimiter = digit.indexOf('x');
                if ((delimiter > 0))
                {
                    height = Integer.parseInt(digit.substring(delimiter + 1));
                }
            }
            catch (Exception ex)
            {
                Log.w(TAG, "exception parsing resolution", ex);
            }
        }
        return height;
    }

    /**
     * @return int
     */
    public int getHeight()
    {
        return parseHeight(get(RESOURCE_RESOLUTION));
    }

    /**
     * @return long (Duration of media)
     */
    public long getDuration()
    {
        // Without a duration of its own, the resource copies both the number and the string from
        // an owning MediaItemMetadata. For other owners the flag is reset, so the lookup is
        // retried on the next call and 0 is returned. An unparsable string is kept, but the number
        // becomes 0.
        if (!mDurationSet)
        {
            mDurationSet = true;
            mDurationStr = get(RESOURCE_DURATION);
            if (TextUtils.isEmpty(mDurationStr))
            {
                if (mItem != null && mItem instanceof MediaItemMetadata)
                {
                    mDuration = ((MediaItemMetadata) mItem).getDuration();
                    mDurationStr = ((MediaItemMetadata) mItem).getDurationStr();
                }
                else
                {
                    mDurationSet = false;
                    mDuration = 0;
                }
            }
            else
            {
                try
                {
                    mDuration = TextUtils.parseDuration(mDurationStr);
                }
                catch (IllegalArgumentException ex)
                {
                    mDuration = 0;
                }
            }
        }

        return mDuration;
    }

    /**
     * Get the duration value as a string, or if not set as a item-level
     * resource value look for a duration stored in the MediaItem. If the
     * duration can not be found, null or an empty string is returned.
     *
     * @return the duration as a string
     */
    public String getDurationStr()
    {
        // For owners that are not items and have no duration, getDuration leaves the flag unset,
        // and mDurationStr holds whatever get returned, null or empty.
        if (!mDurationSet)
        {
            // Call getDuration, which sets mDurationStr;
            getDuration();
        }
        return mDurationStr;
    }

    /**
     * Get the subtitle file URI if any
     *
     * @return the subtitle URI
     */
    public String getSubtitleFileUri()
    {
        return get(RESOURCE_SUBTITLE_FILE_URI);
    }

    public String getSubtitleFileType()
    {
        return get(RESOURCE_SUBTITLE_FILE_TYPE);
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName());
        sb.append(": ");
        sb.append(getUrl());
        // HashMap order is unspecified, so the key lines can appear in any order; the URL appears
        // both in the header and among the entries.
        for (Entry<String, String> entry : entrySet())
        {
            sb.append("\n   ");
            sb.append(entry.getKey());
            sb.append(": ");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    public boolean getAsBoolean(String key, boolean defVal)
    {
        // get returns null for absent keys; converting that to a value or to defVal is left to
        // Metadata.asBoolean.
        return Metadata.asBoolean(get(key), defVal);
    }

    public int getAsInt(String key, int defVal)
    {
        return Metadata.asInt(get(key), defVal);
    }

}
