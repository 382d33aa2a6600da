package com.app.bebinim.ui.screens

import com.app.bebinim.data.model.LeaderboardEntry

/** Content type for each row; no type is set. */
internal class BelowPodiumRowContentType(
    private val items: List<LeaderboardEntry>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        // Null gives every row the same content type for reuse.
        return null
    }
}
