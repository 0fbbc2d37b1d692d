/*
 * Runs one app start on the JVM from system properties, as a test with no assertions. Control runs
 * one way: an optional sign-in is stored in the app's user manager before any activity exists.
 * Then the intent is built, the activity is set up and the main looper is idled. The same decor
 * view is walked by printTexts and then drawn for the screenshot.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.stubs.account.AccountServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import android.os.Looper

/**
 * The app's start in the Robolectric host (see README): launches the launcher activity, or -Dactivity=<class> with
 * -Dextras=KEY=VALUE,... (true/false and numbers are typed), optionally signed in with -Duser=email:password; prints
 * the texts on screen and writes a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as CalnovoApplication
        // Limit 2 lets the password hold colons, so a:b:c signs in a with password b:c. A value
        // without a colon throws at the destructuring, and a refused sign-in fails the test before
        // any activity starts.
        System.getProperty("user")?.takeIf { it.isNotEmpty() }?.split(":", limit = 2)?.let { (email, password) ->
            AccountServer.signIn(email, password).also { app.applicationComponent.userManagerRepository().signIn(it.id, it.email) }
        }
        val intent = System.getProperty("activity")?.takeIf { it.isNotEmpty() }
            ?.let { Intent(app, Class.forName(it)) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // Pairs without = are dropped, and a value may itself contain =. Values are typed by their
        // text: flag=true gives a Boolean, n=3 an Int, and 3.5 or a number past Int range a
        // String.
        System.getProperty("extras")?.split(",")?.filter { it.contains("=") }?.forEach {
            val (key, value) = it.split("=", limit = 2)
            when {
                value == "true" || value == "false" -> intent.putExtra(key, value.toBoolean())
                value.toIntOrNull() != null -> intent.putExtra(key, value.toInt())
                else -> intent.putExtra(key, value)
            }
        }
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Runs main-thread posts left over from setup, such as a CalnovoLibrary download
        // completion, before the texts are read.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName}")
        printTexts(root)
        // Measuring and laying out at a fixed 1080 by 1920 makes the drawn tree fill the bitmap
        // exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: target/screen.png")
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. Texts print depth-first in child order,
     * and blank texts are skipped.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
