/*
 * Draws a round users icon button whose only action is setting the shared sheet-visibility flag to
 * true; this button never resets the flag.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun BoxScope.UsersButton(showUsersSheet: MutableState<Boolean>) {
    IconButton(
        onClick = { showUsersSheet.value = true },
        modifier = Modifier.size(42.dp).background(MusicCardBg, CircleShape)
    ) { MusicLobbyIcon(iconType = MusicPlayerIconType.USERS, Color.White) }
}
