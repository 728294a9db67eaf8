/*
 * Pairs a socket event type with its arguments for sending. The constructor copies the varargs
 * array, so later writes to the caller's array do not show here, but getArgs returns the stored
 * array itself.
 */
package com.samsung.smartview.service.emp.spi.socket.message.request;

import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;

import java.util.Arrays;

public class SocketRequest {

    private final SocketEventType socketEventType;

    private final Object[] args;

    public SocketRequest(SocketEventType socketEventType, Object... args) {
        this.socketEventType = socketEventType;
        this.args = Arrays.copyOf(args, args.length);
    }

    public SocketEventType getSocketEventType() {
        return socketEventType;
    }

    public Object[] getArgs() {
        return args;
    }

}
