/*
 * Renders the leaderboard row at a given index below the podium through AnimatedLeaderboardRow,
 * staggered by its position. The index must lie within items, or the lookup throws.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.app.bebinim.data.model.LeaderboardEntry

internal class BelowPodiumRowItem(
    private val items: List<LeaderboardEntry>,
    private val onUserClick: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val entry = items[index]
        // The delay grows by 40 per row: index 0 gets 0, index 5 gets 200.
        AnimatedLeaderboardRow(entry, index * 40, onUserClick)
    }
}
