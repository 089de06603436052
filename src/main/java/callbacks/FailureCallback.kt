/*
 * Receives a failure's exception, which may be null, or a new location result.
 */
package callbacks

import location.LocationResult

interface FailureCallback {
    fun onFailure(e: Exception?)

    fun onLocationChanged(locationResult: LocationResult)
}
