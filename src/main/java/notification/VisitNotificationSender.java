/*
 * Decides whether a visit should produce a notification, adds the visit's details to the log
 * entry, and hands the visit to the notification handler. The local decision from
 * NotificationConfigStore is combined with the server response to pick one of three reasons to
 * send. Exceptions from the handler are reported and logged, and the result stays true.
 */
package notification;

import android.content.Context;

import app.logging.Logger;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.api.types.Venue;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.internal.pilgrim.LastKnownUserState;
import com.ixtaren.internal.pilgrim.UserStateProvider;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimErrorReporter;
import com.ixtaren.pilgrim.PilgrimExceptionHandler;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.ixtaren.pilgrim.PilgrimNotificationHandler;
import com.ixtaren.pilgrim.PilgrimSdkVisitNotification;
import com.ixtaren.pilgrim.Visit;

public final class VisitNotificationSender implements VisitNotificationHandler {
    /**
     * Optional; every use is null-checked, unlike the other collaborators.
     */
    private final Logger logger;
    private final NotificationConfigStore notificationConfigStore;
    private final PilgrimErrorReporter errorReporter;
    private final PilgrimNotificationHandler notificationHandler;
    private final PilgrimExceptionHandler exceptionHandler;

    public VisitNotificationSender(
            Logger logger,
            NotificationConfigStore notificationConfigStore,
            PilgrimErrorReporter errorReporter,
            PilgrimNotificationHandler notificationHandler,
            PilgrimExceptionHandler exceptionHandler) {
        this.logger = logger;
        this.notificationConfigStore = notificationConfigStore;
        this.errorReporter = errorReporter;
        this.notificationHandler = notificationHandler;
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public boolean onVisit(
            Context context,
            Visit visit,
            FoursquareLocation location,
            PilgrimLogEntry logItem,
            BasePilgrimResponse response) {
        boolean shouldNotify = notificationConfigStore.shouldNotify(visit);
        // With a response present the local decision alone is not enough: a visit still in
        // progress with shouldNotify true but no matched trigger returns false.
        boolean failedToSendToSearch = response == null && shouldNotify;
        boolean matchedTrigger = response != null && response.hasMatchedTrigger();
        // An exit after an arrival notification counts even when the response has no matched
        // trigger.
        boolean endedDwellNotification = shouldNotify
                && visit.hasDeparted()
                && visit.getSentArrivalTrigger$pilgrimsdk_library_release();

        if (!failedToSendToSearch
                && !matchedTrigger
                && !endedDwellNotification) {
            if (logger != null) {
                logger.logPlain(LogLevel.INFO, "Attempting to send a notification but no triggers matched.");
            }
            return false;
        }
        if (logger != null) {
            logger.logPlain(LogLevel.INFO, "Sending a notification. Exit: " + visit.hasDeparted());
        }

        // Venue name and id are logged only when the visit has a venue.
        Venue venue = visit.getVenue();
        if (venue != null) {
            logItem.addNote("  venue -> " + venue.getName());
            logItem.addNote("  venues id -> " + venue.getId());
        }
        logItem.addNote("  confidence -> " + visit.getConfidence());
        logItem.addNote("  region type -> " + visit.getType());
        logItem.addNote("  is exit -> " + visit.hasDeparted());
        // User state is added to the log only when one is known.
        LastKnownUserState state = UserStateProvider.getLastKnownState(context);
        if (state != null) {
            new UserStateNoteAction(logItem, state).invoke();
        }

        try {
            notificationHandler.handleVisit(
                    context, new PilgrimSdkVisitNotification(visit, location));
        } catch (Exception e) {
            errorReporter.reportException(e);
            exceptionHandler.logException(e);
            if (logger != null) {
                logger.log(LogLevel.ERROR, "There was an exception while handling a notification", e);
            }
        }

        return true;
    }
}
