/*
 * Static helpers over the SDK's state and its WorkManager requests. One clears the stored
 * locations through the StateStore; the other two pass straight through to AndroidCompat.
 */
package sdk.internal.core.data.store;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import com.ixtaren.internal.data.db.tables.RawLocationTable;

import sdk.location.base.android.compat.AndroidCompat;

/**
 * Helpers over the SDK's state.
 */
public final class StateUtils {
    private StateUtils() {
    }

    /** Drops the trail: the locations kept since it was last sent. */
    public static void clearTrail(StateStore store) {
        store.getTable(RawLocationTable.class).clear();
    }

    /** AndroidCompat.compatBuilder under another name. */
    public static WorkRequest.Builder applyDefaults(OneTimeWorkRequest.Builder builder) {
        return AndroidCompat.compatBuilder(builder);
    }

    /** AndroidCompat.putTimestamp$default under another name. */
    public static Data.Builder putDefaults(Data.Builder builder, long time, int mask) {
        // With mask 1 the current time goes under "timestamp" and time is ignored; with mask 0
        // time itself is put.
        return AndroidCompat.putTimestamp$default(builder, time, mask);
    }
}
