package com.ixtaren.internal.api.types;

/**
 * A piece of the path the user took, sent to the server with a visit.
 */
public final class Trail {
}
