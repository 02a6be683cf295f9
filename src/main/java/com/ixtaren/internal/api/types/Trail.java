package com.ixtaren.internal.api.types;

import java.util.List;

import wifi.WifiScanResult;

/**
 * A piece of the path the user took, sent to the server with a visit, with the Wi-Fi scans made on it.
 */
public final class Trail {
    private List<WifiScanResult> wifi;

    public Trail() {
    }

    public Trail(List<WifiScanResult> wifi) {
        this.wifi = wifi;
    }
}
