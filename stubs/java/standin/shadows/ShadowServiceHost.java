package standin.shadows;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part in running the app's services, which Robolectric leaves out (it only records that a
 * service was started or stopped). For the services below, startService does what Android does: it creates the
 * service if it isn't running, hands it the start command and makes its binder the one a client binding to it
 * gets; stopService has it destroyed on the main thread. The services running are those the activity manager lists.
 * A service started from another thread is created on the main thread, as Android does.
 * The app's other services are only recorded, as Robolectric does.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceHost extends ShadowContextImpl {

    /** The services the host runs. */
    private static final Set<String> RUN = new HashSet<>(Arrays.asList(
            "com.samsung.smartview.service.SmartViewService",
            "com.samsung.multiscreen.msf20.multimedia.EdenForegroundService"));

    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();
    private static int startId;

    @Implementation
    @Override
    @SuppressWarnings("unchecked")
    protected ComponentName startService(final Intent service) {
        ComponentName name = super.startService(service);
        ComponentName component = service.getComponent();
        if (component == null || !RUN.contains(component.getClassName())) {
            return name;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runService(service);
                }
            });
        } else {
            runService(service);
        }
        return name;
    }

    /** Creates the service if it isn't running and hands it the start command. */
    @SuppressWarnings("unchecked")
    private static void runService(Intent service) {
        ComponentName component = service.getComponent();
        ServiceController<? extends Service> controller;
        synchronized (running) {
            controller = running.get(component);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(
                            (Class<? extends Service>) Class.forName(component.getClassName()), service).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(component, controller);
                shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                        service, component, controller.get().onBind(service));
                listRunning();
            }
        }
        controller.withIntent(service).startCommand(0, ++startId);
    }

    /** The activity manager lists the services running. */
    private static void listRunning() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (ComponentName component : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = component;
            info.started = true;
            list.add(info);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(list);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        boolean stopped = super.stopService(name);
        ServiceController<? extends Service> controller;
        synchronized (running) {
            controller = name.getComponent() == null ? null : running.remove(name.getComponent());
            if (controller != null) {
                listRunning();
            }
        }
        if (controller != null) {
            // the service's life runs on the main thread
            final ServiceController<? extends Service> destroyed = controller;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    destroyed.destroy();
                }
            });
        }
        return stopped;
    }

    @Resetter
    public static void resetServices() {
        ShadowContextImpl.reset();
        synchronized (running) {
            running.clear();
        }
    }
}
