package messaging

interface StreamHandler {
    fun onListen(objectName: Any?, eventSink: EventSink?)

    fun onCancel(objectName: Any?)
}
