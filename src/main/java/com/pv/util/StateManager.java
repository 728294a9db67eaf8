package com.pv.util;

/**
 * Holds a state and tells its listeners when it changes.
 *
 * @param <S> the state type
 * @param <L> the listener type
 */
public interface StateManager<S, L> {
    void addStateListener(L listener);

    void removeStateListener(L listener);

    S getState();

    void setState(S state);
}
