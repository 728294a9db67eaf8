/*
 * Sends application events to the TV over a web socket and turns socket replies and pushes into
 * RemoteEvents for listeners. Setters and addPlugin must come first. init then subscribes to every
 * socket event type, hands the plugins to the SocketMessageHandler, creates the
 * CommonResponseHandler and starts the socket on the calling thread. send passes each event to a
 * two-thread pool; before CONNECT, events wait in requestQueue and are flushed on connect.
 * Incoming results are posted through the Handler to listeners, and shutdown stops the pool, drops
 * listeners and plugins and closes the socket.
 */
package com.samsung.smartview.service.emp.impl.common;

import android.os.Handler;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.common.AppCache;
import com.samsung.smartview.service.common.Event;
import com.samsung.smartview.service.common.EventSender;
import com.samsung.smartview.service.emp.impl.plugin.nnavi.NNaviOperation;
import com.samsung.smartview.service.emp.impl.plugin.remotecontrol.RemoteControlOperation;
import com.samsung.smartview.service.emp.spi.message.EmpResponse;
import com.samsung.smartview.service.emp.spi.message.Operation;
import com.samsung.smartview.service.emp.spi.plugin.EmpPlugin;
import com.samsung.smartview.service.emp.spi.socket.WebSocketEventListener;
import com.samsung.smartview.service.emp.spi.socket.client.WebSocketClient;
import com.samsung.smartview.service.emp.spi.socket.message.EmpEvent;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.service.emp.spi.socket.message.SocketMessageHandler;
import com.samsung.smartview.service.emp.spi.socket.message.request.SocketRequest;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.client.HttpClient;

public class RestEmpService implements EventSender {

  private static final String CLASS_NAME = RestEmpService.class.getSimpleName();
  
	private static final Logger logger = Logger.getLogger(RestEmpService.class.getName());
	
    /**
     * A single listener instance lets shutdown unsubscribe the same object that init subscribed.
     */
    private final WebSocketEventListener eventListener = new InnerWebSocketListener();

    /**
     * With two worker threads, events from separate send calls may reach the socket in a different
     * order than they were sent.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(2);

    /**
     * In a HashSet, equal plugins are kept only once, and the iteration order, including the order
     * of push registrations, is unspecified.
     */
    private final Collection<EmpPlugin> empPlugins = new HashSet<EmpPlugin>();

    /**
     * The set is copy-on-write, so dispatch iterates a snapshot and listeners may unsubscribe
     * inside a callback; a listener added twice is held once.
     */
    private final Collection<IRemoteEventListener> listeners = new CopyOnWriteArraySet<IRemoteEventListener>();

    private final SocketMessageHandler socketMessageHandler = new SocketMessageHandler();

    private AppCache appCache;

    private WebSocketClient webSocketClient;

    private Handler handler;

    private CommonResponseHandler commonResponseHandler;
    
    /**
     * send checks the flag and queues under this lock, and CONNECT sets the flag and drains under
     * it, so no event is queued after the drain while connected.
     */
    private final Object mutex = new Object();
    
    /**
     * The field is volatile so init can read it without the lock; DISCONNECT sets it false again,
     * which makes later sends queue.
     */
    private volatile boolean connected;
    
    private HttpClient httpClient;
    
    private final Collection<Event> requestQueue = new LinkedList<Event>();
    
    public void setHttpClient(HttpClient httpClient) {
    	
        this.httpClient = httpClient;
    }
    
    /**
     * Must be called before using EMP Service via send method.
     */
    public boolean init() throws Exception {

        logger.info("initializing...");

        boolean toReturn = false;

        // A second init while connected returns true at once, without subscribing the listener or
        // adding plugins again.
        if (connected) {
            toReturn = true;
        } else {

            webSocketClient.subscribeEventListener(EnumSet.allOf(SocketEventType.class), eventListener);
            for (EmpPlugin empPlugin : empPlugins) {
                socketMessageHandler.addPlugin(empPlugin);
            }
            // The handler is built here because it needs the AppCache and socket client to be set
            // beforehand.
            commonResponseHandler = new CommonResponseHandler(this, appCache, webSocketClient);
            // StartWebSocketTask runs directly on the caller's thread, so init blocks until it
            // returns; SmartViewService's StartTask calls init off the main thread.
            StartWebSocketTask startWebSocketTask = new StartWebSocketTask(webSocketClient.getUrl().getHost(), httpClient, webSocketClient);
            toReturn = startWebSocketTask.call();
        }
        return toReturn;
    }

