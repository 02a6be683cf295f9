/*
 * Models the path data sent with a visit: a Trail pairs Wi-Fi scan results with its Points, and
 * RawLocationTable.getSince builds those Points from stored locations, oldest first.
 */
package com.ixtaren.internal.api.types;

import java.util.List;

import wifi.WifiScanResult;

/**
 * A piece of the path the user took, sent to the server with a visit, with the Wi-Fi scans made on it.
 */
public final class Trail {
    private List<WifiScanResult> wifi;
    /** The locations on the path, oldest first. */
    private List<Point> points;

    /**
     * Leaves both lists null, so getPoints then returns null rather than an empty list.
     */
    public Trail() {
    }

    /**
     * Sets only the scans; points stay null.
     */
    public Trail(List<WifiScanResult> wifi) {
        this.wifi = wifi;
    }

    public Trail(List<WifiScanResult> wifi, List<Point> points) {
        this.wifi = wifi;
        this.points = points;
    }

    public List<Point> getPoints() {
        return points;
    }

    /** A location on the path: where and when (epoch milliseconds), what woke the SDK and the Wi-Fi seen there. */
    public static final class Point {
        private final double lat;
        private final double lng;
        private final float accuracy;
        private final long time;
        private final String trigger;
        private final List<String> wifi;

        /**
         * Keeps references to the lists given, not copies.
         */
        public Point(double lat, double lng, float accuracy, long time, String trigger, List<String> wifi) {
            this.lat = lat;
            this.lng = lng;
            this.accuracy = accuracy;
            this.time = time;
            this.trigger = trigger;
            this.wifi = wifi;
        }

        /**
         * Epoch milliseconds; RawLocationTable.getSince filters on it.
         */
        public long getTime() {
            return time;
        }
    }
}
