// Stand-in for the engine that runs the app's UI side, which can't run here: its reply handle
// is the messaging reply.
package engine

typealias ReplyHandle = messaging.BinaryReply
