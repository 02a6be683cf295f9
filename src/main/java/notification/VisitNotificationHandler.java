/*
 * Callback for a visit, given its location, log entry and server response; VisitNotificationSender
 * returns true when it goes on to send a notification.
 */
package notification;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;
import com.ixtaren.internal.network.response.BasePilgrimResponse;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.ixtaren.pilgrim.Visit;

public interface VisitNotificationHandler {

    boolean onVisit(
            Context context,
            Visit visit,
            FoursquareLocation location,
            PilgrimLogEntry logItem,
            BasePilgrimResponse response);
}
