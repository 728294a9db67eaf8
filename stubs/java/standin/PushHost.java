package standin;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.tv.Record;

/**
 * Stand-in for the push host (the cloud messaging service and its part on the phone), which these machines lack.
 * It gives the app its instance id and push token (through {@link standin.shadows.ShadowFirebaseInstanceId}), and
 * delivers a message sent to that token to the app's messaging service, the one its manifest names for
 * com.google.firebase.MESSAGING_EVENT, as the phone's part would. Deliveries are recorded under "push host".
 */
public final class PushHost {

    private static final String MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    private static final String ID = UUID.randomUUID().toString().substring(0, 11);
    private static final String TOKEN = ID + ":" + UUID.randomUUID().toString().replace("-", "");

    private PushHost() {
    }

    /** The app's instance id. */
    public static String id() {
        return ID;
    }

    /** The app's push token. */
    public static String token() {
        return TOKEN;
    }

    /** Delivers a message with this data to the app that holds the token; false if no app holds it. */
    public static boolean send(String token, Map<String, String> data) throws Exception {
        if (!TOKEN.equals(token)) {
            Record.add("push host", "unknown token", token);
            return false;
        }
        Intent event = new Intent(MESSAGING_EVENT).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentServices(event, 0);
        Bundle message = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            message.putString(entry.getKey(), entry.getValue());
        }
        Record.add("push host", "deliver", data.toString());
        @SuppressWarnings("unchecked")
        ServiceController<? extends Service> service = Robolectric.buildService(
                (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name), event).create();
        ((FirebaseMessagingService) service.get()).onMessageReceived(new RemoteMessage(message));
        service.destroy();
        return true;
    }
}
