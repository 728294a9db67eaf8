/*
 * Declares the operations for a frame-style TV. Callers check support and the current mode for a
 * Device, initialise through a Result<Client> callback, and connect with a Service. After that,
 * they make id-keyed requests for content, previews, mattes, settings, store purchases and
 * subscriptions. Each request reports back through a response object passed as its last argument.
 * fetchContentItemsList is the only method that declares
 * FrameWrapper.UninitializedFrameTVException, which it can throw.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.graphics.Bitmap;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

/**
 * Almost every request takes an id string first and its response callback last.
 */
public interface FrameProvider {

    /**
     * These two are the only methods that take a Device; getTVState answers with one of the two
     * FrameTVState values.
     */
    boolean supportsFrameTV(Device device);

    FrameTVState getTVState(Device device);

    void initFrameTV(Result<Client> result);

    void connectFrameTV(Service service);

    void getAPIVersion(String id, FrameAPIVersionResponse apiVersionResponse);

    /**
     * Callers must handle the declared UninitializedFrameTVException as well as the callback
     * result.
     */
    void fetchContentItemsList(String id, String service, FrameDataResponse aDataResponse)
            throws FrameWrapper.UninitializedFrameTVException;

    void fetchPurchasedContentList(String id, FrameDataResponse aDataResponse);

    /**
     * This reuses EdenProvider.EdenIconResponse, so a thumbnail arrives as a Bitmap, just as Eden
     * icons do.
     */
    void fetchFrameThumbnail(String id, String contentId, EdenProvider.EdenIconResponse anEdenIconResponse);

    /**
     * The collage methods take a Bitmap, whereas the single-image preview and save methods take a
     * Media.
     */
    void previewCollageOnTV(String id, String url, Bitmap collageImage, FrameDataResponse collageResponse);

    void previewImageOnTV(String id, String url, Media aMedia, FrameDataResponse aDataResponse);

    void saveCollageOnTV(String id, String contentId, Bitmap collageImage, FrameDataResponse collageResponse);

    /**
     * Besides the Media and url, a save also carries the image's mimeType.
     */
    void saveImageToTV(String id, String mimeType, String url, Media media, FrameDataResponse dataResponse);

    void stopPreviewOnTV(String id, FrameDataResponse dataResponse);

    /**
     * Changing a matte needs both the current matte and the content id it applies to.
     */
    void changeMatteId(String id, String currentMatte, String contentId, FrameDataResponse aDataResponse);

    /**
     * This deletes a list of content ids in one request; deleteImageFromTV below deletes one.
     */
    void deleteImageListFromTV(String id, List<String> contentList, FrameDataResponse dataResponse);

    void deleteImageFromTV(String id, String contentId, FrameDataResponse dataResponse);

    /**
     * The settings getters and setters answer through FrameSettingResponse, and the setters take
     * their values as Strings, for example the brightness level.
     */
    void fetchBrightnessSensorSetting(String Id, FrameSettingResponse settingResponse);

    void fetchBrightness(String Id, FrameSettingResponse settingResponse);

    void setMotionSensitivity(String Id, String motionSensitivity, FrameSettingResponse settingResponse);

    void fetchColorTemperature(String Id, FrameSettingResponse settingResponse);

    void fetchMotionSensorTimer(String Id, FrameSettingResponse settingResponse);

    void fetchMotionSensitivity(String Id, FrameSettingResponse settingResponse);

    void fetchBtSpeakerSetting(String Id, FrameSettingResponse settingResponse);

    void setArtModeStatus(String Id, String status, FrameSettingResponse settingResponse);

    void fetchArtModeStatus(String Id, FrameSettingResponse settingResponse);

    void setBrightness(String Id, String brightness, FrameSettingResponse settingResponse);

    /**
     * Although this sits among the settings calls, it answers through FrameDataResponse.
     */
    void getCurrentArtWork(String Id, FrameDataResponse aDataResponse);

    void setMotionSensorTimer(String Id, String timerData, FrameSettingResponse settingResponse);

    void showImageOnTV(String Id, String contentId, String currentMatte, FrameDataResponse aDataResponse);

    void fetchMatteList(String Id, FrameDataResponse dataResponse);

    void fetchContentMatteList(String Id, String currentMatte, FrameDataResponse aDataResponse);

    void setBrightnessSensorSetting(String Id, String action, FrameSettingResponse settingResponse);

    void setColorTemperature(String Id, String colorTemperature, FrameSettingResponse settingResponse);

    void setBtSpeakerSetting(String Id, String btSpeaker, FrameSettingResponse settingResponse);

    /**
     * isDownloaded tells the implementation whether the content is already stored on the TV.
     */
    void selectImageToTV(String Id, String contentId, boolean isDownloaded, FrameDataResponse aDataResponse);

    void getSSOLoginStatus(String id, FrameSSOLoginResponse loginResponse);

    void purchaseContentInStore(String id, String url, FrameDataResponse dataResponse);

    /**
     * The list, subscribe and unsubscribe calls share FrameSubscriptionResponse, while the user
     * details use their own response type.
     */
    void fetchSubscriptionList(String id, FrameSubscriptionResponse subscriptionResponse);

    void fetchSubscriptionUserDetails(String id, FrameSubscriptionUserResponse subscriptionUserResponse);

    void subscribe(String id, String subscriptionId, FrameSubscriptionResponse frameSubscriptionResponse);

    /**
     * unsubscribe takes no subscription id, unlike subscribe.
     */
    void unsubscribe(String id, FrameSubscriptionResponse frameSubscriptionResponse);

    /**
     * These are the two modes that getTVState can report.
     */
    public static enum FrameTVState {
        TV_MODE, FRAME_MODE
    }
}
