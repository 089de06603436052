/*
 * Wraps a list of locations and treats the last entry as the newest.
 */
package location

import android.location.Location

class LocationResult(private val locations: List<Location>) {
    // The newest location, or null when there is none.
    fun getLastLocation(): Location? = locations.lastOrNull()
}
