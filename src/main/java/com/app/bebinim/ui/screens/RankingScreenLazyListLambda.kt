/*
 * Packs the ranking screen's content into a function of LazyListScope: it holds the response,
 * leaderboard, rank tiers and callbacks, and on each invoke hands them with the scope to
 * successContentItems.
 */
package com.app.bebinim.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import com.app.bebinim.data.model.MyRankResponse
import com.app.bebinim.data.model.LeaderboardEntry
import com.app.bebinim.data.model.RankTier

/**
 * Every value is fixed at construction, so changed screen state needs a new instance.
 */
internal class RankingScreenLazyListLambda(
    private val response: MyRankResponse?,
    private val leaderboard: List<LeaderboardEntry>,
    private val onMyAchievementsClick: () -> Unit,
    private val onBack: () -> Unit,
    private val onUserClick: (String) -> Unit,
    private val allRanks: List<RankTier>,
    private val showRankTiers: Boolean,
    private val onToggleRankTiers: () -> Unit
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The response may be null and goes on as is; the scope is passed last.
        successContentItems(
            response,
            leaderboard,
            onMyAchievementsClick,
            onBack,
            onUserClick,
            allRanks,
            showRankTiers,
            onToggleRankTiers,
            scope
        )
    }
}
