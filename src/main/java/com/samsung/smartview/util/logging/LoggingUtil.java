/*
 * Replaces every handler on the root logger with the supplied ones. Called with no arguments, it
 * leaves the root logger without handlers.
 */
package com.samsung.smartview.util.logging;

import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public final class LoggingUtil {

    private LoggingUtil() {
    }

    public static void resetRootHandler(Handler... newHandlers) {
        Logger me = LogManager.getLogManager().getLogger("");

        if (me != null) {
            // getHandlers returns an array, so removing handlers while looping over it does not
            // disturb the loop.
            Handler[] handlers = me.getHandlers();
            for (Handler handler : handlers) {
                me.removeHandler(handler);
            }
            for (Handler handler : newHandlers) {
                me.addHandler(handler);
            }
        }
    }
}
