/*
 * Names the location errors, each with a description for the user. The tests show the constant's
 * name sent as the channel error code, with its description as the error message.
 */
package geo

enum class ErrorCode {
    errorWhileAcquiringPosition,
    locationServicesDisabled;

    fun description(): String {
        return when (this) {
            errorWhileAcquiringPosition -> "An unexpected error occurred while trying to acquire the device's position."
            locationServicesDisabled -> "Location services are disabled. To receive location updates the location services should be enabled."
        }
    }
}
