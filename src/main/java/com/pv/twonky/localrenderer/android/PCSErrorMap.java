/*
 * Names three negative integer error codes and finds them through a static map filled from
 * values(); getPCSErrorMap returns PCS_ERROR_Failure for any code not listed.
 */
package com.pv.twonky.localrenderer.android;

import java.util.HashMap;
import java.util.Map;

public enum PCSErrorMap {
	PCS_ERROR_Failure(-1),
	PCS_ERROR_MIRRORING_DETECTED(-65),
	PCS_ERROR_CONTEXT_ACTIVITY_REQUIRED(-66);

	private static Map<Integer, PCSErrorMap> sMap = new HashMap<Integer, PCSErrorMap>();
	
	static {
		for (PCSErrorMap error : PCSErrorMap.values()) {
			sMap.put(error.getCode(), error);
		}
	}
	
	static PCSErrorMap getPCSErrorMap(int errorVal) {
		PCSErrorMap err = sMap.get(errorVal);
		if (err == null) {
			err = PCS_ERROR_Failure;
		}
		return err;
	}
	
	private final int mCode;
	
	private PCSErrorMap(int code) {
		mCode = code;
	}
	
	public int getCode() {
		return mCode;
	}
}
