/*
 * Turns a calendar day in a given zone into an inclusive pair of epoch-millisecond bounds.
 */
package com.ixtaren.pilgrimdemo.main.geofence2;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public final class TimeRangesKt {
	public static final Pair<Long, Long> dayBoundsMillis(LocalDate day, ZoneId zoneId) {
		Intrinsics.checkNotNullParameter(day, "<this>");
		Intrinsics.checkNotNullParameter(zoneId, "zoneId");
		long startSecs = day.atStartOfDay(zoneId).toEpochSecond();
		// Adds one day on the zoned start rather than 24 hours, so 23- or 25-hour days around a
		// clock change stay exact.
		long endSecs = day.atStartOfDay(zoneId).plusDays(1L).toEpochSecond();
		long startMillis = startSecs * 1000L;
		// Subtracting one makes the end inclusive: a day starting at 0 s gives (0, 86399999).
		long endMillis = (endSecs * 1000L) - 1L;
		return new Pair<Long, Long>(startMillis, endMillis);
	}

}
