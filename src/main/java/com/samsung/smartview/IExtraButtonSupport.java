/*
 * Single callback telling an implementer whether extra buttons are needed.
 */
package com.samsung.smartview;

public interface IExtraButtonSupport
{
    void extraButtonSupport(boolean isNeed);
}
