/*
 * Draws the now-playing play/pause icon at 32 dp in solid white, and isPlaying chooses both the
 * glyph and its content description.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable internal fun NowPlayingPlayPauseIcon(isPlaying: Boolean) {
    // While isPlaying is true this shows Pause with its description, and otherwise it shows
    // PlayArrow. The tint never dims because this icon takes no enabled flag.
    Icon(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
        if (isPlaying) "توقف" else "پخش", Modifier.size(32.dp), tint = Color.White)
}
