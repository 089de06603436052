package content

import android.os.Build

import widgets.ContentEditText

import wrapper.MultiTypeDelegate

object ContentReceiver {
    /**
     * Gives the part of the payload that the view did not take, or null when it took all. Before
     * API 31 the clip's items, as text, replace the selection.
     */
    fun performReceiveContent(view: ContentEditText, payload: ContentPayload): ContentPayload? {
        if (Build.VERSION.SDK_INT >= 31) {
            val remaining = view.performReceiveContent(payload.compat.contentInfo!!)
            return remaining?.let { ContentPayload(MultiTypeDelegate(it)) }
        }
        val clip = payload.compat.clip2
        val text = StringBuilder()
        for (i in 0 until clip.itemCount) {
            text.append(clip.getItemAt(i).coerceToText(view.context))
        }
        val editable = view.text
        val start = maxOf(0, minOf(view.selectionStart, view.selectionEnd))
        val end = maxOf(0, view.selectionStart, view.selectionEnd)
        editable.replace(start, end, text)
        return null
    }
}
