package com.app.bebinim

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.stub.StandInBackend
import com.app.bebinim.utils.TokenManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.StateFlow
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowLooper

/** Starts the stand-in backend for one test and points the app at it; closes the activities it launched. */
class StandInRule : ExternalResource() {
    lateinit var backend: StandInBackend
    private val launched = mutableListOf<ActivityScenario<MainActivity>>()

    override fun before() {
        backend = StandInBackend()
        RetrofitClient.baseUrl = backend.start()
    }

    override fun after() {
        launched.forEach { it.close() }
        // State that a test wrote outside a composition is applied before Robolectric resets the
        // main looper, or Compose's snapshot applier is lost for the tests after it.
        settle()
        backend.stop()
    }

    /** Signs in as a seeded user, with a token that the stand-in issued. */
    fun signIn(userId: String): String = backend.issueToken(userId).also { TokenManager(ApplicationProvider.getApplicationContext()).saveToken(it) }

    fun launch() {
        launched += ActivityScenario.launch(MainActivity::class.java)
    }
}

/**
 * Waits until the condition holds, running the main looper with its clock moving 10 ms a step, so
 * that the app's delays pass; gives up after ten seconds.
 */
fun awaitCondition(describe: () -> Any? = { null }, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out; last value: ${describe()}" }
        step()
    }
}

private fun step() {
    ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS)
    Thread.sleep(10)
}

/** Lets the app's pending work run for a while, where nothing shows when it is done. */
fun settle() = repeat(20) { step() }

/** Waits until the flow's value holds; returns that value. */
fun <T> awaitValue(flow: StateFlow<T>, predicate: (T) -> Boolean): T {
    awaitCondition({ flow.value }) { predicate(flow.value) }
    return flow.value
}

/** Waits until a node with this text shows. */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    awaitCondition({ onRoot(useUnmergedTree = true).printToString() }) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
