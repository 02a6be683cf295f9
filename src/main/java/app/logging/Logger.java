/*
 * Logging contract implemented by AndroidLogger. It covers level-filtered messages with an
 * optional throwable, and the creation and storage of diagnostic log entries.
 */
package app.logging;

import android.content.Context;

import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimLogEntry;

public interface Logger {
    public PilgrimLogEntry createLogEntry(Context context);

    public void log(LogLevel level, String message, Throwable throwable);

    public void logMessage(LogLevel level, String message);

    public void logPlain(LogLevel level, String message);

    public void logWithError(LogLevel level, String message, Throwable throwable);

    public void saveLogEntry(PilgrimLogEntry entry);
}
