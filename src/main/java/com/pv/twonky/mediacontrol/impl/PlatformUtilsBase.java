/*
 * Installs server resource files into a data directory once per installer version, and forwards
 * network state changes to MediaControl. installResourcesIfNeeded compares the subclass's
 * getInstallerVersion with the number stored in twonky_version.txt; if they differ, or none is
 * stored, it removes the old resources folder, unpacks the main and custom archives through the
 * subclass's unpackZip, and then records the new version. setDataDir must be called first, because
 * every path here is built from the data directory. Failures are logged and recorded with
 * MediaControlResult.setLastResult rather than thrown to callers.
 */
package com.pv.twonky.mediacontrol.impl;

import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Utility Interface for to be complemented by platform specific code.
 * <p>
 * You can specialize this to a different context type by implementing {@code hostContext()}.
 * <p>
 * The application specific {@code Context} can be retrieved with {@code getContext()}.
 *
 * @param <CONTEXT> Allows specific types for different platforms.
 */
public abstract class PlatformUtilsBase<CONTEXT> {

    protected static final String TAG = "PlatformUtils";

    public static final String TWONKY_RESOURCES = "resources.zip";
    /**
     * Appended to the data directory; this is the only folder uninstallOldVersion deletes, so
     * content such as db/cache survives a reinstall.
     */
    private static final String TWONKY_RESOURCES_FOLDER = "/resources";
    private static final String TWONKY_CUSTOM_RESOURCES = "twonkyCustomResources.zip";
    private String mDataDir;
    protected CONTEXT mContext;

    /**
     * Get the application context.
     *
     * @return  CONTEXT application context.
     */
    public CONTEXT getContext() {
        return mContext;
    }

    /**
     * Initialize mContext to something, or override {@code hostContext(Object)}.
     * @param ctx to init with.
     */
    public void setContext(CONTEXT ctx) {
        mContext = ctx;
    }

    protected PlatformUtilsBase() {
    }

    /**
     * Override to store platform specific context.
     *
     * @param ctx
     * @return the context.
     */
    @SuppressWarnings("unchecked")
    public CONTEXT hostContext(Object ctx) {
        // Because of erasure this cast is not checked here; a wrong object only fails with
        // ClassCastException where a caller uses it as CONTEXT.
        return (CONTEXT)ctx;
    }

    /**
     * This sets the folder to read/write configuration data.
     *
     * @param dataDir
     */
    public void setDataDir(String dataDir) {
        mDataDir = dataDir;
    }

    private String getVersionFile () {
    	// For example, data dir "/data/app" gives "/data/app/twonky_version.txt" on a platform
    	// whose separator is '/'.
    	return getDataDir() + File.separator + "twonky_version.txt";
    }

    public String getDataDir() {
        return mDataDir;
    }

    protected abstract void unpackZip(String fileName, String path) throws IOException;

    protected abstract int getInstallerVersion();

    protected void installResources() throws IOException, InterruptedException {
        Log.d(TAG, "Installing Resources.");
        // mkdirs inside createDir also creates the intermediate db folder.
        createDir(mDataDir + "/db/cache");
        unpackZip(TWONKY_RESOURCES, mDataDir);
        // createNewFile returns false when the marker already exists; the result is ignored, so a
        // repeat install does not fail here.
        new File(mDataDir, ".nomedia").createNewFile();
    }

    protected void onNetworkChanged() {
        Log.d(TAG, "onNetworkChanged, calling 'MediaControl.notifyNetworkChange()'");
        MediaControl.notifyNetworkChange();
    }

    /**
     * Update network state monitor cache.
     * @param connected - whether network is connected.
     */
    public void onNetworkConnection(boolean connected) {
        Log.d(TAG, "onNetworkConnection " + (connected?"Connected":"Disconnected"));
        MediaControl.notifyNetworkConnectionChange(connected);
    }

    /**
     * No-op here; platform subclasses override this and stopWifiMonitor.
     */
    public void startWifiMonitor(Object ctx) {
    }

    /**
     * Stop the Network state monitor.
     */
    public void stopWifiMonitor() {
    }

    public boolean packageHasDtcp() {
        return false;
    }

    /**
     * Should be called prior to starting the twonky server to ensure resources are setup
     *
     * @return true if successful, else false.
     */
    public boolean installResourcesIfNeeded() {
        if (!isInstalled()) {
            try {
                // The old files are removed before unpacking, and the version is written last, so
                // if any step throws, the stored version stays stale and the next call retries the
                // whole install.
                uninstallOldVersion(getDataDir());
                new File(getDataDir()).mkdirs();
                installResources();
                installCustomResources();
                setInstalledVersion(getInstallerVersion());
            } catch (Exception e) {
                // Catches InterruptedException and IOException alike; the caller only sees false.
                Log.e(TAG, "error installing server.", e);
                MediaControlResult.setLastResult(MediaControlResult.FAILED);
                return false;
            }
        }
        return true;
    }

