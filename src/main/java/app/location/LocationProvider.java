/*
 * Contract for getting the current location and for checking whether location services or the
 * network provider are off.
 */
package app.location;

import android.content.Context;

import com.ixtaren.api.FoursquareLocation;

public interface LocationProvider {
    public FoursquareLocation getCurrentLocation(Context context);

    public boolean isNetworkProviderOff(Context context);

    public boolean areLocationServicesOff(Context context);
}
