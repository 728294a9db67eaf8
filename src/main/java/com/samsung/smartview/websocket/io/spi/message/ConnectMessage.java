/*
 * Wraps a namespace in a SocketIoMessage with the fixed type code 1 and no data.
 */
package com.samsung.smartview.websocket.io.spi.message;

import com.samsung.smartview.websocket.io.spi.SocketIoMessage;

public class ConnectMessage extends SocketIoMessage {


	public ConnectMessage(String namespace) {
		super(1, namespace, null);
	}	
}
