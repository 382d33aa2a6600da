/*
 * One rank tier as sent: display strings, its level and its minHours threshold.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

data class RankTier(
    @SerializedName("name")     val name: String,
    @SerializedName("color")    val color: String,
    @SerializedName("icon")     val icon: String,
    @SerializedName("minHours") val minHours: Int,
    @SerializedName("level")    val level: Int
)
