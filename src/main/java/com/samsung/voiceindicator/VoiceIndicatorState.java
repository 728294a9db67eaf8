package com.samsung.voiceindicator;

/**
 * Represents a state of the voice indicator
 */
public enum VoiceIndicatorState {
	Inactive, Standby, Recording, Processing, Error
}
