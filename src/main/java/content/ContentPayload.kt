package content

// Content on its way into a view.
class ContentPayload(val compat: ContentCompat)
