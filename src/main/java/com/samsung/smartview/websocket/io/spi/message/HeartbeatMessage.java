/*
 * Builds a SocketIoMessage with the fixed type code 2, an empty string and no data.
 */
package com.samsung.smartview.websocket.io.spi.message;

import com.samsung.smartview.websocket.io.spi.SocketIoMessage;

public class HeartbeatMessage extends SocketIoMessage {

	public HeartbeatMessage() {
		super(2, "", null);
	}
}
