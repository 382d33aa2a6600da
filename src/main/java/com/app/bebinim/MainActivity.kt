/*
 * Runs the whole app as one Compose tree and picks the screen from view-model state plus a local
 * screen value. AppRoot feeds the stored token into the LobbyViewModel. While a lobby join is
 * confirmed and lobby creation is Idle, it shows only the lobby room. Otherwise it shows the
 * screen held in its own state, and HomeScreen opens the ranking and ticket screens through its
 * open callback. Back from the new-ticket or ticket-detail screen goes to the ticket list, and
 * back from any other screen goes Home.
 */
package com.app.bebinim

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.app.bebinim.ui.screens.CreateJoinLobbyColumnContent
import com.app.bebinim.ui.screens.LobbyRoom
import com.app.bebinim.ui.screens.RankingScreen
import com.app.bebinim.ui.theme.DarkNavyBackground
import com.app.bebinim.ui.theme.IranSansFamily
import com.app.bebinim.ui.tickets.NewTicketScreen
import com.app.bebinim.ui.tickets.TicketDetailScreen
import com.app.bebinim.ui.tickets.TicketsListScreen
import com.app.bebinim.utils.TokenManager
import com.app.bebinim.viewmodel.CreateLobbyState
import com.app.bebinim.viewmodel.LobbyViewModel

/**
 * Wraps the whole tree in the dark Material color scheme and hands everything else to AppRoot.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme()) { AppRoot() }
        }
    }
}

/** The screens the app shows one at a time. */
private sealed class Screen {
    object Home : Screen()
    object Ranking : Screen()
    object Tickets : Screen()
    object NewTicket : Screen()
    /**
     * Carries the ticket id so the detail can be opened from the list or right after creating a
     * ticket. As a data class, two instances with the same id compare equal.
     */
    data class TicketDetail(val ticketId: String) : Screen()
}

@Composable
private fun AppRoot() {
    val context = LocalContext.current
    val lobbyViewModel: LobbyViewModel = viewModel()
    // Keyed on Unit, so the collection starts once when AppRoot enters composition and keeps
    // running. A missing token is stored as the empty string.
    LaunchedEffect(Unit) {
        TokenManager(context).getToken().collect { lobbyViewModel.currentToken = it ?: "" }
    }
    val createLobbyState = lobbyViewModel._createLobbyState.collectAsState()
    val joined by lobbyViewModel.joinSuccess.collectAsState()
    var screen by remember { mutableStateOf<Screen>(Screen.Home) }
    val lobby = joined
    // The room shows only while creation is Idle, so a join that is confirmed during a create
    // keeps the home screen until the create state returns to Idle.
    if (lobby != null && createLobbyState.value == CreateLobbyState.Idle) {
        // Back and the leave button both disconnect the socket. The early return keeps the
        // navigation screens and their back handler out of composition while the room is up.
        BackHandler { lobbyViewModel.webSocketManager.disconnect() }
        LobbyRoom(lobby, lobbyViewModel.webSocketManager, onLeave = lobbyViewModel.webSocketManager::disconnect)
        return
    }
    // Only two levels exist: NewTicket and TicketDetail fall back to Tickets, and every other
    // screen falls back to Home. For example, TicketDetail("7") goes to Tickets, then Tickets goes
    // to Home.
    val back = {
        screen = when (screen) {
            Screen.NewTicket, is Screen.TicketDetail -> Screen.Tickets
            else -> Screen.Home
        }
    }
    // Disabled on Home so the system back leaves the activity there instead of being swallowed.
    BackHandler(enabled = screen != Screen.Home, onBack = back)
    // Binding current lets the TicketDetail branch read ticketId through a smart cast of a plain
    // value rather than the delegated state.
    when (val current = screen) {
        Screen.Home -> HomeScreen(lobbyViewModel, createLobbyState) { screen = it }
        Screen.Ranking -> RankingScreen(onBack = back)
        Screen.Tickets -> TicketsListScreen(onBack = back, onNewTicket = { screen = Screen.NewTicket }, onTicketClick = { screen = Screen.TicketDetail(it) })
        // A created ticket opens its detail directly, so back from there lands on the list, not
        // the form.
        Screen.NewTicket -> NewTicketScreen(onBack = back, onCreated = { screen = Screen.TicketDetail(it) })
        is Screen.TicketDetail -> TicketDetailScreen(current.ticketId, onBack = back)
    }
}

@Composable
private fun HomeScreen(
    lobbyViewModel: LobbyViewModel,
    createLobbyState: androidx.compose.runtime.State<CreateLobbyState>,
    open: (Screen) -> Unit
) {
    // The lobby type starts as "movie". Both states are remembered here and handed to the card,
    // which reads and writes them.
    val selectedLobbyType = remember { mutableStateOf("movie") }
    val lobbyCodeInput = remember { mutableStateOf("") }
    // Built once under remember, so the card keeps the view model, states and createLobbyState
    // from the first composition. It is then invoked with the column's scope.
    val card = remember { CreateJoinLobbyColumnContent(lobbyViewModel, selectedLobbyType, createLobbyState, lobbyCodeInput) }
    Column(
        Modifier.fillMaxSize().background(DarkNavyBackground).verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        card(this)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            OutlinedButton(onClick = { open(Screen.Ranking) }, Modifier.weight(1f)) { Text("رتبه‌بندی", fontFamily = IranSansFamily) }
            OutlinedButton(onClick = { open(Screen.Tickets) }, Modifier.weight(1f)) { Text("تیکت‌ها", fontFamily = IranSansFamily) }
        }
    }
}
