/*
 * Immutable record that ties a host UDN and a pin code to a secure session, and converts to and
 * from JSON and an Android Parcel. Both public constructors end in validate, which rejects any
 * null field. The parcel constructor skips that check and reads fields in the order writeToParcel
 * writes them. The JSON form nests the session as its own JSON string under session_info, so
 * reading it back parses twice. toJsonString writes the same three keys the JSON constructor
 * reads, so the two round-trip.
 */
package com.samsung.smartview.service.pairing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PairingInfo implements Parcelable
{
    /**
     * Keys of the JSON form, package-visible so other classes in this package can use the same
     * names.
     */
    static final String JSON_PARAM_PIN_CODE = "pin_code";

    static final String JSON_PARAM_HOST_UDN = "host_udn";

    static final String JSON_PARAM_SESSION_INFO = "session_info";

    private static final String CLASS_NAME =
            PairingInfo.class.getSimpleName();

    private final String udn;
    private final String pinCode;
    private final SecurePairingSessionInfo sessionInfo;
    private final Logger logger = Logger.getLogger(PairingInfo.class.getName());

    // Parcelable
    public static final Parcelable.Creator<PairingInfo> CREATOR =
            new Parcelable.Creator<PairingInfo>()
            {
                @Override
                public PairingInfo createFromParcel(Parcel source)
                {
                    return new PairingInfo(source);
                }

                @Override
                public PairingInfo[] newArray(int size)
                {
                    return new PairingInfo[size];
                }
            };

    /**
     * Throws IllegalStateException if any argument is null.
     */
    public PairingInfo(String udn, String pinCode, SecurePairingSessionInfo sessionInfo)
    {
        this.udn          = udn;
        this.pinCode      = pinCode;
        this.sessionInfo  = sessionInfo;

        validate();
    }

    /**
     * A missing key makes getString throw JSONException before validate runs; session_info must
     * itself hold a JSON string that SecurePairingSessionInfo can parse.
     */
    public PairingInfo(String jsonPairingInfo) throws JSONException
    {
        JSONObject obj     = new JSONObject(jsonPairingInfo);
        udn                = obj.getString(JSON_PARAM_HOST_UDN);
        pinCode            = obj.getString(JSON_PARAM_PIN_CODE);
        sessionInfo        = new SecurePairingSessionInfo(obj.getString(JSON_PARAM_SESSION_INFO));

        validate();
    }

    /**
     * Reads udn, then pinCode, then the session, matching the order in writeToParcel.
     */
    private PairingInfo(Parcel parcel)
    {
        udn          = parcel.readString();
        pinCode      = parcel.readString();
        // The class loader lets the parcel locate SecurePairingSessionInfo and rebuild it through
        // its CREATOR.
        sessionInfo  = parcel.readParcelable(getClass().getClassLoader());
    }

    public String getUdn()
    {
        return udn;
    }

    public SecurePairingSessionInfo getSessionInfo()
    {
        return sessionInfo;
    }

    public String getPinCode()
    {
        return pinCode;
    }

    /**
     * Returns null when building the JSON fails, and the failure is only logged. The session is
     * stored as a string rather than a nested object, which is what the JSON constructor expects
     * to read.
     */
    public String toJsonString()
    {
        String jsonString = null;

        try
        {
            JSONObject obj = new JSONObject();
            obj.put(JSON_PARAM_HOST_UDN, udn);
            obj.put(JSON_PARAM_PIN_CODE, pinCode);
            obj.put(JSON_PARAM_SESSION_INFO, sessionInfo.toJsonString());
            jsonString = obj.toString();
        }
        catch (JSONException e)
        {
            logger.logp(Level.WARNING, CLASS_NAME, "toJsonString", e.getMessage(), e);
        }

        return jsonString;
    }

    /**
     * Runs last in both public constructors, so a throw here means no object with a null field
     * comes out of them.
     */
    private void validate()
    {
        if (udn == null || sessionInfo == null || pinCode == null)
        {
            throw new IllegalStateException("Params can't be null!!! UDN = " + udn + ", sessionInfo =" + sessionInfo + ", pinCode = " + pinCode);
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order must match the parcel constructor; changing one without the other
        // misreads every field.
        dest.writeString(udn);
        dest.writeString(pinCode);
        dest.writeParcelable(sessionInfo, flags);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof PairingInfo)) return false;

        PairingInfo that = (PairingInfo) o;

        // Compares all three fields and relies on them being non-null, which validate enforces.
        return pinCode.equals (that.pinCode) &&
               sessionInfo.equals(that.sessionInfo) &&
               udn.equals(that.udn);
    }

    @Override
    public int hashCode()
    {
        // Combines the same three fields as equals, so equal objects hash alike.
        int result = udn.hashCode();
        result = 31 * result + pinCode.hashCode();
        result = 31 * result + sessionInfo.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "PairingInfo{udn='" + udn + '\''
                + ", pinCode='" + pinCode + '\''
                + ", sessionInfo=" + sessionInfo + '}';
    }
}
