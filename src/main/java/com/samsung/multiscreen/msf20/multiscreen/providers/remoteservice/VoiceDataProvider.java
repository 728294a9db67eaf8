package com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice;

import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;

/**
 * Records the user's voice while the TV's voice app listens, handing the audio to the listener.
 * The recording itself is Microphone's.
 */
public class VoiceDataProvider extends Microphone {

    public VoiceDataProvider(DMRProvider.IVoiceListener listener) {
        super(listener);
    }

    public void start() {
        startListen();
    }

    public void stop() {
        stopListen();
    }
}
