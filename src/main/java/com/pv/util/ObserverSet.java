package com.pv.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages a set of observer/listeners. This class has two main functions: 1) it allows to easily call methods on all
 * installed listeners and 2) will automatically install / uninstall the real listener if at least one client-side one
 * is installed.
 * 
 * @param <T>
 *            the listener type (usually an interface so it can be implemented using a dynamic proxy)
 */
public class ObserverSet<T> implements Set<T> {
	public static interface Callback<T> {
		void execute(T observer) throws Exception;
	}
	private static final String TAG = "ObserverSet";
	/**
	 * Copy-on-write, so dispatch iterates a snapshot without locking. Listeners added during a
	 * dispatch are not called in that pass. This list is also the lock for every change to either
	 * list.
	 */
	private List<T> mListeners = new CopyOnWriteArrayList<T>();
	/**
	 * Guarded by the mListeners lock.
	 */
	private List<T> mSpecialListeners = new ArrayList<T>();
	private Class<T> mListenerClass;
	private boolean mClosed;
	private T mProxy;

	/**
	 * Constructor
	 * 
	 * @param listenerClass
	 *            can be used to verify the type of listeners passed in
	 */
	public ObserverSet(Class<T> listenerClass) {
		if (listenerClass == null) { throw new NullPointerException(); }
		mListenerClass = listenerClass;
	}

