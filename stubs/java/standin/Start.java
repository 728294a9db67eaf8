package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.tv.StandInTvs;

/**
 * The start: runs the app as a phone would, under Robolectric (the app's Android host on this machine).
 * It connects the phone to the Wi-Fi network, brings up the stand-in TVs on it and launches the manifest's
 * launcher activity, following the app from screen to screen ({@link Phone}). It prints the screen in front
 * and writes a picture of it, with the dialogs it shows, to target/screens/: the launcher's screen as it comes
 * up, then each time the app rests.
 * Then it does, one by one, what the user taps: the steps given in the system property start.steps, each the
 * text a view shows or the name of its id, separated by ';' (e.g. "Living Room TV;rc_mute").
 * A step that starts with '!' is something done to the phone or around it instead of a tap:
 * "!wifi off", "!wifi on" (the user switches the phone's Wi-Fi), "!home" (the app goes to the background),
 * "!reopen" (the user opens it again), "!tv gone &lt;ip&gt;" (that TV leaves the network), "!tv allow &lt;ip&gt;",
 * "!tv deny &lt;ip&gt;" (what that TV's user answers when a phone it doesn't know connects), "!wait &lt;s&gt;".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.connectWifi();
        Host.switchBluetoothOn();
        StandInTvs.start();
        Phone.launch();
        show();
        Phone.settle();
        show();
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(";")) {
            if (step.trim().startsWith("!")) {
                act(step.trim().substring(1).trim().split("\\s+"));
                Phone.settle();
                show();
            } else if (!step.trim().isEmpty()) {
                Phone.tap(step.trim());
                Phone.settle();
                show();
            }
        }
    }

    /** Does a step that isn't a tap. */
    private static void act(String[] words) throws Exception {
        System.out.println("step: " + String.join(" ", words));
        String what = words[0];
        if ((what.equals("wifi") || what.equals("tv")) && words.length > 1) {
            what += " " + words[1];
        }
        switch (what) {
            case "wifi off":
                Host.switchWifiOff();
                break;
            case "wifi on":
                Host.switchWifiOn();
                break;
            case "home":
                Phone.home();
                break;
            case "reopen":
                Phone.reopen();
                break;
            case "tv gone":
                StandInTvs.stop(words[2]);
                break;
            case "tv allow":
            case "tv deny":
                StandInTvs.find(words[2]).newClients = words[1];
                break;
            case "wait":
                Thread.sleep(Long.parseLong(words[1]) * 1000);
                break;
            default:
                throw new IllegalArgumentException("no such step: !" + String.join(" ", words));
        }
    }

    private static String lastToast;

    private static void show() {
        Activity front = Phone.front();
        System.out.println("in front: " + front.getClass().getName());
        if (Phone.toast() != null && !Phone.toast().equals(lastToast)) {
            lastToast = Phone.toast();
            System.out.println("message: " + lastToast);
        }
        System.out.println("picture: " + Phone.picture());
    }
}
