package com.samsung.smartview.service.emp.spi.socket.message.response;

/**
 * This enumeration is used to identify message type
 */
public enum ResponseType {
    OPERATION, EVENT, UNDEFINED
}
