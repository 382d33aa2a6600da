package com.app.bebinim.ui.screens

import com.app.bebinim.data.model.LeaderboardEntry

/** Content type for each row; no type is set. */
internal class LeaderboardRowContentType(
    private val items: List<LeaderboardEntry>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        // Every row shares the null content type, so any row can be reused.
        return null
    }
}
