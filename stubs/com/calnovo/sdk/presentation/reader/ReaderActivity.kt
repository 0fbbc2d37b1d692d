// Stands in for the reader SDK's reader screen: it renders nothing, reports the open to the configured trackers and exits through the exit callback.
package com.calnovo.sdk.presentation.reader

import android.app.Activity
import android.os.Bundle
import com.calnovo.sdk.CalnovoPro

class ReaderActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val articleId = intent.getIntExtra(EXTRA_ARTICLE_ID, -1)
        CalnovoPro.sdk().track(
            if (articleId < 0) "reader_open_issue" else "reader_open_article",
            mapOf("issue_id" to intent.getIntExtra(EXTRA_ISSUE_ID, 0).toString(), "article_id" to articleId.takeIf { it >= 0 }?.toString())
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        CalnovoPro.sdk().configuration.exitCallback?.invoke() ?: super.onBackPressed()
    }

    companion object {
        const val EXTRA_ISSUE_ID = "issue_id"
        const val EXTRA_ARTICLE_ID = "article_id"
    }
}
