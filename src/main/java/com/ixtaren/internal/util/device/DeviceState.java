package com.ixtaren.internal.util.device;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

import java.lang.ref.SoftReference;

/**
 * Provides a way for Pilgrim to get certain device config. This is abstracted to a class because there's no one way
 * that works on all versions of Android that we care about, so we have version-specific implementations.
 * <p>
 * You can get an instance of this by calling {@link Factory#getInstance()}.
 */
public abstract class DeviceState {

    /**
     * Cached instance, held in a SoftReference so memory can be reclaimed.
     */
    private static SoftReference<DeviceState> cachedInstance;

    /**
     * Gives an estimate of when this {@link ScanResult} was scanned, in seconds since the epoch.
     */
    public abstract long getScanTimeSeconds(ScanResult scanResult);

    /**
     * Shared factory instance; Factory's constructor is private, so this is the only one.
     */
    public static final Factory factory = new Factory();

    /**
     * Returns true if there is an active network and it is connected.
     */
    public abstract boolean isNetworkConnected(Context context);

    /**
     * Returns true if the device is charging or fully charged.
     *
     * @param context its required to check status.
     */
    public abstract boolean isCharging(Context context);

    /**
     * Returns true if WiFi is available for scanning, or false if it isn't or results can't be determined.
     */
    public abstract boolean isWifiEnabled(Context context);

    public static final void setCachedInstance(SoftReference<DeviceState> softReference) {
        cachedInstance = softReference;
    }

    public static final SoftReference<DeviceState> getCachedInstance() {
        return cachedInstance;
    }

    public final static class Factory {

        /**
         * Private so DeviceState.factory remains the only Factory.
         */
        private Factory() {
        }

        /**
         * Gets an instance of the right version-specific implementation for the version of Android that you're running.
         */
        public DeviceState getInstance() {

            // The reference is null before the first call and its target may have been reclaimed
            // since; either case falls through to build a new instance.
            DeviceState instance = getCachedInstance() == null ? null : getCachedInstance().get();
            if (instance != null) {
                return instance;
            }

            DeviceState result;
            // The branches cover every SDK level with no gap: up to 16, exactly 17, 18 to 22, then
            // 23 and above.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                result = new LegacyDeviceState();

            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) {
                result = new JellyBeanDeviceState();

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                result = new JellyBeanMr2DeviceState();

            } else {
                // All later versions use the 6.0+ implementation.
                result = new MarshmallowDeviceState();
            }
            // There is no locking, so concurrent callers may each build an instance here; the last
            // one stored stays cached.
            setCachedInstance(new SoftReference<DeviceState>(result));
            return result;
        }
    }
}
