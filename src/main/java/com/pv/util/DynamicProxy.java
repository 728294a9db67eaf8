package com.pv.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper that can dynamically (at runtime) change the behaviour of an object by replacing its methods. This is
 * implemented using dynamic proxies.
 * <p>
 * Note: The actual source must implement at least one interface, otherwise, dynamic proxies will not work!
 */
public abstract class DynamicProxy {
	// Stands in for Object or null entries in interface arrays passed to the proxy factory
	private static interface DummyInterface {
	}
	/**
	 * Answers every call, including equals, hashCode and toString, with the default for the return
	 * type: null, zero or false.
	 */
	private static final InvocationHandler emptyInvocationHandler = new InvocationHandler() {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			return getDefaultValue(method.getReturnType());
		}
	};
	/**
	 * When set, calls that are not intercepted are passed to this next wrapper's handler instead
	 * of straight to the source.
	 */
	private DynamicProxy next;// null if end of chain
	private Object source;
	private Object proxy;
	private String reportingName;
	private Handler handler;
	private Class<?>[] sourceInterfaces;
	private Map<Method, Object> methods;
	/**
	 * Method maps shared by every instance whose setup() builds the same signature. They are
	 * guarded by synchronizing on this map.
	 */
	private static Map<String, Map<Method, Object>> globalMethodMaps = new HashMap<String, Map<Method, Object>>();

	/**
	 * A type annotation that allows to provide a special name, other than the class name, to other components
	 * (usually to report back to the user)
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface ReportingInterface {
		String name() default "";
	}

	/**
	 * An interface to obtain the relevant DynamicProxy instance from a Proxy
	 */
	public static interface DynamicProxyAccess {
		DynamicProxy getDynamicProxy();
	}

	/**
	 * Wraps the passed object into a dynamic proxy that forwards all calls to it. Returns a properly typed value,
	 * reducing the need for casts.
	 * <p>
	 * Warning: throws a {@link ClassCastException} if the passed object does not implement all passed interfaces!
	 * 
	 * @param object
	 * @param mainInterface
	 * @param otherInterfaces
	 * @return the generated proxy
	 */
	public static <T> T wrap(final T object, Class<T> mainInterface, Class<?>... otherInterfaces) {
		ClassLoader loader = object.getClass().getClassLoader();
		Class<?>[] interfaces = makeInterfaceArray(mainInterface, otherInterfaces);
		int i = interfaces.length;
		// Every interface is checked before the proxy is built, so a mismatch fails here and not
		// on the first call.
		while (--i >= 0) {
			if (!interfaces[i].isInstance(object)) { throw new ClassCastException(object + " is not a " +
					interfaces[i]); }
		}
		return (T) Proxy.newProxyInstance(loader, interfaces, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				// Every call, equals, hashCode and toString included, goes to the wrapped object.
				try {
					return method.invoke(object, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	public static <T> T newEmptyProxy(Class<T> mainInterface, Class<?>... otherInterfaces) {
		Class<?>[] interfaces = makeInterfaceArray(mainInterface, otherInterfaces);
		// interfaces[0] is mainInterface, or DummyInterface when that was Object or null.
		return (T) Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, emptyInvocationHandler);
	}

	/**
	 * The array is used as given: entries are not replaced, and an empty array fails on
	 * interfaces[0].
	 */
	public static Object newEmptyProxy(Class<?>[] interfaces) {
		return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, emptyInvocationHandler);
	}

	/**
	 * Builds the interface array with mainInterface at index 0, followed by otherInterfaces in
	 * order.
	 */
	private static Class<?>[] makeInterfaceArray(Class<?> mainInterface, Class<?>... otherInterfaces) {
		Class<?>[] interfaces;
		if (otherInterfaces == null || otherInterfaces.length == 0) {
			interfaces = new Class<?>[] { mainInterface };
		} else {
			Class<?>[] array = new Class<?>[otherInterfaces.length + 1];
			array[0] = mainInterface;
			interfaces = array;
			int i = otherInterfaces.length;
			while (--i >= 0) {
				interfaces[i + 1] = otherInterfaces[i];
			}
		}
		int i = interfaces.length;
		while (--i >= 0) {
			// The proxy factory accepts only interfaces, so Object and null entries become
			// DummyInterface. Two such entries both become DummyInterface, and the factory rejects
			// a repeated interface.
			if (interfaces[i] == Object.class || interfaces[i] == null) {
				interfaces[i] = DummyInterface.class;
			}
		}
		return interfaces;
	}

	/**
	 * Returns a `return-safe` default value for the passed type.
	 * 
	 * @param type
	 *            the return type
	 * @return `null`, zero or `false`, according to the type
	 */
	public static Object getDefaultValue(Class<?> type) {
		// void and every reference type give null. Only primitives need a boxed zero or false,
		// since a null there fails on unboxing.
		if (type == void.class || !type.isPrimitive()) {
			return null;
		}
		if (type == boolean.class) {
			return Boolean.FALSE;
		}
		if (type == int.class) {
			return Integer.valueOf(0);
		}
		if (type == byte.class) {
			return Byte.valueOf((byte) 0);
		}
		if (type == char.class) {
			return Character.valueOf((char) 0);
		}
		if (type == short.class) {
			return Short.valueOf((short) 0);
		}
		if (type == long.class) {
			return Long.valueOf(0);
		}
		if (type == float.class) {
			return Float.valueOf(0F);
		}
		if (type == double.class) {
			return Double.valueOf(0);
		}
		return null;
	}

	/**
	 * Determines the reporting name of an object.
	 * 
	 * @param object
	 *            any object
	 * @param interfaces
	 *            all the interfaces of the object, in case available. If not provided, interfaces of all superclasses
	 *            will also be investigated.
	 * @return the reporting name, or the simple name of the class if no name is annotated
	 */
	public static String getReportingName(Object object, Class<?>[] interfaces) {
		// Search order is the class and its superclasses, then the given (or all) interfaces, then
		// the direct superinterfaces of those. The first annotation found wins.
		ReportingInterface rep = null;
		String name = null;
		Class<?> c = object.getClass();
		Class<?> repClass = c;
		while (c != Object.class) {
			rep = c.getAnnotation(ReportingInterface.class);
			if (rep != null) {
				repClass = c;
				break;
			}
			c = c.getSuperclass();
		}
		if (rep == null) {
			if (interfaces == null || interfaces.length == 0) {
				// This array comes from a HashSet, so when several interfaces carry the
				// annotation, which one wins is not fixed.
				interfaces = getInterfacesArray(object.getClass());
			}
			int length = interfaces.length;
			for (int i = 0; i < length; i++) {
				c = interfaces[i];
				rep = c.getAnnotation(ReportingInterface.class);
				if (rep != null) {
					repClass = c;
					break;
				}
			}
		}
		if (rep == null) {
			// Only one level of superinterfaces is searched here. Deeper ones are reached only
			// when the array came from getInterfacesArray, which already holds them all.
			int length = interfaces.length;
			for (int i = 0; i < length; i++) {
				Class<?>[] inf = interfaces[i].getInterfaces();
				for (Class<?> superInterface : inf) {
					rep = superInterface.getAnnotation(ReportingInterface.class);
					if (rep != null) {
						repClass = superInterface;
						break;
					}
				}
				if (rep != null) {
					break;
				}
			}
		}
		if (rep != null) {
			name = rep.name();
		}
		// An annotation with an empty name falls back to the class name. If none was found,
		// repClass is still the object's own class.
		if (TextUtils.isEmpty(name)) {
			name = repClass.getSimpleName();
			if (TextUtils.isEmpty(name)) {
				// Anonymous classes have an empty simple name, so the binary name is cut after its
				// last dot: "a.b.Foo$1" gives "Foo$1".
				name = repClass.getName();
				name = name.substring(name.lastIndexOf('.') + 1);
			}
		}
		return name;
	}

	public static Set<Class<?>> getInterfaces(Class<?> clazz) {
		Set<Class<?>> classes = new HashSet<Class<?>>();
		addInterfaces(clazz, classes);
		return classes;
	}

	public static Class<?>[] getInterfacesArray(Class<?> clazz) {
		Set<Class<?>> classes = getInterfaces(clazz);
		return classes.toArray(new Class<?>[classes.size()]);
	}

	/**
	 * Walks superclasses and superinterfaces recursively. The set drops interfaces reached more
	 * than once.
	 */
	private static void addInterfaces(Class<?> clazz, Set<Class<?>> classes) {
		if (clazz.isInterface()) {
			classes.add(clazz);
		} else {
			Class<?> superclass = clazz.getSuperclass();
			if (superclass != null) {
				addInterfaces(superclass, classes);
			}
		}
		Class<?>[] interfaces = clazz.getInterfaces();
		for (Class<?> iface : interfaces) {
			addInterfaces(iface, classes);
		}
	}

	/**
	 * Creates a new dynamic proxy object.
	 * <p>
	 * Warning: throws an {@link IllegalArgumentException} if the passed object does not implement any interface.
	 * <p>
	 * Each instance also implements the {@link DynamicProxyAccess} interface, so it is possible to obtain the actual
	 * DynamicProxy wrapper.
	 * 
	 * @param object
	 *            the object to use as source
	 * @param interfaces
	 *            [optional] your choice of interfaces to implement. If not provided, all interfaces of the object are
	 *            used. If provided, the object will only be castable to the provided interfaces.
	 */
	protected DynamicProxy(Object object, Class<?>... interfaces) {
		// Wrapping another wrapper, or its proxy, adds a layer. next.source is already that
		// layer's underlying object, so source is always the innermost one.
		if (object instanceof DynamicProxy) {
			next = (DynamicProxy) object;
			object = next.source;
		} else if (object instanceof DynamicProxyAccess) {
			next = ((DynamicProxyAccess) object).getDynamicProxy();
			object = next.source;
		}
		// Always taken from the object's class, even when interfaces are passed. setup() searches
		// these for method names.
		sourceInterfaces = getInterfacesArray(object.getClass());
		if (sourceInterfaces.length == 0) { throw new IllegalArgumentException(
				"Object does not implement any interfaces!"); }
		reportingName = getReportingName(object, interfaces == null || interfaces.length == 0 ? sourceInterfaces
				: interfaces);
		source = object;
		handler = new Handler();
		if (ObjectUtils.isEmpty(interfaces)) {
			interfaces = sourceInterfaces;
		}
		// DynamicProxyAccess is appended so the proxy can be cast to reach this wrapper.
		Class<?>[] proxyInterfaces = new Class<?>[interfaces.length + 1];
		System.arraycopy(interfaces, 0, proxyInterfaces, 0, interfaces.length);
		proxyInterfaces[interfaces.length] = DynamicProxyAccess.class;
		ClassLoader loader = DynamicProxy.class.getClassLoader();
		// The object's loader is used only if DynamicProxy's loader is among its ancestors. That
		// loader then sees both DynamicProxyAccess and the object's interfaces. Otherwise
		// DynamicProxy's own loader is used.
		for (ClassLoader l = object.getClass().getClassLoader(); l != null; l = l.getParent()) {
			if (l == loader) {
				loader = object.getClass().getClassLoader();
				break;
			}
		}
		// setup() must run before the proxy is called, because Handler reads methods.
		proxy = Proxy.newProxyInstance(loader, proxyInterfaces, handler);
	}

	/**
	 * @return the modified object
	 */
	public Object getProxy() {
		return proxy;
	}

	/**
	 * @return the unmodified source behind the proxy
	 */
	public Object getSource() {
		return source;
	}

	/**
	 * @return the reporting name
	 */
	public String getReportingName() {
		return reportingName;
	}

	/**
	 * Subclasses should call this from their constructor, to indicate which methods they wish to listen too.
	 * 
	 * @param names
	 *            the methods to listen too. If not provided, all methods of the object's interfaces are used.
	 */
	protected void setup(String... names) {
		StringBuilder sigBuilder = new StringBuilder();
		// The key is subclass, source class and names in order. For example, "class a.Log;class
		// a.Impl;run;stop;". Null names and no names give the same key, and both mean all methods.
		sigBuilder.append(getClass()).append(';').append(source.getClass()).append(';');
		if (names != null) {
			for (String name : names) {
				sigBuilder.append(name).append(';');
			}
		}
		String signature = sigBuilder.toString();
		// Lookup, population and insertion happen under one lock, so each key is populated once.
		// Instances with the same key share one Map, so a later addMethod affects all of them.
		synchronized (globalMethodMaps) {
			methods = globalMethodMaps.get(signature);
			// If populateMethodMap throws, nothing is stored under the key.
			if (methods == null) {
				methods = new HashMap<Method, Object>();
				populateMethodMap(names);
				globalMethodMaps.put(signature, methods);
			}
		}
	}

	/**
	 * Adds additional methods to intercept. Usually this is to be invoked within the constructor of the subclass, to
	 * avoid race conditions. Note: Make sure to synchronize on the statically stored Map to ensure thread safety!
	 * 
	 * @param names
	 */
	protected void populateMethodMap(String... names) {
		if (names == null || names.length == 0) {
			for (Class<?> iFace : sourceInterfaces) {
				for (Method m : iFace.getMethods()) {
					if (m.getDeclaringClass() != Object.class) {
						addMethod(m);
					}
				}
			}
		} else {
			for (String name : names) {
				boolean found = false;
				for (Class<?> iFace : sourceInterfaces) {
					for (Method m : iFace.getMethods()) {
						// Matching is by name only, so every overload with that name is
						// intercepted.
						if (name.equals(m.getName())) {
							addMethod(m);
							found = true;
						}
					}
				}
				if (!found) { throw new IllegalArgumentException("No such method: " + name); }
			}
		}
	}

	protected final Map<Method, Object> getMethodMap() {
		return methods;
	}

	protected void addMethod(Method method) {
		// The Method itself is the stored value, and it is what invoke() receives as replacement.
		methods.put(method, method);
	}

	/**
	 * This method must be invoked by the subclass when a call is made that should NOT be intercepted (eg the call is
	 * being made from within the {@link #invoke(Method, Object, Object[])} method). If this is the outermost layer,
	 * then
	 * that means directly forwarding the call to the object behind the proxy. Otherwise, the call is forwarded to next
	 * {@link DynamicProxy} wrapper.
	 * 
	 * @param method
	 *            the method invoked
	 * @param args
	 *            the parameters
	 * @return whatever returned by the actual invocation
	 */
	protected Object doInvoke(Method method, Object[] args) throws Throwable {
		// Going through the next layer's handler keeps that layer's interceptions active.
		if (next == null) {
			try {
				return method.invoke(source, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}
		return next.handler.invoke(next.proxy, method, args);
	}

	/**
	 * Override this method to build your implementation.
	 * 
	 * @param method
	 *            the method invoked
	 * @param replacement
	 *            the object in the [cached] method map (corresponds to the method parameter or one of its superclass or
	 *            interface implementations)
	 * @param args
	 *            the parameters
	 * @return the returned value
	 */
	protected abstract Object invoke(Method method, Object replacement, Object[] args) throws Throwable;

	private class Handler implements InvocationHandler {
		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			// Intercepted methods are looked up first, so the DynamicProxyAccess check below runs
			// only for calls that are not in the map.
			Object value = methods.get(method);
			if (value != null) {
				return DynamicProxy.this.invoke(method, value, args);
			}
			if (method.getDeclaringClass() == DynamicProxyAccess.class) { return DynamicProxy.this; }
			return doInvoke(method, args);
		}
	}
}
