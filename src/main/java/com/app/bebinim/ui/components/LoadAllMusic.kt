/*
 * Fetches up to 50 tracks from the archive API with no category filter and writes them into the
 * caller's state; any failure leaves that state unchanged.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.MutableState
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.Music

/**
 * Load all music independent of category
 */
internal suspend fun loadAllMusic(allMusic: MutableState<List<Music>>) {
    try {
        val response = RetrofitClient.archiveApiService.getAllMusic(limit = 50)
        if (response.isSuccessful) {
            response.body()?.let { body ->
                if (body.success) {
                    // A null list in a successful body clears the state to empty.
                    allMusic.value = body.musics ?: emptyList()
                }
            }
        }
    } catch (_: Exception) {
        // Silently fail
    }
}
