/*
 * Represents one TV that one or more discovery providers have reported, holding a DeviceInfo for
 * each provider in a map keyed by the provider instance. Each time an entry is added or replaced,
 * updateState recomputes the power state. A remote provider means ON; otherwise the BT service's
 * power flag decides, unless the BT provider has frozen updates for the TV it last sent a wake
 * command to. Model name and year are reported only while a DMR provider is present, so
 * setModelName and setModelYear should run before the checks that derive the game pad and voice
 * flags.
 */
package com.samsung.multiscreen.msf20.multiscreen.devices;

import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.Provider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.services.BTService;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class Device {

  public static final String TAG = Device.class.getSimpleName();

  /**
   * Stays OFF until updateState finds a remote or BT provider.
   */
  private DeviceState state = DeviceState.OFF;

  /**
   * Holds one entry per provider instance, so putting the same provider again replaces its
   * DeviceInfo; transient keeps it out of default serialization.
   */
  private transient Map<Provider, DeviceInfo> capabilityMap = new HashMap<Provider, DeviceInfo>();

  private String name;

  private String modelName;

  private String modelYear;

  private boolean isVoiceSupported;

  private boolean isTVGamePadCompatible;

  /**
   * The name comes from the first DeviceInfo, and the state is computed at once so a new device
   * never keeps the default OFF when a remote or BT provider already says otherwise.
   */
  public Device(Provider provider, DeviceInfo deviceInfo) {
    name = deviceInfo.getName();

    Log.d(TAG, "provider " + provider.getClass().getSimpleName());
    Log.d(TAG, "deviceInfo " + deviceInfo.getName());

    capabilityMap.put(provider, deviceInfo);
    updateState();
  }

  public void setIsTvGamePadCompatible(boolean isTVGamePadCompatible) {
    this.isTVGamePadCompatible = isTVGamePadCompatible;
  }

  public boolean getIsTvGamePadCompatible() {
    return isTVGamePadCompatible;
  }

  /**
   * Example: year "2016" with a model name not starting with HG or HN gives true, while year
   * "2015" gives false; without a DMR provider the year is "0", so the result is false.
   */
  public void checkIsTVGamePadCompatible() {
    if (getModelYear().equals("2017") || getModelYear().equals("2016")) {
      if (getModelName().startsWith("HG") || getModelName().startsWith("HN")) {
        setIsTvGamePadCompatible(false);
      }
      else {
        setIsTvGamePadCompatible(true);
      }
    }
    else {
      setIsTvGamePadCompatible(false);
    }
  }

  public void setModelName(String modelName) {
    Log.d(TAG, "Fground2Bground setModelName " + modelName);
    this.modelName = modelName;
  }

  /**
   * BT-only devices get the marker "BT_DISCOVERED" and others get an empty string, so callers'
   * startsWith checks get a non-null value from those branches.
   */
  public String getModelName() {
    if (hasProvider(DMRProvider.class)) {
      Log.d(TAG, "Fground2Bground getModelName " + this.modelName);
      return this.modelName;
    }
    else if (hasProvider(BTProvider.class)) {
      Log.d(TAG, "Fground2Bground getModelName " + "BT_DISCOVERED");
      return "BT_DISCOVERED";
    }
    else {
      Log.d(TAG, "Fground2Bground getModelName " + "");
      return "";
    }
  }

  public void setModelYear(String modelYear) {
    this.modelYear = modelYear;
  }

  public String getModelYear() {
    return hasProvider(DMRProvider.class) ? modelYear : "0";
  }

  public boolean getIsVoiceSupported() {
    return isVoiceSupported;
  }

  public void setIsVoiceSupported(boolean isVoiceSupported) {
    this.isVoiceSupported = isVoiceSupported;
  }

  /**
   * Needs a RemoteProvider reporting voice support; a BT-only device passes the prefix tests
   * through "BT_DISCOVERED" but still fails without a remote provider.
   */
  public void checkIfVoiceIsSupported() {
    RemoteProvider rctProvider = getProvider(RemoteProvider.class);

    if (rctProvider != null && rctProvider.isVoiceSupported() && !getModelName().startsWith("HG") && !getModelName()
        .startsWith("HN")) {
      setIsVoiceSupported(true);
    }
    else {
      setIsVoiceSupported(false);
    }
  }

  /**
   * isAssignableFrom also matches subclasses, so asking for Provider.class matches any entry.
   */
  public boolean hasProvider(Class<?> providerClass) {
    boolean hasProvider = false;
    for (Provider provider : capabilityMap.keySet()) {
      if (provider.getClass() == providerClass || providerClass
          .isAssignableFrom(provider.getClass())) {
        hasProvider = true;
        break;
      }
    }
    return hasProvider;
  }

  /**
   * If several providers match, the one returned depends on HashMap iteration order; null when
   * none match.
   */
  public <T> T getProvider(Class<T> providerClass) {
    for (Provider provider : capabilityMap.keySet()) {
      if (provider.getClass() == providerClass || providerClass
          .isAssignableFrom(provider.getClass())) {
        return providerClass.cast(provider);
      }
    }
    return null;
  }

  /**
   * The state is not recomputed here; the returned count lets the caller see when no providers are
   * left (0).
   */
  public int removeProvider(Provider provider) {
    Log.d(TAG, "Device removeProvider provider " + provider.getClass());
    capabilityMap.remove(provider);
    return capabilityMap.size();
  }

  /**
   * Unlike setDeviceInfo, this also replaces the name with the latest DeviceInfo's name.
   */
  public void addProvider(Provider provider, DeviceInfo deviceInfo) {
    capabilityMap.put(provider, deviceInfo);
    name = deviceInfo.getName();
    updateState();
  }

  /**
   * Compares exact classes only, so hasProvider can be true for a subclass while this returns
   * null.
   */
  public DeviceInfo getDeviceInfo(Class<?> providerClass) {
    DeviceInfo deviceInfo = null;
    for (Provider provider : capabilityMap.keySet()) {
      if (provider.getClass() == providerClass) {
        deviceInfo = capabilityMap.get(provider);
        break;
      }
    }

    return deviceInfo;
  }

  private void updateState() {

    // POWERING_DOWN is kept until setState changes it, so discovery reports can't override a
    // shutdown in progress.
    if (state != DeviceState.POWERING_DOWN) {
      // A remote provider means the TV is on; otherwise the BLE advertisement decides
      if (hasProvider(RemoteProvider.class)) {
        state = DeviceState.ON;
        Log.i(TAG, "WoWConnect state set to ON name " + getName());
      }
      else if (hasProvider(BTProvider.class)) {
        // The BT provider's DeviceInfo is expected to hold a BTService; the provider itself is the
        // singleton, not the map key.
        BTService service = (BTService) getDeviceInfo(BTProvider.class).getDeviceService();
        BTProvider btProvider = BTProvider.getInstance();
        Log.i(TAG, "updateState service.getP2PMAC() " + service.getP2PMAC());
        Log.i(TAG, "updateState btProvider.mWoWSentToP2PMAC " + btProvider.mWoWSentToP2PMAC);
        Log.i(TAG, "updateState btProvider.mCanUpdateTVState " + btProvider.mCanUpdateTVState);

        // When this TV is the one the wake command went to (P2P MAC, case-insensitive) and updates
        // are blocked, the state is left unchanged so a BLE advertisement can't overwrite it.
        if (btProvider.mWoWSentToP2PMAC.equalsIgnoreCase(service.getP2PMAC())) {
          if (!btProvider.mCanUpdateTVState) {
            Log.i(TAG, "updateState update device state from BLE stopped");
          }
          else {
            state = service.isOn() ? DeviceState.ON : DeviceState.STANDBY;
          }
        }
        else {
          state = service.isOn() ? DeviceState.ON : DeviceState.STANDBY;
        }
      }
    }
  }

  public void setDeviceInfo(Provider provider, DeviceInfo deviceInfo) {
    capabilityMap.put(provider, deviceInfo);
    updateState();
  }

  /**
   * Returns the live map; changes made through it skip updateState.
   */
  public Map<Provider, DeviceInfo> getCapabilities() {
    return capabilityMap;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The only way in this class to leave POWERING_DOWN.
   */
  public void setState(DeviceState state) {
    this.state = state;
  }

  public DeviceState getState() {
    return state;
  }

  public enum DeviceState {
    ON, OFF, OOBE, STANDBY, POWERING_DOWN
  }
}
