/*
 * Runs an archive search for the current query, sorted by popularity and capped at 100 results,
 * then replaces the shared list and sets an error message for empty results or failures.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.MutableState
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.Music

/**
 * Search music
 */
internal suspend fun searchMusic(
    isLoading: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    allMusic: MutableState<List<Music>>,
    errorMessage: MutableState<String?>
) {
    try {
        isLoading.value = true
        val response = RetrofitClient.archiveApiService.getAllMusic(
            limit = 100,
            search = searchQuery.value,
            sortBy = "popular"
        )
        
        if (response.isSuccessful) {
            response.body()?.let { body ->
                if (body.success) {
                    allMusic.value = body.musics ?: emptyList()
                    // Set to null when results exist or the query is blank, so an empty result for
                    // a blank query shows no message.
                    errorMessage.value =
                        if (allMusic.value.isEmpty() && searchQuery.value.isNotEmpty()) 
                            "نتیجه‌ای یافت نشد" 
                        else null
                }
            }
        }
        
        isLoading.value = false
    } catch (_: Exception) {
        // A thrown error keeps the previous list but replaces the message.
        isLoading.value = false
        errorMessage.value = "خطا در جستجو"
    }
}
