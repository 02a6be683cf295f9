package com.ixtaren.pilgrimdemo.main.geofence2;

import kotlin.i0.d.q;

import org.threeten.bp.e_2;

public final class TimeRangesKt {
	/**
	 * Returns the given day's bounds as epoch milliseconds, both ends inclusive, measured in
	 * zoneId rather than UTC.
	 */
	public static final kotlin.p<Long, Long> dayBoundsMillis(e_2 $this$dayBoundsMillis, org.threeten.bp.o zoneId) {
		q.e($this$dayBoundsMillis, "<this>");
		q.e(zoneId, "zoneId");
		long startSecs = $this$dayBoundsMillis.z(zoneId).q();
		long endSecs = $this$dayBoundsMillis.z(zoneId).J(1L).q();
		long startMillis = startSecs * (long)1000;
		// Subtracting 1 ms makes the end inclusive, so two adjacent days never share a
		// millisecond. For example, seconds 0 and 86400 give (0, 86399999).
		long endMillis = (endSecs * (long) 1000) - 1L;
		return new kotlin.p<Long, Long>(startMillis, endMillis);
	}

}
