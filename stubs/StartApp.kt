// STAND-IN host: Robolectric plays the Android device here. This launcher starts the stand-in
// backend, signs in with a token that it issued, starts MainActivity, and writes a PNG of the first
// screen (target/start/screen.png) and the texts it shows (target/start/screen.txt).
package com.app.bebinim.stub

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.bebinim.MainActivity
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.utils.TokenManager
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Backend setup happens before the launch, and texts are read after waitForIdle, depth-first over
 * the unmerged semantics tree, with editable field contents wrapped in brackets; the screenshot
 * draws the window's decor view into an ARGB bitmap of its own size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val backend = StandInBackend()
        RetrofitClient.baseUrl = backend.start()
        TokenManager(ApplicationProvider.getApplicationContext()).saveToken(backend.issueToken("u1"))
        val out = File("target/start").apply { mkdirs() }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.waitForIdle()
            val texts = mutableListOf<String>()
            fun collect(node: SemanticsNode) {
                node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
                node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += "[${it.text}]" }
                node.children.forEach(::collect)
            }
            collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
            File(out, "screen.txt").writeText(texts.joinToString("\n", postfix = "\n"))
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File(out, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("Texts on the first screen:\n" + texts.joinToString("\n"))
            println("Wrote ${out.absolutePath}/screen.png and screen.txt")
        }
        backend.stop()
    }
}
