/*
 * Joins a lobby by its code in stages: an HTTP join call with the session token, then a WebSocket
 * connection using the returned lobby token, then verification, then a join message and a wait for
 * its confirmation. Progress and failures are written only into the view model's
 * _createLobbyState: Idle when the join is confirmed, Error with a message when any stage fails.
 * The stages must run in this order because sendLobbyToken is only called after isVerified turns
 * true. Each wait is bounded: 15 s for the connection, 15 s for verification and 10 s for
 * confirmation.
 */
package com.app.bebinim.viewmodel

import android.util.Log
import com.app.bebinim.data.model.JoinLobbyRequest
import java.io.IOException
import java.net.SocketTimeoutException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * مدیریت JoinLobby request + polling
 */


class JoinLobbyRoutine(
    private val lobbyCode: String,
    private val viewModel: LobbyViewModel
) {
/**
 * Every exit path either sets _createLobbyState or, after a successful confirmation, resets it to
 * Idle, so the caller only needs to observe that state.
 */
suspend fun run() {
    try {
        Log.d("LobbyViewModel", "==========================================")
        Log.d("LobbyViewModel", "🔗 STARTING JOIN LOBBY REQUEST")
        Log.d("LobbyViewModel", "Lobby Code: $lobbyCode")
        Log.d("LobbyViewModel", "Token: Bearer ***")
        Log.d("LobbyViewModel", "==========================================")
        
        val requestStart = System.currentTimeMillis()
        val response = viewModel.apiService.joinLobbyToken(
            "Bearer ${viewModel.currentToken}",
            JoinLobbyRequest(lobbyCode)
        )
        
        // Measures only the HTTP round trip, not the WebSocket stages that follow.
        val requestTime = System.currentTimeMillis() - requestStart
        Log.d("LobbyViewModel", "⏱️ API Response Time: ${requestTime}ms")
        Log.d("LobbyViewModel", "📥 Response Code: ${response.code()}")
        Log.d("LobbyViewModel", "📥 Is Successful: ${response.isSuccessful}")

        if (response.isSuccessful) {
            // ✅ پاسخ رو فقط یه بار می‌خونیم
            val bodyResponse = response.body()
            // Without data or a token, token is null and the error branch below runs.
            val token = bodyResponse?.data?.token

            Log.d("LobbyViewModel", "Join Response: status=${bodyResponse?.status}, message=${bodyResponse?.message}, data=${bodyResponse?.data}")

            // Both checks are needed: the status must be exactly "success" and a token must be
            // present.
            if (bodyResponse?.status == "success" && token != null) {
                // Stored before connecting because sendLobbyToken later reads viewModel.lobbyToken
                // again.
                viewModel.lobbyToken = token

                // ✅ اتصال با توکن لابی (ورود به اتاق)
                viewModel.connectWithLobbyToken(viewModel.lobbyToken)
            } else {
                val errorMessage = bodyResponse?.message ?: "خطا در ورود به لابی"
                Log.e("LobbyViewModel", "Join lobby error: $errorMessage")
                // On this path no WebSocket connection is attempted.
                viewModel._createLobbyState.value = CreateLobbyState.Error(errorMessage)
                return
            }
            // ✅ صبر کن تا WebSocket وصل بشه
            var wsWaitTime = 0
            val maxWsWaitTime = 15_000

            // Polls every 100 ms, so the loop runs at most 150 times (150 × 100 = 15 000); real
            // elapsed time can be longer, since delay waits at least the given time.
            while (!viewModel.webSocketManager.isConnected.value && wsWaitTime < maxWsWaitTime) {
                delay(100)
                wsWaitTime += 100

                // هر 2 ثانیه یه لاگ بگیر
                if (wsWaitTime % 2000 == 0) {
                    // Fires at 2 s, 4 s, … 14 s, so at most seven lines are logged per wait.
                    Log.d("LobbyViewModel", "⏳ [JOIN] Waiting for WebSocket connection... ${wsWaitTime / 1000}s")
                }
            }

            // ✅ بررسی WebSocket connection
            if (!viewModel.webSocketManager.isConnected.value) {
                // The loop can end either by connecting or by reaching the limit, so the flag is
                // checked again here.
                Log.e("LobbyViewModel", "❌ [JOIN] WebSocket connection timeout after 15s")
                viewModel._createLobbyState.value = CreateLobbyState.Error("خطا در اتصال به سرور")
                return
            }

            Log.d("LobbyViewModel", "✅ WebSocket connected! Waiting for verify...")

            // ✅ صبر کن تا verify بشه
            var verifyWaitTime = 0
            val maxVerifyWaitTime = 15_000

            // Same bounded 100 ms polling as the connection wait, this time on the verification
            // flag.
            while (!viewModel.webSocketManager.isVerified.value && verifyWaitTime < maxVerifyWaitTime) {
                delay(100)
                verifyWaitTime += 100

                if (verifyWaitTime % 2000 == 0) {
                    Log.d("LobbyViewModel", "⏳ [JOIN] Waiting for verify... ${verifyWaitTime / 1000}s")
                }
            }

            if (!viewModel.webSocketManager.isVerified.value) {
                Log.e("LobbyViewModel", "❌ Verify timeout")
                viewModel._createLobbyState.value = CreateLobbyState.Error("خطا در احراز هویت")
                return
            }

            Log.d("LobbyViewModel", "✅ Verified! Sending join request...")

            // ✅ حالا درخواست join رو بفرست
            viewModel.webSocketManager.sendLobbyToken(viewModel.lobbyToken)
            Log.d("LobbyViewModel", "Join request sent, waiting for confirmation...")

            // ✅ صبر کن تا تأیید join بیاد
            val confirmed = withTimeoutOrNull(10_000) {
                // Suspends until joinSuccess yields a non-null value; if none arrives within 10 s,
                // withTimeoutOrNull returns null instead of throwing.
                viewModel.joinSuccess.first { it != null }
                true
            }

            // The value is read again, so a confirmation that was reset to null by the time this
            // runs is also treated as a timeout.
            if (confirmed == null || viewModel.joinSuccess.value == null) {
                Log.e("LobbyViewModel", "Join timeout - no response from server")
                viewModel._createLobbyState.value = CreateLobbyState.Error(
                    "سرور پاسخ نداد. لطفا دوباره تلاش کنید"
                )
            } else {
                // Success resets to Idle rather than a dedicated success state.
                viewModel._createLobbyState.value = CreateLobbyState.Idle
            }
        } else {
            // The error body is read once as a string so it can be logged.
            val errorBody = response.errorBody()?.string()
            Log.e("LobbyViewModel", "HTTP Error: ${response.code()}, body: $errorBody")
            viewModel._createLobbyState.value = CreateLobbyState.Error(
                "خطا در ارتباط با سرور (${response.code()})"
            )
        }
    } catch (e: SocketTimeoutException) {
        // SocketTimeoutException extends IOException, so this catch must come before the
        // IOException one to be reached.
        Log.e("LobbyViewModel", "Timeout in joinLobby", e)
        viewModel._createLobbyState.value = CreateLobbyState.Error(
            "سرور پاسخ نمی\u200cدهد. لطفاً اتصال اینترنت را بررسی کنید"
        )
    } catch (e: IOException) {
        Log.e("LobbyViewModel", "Network error in joinLobby", e)
        viewModel._createLobbyState.value = CreateLobbyState.Error(
            "خطای شبکه. لطفاً اتصال اینترنت را بررسی کنید"
        )
    } catch (e: Exception) {
        // Any other exception falls back to its own message, or to a generic join error if it has
        // none.
        Log.e("LobbyViewModel", "Exception in joinLobby", e)
        viewModel._createLobbyState.value = CreateLobbyState.Error(
            e.message ?: "خطا در ورود به لابی"
        )
    }
}

}
