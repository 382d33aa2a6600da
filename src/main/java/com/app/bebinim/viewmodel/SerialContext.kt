/*
 * Pairs a serial with a season index and an episode index.
 */
package com.app.bebinim.viewmodel

import com.app.bebinim.data.model.ArchiveMovie

data class SerialContext(
    val serial: ArchiveMovie,
    val seasonIndex: Int,
    val episodeIndex: Int
)
