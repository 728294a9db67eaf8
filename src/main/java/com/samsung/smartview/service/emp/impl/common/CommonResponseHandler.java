package com.samsung.smartview.service.emp.impl.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlEvent;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlPlugin;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;

import java.util.logging.Logger;

/**
 * Part of the application core used to handle common responses and push events
 * addressed to the application by the EMP service.
 */
public class CommonResponseHandler {

    /**
     * This is compared with the raw Base64 text before any decoding.
     */
    private static final String EMPTY_BYTES = "AA";

    /**
     * Dotted IPv4 with four parts, each from 0 to 255; a part of 256 does not match.
     */
    private static final String IP_ADDRESS_PATTERN = "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)";
    
    private static final String CLASS_NAME = CommonResponseHandler.class.getSimpleName();

    private static final Logger logger = Logger.getLogger(CommonResponseHandler.class.getName());

    private final EventSender eventSender;

    private final AppCache appCache;

    private final WebSocketClient webSocketClient;
    
    /**
     * RestEmpService.init creates this after the plugins are registered.
     */
    public CommonResponseHandler(EventSender eventSender, AppCache appCache, WebSocketClient webSocketClient) {
        this.eventSender = eventSender;
        this.appCache = appCache;
        this.webSocketClient = webSocketClient;
    }

    /**
     * @param empResponse of Remote Control Operation to be processed before returning.
     * @return - application event to be delivered to listeners; none of these operations produce one
     */
	RemoteEvents handleRemoteControlOperation(EmpResponse empResponse) {
       
    	logger.entering(CLASS_NAME, "handleRemoteControlOperation");
    	
        // The cast relies on the caller passing only RemoteControlOperation responses, as
        // RestEmpService does.
        RemoteControlOperation operation = (RemoteControlOperation) empResponse.getOperation();
        RemoteEvents responseEvent = null;

        logger.warning("Unhandled case: " + operation);
        
        logger.exiting(CLASS_NAME, "handleRemoteControlOperation");
        
        return responseEvent;
    }

    /**
     * Passes the device UID from the response to the Remote Control plugins.
     *
     * @param empResponse of NNavi Operation to be processed before returning.
     * @return - always null
     */
    RemoteEvents handleNNaviOperation(EmpResponse empResponse, Iterable<EmpPlugin> empPlugins) {
        
    	logger.entering(CLASS_NAME, "handleNNaviOperation");
    	
        Bundle responseBundle = empResponse.getParams();
        // Only responses carrying the GET_DEVICE_UID key are used; any other response is ignored
        // without error.
        if(responseBundle.containsKey(NNaviOperation.GET_DEVICE_UID.getName())){
        	
           // Every RemoteControlPlugin in the collection receives the same UID.
           for(EmpPlugin empPlugin: empPlugins){
        	   
        	   if(empPlugin instanceof RemoteControlPlugin){
        		   
        		   ((RemoteControlPlugin)empPlugin).setDeviceUID(responseBundle.getString(NNaviOperation.GET_DEVICE_UID.getName()));
        	   }
           }
        	
        }
        
        logger.exiting(CLASS_NAME, "handleNNaviOperation");
        
        return null;
    }

    /**
     * @param empEvent of Remote Control Event to be processed before returning.
     * @return - application event to be delivered to listeners, or null
     */
    RemoteEvents handleRemoteControlEvent(EmpEvent empEvent) {
    	
    	logger.entering(CLASS_NAME, "handleRemoteControlEvent");
    	
        // Callers pass only events from the "RemoteControl" plugin; any other sub-event type would
        // fail this cast.
        RemoteControlEvent empResponse = ((RemoteControlEvent) empEvent.getSubEvent());
 
        return mapToAppEvent(empResponse);
    }

    /**
     * The cached keyboard state is updated before the event is returned, so listeners reading
     * AppCache see the new state. Event types other than the three keyboard ones return null and
     * change nothing.
     */
    private RemoteEvents mapToAppEvent(RemoteControlEvent event) {
    	
    	logger.entering(CLASS_NAME, "mapToAppEvent");
    	
    	RemoteEvents remoteEvent = null;
        
        switch (event.getEventType()) {
        	case KEYBOARD_SHOW:
        		
        		// A non-empty data2 marks the done key.
        		appCache.getCachedKeyBoardParams().setDoneKey(!TextUtils.isEmpty(event.getData2()) ? true :false);
        		appCache.getCachedKeyBoardParams().setKeyBoardDisplayed(true);
        		remoteEvent = RemoteEvents.SHOW_KEYBOARD;
        		
        		break;
        		
        	case KEYBOARD_SYNC:
    		  
        		// data2 also decides whether data1 is Base64 text to decode or is kept as
        		// received.
        		boolean isDoneKey = !TextUtils.isEmpty(event.getData2()) ? true :false;
        		String keyValue = event.getData1();
        		
        		AppCache.CachedKeyboardParams cachedKeyBoardParams = appCache.getCachedKeyBoardParams();
        		
        		// Only done-key syncs carry Base64 text. The decoded bytes become a String in the
        		// platform charset, which is UTF-8 on Android.
        		if(isDoneKey) {
        			
        			  // Base64 text starting with "AA" stands for empty input
        			  keyValue = keyValue.startsWith(EMPTY_BYTES) ? "" : new String(Base64.decode(keyValue.getBytes(), Base64.DEFAULT));	
        		}
        		
        		// The text is stored before the event is posted, so listeners read the new value.
        		cachedKeyBoardParams.setKeyString(keyValue);
        		remoteEvent = RemoteEvents.SYNC_KEYBOARD;
        				
    		  break;
        	  		
        	case KEYBOARD_HIDE:
        		
        		appCache.getCachedKeyBoardParams().setKeyBoardDisplayed(false);
        		remoteEvent = RemoteEvents.HIDE_KEYBOARD;
        		
        		break;
        }

        return remoteEvent;
    }
}
