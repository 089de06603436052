/*
 * Thin calls onto ContentInfo.Builder, a platform class that exists from API 31, so callers should
 * reach these only on API 31 or later. Each setter changes the builder passed in and returns
 * nothing.
 */
package platform

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.view.ContentInfo

object ContentInfoApi31 {
    fun createBuilder(clip: ClipData, source: Int): ContentInfo.Builder {
        return ContentInfo.Builder(clip, source)
    }

    fun setExtras(builder: ContentInfo.Builder, extras: Bundle?) {
        builder.setExtras(extras)
    }

    fun setLinkUri(builder: ContentInfo.Builder, uri: Uri?) {
        builder.setLinkUri(uri)
    }

    fun setFlags(builder: ContentInfo.Builder, flags: Int) {
        builder.setFlags(flags)
    }
}
