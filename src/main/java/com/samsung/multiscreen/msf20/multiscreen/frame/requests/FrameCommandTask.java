/*
 * Carries the parameters of one queued Frame TV command. It implements FrameProvider, but each
 * command method only copies its arguments into public fields instead of talking to the TV. The
 * request type is fixed in the constructor, and the worker reads mRequstType to pick which
 * FrameWrapper method to call with those fields. Build a task by constructing it with the request
 * type and then calling the one provider method that matches it, because a second call overwrites
 * mUuid, mFrameBaseResponse and any shared fields.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame.requests;

import android.graphics.Bitmap;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameBaseResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

/**
 * Encapsulates a Frame Command Task.
 */

public class FrameCommandTask implements FrameProvider {

    private final String TAG = "FrameCommandTask";
    /**
     * Request uuid, set by each recording method. The worker stores it as the last sent uuid and
     * passes it to the reset timer.
     */
    public String mUuid;
    public String mMatteId;
    /**
     * Collage image, set here only by the two collage methods, while image commands use mMedia
     * instead.
     */
    public Bitmap mBitmap;
    /**
     * Content id, which saveImageToTV sets but previewImageOnTV does not.
     */
    public String mContentId;
    public Media mMedia;
    /**
     * Selects the branch in the worker's switch and is the string given to the constructor, for
     * example "send_image".
     */
    public String mRequstType;
    /**
     * Result callback stored under the common base type. The worker casts it back to
     * FrameDataResponse for image and collage commands, so it must be of that type for those
     * request types.
     */
    public FrameBaseResponse mFrameBaseResponse;
    public String mCategoryId;

    /**
     * Set only by fetchFrameThumbnail, whose callback goes to mEdenIconResponse rather than
     * mFrameBaseResponse.
     */
    public String mUrl;
    public EdenProvider.EdenIconResponse mEdenIconResponse;
    public boolean mShow;
    /**
     * Set only by deleteImageListFromTV, while single deletes use mContentId.
     */
    public List<String> mContentIds;
    public String mSubId;
    /**
     * mStatus receives the value for art mode and Bluetooth speaker settings. mValue receives it
     * for brightness, color temperature, motion timer, motion sensitivity and brightness sensor
     * settings, so the consumer must read the matching field.
     */
    public String mStatus;
    public String mValue;


    /**
     * Only the request type is set here, and every other field stays null or false until a
     * recording method runs.
     */
    public FrameCommandTask(String requestType) {
        this.mRequstType = requestType;
    }

    /**
     * Connection calls are no-ops on a task, which only records command parameters.
     */
    @Override
    public void initFrameTV(Result<Client> result) {

    }

    @Override
    public void connectFrameTV(Service service) {

    }

    /**
     * Records everything the worker passes back for "send_image": uuid, matte, media, content id
     * and callback.
     */
    @Override
    public void saveImageToTV(String uuid, String mid, String cid, Media m, FrameDataResponse response) {
        mUuid = uuid;
        mMatteId = mid;
        mMedia = m;
        this.mContentId = cid;
        mFrameBaseResponse = response;
    }

    /**
     * Collage commands record the bitmap instead of media and keep no content id.
     */
    @Override
    public void saveCollageOnTV(String uuid, String mid, Bitmap bitmap, FrameDataResponse response) {
        mUuid = uuid;
        mBitmap = bitmap;
        mMatteId = mid;
        mFrameBaseResponse = response;
    }

    /**
     * Same as saveImageToTV but without a content id, which matches the worker's previewImageOnTV
     * call.
     */
    @Override
    public void previewImageOnTV(String uuid, String mid, Media m, FrameDataResponse response) {
        mUuid = uuid;
        mMatteId = mid;
        mMedia = m;
        mFrameBaseResponse = response;
    }

    @Override
    public void previewCollageOnTV(String uuid, String mid, Bitmap bitmap, FrameDataResponse response) {
        mUuid = uuid;
        mMatteId = mid;
        mBitmap = bitmap;
        mFrameBaseResponse = response;
    }

