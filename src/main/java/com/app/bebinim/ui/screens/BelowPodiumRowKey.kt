package com.app.bebinim.ui.screens

import com.app.bebinim.data.model.LeaderboardEntry

/** Key for each row, taken from the given key function. */
internal class BelowPodiumRowKey(
    private val key: (Int, LeaderboardEntry) -> Any,
    private val items: List<LeaderboardEntry>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Compose requires every key returned here to be unique within the list.
        return key(index, items[index])
    }
}
