/*
 * Object wrappers around the show and hide view extensions; the import aliases keep the calls from
 * resolving to these same-named members.
 */
package common.util

import android.view.View
import com.calnovo.base.presentation.extensions.hide as hideView
import com.calnovo.base.presentation.extensions.show as showView

object ViewUtils {
    fun show(view: View) = showView(view)

    fun hide(view: View) = hideView(view)
}
