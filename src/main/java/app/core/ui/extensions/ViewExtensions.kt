/*
 * Small view helpers: visibility shortcuts, a touch-blocking progress overlay added to and removed
 * from the activity's content view, a snackbar factory, and a way to make a phrase in a TextView
 * clickable. showProgress and hideProgress share nothing but the progress_overlay id, which each
 * uses to find the overlay.
 */
package app.core.ui.extensions

import android.app.Activity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.audiencemedia.app489.R
import com.calnovo.base.presentation.extensions.showSnackbar
import com.google.android.material.snackbar.Snackbar

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

/**
 * True only for VISIBLE; INVISIBLE and GONE both read false.
 */
val View.isVisible: Boolean
    get() = visibility == View.VISIBLE

/**
 * Covers the activity's content with a progress overlay that swallows touches.
 */
fun showProgress(activity: AppCompatActivity) {
    val content = activity.findViewById<ViewGroup>(android.R.id.content)
    // At most one overlay exists: a second call while one is shown does nothing, and a single
    // hideProgress removes it however many calls came before.
    if (content.findViewById<View>(R.id.progress_overlay) != null) return
    FrameLayout(activity).apply {
        id = R.id.progress_overlay
        // Being clickable makes the overlay consume taps, so the views beneath cannot be used.
        isClickable = true
        addView(ProgressBar(activity), FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Added last and at full size, so it draws above the existing content.
        content.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}

fun hideProgress(activity: AppCompatActivity) {
    activity.findViewById<ViewGroup>(android.R.id.content).run {
        // Without an overlay there is nothing to remove.
        findViewById<View>(R.id.progress_overlay)?.let { removeView(it) }
    }
}

fun createSnackbar(activity: Activity, message: String, duration: Int, maxLines: Int): Snackbar? =
    activity.showSnackbar(message, duration, maxLines)

/**
 * Makes [phrase] within the view's current text clickable; other links already set are kept.
 */
fun setClickableLink(textView: TextView, phrase: String, action: () -> Unit) {
    val text = textView.text
    // Only the first, case-sensitive occurrence becomes a link, and an absent phrase leaves the
    // view untouched.
    val start = text.indexOf(phrase)
    if (start < 0) return
    // Reusing an existing SpannableString keeps the spans set by earlier calls.
    val spannable = text as? SpannableString ?: SpannableString(text)
    spannable.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) = action()
    }, start, start + phrase.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    textView.text = spannable
    // Without LinkMovementMethod the span would be drawn, but taps would not reach it.
    textView.movementMethod = LinkMovementMethod.getInstance()
}
