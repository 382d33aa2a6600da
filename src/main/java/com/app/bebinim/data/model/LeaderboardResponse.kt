/*
 * Gson decodes one body into the leaderboard rows and the rank tier list.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

data class LeaderboardResponse(
    @SerializedName("leaderboard") val leaderboard: List<LeaderboardEntry>,
    @SerializedName("allRanks")    val allRanks: List<RankTier>
)
