/*
 * Toolbar that installs itself as an activity's support action bar and then edits that bar.
 * setupWithActivity must come first: until then the stored activity is null and the other setters
 * silently do nothing. It keeps a reference to the activity once set up.
 */
package com.calnovo.common.presentation.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

class CalnovoToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {
    private var activity: AppCompatActivity? = null

    fun setupWithActivity(activity: AppCompatActivity) {
        this.activity = activity
        activity.setSupportActionBar(this)
    }

    fun setHomeAsUpEnabled(enabled: Boolean) {
        activity?.supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
    }

    fun setTitleEnabled(enabled: Boolean) {
        activity?.supportActionBar?.setDisplayShowTitleEnabled(enabled)
    }

    fun setTitleText(text: String) {
        activity?.supportActionBar?.title = text
    }
}
