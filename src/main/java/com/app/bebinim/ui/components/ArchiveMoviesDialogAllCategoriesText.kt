/*
 * Draws one Text in the theme font whose colour and weight depend on the shared selected-category
 * state, so the label restyles when any menu entry changes that state.
 */
package com.app.bebinim.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.app.bebinim.ui.theme.iranSansFamily

/** Label of the "all categories" menu entry, highlighted while no category is selected. */
internal class ArchiveMoviesDialogAllCategoriesText(
    val selectedCategory: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // isBlank also counts whitespace-only values as no selection, so a value of " " shows
        // AccentBlue and Bold, the same as the empty string the menu writes.
        Text(
            text = "\u0647\u0645\u0647 \u062f\u0633\u062a\u0647\u200c\u0647\u0627",
            color = if (selectedCategory.value.isBlank()) AccentBlue else Color.White,
            fontWeight = if (selectedCategory.value.isBlank()) FontWeight.Bold else FontWeight.Normal,
            fontFamily = iranSansFamily
        )
    }
}
