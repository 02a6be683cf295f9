package com.ixtaren.internal.util.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link DeviceState} that makes some "reasonable" assumptions about what is available on the device.
 */
@TargetApi(Build.VERSION_CODES.M)
public class MarshmallowDeviceState extends JellyBeanMr2DeviceState {

    @Override
    public boolean isCharging(@NotNull Context context) {
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (batteryManager == null) {
            // With no BatteryManager, this falls back to the sticky battery broadcast check in
            // LegacyDeviceState.
            return super.isCharging(context);
        }
        return batteryManager.isCharging();
    }
}
