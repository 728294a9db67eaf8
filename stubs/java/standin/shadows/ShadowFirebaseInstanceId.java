/*
 * Under Robolectric, getInstance keeps one shared object built with null arguments, and getId and
 * getToken answer from PushHost without registering.
 */
package standin.shadows;

import com.google.firebase.FirebaseApp;
import com.google.firebase.events.Subscriber;
import com.google.firebase.heartbeatinfo.HeartBeatInfo;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.platforminfo.UserAgentPublisher;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.Executor;

import standin.PushHost;

/**
 * Stand-in for the Firebase instance id, which registers the app with the push host through Google Play
 * services, absent here: the instance id and token come from the push host's stand-in ({@link PushHost}).
 */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private static final String METADATA = "com.google.firebase.iid.zzai";

    /**
     * Empty body, unlike the library's constructor: nothing in the object is initialised.
     */
    @Implementation
    protected void __constructor__(FirebaseApp app, @ClassName(METADATA) Object metadata, Executor tasks,
                                   Executor files, Subscriber subscriber, UserAgentPublisher publisher,
                                   HeartBeatInfo heartBeat) {
    }

    @Implementation
    protected static synchronized FirebaseInstanceId getInstance() throws ClassNotFoundException {
        if (instance == null) {
            instance = ReflectionHelpers.callConstructor(FirebaseInstanceId.class,
                    ClassParameter.from(FirebaseApp.class, null),
                    ClassParameter.from(Class.forName(METADATA, false, FirebaseInstanceId.class.getClassLoader()), null),
                    ClassParameter.from(Executor.class, null), ClassParameter.from(Executor.class, null),
                    ClassParameter.from(Subscriber.class, null), ClassParameter.from(UserAgentPublisher.class, null),
                    ClassParameter.from(HeartBeatInfo.class, null));
        }
        return instance;
    }

    @Implementation
    protected String getId() {
        return PushHost.id();
    }

    @Implementation
    protected String getToken() {
        return PushHost.token();
    }
}
