package com.samsung.multiscreen;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: a message that came
 * in on a channel. Its data is a String for JSON text, or a Map (a JSON object, whose toString() is
 * its JSON) for an object; a binary message also carries its payload.
 */
public class Message {

    private final String event;
    private final Object data;
    private final String from;
    private final int length;
    private final byte[] payload;

    Message(String event, Object data, String from, int length, byte[] payload) {
        this.event = event;
        this.data = data;
        this.from = from;
        this.length = length;
        this.payload = payload;
    }

    public String getEvent() {
        return event;
    }

    public Object getData() {
        return data;
    }

    /** The length the TV gives with its keyboard events (the text's maximum length, or the cursor). */
    public int getLength() {
        return length;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public String toString() {
        return "Message{event=" + event + ", from=" + from + ", data=" + data
                + (payload == null ? "" : ", payload=" + payload.length + " bytes") + "}";
    }
}
