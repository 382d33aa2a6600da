/*
 * Handles a tap on an archive movie. A type "1" entry opens the in-dialog serial view by writing
 * the three shared states, and any other entry goes straight to onMovieSelect.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.MutableState
import com.app.bebinim.data.model.ArchiveMovie
import com.app.bebinim.viewmodel.SerialContext

internal class ArchiveMoviesDialogMovieClick(
    private val movie: ArchiveMovie,
    private val currentSerialContext: SerialContext?,
    private val onMovieSelect: (ArchiveMovie) -> Unit,
    private val selectedSerial: MutableState<ArchiveMovie?>,
    private val selectedSeason: MutableState<Int>,
    private val serialView: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only the exact string "1" opens the serial view; every other type value is handed to
        // onMovieSelect unchanged.
        if (movie.type == "1") {
            selectedSerial.value = movie
            // Reopen the serial at its current season only when it is the serial being watched
            selectedSeason.value =
                if (currentSerialContext?.serial?.id == movie.id) currentSerialContext!!.seasonIndex else 0
            serialView.value = true
        } else {
            onMovieSelect(movie)
        }
    }
}
