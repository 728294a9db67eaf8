package com.pv.twonky.mediacontrol;

/**
 * How a renderer context plays its queue.
 */
public enum PlayMode {
    /** Items are taken off the queue once played. */
    CONSUME,
    /** The queue is played once, in order. */
    NORMAL,
    /** The current item is played again and again. */
    REPEAT_ONE;

    /** The modes as bits, one per mode (bit n for the mode of ordinal n), as the native layer takes them. */
    static int toBits(PlayMode... modes) {
        int bits = 0;
        if (modes != null) {
            for (PlayMode mode : modes) {
                bits |= 1 << mode.ordinal();
            }
        }
        return bits;
    }
}
