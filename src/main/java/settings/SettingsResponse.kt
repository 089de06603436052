/*
 * The tests show a response whose states are null answered as false.
 */
package settings

// The answer of a location settings check.
class SettingsResponse(val response: Response) {
    class Response(val states: States?)

    class States(val gpsUsable: Boolean, val passiveUsable: Boolean)
}
