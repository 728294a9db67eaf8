package com.samsung.smartview.service.emp.spi.socket.message.request;

/**
 * Possible values of the 'method' parameter of a {@link JsonRequestArg}.
 */
public enum MethodName {

    POST, GET;
}
