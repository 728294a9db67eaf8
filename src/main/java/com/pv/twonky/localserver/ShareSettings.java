/*
 * Holds an ordered list of shared folders, each stored as one string made of a flag prefix and a
 * path. The string constructor parses a comma-separated list into shares, and toString joins them
 * back in the same form, so a settings value can be written out and read in again. Each Share
 * derives its music, video and picture flags from its prefix. Its setters rebuild the whole string
 * from the current flags plus the path, so the path survives any flag change.
 */
package com.pv.twonky.localserver;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Describes which folders are shared and for each folder which media types (Music, Videos
 * or Pictures) are shared.
 */
public class ShareSettings implements Serializable
{
    static final String SHARE_DELIMITER = ",";
    private static final long serialVersionUID = -358091826398790272L;

    private ArrayList<Share> mShares = new ArrayList<Share>();

    public ShareSettings()
    {

    }

    /**
     * Each comma-separated piece becomes one share, for example "+A|/music,+V|/movies" gives two
     * shares. Unlike addShare, no check is made that the paths exist. Null or empty input leaves
     * the list empty.
     */
    public ShareSettings(String contentdir)
    {
        if (contentdir != null && contentdir.length() > 0) {
            String[] shares = contentdir.split(SHARE_DELIMITER);
            for (String s : shares) {
                mShares.add(new Share(s));
            }
        }
    }

