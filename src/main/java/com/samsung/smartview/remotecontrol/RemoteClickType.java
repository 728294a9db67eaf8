/*
 * Two mouse-button kinds: left click and right click.
 */
package com.samsung.smartview.remotecontrol;

public enum RemoteClickType {

    LeftClick,
    RightClick
}
