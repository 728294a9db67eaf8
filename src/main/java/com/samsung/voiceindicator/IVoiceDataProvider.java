package com.samsung.voiceindicator;

/**
 * 
 * Provides the (voice) sound data needed to render the wave form, one sample at a time
 * through getSample()
 */
public interface IVoiceDataProvider {
	/**
	 * Gets (voice) sound data at a requested index between 0 and 1
	 * @param xCoordinate 0 <= index <= 1. Where 0 is the minimum index and 1 is maximum
	 */
	float getSample(float xCoordinate);
}
