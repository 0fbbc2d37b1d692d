/*
 * Shows one button per entry of viewTypes, in list order; each button is built with the sign-up
 * view and source screen given to the adapter.
 */
package app.authentication.view.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.authentication.signup.mapper.AUTH_VIEW_TYPE_FACEBOOK
import authentication.signup.view.SignUpView
import com.calnovo.baseapplication.common.presentation.authentication.view.custom.FacebookAuthButton

/** One button per extra sign-up option; each item view is the button itself. */
class AuthOptionsAdapter(
    private val context: Context,
    private val viewTypes: List<Int>,
    private val signUpView: SignUpView,
    private val sourceScreen: String
) : RecyclerView.Adapter<AuthOptionsAdapter.ButtonHolder>() {

    class ButtonHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = viewTypes.size

    /**
     * Positions and view types match one to one, so the list's values alone choose the buttons.
     */
    override fun getItemViewType(position: Int) = viewTypes[position]

    /**
     * Only AUTH_VIEW_TYPE_FACEBOOK is accepted, so AUTH_VIEW_TYPE_UNKNOWN values from
     * toAuthViewType must be left out of viewTypes, or this throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder = when (viewType) {
        AUTH_VIEW_TYPE_FACEBOOK -> ButtonHolder(FacebookAuthButton(context, signUpView, sourceScreen))
        else -> throw IllegalArgumentException("unknown auth option view type $viewType")
    }

    /**
     * Nothing to bind, since each button is complete when created.
     */
    override fun onBindViewHolder(holder: ButtonHolder, position: Int) = Unit

    /**
     * The first position holding the type, or -1 when it is absent.
     */
    fun getButtonPositionByType(type: Int) = viewTypes.indexOf(type)
}
