/*
 * Styles Google Maps circle and polygon options in place with colours from
 * GeofenceOverlay.Companion, in two looks: a grey outline dashed at width 5 and a teal solid
 * outline at width 10. Each public style method forwards to a private apply method that mutates
 * the options passed in and returns nothing. The style only shows if those options are later used
 * to build the shape.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;

import kotlin.collections.CollectionsKt;

public final class MapStylesKt {
	public static final void styleDashedCircle(CircleOptions options) {
		applyDashedCircle(options);
	}

	public static final void styleDashedPolygon(PolygonOptions options) {
		applyDashedPolygon(options);
	}

	public static final void styleFilledCircle(CircleOptions options) {
		applyFilledCircle(options);
	}

	public static final void styleFilledPolygon(PolygonOptions options) {
		applyFilledPolygon(options);
	}

	private static final void applyDashedCircle(CircleOptions options) {
		options.fillColor(GeofenceOverlay.Companion.getGreyFill());
		options.strokeColor(GeofenceOverlay.Companion.getGreyStroke());
		// Dash and Gap lengths are in pixels, so the outline repeats every 30 px: 20 px drawn,
		// then 10 px skipped.
		options.strokePattern(CollectionsKt.listOf(new PatternItem[]{new Dash(20.0F), new Gap(10.0F)}));
		options.strokeWidth(5.0F);
	}

	private static final void applyDashedPolygon(PolygonOptions options) {
		options.fillColor(GeofenceOverlay.Companion.getGreyFill());
		options.strokeColor(GeofenceOverlay.Companion.getGreyStroke());
		options.strokePattern(CollectionsKt.listOf(new PatternItem[]{new Dash(20.0F), new Gap(10.0F)}));
		options.strokeWidth(5.0F);
	}

	private static final void applyFilledCircle(CircleOptions options) {
		options.fillColor(GeofenceOverlay.Companion.getTealFill());
		options.strokeColor(GeofenceOverlay.Companion.getTeal());
		// No stroke pattern is set here, so the outline draws solid unless the options already
		// carried a pattern.
		options.strokeWidth(10.0F);
	}

	private static final void applyFilledPolygon(PolygonOptions options) {
		options.fillColor(GeofenceOverlay.Companion.getTealFill());
		options.strokeColor(GeofenceOverlay.Companion.getTeal());
		options.strokeWidth(10.0F);
	}
}
