/*
 * Keeps a process-wide registry of discovered TVs. Providers report each sighting through
 * addDevice, and mergeDevice folds it into an existing Device when its id matches that device's
 * entry for the same provider or its BT or DMR entry; otherwise the Device is appended to a
 * copy-on-write list that screens read while discovery threads write. Found devices can be looked
 * up by provider id, by service IP address, or through the IP saved for the last connection. The
 * connected and selected devices are tracked separately. Country code and model come from the
 * device description cached on disk under the connected DMR TV's P2P MAC.
 */
package com.samsung.multiscreen.msf20.multiscreen.devices;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionDevice;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.utils.Log;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceManager {

  public static final String TAG = DeviceManager.class.getSimpleName();

  /**
   * Created lazily by getInstance.
   */
  private static DeviceManager INSTANCE;

  private Device connectedDevice;

  private Device selectedDevice;

  /**
   * Discovery adds and drops devices from several threads while the screens read the list, so it
   * is a copy-on-write list.
   */
  private List<Device> foundDeviceList = new CopyOnWriteArrayList<>();

  private Map<String, Device> mHashMap = new HashMap<>();

  private DeviceManager() {
  }

  /**
   * Synchronized so concurrent first calls create a single instance.
   */
  public static synchronized DeviceManager getInstance() {
    if (null == INSTANCE) {
      INSTANCE = new DeviceManager();
    }
    return INSTANCE;
  }

  /**
   * After a removal the later elements shift left, so i is stepped back to re-examine the same
   * index; remove(null) drops the first null, which is at i because earlier nulls are already
   * gone.
   */
  public void validateFoundDevices() {
    for (int i = 0; i < foundDeviceList.size(); i++) {
      if (foundDeviceList.get(i) == null) {
        foundDeviceList.remove(foundDeviceList.get(i));
        i--;
      }
    }
  }

  /**
   * Synchronized so that two concurrent reports of the same TV can't both pass mergeDevice and be
   * added twice.
   */
  public synchronized void addDevice(Provider provider, Device newDevice) {
    boolean isUniqueDevice = mergeDevice(provider, newDevice);

    if (provider instanceof DMRProvider) {
      Log.d(TAG, "WoWConnect: Device Found. We can now connect to the TV: " + newDevice.getName());
    }
    if (isUniqueDevice && (newDevice != null)) {
      Log.d(TAG, "addDevice add in foundDeviceList isUniqueDevice " + isUniqueDevice);
      foundDeviceList.add(newDevice);
    }
  }

  /**
   * Returns true only when no found device matches, telling addDevice to append; on a match the
   * found device absorbs the report and newDevice is dropped. Example: a found device known by BT
   * with id "abc" and a DMR report with id "ABC" reach the BT branch, and the DMR provider is
   * added to it.
   */
  public boolean mergeDevice(Provider provider, Device newDevice) {
    // newDevice must carry a DeviceInfo for the reporting provider's exact class, as getDeviceInfo
    // does not match subclasses.
    String newDeviceId = newDevice.getDeviceInfo(provider.getClass()).getDeviceId();

    for (Device foundDevice : foundDeviceList) {
      Log.d(TAG, "mergeDevice updateDeviceInfo provider " + provider.getClass());
      if (foundDevice.hasProvider(provider.getClass()) && newDeviceId.equalsIgnoreCase(
          foundDevice.getDeviceInfo(provider.getClass()).getDeviceId())) {
        Log.d(TAG, "mergeDevice newDeviceId matched with foundDevice deviceID, return false");
        // already known through this provider: let the provider update the found device
        provider.updateDeviceInfo(foundDevice, newDevice);

        return false;
      }
      else if (foundDevice.hasProvider(BTProvider.class) && !(provider instanceof BTProvider)
          && newDeviceId.equalsIgnoreCase(
          foundDevice.getDeviceInfo(BTProvider.class).getDeviceId())) {
        // add the provider into the found device
        foundDevice.addProvider(provider, newDevice.getDeviceInfo(provider.getClass()));
        return false;
      }
      else if (foundDevice.hasProvider(DMRProvider.class) && !(provider instanceof DMRProvider)
          && newDeviceId.equalsIgnoreCase(
          foundDevice.getDeviceInfo(DMRProvider.class).getDeviceId())) {
        // add the provider into the found device
        foundDevice.addProvider(provider, newDevice.getDeviceInfo(provider.getClass()));
        return false;
      }
    }
    return true;
  }

  /**
   * Looks up the last connected device by the saved ip address
   *
   * @return The last connected device SmartView device
   */
  public Device lastConnectedDevice() {
    Log.i(TAG, "lastConnectedDevice ENTRY");

    CompanionSharedPreferences sharedPreferences =
        SmartViewApplication.getInstance().getSharedPreferences();
    String lastConnectedIPAddress = sharedPreferences.getDeviceIp();
    Device lastConnectedDevice = null;

    Log.d(TAG, "lastConnectedDevice lastConnectedIPAddress " + lastConnectedIPAddress);
    if (lastConnectedIPAddress != null) {
      lastConnectedDevice = getDeviceByIpAddress(lastConnectedIPAddress);
    }
    Log.i(TAG, "lastConnectedDevice EXIT device " + ((lastConnectedDevice != null) ?
        lastConnectedDevice.getName() :
        ""));

    return lastConnectedDevice;
  }

  /**
   * Returns the live list; being copy-on-write, iterating callers see a snapshot unaffected by
   * concurrent discovery changes.
   */
  public List<Device> getFoundDevices() {
    return foundDeviceList;
  }

  public void removeDevice(Device lostDevice) {
    Log.d(TAG, "Remove device: Device Name : " + lostDevice.getName());

    // Only the first entry holding the lost device is removed, and breaking right after it ensures
    // the iterator is not advanced once the map has changed.
    for (Iterator<Map.Entry<String, Device>> it = mHashMap.entrySet().iterator(); it.hasNext(); ) {
      Map.Entry<String, Device> hashMapDevice = it.next();

      if (hashMapDevice.getValue().equals(lostDevice)) {
        Log.d(TAG, "Removed device: Device Name : " + lostDevice.getName());
        mHashMap.remove(hashMapDevice.getKey());
        break;
      }
    }
    if (foundDeviceList.contains(lostDevice)) {
      Log.d(TAG, "removeDevice foundDeviceList contains lostDevice");
    }

    // List removal uses equals, which Device does not override, so only this exact instance is
    // removed.
    foundDeviceList.remove(lostDevice);
  }

  /**
   * Matches only the provider's exact class and compares ids case-insensitively.
   */
  public Device getDeviceByID(Provider provider, String id) {
    Device device;

    for (Iterator<Device> it = foundDeviceList.iterator(); it.hasNext(); ) {
      device = it.next();

      DeviceInfo deviceInfo = device.getDeviceInfo(provider.getClass());

      if (deviceInfo != null && deviceInfo.getDeviceId().equalsIgnoreCase(id)) {
        return device;
      }
    }
    return null;
  }

  /**
   * Finds a found device that has a service with the given ip address, checking every provider
   * of every device.
   */
  public Device getDeviceByIpAddress(String ipAddress) {
    Device device;

    for (Iterator<Device> it = foundDeviceList.iterator(); it.hasNext(); ) {
      device = it.next();

      for (DeviceInfo deviceInfo : device.getCapabilities().values()) {
        DeviceService deviceService = deviceInfo.getDeviceService();
        // Services without an IP are skipped; the first device with a matching service wins.
        if (deviceService == null || deviceService.getIPAddress().isEmpty()) {
          continue;
        }
        if (deviceService.getIPAddress().equalsIgnoreCase(ipAddress)) {
          Log.d(TAG, "getDeviceByIpAddress device found");

          return device;
        }
      }
    }
    Log.d(TAG, "getDeviceByIpAddress not device found");

    return null;
  }

  /**
   * A connected device counts only if it has a DMR provider, so a BT-only device set as connected
   * gives false.
   */
  public boolean isConnected() {
    return (connectedDevice != null) && connectedDevice.hasProvider(DMRProvider.class);
  }

  public Device getConnectedDevice() {
    return connectedDevice;
  }

  public void setConnectedDevice(Device device) {
    connectedDevice = device;
  }

  public Device getSelectedDevice() {
    return selectedDevice;
  }

  public void setSelectedDevice(Device device) {
    selectedDevice = device;
  }

  /**
   * With exactly one found device it is returned regardless of history; with zero or several, the
   * last connected device is used, which may be null.
   */
  public Device getPreferredDevice() {
    Device device;
    Log.d(TAG, "getPreferredDevice ENTRY foundDeviceList.size() " + foundDeviceList.size());
    if (foundDeviceList.size() == 1) {
      device = foundDeviceList.get(0);
    }
    else {
      device = lastConnectedDevice();
    }
    return device;
  }

  /**
   * Picks the BT device with the highest RSSI, e.g. -50 over -70; any non-BT device in the list
   * makes the result null, since it has no RSSI to compare.
   */
  private Device findNearestTV() {
    Device nearest = null;
    Long greatestRSSI = Long.MIN_VALUE;
    BTService BTservice;
    for (Device device : foundDeviceList) {
      if (device.hasProvider(BTProvider.class)) {
        BTservice = (BTService) device.getDeviceInfo(BTProvider.class).getDeviceService();
        if (BTservice.getRSSI() > greatestRSSI) {
          nearest = device;
          greatestRSSI = BTservice.getRSSI();
        }
      }
      else {
        nearest = null;
        Log.d(TAG, "Can't get nearest, found non-BT device: " + device);
        break;
      }
    }
    return nearest;
  }

  public void clearDeviceList() {
    foundDeviceList.clear();
  }

  /**
   * Walks a chain of lookups and returns null, with an error log, at the first missing link: no
   * connected device, no DMR provider, no TVINFO, no cached response or no device in it.
   */
  private DeviceDescriptionDevice getDeviceDescriptionDevice() {
    DeviceDescriptionDevice dev_info = null;
    Device device = getConnectedDevice();

    if (device == null) {
      Log.e(TAG, "getDeviceDescriptionDevice : device null");
    }
    else if (device.hasProvider(DMRProvider.class)) {
      DeviceService deviceService =
          device.getDeviceInfo(DMRProvider.class).getDeviceService();
      // Relies on the DMR service object being a TVINFO, whose P2P MAC keys the disk cache.
      TVINFO tvinfo = (TVINFO) deviceService.getService();
      if (tvinfo == null) {
        Log.e(TAG, "getDeviceDescriptionDevice : tvinfo null");
      }
      else {
        DeviceDescriptionResponse deviceDescResponse =
            DiskCacheManager.getInstance().getDeviceDescriptionResult(tvinfo.m_P2PMAC);

        if (deviceDescResponse == null) {
          Log.e(TAG, "getDeviceDescriptionDevice : DeviceDescriptionResponse null");
        }
        else {
          dev_info = deviceDescResponse.getDevice();
          if (dev_info == null) {
            Log.e(TAG, "getDeviceDescriptionDevice : DeviceDescriptionDevice null");
          }
        }
      }
    }
    else {
      Log.e(TAG, "getDeviceDescriptionDevice : device doesn't have DMRProvider");
    }
    return dev_info;
  }

  /**
   * Each call re-reads the cached description; null when any lookup step fails.
   */
  public String getConnectedTvCountryCode() {
    DeviceDescriptionDevice dev_info = getDeviceDescriptionDevice();
    String countryCode;
    if (dev_info == null) {
      Log.e(TAG, "getConnectedTvCountryCode : DeviceDescriptionDevice null");
      countryCode = null;
    }
    else {
      countryCode = dev_info.getCountryCode();
    }
    return countryCode;
  }

  /**
   * Returns the description's model field, or null when the description is unavailable.
   */
  public String getConnectedTvModel() {
    DeviceDescriptionDevice dev_info = getDeviceDescriptionDevice();
    String tvModel;

    if (dev_info == null) {
      Log.e(TAG, "getConnectedTvModel : DeviceDescriptionDevice null");
      tvModel = null;
    }
    else {
      tvModel = dev_info.getModel();
    }
    return tvModel;
  }

  /**
   * Same lookup as getConnectedTvModel but returns the model name field.
   */
  public String getConnectedTVModelName() {
    DeviceDescriptionDevice dev_info = getDeviceDescriptionDevice();
    String tvModel;

    if (dev_info == null) {
      Log.e(TAG, "getConnectedTvModel : DeviceDescriptionDevice null");
      tvModel = null;
    }
    else {
      tvModel = dev_info.getModelName();
    }
    return tvModel;
  }
}
