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
 * text a view shows or the name of its id, separated by ';' (e.g. "Living Room TV;rc_mute"). A step
 * "type:&lt;text&gt;" types the text into the field that has the focus and presses Done; "phone:home" and
 * "phone:reopen" leave the app and come back to it; "tv:&lt;what&gt;" is done by the TVs' user on the stand-in
 * TVs (e.g. "tv:keyboard": the TV's keyboard comes up). "press:&lt;label&gt;[:&lt;ms&gt;]" holds a finger on a view
 * (1 s unless given), "drag:&lt;label&gt;:&lt;dx&gt;,&lt;dy&gt;" drags one across it, "key:volume_up" presses a key of the
 * phone's own, "refuse:RECORD_AUDIO" turns a permission off in the phone's settings; "tv:deny", "tv:allow": how a
 * 2017 TV's user answers a phone it doesn't know; "tv:gone &lt;ip&gt;" takes that TV off the network; "phone:wifi off"
 * and "phone:wifi on" switch the phone's Wi-Fi; "wait:&lt;s&gt;" lets the app run that many seconds;
 * "slide:name=F" slides the slider with that id name to the fraction F of its length (e.g.
 * "slide:playall_music_seek_bar=0.5"). Another user action or a stand-in's action is described at {@link #act}.
 * A message (toast) the app shows is printed.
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
        Host.setUpPhone();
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
            if (step.startsWith("slide:")) {
                Phone.slide(step.substring("slide:".length(), step.indexOf('=')),
                        Float.parseFloat(step.substring(step.indexOf('=') + 1)));
            } else if (step.startsWith("type:")) {
                Phone.type(step.substring("type:".length()));
            } else if (step.equals("phone:home")) {
                Phone.home();
            } else if (step.equals("phone:reopen")) {
                Phone.reopen();
            } else if (step.startsWith("press:")) {
                String[] press = step.split(":");
                Phone.press(press[1], press.length > 2 ? Long.parseLong(press[2]) : 1000);
            } else if (step.startsWith("touch:")) {
                String[] touch = step.split(":");
                Phone.touch(touch[1], Integer.parseInt(touch[2]), touch.length > 3 ? Long.parseLong(touch[3]) : 0);
            } else if (step.startsWith("drag:")) {
                String[] drag = step.split("[:,]");
                Phone.drag(drag[1], Float.parseFloat(drag[2]), Float.parseFloat(drag[3]));
            } else if (step.startsWith("key:")) {
                Phone.key(android.view.KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4).toUpperCase()));
            } else if (step.startsWith("refuse:")) {
                Phone.refuse("android.permission." + step.substring("refuse:".length()));
            } else if (step.equals("phone:wifi off")) {
                Host.switchWifiOff();
            } else if (step.equals("phone:wifi on")) {
                Host.switchWifiOn();
            } else if (step.startsWith("wait:")) {
                Phone.run(Long.parseLong(step.substring("wait:".length())) * 1000);
            } else if (step.startsWith("tv:gone ")) {
                StandInTvs.stop(step.substring("tv:gone ".length()).trim());
            } else if (step.startsWith("tv:")) {
                StandInTvs.userDoes(step.substring("tv:".length()));
            } else if (!step.isEmpty()) {
                act(step);
            }
            if (!step.isEmpty()) {
                Phone.settle();
                show();
            }
        }
    }

    private static String lastToast;

    /**
     * One step: "swipe-left:x" and "swipe-right:x" swipe across x,
     * "x=text" types the text into the field x and presses its keyboard action, "!Class.method a b" has a
     * stand-in do what the world outside the phone does (the method's string arguments after the name),
     * anything else is tapped.
     */
    private static void act(String step) throws Exception {
        if (step.startsWith("swipe-left:") || step.startsWith("swipe-right:")) {
            Phone.swipe(step.substring(step.indexOf(':') + 1), step.startsWith("swipe-left:") ? -0.8f : 0.8f);
        } else if (step.startsWith("!")) {
            String[] words = step.substring(1).split(" +");
            int dot = words[0].lastIndexOf('.');
            Class<?>[] types = new Class<?>[words.length - 1];
            java.util.Arrays.fill(types, String.class);
            System.out.println("stand-in: " + step.substring(1));
            Class.forName(words[0].substring(0, dot)).getMethod(words[0].substring(dot + 1), types)
                    .invoke(null, (Object[]) java.util.Arrays.copyOfRange(words, 1, words.length));
        } else if (step.contains("=")) {
            Phone.type(step.substring(0, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
        } else {
            Phone.tap(step);
        }
    }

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
