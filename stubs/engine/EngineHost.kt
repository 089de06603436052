// Stand-in for the engine that runs the app's UI side, which can't run here: the host that
// takes decoded calls is the messaging call handler.
package engine

typealias EngineHost = messaging.MethodCallHandler
