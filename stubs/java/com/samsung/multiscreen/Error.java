package com.samsung.multiscreen;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: what went wrong
 * with a call to a TV. Callers compare its message ("Access denied", "Timeout").
 */
public class Error {

    private final long code;
    private final String message;

    Error(long code, String message) {
        this.code = code;
        this.message = message;
    }

    public static Error create(String message) {
        return new Error(-1, message);
    }

    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error{code=" + code + ", message=" + message + "}";
    }
}
