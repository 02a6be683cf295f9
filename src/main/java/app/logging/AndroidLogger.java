/*
 * Logger that writes to Logcat and to the debug log table in the database. Every log call funnels
 * into logInternal, which filters by comparing the ordinal of the call's level with the configured
 * level's ordinal. It then writes to Logcat by level and, when persistence is enabled, stores the
 * text with any stack trace. createLogEntry builds a LogEntry annotated with the state of location
 * services and Wi-Fi, and saveLogEntry stores a finished entry in the same table.
 */
package app.logging;

import android.content.Context;
import android.util.Log;

import com.ixtaren.internal.data.db.tables.DebugLogTable;
import com.ixtaren.internal.pilgrim.DeviceInfo;
import com.ixtaren.internal.pilgrim.ServiceLocator;
import com.ixtaren.internal.util.ExceptionUtils;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimLogEntry;

import kotlin.NoWhenBranchMatchedException;

public final class AndroidLogger
implements Logger {
    private final DeviceInfo device;
    private final ServiceLocator services;

    public AndroidLogger(ServiceLocator services, DeviceInfo device) {
        this.services = services;
        this.device = device;
    }

    private final void logInternal(LogLevel logLevel, String message, Throwable throwable) {
        String text;
        // Only levels at or above the configured one reach Logcat and the stored logs
        boolean enabled = this.services.getSdkPreferences().getLogLevel().ordinal() <= logLevel.ordinal();
        // For example, with the configured level at ordinal 2, a call at ordinal 1 is dropped from
        // both Logcat and storage, while a call at ordinal 3 passes.
        if (enabled) {
            // Ordinals 0 to 4 map to Logcat verbose, debug, info, warn and error. A higher ordinal
            // throws NoWhenBranchMatchedException, and a null message writes nothing to Logcat.
            int ordinal = logLevel.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        if (ordinal != 3) {
                            if (ordinal != 4) {
                                throw new NoWhenBranchMatchedException();
                            }
                            if (throwable != null) {
                                if (message != null) {
                                    Log.e("PilgrimSdk", message);
                                }
                            } else if (message != null) {
                                Log.e("PilgrimSdk", message);
                            }
                        } else if (message != null) {
                            Log.w("PilgrimSdk", message);
                        }
                    } else if (message != null) {
                        Log.i("PilgrimSdk", message);
                    }
                } else if (message != null) {
                    Log.d("PilgrimSdk", message);
                }
            } else if (message != null) {
                Log.v("PilgrimSdk", message);
            }
        }
        // The stored text appends the full stack trace after the message. With no throwable, a
        // null message is stored as the empty string.
        if (throwable != null) {
            text = message + " \n Exception: " + ExceptionUtils.getStackTrace(throwable);
        } else {
            text = message == null ? "" : message;
        }
        // Storing needs both the level check and the persistence preference from the SDK
        // preferences.
        if (enabled && this.services.getSdkPreferences().isPersistLogsEnabled()) {
            this.services.getDatabase().getTable(DebugLogTable.class).addLog(logLevel, text);
        }
    }

    /**
     * log and logWithError behave identically, passing the throwable through.
     */
    @Override
    public void log(LogLevel logLevel, String message, Throwable throwable) {
        this.logInternal(logLevel, message, throwable);
    }

    /**
     * logMessage and logPlain behave identically, logging without a throwable.
     */
    @Override
    public void logMessage(LogLevel logLevel, String message) {
        this.logInternal(logLevel, message, null);
    }

    @Override
    public PilgrimLogEntry createLogEntry(Context context) {
        LogEntry logEntry = new LogEntry(this.services.getConfigUpdater());
        // Without a context the device cannot be queried, so the entry carries no status notes.
        if (context == null) {
            return logEntry;
        }
        // Only one note is added. All services being off takes precedence, then the combined
        // network-and-Wi-Fi case, then each one alone.
        if (this.device.getLocationProvider().areLocationServicesOff(context)) {
            logEntry.addNote("ALL LOCATION SERVICES ARE OFF!");
        } else {
            boolean networkOff = this.device.getLocationProvider().isNetworkProviderOff(context);
            boolean wifiEnabled = this.device.getWifiHelper().isWifiEnabled(context);
            if (networkOff && !wifiEnabled) {
                logEntry.addNote("NETWORK LOCATION PROVIDER IS OFF, WIFI IS OFF!");
            } else if (networkOff) {
                logEntry.addNote("NETWORK LOCATION PROVIDER IS OFF!");
            } else if (!wifiEnabled) {
                logEntry.addNote("WIFI IS OFF!");
            }
        }
        return logEntry;
    }

    @Override
    public void saveLogEntry(PilgrimLogEntry pilgrimLogEntry) {
        // Stores the entry directly, without checking the configured level or the persistence
        // preference.
        this.services.getDatabase().getTable(DebugLogTable.class).addEntry(pilgrimLogEntry);
    }

    @Override
    public void logPlain(LogLevel logLevel, String message) {
        this.logInternal(logLevel, message, null);
    }

    @Override
    public void logWithError(LogLevel logLevel, String message, Throwable throwable) {
        this.logInternal(logLevel, message, throwable);
    }
}
