package standin;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * Stand-in for the phone's microphone, which Robolectric, the app's Android host here, lacks (its AudioRecord
 * hands back silence as fast as it is read). This one hears a steady 440 Hz tone and, like a real microphone,
 * gives its samples at the rate they are recorded: a read waits until that much sound has come in.
 */
final class Microphone {

    private static final double TONE_HZ = 440;

    private Microphone() {
    }

    /** Connects this microphone to every AudioRecord the app opens from now on. */
    static void plugIn() {
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long frames;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int rate = record.getSampleRate();
                int count = size / 2;
                try {
                    Thread.sleep(count * 1000L / rate);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return 0;
                }
                for (int i = 0; i < count; i++, frames++) {
                    short sample = (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * frames / rate));
                    data[offset + 2 * i] = (byte) sample;
                    data[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                return count * 2;
            }
        });
    }
}
