/*
 * Holds one leaderboard row decoded by Gson; each SerializedName fixes the JSON key, so renaming a
 * property leaves parsing intact.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

/**
 * Fields are typed non-null, yet Gson leaves an absent key null.
 */
data class LeaderboardEntry(
    @SerializedName("position")    val position: Int,
    @SerializedName("userId")      val userId: String,
    @SerializedName("displayName") val displayName: String,
    @SerializedName("totalHours")  val totalHours: Int,
    @SerializedName("rankName")    val rankName: String,
    @SerializedName("rankColor")   val rankColor: String,
    @SerializedName("rankIcon")    val rankIcon: String,
    @SerializedName("rankImg")     val rankImg: String,
    @SerializedName("rankLevel")   val rankLevel: Int
)
