/*
 * Scores media resources by matching case-insensitive substrings against their protocol info and
 * URL. Each RuleSet holds a score and two lists of required substrings. populateDtcpRules appends
 * a fixed set of DTCP-oriented rules to a list supplied by the caller. It leaves out the two rules
 * gated on deviceSupports1080i when that check fails for the current hardware. RuleSet's natural
 * order puts higher scores first, so sorting the filled list brings the strongest rules to the
 * front.
 */
package com.pv.twonky.localrenderer.android;

import android.os.Build;
import android.support.annotation.NonNull;

import com.pv.twonky.metadata.MediaResource;

import java.util.List;

public class ResourceSelectionUtil
{
    /**
     * Scores run from 0 to 100. The constants only name points on that scale, and RuleSet keeps
     * whatever int it is given without clamping it.
     */
    public final static int RESOURCE_INITIAL_SCORE   = 0;
    public final static int RESOURCE_MIN_SCORE       = 1;
    public final static int RESOURCE_LOW_SCORE       = 25;
    public final static int RESOURCE_MEDIUM_SCORE    = 50;
    public final static int RESOURCE_HIGH_SCORE      = 75;
    public final static int RESOURCE_MAX_SCORE       = 100;
    /**
     * Works out to 2, which is one above RESOURCE_MIN_SCORE and well below RESOURCE_LOW_SCORE.
     */
    public final static int RESOURCE_NO_RULE_FOUND_SCORE = RESOURCE_MIN_SCORE + 1;

    /**
     * Both rule arrays are stored as lowercased copies so that matching ignores case; nothing
     * changes them after construction.
     */
    public static class RuleSet implements Comparable<RuleSet>
    {
        private final int    mScore;
        private String[] mProtocolRules;
        private String[] mUrlRules;

        RuleSet(final int aScore, final String[] theProtocolRules, final String[] theUrlRules)
        {
            mScore = aScore;

            // An empty rule array leaves its field null, and match skips a null side entirely. A
            // RuleSet built from two empty arrays therefore matches every resource that has
            // protocol info.
            if (theProtocolRules.length > 0)
            {
                mProtocolRules = new String[theProtocolRules.length];
                for (int i = 0; i < theProtocolRules.length; ++i)
                    mProtocolRules[i] = theProtocolRules[i].toLowerCase();
            }
            if (theUrlRules.length > 0)
            {
                mUrlRules = new String[theUrlRules.length];
                for (int i = 0; i < theUrlRules.length; ++i)
                    mUrlRules[i] = theUrlRules[i].toLowerCase();
            }
        }

        /**
         * Returns true only when every protocol rule is a substring of the lowercased protocol
         * info and every URL rule is a substring of the lowercased URL. The first missing
         * substring returns false. A resource without protocol info never matches, even against a
         * rule with no constraints.
         */
        public boolean match(final MediaResource resource)
        {
            if (resource.getProtocolInfo() != null)
            {
                final String protocolInfo = resource.getProtocolInfo().toLowerCase();
                final String url = resource.getUrl().toLowerCase();
                if (mProtocolRules != null)
                {
                    for (String protocolRule : mProtocolRules)
                    {
                        if (!protocolInfo.contains(protocolRule))
                            return false;
                    }
                }
                if (mUrlRules != null)
                {
                    for (String urlRule : mUrlRules)
                    {
                        if (!url.contains(urlRule))
                            return false;
                    }
                }
                return true;
            }
            return false;
        }

        int getScore()
        {
            return mScore;
        }

        @Override
        public int compareTo(@NonNull RuleSet another)
        {
            // Sorts by descending score. For this=100 and another=25 it returns 25-100=-75, so the
            // 100 rule comes first; equal scores compare as 0.
            return another.getScore() - getScore();
        }
    }

    /**
     * Returns false for the listed hardware-name prefixes and for the two listed Fujitsu devices,
     * and true otherwise. All checks are exact-case string comparisons on android.os.Build fields.
     */
    public static boolean deviceSupports1080i()
    {
        if (Build.HARDWARE.startsWith("flo") || Build.HARDWARE.startsWith("deb") ||
            Build.HARDWARE.startsWith("mako") || Build.HARDWARE.startsWith("manta") ||
            Build.HARDWARE.startsWith("maguro"))
        {
            // Hardware known not to support 1080i
            return false;
        }
        if (Build.MANUFACTURER.equals("FUJITSU") && (Build.DEVICE.equals("F-06E") || Build.DEVICE.equals("F-07E")))
        {
            // Fujitsu models known not to support 1080i
            return false;
        }
        return true;
    }

    /**
     * Appends to the given list rather than replacing it, so calling this twice duplicates every
     * rule. Rules are added in non-increasing score order (100 down to 1), and the 1080i check
     * runs only once, before any rule is added.
     */
    public static void populateDtcpRules(List<RuleSet> mRules)
    {
        final boolean deviceSupports1080i = deviceSupports1080i();

        RuleSet rule = new RuleSet(RESOURCE_MAX_SCORE,
            new String[]{"DLNA.ORG_CI=1", "SONY.COM_PN=", "720P30_AAC_"},
            new String[]{});
        mRules.add(rule);
        rule = new RuleSet(RESOURCE_MAX_SCORE,
            new String[]{"DLNA.ORG_CI=1", "SONY.COM_PN=", "720p_30_AAC_"},
            new String[]{});
        mRules.add(rule);

        rule = new RuleSet(RESOURCE_MAX_SCORE,
            new String[]{"SONY.COM_PN=DTCP_AVC_TS_SD_30_JP_AAC_T"},
            new String[]{"quality=mobile"});
        mRules.add(rule);

        rule = new RuleSet(RESOURCE_MAX_SCORE,
            new String[]{"DTCP_AVC_TS_MP_HD_AAC_LTP_T"},
            new String[]{});
        mRules.add(rule);
        if (deviceSupports1080i)
        {
            rule = new RuleSet(RESOURCE_HIGH_SCORE,
                new String[]{"DLNA.ORG_PN=DTCP_AVC_TS_JP_AAC_T"},
                new String[]{"quality=x3"});
            mRules.add(rule);
            rule = new RuleSet(RESOURCE_MEDIUM_SCORE,
                new String[]{"DLNA.ORG_PN=DTCP_AVC_TS_JP_AAC_T"},
                new String[]{});
            mRules.add(rule);
        }

        // Generic DTVs
        rule = new RuleSet(RESOURCE_LOW_SCORE,
            new String[]{"DTV_MVP_PN=DTCP_AVC_TS_DTV_SD_AAC_T"},
            new String[]{});
        mRules.add(rule);

        // Sort last (extremely low score)
        rule = new RuleSet(RESOURCE_MIN_SCORE,
            new String[]{"_AC3_T" /* Audio: AC3 */},
            new String[]{});
        mRules.add(rule);
    }
}