	/**
	 * Constructor that can build a proxy to call all callbacks on the UI thread
	 * 
	 * @param listenerClass
	 *            can be used to verify the type of listeners passed in
	 * @param onUiThread
	 *            if set to TRUE, calls on the proxy are forwarded to all listeners on the UI thread
	 */
	public ObserverSet(Class<T> listenerClass, boolean onUiThread) {
		this(listenerClass);
		if (onUiThread) {
			// Calls return at once with a default value, and listeners run later. The args array
			// is held until then. proxy() returns this proxy, not a synchronous one.
			mProxy = (T) Proxy.newProxyInstance(mListenerClass.getClassLoader(), new Class<?>[] { mListenerClass },
					new InvocationHandler() {
						@Override
						public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
							invokeOnUiThread(new InvocationCallback<T>(method, args));
							return DynamicProxy.getDefaultValue(method.getReturnType());
						}
					});
		}
	}

	/**
	 * @return a dynamic proxy that forwards every call to all listeners
	 */
	public T proxy() {
		if (mProxy == null) {
			mProxy = (T) Proxy.newProxyInstance(mListenerClass.getClassLoader(), new Class<?>[] { mListenerClass },
					newInvocationHandler());
		}
		return mProxy;
	}

	/**
	 * @return a new InvocationHandler instance that will be used in {@link #proxy()}
	 */
	protected InvocationHandler newInvocationHandler() {
		return new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				for (T listener : mListeners) {
					try {
						// A failing listener is logged and the remaining listeners are still
						// called. Listener return values are discarded.
						method.invoke(listener, args);
					} catch (Exception e) {
						Log.w(TAG, "exception in callback", e);
					}
				}
				return DynamicProxy.getDefaultValue(method.getReturnType());
			}
		};
	}

	/**
	 * A {@link Callback} implementation that uses reflection. Useful to call methods on a listener from a non-UI-thread
	 * (if the listener itself does not directly switch threads). Make sure you catch exceptions!
	 * 
	 * @param <T>
	 *            the listener type (usually an interface so it can be implemented using a dynamic proxy)
	 */
	public static class InvocationCallback<T> implements Callback<T> {
		private Method mMethod;
		private Object[] mArgs;

		public InvocationCallback(Method method, Object[] args) {
			mMethod = method;
			mArgs = args;
		}

		@Override
		public void execute(T observer) throws Exception {
			mMethod.invoke(observer, mArgs);
		}
	}

	/**
	 * Invokes all observers using the provided callback
	 * 
	 * @param callback
	 */
	public void invokeForAll(Callback<? super T> callback) {
		for (T o : mListeners) {
			try {
				callback.execute(o);
			} catch (Exception e) {
				Log.w(TAG, "exception in callback", e);
			}
		}
	}

	/**
	 * Invokes all observers using the provided callback on the UI Thread
	 * 
	 * @param callback
	 */
	public void invokeOnUiThread(final Callback<? super T> callback) {
		// Nothing is posted while empty. The listeners actually called are those present when the
		// runnable runs.
		if (!mListeners.isEmpty()) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					invokeForAll(callback);
				}
			}, false);
		}
	}

	protected void installListener() {
		// Subclasses may override to set up the actual listener
	}

	protected void uninstallListener() {
		// Subclasses may override to clear up the actual listener
	}

	@Override
	public Iterator<T> iterator() {
		return mListeners.iterator();
	}

	/**
	 * Adds the passed listener unless it is already present or the set is closed. The real listener is installed when
	 * the first one is added.
	 */
	@Override
	public boolean add(T item) {
		// Listeners are compared by identity, not equals(), here and in remove and contains.
		if (item == null) { throw new NullPointerException(); }
		if (!mListenerClass.isInstance(item)) { throw new ClassCastException(); }
		synchronized (mListeners) {
			if (mClosed) { return false; }
			for (int i = mListeners.size(); --i >= 0;) {
				if (mListeners.get(i) == item) { return false; }
			}
			mListeners.add(item);
			// The real listener is installed on the change from zero to one listener, under the
			// lock.
			if (mListeners.size() == 1) {
				installListener();
			}
			return true;
		}
	}

	/**
	 * Add passed listener as "special", using the public interface. All added special listeners will not be removed when
	 * clear() or retainAll() is called. Special listeners receive messages like any other listener.
	 * 
	 * @param item
	 */
	public void addSpecial(T item) {
		// add() takes the same lock, which is reentrant. If add() throws, the special list is left
		// unchanged.
		synchronized (mListeners) {
			add(item);
			for (int i = mSpecialListeners.size(); --i >= 0;) {
				if (mSpecialListeners.get(i) == item) { return; }
			}
			mSpecialListeners.add(item);
		}
	}

	@Override
	public boolean remove(Object item) {
		// Remove all equal instances from the special list
		synchronized (mListeners) {
			if (mClosed) { return false; }
			for (int i = mSpecialListeners.size(); --i >= 0;) {
				if (mSpecialListeners.get(i) == item) {
					mSpecialListeners.remove(i);
				}
			}

			for (int i = mListeners.size(); --i >= 0;) {
				if (mListeners.get(i) == item) {
					mListeners.remove(i);
					// The real listener is uninstalled on the change from one listener to zero.
					if (mListeners.isEmpty()) {
						uninstallListener();
					}
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void clear() {
		synchronized (mListeners) {
			if (mClosed) { return; }
			if (!mListeners.isEmpty()) {
				// Special listeners survive, so uninstallListener runs only if no special listener
				// remains.
				mListeners.retainAll(mSpecialListeners);
				if (mListeners.isEmpty()) {
					uninstallListener();
				}
			}
		}
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		boolean ret = false;
		T item;
		// Each add locks on its own, so other threads may interleave between items.
		for (Iterator<? extends T> it = collection.iterator(); it.hasNext();) {
			item = it.next();
			if (add(item)) {
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean contains(Object object) {
		synchronized (mListeners) {
			for (T l : mListeners) {
				if (l == object) { return true; }
			}
			return false;
		}
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		synchronized (mListeners) {
			for (Object o : collection) {
				if (!contains(o)) { return false; }
			}
			return true;
		}
	}

	@Override
	public boolean isEmpty() {
		return mListeners.isEmpty();
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		boolean ret = false;
		Object item;
		synchronized (mListeners) {
			for (Iterator<?> it = collection.iterator(); it.hasNext();) {
				item = it.next();
				if (remove(item)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		boolean modified = false;
		synchronized (mListeners) {
			// Iterating backwards keeps the indices not yet visited valid while remove() shortens
			// the list.
			for (int i = mListeners.size(); --i >= 0;) {
				T o = mListeners.get(i);
				boolean found = false;
				for (Object element : collection) {
					if (element == o) {
						found = true;
						break;
					}
				}
				if (!found) {
					// Never remove a special listener
					for (T special : mSpecialListeners) {
						if (special == o) {
							found = true;
							break;
						}
					}
				}
				if (!found) {
					modified = true;
					remove(o);
				}
			}
			return modified;
		}
	}

	@Override
	public int size() {
		return mListeners.size();
	}

	@Override
	public Object[] toArray() {
		return mListeners.toArray();
	}

	@Override
	public <E> E[] toArray(E[] array) {
		return mListeners.toArray(array);
	}

	public void close(boolean uninstallListeners) {
		synchronized (mListeners) {
			// Special listeners are cleared first so that clear() removes every listener and
			// uninstalls the real one.
			mSpecialListeners.clear();
			if (uninstallListeners) {
				clear();
			}
			// Without uninstallListeners, listeners are dropped without calling uninstallListener.
			mListeners.clear();
			// After this, add, remove and clear do nothing.
			mClosed = true;
		}
	}
}
