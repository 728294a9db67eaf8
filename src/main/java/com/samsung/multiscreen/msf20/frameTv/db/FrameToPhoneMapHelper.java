package com.samsung.multiscreen.msf20.frameTv.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This class is used to store and retrieve key-value pairs in an sqlite database
 * <p>
 * Each record maps a local image id from the phone to a content id on the FrameTV.
 * The record id is the deviceID plus "::" plus the content id.
 */
public class FrameToPhoneMapHelper {
	private static final String TAG = "FrameToPhoneMapHelper";

	private static FrameToPhoneMapHelper INSTANCE = null;

	private SQLiteHelper dbHelper;
	private SQLiteDatabase database;

	private String[] IMAGE_MAP_TABLE_COLUMNS = { SQLiteHelper.COLUMN_ID, SQLiteHelper.COLUMN_DEVICE_ID, SQLiteHelper.COLUMN_CONTENT_ID,
			SQLiteHelper.COLUMN_LOCAL_ID };

	private static final int FIRST = 0;

	private String mDeviceId;

	private String mContentId;

	/**
	 * Opens the database right away, so every method below can use it once getInstance has
	 * returned.
	 */
	private FrameToPhoneMapHelper() {
		openFramToPhoneMapHelper();
	}

	/**
	 * Lazily creates the single shared instance on first call.
	 */
	public static FrameToPhoneMapHelper getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new FrameToPhoneMapHelper();
		}
		return INSTANCE;
	}

	public void openFramToPhoneMapHelper() {
		Log.d(TAG, "init  FrameToPhoneMapHelper");
		try {
			// Does nothing if a helper is already open. If opening fails, the helper is closed and
			// reset so a later call can try again.
			if (dbHelper == null) {
				dbHelper = new SQLiteHelper(SmartViewApplication.getInstance().getApplicationContext());
				database = dbHelper.getWritableDatabase();
				// mDeviceId stays unset when no device is connected at open time; updateTVId sets
				// it later.
				if (DeviceManager.getInstance().getConnectedDevice() != null) {
					mDeviceId = DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceId();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			if (dbHelper != null)
				closeDBHelper();
		}
	}

	private void closeDBHelper() {
		Log.d(TAG, "close  FrameToPhoneMapHelper");
		dbHelper.close();
		dbHelper = null;
	}

	public void updateTVId() {
		// Needs a connected device; every record id written or matched after this uses the new
		// device id.
		mDeviceId = DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceId();
	}

	/**
	 * The following method adds a particular image id as key with a particular value which is the content id from FrameTV
	 * 
	 * @param imageURIString, the url of the image
	 * @param contentId, contentId is a String identifier that identifies the image uploaded to FrameTV
	 * @return true, based on success or failure of inserting into the database.
	 */

	public boolean addImageMap(String imageURIString, String contentId) {
		Log.d(TAG, "addImageMap - url: " + imageURIString + ", contentId: " + contentId + ", deviceId: " + mDeviceId);
		boolean success = false;

		if (null != imageURIString && null != contentId) {
			// add this key to DB
			String key = getValidLocalId(imageURIString);
			ContentValues contentValues = new ContentValues();

			contentValues.put(SQLiteHelper.COLUMN_LOCAL_ID, key);
			contentValues.put(SQLiteHelper.COLUMN_CONTENT_ID, contentId);
			contentValues.put(SQLiteHelper.COLUMN_DEVICE_ID, mDeviceId);

			// The record id is the primary key, so one content id per TV gets one row, e.g.
			// "tv1::MY-F0001".
			String id = mDeviceId + "::" + contentId;
			Log.d(TAG, "addImageMap - key added: " + id);
			contentValues.put(SQLiteHelper.COLUMN_ID, id);

			// With CONFLICT_IGNORE, an existing row with the same id is left unchanged and -1 is
			// returned, so a duplicate add reports false.
			long row_id = database.insertWithOnConflict(SQLiteHelper.TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
			Log.d(TAG, "addImageMap db row id: " + row_id);

			if (row_id >= 0)
				success = true;
		} else {
			Log.i(TAG, "addImageMap : invalid input value" + " - url : " + imageURIString + ", contentId : " + contentId);
		}
		return success;
	}

	/**
	 * The following method removes the records of the connected device
	 * that do not match any of the contentItems obtained as FrameContentItems from FrameTV
	 */
	public void cleanupImageMap(List<FrameContentItem> contentItems) {
		Log.i(TAG, "resetMap - contentItems length: " + contentItems.size());
		Log.d(TAG, "resetMap - device: " + mDeviceId);

		// This holds the ids of every device; only keys starting with the connected device id
		// below are ever deleted.
		List<String> dbKeys = getAllIdsForDevice();
		Log.d(TAG, "resetMap - dbKeys length: " + dbKeys.size());

		FrameContentItem fc;
		boolean match;

		String key;
		for (Iterator<String> iTr = dbKeys.iterator(); iTr.hasNext();) {
			key = iTr.next();
			Log.d(TAG, "resetMap - key:" + key);
			match = false;
			// Needs a connected device. Uses its current id, not mDeviceId.
			String deviceId = DeviceManager.getInstance().getConnectedDevice().getDeviceInfo(DMRProvider.class).getDeviceId();

			for (Iterator<FrameContentItem> it = contentItems.iterator(); it.hasNext();) {
				fc = it.next();
				// Ids are compared case-insensitively.
				if (key.equalsIgnoreCase(deviceId + "::" + fc.getContentId())) {
					Log.d(TAG, "resetMap - key matched with: " + key);
					match = true;
					break;
				} else
					Log.d(TAG, "resetMap - key not matched with: " + deviceId + "::" + fc.getContentId());
			}

			if (!match) {
				Log.i(TAG, "resetMap - key not matched");
				if (key.startsWith(deviceId + "::")) {
					Log.i(TAG, "resetMap - this photo was deleted thru other means");
					// This deletes a database row, not a list entry, so the iteration over dbKeys
					// is not disturbed.
					removeImageMap(key);
				}
			}
		}

	}

	/**
	 * The following method checks if a map exists for the given image on the connected device
	 * 
	 * @param imageUrl is the url of a picture
	 * @return true if the key exists, false otherwise
	 */
	public boolean containsImage(String imageUrl) {
		Log.i(TAG, "containsImage key : " + imageUrl);

		// Throws if imageUrl is null, or if it is shorter than the four-character extension.
		imageUrl = getValidLocalId(imageUrl);

		boolean containsImage = false;
		Log.i(TAG, "containsImage valid key : " + imageUrl);

		String selection = SQLiteHelper.COLUMN_LOCAL_ID + "=?";

		String[] selectionArgs = { imageUrl };

		// The same local id can have one row per TV, so all matches are read and the connected
		// device's row is picked.
		Cursor cursor = database.query(SQLiteHelper.TABLE_NAME, IMAGE_MAP_TABLE_COLUMNS, selection, selectionArgs, null, null, null);

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {

				// Indices follow IMAGE_MAP_TABLE_COLUMNS: 0 is ID and 2 is CONTENT_ID.
				String contentID = cursor.getString(2);
				String recID = cursor.getString(0);
				Log.i(TAG, "Record content id - " + contentID + ", Rec Id - " + recID);
				if (recID.startsWith(mDeviceId + "::")) {
					Log.i(TAG, "containsImage key found");
					containsImage = true;
					// Set only on a hit, so getContentId keeps the previous value after a miss.
					mContentId = contentID;
					break;
				}

			} while (cursor.moveToNext());
			if (!containsImage) {
				Log.i(TAG, "This photo was not saved on this TV");
			}
		} else {
			Log.i(TAG, "containsImage key not found");
		}

		if (cursor != null)
			cursor.close();

		return containsImage;
	}

	public String getContentId() {
		return mContentId;
	}

	/**
	 * The following method looks up the FrameContentItem with the given content id
	 * 
	 * @param contentId is the unique identifier of a picture
	 * @return the matching item, null if none is found
	 */
	public FrameContentItem getFrameContentItem(String contentId) {
		// Any failure fetching the list is logged and treated as not found.
		try {
			List<FrameContentItem> contentList = FrameTVContentsDataManager.getContentItemList(
					1,
					FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);
			for (FrameContentItem fc : contentList) {
				if (fc.getContentId().equalsIgnoreCase(contentId)) {
					return fc;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getFrameContentItem: " + e.getMessage());
		}
		return null;
	}

	/**
	 * The following method removes the map of the given content id for the connected device
	 * 
	 * @param contentId is the unique identifier of a picture
	 */
	public void removeDeletedImageMap(String contentId) {
		Log.d(TAG, "removing key : " + mDeviceId + "::" + contentId);
		removeImageMap(mDeviceId + "::" + contentId);
	}

	/**
	 * this method returns the unique local id, this is to be used to key the dbrecord.
	 * It takes the file name of the url minus its last four characters (the extension),
	 * normalized and without underscores.
	 * 
	 * @param url the url of the image
	 * @return unique key for the image
	 */
	private String getValidLocalId(String url) {
		// Drops the directory and the last four characters, e.g. "/DCIM/my_pic.jpg" gives
		// "my_pic".
		String key = url.substring(url.lastIndexOf("/") + 1, url.length() - 4);

		key = Normalizer.normalize(key, Normalizer.Form.NFKC);

		// Remove underscores from the key
		key = key.replaceAll(Pattern.compile("(.{1})").matcher("_").replaceAll("\\\\$1\\|"), "");
		return key;
	}

	/**
	 * This method removes the image map with the given id
	 * 
	 * @param id
	 */
	private void removeImageMap(String id) {
		String selection = SQLiteHelper.COLUMN_ID + "=?";
		String[] selectionArgs = { id };

		database.delete(SQLiteHelper.TABLE_NAME, selection, selectionArgs);
	}

	/**
	 * this is useful to clean up all the data from the db
	 */
	public void deleteAllSavedDataFromDB() {
		// Removes the records of all devices, not just the connected one.
		database.delete(SQLiteHelper.TABLE_NAME, null, null);
	}

	/**
	 * method to return all the id's stored in the database
	 * 
	 * @return list of all record ids
	 */
	private List<String> getAllIdsForDevice() {
		// Despite the name, this returns the record ids of every device.
		Log.d(TAG, "getAllIdsForDevice: " + mDeviceId);
		List<String> dbKeys = new ArrayList<String>();
		Cursor cursor = database.query(SQLiteHelper.TABLE_NAME, IMAGE_MAP_TABLE_COLUMNS, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String key = cursor.getString(0);
			Log.d(TAG, "dbkey: " + key);
			{
				dbKeys.add(key);
			}

			cursor.moveToNext();
		}

		cursor.close();
		Log.d(TAG, "getAllIdsForDevice size: " + dbKeys.size());
		return dbKeys;
	}

}
