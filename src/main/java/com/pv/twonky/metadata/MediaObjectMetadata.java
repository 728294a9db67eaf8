/*
 * Extends the generic key/value metadata with media-object fields and derives per-resource
 * attributes from each resource's protocol-info string. propertiesChanged clears every cached
 * value and then, for each Resource@ProtocolInfo value, writes the MIME type, media type, DTCP
 * copy/move flags and byte/time seek flags at the same index. The first resource's media type
 * becomes the object's MediaType. getResources later builds one MediaResource per Resource@URI
 * index and picks a direct and a default resource. The genre, artist, album, album-art and date
 * getters are synchronized and cache their parsed values until the next propertiesChanged.
 */
package com.pv.twonky.metadata;

import com.pv.nmc.tm_dms_cp_j;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class MediaObjectMetadata extends Metadata
{
    private static final String TAG = "MediaObjectMetadata";

    /**
     * Interned, so every use of a key name shares one String instance.
     */
    public static final String ALBUM = "Album".intern();
    public static final String ALBUM_COUNT = "Album.Count".intern();
    public static final String ALBUM_ART_URI = "AlbumArtURI".intern();
    public static final String ALBUM_ART_URI_COUNT = "AlbumArtURI.Count".intern();
    public static final String ARTIST = "Artist".intern();
    public static final String ARTIST_COUNT = "Artist.Count".intern();
    public static final String CREATOR = "Creator".intern();
    public static final String DATE = "Date".intern();
    public static final String GENRE = "Genre".intern();
    public static final String GENRE_COUNT = "Genre.Count".intern();
    public static final String MEDIA_TYPE = "MediaType".intern();
    public static final String OBJECT_ID = "Object@id".intern();
    public static final String ORIGIN_SERVER_BOOKMARK = "OriginServerBookmark".intern();
    public static final String PARENT_ID = "Object@parentID".intern();
    public static final String PERSISTENT_BOOKMARK = "PersistentBookmark".intern();
    public static final String RESOURCE_COUNT = "Resource.Count".intern();
    public static final String USER_RATING = "UserRating".intern();
    public static final String THIS_WELLKNOWN_BOOKMARK = "thisWellKnownBookmark".intern();
    public static final String CONTROLLER_ID = "pv:controllerID".intern();

    /**
     * SimpleDateFormat keeps mutable parse state, so this shared formatter is only used inside
     * synchronized (sDateFormatter). The pattern reads a year-month-day string with no time part.
     */
    private static final DateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Insertion order matters: getMediaType returns the first key found anywhere in the protocol
     * info. For "http-get:*:audio/x-mpegurl:*", both "audio/x-mpegurl" and "audio/" match, and
     * PLAYLIST wins because its entry was inserted first.
     */
    private static Map<String, String> sMediaTypeMap = new LinkedHashMap<String, String>();
    
    private static final Object mLock = new Object();

    // Object storing the parsed MediaResource objects
    private Map<String, MediaResource> mMediaItems;
    /**
     * The last resource flagged as a direct URL whose media type equals the object's; it is null
     * until getResources has run.
     */
    private MediaResource mDirectMediaItem;
    /**
     * Either the direct resource or, failing that, the first resource whose media type equals the
     * object's.
     */
    private MediaResource mDefaultMediaItem;

    // Object storing the parsed ContentInfo values, which are repeated
    private String[] mGenres;
    private String[] mArtists;
    private String[] mAlbums;
    private String[] mAlbumArtUris;
    private Date mDate;
    /**
     * Separates "not yet parsed" from "parsed to null", so a missing or unparsable date is not
     * parsed again on every call.
     */
    private boolean mDateSet;

    MediaObjectMetadata(Bookmark bm)
    {
        super(bm);
    }

    static
    {
        sMediaTypeMap.put("application/vnd.ms-wpl", MediaType.PLAYLIST.toString());
        sMediaTypeMap.put("audio/x-mpegurl", MediaType.PLAYLIST.toString());
        sMediaTypeMap.put("video/", MediaType.VIDEO.toString());
        sMediaTypeMap.put("audio/", MediaType.AUDIO.toString());
        sMediaTypeMap.put("image/", MediaType.IMAGE.toString());

        // Protocol info of application/ogg is treated as audio
        sMediaTypeMap.put("application/ogg", MediaType.AUDIO.toString());
    }

    @Override
    public String getName()
    {
        return get(TITLE);
    }

    public MediaType getMediaType()
    {
        return MediaType.fromString(get(MEDIA_TYPE));
    }

    public MediaResource getDirectMediaItem()
    {
        // Called only for its side effect of filling mDirectMediaItem and mDefaultMediaItem.
        getResources();
        return mDirectMediaItem;
    }

    public MediaResource getDefaultMediaItem()
    {
        getResources();
        return mDefaultMediaItem;
    }

    public synchronized Map<String, MediaResource> getResources()
    {
        // Built once per propertiesChanged cycle. Resources are keyed by URL, so a later resource
        // with the same URL replaces the earlier one. Example: with resources [audio plain, audio
        // direct] and object type AUDIO, index 0 first becomes the default, then index 1 becomes
        // both direct and default.
        if (mMediaItems ==  null)
        {
            mMediaItems = new LinkedHashMap<String, MediaResource>();
            int n = getNumValues(MediaResource.RESOURCE_URI);
            for (int i = 0; i < n; i++)
            {
                MediaResource mi = new MediaResource(this, i);
                mMediaItems.put(mi.getUrl(), mi);
                if (getAsBoolean(MediaResource.RESOURCE_DIRECT_URL, i, false) && getMediaType() == mi.getMediaType())
                {
                    mDirectMediaItem = mi;
                    mDefaultMediaItem = mi;
                }
                else if (getMediaType()==mi.getMediaType() && mDefaultMediaItem == null)
                {
                    // No direct entry; so use the first entry with a matching media type as default
                    mDefaultMediaItem = mi;
                }
            }
        }

        return mMediaItems;
    }

    public synchronized java.util.Date getDate()
    {
        if (!mDateSet)
        {
            // The flag is set before parsing, so a parse failure is also cached as a null date.
            mDateSet = true;
            String dateStr = get(DATE);
            if (!TextUtils.isEmpty(dateStr))
            {
                try
                {
                    synchronized (sDateFormatter)
                    {
                        mDate = sDateFormatter.parse(dateStr);
                    }
                }
                catch (Exception ex)
                {
                    // A failed parse is logged and leaves mDate null.
                    Log.w(TAG, "Exception parsing date: " + dateStr, ex);
                }
            }
        }
        return mDate;
    }

    public String getGenre()
    {
        return get(GENRE);
    }

    public synchronized String[] getGenres()
    {
        // The cached array is built from all values of the key and the same array is returned to
        // every caller.
        if (mGenres == null)
        {
            mGenres = getAsStringArray(GENRE);
        }
        return mGenres;
    }

    public String getArtist()
    {
        return get(ARTIST);
    }

    public synchronized String[] getArtists()
    {
        if (mArtists == null)
        {
            mArtists = getAsStringArray(ARTIST);
        }
        return mArtists;
    }

    public String getAlbum()
    {
        return get(ALBUM);
    }

    public synchronized String[] getAlbums()
    {
        if (mAlbums == null)
        {
            mAlbums = getAsStringArray(ALBUM);
        }
        return mAlbums;
    }

    public String getAlbumArtUri()
    {
        return get(ALBUM_ART_URI);
    }

    public synchronized String[] getAlbumArtUris()
    {
        if (mAlbumArtUris == null)
        {
            mAlbumArtUris = getAsStringArray(ALBUM_ART_URI);
        }
        return mAlbumArtUris;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized void propertiesChanged()
    {
        // The base class is updated first, then the caches are cleared and the derived Resource@
        // fields are recomputed from the new values.
        super.propertiesChanged();

        mDate = null;
        mGenres = null;
        mArtists = null;
        mAlbums = null;
        mAlbumArtUris = null;
        mDateSet = false;
        mMediaItems = null;
        mDirectMediaItem = null;
        mDefaultMediaItem = null;

        // A protocol-info value's position in this list is the index at which the derived values
        // are written. MediaResource reads every Resource@ key at that same index, so the derived
        // fields line up with their URI.
        List<String> values = getStringListMap().get(MediaResource.RESOURCE_PROTOCOL_INFO);
        if (values != null)
        {
            int idx = 0;
            for (String pi : values)
            {
                String mimeType = getMimeType(pi);
                // Values are written only when non-empty, so an unparsable entry keeps whatever
                // value already sits at that index.
                if (!TextUtils.isEmpty(mimeType))
                {
                    setValue(MediaResource.RESOURCE_MIME_TYPE, idx, mimeType);
                }

                String mediaType = getMediaType(pi);
                if (!TextUtils.isEmpty(mediaType))
                {
                    setValue(MediaResource.RESOURCE_MEDIA_TYPE, idx, mediaType);

                    // The media type of the first resource is used for the whole object
                    if (idx == 0)
                    {
                        put(MEDIA_TYPE, mediaType);
                    }
                }

                // An absent or malformed flags field yields 0.
                Long df = getDLNAFlags(pi);
                boolean canCopy = tm_dms_cp_j.DLNA_FLAG.DIS_DTCP_COPY.isSet(df);
                // Stored as "true"/"false" strings so that MediaResource.getAsBoolean can read
                // them back.
                setValue(MediaResource.RESOURCE_DTCP_CAN_COPY, idx, Boolean.toString(canCopy));
                boolean canMove = tm_dms_cp_j.DLNA_FLAG.DIS_DTCP_MOVE.isSet(df);
                setValue(MediaResource.RESOURCE_DTCP_CAN_MOVE, idx, Boolean.toString(canMove));

                Long o = getOPFlags(pi);
                boolean isSeekBytes = tm_dms_cp_j.OP_FLAG.BYTESEEK.isSet(o);
                setValue(MediaResource.RESOURCE_CAN_BYTE_SEEK, idx, Boolean.toString(isSeekBytes));
                boolean isSeekTime = tm_dms_cp_j.OP_FLAG.TIMESEEK.isSet(o);
                setValue(MediaResource.RESOURCE_CAN_TIME_SEEK, idx, Boolean.toString(isSeekTime));

                idx += 1;
            }
        }
    }

    /**
     * Parses the two characters after "DLNA.ORG_OP=" as a binary number: "01" gives 1 and "11"
     * gives 3. The key must not start the string, and at least one character must follow the two
     * digits; otherwise, or on non-binary digits, the result is 0.
     */
    public static long getOPFlags(String protocolInfo)
    {
        long retVal = 0;
        if (protocolInfo != null)
        {
            int i = protocolInfo.indexOf("DLNA.ORG_OP=");

            if ((i > 0) && (protocolInfo.length() > (i + "DLNA.ORG_OP=".length() + 2)))
            {
                String temp = protocolInfo.substring("DLNA.ORG_OP=".length() + i, "DLNA.ORG_OP=".length() + i + 2);
                try
                {
                    retVal = Long.parseLong(temp, 2);
                }
                catch (NumberFormatException nfa)
                {
                    Log.v(TAG, "Error while parsing dlna flags", nfa);
                }
            }
        }
        return retVal;
    }

    /**
     * Protocol info is colon-separated; this returns the third field. For
     * "http-get:*:video/mp4:DLNA.ORG_OP=01", i moves past the first colon to 9, then past the
     * second to 11, and j stops at the third colon, giving "video/mp4". The result is null when
     * there are fewer than three colons.
     */
    private String getMimeType(String protocolInfo)
    {
        String mimeType = null;
        if (protocolInfo != null)
        {
            int i = protocolInfo.indexOf(':') + 1;
            if (i > 0)
            {
                i = protocolInfo.indexOf(':', i) + 1;
                if (i > 0)
                {
                    int j = protocolInfo.indexOf(':', i);
                    if (j > 0)
                    {
                        mimeType = protocolInfo.substring(i, j);
                    }
                }
            }
        }
        return mimeType;
    }

    private String getMediaType(String protocolInfo)
    {
        String mediaType = null;
        if (protocolInfo != null)
        {
            Iterator<Map.Entry<String, String>> iter = sMediaTypeMap.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry<String, String> entry = iter.next();
                if (protocolInfo.contains(entry.getKey()))
                {
                    mediaType =  entry.getValue();
                    break;
                }
            }
        }
        return mediaType;
    }

    /**
     * Reads the eight characters after "DLNA.ORG_FLAGS=" as hexadecimal. For example, "01700000"
     * gives 0x01700000. Eight hex digits always fit in a long. The position and trailing-character
     * rules match getOPFlags, and a parse failure leaves 0.
     */
    public static long getDLNAFlags(String protocolInfo)
    {
        long retVal = 0;
        if (protocolInfo != null)
        {
            int i = protocolInfo.indexOf("DLNA.ORG_FLAGS=");

            if ((i > 0) && (protocolInfo.length() > ("DLNA.ORG_FLAGS=".length() + i + 8)))
                {
                    String temp = protocolInfo.substring("DLNA.ORG_FLAGS=".length() + i, "DLNA.ORG_FLAGS=".length() + i + 8);
                    try
                    {
                        retVal = Long.parseLong(temp, 16);
                    }
                    catch (NumberFormatException nfa)
                {
                    Log.v(TAG, "Error while parsing dlna flags", nfa);
                }
            }
        }
        return retVal;
    }

    @Override
    void addToString(StringBuilder sb)
    {
        int numResources = getResources().size();

        // Item metadata always prints a count, even zero, while other objects print nothing
        // without resources. 0 gives "0 resources\n", 1 gives "1 resource: " followed by the
        // resource, and 3 gives "3 resources:\n  " followed by each resource and a newline with an
        // indent.
        if (numResources > 0 || this instanceof MediaItemMetadata)
        {
            sb.append(numResources);
            sb.append(" resource");
            if (numResources == 0)
            {
                sb.append("s\n");
            }
            else if (numResources == 1)
            {
                sb.append(": ");
            }
            else
            {
                sb.append("s:\n  ");
            }
            
            for (MediaResource mi : getResources().values())
            {
                sb.append(mi.toString());
                sb.append("\n  ");
            }
        }
    }

    public String getPersistentBookmarkString()
    {
        // Returns the raw stored string; no Bookmark object is built from it.
        return get(PERSISTENT_BOOKMARK);
    }

}
