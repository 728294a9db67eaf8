package standin.tv;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The stand-in TVs' settings (stubs/resources/standin/tvs.json): which TVs the stand-in TV program plays,
 * on which loopback address each one listens, and what each one says about itself. Discovery, the TV
 * programs and the tests all read them from here.
 */
public final class TvSettings {

    private static final String FILE = "/standin/tvs.json";

    /** One stand-in TV. */
    public static class Tv {
        public String name;
        public String model;
        /** The model year as the app's CompanionUtils.DEVICE_MODEL_YEAR names it. */
        public String modelYear;
        /** The loopback address it listens on (127.0.0.x). */
        public String ip;
        public String mac;
        public String p2pMac;
        public int deviceType;
        public String countryCode;
        /** Whether it is an art TV (its art-app channel answers). */
        public boolean artMode;
        /** How it answers a client it doesn't know yet (2017 TVs): "allow" or "deny". */
        public String newClients;
        /** The MIME types its media renderer doesn't play: it answers Play with UPnP error 704. */
        public List<String> refuses;
        /** The PIN it shows when a phone pairs with it (2014 and 2015 TVs). */
        public String pin;
        /**
         * Whether it is switched off (standby): it is not on the network, but advertises itself over Bluetooth LE
         * and comes up when it receives the wake packet for its MAC ({@link Standby}).
         */
        public boolean standby;
    }

    private List<Tv> tvs;

    private TvSettings() {
    }

    public static List<Tv> load() {
        try (Reader reader = new InputStreamReader(TvSettings.class.getResourceAsStream(FILE),
                StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, TvSettings.class).tvs;
        } catch (Exception e) {
            throw new IllegalStateException("can't read the stand-in TV settings " + FILE, e);
        }
    }
}
