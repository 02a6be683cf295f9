/*
 * Source of the current LatLng, called as a Kotlin suspend function.
 */
package com.ixtaren.placepicker;

import kotlin.coroutines.Continuation;

public interface LocationProvider {
    Object getLocation(Continuation<? super LatLng> continuation);
}
