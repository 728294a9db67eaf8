/*
 * Android side of the platform layer: a singleton that reports directories under the app's files
 * directory, unpacks ZIP assets such as licenses, writes the startup ini file with the external
 * storage path filled in, and forwards Wi-Fi changes from PVWifiManager to the base class. init
 * must run first with a Context, because most methods read mContext. installLicense stores the
 * asset name in the static mLicense, and installResources later uses it to unpack the license
 * again after the base resources are installed.
 */
package com.pv.twonky.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.pv.twonky.localserver.LocalServerSettings;
import com.pv.twonky.localserver.impl.TwonkyLocalServerImpl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.impl.PlatformUtilsBase;
import com.pv.util.Log;
import com.pv.wifi.PVWifiManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Platform utilities for integrating Twonky Android SDK into a client application.
 */
public class PlatformUtils extends PlatformUtilsBase<Context> implements PVWifiManager.Observer {
  private static final String INI_FILE_COMMENT = "#";
  private static final String EXTERNAL_STORAGE_MACRO = "%EXTERNAL_STORAGE%";

  /**
   * Created eagerly when the class loads; the private constructor keeps this the only instance.
   */
  private static PlatformUtils sInstance = new PlatformUtils();
  /**
   * Static, so the last installed license name is shared by every caller and survives for
   * reinstallation.
   */
  private static String mLicense = null;

  public static PlatformUtils instance() {
    return sInstance;
  }

  /**
   * Only the first call takes effect. The application context is stored rather than the context
   * passed in, and the data directory is set to <filesDir>/data_twonky.
   */
  public static void init(Context context) {
    if (instance().mContext == null) {
      instance().mContext = context.getApplicationContext();
      instance().setDataDir(sInstance.getExeDirectory());
    }
  }

  /**
   * The name is recorded before unpacking, so it is kept even if extraction throws. The ZIP asset
   * is extracted into the exe directory.
   */
  public void installLicense(String filename) throws IOException {
    mLicense = filename;
    String dir = sInstance.getExeDirectory();
    instance().unpackZip(filename, dir);
  }

  /**
   * Does nothing until installLicense has been called at least once.
   */
  private void reInstallLicense() throws IOException {
    if (mLicense != null) {
      Log.d(PlatformUtils.class.getSimpleName(), "Reinstall license...");
      installLicense(mLicense);
    }
  }

  /* Non-public */
  private PlatformUtils() {
  }

  public String getDefaultLogFileDirectory() {
    return Environment.getExternalStorageDirectory().getAbsolutePath();
  }

  public String getExeDirectory() {
    return getAppDataDirectory() + "/data_twonky";
  }

  public String getAppDataDirectory() {
    return getContext().getFilesDir().getAbsolutePath();
  }
  
  public String getExePath() {
    return getExeDirectory() + "/twonkyserver";
  }

  public LocalServerSettings newDefaultMediaServerSettings() {
    return TwonkyLocalServerImpl.newDefaultSettings(mContext);
  }

  /**
   * Builds the path "secured_<package name>" under the external storage root; the folder is not
   * created here.
   */
  public String getDefaultSecureFolderPath() {
    String baseFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
    String result = baseFolder + "/secured_" + mContext.getPackageName();
    
    Log.d(PlatformUtils.class.getSimpleName(), "Default secure folder: '" + result + "'");
    return result;
  }

  @Override
  public boolean packageHasDtcp() {
    boolean result = false;
    try {
      Class.forName("com.pv.twonky.dtcpu.DTCPUWrapper");
      result = true;
    } catch (Exception e) {
      // ignore this one
    }
    return result;
  }

  @Override
  protected int getInstallerVersion() {
    // Returns -1 and records a FAILED error when the package manager cannot find this app's own
    // package.
    int installerVersion;
    try {
      PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
      installerVersion = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      installerVersion = -1;
      setError(MediaControlResult.FAILED, "Error getting installer version.");
    }
    
    return installerVersion;
  }

  @Override
  public void unpackZip(String filename, String dirname) throws IOException {
    Log.d(PlatformUtils.class.getSimpleName(), filename);
  
    ZipInputStream zin = null;
    try {
      // Read content of the ZIP from an asset file. Keys and licenses are stored in ZIP assets as well.
      zin = new ZipInputStream(mContext.getAssets().open(filename));
  
      ZipEntry ze = null;
      while ((ze = zin.getNextEntry()) != null) {
        writeFile(zin, ze.getName(), dirname);
      }
  
    } catch (FileNotFoundException fnf) {
      Log.v(PlatformUtils.class.getSimpleName(), "Asset not found: name=" + filename + " dir=" + dirname);
    } finally {
      if (zin != null) try { zin.close(); } catch (Throwable ignored) {}
    }
  }

