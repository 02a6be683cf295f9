package com.ixtaren.internal.util.device;

import android.annotation.TargetApi;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link DeviceState} that makes some "reasonable" assumptions about what is available on the device.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class JellyBeanDeviceState extends LegacyDeviceState {

    @Override
    public long getScanTimeSeconds(@NotNull ScanResult scanResult) {
        // scanResult.timestamp is measured in microseconds since boot. Add the boot time offset
        // to get millis since epoch, then convert to seconds.
        long offset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Example: currentTimeMillis 1,000,000,000 and elapsedRealtime 50,000 give an offset of
        // 999,950,000; a timestamp of 40,000,000 µs adds 40,000 ms, giving 999,990,000 ms, or
        // 999,990 s.
        long millis = offset + TimeUnit.MICROSECONDS.toMillis(scanResult.timestamp);
        return TimeUnit.MILLISECONDS.toSeconds(millis);
    }
}
