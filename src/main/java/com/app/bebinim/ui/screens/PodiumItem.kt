/*
 * Emits the podium as one lazy-list item: the first three leaderboard entries, in list order, go
 * to PodiumRow between 12 dp and 20 dp spacers.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.bebinim.data.model.LeaderboardEntry

internal class PodiumItem(
    private val leaderboard: List<LeaderboardEntry>,
    private val onUserClick: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(12.dp))
        // The leaderboard needs at least three entries, or this indexing throws
        // IndexOutOfBoundsException.
        PodiumRow(leaderboard[0], leaderboard[1], leaderboard[2], onUserClick)
        Spacer(Modifier.height(20.dp))
    }
}
