/*
 * Encrypts outgoing and decrypts incoming socket.io event messages (type 5) with a SecureContext,
 * and returns messages of any other type unchanged. Encoding serializes the event's argument list
 * to JSON, encrypts it and sends it under the original event name as a single object holding the
 * context id and the ciphertext. Decoding replaces the "args" string of the incoming JSON with a
 * one-element array holding the decrypted text.
 */
package com.samsung.smartview.websocket.io.impl.javawebsocket;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.SocketIoMessage;
import com.samsung.smartview.websocket.io.spi.message.EventMessageData;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketIoSecureCodec {

    private static final String CLASS_NAME = WebSocketIoSecureCodec.class.getSimpleName();
    private static final String SESSION_ID_KEY = "Session_Id";
    private static final String BODY_KEY = "body";
    private final Logger logger = Logger.getLogger(WebSocketIoSecureCodec.class.getName());

    private final SecureContext secureContext;

    public WebSocketIoSecureCodec(SecureContext secureContext) {
        this.secureContext = secureContext;
    }

    public SocketIoMessage encode(SocketIoMessage socketIoMessage) throws IOException {
        logger.entering(CLASS_NAME, "encode");
        switch (socketIoMessage.getType()) {
            case 5: // Event
                try {
                    EventMessageData eventMessageData = new EventMessageData(socketIoMessage.getData());
                    JSONArray args = new JSONArray(Arrays.asList(eventMessageData.getArgs()));
                    String data = args.toString();
                    // encrypt
                    data = secureContext.encrypt(data);
                    // convert to json
                    JSONObject encryptedArg = new JSONObject();
                    encryptedArg.put(SESSION_ID_KEY, secureContext.getId());
                    encryptedArg.put(BODY_KEY, data);
                    // Event "play" with args [1, "a"] goes out as event "play" with the single
                    // argument {"Session_Id": id, "body": encrypted "[1,\"a\"]"}.
                    socketIoMessage = new SocketIoMessage(
                            socketIoMessage.getType(),
                            socketIoMessage.getId(),
                            socketIoMessage.getEndpoint(),
                            new EventMessageData(eventMessageData.getEventName(), new Object[]{encryptedArg}).toString());
                } catch (JSONException e) {
                    logger.logp(Level.WARNING, CLASS_NAME, "encode", "Error while encoding message", e);
                    // Unlike decode, JSON failures here reach the caller as an IOException.
                    throw new IOException("Error while encoding message", e);
                }
                break;
        }
        return socketIoMessage;
    }

    public SocketIoMessage decode(SocketIoMessage socketIoMessage) {
        logger.entering(CLASS_NAME, "decode");
        switch (socketIoMessage.getType()) {
            case 5: // Event
                try {
                    JSONObject jsonObject = new JSONObject(socketIoMessage.getData());
                    // If the data is not a JSON object or has no "args" key, the JSONException is
                    // logged and the original message is returned undecrypted.
                    String encryptedData = jsonObject.getString("args");
                    String decryptedData = secureContext.decrypt(encryptedData);
                    // The decrypted text is stored as one string element and is not parsed back
                    // into JSON values.
                    jsonObject.put("args", new JSONArray().put(decryptedData));
                    socketIoMessage = new SocketIoMessage(
                            socketIoMessage.getType(),
                            socketIoMessage.getId(),
                            socketIoMessage.getEndpoint(),
                            jsonObject.toString());
                } catch (JSONException e) {
                    logger.logp(Level.WARNING, CLASS_NAME, "decode", "Error while decoding message", e);
                }
                break;
        }
        return socketIoMessage;
    }
}
