/*
 * Socket.io transport names collected as shared string constants in one interface.
 */
package com.samsung.smartview.websocket.io.spi;

/**
 * Socket.io transport names
 */
public interface SocketIoTransportId {

    String WEBSOCKET = "websocket";
    String FLASHSOCKET = "flashsocket";
    String HTMLFILE = "htmlfile";
    String XHR_MULTIPART = "xhr-multipart";
    String XHR_POLLING = "xhr-polling";
    String JSONP_POLLING = "jsonp-polling";
}
