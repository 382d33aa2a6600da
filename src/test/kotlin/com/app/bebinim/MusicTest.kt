/*
 * Robolectric tests of the music room. They cover browsing by new, all, category, search and
 * artist; walking the queue with pause and the player dialog; radio stations; the outcomes of
 * searchMusic; and how far LobbyMusicPlayer moves at each end of its queue. Before every test,
 * each media URL the backend reports is registered with ShadowMediaPlayer so that playback can
 * prepare. The UI checks poll through shows and hides because the lists fill asynchronously.
 */
package com.app.bebinim

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.app.bebinim.data.model.Music
import com.app.bebinim.ui.components.searchMusic
import com.app.bebinim.ui.screens.LobbyMusicPlayer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class MusicTest {
    @get:Rule val standIn = StandInRule()
    @get:Rule val compose = createEmptyComposeRule()

    /** Robolectric's MediaPlayer plays what is registered: the stand-in's tracks and stations. */
    @Before
    fun registerMedia() = standIn.backend.mediaUrls().forEach {
        // MediaInfo takes the duration, 60000 ms, and the preparation delay, 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    /**
     * Signs in, creates a music lobby from the home card, waits for its room, then opens the given
     * tab.
     */
    private fun openMusicRoom(tab: String) {
        standIn.signIn("u1")
        standIn.launch()
        compose.onNodeWithText("🎵 موزیک").performClick()
        compose.onNodeWithText("ساخت لابی موزیک").performClick()
        compose.waitForText("کد لابی:", substring = true)
        compose.onNodeWithText(tab).performClick()
    }

    /**
     * Counts nodes whose text equals the title.
     */
    private fun count(title: String) = compose.onAllNodesWithText(title).fetchSemanticsNodes().size

    /**
     * shows waits until every title has at least one node; hides waits until none has any.
     */
    private fun shows(vararg titles: String) = awaitCondition { titles.all { count(it) > 0 } }

    private fun hides(vararg titles: String) = awaitCondition { titles.all { count(it) == 0 } }

    @Test
    fun browseNewAllCategorySearchAndArtist() {
        openMusicRoom("موزیک")
        shows("کوچه", "شب", "نسیم")
        // Each tab or category changes which titles are listed, checked by titles that must appear
        // and titles that must vanish.
        compose.onNodeWithText("همه").performClick()
        shows("دریا", "باران", "پرواز")
        compose.onNodeWithText("دسته‌ها").performClick()
        compose.waitForText("سنتی")
        compose.onNodeWithText("سنتی").performClick()
        shows("دریا", "کوچه")
        hides("باران", "نسیم")
        compose.onNode(hasSetTextAction()).performTextInput("دریا")
        // The IME action submits the typed query; typing alone does not change the checks that
        // follow.
        compose.onNode(hasSetTextAction()).performImeAction()
        shows("دریا")
        hides("کوچه", "باران")
        // Replacing the text with a query that matches nothing must show the empty-result text.
        compose.onNode(hasSetTextAction()).performTextReplacement("هیچ")
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForText("نتیجه‌ای یافت نشد")
        compose.onNodeWithText("هنرمندان").performClick()
        compose.waitForText("کاوه")
        // Picking an artist lists only that artist's tracks.
        compose.onNodeWithText("کاوه").performClick()
        shows("نسیم", "پرواز")
        hides("دریا")
    }

    @Test
    fun playWalksTheQueueAndPauses() {
        openMusicRoom("موزیک")
        shows("کوچه")
        compose.onNodeWithText("باران").performClick()
        // Tapping a track starts it, and the now-playing text reads "title - artist".
        compose.waitForText("باران - آرش")
        compose.onNodeWithContentDescription("توقف").assertExists()
        // Pausing swaps the pause icon for the play icon.
        compose.onNodeWithContentDescription("توقف").performClick()
        compose.onNodeWithContentDescription("پخش").assertExists()
        // Next moves to the following track in the listed order.
        compose.onNodeWithContentDescription("بعدی").performClick()
        compose.waitForText("پرواز - کاوه")

        // Tapping the now-playing bar opens the player dialog, where two more steps reach the last
        // track.
        compose.onNodeWithText("پرواز - کاوه").performClick()
        compose.onNode(hasText("پرواز") and hasAnyAncestor(isDialog())).assertExists()
        compose.onNodeWithContentDescription("بعدی").performClick()
        compose.onNodeWithContentDescription("بعدی").performClick()
        compose.onNode(hasText("نسیم") and hasAnyAncestor(isDialog())).assertExists()
        // At the last track next is disabled and previous is still enabled.
        compose.onNodeWithContentDescription("بعدی").assertIsNotEnabled()
        compose.onNodeWithContentDescription("قبلی").assertIsEnabled()
        compose.onNodeWithText("بستن").performClick()

        compose.onNodeWithText("کوچه").performClick()
        compose.waitForText("کوچه - بهار")
        // Starting the first listed track leaves nothing before it, so previous is disabled.
        compose.onNodeWithContentDescription("قبلی").assertIsNotEnabled()
    }

    @Test
    fun radioDimsTheUnavailableAndPlaysTheAvailable() {
        openMusicRoom("رادیو")
        compose.waitForText("رادیو نوا", substring = true)
        // An unavailable station is listed but disabled.
        compose.onNodeWithText("رادیو نوا", substring = true).assertIsNotEnabled()
        compose.onNodeWithText("رادیو آوا", substring = true).performClick()
        compose.waitForText("رادیو آوا - پاپ ۲۴ ساعته")
        compose.onNodeWithContentDescription("قبلی").assertIsNotEnabled()
        // A station has no queue to step through, so both previous and next are disabled.
        compose.onNodeWithContentDescription("بعدی").assertIsNotEnabled()
    }

    @Test
    fun searchMusicBranches() = runBlocking {
        val loading = mutableStateOf(false)
        val results = mutableStateOf(emptyList<Music>())
        val error = mutableStateOf<String?>(null)
        // searchMusic fills the results for a matching query and leaves the error null.
        searchMusic(loading, mutableStateOf("آرش"), results, error)
        assertEquals(listOf("باران", "شب"), results.value.map { it.title })
        assertNull(error.value)
        searchMusic(loading, mutableStateOf("هیچ"), results, error)
        assertEquals("نتیجه‌ای یافت نشد", error.value)
        // With the backend stopped, the search reports the failure text and still sets loading
        // back to false.
        standIn.backend.stop()
        searchMusic(loading, mutableStateOf("آرش"), results, error)
        assertEquals("خطا در جستجو", error.value)
        assertEquals(false, loading.value)
    }

    @Test
    fun queueStopsAtItsEnds() {
        // Builds three tracks whose URLs are the registered ones, so the player can prepare each
        // of them.
        val tracks = standIn.backend.mediaUrls().take(3).mapIndexed { i, url -> Music("m$i", "t$i", "a", url, 0, "") }
        val player = LobbyMusicPlayer()
        player.play(tracks[0], tracks)
        // previous at index 0 stays at 0, and three nexts from 0 stop at index 2.
        player.previous()
        assertEquals(0, player.index)
        player.next()
        player.next()
        player.next()
        assertEquals(2, player.index)
        assertEquals(false, player.hasNext)
        player.previous()
        // One step back from the end gives the middle track; release frees the player at the end.
        assertEquals(tracks[1], player.current)
        player.release()
    }
}
