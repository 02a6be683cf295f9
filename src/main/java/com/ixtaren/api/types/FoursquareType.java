package com.ixtaren.api.types;

/**
 * Marks the types that the server sends back as the result of a request.
 */
public interface FoursquareType {
}
