/*
 * Draws a radio station's bold name and a smaller second line below it. When the station is
 * unavailable, the name is dimmed and the subtitle is replaced by a fixed notice.
 */
package com.app.bebinim.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

@Composable
internal fun RadioStationLabel(station: RadioStation) {
    Text(
        text = station.name,
        color = if (station.available) Color.White else Color.White.copy(alpha = 0.35f),
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold
    )
    // Available stations show their subtitle at half opacity; unavailable ones show the fixed
    // notice in a tinted color instead.
    if (station.available) {
        Text(
            text = station.subtitle,
            color = Color.White.copy(alpha = 0.5f),
            fontSize = 12.sp
        )
    } else {
        Text(
            text = "\u0645\u0648\u0642\u062a\u0627\u064b \u062f\u0631 \u062f\u0633\u062a\u0631\u0633 \u0646\u06cc\u0633\u062a",
            color = Color(0xFFFF6B6B).copy(alpha = 0.7f),
            fontSize = 12.sp
        )
    }
}
