/*
 * Draws one music track as a rounded card with its title and a tappable artist name, and passes
 * both kinds of tap up to the caller.
 */
package com.app.bebinim.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.bebinim.data.model.Music
import com.app.bebinim.ui.theme.iranSansFamily

/** One track: a tap on the row plays it, a tap on the artist's name lists that artist's tracks. */
@Composable
internal fun MusicTrackItem(music: Music, onMusicClick: () -> Unit, onArtistClick: (String) -> Unit) {
    // The first padding spaces the cards apart outside the background, and the last pads the text
    // inside it. Because clickable sits between them, only the card itself responds to taps, not
    // its outer margin.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(Color(0xFF1E2330), RoundedCornerShape(12.dp))
            .clickable(onClick = onMusicClick)
            .padding(12.dp)
    ) {
        Text(music.title, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, fontFamily = iranSansFamily)
        // The name has its own clickable, which takes taps inside it, so a tap on the name calls
        // onArtistClick and not onMusicClick.
        Text(
            music.artist,
            Modifier.clickable { onArtistClick(music.artist) },
            color = AccentBlue,
            fontSize = 12.sp,
            fontFamily = iranSansFamily
        )
    }
}
