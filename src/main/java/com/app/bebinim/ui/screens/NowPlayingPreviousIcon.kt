/*
 * Draws the now-playing screen's skip-previous icon at 32 dp, white when hasPrevious is true and
 * otherwise white at 0.2 alpha, so that it looks disabled.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable internal fun NowPlayingPreviousIcon(hasPrevious: Boolean) {
    // The first argument to copy is alpha, so false gives the same white at 20% opacity.
    Icon(Icons.Default.SkipPrevious, "قبلی", Modifier.size(32.dp),
        tint = if (hasPrevious) Color.White else Color.White.copy(0.2f))
}
