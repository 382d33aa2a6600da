/*
 * Draws one category name in the theme font and compares it with the shared selection on each
 * composition. A match gets the accent colour and bold; anything else gets white and normal
 * weight.
 */
package com.app.bebinim.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.app.bebinim.ui.theme.iranSansFamily

/** Label of a category menu entry, highlighted while that category is selected. */
internal class ArchiveMoviesDialogCategoryText(
    val category: String,
    val selectedCategory: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Matching is exact string equality, so "Drama " does not highlight "Drama". A blank
        // category would highlight alongside the all-categories label.
        Text(
            text = category,
            color = if (selectedCategory.value == category) AccentBlue else Color.White,
            fontWeight = if (selectedCategory.value == category) FontWeight.Bold else FontWeight.Normal,
            fontFamily = iranSansFamily
        )
    }
}
