package com.google.android.gms.location;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play services' ActivityTransitionResult, which cannot run here: the
 * transition events of one delivery, sent by ActivityRecognitionClient as an extra of the
 * registered PendingIntent's intent.
 */
public class ActivityTransitionResult implements Parcelable {
    static final String EXTRA_ACTIVITY_TRANSITION_RESULT =
            "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT";

    private final List<ActivityTransitionEvent> transitionEvents;

    public ActivityTransitionResult(List<ActivityTransitionEvent> transitionEvents) {
        this.transitionEvents = Collections.unmodifiableList(new ArrayList<>(transitionEvents));
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_ACTIVITY_TRANSITION_RESULT);
    }

    public static ActivityTransitionResult extractResult(Intent intent) {
        // Reads a Parcelable extra, whereas Play services' class keeps the result as a serialized
        // byte-array extra.
        return hasResult(intent) ? (ActivityTransitionResult) intent.getParcelableExtra(EXTRA_ACTIVITY_TRANSITION_RESULT) : null;
    }

    public List<ActivityTransitionEvent> getTransitionEvents() {
        return transitionEvents;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(transitionEvents.size());
        for (ActivityTransitionEvent event : transitionEvents) {
            dest.writeInt(event.getActivityType());
            dest.writeInt(event.getTransitionType());
            dest.writeLong(event.getElapsedRealTimeNanos());
        }
    }

    public static final Creator<ActivityTransitionResult> CREATOR = new Creator<ActivityTransitionResult>() {
        @Override
        public ActivityTransitionResult createFromParcel(Parcel source) {
            int size = source.readInt();
            List<ActivityTransitionEvent> events = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                events.add(new ActivityTransitionEvent(source.readInt(), source.readInt(), source.readLong()));
            }
            return new ActivityTransitionResult(events);
        }

        @Override
        public ActivityTransitionResult[] newArray(int size) {
            return new ActivityTransitionResult[size];
        }
    };
}
