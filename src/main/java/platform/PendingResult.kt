package platform

import messaging.MethodResult

// The reply that a location-services check answers once its task completes.
class PendingResult(val result: MethodResult)
