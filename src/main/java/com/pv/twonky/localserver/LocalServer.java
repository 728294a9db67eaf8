/*
 * Declares the operations for controlling a local media server: reading and setting its name and
 * options, rescanning content, reading discovered and supported client devices, managing shared
 * folders through ShareSettings, resolving local file URLs, and registering listeners before the
 * final destroy. Options are keyed by LocalServerOption and shares are described by ShareSettings.
 */
package com.pv.twonky.localserver;

import android.support.annotation.NonNull;

import com.pv.util.DynamicProxy;

import java.util.Collection;
import java.util.Map;

@DynamicProxy.ReportingInterface
public interface LocalServer {

    String getVersion();
    boolean isRunning();
    String getName();

    boolean setName(String name);

    String getOption(LocalServerOption option);
    Map<LocalServerOption, String> getAllOptions();
    boolean setOption(LocalServerOption option, String value);

    boolean rescan();

    Collection<ClientDevice.DiscoveredDevice> getDiscoveredDevices();
    public boolean blockDeviceAccess(ClientDevice.DiscoveredDevice device,
                                     boolean blockAccess);

    Collection<ClientDevice.SupportedDevice> getSupportedDevices();

    void clearDiscoveredDevices();

    /**
     * Annotated so callers may rely on a non-null result; getDefaultShareSettings carries no such
     * annotation.
     */
    @NonNull
    ShareSettings getCurrentShareSettings();
    ShareSettings getDefaultShareSettings();
    boolean setShareSettings(ShareSettings shareSettings);
    boolean isScanning();

    String getLocalFileUrl(String filePath);
    String getLocalFileBookmark(String uriBookmark);
    boolean deleteLocalFile(String vid);

    void addLocalServerListener(LocalServerListener listener);

    void removeLocalServerListener(LocalServerListener listener);

    void destroy();

    int getMusicShareCount();
    int getVideoShareCount();
    int getPictureShareCount();
    String setServerManagedDirectorySharing(ServerManagedDirectory serverManagedDirectory,
                                            boolean shareDirectory);

    /**
     * toString returns the lower-case key (for example "video") rather than the constant name, so
     * that key is what string-based code sees.
     */
    enum ServerManagedDirectory {
        VIDEO_DIR("video"),
        MUSIC_DIR("music"),
        PICTURE_DIR("picture");

        String mValue;

        ServerManagedDirectory(String value) {
            mValue = value;
        }

        public String toString() {
            return mValue;
        }
    }

    boolean isStreamActive();
}
