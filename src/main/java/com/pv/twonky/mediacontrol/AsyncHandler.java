/*
 * Turns the raw results that native asynchronous calls report into typed values for an
 * AsyncListener. The native layer calls resultCallback, which maps the integer result code to a
 * MediaControlResult, asks the subclass's toResult to convert the native value only when that code
 * is SUCCESS, and then passes both to notifyResult from AsyncHandlerBase. Each nested class fixes
 * one pair of native and delivered types, from plain identity to reflective construction and the
 * decoding of UTF-8 byte arrays packed inside Object arrays.
 */
package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_async_resultListenerInterface;
import com.pv.util.Log;
import com.pv.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;

/**
 * Base class for async result listeners that are called back from the native layer.
 * There are several nested concrete classes in this class hierarchy.
 * Subclasses convert the native result with toResult(), and the converted value is forwarded
 * through notifyResult().
 */
abstract class AsyncHandler<T, DATA> extends AsyncHandlerBase<DATA> implements tm_nmc_async_resultListenerInterface<T> {

    
    AsyncHandler(AsyncListener<? super DATA> listener) {
        super(listener);

    }

    /**
     * Called only when the native result code is SUCCESS; an exception thrown here is caught by
     * resultCallback and the listener then receives null data.
     */
    abstract DATA toResult(T t);
    
    /**
     * Failure codes still reach notifyResult, always with null data, so the listener hears about
     * failures as well as successes.
     */
    public void resultCallback(int nContext, int nAsyncId, T nativeResult, int nResult) {
        try {
            MediaControlResult result = MediaControlResult.toResult(nResult);
            
            DATA data = null;
            if (result == MediaControlResult.SUCCESS) {
                try {
                data = toResult(nativeResult);
                } catch (Exception e) {
                    Log.w("AsyncHandler", "Could not convert result: " + nativeResult, e);
                }
            }
            notifyResult(result,data);
        } catch (Exception e1) {
            Log.w("AsyncHandler", "Exception in resultCallback", e1);
        }
    }

    static class StringToIntHandler extends AsyncHandler<String, Integer> {
        StringToIntHandler(AsyncListener<? super Integer> listener) {
            super(listener);

        }

        /**
         * Null, empty or non-numeric text gives null rather than an exception, so "42" delivers 42
         * but "4x2" delivers null.
         */
        Integer toResult(String t) {
            Integer i = null;
            if (t != null && t.length() != 0) {
                try {
                    i = new Integer(t);
                } catch (Exception e) {
                    
                }
            }
            return i;
        }
        
    }
    
    static class StringToBookmarkHandler extends AsyncHandler<String, Bookmark> {
        StringToBookmarkHandler(AsyncListener<? super Bookmark> listener) {
            super(listener);
        }

        Bookmark toResult(String t) {
            return Bookmark.toBookmarkOrNull(t);
        }
    };

    static class NullHandler extends AsyncHandler<Object, Object> {
        NullHandler(AsyncListener<?> listener) {
            // The wildcard listener is cast so that it can accept the Object type; toResult always
            // gives null, so only the result code carries meaning.
            super((AsyncListener<? super Object>)listener);
        }

        Object toResult(Object t) {
            return null;
        }
    }
    
    static class ConstructionHandler<FROM, TO> extends AsyncHandler<FROM, TO> {
        private Class<TO> mToClass;
        
        /**
         * The listener is passed to super before the null check, so a null class fails only after
         * the base has been built.
         */
        ConstructionHandler(AsyncListener<? super TO> listener, Class<TO> toClass) {
            super(listener);
            mToClass = toClass;
            if (toClass == null) {
                throw new NullPointerException();
            }
        }

        @SuppressWarnings("unchecked")
        TO toResult(FROM t) {
            TO to = null;
            if (t != null) {
                try {
                    // Looks for a public one-argument constructor whose parameter type accepts the
                    // native value; the loop does not stop at a match, so when several
                    // constructors accept it, the last one that succeeds supplies the result.
                    Constructor[] constructors = mToClass.getConstructors();
                    for (Constructor con : constructors) {
                        Class[] params = con.getParameterTypes();
                        if (params.length == 1) {
                            Class paramType = params[0];
                            if (paramType.isInstance(t)) { 
                                to = (TO) con.newInstance(t);
                            }
                        }
                    }
                } catch (Exception e) { }
            }
            return to;
        }
    }
 
    
    static class StringHandler extends AsyncHandler<String, String> {
        private boolean mAllowNull;

