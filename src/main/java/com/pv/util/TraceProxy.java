package com.pv.util;

import java.lang.reflect.Method;

/**
 * TraceProxy is a proxy object that logs calls to the traced methods of its source object.
 * <p/>
 * Some granularity is lost.  If the proxied object uses internal callbacks
 * it is not possible to trace these calls.  For instance, if an instance referenced by a field
 * in the proxied object is passed to an instance of ANOTHER class then methods called for
 * that instance will not be traced.  If your proxied object implements a listener interface
 * or callback interface then tracing is lost.
 */
public class TraceProxy extends DynamicProxy {
    private static final Object[] emptyObjectArray = new Object[0];
    private String tag;
    private boolean verbose;

    public static <T> T newProxy(T source) {
        // A null tag makes the constructor fall back to the source's class name. No method names
        // are given here.
        return newProxy(source, null, false, new String[0]);
    }

    public static <T> T newProxy(T source, boolean verbose, String... traceMethodNames) {
        return newProxy(source, null, verbose, traceMethodNames);
    }

    public static <T> T newProxy(T source, String tag, boolean verbose, String... traceMethodNames) {
        return (T) new TraceProxy(source, tag, verbose, traceMethodNames).getProxy();
    }

    /**
     * Logs the call, then its result or the thrown exception, around the actual invocation.
     * Arguments and return values are only written out in verbose mode.
     */
    @Override
    protected Object invoke(Method method, Object target, Object[] args) throws Throwable {
        StringBuilder b = new StringBuilder();
        // A call with no arguments may arrive with null args. Replacing it with the shared empty
        // array lets the length checks below skip a null test.
        if (args == null) {
            args = emptyObjectArray;
        }

        b.append(getReportingName());
        b.append(".");
        b.append(method.getName());
        b.append("(");
        if (verbose && args.length != 0) {
            boolean notFirst = false;
            for (Object obj : args) {
                if (notFirst) {
                    b.append(", ");
                }
                b.append(obj);
                notFirst = true;
            }
        } else if (args.length != 0) {
            // only short hand
            b.append("...");
        }
        b.append(")");

        String invokeString = b.toString();
        String resultString;
        // In verbose mode with arguments, the result line gets a short label so the argument list
        // is not printed twice. For example, "Foo.bar(1, 2)" is logged before the call and
        // "Foo.bar(...) returned 3" after it.
        if (verbose && args.length != 0) {
            b.setLength(0);
            b.append(getReportingName());
            b.append(".");
            b.append(method.getName());
            b.append("(");
            b.append(args.length == 0 ? "" : "...");
            b.append(")");
            resultString = b.toString();
        } else {
            resultString = invokeString;
        }

        Log.v(tag, invokeString);
        Object obj;
        try {
            obj = doInvoke(method, args);
        }
        catch (Throwable tr) {
            Log.d(tag, resultString + " threw " + tr.getClass().getSimpleName(), tr);
            // The same Throwable is rethrown, so the caller sees the exception unchanged and the
            // proxy only adds a log line.
            throw tr;
        }
        // Return values are printed only in verbose mode and only for non-void methods. Otherwise
        // the line just ends in "returned".
        if (verbose && method.getReturnType() != void.class) {
            Log.v(tag, resultString + " returned " + obj);
        }
        else {
            Log.v(tag, resultString + " returned");
        }
        return obj;
    }

    public TraceProxy(Object source, String tag, boolean verbose, String... traceMethodNames) {
        super(source);
        if (tag == null) {
            // Anonymous classes have an empty simple name, so the full class name is used instead.
            tag = getSource().getClass().getSimpleName();
            if (tag.length() == 0) {
                tag = getSource().getClass().getName();
            }
        }


        this.tag = tag;
        this.verbose = verbose;

        // This runs last, after tag and verbose are assigned.
        setup(traceMethodNames);
    }
}
