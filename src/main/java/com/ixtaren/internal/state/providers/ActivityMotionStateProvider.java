/*
 * Turns Google activity updates into a delayed moving or stopped state for a motion state machine.
 * Each update stores its enter transitions as readings on a background thread and adds the current
 * activity to the services' motion readings. It then resolves a moving state, saves it in shared
 * preferences and starts a thread that applies it after a delay. The saved state is what links
 * update calls to the delayed threads: a thread applies its state only if that state is still the
 * saved one when it wakes. setStateMachine must run before any update, since updates are dropped
 * until it does.
 */
package com.ixtaren.internal.state.providers;

import android.content.Context;
import android.os.SystemClock;

import sdk.core.engine.data.db.tables.MotionReadingDao;
import sdk.core.engine.models.ActivityReading;

import com.ixtaren.internal.api.types.GoogleMotionReading;
import com.ixtaren.internal.pilgrim.PilgrimEngine.EngineRestartReason;
import com.ixtaren.internal.pilgrim.PilgrimServices;
import com.ixtaren.internal.pilgrim.SdkPreferences;
import com.ixtaren.internal.state.MotionDetectionStateMachine;
import com.ixtaren.internal.util.FsLog;
import com.ixtaren.pilgrim.LogLevel;
import com.ixtaren.pilgrim.PilgrimLogEntry;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityMotionStateProvider implements MotionStateProvider, StateProvider {
    /**
     * Preferences key for the ordinal of the last resolved MovingState; -1, the default for a
     * missing key, means none has been saved yet.
     */
    private static final String PREVIOUS_STATE_KEY = "MOTION_STATE_PROVIDER_PREVIOUS_STATE";

    private final String name;
    private final PilgrimServices services;
    private final SdkPreferences sdkPreferences;
    private MotionDetectionStateMachine stateMachine;
    /**
     * Wait before a resolved state is applied; the constructor sets it to 60 seconds, i.e. 60000
     * ms.
     */
    private long stateChangeDelayMillis;

    static {
        new Companion(null);
    }

    /**
     * Stored by ordinal (Moving = 0, Stopped = 1), so reordering or inserting constants changes
     * the meaning of values already saved.
     */
    public enum MovingState {
        Moving,
        Stopped
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /** Applies the new moving state after a delay if it is still the latest one saved. */
    public static final class StateChangeThread extends Thread {
        private final long delayMillis;
        private final MovingState newState;

        private final ActivityMotionStateProvider provider;
        private final PilgrimLogEntry logItem;
        private final EngineRestartReason needsEngineRestart;

        public StateChangeThread(ActivityMotionStateProvider activityMotionStateProvider,
                                 MovingState newState,
                                 PilgrimLogEntry logItem,
                                 EngineRestartReason needsEngineRestart,
                                 long delayMillis) {
            Intrinsics.checkNotNullParameter(activityMotionStateProvider, "provider");
            Intrinsics.checkNotNullParameter(newState, "newState");
            Intrinsics.checkNotNullParameter(logItem, "logItem");
            Intrinsics.checkNotNullParameter(needsEngineRestart, "needsEngineRestart");
            this.provider = activityMotionStateProvider;
            this.newState = newState;
            this.logItem = logItem;
            this.needsEngineRestart = needsEngineRestart;
            this.delayMillis = delayMillis;
        }

        public final MovingState getNewState() {
            return this.newState;
        }

        public final ActivityMotionStateProvider getProvider() {
            return this.provider;
        }

        @Override
        public void run() {
            // Sleeps for the delay, then checks the saved state rather than its own. Example:
            // Moving is saved at 0 s and Stopped at 30 s; the Moving thread wakes at 60 s, finds
            // Stopped and does nothing, while the Stopped thread applies STOPPED at 90 s. The
            // check compares values only, so if one state is saved again within the delay, each
            // pending thread for it applies it. Any exception, including an interrupt during
            // sleep, ends the thread silently with no change.
            try {
                Thread.sleep(this.delayMillis);
                if (this.provider.getPreviousState() == this.newState) {
                    MotionDetectionStateMachine.MotionState motionState = this.newState == MovingState.Moving
                            ? MotionDetectionStateMachine.MotionState.MOVING
                            : MotionDetectionStateMachine.MotionState.STOPPED;
                    ActivityMotionStateProvider.getStateMachine(this.provider).onMotionStateChanged(this.provider, null, this.logItem, this.needsEngineRestart, motionState);
                    String stateName = getNewState() == MovingState.Moving ? "Moving" : "Stopped";
                    ActivityMotionStateProvider.getServices(getProvider()).logger().logMessage(LogLevel.DEBUG, "ActivityMotionState provider, changed moving state to :  " + stateName);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Static accessor used by StateChangeThread; throws Kotlin's uninitialized-property exception
     * while setStateMachine has not been called.
     */
    public static final MotionDetectionStateMachine getStateMachine(ActivityMotionStateProvider provider) {
        MotionDetectionStateMachine stateMachine = provider.stateMachine;
        if (stateMachine == null) {
            Intrinsics.throwUninitializedPropertyAccessException("stateMachine");
            throw null;
        }
        return stateMachine;
    }

    public static final PilgrimServices getServices(ActivityMotionStateProvider provider) {
        return provider.services;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public ActivityMotionStateProvider(PilgrimServices pilgrimServices, SdkPreferences sdkPreferences) {
        Intrinsics.checkNotNullParameter(pilgrimServices, "services");
        Intrinsics.checkNotNullParameter(sdkPreferences, "sdkPreferences");
        this.services = pilgrimServices;
        this.sdkPreferences = sdkPreferences;
        this.stateChangeDelayMillis = TimeUnit.SECONDS.toMillis(60L);
        this.name = "ActivityMotionState";
    }

    @Override
    public void setStateMachine(MotionDetectionStateMachine motionDetectionStateMachine) {
        Intrinsics.checkNotNullParameter(motionDetectionStateMachine, "stateMachine");
        this.stateMachine = motionDetectionStateMachine;
    }

    /**
     * activityRecognitionResult may be null, but the other arguments may not. Without a state
     * machine the whole update is skipped, persistence included.
     */
    @Override
    public void handleActivityUpdate(Context context, ActivityTransitionResult activityTransitionResult, ActivityRecognitionResult activityRecognitionResult, EngineRestartReason needsEngineRestart, PilgrimLogEntry logItem) {
        Integer activityType = null;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(activityTransitionResult, "activityTransitionResult");
        Intrinsics.checkNotNullParameter(needsEngineRestart, "needsEngineRestart");
        Intrinsics.checkNotNullParameter(logItem, "logItem");
        if (this.stateMachine == null) {
            return;
        }
        // Runs before any early return below, so enter transitions are stored even when no
        // activity type or moving state results.
        persistMotionReadings(toMotionReadings(activityTransitionResult));
        DetectedActivity mostProbableActivity = activityRecognitionResult != null ? activityRecognitionResult.getMostProbableActivity() : null;
        // The recognition result's most probable activity wins; only when there is none does the
        // code fall back to the transitions.
        if ((mostProbableActivity != null ? Integer.valueOf(mostProbableActivity.getType()) : null) == null) {
            List<ActivityTransitionEvent> transitionEvents = activityTransitionResult.getTransitionEvents();
            Intrinsics.checkNotNullExpressionValue(transitionEvents, "activityTransitionResult.transitionEvents");
            // Sorted by elapsed realtime, ascending, so scanning from the end finds the most
            // recent enter event whatever the delivery order.
            List<ActivityTransitionEvent> sortedEvents = CollectionsKt.sortedWith(transitionEvents, new ElapsedTimeComparator<>());
            // Latest ENTER transition (type 0), searched from the end
            ActivityTransitionEvent activityTransitionEvent = null;
            ListIterator<ActivityTransitionEvent> listIterator = sortedEvents.listIterator(sortedEvents.size());
            while (listIterator.hasPrevious()) {
                ActivityTransitionEvent candidate = listIterator.previous();
                Intrinsics.checkNotNullExpressionValue(candidate, "it");
                if (candidate.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                    activityTransitionEvent = candidate;
                    break;
                }
            }
            if (activityTransitionEvent != null) {
                activityType = activityTransitionEvent.getActivityType();
            }
        } else {
            activityType = mostProbableActivity.getType();
        }
        if (activityType == null) {
            this.services.logger().logMessage(LogLevel.DEBUG, "Activity transition wasn't somehow empty and didn't contain a transition type.\nIgnoring!");
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Stamped with the wall-clock time of handling, not the event's own time.
        GoogleMotionReading motionReading = GoogleMotionReading.Companion.create(currentTimeMillis, activityType);
        this.services.motionReadings().add(motionReading);
        getServices(this).logger().logMessage(LogLevel.DEBUG, "Detected current activity " + motionReading + " ");
        FsLog.d("ReceiverPilgrimActivityRecognitionFire", "Detected current activity " + mostProbableActivity);
        // The moving state comes from the transitions alone, even when the activity type above
        // came from the recognition result, so an update with no enter event ends here.
        MovingState movingState = resolveMovingState(activityTransitionResult);
        if (movingState == null) {
            this.services.logger().logMessage(LogLevel.DEBUG, "ActivityMotionState provider triggered an event but wasn't one we cared about. Ignoring.");
            return;
        }
        // Saved before the thread starts so that this thread, and any older pending one, compares
        // against this newest state.
        savePreviousState(movingState);
        scheduleStateChange(movingState, logItem, needsEngineRestart);
    }

    @Override
    public void clear() {
    }


    public final MovingState getPreviousState() {
        // Any value other than -1 is used directly as an index into values().
        int ordinal = this.sdkPreferences.getPreferences().getInt(PREVIOUS_STATE_KEY, -1);
        if (ordinal != -1) {
            return MovingState.values()[ordinal];
        }
        return null;
    }

    /**
     * A null state leaves the stored value as it is. apply() writes to disk asynchronously but
     * updates the in-memory preferences at once, so a later getPreviousState sees the new value.
     */
    public final void savePreviousState(MovingState movingState) {
        if (movingState != null) {
            this.sdkPreferences.getPreferences().edit().putInt(PREVIOUS_STATE_KEY, movingState.ordinal()).apply();
        }
    }

    /**
     * Uses the last enter event in delivery order, unlike handleActivityUpdate, which sorts first.
     * No enter event, UNKNOWN or TILTING give null; STILL gives Stopped, and any other type gives
     * Moving.
     */
    private final MovingState resolveMovingState(ActivityTransitionResult activityTransitionResult) {

        ActivityTransitionEvent enterEvent;
        List<ActivityTransitionEvent> transitionEvents = activityTransitionResult.getTransitionEvents();
        Intrinsics.checkNotNullExpressionValue(transitionEvents, "activityTransitionResult.transitionEvents");
        ListIterator<ActivityTransitionEvent> listIterator = transitionEvents.listIterator(transitionEvents.size());
        while (true) {
            if (!listIterator.hasPrevious()) {
                enterEvent = null;
                break;
            }
            ActivityTransitionEvent activityTransitionEvent = listIterator.previous();
            Intrinsics.checkNotNullExpressionValue(activityTransitionEvent, "it");
            if (activityTransitionEvent.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                enterEvent = activityTransitionEvent;
                break;
            }
        }
        Integer activityType = enterEvent != null ? Integer.valueOf(enterEvent.getActivityType()) : null;

        if (activityType == null) {
            return null;
        }
        // DetectedActivity types: 3 = STILL, 4 = UNKNOWN, 5 = TILTING
        if (activityType == DetectedActivity.UNKNOWN) {
            return null;
        }
        if (activityType == DetectedActivity.TILTING) {
            return null;
        }

        return activityType == DetectedActivity.STILL ? MovingState.Stopped : MovingState.Moving;

    }

    /**
     * Starts one new thread per resolved update; earlier threads are not cancelled but go idle
     * through the saved-state check in run.
     */
    private final void scheduleStateChange(MovingState movingState, PilgrimLogEntry logItem, EngineRestartReason needsEngineRestart) {
        new StateChangeThread(this, movingState, logItem, needsEngineRestart, this.stateChangeDelayMillis).start();
    }

    /**
     * The database insert runs on a new thread rather than the caller's; an empty list starts no
     * thread.
     */
    private final void persistMotionReadings(List<ActivityReading> readings) {
        if (!readings.isEmpty()) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    getServices(ActivityMotionStateProvider.this).database().getTable(MotionReadingDao.class).insert(readings);
                }
            }).start();
        }
    }

    /**
     * Builds one reading per enter transition, named by its motion type and timed on the wall
     * clock.
     */
    private final List<ActivityReading> toMotionReadings(ActivityTransitionResult activityTransitionResult) {
        List<ActivityTransitionEvent> transitionEvents = activityTransitionResult.getTransitionEvents();
        Intrinsics.checkNotNullExpressionValue(transitionEvents, "activityTransitionResult.transitionEvents");
        ArrayList<ActivityTransitionEvent> enterEvents = new ArrayList<>();
        for (ActivityTransitionEvent next : transitionEvents) {
            Intrinsics.checkNotNullExpressionValue(next, "it");
            if (next.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                enterEvents.add(next);
            }
        }

        // For a list, collectionSizeOrDefault returns its size, so the capacity equals the number
        // of enter events.
        ArrayList<ActivityReading> readings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(enterEvents, 10));
        for (ActivityTransitionEvent activityTransitionEvent : enterEvents) {
            Intrinsics.checkNotNullExpressionValue(activityTransitionEvent, "it");
            String name = GoogleMotionReading.MotionType.Companion.fromActivityType(activityTransitionEvent.getActivityType()).name();
            // Converts the event's monotonic timestamp to wall time through its age. With the
            // event at 1,000,000 ms of elapsed time and now at 1,030,000 ms, the age is 30,000 ms,
            // it is logged as 30 secs, and the reading is timed 30 s before now.
            long ageMillis = SystemClock.elapsedRealtime() - TimeUnit.NANOSECONDS.toMillis(activityTransitionEvent.getElapsedRealTimeNanos());
            getServices(this).logger().logMessage(LogLevel.DEBUG, "Transition Activity event: " + name + " \nDelay: " + TimeUnit.MILLISECONDS.toSeconds(ageMillis) + " secs");
            readings.add(new ActivityReading(System.currentTimeMillis() - ageMillis, name));
        }
        return readings;
    }
}
