/*
 * Holds one lobby WebSocket at a time and exposes its state as StateFlows for the UI. connect()
 * first tears down any previous socket, then opens a new one with a fresh Listener. Each callback
 * checks that it is still the current listener, so late events from a replaced socket change
 * nothing. Incoming JSON is routed by its "type" field into the verified, joined, members and chat
 * flows, and outgoing messages are JSON with type "join" or "chat". disconnect() resets every
 * flow, and it only touches the socket when one is open.
 */
package com.app.bebinim.data.websocket

import android.util.Log
import com.app.bebinim.data.api.RetrofitClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The lobby's WebSocket. connect() opens it with a lobby token; the server then verifies that token,
 * confirms a join sent with sendLobbyToken(), and sends the members and the chat.
 */
class WebSocketManager {
    private val gson = Gson()
    /**
     * Null before connect and after disconnect. In that state send drops messages without error.
     */
    private var socket: WebSocket? = null
    /** The open socket's listener; its callbacks can come before newWebSocket has returned the socket. */
    @Volatile private var listener: Listener? = null

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    private val _isVerified = MutableStateFlow(false)
    val isVerified: StateFlow<Boolean> = _isVerified.asStateFlow()

    private val _joinSuccess = MutableStateFlow<LobbyJoin?>(null)
    val joinSuccess: StateFlow<LobbyJoin?> = _joinSuccess.asStateFlow()

    private val _users = MutableStateFlow<List<LobbyUser>>(emptyList())
    val users: StateFlow<List<LobbyUser>> = _users.asStateFlow()

    /**
     * Grows only by appending until disconnect clears it.
     */
    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    fun connect(lobbyToken: String) {
        disconnect()
        val url = RetrofitClient.baseUrl.replaceFirst("http", "ws").trimEnd('/') + "/ws/lobby?token=$lobbyToken"
        // The listener is stored before newWebSocket runs, so callbacks that fire before the
        // socket is returned already match it.
        val listener = Listener().also { this.listener = it }
        socket = RetrofitClient.okHttpClient.newWebSocket(Request.Builder().url(url).build(), listener)
    }

    fun sendLobbyToken(lobbyToken: String) = send(JsonObject().apply { addProperty("type", "join"); addProperty("token", lobbyToken) })

    fun sendMessage(text: String) = send(JsonObject().apply { addProperty("type", "chat"); addProperty("text", text) })

    /** Leaves the lobby: closes the socket and forgets its state. */
    fun disconnect() {
        // 1000 is the normal-closure code. Clearing the listener below makes the old socket's late
        // onClosed do nothing.
        socket?.close(1000, null)
        socket = null
        listener = null
        _isConnected.value = false
        _isVerified.value = false
        _joinSuccess.value = null
        _users.value = emptyList()
        _messages.value = emptyList()
    }

    private fun send(message: JsonObject) {
        socket?.send(message.toString())
    }

    private inner class Listener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Callbacks run on OkHttp's own thread. The identity check ignores a socket that a
            // newer connect or a disconnect has replaced.
            if (this === listener) _isConnected.value = true
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (this !== listener) return
            val message = gson.fromJson(text, JsonObject::class.java)
            // "members" replaces the whole list with the users array. "chat" reads userId, name
            // and text from the top level of the message itself and appends them, as in
            // {"type":"chat","userId":"u1","name":"A","text":"hi"}. A missing or unknown type is
            // only logged.
            when (message.get("type")?.asString) {
                "verified" -> _isVerified.value = true
                "joined" -> _joinSuccess.value = gson.fromJson(message.get("lobby"), LobbyJoin::class.java)
                "members" -> _users.value = gson.fromJson(message.get("users"), Array<LobbyUser>::class.java).toList()
                "chat" -> _messages.value = _messages.value + gson.fromJson(message, ChatMessage::class.java)
                else -> Log.w("WebSocketManager", "Unhandled message: $text")
            }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with a normal close so the socket goes on to onClosed.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (this === listener) _isConnected.value = false
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.e("WebSocketManager", "WebSocket failure", t)
            // A failure ends the socket without a call to onClosed, so the connected state is
            // cleared here too.
            if (this === listener) _isConnected.value = false
        }
    }
}
