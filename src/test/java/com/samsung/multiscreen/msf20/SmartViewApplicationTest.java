/*
 * Config replaces the application with AfterAnUpgrade, which leaves an older stored version and
 * old files in place before the real onCreate runs. The test then checks what startup did:
 * notifications.json deleted, the frame directory emptied but kept, the downloads database kept,
 * and the stored version raised to 2.1.0.107.
 */
package com.samsung.multiscreen.msf20;

import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A new version of the app wipes, at its first start, the files the version before it left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SmartViewApplicationTest.AfterAnUpgrade.class)
public class SmartViewApplicationTest {

    /** The app at its first start after an upgrade: the version before it left its settings and files. */
    public static class AfterAnUpgrade extends SmartViewApplication {
        @Override
        public void onCreate() {
            // The old version and the files are written before super.onCreate, so the
            // application's own start sees them as left by the previous version.
            CompanionSharedPreferences.getInstance(this).setApplicationVersion("2.1.0.100");
            write(new File(getFilesDir(), "notifications.json"));
            write(new File(getFilesDir(), "frame/photo.jpg"));
            write(getDatabasePath("downloads.db"));
            super.onCreate();
        }

        private static void write(File file) {
            // Creating the parent directories is needed for frame/photo.jpg and for the database
            // path, whose directories may not exist yet.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(1);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void aNewVersionWipesTheFilesTheOldOneLeft() {
        SmartViewApplication app = (SmartViewApplication) RuntimeEnvironment.getApplication();
        assertFalse(new File(app.getFilesDir(), "notifications.json").exists());
        // File.list returns null when the path is not a directory, so comparing it with an empty
        // array also requires the frame directory to still exist.
        assertArrayEquals(new String[0], new File(app.getFilesDir(), "frame").list());
        // The database is expected to survive the wipe, unlike the files under getFilesDir.
        assertTrue(app.getDatabasePath("downloads.db").exists());
        assertEquals("2.1.0.107", app.getSharedPreferences().getApplicationVersion());
    }
}
