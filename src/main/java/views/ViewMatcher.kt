/*
 * Declares one check of whether a possibly null view matches.
 */
package views

import android.view.View

interface ViewMatcher {
    fun matchesViewType(view: View?): Boolean
}
