/*
 * Comparator that sorts activity transition events so the earliest elapsed realtime comes first.
 */
package com.ixtaren.internal.state.providers;

import com.google.android.gms.location.ActivityTransitionEvent;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.internal.Intrinsics;

/** Orders activity transition events by their elapsed realtime. */
public final class ElapsedTimeComparator<T> implements Comparator<T> {
    public ElapsedTimeComparator() {
    }

    /**
     * Casts both arguments to ActivityTransitionEvent, so any other element type throws
     * ClassCastException; the boxed nanosecond values are compared in ascending order.
     */
    @Override
    public final int compare(T first, T second) {
        ActivityTransitionEvent event = (ActivityTransitionEvent) first;
        Intrinsics.checkNotNullExpressionValue(event, "it");
        Long elapsedRealTimeNanos = event.getElapsedRealTimeNanos();
        ActivityTransitionEvent event2 = (ActivityTransitionEvent) second;
        Intrinsics.checkNotNullExpressionValue(event2, "it");
        return ComparisonsKt.compareValues(elapsedRealTimeNanos, event2.getElapsedRealTimeNanos());
    }
}
