/*
 * Wraps an endpoint in a SocketIoMessage with the fixed type code 0 and no data.
 */
package com.samsung.smartview.websocket.io.spi.message;

import com.samsung.smartview.websocket.io.spi.SocketIoMessage;

public class DisconnectMessage extends SocketIoMessage {


	public DisconnectMessage(String endpoint) {
		super(0, endpoint, null);
	}
}