  @Override
  protected void installResources() throws IOException, InterruptedException {
    super.installResources();
    reInstallLicense();
    copyDefaultTSDKIniFile();
    String settingsPath = getDataDir() + File.separatorChar + "twonky-startup.txt";
	File settings = new File(settingsPath);
	settings.setWritable(true);
	settings.setReadable(true);
  }
  
  /**
   * Lines whose trimmed text starts with '#' are copied unchanged; other lines get
   * %EXTERNAL_STORAGE% replaced. With the storage root at /sdcard, "dir=%EXTERNAL_STORAGE%/Music"
   * becomes "dir=/sdcard/Music". Every line is written with a '\n' ending. IOExceptions are
   * printed, not thrown.
   */
  protected void copyDefaultTSDKIniFile() {
	InputStream inputStream = null;
    BufferedReader in = null;
    FileOutputStream fos = null;
    BufferedWriter out = null;
	  
	try {		
      inputStream = mContext.getAssets().open("twonky-startup.txt");
      File tsdkSettingsFile = new File(new File(instance().getExeDirectory()), "twonky-startup.txt");
	  
      fos = new FileOutputStream(tsdkSettingsFile);
      in = new BufferedReader(new InputStreamReader(inputStream));
      out = new BufferedWriter(new OutputStreamWriter(fos));

      String current;
      String EXTERNAL_STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
      while ((current = in.readLine()) != null) {
        if (!current.trim().startsWith(INI_FILE_COMMENT)) {
          current = current.replaceAll(EXTERNAL_STORAGE_MACRO, EXTERNAL_STORAGE);
        }
        out.append(current).append("\n");
      }

      // Flushing and closing before the read-back ensures the file is complete when it is logged
      // line by line below.
      out.flush();
      in.close();
      out.close();
	  Log.i(PlatformUtils.class.getSimpleName(), "Copied the default ini file to " + tsdkSettingsFile.getPath());
        
      // debug code
      in = new BufferedReader(new InputStreamReader(new FileInputStream(tsdkSettingsFile)));
      while ((current = in.readLine()) != null) {
        Log.v(PlatformUtils.class.getSimpleName(), current);
      }

	} catch (IOException e) {
      e.printStackTrace();
	} finally {
      // Runs on every path; streams already closed above are closed again, and closeStream
      // swallows any error this raises.
      closeStream(in);
      closeStream(out);
      closeStream(fos);
      closeStream(inputStream);
	}
  }

  /**
   * Accepts null and ignores any exception from close, so cleanup never masks the original
   * outcome.
   */
  private void closeStream(Closeable stream) {
    try {
      if (stream != null) {
        stream.close();
      }
	} catch (Exception e) {
	}
  }

  @Override
  public boolean hasServerResources() {
    try {
      // Only top-level asset names are checked, for an exact match on "resources.zip"; if listing
      // fails, the result is false.
      for (String name : mContext.getAssets().list("")) {
        if (name.equals("resources.zip")) {
          return true;
        }
      }
    } catch (IOException ignore) {
    }

    return false;
  }

  @Override
  public void startWifiMonitor(Object netContext) {
    try {
      PVWifiManager wm = PVWifiManager.getInstance();
      wm.init(PlatformUtils.instance().hostContext(netContext));
      wm.getObservers().add(this);
    } catch (Exception e) {
      Log.w(PlatformUtils.class.getSimpleName(), "Exception Starting WiFi Monitor", e);
    }
  }

  @Override
  public void stopWifiMonitor() {
    try {
      // The observer is removed before the manager is closed, so no callbacks arrive during
      // shutdown.
      PVWifiManager wm = PVWifiManager.getInstance();
      wm.getObservers().remove(this);
      wm.close();
    } catch (Exception e) {
      Log.w(PlatformUtils.class.getSimpleName(), "Exception Stopping WiFi Monitor", e);
    }
  }

  @Override
  public void onNetworkChanged(String oldNetworkSSID, String networkSSID) {
    Log.d(PlatformUtils.class.getSimpleName(), "onNetworkChanged, IN");
    // Both SSIDs are ignored; the base class receives only a generic network-change notification.
    super.onNetworkChanged();
  }

  @Override
  public void onNetworkConnection(boolean connected) {
    Log.d(PlatformUtils.class.getSimpleName(), "onNetworkConnection changed");
    super.onNetworkConnection(connected);
  }
}