    @Override
    public void getSSOLoginStatus(String uuid, FrameSSOLoginResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void getAPIVersion(String uuid, FrameAPIVersionResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchContentItemsList(String uuid, String categoryId, FrameDataResponse response) {
        mUuid = uuid;
        mCategoryId = categoryId;
        mFrameBaseResponse = response;
    }

    @Override
    public void getCurrentArtWork(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchFrameThumbnail(String uuid, String url, EdenProvider.EdenIconResponse response) {
        mUuid = uuid;
        mUrl = url;
        mEdenIconResponse = response;
    }

    /**
     * Stores show in mShow, and this is the only method that sets that flag.
     */
    @Override
    public void selectImageToTV(String uuid, String cid, boolean show, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = cid;
        mShow = show;
        mFrameBaseResponse = response;
    }

    @Override
    public void deleteImageFromTV(String uuid, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        mFrameBaseResponse = response;
    }

    @Override
    public void deleteImageListFromTV(String uuid, List<String> contentIds, FrameDataResponse response) {
        mUuid = uuid;
        mContentIds = contentIds;
        mFrameBaseResponse = response;
    }

    /**
     * Records both ids for changing the matte of existing content, and showImageOnTV records the
     * same pair.
     */
    @Override
    public void changeMatteId(String uuid, String matteId, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        this.mMatteId = matteId;
        mFrameBaseResponse = response;
    }

    @Override
    public void showImageOnTV(String uuid, String matteId, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        this.mMatteId = matteId;
        mFrameBaseResponse = response;
    }

    @Override
    public void stopPreviewOnTV(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void purchaseContentInStore(String uuid, String contentId, FrameDataResponse response) {
        mUuid = uuid;
        mContentId = contentId;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchPurchasedContentList(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchMatteList(String uuid, FrameDataResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * Device queries are not answered by a task, which reports no Frame support and a null state.
     */
    @Override
    public boolean supportsFrameTV(Device device) {
        return false;
    }

    @Override
    public FrameTVState getTVState(Device device) {
        return null;
    }

    /**
     * Shares mCategoryId with fetchContentItemsList.
     */
    @Override
    public void fetchContentMatteList(String uuid, String categoryId, FrameDataResponse response) {
        mUuid = uuid;
        mCategoryId = categoryId;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchArtModeStatus(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * The new art mode value goes to mStatus, not mValue.
     */
    @Override
    public void setArtModeStatus(String uuid, String value, FrameSettingResponse response) {
        mUuid = uuid;
        mStatus = value;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchBtSpeakerSetting(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setBtSpeakerSetting(String uuid, String value, FrameSettingResponse response) {
        mUuid = uuid;
        mStatus = value;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchBrightness(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * The brightness value goes to mValue.
     */
    @Override
    public void setBrightness(String uuid, String brightnessValue, FrameSettingResponse response) {
        mUuid = uuid;
        mValue = brightnessValue;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchColorTemperature(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setColorTemperature(String uuid, String value, FrameSettingResponse response) {
        mUuid = uuid;
        mValue = value;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchMotionSensorTimer(String uuid, FrameSettingResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setMotionSensorTimer(String uuid, String value, FrameSettingResponse response) {
        mUuid = uuid;
        mValue = value;
        mFrameBaseResponse = response;
    }

    /**
     * Unlike the other setting methods, the motion sensitivity and brightness sensor methods also
     * log their own name under TAG.
     */
    @Override
    public void fetchMotionSensitivity(String uuid, FrameSettingResponse response) {
        Log.d(TAG, "fetchMotionSensitivity");
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setMotionSensitivity(String uuid, String value, FrameSettingResponse response) {
        Log.d(TAG, "setMotionSensitivity");
        mUuid = uuid;
        mValue = value;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchBrightnessSensorSetting(String uuid, FrameSettingResponse response) {
        Log.d(TAG, "fetchBrightnessSensorSetting");
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void setBrightnessSensorSetting(String uuid, String value, FrameSettingResponse response) {
        Log.d(TAG, "setBrightnessSensorSetting");
        mUuid = uuid;
        mValue = value;
        mFrameBaseResponse = response;
    }

    /**
     * Subscription callbacks are stored in mFrameBaseResponse, like every callback except the
     * thumbnail one.
     */
    @Override
    public void fetchSubscriptionUserDetails(String uuid, FrameSubscriptionUserResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    @Override
    public void fetchSubscriptionList(String uuid, FrameSubscriptionResponse response) {
        mUuid = uuid;
        mFrameBaseResponse = response;
    }

    /**
     * Only subscribe records a subscription id, while unsubscribe carries just the uuid and
     * callback.
     */
    @Override
    public void subscribe(String uuid, String subId, FrameSubscriptionResponse frameSubscriptionResponse) {
        mUuid = uuid;
        mSubId = subId;
        mFrameBaseResponse = frameSubscriptionResponse;
    }

    @Override
    public void unsubscribe(String uuid, FrameSubscriptionResponse frameSubscriptionResponse) {
        mUuid = uuid;
        mFrameBaseResponse = frameSubscriptionResponse;
    }
}
