/*
 * Builds a SocketIoMessage with the fixed type code 6, an empty string, and the given endpoint and
 * data.
 */
package com.samsung.smartview.websocket.io.spi.message;

import com.samsung.smartview.websocket.io.spi.SocketIoMessage;

public class AckMessage extends SocketIoMessage {


	public AckMessage(String endpoint, String data) {
		super(6, "", endpoint, data);
	}
}
