/*
 * Lists the stop detection methods; the chosen one travels with search and visit requests.
 */
package com.ixtaren.internal.api.types;

/**
 * The ways of detecting a stop from a location stream; EMA smooths the speed with an exponential
 * moving average.
 */
public enum StopDetectionAlgorithm {
    EMA
}
