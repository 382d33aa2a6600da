/*
 * Runs the ranking screen and its repository against the in-memory backend that StandInRule starts
 * before each test and stops after it. The UI tests launch MainActivity, open the ranking tab and
 * check texts and vertical positions. The other tests build the view model or repository directly
 * on RetrofitClient.apiService, whose base URL the rule has already pointed at the backend. The
 * expected names, ranks and positions come from the backend's seed data.
 */
package com.app.bebinim

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.repository.RankingRepository
import com.app.bebinim.utils.TokenManager
import com.app.bebinim.viewmodel.RankingState
import com.app.bebinim.viewmodel.RankingViewModel
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RankingTest {
    @get:Rule val standIn = StandInRule()
    @get:Rule val compose = createEmptyComposeRule()

    private fun openRanking() {
        standIn.launch()
        compose.onNodeWithText("رتبه‌بندی").performClick()
        compose.waitForText("سطح‌های رنک")
    }

    /**
     * Gives the node's top edge in root coordinates, so a larger value means lower on the screen;
     * fetchSemanticsNode fails unless exactly one node has this text.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun leaderboardShowsPodiumOwnRankRowsAndTiers() {
        standIn.signIn("u2")
        openRanking()
        compose.onNodeWithText("رتبه من: 4").assertExists()
        // Podium order from top to bottom: سارا, then مریم, then نیما.
        assertTrue(top("مریم") > top("سارا") && top("نیما") > top("مریم"))
        // The rows below the podium run علی, رضا, لیلا from top to bottom.
        assertTrue(top("علی") < top("رضا") && top("رضا") < top("لیلا"))

        // The tier header toggles the tier list: the first tap shows the gold tier and the second
        // tap hides it again.
        compose.onNodeWithText("سطح‌های رنک").performClick()
        compose.onNodeWithText("🥇 طلایی · 100+ ساعت").assertExists()
        compose.onNodeWithText("سطح‌های رنک").performClick()
        compose.onNodeWithText("🥇 طلایی · 100+ ساعت").assertDoesNotExist()
    }

    @Test
    fun tappedUserAndMyAchievementsOpenPublicProfiles() {
        standIn.signIn("u2")
        openRanking()
        compose.onNodeWithText("مریم").performClick()
        compose.waitForText("رنک: نقره‌ای")
        compose.onNodeWithText("بستن").performClick()
        compose.onNodeWithText("رنک: نقره‌ای").assertDoesNotExist()

        // The signed-in user u2 opens their own public profile, which shows the bronze rank.
        compose.onNodeWithText("دستاوردهای من").performClick()
        compose.waitForText("رنک: برنزی")
    }

    @Test
    fun signedOutShowsTheListWithoutOwnRank() {
        // No token is saved here, so the list must still load while the own-rank line stays
        // hidden.
        openRanking()
        compose.onNodeWithText("سارا").assertExists()
        compose.onNodeWithText("رتبه من", substring = true).assertDoesNotExist()
    }

    @Test
    fun stoppedBackendShowsTheError() {
        // Stopping the backend before launch makes the first request fail; "Failed to connect" is
        // part of OkHttp's connection-failure message.
        standIn.backend.stop()
        standIn.launch()
        compose.onNodeWithText("رتبه‌بندی").performClick()
        compose.waitForText("Failed to connect", substring = true)
    }

    @Test
    fun rankFailureStillShowsTheLeaderboard() {
        standIn.signIn("u7")
        val viewModel = RankingViewModel(RankingRepository(RetrofitClient.apiService), TokenManager(ApplicationProvider.getApplicationContext()))
        // Polls the main looper until loading ends; the cast throws if the state is an error
        // instead of a success.
        val state = awaitValue(viewModel.state) { it !is RankingState.Loading } as RankingState.Success
        // u7 has no rank, so the failed own-rank request leaves myRank null without failing the
        // whole state.
        assertNull(state.myRank)
        assertEquals(listOf(1, 2, 3, 4, 5, 6), state.leaderboard.map { it.position })
    }

    @Test
    fun repositoryBranches() = runBlocking {
        val repository = RankingRepository(RetrofitClient.apiService)
        assertEquals("خطا در دریافت پروفایل", repository.getUserPublicProfile("nobody").exceptionOrNull()?.message)
        // The repository reports the backend's message for a user without a rank as a failure.
        assertEquals("هنوز ساعتی تماشا نکرده‌اید", repository.getMyRank(standIn.backend.issueToken("u7")).exceptionOrNull()?.message)
        standIn.backend.stop()
        // Once the server is gone, the failure that the repository returns is the network
        // IOException itself.
        assertTrue(repository.getLeaderboard().exceptionOrNull() is IOException)
    }
}
