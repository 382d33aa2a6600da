/*
 * Creates a lobby and joins it. createLobby posts a create request with the signed-in user's
 * token, keeps the returned lobby token, and opens a WebSocket with it. It then polls until the
 * socket reports connected and then verified, sends the lobby token as the join request, and waits
 * for the server's join confirmation. Progress goes out through _createLobbyState: Loading while
 * working, Idle once the join is confirmed, and Error with a message on any failed step. joinLobby
 * passes this view model to JoinLobbyRoutine instead, and the socket is closed when the view model
 * is cleared.
 */
package com.app.bebinim.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.bebinim.data.api.BebinimApiService
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.CreateLobbyRequest
import com.app.bebinim.data.websocket.LobbyJoin
import com.app.bebinim.data.websocket.WebSocketManager
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class LobbyViewModel : ViewModel() {
    
    /**
     * Empty until a create request succeeds; createLobby then uses the same value both to open the
     * socket and as the join message.
     */
    var lobbyToken: String = ""

    val apiService: BebinimApiService = RetrofitClient.apiService

    /** The signed-in user's token, which the app sets from TokenManager. */
    var currentToken: String = ""

    /**
     * Owned by this view model. createLobby reads its isConnected, isVerified and joinSuccess
     * flows, and onCleared disconnects it.
     */
    val webSocketManager = WebSocketManager()

    /**
     * Idle only returns after a confirmed join, since the log there expects navigation to follow
     * from joinSuccess. Every failure path ends in Error, so no path leaves it stuck at Loading
     * except cancellation.
     */
    val _createLobbyState = MutableStateFlow<CreateLobbyState>(CreateLobbyState.Idle)

    /** The server's confirmation of the join; null until then, and again after leaving. */
    val joinSuccess: StateFlow<LobbyJoin?> = webSocketManager.joinSuccess

    /**
     * Only opens the socket; verification and the join message are separate later steps.
     */
    fun connectWithLobbyToken(lobbyToken: String) = webSocketManager.connect(lobbyToken)

    /**
     * The state is set to Loading before launching, so it already reads Loading while the
     * coroutine is still queued.
     */
    fun joinLobby(lobbyCode: String, lobbyType: String) {
        _createLobbyState.value = CreateLobbyState.Loading
        viewModelScope.launch { JoinLobbyRoutine(lobbyCode, this@LobbyViewModel).run() }
    }

    /**
     * The socket lives no longer than the view model, because it is disconnected when
     * viewModelScope is cancelled.
     */
    override fun onCleared() = webSocketManager.disconnect()
    
    fun createLobby(lobbyType: String) {
        _createLobbyState.value = CreateLobbyState.Loading
        viewModelScope.launch {
            try {
                Log.d("LobbyViewModel", "==========================================")
                Log.d("LobbyViewModel", "🚀 STARTING CREATE LOBBY REQUEST (Type: $lobbyType)")
                // Only the length of the bearer token reaches the log, never its value.
                Log.d("LobbyViewModel", "Token: Bearer <hidden, ${currentToken.length} chars>")
                Log.d("LobbyViewModel", "==========================================")
                
                val startTime = System.currentTimeMillis()
                
                val request = CreateLobbyRequest(lobbyType)
                val response = apiService.createLobbyToken(
                    "Bearer $currentToken",
                    request
                )
                
                // Measures the round trip of the suspending HTTP call alone, not the socket steps
                // after it.
                val responseTime = System.currentTimeMillis() - startTime
                Log.d("LobbyViewModel", "⏱️ API Response Time: ${responseTime}ms")
                Log.d("LobbyViewModel", "📥 Response Code: ${response.code()}")
                Log.d("LobbyViewModel", "📥 Is Successful: ${response.isSuccessful}")
                
                // For a non-2xx reply, the error body is read for logging and the HTTP code is
                // embedded in the message; a 401, for example, ends in an Error containing (401).
                if (!response.isSuccessful) {
                    val errorBody = response.errorBody()?.string()
                    Log.e("LobbyViewModel", "HTTP Error: ${response.code()}, body: $errorBody")
                    _createLobbyState.value = CreateLobbyState.Error("خطا در ارتباط با سرور (${response.code()})")
                    return@launch
                }
                
                val body = response.body()
                Log.d("LobbyViewModel", "Response: status=${body?.status}, message=${body?.message}, data=${body?.data}")
                
                // Both conditions must hold. A success status without a token, or a null body,
                // falls to the else branch, which uses the server's message if there is one.
                if (body?.status == "success" && body.data?.token != null) {
                    val data = body.data
                    lobbyToken = data.token ?: ""
                    // The code is used only for logging here.
                    val code = data.code ?: ""
                    
                
                    
                    // اتصال مستقیم با توکن لابی
                    Log.d("LobbyViewModel", "==========================================")
                    Log.d("LobbyViewModel", "CREATE LOBBY - API SUCCESS")
                    Log.d("LobbyViewModel", "Code: $code")
                    Log.d("LobbyViewModel", "Token: <hidden, ${lobbyToken.length} chars>")
                    Log.d("LobbyViewModel", "==========================================")
                    
                    connectWithLobbyToken(lobbyToken)
                    
                    // منتظر connection
                    var waitTime = 0
                    // Polls every 100 ms with a 15000 ms budget, so it runs at most 150 times. It
                    // logs at 2 s, 4 s and so on up to 14 s; 15000 % 2000 is 1000, so the last
                    // tick logs nothing.
                    while (!webSocketManager.isConnected.value && waitTime < 15000) {
                        delay(100)
                        waitTime += 100
                        if (waitTime % 2000 == 0) {
                            Log.d("LobbyViewModel", "⏳ Waiting for WebSocket connection... ${waitTime/1000}s")
                        }
                    }
                    
                    // Checked again because the loop also exits when the budget runs out.
                    if (!webSocketManager.isConnected.value) {
                        Log.e("LobbyViewModel", "❌ WebSocket connection timeout after 15s")
                        _createLobbyState.value = CreateLobbyState.Error("خطا در اتصال به سرور")
                        return@launch
                    }
                    
                    Log.d("LobbyViewModel", "✅ WebSocket connected! Waiting for verify...")
                    
                    // منتظر verify
                    waitTime = 0
                    // waitTime was reset, so verification gets its own 15 s and the worst case
                    // before joining is about 30 s.
                    while (!webSocketManager.isVerified.value && waitTime < 15000) {
                        delay(100)
                        waitTime += 100
                        if (waitTime % 2000 == 0) {
                            Log.d("LobbyViewModel", "⏳ Waiting for verify... ${waitTime/1000}s")
                        }
                    }
                    
                    if (!webSocketManager.isVerified.value) {
                        Log.e("LobbyViewModel", "❌ Verify timeout after 15s")
                        _createLobbyState.value = CreateLobbyState.Error("خطا در احراز هویت")
                        return@launch
                    }
                    
                    Log.d("LobbyViewModel", "✅ Verified! Sending join request...")
                    
                    // حالا درخواست join
                    Log.d("LobbyViewModel", "Sending join request to WebSocket...")
                    // Sent only after verification.
                    webSocketManager.sendLobbyToken(lobbyToken)
                    
                    // منتظر پاسخ سرور تا 10 ثانیه
                    Log.d("LobbyViewModel", "Waiting for server confirmation...")
                    // Yields true once joinSuccess emits a non-null value within 10000 ms, and
                    // null on timeout.
                    val joinResponse = withTimeoutOrNull(10000) {
                        joinSuccess.first { it != null }
                        true
                    }
                    
                    // Also requires the value to still be non-null here, so a confirmation that
                    // was cleared again counts as no reply.
                    if (joinResponse != null && joinSuccess.value != null) {
                        Log.d("LobbyViewModel", "✅ JOIN CONFIRMED - navigation will happen")
                        _createLobbyState.value = CreateLobbyState.Idle
                    } else {
                        Log.e("LobbyViewModel", "❌ JOIN TIMEOUT - no response from server")
                        _createLobbyState.value = CreateLobbyState.Error("سرور پاسخ نداد. لطفا دوباره تلاش کنید")
                    }
                } else {
                    val errorMessage = body?.message ?: "خطا در ساخت لابی"
                    Log.e("LobbyViewModel", "Create lobby error: $errorMessage")
                    _createLobbyState.value = CreateLobbyState.Error(errorMessage)
                }
            } catch (e: SocketTimeoutException) {
                // SocketTimeoutException is an IOException, so this catch must come before the
                // IOException one or it would never be reached.
                Log.e("LobbyViewModel", "Timeout in createLobby", e)
                _createLobbyState.value = CreateLobbyState.Error("سرور پاسخ نمی‌دهد. لطفاً اتصال اینترنت را بررسی کنید")
            } catch (e: IOException) {
                Log.e("LobbyViewModel", "Network error in createLobby", e)
                _createLobbyState.value = CreateLobbyState.Error("خطای شبکه. لطفاً اتصال اینترنت را بررسی کنید")
            } catch (e: Exception) {
                Log.e("LobbyViewModel", "Exception in createLobby", e)
                // Falls back to a fixed message when the exception carries none.
                val message = e.message ?: "خطا در ساخت لابی"
                _createLobbyState.value = CreateLobbyState.Error(message)
            }
        }
    }
    
    }
