/*
 * Models one socket.io packet, either built from fields or parsed from text shaped
 * "type:id:endpoint:data". toString writes the same shape back, so parsing and printing
 * round-trip. For example, "5::/chat:{}" gives type 5, id "", endpoint "/chat" and data "{}".
 * Equality and hashing use all four fields.
 */
package com.samsung.smartview.websocket.io.spi;

/**
 * A Socket.IO message, which is called a packet in each of the implementations, is represented by a SocketIoMessage.
 *
 * The spec define that packets are delimited by a ':' and follow the structure
 * type ':' [ id ] ':' [ endpoint ] ':' [ data ]
 */
public class SocketIoMessage {

    public static final int TYPE_DISCONNECT = 0;
    public static final int TYPE_CONNECT = 1;
    public static final int TYPE_HEARTBEAT = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_JSON_MESSAGE = 4;
    public static final int TYPE_EVENT = 5;
    public static final int TYPE_ACK = 6;
    public static final int TYPE_ERROR = 7;
    public static final int TYPE_NOOP = 8;
    /**
     * This is the split limit, so colons inside the data field are not split further.
     */
    private static final int NUM_FIELDS = 4;
    private int type;
    private String id;
    private String endpoint;
    private String data;

    /**
     * The id defaults to the empty string, which is printed as an empty field between colons.
     */
    public SocketIoMessage(int type, String endpoint, String data) {
        this(type, "", endpoint, data);
    }

    public SocketIoMessage(int type, String id, String endpoint, String data) {
        this.type = type;
        this.id = id;
        this.endpoint = endpoint;
        this.data = data;

        // The fields are assigned before validation. The allowed type range, 0 to 8, spans
        // TYPE_DISCONNECT through TYPE_NOOP.
        if (type > TYPE_NOOP || type < TYPE_DISCONNECT || id == null || endpoint == null) {
            throw new IllegalArgumentException("Malformed input params: type must be between 0 and 8, id and endpoint must not be null");
        }
    }

    public SocketIoMessage(String message) throws IllegalArgumentException {
        // Because of the limit, "3:1::a:b" splits into "3", "1", "" and "a:b". A non-numeric type
        // makes parseInt throw NumberFormatException, which is an IllegalArgumentException.
        String[] params = message.split(":", NUM_FIELDS);

        this.type = Integer.parseInt(params[0]);
        this.id = params.length >= 2 ? params[1] : "";
        this.endpoint = params.length >= 3 ? params[2] : "";
        // Data is null when only three fields exist, as in "1::/chat". With "1::/chat:", the data
        // is the empty string instead.
        this.data = params.length == 4 ? params[3] : null;

        // Here, id and endpoint come from split or "", so only the type range can fail.
        if (type > TYPE_NOOP || type < TYPE_DISCONNECT || id == null || endpoint == null) {
            throw new IllegalArgumentException("Malformed message: " + message);
        }
    }

    /**
     * The copy skips validation and shares the same immutable strings.
     */
    public SocketIoMessage(SocketIoMessage socketIoMessage) {
        this.type = socketIoMessage.type;
        this.id = socketIoMessage.id;
        this.endpoint = socketIoMessage.endpoint;
        this.data = socketIoMessage.data;
    }

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getData() {
        return data;
    }

    /**
     * setType takes any int; the 0 to 8 range is checked only in the constructors.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        if (id == null) {
            throw new IllegalArgumentException("id can not be null");
        }
        this.id = id;
    }

    public void setEndpoint(String endpoint) {
        if (endpoint == null) {
            throw new IllegalArgumentException("endpoint can not be null");
        }
        this.endpoint = endpoint;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // The data segment is added only when data is non-null, so null data prints "3::" while
        // empty data prints "3:::".
        result.append(type).append(":").append(id).append(":").append(endpoint);
        if (data != null) {
            result.append(":").append(data);
        }
        return result.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SocketIoMessage)) return false;

        SocketIoMessage that = (SocketIoMessage) o;

        if (type != that.type) return false;
        // Data may be null and is compared null-safely. Id and endpoint are compared directly
        // because the constructors and setters reject null for them.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (!endpoint.equals(that.endpoint)) return false;
        return id.equals(that.id);
    }

    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + id.hashCode();
        result = 31 * result + endpoint.hashCode();
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
