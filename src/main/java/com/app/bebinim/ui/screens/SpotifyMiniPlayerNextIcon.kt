/*
 * Draws the mini player's skip-next icon at 22 dp, white when hasNext is true and otherwise white
 * at 0.25 alpha, slightly less faded than the 0.2 of the now-playing icon.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable internal fun SpotifyMiniPlayerNextIcon(hasNext: Boolean) {
    // The string argument is the content description that accessibility services announce for the
    // icon.
    Icon(Icons.Default.SkipNext, "بعدی", Modifier.size(22.dp),
        tint = if (hasNext) Color.White else Color.White.copy(0.25f))
}
