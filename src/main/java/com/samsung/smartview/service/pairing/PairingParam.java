/*
 * Static typed accessors over a Bundle for the pairing parameters, keyed by the PairingParamNames
 * constants. Each accessor first rejects a null bundle with IllegalArgumentException. When a key
 * is absent, the string getters return an empty string, getSecureMode returns false and
 * getHostType returns null.
 */
package com.samsung.smartview.service.pairing;

import android.os.Bundle;

public final class PairingParam
{
    private PairingParam()
    {

    }

    public static String getPinCode(Bundle params)
    {
        validate(params);
        // An absent key and a stored null both give an empty string, so callers cannot tell them
        // from an empty value.
        return params.getString(PairingParamNames.PIN_CODE, "");
    }

    public static void setPinCode(Bundle params, String pinCode)
    {
        validate(params);
        params.putString(PairingParamNames.PIN_CODE, pinCode);
    }

    public static String getLibraryContent(Bundle params)
    {
        validate(params);
        return params.getString(PairingParamNames.LIBRARY_CONTENT, "");
    }

    public static void setLibraryContent(Bundle params, String content)
    {
        validate(params);
        params.putString(PairingParamNames.LIBRARY_CONTENT, content);
    }

    public static String getHostIp(Bundle params)
    {
        validate(params);
        return params.getString(PairingParamNames.HOST_IP_ADDRESS, "");
    }

    public static void setHostIp(Bundle params, String hostIp)
    {
        validate(params);
        params.putString(PairingParamNames.HOST_IP_ADDRESS, hostIp);
    }

    public static void setHostType(Bundle params, PairingHostType hostType)
    {
        validate(params);
        params.putSerializable(PairingParamNames.HOST_TYPE, hostType);
    }

    public static PairingHostType getHostType(Bundle params)
    {
        validate(params);
        // The cast throws ClassCastException if a different Serializable was stored under this
        // key.
        return (PairingHostType)params.getSerializable(PairingParamNames.HOST_TYPE);
    }

    public static void setSecureMode(Bundle params, boolean secureMode)
    {
        validate(params);
        params.putBoolean(PairingParamNames.SECURE_MODE, secureMode);
    }

    public static boolean getSecureMode(Bundle params)
    {
        validate(params);
        return params.getBoolean(PairingParamNames.SECURE_MODE, false);
    }

    /**
     * Shared null guard that every accessor calls before touching the bundle.
     */
    private static void validate(Bundle params)
    {
        if (params == null)
        {
            throw new IllegalArgumentException("parameters may not be null");
        }
    }
}
