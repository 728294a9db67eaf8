package standin.tv;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stand-in TV program: a device these machines lack. It plays each TV of {@link TvSettings} on that
 * TV's loopback address, each protocol the app speaks to a TV being one {@link Part}, and it keeps a
 * {@link Record} of what each TV received. The start and the tests run it in their own process.
 */
public final class StandInTvs {

    /** One protocol a TV answers (its HTTP and websocket channels, its media renderer, ...). */
    public interface Part {
        void start(TvSettings.Tv tv) throws Exception;

        void stop(TvSettings.Tv tv);

        /** What the TV's user does on it (e.g. "keyboard": a text field on the TV takes the input); else nothing. */
        default void userDoes(TvSettings.Tv tv, String what) {
        }
    }

    /** Told when a stand-in TV comes up or goes away. */
    public interface Listener {
        void onTvStarted(TvSettings.Tv tv);

        void onTvStopped(TvSettings.Tv tv);
    }

    /** The parts every TV plays, started in this order. */
    private static final List<Part> PARTS = Collections.unmodifiableList(Arrays.<Part>asList(
            new MsfTv(),
            new DlnaRenderer(),
            new RemoconTv(),
            new PinPairingTv(),
            new EmpTv()
    ));

    private static final List<TvSettings.Tv> running = new CopyOnWriteArrayList<>();
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    private StandInTvs() {
    }

    /** Starts every TV of the settings that isn't running yet; those in standby wait for their wake packet. */
    public static synchronized void start() throws Exception {
        List<TvSettings.Tv> tvs = TvSettings.load();
        for (TvSettings.Tv tv : tvs) {
            if (find(tv.ip) == null && !tv.standby) {
                start(tv);
            }
        }
        Standby.start(tvs);
    }

    public static synchronized void start(TvSettings.Tv tv) throws Exception {
        for (Part part : PARTS) {
            part.start(tv);
        }
        running.add(tv);
        System.out.println("[stand-in TV " + tv.ip + "] up: " + tv.name + " (" + tv.modelYear + ")");
        for (Listener listener : listeners) {
            listener.onTvStarted(tv);
        }
    }

    /** The TV at this address goes away (switched off, or off the network). */
    public static synchronized void stop(String ip) {
        TvSettings.Tv tv = find(ip);
        if (tv == null) {
            return;
        }
        List<Part> reversed = new ArrayList<>(PARTS);
        Collections.reverse(reversed);
        for (Part part : reversed) {
            part.stop(tv);
        }
        running.remove(tv);
        System.out.println("[stand-in TV " + tv.ip + "] gone");
        for (Listener listener : listeners) {
            listener.onTvStopped(tv);
        }
    }

    public static synchronized void stopAll() {
        for (TvSettings.Tv tv : new ArrayList<>(running)) {
            stop(tv.ip);
        }
    }

    /** The TVs' user does this on each TV that is up (see {@link Part#userDoes}). */
    public static synchronized void userDoes(String what) {
        for (TvSettings.Tv tv : running) {
            for (Part part : PARTS) {
                part.userDoes(tv, what);
            }
        }
    }

    /** The TVs that are up now. */
    public static List<TvSettings.Tv> running() {
        return Collections.unmodifiableList(running);
    }

    public static TvSettings.Tv find(String ip) {
        for (TvSettings.Tv tv : running) {
            if (tv.ip.equals(ip)) {
                return tv;
            }
        }
        return null;
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }
}
