/*
 * Builds a new TrackingFragment from its companion factory each time invoke runs; MainActivity
 * keeps the single INSTANCE in a lazy holder, so the my-location page's second tab is built once.
 */
package com.ixtaren.pilgrimdemo.main;

import com.ixtaren.pilgrimdemo.main.visits.list.TrackingFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TrackingTabProvider extends Lambda<TrackingFragment> implements Function0<TrackingFragment> {
    public static final TrackingTabProvider INSTANCE;

    static {
        INSTANCE = new TrackingTabProvider();
    }

    TrackingTabProvider() {
        super(0);
    }

    @Override
    public final TrackingFragment invoke() {
        return TrackingFragment.Companion.create();
    }
}
