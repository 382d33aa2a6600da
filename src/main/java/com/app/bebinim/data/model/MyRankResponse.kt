/*
 * Gson decodes a rank reply into these fields; position is nullable, and callers must handle it
 * being absent.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

/**
 * The empty userId default applies only when built from Kotlin.
 */
data class MyRankResponse(
    @SerializedName("rank")        val rank: RankInfo,
    @SerializedName("position")    val position: Int?,
    @SerializedName("displayName") val displayName: String,
    @SerializedName("userId")      val userId: String = ""
)
