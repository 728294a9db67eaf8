package com.pv.util;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A set that tells its observers of every element added and removed.
 *
 * @param <T> the element type
 */
public class ObservableSet<T> extends AbstractSet<T> {

    /** Told of the elements added to and removed from an {@link ObservableSet}. */
    public interface Listener<T> {
        void onAdded(ObservableSet<? extends T> objects, T object);

        void onRemoved(ObservableSet<? extends T> objects, T object);
    }

    private final Set<T> mSet;
    @SuppressWarnings({"unchecked", "rawtypes"})
    private final ObserverSet<Listener<T>> mObservers = new ObserverSet<Listener<T>>((Class) Listener.class);

    /** An observable view of the given set, which holds the elements. */
    public ObservableSet(Set<T> set) {
        mSet = set;
    }

    /** The observers, told of every change. */
    public ObserverSet<Listener<T>> observers() {
        return mObservers;
    }

    @Override
    public boolean add(T object) {
        boolean added = mSet.add(object);
        if (added) {
            mObservers.proxy().onAdded(this, object);
        }
        return added;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean remove(Object object) {
        boolean removed = mSet.remove(object);
        if (removed) {
            mObservers.proxy().onRemoved(this, (T) object);
        }
        return removed;
    }

    @Override
    public Iterator<T> iterator() {
        final Iterator<T> iterator = mSet.iterator();
        return new Iterator<T>() {
            private T mCurrent;

            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public T next() {
                mCurrent = iterator.next();
                return mCurrent;
            }

            @Override
            public void remove() {
                iterator.remove();
                mObservers.proxy().onRemoved(ObservableSet.this, mCurrent);
            }
        };
    }

    @Override
    public int size() {
        return mSet.size();
    }
}
