/*
 * Models a device's feature-support flags as read from JSON through Gson. Each field is mapped to
 * a JSON key by @SerializedName, and @Expose marks it for inclusion when Gson is configured to
 * require that annotation. Every value is kept as a String rather than parsed, so callers compare
 * the text themselves. The getters and setters apply no validation or defaults, so a key absent
 * from the JSON leaves its field null.
 */
package com.samsung.multiscreen.msf20.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Support implements Serializable {

    /**
     * The keys mix underscores, camel case and capitals, so the quoted names must match the JSON
     * exactly, while the Java field names may differ freely; renaming a field is harmless, but
     * changing a quoted key stops that value from being read.
     */
    @SerializedName("DMP_available")
    @Expose
    private String dMPAvailable;
    @SerializedName("DMP_DRM_PLAYREADY")
    @Expose
    private String dMPDRMPLAYREADY;
    @SerializedName("DMP_DRM_WIDEVINE")
    @Expose
    private String dMPDRMWIDEVINE;
    @SerializedName("EDEN_available")
    @Expose
    private String eDENAvailable;
    /**
     * FrameTVSupport and ImeSyncedSupport are the only keys that start with a capital letter;
     * their fields start in lower case.
     */
    @SerializedName("FrameTVSupport")
    @Expose
    private String frameTVSupport;
    @SerializedName("ImeSyncedSupport")
    @Expose
    private String imeSyncedSupport;
    /**
     * The four remote_ keys share a prefix in JSON but are independent fields here, and nothing
     * ties their values together.
     */
    @SerializedName("remote_available")
    @Expose
    private String remoteAvailable;
    @SerializedName("remote_fourDirections")
    @Expose
    private String remoteFourDirections;
    @SerializedName("remote_touchPad")
    @Expose
    private String remoteTouchPad;
    @SerializedName("remote_voiceControl")
    @Expose
    private String remoteVoiceControl;

    /**
     * 
     * @return
     * The dMPDRMPLAYREADY
     */
    public String getDMPDRMPLAYREADY() {
        return dMPDRMPLAYREADY;
    }

    /**
     * 
     * @param dMPDRMPLAYREADY
     * The DMP_DRM_PLAYREADY
     */
    public void setDMPDRMPLAYREADY(String dMPDRMPLAYREADY) {
        // Stores the text unchanged; nothing is parsed, so any string, including null, is
        // accepted.
        this.dMPDRMPLAYREADY = dMPDRMPLAYREADY;
    }

    /**
     * 
     * @return
     * The dMPDRMWIDEVINE
     */
    public String getDMPDRMWIDEVINE() {
        return dMPDRMWIDEVINE;
    }

    /**
     * 
     * @param dMPDRMWIDEVINE
     * The DMP_DRM_WIDEVINE
     */
    public void setDMPDRMWIDEVINE(String dMPDRMWIDEVINE) {
        this.dMPDRMWIDEVINE = dMPDRMWIDEVINE;
    }

    /**
     * 
     * @return
     * The dMPAvailable
     */
    public String getDMPAvailable() {
        return dMPAvailable;
    }

    /**
     * 
     * @param dMPAvailable
     * The DMP_available
     */
    public void setDMPAvailable(String dMPAvailable) {
        this.dMPAvailable = dMPAvailable;
    }

    /**
     * 
     * @return
     * The eDENAvailable
     */
    public String getEDENAvailable() {
        return eDENAvailable;
    }

    /**
     * 
     * @param eDENAvailable
     * The EDEN_available
     */
    public void setEDENAvailable(String eDENAvailable) {
        this.eDENAvailable = eDENAvailable;
    }

    /**
     * 
     * @return
     * The frameTVSupport
     */
    public String getFrameTVSupport() {
        return frameTVSupport;
    }

    /**
     * 
     * @param frameTVSupport
     * The FrameTVSupport
     */
    public void setFrameTVSupport(String frameTVSupport) {
        this.frameTVSupport = frameTVSupport;
    }

    /**
     * 
     * @return
     * The imeSyncedSupport
     */
    public String getImeSyncedSupport() {
        return imeSyncedSupport;
    }

    /**
     * 
     * @param imeSyncedSupport
     * The ImeSyncedSupport
     */
    public void setImeSyncedSupport(String imeSyncedSupport) {
        this.imeSyncedSupport = imeSyncedSupport;
    }

    /**
     * 
     * @return
     * The remoteAvailable
     */
    public String getRemoteAvailable() {
        return remoteAvailable;
    }

    /**
     * 
     * @param remoteAvailable
     * The remote_available
     */
    public void setRemoteAvailable(String remoteAvailable) {
        this.remoteAvailable = remoteAvailable;
    }

    /**
     * 
     * @return
     * The remoteFourDirections
     */
    public String getRemoteFourDirections() {
        return remoteFourDirections;
    }

    /**
     * 
     * @param remoteFourDirections
     * The remote_fourDirections
     */
    public void setRemoteFourDirections(String remoteFourDirections) {
        this.remoteFourDirections = remoteFourDirections;
    }

    /**
     * 
     * @return
     * The remoteTouchPad
     */
    public String getRemoteTouchPad() {
        return remoteTouchPad;
    }

    /**
     * 
     * @param remoteTouchPad
     * The remote_touchPad
     */
    public void setRemoteTouchPad(String remoteTouchPad) {
        this.remoteTouchPad = remoteTouchPad;
    }

    /**
     * 
     * @return
     * The remoteVoiceControl
     */
    public String getRemoteVoiceControl() {
        return remoteVoiceControl;
    }

    /**
     * 
     * @param remoteVoiceControl
     * The remote_voiceControl
     */
    public void setRemoteVoiceControl(String remoteVoiceControl) {
        // A value set here is what Gson writes under remote_voiceControl when serializing, unless
        // it is null, which Gson omits by default.
        this.remoteVoiceControl = remoteVoiceControl;
    }

}
