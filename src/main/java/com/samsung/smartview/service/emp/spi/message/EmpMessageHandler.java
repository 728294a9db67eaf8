/*
 * Links message handlers into a chain: each handler can be given a successor handler and turns a
 * message into a Processor.
 */
package com.samsung.smartview.service.emp.spi.message;

public interface EmpMessageHandler {
    void setMessageHandler(EmpMessageHandler messageHandler);

    Processor handleMessage(EmpMessage message);

}