    /**
     * Must be called to release service resources.
     */
    public void shutdown() {

        logger.info("shutting down...");
        // shutdownNow interrupts running sends and discards queued ones; a send after this makes
        // the executor throw RejectedExecutionException.
        executorService.shutdownNow();
        listeners.clear();
        empPlugins.clear();
        webSocketClient.unSubscribeEventListener(eventListener);
        // An IOException on close is only logged, so it does not stop shutdown.
        try {
            webSocketClient.close();
        } catch (IOException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
    }

    /**
     * send returns at once; the connected check and the emit happen later on a pool thread.
     */
    @Override
    public void send(final Event event) {

    	logger.entering(CLASS_NAME, "send");
    	
        executorService.execute(new Runnable() {

            @Override
            public void run() {

            	logger.entering(CLASS_NAME, "run");

            	synchronized (mutex) {
                	
                    if (!connected) {

                        // queued until the socket connects
                        requestQueue.add(event);
                        logger.exiting(CLASS_NAME, "run not connected");
                        return;
                    }
                }
            	
                // This call sits outside the lock so a slow emit does not block other senders or
                // the CONNECT handler.
                sendHelper(event);
            }
        });
        
        logger.exiting(CLASS_NAME, "send");
    }

    private void sendHelper(Event event) {
        
    	logger.entering(CLASS_NAME, "sendHelper", event);
    	
        // When the message handler builds no request for the event, the event is dropped without
        // error.
        SocketRequest socketRequest = socketMessageHandler.buildSocketRequest(event);
        
        if(socketRequest != null){
        	
        	webSocketClient.emit(socketRequest.getSocketEventType(), socketRequest.getArgs());

        	System.gc();
        }
    }

    @Override
    public void subscribeListener(IRemoteEventListener listener) {
        
    	logger.entering(CLASS_NAME, "subscribeListener");
    	
    	listeners.add(listener);
        
    	logger.exiting(CLASS_NAME, "subscribeListener");
    }

    @Override
    public void unSubscribeListener(IRemoteEventListener listener) {
        
    	logger.entering(CLASS_NAME, "unSubscribeListener");
    	
    	listeners.remove(listener);
        
    	logger.exiting(CLASS_NAME, "unSubscribeListener");
    }

    public void setAppCache(AppCache appCache) {
        this.appCache = appCache;
    }

    public void setWebSocketClient(WebSocketClient webSocketClient) {
        this.webSocketClient = webSocketClient;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public RestEmpService addPlugin(EmpPlugin empPlugin) {
        empPlugins.add(empPlugin);
        return this;
    }

    @Override
    public AppCache getAppCache() {
        return appCache;
    }

    private class InnerWebSocketListener implements WebSocketEventListener {

        public void getUsedMemorySize() {
        }

        @Override
        public void onEvent(SocketEventType socketEventType, Object... args) {

        	logger.entering(CLASS_NAME, "onEvent", new Object[]{socketEventType,args});
        	
            switch (socketEventType) {
                case CONNECT:
                    // Each plugin that offers a registration object gets its push registration
                    // emitted before connected is set, so queued requests go out after them.
                    for (EmpPlugin plugin : empPlugins) {
                        Object regObj = plugin.getRegistrationObject();
                        if (regObj != null) {
                            webSocketClient.emit(SocketEventType.REGISTER_PUSH, regObj);
                        }
                    }

                    // Queued events are copied out under the lock and sent after it is released,
                    // on this callback's thread.
                    Collection<Event> events = new LinkedList<Event>();

                    synchronized (mutex) {
                        connected = true;
                        events.addAll(requestQueue);
                        requestQueue.clear();
                    }
                    
                    for (Event event : events) {
                        sendHelper(event);
                    }
                    
                    break;
                case RECEIVE_PUSH:
                    handlePushResponse(args);
                    break;
                case RECEIVE_COMMON:
                    handleCommonResponse(args);
                    break;
                case DISCONNECT:
                	
                	// Once the flag is cleared, later sends queue until the next CONNECT, and
                	// listeners get DISCONNECT on the Handler's thread.
                	synchronized (mutex) {
                    	
                        connected = false;

                    }
                	
                    handler.post(new EventAppCallbackRunnable(RemoteEvents.DISCONNECT));
                    break;
                default:
                	
                    logger.fine("Unhandled event: " + socketEventType);
                    break;
            }

            getUsedMemorySize();
            
            System.gc();
        }

        /**
         * With the handlers as written, both branches give null, so no callback is posted for
         * common responses; the NNavi branch still stores the device UID in RemoteControlPlugin.
         */
        private void handleCommonResponse(Object... args) {
            
        	EmpResponse empResponse = socketMessageHandler.parseCommonSocketResponse(args);
            
            if (empResponse != null) {

                RemoteEvents appEvent = null;
                Operation operation = empResponse.getOperation();
                
                if (operation instanceof RemoteControlOperation) {
                    appEvent = commonResponseHandler.handleRemoteControlOperation(empResponse);
                } else if (operation instanceof NNaviOperation) {
                    appEvent = commonResponseHandler.handleNNaviOperation(empResponse, empPlugins);
                }

                if (appEvent != null) {
                    handler.post(new EventAppCallbackRunnable(appEvent));
                }
            }
        }

        private void handlePushResponse(Object... args) {
        	
            // Only pushes from the plugin named "RemoteControl" are mapped, to show, sync or hide
            // keyboard events; other pushes and unmapped event types produce nothing.
            EmpEvent empEvent = socketMessageHandler.parsePushSocketResponse(args);
            
            if (empEvent != null) {
            	
                RemoteEvents appEvent = null;
                
                String plugin = empEvent.getPlugin();
                
                if ("RemoteControl".equals(plugin)) {
                    appEvent = commonResponseHandler.handleRemoteControlEvent(empEvent);
                }

                if (appEvent != null) {
                    handler.post(new EventAppCallbackRunnable(appEvent));
                }
            }
        }
    }

    /**
     * Delivers one RemoteEvents value to each listener together with the shared AppCache, so
     * listeners can read keyboard state set just before the post; the third argument is always
     * null.
     */
    private class EventAppCallbackRunnable implements Runnable {

        private final RemoteEvents event;

        private EventAppCallbackRunnable(RemoteEvents event) {
            this.event = event;
        }

        @Override
        public void run() {
            for (IRemoteEventListener listener : listeners) {
                listener.onRemoteEvent(event, appCache, null);
            }
        }
    }

    /**
     * Neither this method nor sendMouseClick sends anything; they only log a warning.
     */
    @Override
    public void sendMouseMove(int xOffset, int yOffset) {
    	
    	logger.entering(CLASS_NAME, "sendMouseMove");
    	
    	logger.warning("sendMouseMove should not be called for 2014 & 2015 TV");
    	
    	logger.exiting(CLASS_NAME, "sendMouseMove");
    }
    
    @Override
    public void sendMouseClick(RemoteControl.ClickType clickType) {
    	
    	logger.entering(CLASS_NAME, "sendMouseClick");
    	
    	logger.warning("sendMouseClick should not be called for 2014 & 2015 TV");
    	
    	logger.exiting(CLASS_NAME, "sendMouseClick");
    }
    
    /**
     * This always returns false and logs a warning.
     */
    @Override
	public boolean getTouchEnabled() {
		
		logger.entering(CLASS_NAME, "getTouchEnabled");
		
		boolean toReturn = false;
		
		logger.warning("getTouchEnabled should not be called for 2014 & 2015 TV");
		
		logger.exiting(CLASS_NAME, "getTouchEnabled");
		
		return toReturn;
	}
}
