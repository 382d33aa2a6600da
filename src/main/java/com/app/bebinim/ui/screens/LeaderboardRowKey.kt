package com.app.bebinim.ui.screens

import com.app.bebinim.data.model.LeaderboardEntry

/** Key for each row, taken from the given key function. */
internal class LeaderboardRowKey(
    private val key: (Int, LeaderboardEntry) -> Any,
    private val items: List<LeaderboardEntry>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Keys from this function must not repeat across rows, or Compose throws.
        return key(index, items[index])
    }
}
