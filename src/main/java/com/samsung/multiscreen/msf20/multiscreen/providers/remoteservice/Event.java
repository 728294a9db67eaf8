package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import android.os.Bundle;

/**
 * Represents an event.
 * 
 */
public class Event {

	protected final Operation operation;
	protected final Bundle bundle;

	/**
	 * Constructs an <code>Event</code>.
	 * 
	 * @param operation
	 *            an operation type
	 */
	public Event(Operation operation) {
		super();
		this.operation = operation;

		// Each event gets its own empty Bundle. getBundle returns this same instance, so callers
		// fill it in place.
		this.bundle = new Bundle();
	}

	/**
	 * Constructs an <code>Event</code>.
	 * 
	 * @param operation
	 *            an operation type
	 * @param bundle
	 *            a collection of data
	 */
	protected Event(Operation operation, Bundle bundle) {
		super();
		this.operation = operation;

		// The caller's mappings are copied into a new Bundle, so later puts on the argument do not
		// reach this event.
		this.bundle = new Bundle(bundle);
	}

	/**
	 * Returns an operation type.
	 * 
	 * @return an operation type
	 */
	public Operation getOperation() {
		return this.operation;
	}

	/**
	 * Returns a collection of data.
	 * 
	 * @return a collection of data
	 */
	public Bundle getBundle() {
		return this.bundle;
	}

	@Override
	public String toString() {
		// Gives the operation's name, e.g. "SendRemoteKey". The operation must not be null.
		return this.operation.getName();
	}
}
