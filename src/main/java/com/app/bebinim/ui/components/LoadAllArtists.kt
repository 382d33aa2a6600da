/*
 * Fetches up to 100 artists into Compose state while a loading flag is raised; any failure leaves
 * the previous list in place.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.MutableState

import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.Artist

/**
 * Load all artists from archive API.
 */
internal suspend fun loadAllArtists(
    isLoadingAllArtists: MutableState<Boolean>,
    allArtistsList: MutableState<List<Artist>>
) {
    try {
        isLoadingAllArtists.value = true
        val response = RetrofitClient.archiveApiService.getArtists(limit = 100)
        if (response.isSuccessful && response.body()?.success == true) {
            allArtistsList.value = response.body()?.artists ?: emptyList()
        }
    } catch (e: Exception) {
    }
    // Placed after the try/catch, so the flag clears even when the request throws.
    isLoadingAllArtists.value = false
}
