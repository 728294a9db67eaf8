package com.samsung.multiscreen;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: a search for TVs on
 * the network, holding the listeners the app gives it. The app never starts it (it finds TVs by its
 * own discovery), so it reports nothing.
 */
public class Search {

    public interface OnServiceFoundListener {
        void onFound(Service service);
    }

    public interface OnServiceLostListener {
        void onLost(Service service);
    }

    public interface OnStopListener {
        void onStop();
    }

    private OnServiceFoundListener onServiceFoundListener;
    private OnServiceLostListener onServiceLostListener;
    private OnStopListener onStopListener;

    Search() {
    }

    public void setOnServiceFoundListener(OnServiceFoundListener listener) {
        onServiceFoundListener = listener;
    }

    public void setOnServiceLostListener(OnServiceLostListener listener) {
        onServiceLostListener = listener;
    }

    public void setOnStopListener(OnStopListener listener) {
        onStopListener = listener;
    }
}
