package com.samsung.smartview.service.pairing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the information used for secure pairing
 */
public final class SecurePairingSessionInfo implements Parcelable
{
    /**
     * Indicates the intent extra id that should be used
     */
    public static final String SESSION_INTENT_EXTRA = SecurePairingSessionInfo.class.getName();

    private static final String CLASS_NAME = SecurePairingSessionInfo.class.getSimpleName();

    static final String JSON_PARAM_SESSION_ID = "session_id";

    static final String JSON_PARAM_SESSION_KEY = "session_key";

    static final String JSON_PARAM_SECURE_MODE = "secure_mode";

    private final Logger logger = Logger.getLogger(SecurePairingSessionInfo.class.getName());

    private final int sessionId;

    private final String sessionKey;

    private final boolean secureMode;

    // Parcelable
    public static final Parcelable.Creator<SecurePairingSessionInfo> CREATOR =
            new Parcelable.Creator<SecurePairingSessionInfo>()
            {
                @Override
                public SecurePairingSessionInfo createFromParcel(Parcel source)
                {
                    return new SecurePairingSessionInfo(source);
                }

                @Override
                public SecurePairingSessionInfo[] newArray(int size)
                {
                    return new SecurePairingSessionInfo[size];
                }
            };

    /**
     * Creates a new secure pairing session info
     * @param sessionId secure session id
     * @param sessionKey secure session key
     * @param isDefaultSecureMode whether the secured mode is being performed
     */
    public SecurePairingSessionInfo(int sessionId, String sessionKey, boolean isDefaultSecureMode)
    {
        // A null key is rejected here because equals and hashCode dereference it.
        if (sessionKey == null)
        {
            throw new IllegalArgumentException("session key can't be null!!!");
        }

        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
        secureMode = isDefaultSecureMode;
    }

    public SecurePairingSessionInfo(Parcel source)
    {
        // Reads in the order writeToParcel writes: key, id, then mode as an int.
        sessionKey = source.readString();
        sessionId = source.readInt();
        // Any value other than 1 reads as false.
        secureMode = source.readInt() == 1;
    }

    /**
     * Creates a new secure pairing session info from provided json string representation
     * @param jsonSessionInfo secure pairing session info
     * @throws org.json.JSONException if the json can't be parsed
     */
    public SecurePairingSessionInfo(String jsonSessionInfo) throws JSONException
    {
        // All three keys are required. A missing or non-convertible value throws JSONException.
        JSONObject obj = new JSONObject(jsonSessionInfo);
        sessionId = obj.getInt(JSON_PARAM_SESSION_ID);
        sessionKey = obj.getString(JSON_PARAM_SESSION_KEY);
        secureMode = obj.getBoolean(JSON_PARAM_SECURE_MODE);
    }

    /**
     * Creates a new secure pairing session info from provided json string representation
     * @param jsonSessionInfo secure pairing session info
     * @param secureMode whether the secure mode is being performed
     * @throws org.json.JSONException if the json can't be parsed
     */
    public SecurePairingSessionInfo(String jsonSessionInfo, boolean secureMode) throws JSONException
    {
        // Any secure_mode in the JSON is ignored; the caller's value is used instead.
        JSONObject object = new JSONObject(jsonSessionInfo);
        sessionId = object.getInt(JSON_PARAM_SESSION_ID);
        sessionKey = object.getString(JSON_PARAM_SESSION_KEY);
        this.secureMode = secureMode;
    }

    /**
     * Gets the secure pairing session id
     * @return secure pairing session id
     */
    public int getSessionId()
    {
        return sessionId;
    }

    /**
     * Gets the secure pairing session key
     * @return secure pairing session key
     */
    public String getSessionKey()
    {
        return sessionKey;
    }

    /**
     * Indicates whether the secure mode is being performed
     * @return whether secure mode is being performed or not
     */
    public boolean isSecureMode()
    {
        return secureMode;
    }

    /**
     * Creates JSON representation of the secure pairing session info
     * @return JSON representation of the secure pairing info
     */
    public String toJsonString()
    {
        // Returns null, after logging, if building the JSON fails. PairingInfo.toJsonString then
        // stores that result.
        String jsonString = null;

        try
        {
            JSONObject obj = new JSONObject();
            obj.put(JSON_PARAM_SESSION_ID, sessionId);
            obj.put(JSON_PARAM_SESSION_KEY, sessionKey);
            obj.put(JSON_PARAM_SECURE_MODE, secureMode);
            jsonString = obj.toString();
        }
        catch (JSONException e)
        {
            logger.logp(Level.WARNING, CLASS_NAME, "toJsonString", e.getMessage(), e);
        }

        return jsonString;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(sessionKey);
        dest.writeInt(sessionId);
        // Encoded as 1 or 0 to match the Parcel constructor.
        dest.writeInt(secureMode ? 1 : 0);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof SecurePairingSessionInfo)) return false;

        SecurePairingSessionInfo that = (SecurePairingSessionInfo) o;

        return secureMode == that.secureMode &&
               sessionId == that.sessionId &&
               sessionKey.equals(that.sessionKey);

    }

    @Override
    public int hashCode()
    {
        // Example: secure mode true, id 5 and key hash h give (31*1+5)*31 + h = 1116 + h.
        int result = (secureMode ? 1 : 0);
        result = 31 * result + sessionId;
        result = 31 * result + sessionKey.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "SecurePairingSessionInfo{" + "secureMode=" + secureMode +
               ", sessionId=" + sessionId + ", sessionKey='" + sessionKey + '\'' +
               '}';
    }
}
