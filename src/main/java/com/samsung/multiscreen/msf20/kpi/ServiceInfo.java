package com.samsung.multiscreen.msf20.kpi;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds service information
 * related to Samsung Smart view SDK client.
 * 
 * 
 */
public class ServiceInfo implements Parcelable {

    String url;
    int qSize;
    int expiration;
    int logLevel;

    /**
     * Get the queue size.
     * 
     * @return
     */
    int getqSize() {
        return qSize;
    }

    /**
     * Get the expiration time of the service.
     * 
     * @return
     */
    public int getExpiration() {
        return expiration;
    }

    /**
     * Get the server URL.
     * 
     * @return
     */
    public String getUrl() {
        return url;
    }

    public int getLogLevel() {
        return logLevel;
    }

    /**
     * Constructor which takes url, qsize,expiration and log level.
     * 
     * @param url
     * @param qSize
     * @param expiration
     * @param logLevel
     */
    public ServiceInfo(String url, int qSize, int expiration, int logLevel) {
        this.qSize = qSize;
        this.expiration = expiration;
        this.url = url;
        this.logLevel = logLevel;
    }

    /**
     * Constructor initializes the data from the incoming json string.
     * 
     * @param json
     * @throws JSONException
     */
    public ServiceInfo(String json) throws JSONException {
        // Throws JSONException if any of the four keys is missing or is not convertible to the
        // expected type.
        JSONObject jsonObject = new JSONObject(json);
        this.url = jsonObject.getString(JSON_PARAM_URL);
        this.qSize = jsonObject.getInt(JSON_PARAM_QSIZE);
        this.expiration = jsonObject.getInt(JSON_PARAM_EXPIRE);
        this.logLevel = jsonObject.getInt(JSON_PARAM_LOGLEVEL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout; a reader must read url, qSize, expiration and
        // logLevel in the same order.
        dest.writeString(url);
        dest.writeInt(qSize);
        dest.writeInt(expiration);
        dest.writeInt(logLevel);
    }

    public static final Parcelable.Creator<ServiceInfo> CREATOR = new Parcelable.Creator<ServiceInfo>() {
        @Override
        public ServiceInfo createFromParcel(Parcel in) {
            String url = in.readString();
            int qSize = in.readInt();
            int expiration = in.readInt();
            int logLevel = in.readInt();
            return new ServiceInfo(url, qSize, expiration, logLevel);
        }

        @Override
        public ServiceInfo[] newArray(int size) {
            return new ServiceInfo[size];
        }
    };

    /**
     * These keys are shared by the JSON constructor and toJsonString, so changing one changes both
     * formats.
     */
    private static final String JSON_PARAM_URL = "url";
    private static final String JSON_PARAM_QSIZE = "qsize";
    private static final String JSON_PARAM_EXPIRE = "expire";
    private static final String JSON_PARAM_LOGLEVEL = "loglevel";

    /**
     * Converts the data into json string.
     * 
     * @return
     */
    public String toJsonString() {
        JSONObject jsonObject;
        String s = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put(JSON_PARAM_URL, url);
            jsonObject.put(JSON_PARAM_QSIZE, qSize);
            jsonObject.put(JSON_PARAM_EXPIRE, expiration);
            jsonObject.put(JSON_PARAM_LOGLEVEL, logLevel);
            s = jsonObject.toString();
        } catch (JSONException e) {
            // disabled execption logging for kpi
        }
        // Null when building the JSON fails.
        return s;
    }

}
