/*
 * Lists the failure kinds that ApiExecutor maps from HTTP status codes and exceptions.
 */
package com.ixtaren.internal.network;

/**
 * Why a request failed: the server could not be reached, refused the consumer, refused the
 * request, or failed itself (or sent a reply that could not be read).
 */
public enum FoursquareError {
    NETWORK_UNAVAILABLE,
    NOT_AUTHORIZED,
    BAD_REQUEST,
    SERVER_ERROR
}
