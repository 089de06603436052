package content

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

/**
 * Builds content before API 31, where there is no platform ContentInfo. It keeps one value, set
 * as flags, that also stands for the source, as the API 31 builder's constructor flag does.
 */
class LegacyContentBuilder : ContentBuilder, ContentCompat {
    var clip: ClipData? = null
    var flags: Int = 0
        // setFlags is the builder's own member; the setter takes another JVM name.
        @JvmName("assignFlags") set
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

    override fun build2(): ContentPayload = ContentPayload(this)

    override val clip2: ClipData
        get() = clip!!

    override val flags2: Int
        get() = flags

    override val contentInfo: ContentInfo?
        get() = null

    override fun getSource2(): Int = flags
}
