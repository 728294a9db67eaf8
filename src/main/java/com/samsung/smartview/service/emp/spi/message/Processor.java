package com.samsung.smartview.service.emp.spi.message;

/**
 * What a handler in the EMP message chain hands back for a message it takes on.
 */
public interface Processor {
}
