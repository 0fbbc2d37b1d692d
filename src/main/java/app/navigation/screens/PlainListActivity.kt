/*
 * Builds the list screens opened by AppNavigatorImpl entirely in code, with no layout file: a
 * title, an empty-state text and a ListView stacked in a vertical LinearLayout. All content
 * arrives as intent extras. Only the newsstand variant writes anything back, the chosen id, to the
 * session.
 */
package app.navigation.screens

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication

/**
 * A title and a list of text rows handed over in the intent; the empty text shows when there are no rows.
 * With EXTRA_NEWSSTAND_IDS (one per row) the rows are newsstands: the current one is marked, and choosing one
 * makes it the session's newsstand and closes the screen.
 */
class PlainListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // 16 dp converted to pixels, e.g. density 2.0 gives 32 px; it is used for every padding.
        val pad = (16 * resources.displayMetrics.density).toInt()
        val empty = TextView(this).apply { text = intent.getStringExtra(EXTRA_EMPTY); setPadding(pad, pad, pad, pad) }
        val newsstandIds = intent.getIntArrayExtra(EXTRA_NEWSSTAND_IDS)
        val list = ListView(this).apply {
            adapter = ArrayAdapter(this@PlainListActivity, if (newsstandIds == null) android.R.layout.simple_list_item_1
                else android.R.layout.simple_list_item_single_choice, intent.getStringArrayExtra(EXTRA_ROWS).orEmpty())
            // The ListView switches this view between visible and gone depending on whether the
            // adapter is empty, which is why the view is also added to the layout.
            emptyView = empty
        }
        newsstandIds?.let { ids ->
            val session = (application as CalnovoApplication).applicationComponent.userManagerRepository()
            list.choiceMode = ListView.CHOICE_MODE_SINGLE
            // Marks the session's current newsstand; indexOf returns -1 when that id is not among
            // the ids.
            list.setItemChecked(ids.indexOf(session.getNewsstandId()), true)
            list.setOnItemClickListener { _, _, position, _ ->
                session.setNewsstandId(ids[position])
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(this@PlainListActivity).apply {
                // This is the activity title set above from EXTRA_TITLE, since a TextView has no
                // title of its own.
                text = title
                textSize = 20f
                setPadding(pad, pad, pad, pad)
            })
            addView(empty)
            addView(list)
        })
    }

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_ROWS = "EXTRA_ROWS"
        const val EXTRA_EMPTY = "EXTRA_EMPTY"
        const val EXTRA_NEWSSTAND_IDS = "EXTRA_NEWSSTAND_IDS"
    }
}
