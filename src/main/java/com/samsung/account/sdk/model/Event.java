package com.samsung.account.sdk.model;

/**
 * 
 * Model of an event the SDK reports to its listeners: its type code, a message and the exception
 * behind it, if any.
 * 
 */


public class Event {

	private int mType;
	private String mMessage = null;
	private Exception mException = null;

	public void setType(int type) {
		this.mType = type;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public void setException(Exception exception) {
		this.mException = exception;
	}

	public int getType() {
		return this.mType;
	}

	public String getMessage() {
		return this.mMessage;
	}

	public Exception getException() {
		return this.mException;
	}
}
