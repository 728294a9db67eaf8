package standin.tv;

import java.util.ArrayList;
import java.util.List;

/**
 * What the stand-in TVs received (keys, text, what they were told to play or show, ...), in order, per TV
 * (by its address), and what the stand-in web servers received (by host name). Each entry is also printed,
 * so that a run of the start can be read.
 */
public final class Record {

    /** One thing a TV received: its kind ("key", "text", "play", ...) and what it was. */
    public static final class Entry {
        public final String ip;
        public final String kind;
        public final String what;

        Entry(String ip, String kind, String what) {
            this.ip = ip;
            this.kind = kind;
            this.what = what;
        }

        @Override
        public String toString() {
            return kind + " " + what;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();

    private Record() {
    }

    public static synchronized void add(String ip, String kind, String what) {
        entries.add(new Entry(ip, kind, what));
        System.out.println("[stand-in " + (Character.isDigit(ip.charAt(0)) ? "TV " : "") + ip + "] " + kind + " " + what);
        Record.class.notifyAll();
    }

    /** What the TV at this address received, oldest first. */
    public static synchronized List<Entry> of(String ip) {
        List<Entry> result = new ArrayList<>();
        for (Entry entry : entries) {
            if (entry.ip.equals(ip)) {
                result.add(entry);
            }
        }
        return result;
    }

    /** Waits up to timeoutMs until the TV at this address has received an entry of this kind; returns the first, or null. */
    public static synchronized Entry await(String ip, String kind, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            for (Entry entry : of(ip)) {
                if (entry.kind.equals(kind)) {
                    return entry;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            Record.class.wait(left);
        }
    }

    public static synchronized void clear() {
        entries.clear();
    }
}
