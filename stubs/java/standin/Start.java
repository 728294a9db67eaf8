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
import standin.web.Web;

/**
 * The start: runs the app as a phone would, under Robolectric (the app's Android host on this machine).
 * It connects the phone to the Wi-Fi network, brings up the stand-in TVs on it and the stand-in web servers
 * behind it, and launches the manifest's
 * launcher activity, following the app from screen to screen ({@link Phone}). It prints the screen in front
 * and writes a picture of it, with the dialogs it shows, to target/screens/: the launcher's screen as it comes
 * up, then each time the app rests.
 * Then it does, one by one, what the user taps: the steps given in the system property start.steps, each the
 * text a view shows or the name of its id, separated by ';' (e.g. "Living Room TV;rc_mute").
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
        StandInTvs.start();
        Web.start();
        Host.setUpPhone();
        Phone.launch();
        show();
        Phone.settle();
        show();
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(";")) {
            if (!step.trim().isEmpty()) {
                Phone.tap(step.trim());
                Phone.settle();
                show();
            }
        }
    }

    private static void show() {
        Activity front = Phone.front();
        System.out.println("in front: " + front.getClass().getName());
        System.out.println("picture: " + Phone.picture());
    }
}
