/*
 * Checks the ticket list, new-ticket, and ticket-detail screens and view models against the
 * in-memory backend, which pages each owner's tickets ten at a time, newest first. The UI tests
 * sign in, launch MainActivity and move through the tickets tab. The view-model tests build their
 * own Retrofit client on the backend's URL, with an interceptor that throws while `failing` is
 * set, so network failures can be switched on partway through a test. `failures` counts those
 * thrown requests, so a test can wait until a failing request has actually been tried.
 */
package com.app.bebinim

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.app.bebinim.data.api.BebinimApiService
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.repository.TicketRepository
import com.app.bebinim.ui.tickets.NewTicketState
import com.app.bebinim.ui.tickets.NewTicketViewModel
import com.app.bebinim.ui.tickets.TicketDetailState
import com.app.bebinim.ui.tickets.TicketDetailViewModel
import com.app.bebinim.ui.tickets.TicketListState
import com.app.bebinim.ui.tickets.TicketViewModel
import com.app.bebinim.utils.TokenManager
import java.io.IOException
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class TicketsTest {
    @get:Rule val standIn = StandInRule()
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Each read builds a new TokenManager on the application context, so it sees the token that
     * signIn saved.
     */
    private val tokenManager get() = TokenManager(ApplicationProvider.getApplicationContext())

    /** The app's API against the stand-in, whose requests fail while failing is set. */
    private var failing = false
    /**
     * Goes up by one for each request that the interceptor rejected, and never resets within a
     * test.
     */
    private var failures = 0
    /**
     * The interceptor throws before proceed, so a failing request never reaches the backend.
     */
    private fun repository() = TicketRepository(
        Retrofit.Builder().baseUrl(standIn.backend.baseUrl)
            .client(OkHttpClient.Builder().addInterceptor { if (failing) throw IOException("down ${++failures}") else it.proceed(it.request()) }.build())
            .addConverterFactory(GsonConverterFactory.create()).build().create(BebinimApiService::class.java)
    )

    private fun openTickets() {
        standIn.launch()
        compose.onNodeWithText("تیکت‌ها").performClick()
    }

    @Test
    fun listShowsTheFirstPageThenMoreAtTheEnd() {
        standIn.signIn("u2")
        openTickets()
        // u2's 25 tickets arrive newest first, so the first page holds تیکت 25 down to تیکت 16.
        compose.waitForText("تیکت 25")
        val list = compose.onNode(hasScrollAction())
        // Index 9 is the last row of the first page, and scrolling to it should trigger the next
        // page.
        list.performScrollToIndex(9)
        // Index 19 exists only after page 2 arrives, so the scroll is retried until it stops
        // throwing.
        awaitCondition { runCatching { list.performScrollToIndex(19) }.isSuccess }
        // تیکت 6 is the twentieth ticket (25 − 19), at index 19.
        compose.waitForText("تیکت 6")
        awaitCondition { runCatching { list.performScrollToIndex(24) }.isSuccess }
        // Index 24 exists only after page 3 (تیکت 5 to تیکت 1) loads.
        compose.waitForText("تیکت 1")
    }

    @Test
    fun newTicketIsCheckedThenOpensItsDetail() {
        standIn.signIn("u1")
        openTickets()
        compose.onNodeWithContentDescription("تیکت جدید").performClick()
        compose.onNodeWithText("عنوان").performTextInput("پخش قطع می‌شود")
        compose.onNodeWithText("متن").performTextInput("کوتاه")
        // The department picker appears only after the departments have loaded.
        compose.waitForText("انتخاب دپارتمان")
        compose.onNodeWithText("انتخاب دپارتمان").performClick()
        compose.onNodeWithText("حساب کاربری").performClick()
        // The first submit carries the five-character body "کوتاه", which the 10-character rule
        // rejects.
        compose.onNodeWithText("ثبت تیکت").performClick()
        compose.waitForText("متن تیکت باید حداقل 10 کاراکتر باشد")
        // The body field is found by its current text to clear it.
        compose.onNodeWithText("کوتاه").performTextClearance()
        compose.onNodeWithText("متن").performTextInput("فیلم در لابی هر چند دقیقه قطع می‌شود")
        compose.onNodeWithText("ثبت تیکت").performClick()
        // A successful submit opens the new ticket's detail screen, which shows the close button
        // because the ticket is open.
        compose.waitForText("بستن تیکت")
        compose.onNodeWithText("فیلم در لابی هر چند دقیقه قطع می‌شود").assertExists()
        // Back returns to the list, which must now include the new ticket's title.
        compose.onNodeWithContentDescription("بازگشت").performClick()
        compose.waitForText("پخش قطع می‌شود")
    }

    @Test
    fun detailTakesAReplyThenCloses() {
        standIn.signIn("u3")
        openTickets()
        compose.waitForText("تیکت 1")
        compose.onNodeWithText("تیکت 1").performClick()
        compose.waitForText("متن تیکت شماره 1")
        compose.onNodeWithText("متن پاسخ").performTextInput("هنوز قطع می‌شود")
        compose.onNodeWithText("ارسال").performClick()
        compose.waitForText("هنوز قطع می‌شود")
        compose.onNodeWithText("پاسخ شما با موفقیت ارسال شد").assertExists()
        // Dismisses the reply-success dialog; the ticket stays open until the next step.
        compose.onNodeWithText("باشه").performClick()

        compose.onNodeWithText("بستن تیکت").performClick()
        compose.waitForText("تیکت بسته شد")
        compose.waitForText("متن پاسخ")
        // A closed ticket no longer offers the close button, but the reply field stays on screen.
        compose.onNodeWithText("بستن تیکت").assertDoesNotExist()
        compose.onNodeWithText("متن پاسخ").performTextInput("باز هم")
        compose.onNodeWithText("ارسال").performClick()
        // A reply to the closed ticket ends in the closed-ticket message rather than being added.
        compose.waitForText("این تیکت بسته شده است")
    }

    @Test
    fun newTicketChecksAtTheirBounds() {
        // No token is saved in this test, so a valid ticket gets past validation and then fails on
        // the sign-in check.
        val viewModel = NewTicketViewModel(TicketRepository(RetrofitClient.apiService), tokenManager)
        // Reads the state right after createTicket, which works only because validation errors are
        // set synchronously.
        fun error(title: String, body: String): String? {
            viewModel.createTicket(title, body, null)
            return (viewModel.state.value as? NewTicketState.Error)?.message
        }
        assertEquals("لطفا عنوان تیکت را وارد کنید", error("   ", "متن کافی برای تیکت"))
        // The padded "  ab  " is judged as two characters, so surrounding whitespace does not
        // count toward the 3-character minimum.
        assertEquals("عنوان تیکت باید حداقل 3 کاراکتر باشد", error("  ab  ", "متن کافی برای تیکت"))
        assertEquals("لطفا متن تیکت را وارد کنید", error("abc", " "))
        // Nine characters fall short of the 10-character minimum; the next call, with exactly ten,
        // passes validation.
        assertEquals("متن تیکت باید حداقل 10 کاراکتر باشد", error("abc", "123456789"))
        viewModel.createTicket("abc", "1234567890", null)
        // The missing-token error comes later, so this waits for it instead of reading it at once.
        awaitValue(viewModel.state) { it == NewTicketState.Error("لطفا ابتدا وارد شوید") }
    }

    @Test
    fun loadMoreAppendsOnePageAtATimeAndStepsBackOnFailure() {
        standIn.signIn("u2")
        val viewModel = TicketViewModel(repository(), tokenManager)
        // The first page holds 10 tickets, and hasMore is true because u2 has 25.
        awaitValue(viewModel.state) { it is TicketListState.Success && it.tickets.size == 10 && it.hasMore }
        // A second end-of-list event while page 2 loads asks for nothing more.
        viewModel.loadMore()
        // If this second call also requested a page, page 3 would be fetched early and the order
        // check at the end would see extra or repeated tickets.
        viewModel.loadMore()
        awaitValue(viewModel.state) { it is TicketListState.Success && it.tickets.size == 20 }
        // Lets any request still in flight finish before requests start to fail.
        settle()
        failing = true
        viewModel.loadMore()
        // Exactly one request reached the interceptor, so the failed load made one attempt.
        awaitCondition { failures == 1 }
        // Gives the view model time to handle the failure before requests succeed again.
        settle()
        failing = false
        // After the failure, the retry must ask for page 3 again instead of skipping it.
        viewModel.loadMore()
        val state = awaitValue(viewModel.state) { it is TicketListState.Success && it.tickets.size > 20 } as TicketListState.Success
        // All 25 tickets, newest first, with no gaps or repeats from the failed or duplicate
        // calls.
        assertEquals((25 downTo 1).map { "تیکت $it" }, state.tickets.map { it.title })
        // After page 3 of 3 there is nothing more to load.
        assertEquals(false, state.hasMore)
    }

    @Test
    fun replyToAClosedTicketSendsNothing() {
        standIn.signIn("u3")
        // The detail loads only if ticket t26 belongs to u3, because the backend answers 404 for
        // another owner's ticket.
        val viewModel = TicketDetailViewModel(repository(), tokenManager, "t26")
        awaitValue(viewModel.state) { it is TicketDetailState.Success }
        viewModel.closeTicket()
        awaitValue(viewModel.state) { it is TicketDetailState.Success && !it.ticket.open }
        // From here any request would throw, so the message below cannot come from the server.
        failing = true
        viewModel.sendReply("پاسخ")
        // Read straight after the call: the closed-ticket message is set without waiting for any
        // request.
        assertEquals("این تیکت بسته شده است", viewModel.replyMessage.value)
    }

    @Test
    fun noTokenGivesTheSignInError() {
        val viewModel = TicketViewModel(TicketRepository(RetrofitClient.apiService), tokenManager)
        // Without a saved token the list ends in the sign-in error state.
        assertEquals(TicketListState.Error("لطفا ابتدا وارد شوید"), awaitValue(viewModel.state) { it is TicketListState.Error })
    }
}
