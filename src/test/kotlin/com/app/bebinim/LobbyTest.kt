/*
 * Robolectric tests of the lobby flows: creating movie and music lobbies, joining by code, the
 * members list, chat between members, and error paths. They drive the launched app through
 * StandInRule and an empty Compose rule. A second member is a separate LobbyViewModel holding a
 * token the backend issues for "u2", so the UI user and that model meet in one lobby. The last
 * test swaps the server for a MockWebServer whose socket never answers, and moves the main
 * dispatcher by hand until the join ends in the verification error.
 */
package com.app.bebinim

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.viewmodel.CreateLobbyState
import com.app.bebinim.viewmodel.LobbyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LobbyTest {
    @get:Rule val standIn = StandInRule()
    /**
     * createEmptyComposeRule starts no activity itself; each UI test calls standIn.launch, and
     * every one that needs a user signs in before that.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /** Creates a lobby of the chosen type from the home card and returns its code, shown in the room. */
    private fun createFromHome(typeTab: String, createButton: String): String {
        compose.onNodeWithText(typeTab).performClick()
        compose.onNodeWithText(createButton).performClick()
        compose.waitForText("کد لابی:", substring = true)
        // The label reads "prefix: CODE", so the first text of the node, cut after ": ", is the
        // code. Example: "کد لابی: ABCDEFGH" gives ABCDEFGH.
        val label = compose.onNodeWithText("کد لابی:", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].first().text
        return label.substringAfter(": ")
    }

    /** A second member, joined by code through its own view model. */
    private fun joinAsSecondUser(code: String) = LobbyViewModel().apply {
        // The token is set before joinLobby, and it is issued for u2 so the backend sees a user
        // other than the one signed in to the UI.
        currentToken = standIn.backend.issueToken("u2")
        joinLobby(code, "movie")
        // The test waits first for joinSuccess to be filled and then for the create state to
        // return to Idle, so the returned model has finished joining.
        awaitValue(joinSuccess) { it != null }
        awaitValue(_createLobbyState) { it == CreateLobbyState.Idle }
    }

    @Test
    fun createMovieAndMusicLobbiesOpenTheirRooms() {
        standIn.signIn("u1")
        standIn.launch()
        // Both lobby types produce an eight-character code. Leaving the first room through the
        // exit button returns to the home card for the second creation.
        assertEquals(8, createFromHome("🎬 فیلم", "ساخت لابی فیلم").length)
        compose.onNodeWithText("عنوانی انتخاب نشده").assertExists()
        compose.onNodeWithContentDescription("خروج از لابی").performClick()
        assertEquals(8, createFromHome("🎵 موزیک", "ساخت لابی موزیک").length)
        compose.onNodeWithText("رادیو").assertExists()
    }

    /** u1 creates a movie lobby from the home card; u2 joins it by its code. */
    private fun lobbyWithTwoMembers(): LobbyViewModel {
        standIn.signIn("u1")
        standIn.launch()
        val code = createFromHome("🎬 فیلم", "ساخت لابی فیلم")
        // The joined lobby must carry the same code the UI created.
        return joinAsSecondUser(code).also { assertEquals(code, it.joinSuccess.value!!.code) }
    }

    @Test
    fun secondUserJoinsByCodeAndBothSeeTwoMembers() {
        val second = lobbyWithTwoMembers()
        assertEquals("movie", second.joinSuccess.value!!.type)
        // Both sides must agree: the second member's socket lists two users, and the UI shows the
        // count 2.
        awaitValue(second.webSocketManager.users) { it.size == 2 }
        compose.waitForText("2")
    }

    @Test
    fun membersListAndChatBetweenMembers() {
        val second = lobbyWithTwoMembers()
        compose.waitForText("2")
        compose.onNodeWithContentDescription("اعضا").performClick()
        compose.onNodeWithText("اعضای لابی").assertExists()
        compose.onNodeWithText("سارا").assertExists()
        compose.onNodeWithText("علی").assertExists()
        compose.onNodeWithText("بستن").performClick()

        // Chat is checked both ways: a message from the second socket must appear in the UI, and a
        // message from the UI must reach that socket.
        second.webSocketManager.sendMessage("سلام از علی")
        compose.waitForText("سلام از علی")
        compose.onNode(hasSetTextAction()).performTextInput("سلام سارا")
        compose.onNodeWithContentDescription("ارسال").performClick()
        // The UI user's message arrives on the second socket under the first member's display
        // name, and in the UI it carries the label for one's own messages.
        awaitValue(second.webSocketManager.messages) { it.any { m -> m.text == "سلام سارا" && m.name == "سارا" } }
        compose.waitForText("سلام سارا")
        compose.onNodeWithText("شما").assertExists()
    }

    @Test
    fun errorsShowInTheCard() {
        standIn.signIn("u1")
        standIn.launch()
        // An eight-character code the backend has no lobby for must produce the not-found text in
        // the home card.
        compose.onNode(hasSetTextAction()).performTextInput("ZZZZZZZZ")
        compose.onNodeWithText("→").performClick()
        compose.waitForText("لابی با این کد یافت نشد")

        // A fresh LobbyViewModel with no currentToken set; createLobby then ends in the error
        // carrying status 401.
        val signedOut = LobbyViewModel()
        signedOut.createLobby("movie")
        assertEquals(CreateLobbyState.Error("خطا در ارتباط با سرور (401)"), awaitValue(signedOut._createLobbyState) { it is CreateLobbyState.Error })
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun socketThatNeverVerifiesEndsInTheVerifyError() {
        val server = MockWebServer()
        var serverSocket: WebSocket? = null
        server.dispatcher = object : Dispatcher() {
            // Requests to /ws are upgraded to a socket that only keeps a handle for closing and
            // sends nothing. Every other request gets a success body with a token and a code.
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.startsWith("/ws")) MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        serverSocket = webSocket
                    }
                })
                else MockResponse().setBody("""{"status":"success","data":{"token":"lobby-token","code":"ABCDEFGH"}}""")
        }
        RetrofitClient.baseUrl = server.url("/").toString()
        val main = StandardTestDispatcher()
        // setMain puts view-model coroutines on a test dispatcher that moves only when its
        // scheduler is told to.
        Dispatchers.setMain(main)
        try {
            val viewModel = LobbyViewModel().apply { currentToken = "token" }
            viewModel.joinLobby("ABCDEFGH", "movie")
            val end = System.currentTimeMillis() + 10_000
            // The socket connects on OkHttp's own threads, so the loop polls for up to 10 s of
            // real time. runCurrent runs main-dispatcher tasks that are ready, and the sleep gives
            // the network time.
            while (!viewModel.webSocketManager.isConnected.value && System.currentTimeMillis() < end) {
                main.scheduler.runCurrent()
                Thread.sleep(10)
            }
            // advanceUntilIdle then skips virtual time forward, so whatever is scheduled after
            // connecting runs at once, and the state must be the verification error.
            main.scheduler.advanceUntilIdle()
            assertEquals(CreateLobbyState.Error("خطا در احراز هویت"), viewModel._createLobbyState.value)
        } finally {
            Dispatchers.resetMain()
            // The server socket is closed with code 1001 before shutdown, and resetMain runs even
            // when an assertion fails.
            serverSocket?.close(1001, null)
            server.shutdown()
        }
    }
}
