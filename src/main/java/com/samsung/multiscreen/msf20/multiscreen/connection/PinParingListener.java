package com.samsung.multiscreen.msf20.multiscreen.connection;

/**
 * A ConnectionListener that is also told how many wrong PINs were entered during PIN pairing.
 */
public interface PinParingListener extends ConnectionListener {

    void onIncorrectPin(int tryCount);
}
