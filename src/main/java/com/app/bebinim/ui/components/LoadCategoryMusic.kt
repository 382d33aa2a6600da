/*
 * Fetches one category's tracks into the caller's state and raises a loading flag while the
 * request runs; an error status or unsuccessful body keeps the previous list.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.MutableState
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.Music
import com.app.bebinim.data.model.MusicCategory

/**
 * Load music for a specific category
 */
internal suspend fun loadCategoryMusic(
    cat: MusicCategory,
    isLoading: MutableState<Boolean>,
    categoryMusic: MutableState<List<Music>>
) {
    try {
        isLoading.value = true
        val response = RetrofitClient.archiveApiService.getMusicByCategory(cat.id)
        if (response.isSuccessful) {
            response.body()?.let { body ->
                if (body.success) {
                    categoryMusic.value = body.musics ?: emptyList()
                }
            }
        }
        // Reset here and in the catch, so the flag drops whether the call succeeds, returns an
        // error status, or throws.
        isLoading.value = false
    } catch (_: Exception) {
        // Silently fail
        isLoading.value = false
    }
}
