/*
 * Base for fragments that own a presenter. It keeps the host as a snackbar listener, shows
 * snackbars only while that listener is set, and inflates or reuses an empty-state error view.
 * onAttach stores the host when it implements MainCoordinatorLayoutListener, onDetach clears it
 * and dismisses any visible snackbar, and onDestroy forwards to the presenter. The error view
 * comes from a ViewStub the first time; after that the same view is shown and refilled for each
 * new error.
 */
package app.ui.base.fragment

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewStub
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.audiencemedia.app489.R
import com.google.android.material.snackbar.Snackbar
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.common.presentation.view.MainCoordinatorLayoutListener

import app.ui.di.component.ApplicationComponent
import com.calnovo.base.presentation.mvp.presenter.BasePresenter2
import common.util.SnackbarFactory
import common.util.ViewUtils

abstract class BaseFragment<P : BasePresenter2> : Fragment() {
    protected var snackbar: Snackbar? = null

    /**
     * Below Android M this deprecated overload passes the activity on as the context; from M on it
     * only calls super.
     */
    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity)
        }
    }

    /**
     * Calls onAttachToContext on every API level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachToContext(context)
    }

    /**
     * Keeps the host as the snackbar listener when it implements [MainCoordinatorLayoutListener].
     */
    protected open fun onAttachToContext(context: Context) {
        if (context is MainCoordinatorLayoutListener) {
            mainCoordinatorLayoutListener = context
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is told after the fragment's own onDestroy. Subclasses supply it through
        // the abstract presenter property.
        presenter.onDestroy()
    }

    override fun onDetach() {
        // Clearing the listener first makes later showSnackbar calls do nothing until the next
        // attach.
        mainCoordinatorLayoutListener = null
        clearSnackBar()
        super.onDetach()
    }

    abstract val presenter: P

    /**
     * Needs an attached activity, since a null application cannot be cast to CalnovoApplication.
     */
    protected fun applicationComponent(): ApplicationComponent =
            (activity?.application as CalnovoApplication).applicationComponent

    /**
     * JvmOverloads gives Java callers overloads for the trailing default parameters.
     */
    @JvmOverloads
    protected fun showSnackbar(message: String,
                               actionText: String? = null,
                               actionClickListener: View.OnClickListener? = null,
                               duration: Int? = null) {
        createSnackbar(message, actionText, actionClickListener, duration)
    }

    protected fun clearSnackBar() {
        // A null snackbar is skipped, and dismiss() runs only while it is shown.
        if (snackbar?.isShown == true)
            snackbar?.dismiss()
    }

    /**
     * hideErrorView runs first. inflate is used only while the stub still has a parent, because
     * inflating removes the stub; later calls reuse the stored errorView.
     */
    private fun showErrorViewWith(titleResId: Int,
                                  descriptionResId: Int?,
                                  imageResId: Int,
                                  buttonActionListener: View.OnClickListener,
                                  viewStub: ViewStub?) {
        hideErrorView()
        if (viewStub != null && viewStub.parent != null) {
            errorView = viewStub.inflate()
        } else {
            errorView?.let { ViewUtils.show(it) }
        }
        errorView?.run {
            // Each lookup is null-safe, so a layout missing one of these ids just skips that part.
            findViewById<Button>(R.id.empty_state_view_cta_b)?.setOnClickListener(buttonActionListener)
            findViewById<ImageView>(R.id.empty_state_view_image_iv)?.setImageResource(imageResId)
            findViewById<TextView>(R.id.empty_state_view_title_tv)?.setText(titleResId)
            // With no description, the message view is hidden instead of keeping older text; a
            // description shows it again.
            descriptionResId?.let {
                findViewById<TextView>(R.id.empty_state_view_message_tv)?.let { view -> ViewUtils.show(view) }
                findViewById<TextView>(R.id.empty_state_view_message_tv)?.setText(it)
            } ?: run {
                findViewById<TextView>(R.id.empty_state_view_message_tv)?.let {
                    ViewUtils.hide(it)
                }
            }
        }
    }

    /**
     * The generic error passes no description, so the message view is hidden.
     */
    protected fun showUnexpectedErrorView(errorView: ViewStub?, onClickListener: View.OnClickListener) =
            showErrorViewWith(R.string.generic_error_title,
                    null,
                    R.drawable.empty_state_error_generic,
                    onClickListener,
                    errorView)

    protected fun showNetworkErrorView(errorView: ViewStub?, onClickListener: View.OnClickListener) =
            showErrorViewWith(R.string.generic_network_error_title,
                    R.string.generic_network_error_message,
                    R.drawable.empty_state_no_connection,
                    onClickListener,
                    errorView)

    private var errorView: View? = null

    private var mainCoordinatorLayoutListener: MainCoordinatorLayoutListener? = null

    private fun createSnackbar(message: String, actionText: String? = null, actionClickListener: View.OnClickListener? = null, duration: Int? = null) {
        mainCoordinatorLayoutListener?.let {
            // Only built while a listener is attached, and the new snackbar replaces the stored
            // reference.
            snackbar = SnackbarFactory.makeSnackbar(this, message, Snackbar.LENGTH_LONG, duration, actionText, actionClickListener)
            createSnackbar()
        }
    }

    /**
     * Shows only if the listener is still set.
     */
    private fun createSnackbar() {
        mainCoordinatorLayoutListener?.let {
            snackbar?.show()
        }
    }

    /**
     * Hides the view but keeps it, so the next showErrorViewWith shows it again instead of
     * inflating.
     */
    protected fun hideErrorView() {
        errorView?.let { ViewUtils.hide(it) }
    }
}
