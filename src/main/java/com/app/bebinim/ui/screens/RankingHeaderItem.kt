/*
 * Emits the ranking header as one lazy-list item, passing the back callback through.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class RankingHeaderItem(
    private val onBack: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        RankingHeader(onBack)
    }
}
