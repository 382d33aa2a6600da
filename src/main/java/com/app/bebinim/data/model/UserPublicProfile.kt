/*
 * Public profile for one user: a display name, a rank, and a leaderboard position that may be
 * null.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

data class UserPublicProfile(
    @SerializedName("userId")      val userId: String,
    @SerializedName("displayName") val displayName: String,
    @SerializedName("position")    val position: Int?,
    @SerializedName("rank")        val rank: RankInfo
)