    public abstract boolean hasServerResources();

    private boolean isInstalled() {
        int thisVersion = getInstallerVersion();
        int installedVersion = getInstalledVersion();
        Log.d(TAG, "Server version check: thisVersion=" + thisVersion + ", installedVersion=" + installedVersion + ".");
        // Stored 5 and installer 5 gives true; no file (-1) or a stored 0 gives false, so a
        // non-positive version never counts as installed.
        boolean installed = (installedVersion > 0 && installedVersion == thisVersion);
        return installed;
    }

    private int getInstalledVersion() {
        // Stays -1 when the file is missing, empty or unparsable, which makes isInstalled report
        // false.
        int VersionID = -1;
        File versionfile = new File(getVersionFile());
        if (versionfile.exists()) {
            FileInputStream fis = null;
            BufferedReader in = null;
            try {
                fis = new FileInputStream(versionfile);
                in = new BufferedReader(new InputStreamReader(fis), 128);
                // Only the first line is parsed; surrounding spaces make parseInt throw, which is
                // caught below.
                String line = in.readLine();
                if (line != null) {
                    VersionID = Integer.parseInt(line);
                }
            } catch(Exception e) {
                setError(MediaControlResult.FAILED, "Error reading version file."); //$NON-NLS-1$
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch(IOException e) {
                        setError(MediaControlResult.FAILED, "Error closing version file."); //$NON-NLS-1$
                    }
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch(IOException e) {
                        setError(MediaControlResult.FAILED, "Error reading version file stream."); //$NON-NLS-1$
                    }
                }
            }
        }
        return VersionID;
    }

    protected void setInstalledVersion(int version) throws IOException {
        // FileWriter truncates any existing file, so it holds just the number that
        // getInstalledVersion reads back.
        BufferedWriter out = new BufferedWriter(new FileWriter(getVersionFile()));
        out.write(Integer.toString(version));
        out.close();
        Log.d(TAG, "Set installed server version to " + version + ".");
    }

    protected void writeFile(InputStream is, String fileName, String dir) throws IOException {
        byte[] buffer = new byte[4096];
        // A name ending in '/' is treated as a directory entry: "a/" in "/d" creates "/d/a/",
        // while "a/b.txt" creates "/d/a" and then copies the file.
        String path = dir + "/" + fileName;
        if (!path.endsWith("/")) {
            String dirName = path.substring(0, path.lastIndexOf('/'));
            createDir(dirName);
            Log.v(TAG, "Creating file: " + path);
            OutputStream os = new FileOutputStream(path);
            try {
                int len = -1;
                // Copies in 4096-byte chunks until read stops returning bytes; the input stream is
                // left open for the caller to close.
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
            } finally {
                os.close();
            }
        } else {
            // folder
            Log.v(TAG, "Creating directory: " + path);
            createDir(path);
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a non-empty directory; it returns false at
     * the first failure, leaving the remaining entries in place.
     */
    protected boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        // Also returns false for a path that does not exist.
        return dir.delete();
    }

    public void createDir(String dir) {
        File f = new File(dir);
        if (f.exists() && f.isDirectory()) {
            Log.d(TAG, "Directory already exists: " + dir);
        } else {
            // A false result from mkdirs, including when a plain file already sits at the path, is
            // only logged; callers are not told.
            if (f.mkdirs()) {
                Log.d(TAG, "Created directory: " + dir);
            } else {
                Log.d(TAG, "Did not need to create directory: " + dir);
            }
        }
    }

    protected void uninstallOldVersion(String dataDir) {
        Log.d(TAG, "Removing old server files.");
        File f = new File(dataDir + TWONKY_RESOURCES_FOLDER);
        // The result is ignored, so a missing folder on a first install is not an error.
        deleteDir(f);
    }

    protected void setError(MediaControlResult result, String message) {
        Log.e(TAG, message);
        // Only records the result; execution continues after it.
        MediaControlResult.setLastResult(result);
    }

    private void installCustomResources() {
        try {
            // Unpacked under the resources folder, whereas the main archive goes to the data
            // directory root.
            unpackZip(TWONKY_CUSTOM_RESOURCES, getDataDir() + "/resources");
        } catch (IOException e) {
            // Fail silently
        }
    }
}
