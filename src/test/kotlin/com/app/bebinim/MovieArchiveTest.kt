/*
 * Tests the movie archive. One test picks a serial episode in the UI as the room's current title;
 * the others check filterArchive's filters and rating order, the grid's load-more trigger, and
 * MovieArchivePages paging and search replacement. The UI test runs the app under StandInRule. The
 * grid test instead sets ArchiveMoviesDialogLambda as the activity's content with a counting
 * load-more callback. The paging tests call suspend functions under runBlocking.
 */
package com.app.bebinim

import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.app.bebinim.data.model.ArchiveMovie
import com.app.bebinim.ui.components.ArchiveMoviesDialogLambda
import com.app.bebinim.ui.screens.MovieArchivePages
import com.app.bebinim.ui.screens.filterArchive
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MovieArchiveTest {
    @get:Rule val standIn = StandInRule()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun searchAndPickASerialEpisodeAsTheCurrentTitle() {
        standIn.signIn("u1")
        standIn.launch()
        compose.onNodeWithText("ساخت لابی فیلم").performClick()
        compose.waitForText("کد لابی:", substring = true)
        compose.onNodeWithContentDescription("آرشیو").performClick()
        compose.waitForText("سفر به ماه")
        // The field must have a dialog ancestor, which picks the archive dialog's search field
        // over any other text field on screen.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("شهر")
        // The test waits until an unmatched title is gone, so the list reflects the query before
        // the matching title is clicked.
        awaitCondition { compose.onAllNodesWithText("سفر به ماه").fetchSemanticsNodes().isEmpty() }
        compose.waitForText("شهر بی‌خواب")
        compose.onNodeWithText("شهر بی‌خواب").performClick()
        compose.onNodeWithText("\u0641\u0635\u0644 2").performClick()
        compose.onNodeWithText("\u0642\u0633\u0645\u062a 1").performClick()
        compose.waitForText("در حال پخش: شهر بی‌خواب - فصل 2 اپیزود 1")
        // Choosing the episode sets the title and also closes the dialog.
        compose.onNode(isDialog()).assertDoesNotExist()
    }

    /**
     * Builds an ArchiveMovie with the id as both of its first two arguments and an empty list as
     * its last.
     */
    private fun title(id: String, type: String, category: String, rating: Double) = ArchiveMovie(id, id, type, category, rating, emptyList())

    @Test
    fun callerFiltersByTypeAndCategoryAndOrdersByRating() {
        val movies = listOf(title("a", "0", "درام", 6.0), title("b", "1", "درام", 9.0), title("c", "0", "کمدی", 8.0), title("d", "1", "کمدی", 7.0))
        // Empty type and category filters keep every title in input order.
        assertEquals(listOf("a", "b", "c", "d"), filterArchive(movies, "", "", false).map { it.id })
        assertEquals(listOf("b", "d"), filterArchive(movies, "1", "", false).map { it.id })
        assertEquals(listOf("a", "b"), filterArchive(movies, "", "درام", false).map { it.id })
        // With the flag true, titles are ordered by rating from high to low: 9, 8, 7, 6 gives b,
        // c, d, a.
        assertEquals(listOf("b", "c", "d", "a"), filterArchive(movies, "", "", true).map { it.id })
        // The filters combine: type "0" and the second category leave only c.
        assertEquals(listOf("c"), filterArchive(movies, "0", "کمدی", true).map { it.id })
    }

    @Test
    fun gridAsksForMoreAtItsEndOnlyWhileMoreIsThere() {
        // hasMore is snapshot state, so setting it recomposes the dialog with the new value.
        var hasMore by mutableStateOf(true)
        var requests = 0
        val movies = (1..30).map { title("m$it", "0", "", 0.0) }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            scenario.onActivity {
                it.setContent {
                    // Arguments are positional: the fourth is hasMore and the sixth is the
                    // load-more callback that counts requests.
                    ArchiveMoviesDialogLambda(
                        {}, false, movies, hasMore, false, { requests++ }, null, {}, {}, mutableStateOf(""), mutableStateOf(""),
                        mutableStateOf(""), emptyList(), mutableStateOf(false), mutableStateOf(false), mutableStateOf(null), { _, _, _ -> }, mutableStateOf(0)
                    ).Content()
                }
            }
            val grid = compose.onNode(hasScrollToIndexAction())
            grid.performScrollToIndex(29)
            compose.waitForIdle()
            // Scrolling to index 29, the last of 30 titles, asks for more exactly once.
            assertEquals(1, requests)
            hasMore = false
            grid.performScrollToIndex(0)
            grid.performScrollToIndex(29)
            compose.waitForIdle()
            // Once hasMore is false, returning to the end again must not raise the count above 1.
            assertEquals(1, requests)
        }
    }

    @Test
    fun loadMoreAppendsTheNextPage() = runBlocking {
        val pages = MovieArchivePages()
        pages.search("")
        // An empty search fills a first page of 8 titles with more to come.
        assertEquals(8, pages.movies.size)
        assertEquals(true, pages.hasMore)
        pages.loadMore()
        // loadMore appends the last 3 titles instead of replacing the page, so the first id is
        // unchanged and hasMore turns false.
        assertEquals(11, pages.movies.size)
        assertEquals("f1", pages.movies.first().id)
        assertEquals(false, pages.hasMore)
    }

    @Test
    fun aNewSearchDropsThePageStillLoadingForTheOldOne() = runBlocking {
        val pages = MovieArchivePages()
        pages.search("")
        // UNDISPATCHED runs loadMore at once up to its first suspension, so it is still in flight
        // when the new search starts. After join, only the new search's result may remain.
        val more = launch(start = CoroutineStart.UNDISPATCHED) { pages.loadMore() }
        pages.search("شهر")
        more.join()
        assertEquals(listOf("شهر بی‌خواب"), pages.movies.map { it.name })
    }
}
