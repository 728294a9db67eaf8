/*
 * Callback that receives a socket event type with any payload arguments.
 */
package com.samsung.smartview.service.emp.spi.socket;

import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;

public interface WebSocketEventListener {
    void onEvent(SocketEventType eventType, Object... args);
}
