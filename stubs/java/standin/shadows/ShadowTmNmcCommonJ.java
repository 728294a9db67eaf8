/*
 * Each method hands its call straight to StandInEngine and returns what that gives, but
 * disableProxy, searchTarget, ignoreCache, mimeType, properties and useDefault are never passed
 * on, so no value of them changes the result.
 */
package standin.shadows;

import com.pv.nmc.StandInEngine;
import com.pv.nmc.tm_nmc_async_bestThumbnailListenerInterface;
import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.nmc.tm_nmc_common_j;
import com.pv.types.tm_boolean_class_j;
import com.pv.types.tm_byte_array_class_j;
import com.pv.types.tm_int32_class_j;
import com.pv.types.tm_int64_class_j;
import com.pv.types.tm_string_class_j;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow for the native methods of the library's {@link tm_nmc_common_j} (its JNI
 * library "twonky-jni" can't be had): each one is carried out by the stand-in native layer in
 * stubs/java/com/pv/nmc ({@link StandInEngine}). The start and the tests load it through
 * robolectric.properties; Robolectric also turns MediaControlImpl's System.loadLibrary("twonky-jni")
 * into a no-op once that class is instrumented (instrumentedPackages there).
 */
@Implements(tm_nmc_common_j.class)
public class ShadowTmNmcCommonJ {

    @Implementation
    protected static int nativeInit(String commandLine, boolean noServer, boolean disableProxy) {
        return StandInEngine.init(commandLine, noServer);
    }

    @Implementation
    protected static int nativeExit() {
        return StandInEngine.exit();
    }

    @Implementation
    protected static int tm_nmc_getversion_jni(tm_string_class_j version) {
        return StandInEngine.version(version);
    }

    @Implementation
    protected static void enableStateCallback() {
        StandInEngine.setStateCallbackEnabled(true);
    }

    @Implementation
    protected static void disableStateCallback() {
        StandInEngine.setStateCallbackEnabled(false);
    }

    @Implementation
    protected static int tm_nmc_wakeup_device_jni(int context) {
        return StandInEngine.wakeUpDevice(context);
    }

    @Implementation
    protected static int tm_nmc_check_device_alive_status_jni(String udn, String searchTarget, boolean ignoreCache,
            tm_int64_class_j lastSeen, tm_boolean_class_j alive) {
        return StandInEngine.checkDeviceAlive(udn, lastSeen, alive);
    }

    @Implementation
    protected static int tm_nmc_check_is_online_jni(int context, tm_boolean_class_j online) {
        return StandInEngine.checkIsOnline(context, online);
    }

    @Implementation
    protected static int getBestThumbnailUri(int context, int thumbnailType, String mimeType, int maxSize,
            boolean useDefault, tm_string_class_j uri, tm_int32_class_j originalWidth, tm_int32_class_j originalHeight,
            tm_int32_class_j scaledWidth, tm_int32_class_j scaledHeight) {
        return StandInEngine.bestThumbnail(context, thumbnailType, maxSize, uri, originalWidth, originalHeight,
                scaledWidth, scaledHeight);
    }

    @Implementation
    protected static int tm_nmc_get_best_thumbnail_uri_async_jni(int context, int thumbnailType, String mimeType,
            int maxSize, String properties, boolean useDefault, tm_nmc_async_bestThumbnailListenerInterface listener,
            int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.bestThumbnailAsync(context, thumbnailType, maxSize, listener, timeout, asyncId);
    }

    @Implementation
    protected static int tm_nmc_invoke_soap_action(String url, byte[] headerLines, byte[] body,
            tm_byte_array_class_j responseBody, tm_byte_array_class_j responseHeader) {
        return StandInEngine.invokeSoapAction(url, headerLines, body, responseBody, responseHeader);
    }

    @Implementation
    protected static int tm_nmc_invoke_soap_action_async(String url, byte[] headerLines, byte[] body,
            tm_nmc_async_resultListenerInterface<?> listener, int timeout, tm_int32_class_j asyncId) {
        return StandInEngine.invokeSoapActionAsync(url, headerLines, body, listener, timeout, asyncId);
    }

    @Implementation
    protected static boolean tm_nmc_is_same_device(String bookmark1, String bookmark2) {
        return StandInEngine.isSameDevice(bookmark1, bookmark2);
    }

    @Implementation
    protected static int tm_nmc_cancel_async_command(int asyncId) {
        return StandInEngine.cancelAsync(asyncId);
    }

    @Implementation
    protected static int tm_nmc_set_async_timeout(int asyncId, int timeout) {
        return StandInEngine.setAsyncTimeout(asyncId, timeout);
    }
}
