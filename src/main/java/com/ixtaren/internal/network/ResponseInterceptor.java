/*
 * Fans each successful reply out to listeners; ApiExecutor calls intercept on the request's thread
 * before handing back the call.
 */
package com.ixtaren.internal.network;

import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands every successful reply to the registered listeners, in the order they were registered.
 */
public final class ResponseInterceptor {
    /**
     * Copy-on-write lets listeners register while another thread iterates; each pass sees the list
     * as it was when it began.
     */
    private final List<ResponseListener> listeners = new CopyOnWriteArrayList<>();

    public void register(ResponseListener listener) {
        listeners.add(listener);
    }

    /**
     * A listener that throws stops the loop, and the exception reaches the caller.
     */
    public <T extends FoursquareType> void intercept(ResponseV2<T> response) {
        for (ResponseListener listener : listeners) {
            listener.onResponse(response);
        }
    }

    /** Sees each successful reply. */
    public interface ResponseListener {
        <T extends FoursquareType> void onResponse(ResponseV2<T> response);
    }
}
