/*
 * Draws one season chip in a lazy list. The chip whose position matches the shared selectedSeason
 * state is highlighted, and tapping a chip writes its index into that state.
 */
package com.app.bebinim.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.app.bebinim.data.model.Season
import com.app.bebinim.ui.theme.iranSansFamily

internal class ArchiveMoviesDialogSeasonItem(
	private val items: List<Season>,
	private val selectedSeason: MutableState<Int>,
) {
	@Composable
	fun LazyItemScope.Item(index: Int) {
		val season = items[index]
		// Selection is by position, so selectedSeason 0 highlights the first chip and a value
		// outside the list highlights none.
		val selected = index == selectedSeason.value
		val brush = if (selected) {
			Brush.linearGradient(
				colors = listOf(
					Color(0xFF667EEA),
					Color(0xFF764BA2),
				),
			)
		} else {
			Brush.linearGradient(
				colors = listOf(
					Color(0xFF1E2330),
					Color(0xFF161B22),
				),
			)
		}
		// Remembered per index, so recompositions caused by selection changes reuse the same click
		// handler.
		val onClick = remember(index) { ArchiveMoviesDialogSeasonSelect(index, selectedSeason) }
		// Background, border and clickable come before padding, so the gradient, the outline and
		// the tap area all cover the padded space.
		val modifier = Modifier
			.background(
				brush = brush,
				shape = RoundedCornerShape(10.dp),
			)
			.border(
				width = 1.dp,
				color = if (selected) Color.Transparent else Color(0xFF2D3748),
				shape = RoundedCornerShape(10.dp),
			)
			.clickable(onClick = onClick)
			.padding(horizontal = 16.dp, vertical = 8.dp)

		Box(
			modifier = modifier,
			contentAlignment = Alignment.TopStart,
		) {
			// A blank or whitespace-only title falls back to a fixed label numbered from 1, so
			// index 0 shows 1.
			Text(
				text = season.title.ifBlank { "فصل ${index + 1}" },
				color = Color.White,
				fontSize = 12.sp,
				fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
				fontFamily = iranSansFamily,
			)
		}
	}
}
