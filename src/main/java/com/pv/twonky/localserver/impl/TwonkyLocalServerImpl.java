package com.pv.twonky.localserver.impl;

import android.content.Context;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServerOption;
import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.ShareSettings;
import com.pv.twonky.mediacontrol.impl.MediaControlDelegate;
import com.pv.twonky.utils.PlatformUtils;
import com.pv.util.Log;

import java.io.File;

/**
 * The local server on Android: its default settings, its thumbnail generator and its Android
 * context.
 */
public class TwonkyLocalServerImpl extends TwonkyLocalServer
{
    /** The startup settings file the platform installs beside the server. */
    private static final String STARTUP_SETTINGS = "twonky-startup.txt";

    private Context mContext;
    private VideoThumbGenerator mThumbGenerator;

    public TwonkyLocalServerImpl(MediaControlDelegate distribution)
    {
        super(distribution);
    }

    /**
     * Takes the Android context and sets up the thumbnail generator, after stopping a server left
     * over from an earlier run.
     */
    @Override
    public void init(Object context, LocalServerSettings settings)
    {
        mContext = (Context) context;
        cleanupPrevRun();
        if (mThumbGenerator == null)
        {
            mThumbGenerator = new VideoThumbGenerator(this);
        }
        Log.d(TAG, "Local server initialized with " + settings + ".");
    }

    @Override
    public void destroy()
    {
        super.destroy();
        if (mThumbGenerator != null)
        {
            mThumbGenerator.release();
            mThumbGenerator = null;
        }
    }

    public Context getContext()
    {
        return mContext;
    }

    /** All media of the phone's shared storage. */
    @Override
    public ShareSettings getDefaultShareSettings()
    {
        ShareSettings settings = new ShareSettings();
        settings.addShare(Environment.getExternalStorageDirectory().getPath(), true, true, true);
        return settings;
    }

    /**
     * The settings every start begins with: the server's startup settings file and its data,
     * database and cache folders in the app's data folder.
     */
    public static LocalServerSettings newDefaultSettings(Context context)
    {
        String dataDir = PlatformUtils.instance().getDataDir();
        LocalServerSettings settings = new LocalServerSettings();
        settings.setOption(LocalServerOption.INI_NAME, dataDir + File.separator + STARTUP_SETTINGS);
        settings.setOption(LocalServerOption.APP_DATA_DIRECTORY, dataDir);
        settings.setOption(LocalServerOption.DATABASE_DIRECTORY, dataDir + File.separator + "db");
        settings.setOption(LocalServerOption.CACHE_DIR, dataDir + File.separator + "db" + File.separator + "cache");
        return settings;
    }
}
