/*
 * Host kinds, each tied to a fixed integer code that getType returns.
 */
package com.samsung.smartview.service.pairing;

public enum PairingHostType
{
    FOX_P(0),
    GOLF_P(1);

    private final int type;

    private PairingHostType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }
}
