package com.ixtaren.api.types;

/**
 * The result of a request whose reply carries nothing but its success.
 */
public final class Empty implements FoursquareType {
}
