package sdk.internal.core.data.store;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import com.ixtaren.internal.data.db.tables.RawLocationTable;

import sdk.location.base.android.compat.ManifestCompat;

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

    /** ManifestCompat.compatBuilder under another name. */
    public static WorkRequest.Builder applyDefaults(OneTimeWorkRequest.Builder builder) {
        return ManifestCompat.compatBuilder(builder);
    }

    /** ManifestCompat.putTimestamp$default under another name. */
    public static Data.Builder putDefaults(Data.Builder builder, long time, int mask) {
        return ManifestCompat.putTimestamp$default(builder, time, mask);
    }
}
