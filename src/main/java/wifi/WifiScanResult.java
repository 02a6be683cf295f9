/*
 * Immutable value for one wifi scan result, mapped to JSON by Gson and compared by all five
 * fields.
 */
package wifi;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class WifiScanResult {
    @SerializedName("timestamp")
    private final long timestamp;
    @SerializedName("ssid")
    private final String ssid;
    @SerializedName("bssid")
    private final String bssid;
    /**
     * Gson writes the key "frequency" and, when reading, also accepts "frequecy".
     */
    @SerializedName(value = "frequency", alternate = "frequecy")
    private final int frequecy;
    @SerializedName("rssi")
    private final int rssi;

    public WifiScanResult(long timestamp, String ssid, String bssid, int frequecy, int rssi) {
        this.timestamp = timestamp;
        this.ssid = ssid;
        this.bssid = bssid;
        this.frequecy = frequecy;
        this.rssi = rssi;
    }

    /**
     * Two results are equal only when timestamp, ssid, bssid, frequecy and rssi all match; the
     * string fields may be null on both sides.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WifiScanResult)) {
            return false;
        }
        WifiScanResult other = (WifiScanResult) o;
        if (timestamp != other.timestamp) {
            return false;
        }
        if (!Objects.equals(ssid, other.ssid)) {
            return false;
        }
        if (!Objects.equals(bssid, other.bssid)) {
            return false;
        }
        if (frequecy != other.frequecy) {
            return false;
        }
        return rssi == other.rssi;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields as equals in the same order with multiplier 31, letting int
        // overflow wrap; null strings hash to 0.
        return (((Long.hashCode(timestamp) * 31 + Objects.hashCode(ssid)) * 31 + Objects.hashCode(bssid)) * 31 + frequecy) * 31
                + rssi;
    }

    @Override
    public String toString() {
        return "WifiScanResult(timestamp=" + timestamp + ", ssid=" + ssid + ", bssid=" + bssid + ", frequecy="
                + frequecy + ", rssi=" + rssi + ")";
    }
}
