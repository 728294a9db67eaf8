/*
 * Phone or tablet form factor; toString gives a lowercase label, while persistence relies on
 * name().
 */
package com.samsung.smartview.util;

public enum AndroidDeviceType {

	TABLET("tablet"), PHONE("phone");

	private final String name;

	private AndroidDeviceType(String s) {
		name = s;
	}

	@Override
	public String toString() {
		return name;
	}
}
