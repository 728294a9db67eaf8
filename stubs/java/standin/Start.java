package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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
 * text a view shows or the name of its id, separated by ';' (e.g. "Living Room TV;rc_mute"). A step
 * "type:&lt;text&gt;" types the text into the field that has the focus and presses Done; "phone:home" and
 * "phone:reopen" leave the app and come back to it; "tv:&lt;what&gt;" is done by the TVs' user on the stand-in
 * TVs (e.g. "tv:keyboard": the TV's keyboard comes up); "wait N" lets the app run N seconds, and "name=F"
 * slides the slider with that id name to the fraction F of its length (e.g. "playall_music_seek_bar=0.5").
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
        Host.setUpMedia();
        StandInTvs.start();
        Web.start();
        Phone.launch();
        show();
        Phone.settle();
        show();
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.matches("wait \\d+")) {
                Phone.run(Long.parseLong(step.substring(5)) * 1000);
                show();
                continue;
            } else if (step.matches("[\\w.]+=[01]?\\.?\\d*")) {
                Phone.slide(step.substring(0, step.indexOf('=')), Float.parseFloat(step.substring(step.indexOf('=') + 1)));
            } else if (step.startsWith("type:")) {
                Phone.type(step.substring("type:".length()));
            } else if (step.equals("phone:home")) {
                Phone.home();
            } else if (step.equals("phone:reopen")) {
                Phone.reopen();
            } else if (step.startsWith("tv:")) {
                StandInTvs.userDoes(step.substring("tv:".length()));
            } else if (!step.isEmpty()) {
                Phone.tap(step);
            }
            if (!step.isEmpty()) {
                Phone.settle();
                show();
            }
        }
    }

    private static int toasts;

    private static void show() {
        // The message the app showed last since the last screen (a toast draws in no window a picture takes).
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("message: " + ShadowToast.getTextOfLatestToast());
        }
        Activity front = Phone.front();
        System.out.println("in front: " + front.getClass().getName());
        System.out.println("picture: " + Phone.picture());
    }
}
