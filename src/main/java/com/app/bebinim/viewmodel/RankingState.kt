/*
 * Three states for loading rankings: Loading, Success with the leaderboard, every rank tier and an
 * optional own rank, or Error with a message.
 */
package com.app.bebinim.viewmodel

import com.app.bebinim.data.model.LeaderboardEntry
import com.app.bebinim.data.model.MyRankResponse
import com.app.bebinim.data.model.RankTier

// ────────────── Ranking Sealed Classes ──────────────

sealed class RankingState {
    object Loading : RankingState()
    data class Success(val leaderboard: List<LeaderboardEntry>, val allRanks: List<RankTier>, val myRank: MyRankResponse?) : RankingState()
    data class Error(val message: String) : RankingState()
}
