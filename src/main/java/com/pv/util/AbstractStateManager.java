package com.pv.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link StateManager} that leaves to its subclass how a listener is told of a change from one
 * state to another ({@link #notifyStateChanged}), and of the state it finds when it is added
 * ({@link #onListenerAdded}).
 *
 * @param <S> the state type
 * @param <L> the listener type
 */
public abstract class AbstractStateManager<S, L> implements StateManager<S, L> {

    /** How listeners hear of changes. */
    public enum NotificationScheme {
        /**
         * Changes are told one at a time and in order, each from the state the listeners were last
         * told to the latest one.
         */
        LATEST
    }

    private final NotificationScheme mNotificationScheme;
    private final List<L> mListeners = new CopyOnWriteArrayList<L>();
    private final Object mNotifyLock = new Object();
    private volatile S mState;

    protected AbstractStateManager(NotificationScheme notificationScheme, S initialState) {
        mNotificationScheme = notificationScheme;
        mState = initialState;
    }

    /** Tells the listener of the change from oldState to newState. */
    protected abstract void notifyStateChanged(L listener, S oldState, S newState);

    /** Called when a listener is added, with the current state; does nothing by default. */
    protected void onListenerAdded(L listener, S state) {
    }

    public NotificationScheme getNotificationScheme() {
        return mNotificationScheme;
    }

    @Override
    public void addStateListener(L listener) {
        synchronized (mNotifyLock) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
                onListenerAdded(listener, mState);
            }
        }
    }

    @Override
    public void removeStateListener(L listener) {
        mListeners.remove(listener);
    }

    @Override
    public S getState() {
        return mState;
    }

    @Override
    public void setState(S state) {
        synchronized (mNotifyLock) {
            S oldState = mState;
            mState = state;
            for (L listener : mListeners) {
                notifyStateChanged(listener, oldState, state);
            }
        }
    }
}
