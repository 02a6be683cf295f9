/*
 * Wraps one request's outcome; success depends on the error alone, so a failed call may still
 * carry a reply whose result getResult returns.
 */
package com.ixtaren.internal.network;

import com.ixtaren.api.types.FoursquareType;
import com.ixtaren.api.types.ResponseV2;

/**
 * The outcome of one request: the server's reply, if one was read, and the error if it failed.
 */
public final class ApiCall<T extends FoursquareType> {
    private final ResponseV2<T> response;
    private final FoursquareError error;

    public ApiCall(ResponseV2<T> response, FoursquareError error) {
        this.response = response;
        this.error = error;
    }

    /** The reply's result, or null when no reply was read. */
    public T getResult() {
        return response == null ? null : response.getResult();
    }

    public boolean isSuccessful() {
        // A success can still give a null result when the reply held none.
        return error == null;
    }

    public FoursquareError error() {
        return error;
    }

    @Override
    public String toString() {
        // Shows the error and the reply's meta, never the result.
        return "ApiCall(error=" + error + ", meta=" + (response == null ? null : response.getMeta()) + ')';
    }
}
