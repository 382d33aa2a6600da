/*
 * A user's rank as sent: tier name, color and icon strings, its level and total hours.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

data class RankInfo(
    @SerializedName("name")       val name: String,
    @SerializedName("color")      val color: String,
    @SerializedName("icon")       val icon: String,
    @SerializedName("level")      val level: Int,
    @SerializedName("totalHours") val totalHours: Int
)
