/*
 * Builds a new timeline details fragment from its companion factory, with true as the second
 * argument, each time invoke runs; MainActivity keeps the single INSTANCE in a lazy holder, so the
 * my-location page's first tab is built once.
 */
package com.ixtaren.pilgrimdemo.main;

import com.ixtaren.pilgrimdemo.main.timeline.details.TimelineDetailsFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TimelineTabProvider extends Lambda<TimelineDetailsFragment> implements Function0<TimelineDetailsFragment> {
    public static final TimelineTabProvider INSTANCE;

    static {
        INSTANCE = new TimelineTabProvider();
    }

    TimelineTabProvider() {
        super(0);
    }

    @Override
    public final TimelineDetailsFragment invoke() {
        // Null is the default value of the first argument.
        return TimelineDetailsFragment.Companion.newInstance(null, true);
    }
}
