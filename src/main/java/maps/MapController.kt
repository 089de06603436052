package maps

import messaging.MethodChannel

// A map on the UI side, reached through its channel.
class MapController(val channel: MethodChannel)
