/*
 * Envelope of a server reply: Meta describes the status, and getResult gives the typed body,
 * bounded to FoursquareType.
 */
package com.ixtaren.api.types;

/**
 * A server reply: its meta (status code, request id and, on failure, the error) and its result.
 */
public final class ResponseV2<T extends FoursquareType> {
    private Meta meta;
    /**
     * The body typed by T, e.g. Empty when the reply carries nothing but its success.
     */
    private T result;

    public Meta getMeta() {
        return meta;
    }

    public T getResult() {
        return result;
    }

    /** The status of a reply; errorType and errorDetail are set only when it failed. */
    public static final class Meta {
        private int code;
        private String requestId;
        private String errorType;
        private String errorDetail;

        public int getCode() {
            return code;
        }

        public String getErrorDetail() {
            return errorDetail;
        }

        @Override
        public String toString() {
            // requestId and errorType have no getters, so toString is the only place they show up.
            return "Meta(code=" + code + ", requestId=" + requestId + ", errorType=" + errorType + ", errorDetail=" + errorDetail + ')';
        }
    }
}
