/*
 * Names an action that a message carries and that a plugin may list as supported.
 */
package com.samsung.smartview.service.emp.spi.message;

public interface Operation {
    String getName();
}
