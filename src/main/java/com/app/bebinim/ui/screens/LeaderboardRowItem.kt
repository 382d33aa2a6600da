/*
 * Renders one leaderboard row in a lazy list from the entry at the given index, forwarding the
 * click callback unchanged.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.app.bebinim.data.model.LeaderboardEntry

internal class LeaderboardRowItem(
    private val items: List<LeaderboardEntry>,
    private val onUserClick: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, and index 3 gives a stagger of 120.
        val entry = items[index]
        // Each row is staggered by 40 per index.
        AnimatedLeaderboardRow(entry, index * 40, onUserClick)
    }
}
