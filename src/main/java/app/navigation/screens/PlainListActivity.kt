package app.navigation.screens

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/**
 * A title and a list of text rows handed over in the intent; the empty text shows when there are no rows.
 */
class PlainListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val pad = (16 * resources.displayMetrics.density).toInt()
        val empty = TextView(this).apply { text = intent.getStringExtra(EXTRA_EMPTY); setPadding(pad, pad, pad, pad) }
        val list = ListView(this).apply {
            adapter = ArrayAdapter(this@PlainListActivity, android.R.layout.simple_list_item_1,
                intent.getStringArrayExtra(EXTRA_ROWS).orEmpty())
            emptyView = empty
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(this@PlainListActivity).apply {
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
    }
}
