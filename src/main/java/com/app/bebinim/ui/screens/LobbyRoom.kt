/*
 * Draws a joined lobby: a header with back, the lobby code and a members button with a badge, then
 * movie or music content by lobby type, plus a members dialog. All live data come from the
 * WebSocketManager's StateFlows through collectAsState, so the room recomposes as the socket
 * pushes members and chat. LobbyChat lists the messages and sends new ones through the manager,
 * and ChatMessageContent draws one bubble, setting the user's own apart by side, color and label.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.bebinim.data.websocket.ChatMessage
import com.app.bebinim.data.websocket.LobbyJoin
import com.app.bebinim.data.websocket.WebSocketManager
import com.app.bebinim.ui.theme.DarkNavyBackground
import com.app.bebinim.ui.theme.YellowAccent

val MusicGreen = Color(0xFF1DB954)
val MusicCardBg = Color(0xFF1F2937)

/**
 * The when below is exhaustive over this enum, so adding a value needs its own branch there.
 */
enum class MusicPlayerIconType { USERS }

@Composable
internal fun MusicLobbyIcon(iconType: MusicPlayerIconType, tint: Color) {
    when (iconType) {
        MusicPlayerIconType.USERS -> Icon(Icons.Default.People, "اعضا", tint = tint)
    }
}

/**
 * The room of a joined lobby: its code, the members button, the room's own content for its type,
 * and the chat. Back leaves the lobby.
 */
@Composable
fun LobbyRoom(lobby: LobbyJoin, webSocketManager: WebSocketManager, onLeave: () -> Unit) {
    // Collected once and shared by the badge and the dialog so both show the same list.
    val users = webSocketManager.users.collectAsState()
    // Passed down as MutableState so UsersButton can open the dialog that this function shows.
    val showUsersSheet = remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(DarkNavyBackground).padding(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Leaving goes through onLeave, which the app root wires to the socket manager's
            // disconnect.
            IconButton(onClick = onLeave) { Icon(Icons.Default.ArrowBack, "خروج از لابی", tint = Color.White) }
            Text("کد لابی: ${lobby.code}", Modifier.weight(1f), color = Color.White, fontWeight = FontWeight.Bold)
            Box {
                UsersButton(showUsersSheet)
                Box(Modifier.align(Alignment.TopEnd)) { UsersBadge(users) }
            }
        }
        // Any type other than "movie", such as "music", gets the music room.
        if (lobby.type == "movie") MovieRoomContent(webSocketManager, lobby.userId)
        else MusicRoomContent(webSocketManager, lobby.userId)
    }
    // Dismissing and the close button only hide the dialog; the lobby stays joined.
    if (showUsersSheet.value) {
        AlertDialog(
            onDismissRequest = { showUsersSheet.value = false },
            confirmButton = { TextButton(onClick = { showUsersSheet.value = false }) { Text("بستن") } },
            title = { Text("اعضای لابی") },
            text = { Column { users.value.forEach { Text(it.name) } } }
        )
    }
}

/** The chat: the socket's messages, the signed-in user's own told apart, and a field that sends one. */
@Composable
internal fun ColumnScope.LobbyChat(webSocketManager: WebSocketManager, currentUserId: String) {
    val messages by webSocketManager.messages.collectAsState()
    var text by remember { mutableStateOf("") }
    // Shared by the keyboard Send action and the button. Blank text is not sent, but the field is
    // still cleared, so "  " becomes empty with nothing sent.
    val send = {
        if (text.isNotBlank()) webSocketManager.sendMessage(text)
        text = ""
    }
    // weight(1f) makes the list fill the space that the header and the input row leave, which
    // needs the ColumnScope receiver.
    LazyColumn(Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Rows have no key and follow list position, which stays stable because messages are only
        // appended.
        items(messages) { ChatMessageItem(it, currentUserId) }
    }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(
            text, { text = it }, Modifier.weight(1f),
            placeholder = { Text("پیام...") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Send),
            keyboardActions = KeyboardActions(onSend = { send() })
        )
        IconButton(onClick = send) { Icon(Icons.Default.Send, "ارسال", tint = YellowAccent) }
    }
}

@Composable
internal fun ChatMessageContent(isMine: Boolean, item: ChatMessage) {
    // Start and End follow the layout direction, so in a right-to-left layout the user's own
    // messages sit on the right.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (isMine) Arrangement.Start else Arrangement.End) {
        // Caps a bubble at 260 dp so long text wraps instead of spanning the row.
        Column(
            Modifier
                .widthIn(max = 260.dp)
                .background(if (isMine) MusicGreen.copy(alpha = 0.3f) else MusicCardBg, RoundedCornerShape(14.dp))
                .padding(10.dp)
        ) {
            // Own bubbles show a fixed label in green instead of the sender's name, which others'
            // bubbles show in yellow.
            Text(if (isMine) "شما" else item.name, color = if (isMine) MusicGreen else YellowAccent, fontSize = 11.sp)
            Text(item.text, color = Color.White)
        }
    }
}
