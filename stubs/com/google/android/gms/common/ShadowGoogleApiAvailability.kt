// Stand-in for Google Play services on the device (a shadow listed in robolectric.properties).
package com.google.android.gms.common

import android.content.Context
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleApiAvailability::class)
class ShadowGoogleApiAvailability {
    /**
     * Always returns SUCCESS and ignores the context, whereas the real class checks Play services
     * on the device.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context) = ConnectionResult.SUCCESS
}
