package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.Coordinates;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.model.TouchOperation;

/**
 * Provides helper methods for creating service-specific remote control events.
 * 
 */
public final class RemoteControlEventHelper implements RemoteControlPNames {

   /**
    * Holds only static factory methods.
    */
   private RemoteControlEventHelper() {
      super();
   }

   /**
    * Returns an <code>Event</code> for send remote key.
    * 
    * @param remoteKey
    *           the name of a remote control key
    * @param keyOperation
    *           an operation type carried out against the remote control
    * @param isHold
    *           whether the key is held
    * @return an <code>Event</code> for send remote key
    */
   public static Event createSendRemoteKeyEvent(String remoteKey,
         KeyOperation keyOperation, boolean isHold) {

      // A name that is not an RCKey constant throws. A key with no button yields -1, which is
      // still put in the event. A key bound to several buttons uses the smallest view id.
      int id = CommandInfo.getIdByKey(remoteKey);
      return createSendRemoteKeyEvent(id, keyOperation, isHold);
   }

   public static Event createSendRemoteKeyEvent(int resId,
         KeyOperation keyOperation, boolean isHold) {

      final Event event = new Event(RemoteControlOperation.SEND_REMOTE_KEY);

      // The bundle carries the layout view id, not the RCKey or its shadow value.
      event.getBundle().putInt(KEY_ID_ENTITY, resId);
      // keyOperation must not be null. Its display name, e.g. "Press", is stored.
      event.getBundle().putString(KEY_OPERATION_ENTITY,
            keyOperation.getName());
      event.getBundle().putBoolean(KEY_HOLD_ENTITY, isHold);

      return event;
   }

   /**
    * Returns an <code>Event</code> for create touch device.
    * 
    * @return an <code>Event</code> for create touch device
    */
   public static Event createCreateTouchDeviceEvent() {

      return new Event(RemoteControlOperation.CREATE_TOUCH_DEVICE);
   }

   /**
    * Returns an <code>Event</code> for process touch device.
    * 
    * @param touchOperation
    *           a touchOperation for the touch device event
    * @param coordinates
    *           the coordinate positions for the touch device event
    * @return an <code>Event</code> for process touch device
    */
   public static Event createProcessTouchDeviceEvent(
         TouchOperation touchOperation, Coordinates coordinates) {

      final Event event = new Event(
            RemoteControlOperation.PROCESS_TOUCH_DEVICE);

      event.getBundle().putString(TOUCH_OPERATION_ENTITY,
            touchOperation.getName());
      // touchOperation and coordinates must not be null. Coordinates travel as their toString
      // text.
      event.getBundle().putString(COORDINATES_ENTITY, coordinates.toString());

      return event;
   }

   /**
    * Returns an <code>Event</code> to destroy a touch device.
    * 
    * @return an <code>Event</code> to destroy a touch device
    */
   public static Event createDestroyTouchDeviceEvent() {

      return new Event(RemoteControlOperation.DESTROY_TOUCH_DEVICE);
   }

   /**
    * Returns an <code>Event</code> to send a string.
    * 
    * @param keyString
    *           a string of characters to be sent as keyboard input
    * @return an <code>Event</code> to send a string
    */
   public static Event createSendKeyStringEvent(String keyString) {
      final Event event = new Event(RemoteControlOperation.SEND_KEY_STRING);
      // The string is stored as given, null included.
      event.getBundle().putString(KEY_STRING_ENTITY, keyString);
      return event;
   }

   /**
    * Returns an <code>Event</code> for send key string end.
    * 
    * @return an <code>Event</code> for send key string end
    */
   public static Event createSendInputEndEvent() {

      return new Event(RemoteControlOperation.SEND_INPUT_END);
   }

}
