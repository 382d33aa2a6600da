/*
 * Click handler that stores its fixed season number in the shared season state.
 */
package com.app.bebinim.ui.components

import androidx.compose.runtime.MutableState

internal class ArchiveMoviesDialogSeasonSelect(
    val season: Int,
    val selectedSeason: MutableState<Int>,
) : Function0<Unit> {
    override fun invoke() {
        selectedSeason.value = season
    }
}
