package sdk.internal.core.data.store;

/**
 * Where the SDK keeps its state: tables by their class.
 */
public interface StateStore {
    <T> T getTable(Class<T> type);
}
