/*
 * Adapts one TVINFO to DeviceService, reading the address and name straight from its fields on
 * each call.
 */
package com.samsung.multiscreen.msf20.multiscreen.services;

import com.sec.android.app.qwertyremocon.rccore.TVINFO;

/**
 * A TV found by DMR (UPnP) discovery, described by its TVINFO.
 */
public class DMRService extends DeviceService {

    private final TVINFO tvinfo;

    public DMRService(TVINFO tvinfo) {
        this.tvinfo = tvinfo;
    }

    @Override
    public Object getService() {
        return tvinfo;
    }

    @Override
    public String getIPAddress() {
        // A null m_szIP maps to "", the no-address value of DeviceService.
        return tvinfo.m_szIP == null ? "" : tvinfo.m_szIP;
    }

    @Override
    public String getName() {
        return tvinfo.m_szName;
    }
}
