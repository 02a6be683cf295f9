/*
 * Holds one notification handler passed in and one PilgrimExceptionHandler created along with the
 * config. Each handler has two getters that return the same instance, so either name can be used.
 */
package app.wifi;

import com.ixtaren.pilgrim.PilgrimExceptionHandler;
import com.ixtaren.pilgrim.PilgrimNotificationHandler;

/**
 * The app's handlers: the notification handler given to PilgrimSdk.Builder, and the handler that
 * logs what it throws. Callers name them in several ways.
 */
public final class SdkConfig {
    private final PilgrimNotificationHandler notificationHandler;
    /**
     * Created once per SdkConfig, so getExceptionHandler and getErrorLogger always hand back this
     * same object.
     */
    private final PilgrimExceptionHandler exceptionHandler = new PilgrimExceptionHandler();

    public SdkConfig(PilgrimNotificationHandler notificationHandler) {
        this.notificationHandler = notificationHandler;
    }

    public PilgrimNotificationHandler notificationHandler() {
        return notificationHandler;
    }

    public PilgrimNotificationHandler getNotificationHandler() {
        return notificationHandler;
    }

    public PilgrimExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public PilgrimExceptionHandler getErrorLogger() {
        return exceptionHandler;
    }
}