    /**
     * An empty list returns false; otherwise this returns true only when every share includes
     * music. The two methods that follow work the same way for videos and pictures.
     */
    public boolean isAllMusicShared()
    {
        if (mShares.size() == 0) {
            return false;
        }
        for (Share s : mShares) {
            if (!s.isMusicShared()) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllVideosShared()
    {
        if (mShares.size() == 0) {
            return false;
        }
        for (Share s : mShares) {
            if (!s.areVideosShared()) {
                return false;
            }
        }
        return true;
    }

    public boolean areAllPicturesShared()
    {
        if (mShares.size() == 0) {
            return false;
        }
        for (Share s : mShares) {
            if (!s.arePicturesShared()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the share strings with commas, inserting the delimiter only before the second and
     * later entries; an empty list gives "".
     */
    public String toString()
    {
        StringBuilder s = new StringBuilder();
        for (int i = 0, needDelim = 0; i < mShares.size(); i++) {
            Share current = mShares.get(i);
            if (needDelim != 0) {
                s.append(SHARE_DELIMITER);
            }
            needDelim = 1;
            s.append(current.toString());
        }
        return s.toString();
    }

    /**
     * Returns null and adds nothing when the path is null or does not exist on the file system.
     */
    public Share addShare(String path, boolean share_music, boolean share_videos,
                          boolean share_pictures)
    {
        Share newShare = null;
        if (path != null && (new File(path)).exists()) {
            newShare = new Share(path, share_music, share_videos, share_pictures);
            mShares.add(newShare);
        }
        return newShare;
    }

    public Share getShare(int i)
    {
        return mShares.get(i);
    }

    public void removeAllShares()
    {
        mShares.clear();
    }

    public int getShareCount()
    {
        return mShares.size();
    }

    /**
     * Removes only the first share whose path matches. Returning right after the removal stops the
     * for-each loop from advancing over the modified list, which would otherwise throw
     * ConcurrentModificationException.
     */
    public boolean removeShare(String path)
    {
        for (Share share : mShares) {
            if (share.getPath().equals(path)) {
                mShares.remove(share);
                return true;
            }
        }
        return false;
    }

    public void removeShare(int i)
    {
        mShares.remove(i);
    }

    public static class Share implements Serializable
    {
        private static final long serialVersionUID = 1L;
        /**
         * Escaped because split takes a regular expression, and a bare "|" there means
         * alternation.
         */
        private static final String SHARE_SPLIT_REGEX = "\\|";
        /**
         * An upper-case letter shares only that one type, a lower-case letter excludes that type
         * and shares the other two, "+A|" shares all three types and "-A|" shares none.
         */
        private static final String NO_SHARES = "-A|";
        private static final String INCLUDE_ALL = "+A|";
        private static final String INCLUDE_MUSIC = "+M|";
        private static final String INCLUDE_VIDEOS = "+V|";
        private static final String INCLUDE_PICTURES = "+P|";
        private static final String EXCLUDE_MUSIC = "+m|";
        private static final String EXCLUDE_VIDEOS = "+v|";
        private static final String EXCLUDE_PICTURES = "+p|";

        private String mShareString;

        /**
         * Keeps only the text before the first comma, without any validation. Null or empty input
         * leaves mShareString null.
         */
        private Share(String shareString)
        {
            if (shareString != null && shareString.length() > 0) {
                String[] shares = shareString.split(SHARE_DELIMITER);
                if (shares.length > 0) {
                    mShareString = shares[0];
                }
            }
        }

        /**
         * When the path is null or missing, mShareString stays null.
         */
        public Share(String path, boolean share_music, boolean share_videos,
                     boolean share_pictures)
        {
            String shares = getShareFlags(share_music, share_videos, share_pictures);
            if (path != null && new File(path).exists()) {
                mShareString = shares + path;
            }
        }

        public boolean isMusicShared()
        {
            // Music counts as shared under "+A|", "+M|", or the exclusion of another type. For
            // example, "+p|/x" shares music and videos but not pictures.
            return mShareString.startsWith(INCLUDE_ALL) ||
                    mShareString.startsWith(INCLUDE_MUSIC) ||
                    mShareString.startsWith(EXCLUDE_VIDEOS) ||
                    mShareString.startsWith(EXCLUDE_PICTURES);
        }

        public boolean areVideosShared()
        {
            return mShareString.startsWith(INCLUDE_ALL) ||
                    mShareString.startsWith(INCLUDE_VIDEOS) ||
                    mShareString.startsWith(EXCLUDE_MUSIC) ||
                    mShareString.startsWith(EXCLUDE_PICTURES);
        }

        public boolean arePicturesShared()
        {
            return mShareString.startsWith(INCLUDE_ALL) ||
                    mShareString.startsWith(INCLUDE_PICTURES) ||
                    mShareString.startsWith(EXCLUDE_VIDEOS) ||
                    mShareString.startsWith(EXCLUDE_MUSIC);
        }

        public void shareMusic(boolean share)
        {
            // The right-hand side reads the current flags and path before the assignment happens,
            // so only the music flag changes. For example, "+M|/a" after shareVideos(true) becomes
            // "+p|/a".
            mShareString = getShareFlags(share, areVideosShared(), arePicturesShared())
                    + getPath();
        }

        public void sharePictures(boolean share)
        {
            mShareString = getShareFlags(isMusicShared(), areVideosShared(), share) + getPath();
        }

        public void shareVideos(boolean share)
        {
            mShareString = getShareFlags(isMusicShared(), share, arePicturesShared()) + getPath();
        }

        public String getPath()
        {
            if (mShareString != null) {
                // Returns the last "|"-separated segment, so "+A|/music" gives "/music"; a string
                // without "|" is returned whole.
                String path[] = mShareString.split(SHARE_SPLIT_REGEX);
                if (path.length > 0) {
                    return path[path.length - 1];
                }
            }
            return null;
        }

        public boolean setPath(String path)
        {
            // When the path is null or does not exist, this returns false and leaves the share
            // unchanged.
            if (path != null && new File(path).exists()) {
                mShareString = getShareFlags(isMusicShared(), areVideosShared(), arePicturesShared()) + path;
                return true;
            }
            return false;
        }

        public String toString()
        {
            return mShareString;
        }

        private String getShareFlags(boolean share_music, boolean share_videos, boolean share_pictures)
        {
            String shareFlags;

            // Each of the eight flag combinations maps to exactly one prefix; the final else
            // handles the all-false case.
            if (share_music && share_videos && share_pictures) {
                shareFlags = INCLUDE_ALL;
            } else if (share_music && !share_videos && !share_pictures) {
                shareFlags = INCLUDE_MUSIC;
            } else if (!share_music && share_videos && !share_pictures) {
                shareFlags = INCLUDE_VIDEOS;
            } else if (!share_music && !share_videos && share_pictures) {
                shareFlags = INCLUDE_PICTURES;
            } else if (!share_music && share_videos && share_pictures) {
                shareFlags = EXCLUDE_MUSIC;
            } else if (share_music && !share_videos && share_pictures) {
                shareFlags = EXCLUDE_VIDEOS;
            } else if (share_music && share_videos && !share_pictures) {
                shareFlags = EXCLUDE_PICTURES;
            } else {
                shareFlags = NO_SHARES;
            }
            return shareFlags;
        }
    }
}
