package standin.shadows;

import com.bumptech.glide.request.target.ViewTarget;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for what a new process gives the app: Android starts the app's Application once per process,
 * while Robolectric, its host here, creates it anew for every test in one process. Between tests this puts
 * back the process-wide state that the app sets once in Application.onCreate and that can't be set twice:
 * Glide's view tag id. (Registered as a Robolectric shadow provider in META-INF/services, for the start and
 * the tests alike; it shadows nothing.)
 */
public class ProcessState implements ShadowProvider {

    @Override
    public void reset(ClassTracker classTracker) {
        if (classTracker.isClassLoaded(ViewTarget.class.getName())) {
            setStatic(ViewTarget.class, "tagId", null);
            setStatic(ViewTarget.class, "isTagUsedAtLeastOnce", false);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Collections.emptyList();
    }
}
