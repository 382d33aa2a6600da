/*
 * Click handler for an episode entry that reports the serial, season and episode.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.MutableState
import com.app.bebinim.data.model.ArchiveMovie

internal class ArchiveMoviesDialogEpisodeSelect(
    val onSerialEpisodeSelect: (ArchiveMovie, Int, Int) -> Unit,
    val episode: Int,
    val selectedSerial: MutableState<ArchiveMovie?>,
    val selectedSeason: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        // The serial and season are read when clicked, not when built. The !! throws if no serial
        // is selected.
        onSerialEpisodeSelect.invoke(
            selectedSerial.value!!,
            selectedSeason.value,
            episode
        )
    }
}
