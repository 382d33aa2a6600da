/*
 * Shows a clear button only while the shared query is non-empty. A click empties that state and
 * reports an empty search, so the field and the results reset together.
 */
package com.app.bebinim.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Trailing icon of the search field; clears the query and searches again with an empty text. */
internal class ArchiveMoviesDialogClearSearchIcon(
    val onSearch: (String) -> Unit,
    val searchQuery: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        // Visibility depends on emptiness, not blankness, so a query of a single space still shows
        // the button.
        if (searchQuery.value.isNotEmpty()) {
            IconButton(
                onClick = {
                    searchQuery.value = ""
                    onSearch("")
                }
            ) {
                Icon(Icons.Default.Clear, contentDescription = null)
            }
        }
    }
}
