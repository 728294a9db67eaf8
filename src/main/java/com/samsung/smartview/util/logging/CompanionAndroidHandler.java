/*
 * Bridges java.util.logging to the Android log. Each published record is formatted as "[ClassName
 * : method] : message", with any parameters and stack trace appended, and is written under one
 * fixed tag at an Android priority chosen from the record's level. The constructor installs the
 * shared static formatter, and since the handler buffers nothing, close and flush have no work.
 */
package com.samsung.smartview.util.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class CompanionAndroidHandler extends Handler {

    private static final String LOG_TAG = "Companion[Java]";

    private static final Formatter THE_FORMATTER = new Formatter() {
        @Override
        public String format(LogRecord record) {
            String classTag = record.getLoggerName();
            // Logger names longer than 23 characters are cut to the part after the last dot, so
            // "com.samsung.smartview.util.WifiUtils" becomes "WifiUtils". Shorter names stay
            // whole.
            if (classTag != null && classTag.length() > 23) {
                int lastIndex = classTag.lastIndexOf(".");
                classTag = classTag.substring(lastIndex + 1);
            }
            String message;
            // Parameters are appended as a bracketed list rather than substituted into
            // placeholders: message "x" with parameters {1, 2} gives "x [1, 2]".
            if (record.getParameters() != null) {
                message = createMessage(classTag, record.getSourceMethodName(), record.getMessage() + " " + Arrays.toString(record.getParameters()));
            } else {
                message = createMessage(classTag, record.getSourceMethodName(), record.getMessage());
            }
            Throwable thrown = record.getThrown();
            if (thrown != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                sw.write(message);
                sw.write("\n");
                thrown.printStackTrace(pw);
                pw.flush();
                message = sw.toString();
            }
            return message;
        }
    };

    private static String createMessage(String className, String methodName, String message) {
        // When the logger name is null, the message is returned without the bracketed prefix.
        return className != null ? "[" + className + " : " + methodName + "] : " + message : message;
    }

    public CompanionAndroidHandler() {
        setFormatter(THE_FORMATTER);
    }

    @Override
    public void close() {
        // nothing to do.
    }

    @Override
    public void flush() {
        // nothing to do
    }

    @Override
    public void publish(LogRecord record) {
        // A RuntimeException from formatting or printing is caught and logged under a separate
        // tag, so a bad record does not propagate into the code that logged it.
        try {
            int level = getAndroidLevel(record.getLevel());
            String tag = LOG_TAG;
            String msg = getFormatter().format(record);
            Log.println(level, tag, msg);
        } catch (RuntimeException rte) {
            Log.e("CompanionAndroidHandler", "Error logging message.", rte);
        }
    }

    /**
     * Verbose: 2. <br/>
     * Level.FINE, Level.FINER, Level.FINEST -> 2.
     * <p/>
     * Debug: 3. <br/>
     * Level.CONFIG -> 3.
     * <p/>
     * Info: 4. <br/>
     * Level.INFO -> 4.
     * <p/>
     * Warn: 5. <br/>
     * Level.WARNING -> 5.
     * <p/>
     * Error: 6. <br/>
     * Level.SEVERE -> 6.
     * <p/>
     * Assert: 7. <br/> N/A
     */
    static int getAndroidLevel(Level level) {
        // Each Java level maps down to the highest threshold it reaches, so non-standard levels
        // fall in between: a value of 850 becomes INFO, and anything below CONFIG, including ALL,
        // becomes VERBOSE.
        int value = level.intValue();
        return value >= Level.SEVERE.intValue() ? Log.ERROR :
                (value >= Level.WARNING.intValue() ? Log.WARN :
                        (value >= Level.INFO.intValue() ? Log.INFO :
                                (value >= Level.CONFIG.intValue() ? Log.DEBUG : Log.VERBOSE))
                );
    }
}
