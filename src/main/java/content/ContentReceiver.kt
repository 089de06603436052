/*
 * Delivers a content payload into a ContentEditText. From API 31 it goes through the view's own
 * performReceiveContent and wraps whatever comes back as a new payload. Before API 31 it writes
 * the clip straight into the text with insertText, which ContentEditText.onReceiveContent also
 * uses for keyboard content.
 */
package content

import android.content.ClipData
import android.os.Build
import android.widget.EditText

import widgets.ContentEditText

import wrapper.MultiTypeDelegate

object ContentReceiver {
    /**
     * Gives the part of the payload that the view did not take, or null when it took all. Before
     * API 31 the clip's items replace the selection.
     */
    fun performReceiveContent(view: ContentEditText, payload: ContentPayload): ContentPayload? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val remaining = view.performReceiveContent(payload.compat.contentInfo!!)
            return remaining?.let { ContentPayload(MultiTypeDelegate(it)) }
        }
        insertText(view, payload.compat.clip)
        return null
    }

    // The clip's items replace the view's selection: a content item by its uri, others as text.
    fun insertText(view: EditText, clip: ClipData) {
        val text = StringBuilder()
        for (i in 0 until clip.itemCount) {
            val item = clip.getItemAt(i)
            text.append(item.uri ?: item.coerceToText(view.context))
        }
        // The selection ends may come in either order, or be -1 when there is no selection. Start
        // 5 and end 2 give the range 2..5, while -1 and -1 give 0..0, an insert at the start.
        val start = maxOf(0, minOf(view.selectionStart, view.selectionEnd))
        val end = maxOf(0, view.selectionStart, view.selectionEnd)
        view.text.replace(start, end, text)
    }
}
