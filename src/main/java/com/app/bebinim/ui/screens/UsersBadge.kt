/*
 * Shows a small badge with the number of lobby users, read from observed state so it recomposes as
 * the list changes.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import com.app.bebinim.data.websocket.LobbyUser

@Composable
internal fun BoxScope.UsersBadge(users: State<List<LobbyUser>>) {
    // Nothing is drawn for an empty list, so a count of zero never appears.
    if (users.value.isEmpty()) return
    Badge(containerColor = MusicGreen, contentColor = Color.White) {
        Text("${users.value.size}", fontSize = 10.sp)
    }
}
