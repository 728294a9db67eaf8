/*
 * Holds the Bundle key under which a message's raw request content is stored.
 */
package com.samsung.smartview.service.emp.spi.message;

public interface EmpMessagePNames {

    String REQUEST_CONTENT = "emp.request.content";
    
}
