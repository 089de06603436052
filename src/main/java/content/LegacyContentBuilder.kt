/*
 * Acts as both the builder and the payload's data before API 31. The setters write this object's
 * own fields, and build wraps this same object, so a setter called after build still changes the
 * built payload.
 */
package content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

// Builds content before API 31, where there is no platform ContentInfo.
class LegacyContentBuilder : ContentBuilder, ContentCompat {
    /**
     * Must be assigned before it is read; reading it first throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var clip: ClipData
    override var source: Int = 0
    override var flags: Int = 0
        private set
    private var linkUri: Uri? = null
    private var extras: Bundle? = null

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(bundle: Bundle?) {
        extras = bundle
    }

    override fun setFlags(flags: Int) {
        this.flags = flags
    }

    override fun build(): ContentPayload = ContentPayload(this)

    override val contentInfo: ContentInfo?
        get() = null
}
