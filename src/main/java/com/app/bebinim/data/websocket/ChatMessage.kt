package com.app.bebinim.data.websocket

data class ChatMessage(val userId: String, val name: String, val text: String)

data class LobbyUser(val id: String, val name: String)

/** The server's confirmation of a join: the lobby's code and type ("movie" or "music"), and who joined. */
data class LobbyJoin(val code: String, val type: String, val userId: String)
