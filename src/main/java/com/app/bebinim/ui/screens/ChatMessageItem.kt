/*
 * Renders one chat message as a lazy list item, treating it as the current user's own when its
 * user id equals the given id.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.app.bebinim.data.websocket.ChatMessage

@Composable
internal fun LazyItemScope.ChatMessageItem(item: ChatMessage, currentUserId: String) {
    val isMine = item.userId == currentUserId
    // Forces right-to-left layout for the message content, whatever the device's own direction is.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        ChatMessageContent(isMine = isMine, item = item)
    }
}
