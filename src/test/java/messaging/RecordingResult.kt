/*
 * Records the kind of each answer in replies, so a test can assert that exactly one came back.
 */
package messaging

// Plays the UI side's end of a call: keeps the reply that comes back.
class RecordingResult : MethodResult {
    val replies = mutableListOf<String>()
    var value: Any? = null

    override fun success(result: Any?) {
        value = result
        replies.add("success")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        // An error's value reads "code: message", for example "locationServicesDisabled: "
        // followed by its description.
        value = "$errorCode: $errorMessage"
        replies.add("error")
    }

    /**
     * Leaves value as it was.
     */
    override fun notImplemented() {
        replies.add("notImplemented")
    }
}
