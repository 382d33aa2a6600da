/*
 * Bodies for creating a lobby by type or joining by code, and a reply with a nullable token and
 * code.
 */
package com.app.bebinim.data.model

import com.google.gson.annotations.SerializedName

data class CreateLobbyRequest(@SerializedName("type") val type: String)

data class JoinLobbyRequest(@SerializedName("code") val code: String)

data class LobbyTokenResponse(
    @SerializedName("token") val token: String?,
    @SerializedName("code")  val code: String?
)
