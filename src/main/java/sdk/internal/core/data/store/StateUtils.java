package sdk.internal.core.data.store;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;

import com.ixtaren.internal.data.db.tables.RawLocationTable;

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

    public static WorkRequest.Builder applyDefaults(OneTimeWorkRequest.Builder builder) {
        throw new UnsupportedOperationException("issue 7");
    }

    public static Data.Builder putDefaults(Data.Builder builder, long time, int mask) {
        throw new UnsupportedOperationException("issue 7");
    }
}
