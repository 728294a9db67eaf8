package com.samsung.multiscreen;

import android.net.Uri;
import android.os.Looper;
import android.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.Host;
import standin.tv.Record;
import standin.tv.StandInTvs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV remote and gamepad (RemoteControl, GamepadControl) against the stand-in 2016 and 2017 TVs,
 * connected the way the app's MSF path connects them.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    /**
     * The 2016 TV is reached over plain http on port 8001, and the 2017 TV over https on port
     * 8002.
     */
    private static final String TV_2016 = "127.0.0.2";
    private static final String TV_2017 = "127.0.0.3";

    @Before
    public void setUp() throws Exception {
        Host.connectWifi();
        StandInTvs.start();
        Record.clear();
    }

    @After
    public void tearDown() {
        StandInTvs.stopAll();
    }

    @Test
    public void keyReachesA2016Tv() throws Exception {
        RemoteControl remote = service("http://" + TV_2016 + ":8001/api/v2/").createRemoteControl();
        assertNotNull(connect(remote).success);

        remote.sendRemoteKey("KEY_VOLUP", RemoteControl.KeyOperation.Click);

        assertEquals("KEY_VOLUP Click", Record.await(TV_2016, "key", 5000).what);
    }

    @Test
    public void keyReachesA2017TvOverItsSecureChannel() throws Exception {
        RemoteControl remote = service("https://" + TV_2017 + ":8002/api/v2/").createRemoteControl();
        // Secure mode is switched on before connect; the token asserted below exists only once
        // that secure connection has succeeded.
        remote.setSecurityMode(true, "");
        assertNotNull(connect(remote).success);
        assertNotNull(remote.getToken());

        remote.sendRemoteKey("KEY_POWER", RemoteControl.KeyOperation.Press);

        assertEquals("KEY_POWER Press", Record.await(TV_2017, "key", 5000).what);
    }

    @Test
    public void textReachesTheTv() throws Exception {
        RemoteControl remote = service("http://" + TV_2016 + ":8001/api/v2/").createRemoteControl();
        assertNotNull(connect(remote).success);

        remote.sendInputString("hello tv");
        // The text and the end of input are recorded as separate kinds ("text" and "textEnd"), so
        // each is awaited on its own.
        remote.sendInputEnd();

        assertEquals("hello tv", Record.await(TV_2016, "text", 5000).what);
        assertNotNull(Record.await(TV_2016, "textEnd", 5000));
    }

    @Test
    public void aRefusedClientIsToldAccessDeniedWhileItsTokenLetsAKnownOneIn() throws Exception {
        Service service = service("https://" + TV_2017 + ":8002/api/v2/");
        RemoteControl allowed = service.createRemoteControl();
        allowed.setSecurityMode(true, "");
        assertNotNull(connect(allowed).success);
        String token = allowed.getToken();
        allowed.disconnect();
        // Refusal is switched on only after the first client is in, so that client still gets the
        // token the known client reuses below.
        StandInTvs.find(TV_2017).newClients = "deny";

        RemoteControl stranger = service.createRemoteControl();
        stranger.setSecurityMode(true, "");
        Outcome<Client> refused = connect(stranger);
        RemoteControl known = service.createRemoteControl();
        known.setSecurityMode(true, token);
        Outcome<Client> letIn = connect(known);

        // The refusal arrives through onError, and its message must be exactly "Access denied",
        // with no success value set.
        assertEquals("Access denied", refused.error.getMessage());
        assertNull(refused.success);
        assertNotNull(letIn.success);
    }

    @Test
    public void gamepadKeyReachesTheTv() throws Exception {
        GamepadControl gamepad = service("https://" + TV_2017 + ":8002/api/v2/").createGamepadControl();
        Map<String, String> attributes = new HashMap<>();
        attributes.put("name", Base64.encodeToString("Test phone".getBytes(), Base64.NO_WRAP));
        Outcome<Client> connected = new Outcome<>();
        // The gamepad connects directly because the connect helper takes only a RemoteControl; the
        // attributes are built the same way.
        gamepad.connect(attributes, connected);
        assertNotNull(connected.await().success);

        gamepad.sendGamepadKey(GamepadControl.keyValue.BTN_A, GamepadControl.keyEventTypes.gamepad_key, 1);

        // Only the prefix up to the key name is compared; anything the recorded text carries after
        // it is not checked.
        assertTrue(Record.await(TV_2017, "gamepad", 5000).what.startsWith("SendGamepadKey gamepad_key BTN_A "));
    }

    private static Service service(String uri) {
        Outcome<Service> found = new Outcome<>();
        Service.getByURI(Uri.parse(uri), found);
        // String.valueOf turns a missing error into "null", so a lookup that timed out with
        // neither callback still gives a readable failure message.
        assertNotNull(String.valueOf(found.await().error), found.success);
        return found.success;
    }

    /** Connects as the app does: with its name in Base64, and the connect ends once the remote is ready. */
    private static Outcome<Client> connect(RemoteControl remote) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("name", Base64.encodeToString("Test phone".getBytes(), Base64.NO_WRAP));
        Outcome<Client> outcome = new Outcome<>();
        remote.connect(attributes, outcome);
        return outcome.await();
    }

    /** A call's outcome, waited for while the main looper runs. */
    private static final class Outcome<T> implements Result<T> {
        /**
         * Both fields are volatile so that a callback setting them on another thread is seen by
         * the polling loop in await.
         */
        volatile T success;
        volatile Error error;

        @Override
        public void onSuccess(T result) {
            success = result;
        }

        @Override
        public void onError(Error error) {
            this.error = error;
        }

        /**
         * Polls for up to 10000 ms until a success or an error is set. Each pass idles the main
         * looper so callbacks posted there run, then sleeps 10 ms. On timeout it returns with both
         * fields null, and the caller's assertion fails.
         */
        Outcome<T> await() {
            long end = System.currentTimeMillis() + 10000;
            while (success == null && error == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return this;
        }
    }
}
