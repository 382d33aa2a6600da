/*
 * Emits the expandable rank-tiers card as one lazy-list item, between a 20 dp spacer above and a
 * 32 dp spacer below.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.app.bebinim.data.model.RankTier

internal class ExpandableRankTiersItem(
    private val allRanks: List<RankTier>,
    private val showRankTiers: Boolean,
    private val onToggleRankTiers: () -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(20.dp))
        // The flag and callback are fixed at construction, so a changed expanded state needs a new
        // instance.
        ExpandableRankTiersCard(allRanks, showRankTiers, onToggleRankTiers)
        Spacer(Modifier.height(32.dp))
    }
}
