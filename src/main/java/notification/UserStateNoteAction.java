/*
 * Kotlin no-argument function object that appends the user's last known state as a note on a log
 * entry; VisitNotificationSender creates one and invokes it at once when a state is known.
 */
package notification;

import com.ixtaren.internal.pilgrim.LastKnownUserState;
import com.ixtaren.pilgrim.PilgrimLogEntry;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Adds the last known user state to a log entry.
 */
public final class UserStateNoteAction extends Lambda<Unit> implements Function0<Unit> {
    final PilgrimLogEntry logEntry;
    final LastKnownUserState userState;

    public UserStateNoteAction(PilgrimLogEntry logEntry, LastKnownUserState userState) {
        super(0);
        this.logEntry = logEntry;
        this.userState = userState;
    }

    @Override
    public Unit invoke() {
        logEntry.addNote("  user state -> " + userState.getState());
        return Unit.INSTANCE;
    }
}
