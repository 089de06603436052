package messaging

// One call sent on a channel: the method's name and its arguments.
class MethodCall(val method: String?, val arguments: Any?)
