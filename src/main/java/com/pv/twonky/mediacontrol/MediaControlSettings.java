package com.pv.twonky.mediacontrol;

import com.pv.util.TextUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings to be used to initialize MediaControl.
 */
public class MediaControlSettings
    implements Serializable
{
    private static final String TAG = "MediaControlSettings";
    private static final long serialVersionUID = 0x1L;

    /** subscribe only to the messages given in the list of LogSource objects */
    public enum LogSource
    {
        // system messages
        SYSTEM(0),
        /** SSDP related messages */
        SSDP(1),
        /** Database related messages */
        DB(2),
        /** HTTP transport related messages */
        HTTP(3),
        /** client headers related messages */
        CLIENT(4),
        /** eventing related messages */
        EVENTING(5),
        /** SOAP/XML related messages */
        XML(6),
        /** plugin related messages */
        PLUGIN(7),
        /** scan related messages */
        SCAN(8),
        /** DMR related messages */
        RMEDIA(9),
        /** MediaFusion related messages */
        MEDIAFUSION(10),
        /** CGI related messages */
        CGI(11),
        /** link protection related messages */
        LINKPROT(12),
        /** Tuner related messages */
        TUNER(13),
        /** Proxy related messages */
        PROXY(14),

        /* reserved */
        RESERVED_32768(15),
        RESERVED_65536(16),
        RESERVED_131072(17);

        private int mSource;

        private LogSource(final int bitNum)
        {
            // Each source is a single bit: SSDP(1) gives 2, PROXY(14) gives 16384,
            // RESERVED_131072(17) gives 131072.
            mSource = 1 << bitNum;
        }

        /**
         * @return the bit mask combining the given sources
         */
        public static int getCode(final LogSource... sources)
        {
            // A null array and null elements are skipped, and repeats are harmless because bits
            // are ORed; getCode(SSDP, HTTP) = 2 | 8 = 10, and no arguments give 0.
            int code = 0;

            if (sources != null)
            {
                for (final LogSource src : sources)
                {
                    if (src != null)
                    {
                        code |= src.mSource;
                    }
                }
            }

            return code;
        }

        /**
         * Same mask as the varargs form; a null collection gives 0.
         */
        public static int getCode(final Collection<LogSource> sources)
        {
            int code = 0;

            if (sources != null)
            {
                for (final LogSource src : sources)
                {
                    if (src != null)
                    {
                        code |= src.mSource;
                    }
                }
            }

            return code;
        }

        /**
         * Inverse of getCode: getSources(10) gives {SSDP, HTTP}. Bits with no constant, such as 1
         * << 20, are dropped, and 0 gives an empty set.
         */
        public static EnumSet<LogSource> getSources(final int code)
        {
            EnumSet<LogSource> set = EnumSet.noneOf(LogSource.class);

            for (LogSource ls : LogSource.values())
            {
                if ((ls.mSource & code) != 0)
                {
                    set.add(ls);
                }
            }

            return set;
        }

        public int getSource()
        {
            return mSource;
        }
    }

    /**
     * Defines the logging levels for MediaControl.
     */
    public enum LogLevel
    {
        UNKNOWN( -1 ),
        DEBUG( 0 ),
        TRACE( 1 ),
        NORMAL( 2 ),
        WARNINGS( 3 ),
        ERRORS( 4 ),
        CRITICAL( 5 );

        private int mLevel;

        private LogLevel(final int level)
        {
            mLevel = level;
        }

        public int getLevel()
        {
            return mLevel;
        }

        /**
         * Convert an int to a {@code LogLevel}
         */
        public static LogLevel toLogLevel(final int i)
        {
            // Exact match on the numeric level; anything outside -1..5, e.g. 6, returns UNKNOWN,
            // as does -1 itself.
            for (LogLevel logLevel : LogLevel.values())
            {
                if (logLevel.getLevel() == i)
                {
                    return logLevel;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * The media fusion reporting param for MediaControl
     */
    public enum MediaFusionReporting
    {
        /** {@code MediaFusionReporting}: Enable all reporting. */
        ALL( 0xf ),
        /** {@code MediaFusionReporting}: Disable all reporting. */
        NONE( 0 );

        public static final String KEY = "enablereporting";

        private final int mCode;

        private MediaFusionReporting(int code)
        {
            mCode = code;
        }

        public int getCode()
        {
            return mCode;
        }
    }

    /**
     * These defaults hold only for the no-argument constructor; the other constructors go through
     * setLogLevel, where null becomes CRITICAL.
     */
    private LogLevel mLogLevel = LogLevel.DEBUG;
    private EnumSet<LogSource> mLogSources = EnumSet.of(LogSource.SYSTEM);
    private String mUserAgent = null;
    /**
     * null means reporting was never set, which is distinct from NONE.
     */
    private MediaFusionReporting mReporting = null;

    /**
     * Each MediaControlSettings instance holds its own map, and Java serialization carries it.
     */
    private final Map<String, String> mExtras = new HashMap<>();

    /**
     * Settings to apply to MediaControl.  The default settings are {@code LogLevel.DEBUG} and
     * {@code LogSource.SYSTEM}.
     */
    public MediaControlSettings()
    {
    }

    /**
     * Settings to apply to MediaControl.
     *
     * @see #setLogLevel
     * @see #setLogSources
     */
    public MediaControlSettings(final LogLevel logLevel, final Collection<LogSource> sources)
    {
        setLogLevel(logLevel);
        setLogSources(sources);
    }

    /**
     * Settings to apply to MediaControl.
     *
     * @see #setLogLevel
     * @see #setLogSources
     * @see MediaControlSettings
     */
    public MediaControlSettings(final LogLevel logLevel, final LogSource... sources)
    {
        setLogLevel(logLevel);
        setLogSources(sources);
    }

    /**
     * Set the desired verbosity of MediaControl messages.
     *
     * @param level the log-level to set, {@code null} means {@code LogLevel.CRITICAL}
     */
    public void setLogLevel(final LogLevel level)
    {
        mLogLevel = (level == null) ? LogLevel.CRITICAL : level;
    }

    /**
     * Subscribe only to the sources specified.
     * @param sources
     */
    public void setLogSources(final LogSource... sources)
    {
        // Cleared first so the call replaces the sources rather than adding to them; a null or
        // empty argument leaves no sources. EnumSet rejects a null element with
        // NullPointerException.
        mLogSources.clear();
        if (sources != null)
        {
            Collections.addAll(mLogSources, sources);
        }
    }

    public void setLogSources(final Collection<LogSource> sources)
    {
        mLogSources.clear();
        if (sources != null)
        {
            mLogSources.addAll(sources);
        }
    }

    /**
     * @param userAgent the User-Agent string to be used by MediaControl
     */
    public void setUserAgent(final String userAgent)
    {
        mUserAgent = userAgent;
    }

    /**
     * @param reporting the MediaFusionReporting
     */
    public void setMediaFusionReporting(final MediaFusionReporting reporting)
    {
        mReporting = reporting;
    }

    /**
     * @return the currently-configured log-sources, possibly empty.
     */
    public EnumSet<LogSource> getLogSources()
    {
        // Returns the live set itself, so changes made to it alter these settings.
        return mLogSources;
    }

    /**
     * @return the currently configured log-level.
     */
    public LogLevel getLogLevel()
    {
        return mLogLevel;
    }

    /**
     * @return the User-Agent string to be used by MediaControl
     */
    public String getUserAgent()
    {
        return mUserAgent;
    }

    /**
     * @return the MediaFusion reporting, null by default
     */
    public MediaFusionReporting getMediaFusionReporting()
    {
        return mReporting;
    }

    /**
     * Get the extra properties, if any
     * <p>NOTE:  This method is not public
     *
     * @return the internal map of extra settings
     */
    /* package */ Map<String, String> extraProperties()
    {
        return mExtras;
    }

    /**
     * Set an extra setting for MediaControl.
     *
     * @param key the setting
     * @param value {@code value}, or remove if {@code value} is {@code null}
     */
    public void addSetting(final String key, final String value)
    {
        TextUtils.checkString(key);

        if( null == value )
            mExtras.remove( key );
        else
            mExtras.put( key, value );
    }

}
