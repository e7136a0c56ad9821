// Stand-in for Play services' GoogleApiAvailability (play-services-base AAR): the services count
// as available.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        // Always SUCCESS; Play services checks whether the device has them installed and current.
        return ConnectionResult.SUCCESS;
    }

    // Missing (1), out of date (2) and disabled (3) services are ones the user can fix.
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3;
    }
}
