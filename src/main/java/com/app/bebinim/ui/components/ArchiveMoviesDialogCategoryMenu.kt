/*
 * Builds the dropdown items: a fixed first entry that writes an empty string, then one entry per
 * category that writes that category's name. Every click also sets expanded to false, so the menu
 * closes after any choice.
 */
package com.app.bebinim.ui.components

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Entries of the category dropdown: "all categories" followed by one entry per category. */
internal class ArchiveMoviesDialogCategoryMenu(
    val categories: List<String>,
    val selectedCategory: MutableState<String>,
    val expanded: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        // The empty string written here is the value the first label shows as selected.
        DropdownMenuItem(
            text = { ArchiveMoviesDialogAllCategoriesText(selectedCategory)() },
            onClick = {
                selectedCategory.value = ""
                expanded.value = false
            }
        )
        // Entries follow the list order. Duplicate names give duplicate entries, and both
        // highlight together because matching is by equality.
        for (category in categories) {
            DropdownMenuItem(
                text = { ArchiveMoviesDialogCategoryText(category, selectedCategory)() },
                onClick = {
                    selectedCategory.value = category
                    expanded.value = false
                }
            )
        }
    }
}
