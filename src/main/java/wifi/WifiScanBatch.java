package wifi;

import java.util.List;

import com.ixtaren.internal.api.types.Trail;

/**
 * Holds a batch of wifi scan results.
 */
public final class WifiScanBatch {
    private final List<WifiScanResult> wifi;

    public WifiScanBatch(long timestamp, List<WifiScanResult> wifi) {
        this.wifi = wifi;
    }

    public final List<WifiScanResult> getWifi() {
        // Returns the same list that was given to the constructor, so a change made through either
        // reference shows in both.
        return wifi;
    }

    public final Trail toRequest() {
        // a trail that carries only the wifi list
        return new Trail(wifi);
    }
}