        StringHandler(AsyncListener<? super String> listener, boolean allowNull) {
            super(listener);
            mAllowNull = allowNull;
            
        }

        @Override
        String toResult(String t) {
            // mAllowNull picks between the two TextUtils conversions, so the listener receives
            // either null or a string for an absent value.
            return mAllowNull ? TextUtils.toNullIfEmpty(t) : TextUtils.toEmptyIfNull(t);
        }
    }
    
    static class IdentityHandler<T> extends AsyncHandler<T, T> {
        private T mDefaultValue;
        
        IdentityHandler(AsyncListener<? super T> listener, T defaultValue) {
            super(listener);
            mDefaultValue = defaultValue;
        }
        
        /**
         * Without a default value, mDefaultValue stays null, so a null native value is delivered
         * as null.
         */
        IdentityHandler(AsyncListener<? super T> listener) {
            super(listener);
        }
        
        T toResult(T t) {
            return t == null ? mDefaultValue : t;
        }
    }

    static class MetadataHandler extends AsyncHandler<Object[],String[]> {
        private String[] mDefaultValue; 

        MetadataHandler(AsyncListener<? super String[]> listener, String[] defaultValue) {
            
            super(listener);
            
            mDefaultValue = defaultValue;
        }
        
        MetadataHandler(AsyncListener<? super String[]> listener) {
            super(listener);
        }
        
        String[] toResult(Object[] t) {
            String[] metadata;
            
            try {
                // The native value must be a pair: element 0 a UTF-8 byte array and element 1 a
                // String; any other shape yields the default value.
                if (t == null || t.length != 2) {
                    Log.w("AsyncHandler", "Metadata handler cannot convert result " + t);
                    metadata = mDefaultValue;
                } else {
                    try {
                        metadata = new String[2];
                        // A non-byte[] element 0 throws ClassCastException, which the catch below
                        // turns into the default value.
                        metadata[0] = new String((byte[])t[0], "UTF-8");
                        metadata[1] = (String)t[1];
                    } catch (UnsupportedEncodingException e) {
                        Log.v("AsyncHandler", "System does not handle UTF-8 character set.", e);
                        e.printStackTrace();
                        metadata = mDefaultValue;
                    } catch (ClassCastException e) {
                        Log.v("AsyncHandler", "Was not able to convert the array element properly.", e);
                        metadata = mDefaultValue;
                    }
                }
            } catch (Throwable ex) {
                // shouldn't happen, but in case
                Log.w("AsyncHandler", "Could not convert result", ex);
                metadata = mDefaultValue;
            }
            return metadata;
        }
     }

    static class ByteArrayToStringHandler extends AsyncHandler<byte[],String> {

        ByteArrayToStringHandler(AsyncListener<? super String> listener) {
            super(listener);
        }
        
        @Override
        String toResult(byte[] result) {
            String text = null;
            // Both a null array and an empty array give null, never "".
            if (result != null && result.length > 0) {
                try {
                    text = new String(result, "UTF-8");
                    return text;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return text;
        }
    }
    
    static class ByteArrayToSoapActionResponseHandler extends AsyncHandler<Object[],SoapActionResponse> {

        ByteArrayToSoapActionResponseHandler(AsyncListener<? super SoapActionResponse> listener) {
            super(listener);
        }
        
        @Override
        SoapActionResponse toResult(Object[] result) {
            SoapActionResponse response = null;
            
            // Expects an Integer code followed by two UTF-8 byte arrays; any other length gives
            // null.
            if (result != null && result.length == 3) {
                try {
                    // A ClassCastException here is not caught locally; it goes up to
                    // resultCallback, which logs it and delivers null data.
                    response = new SoapActionResponse(
                            (Integer)result[0], 
                            new String( (byte[])result[1], "UTF-8"), 
                            new String((byte[])result[2], "UTF-8"));
                    return response;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            return response;
        }
    }

}
