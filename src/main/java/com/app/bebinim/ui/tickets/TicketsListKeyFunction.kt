/*
 * Maps a lazy-list index to the key that the key lambda gives for items[index].
 */
package com.app.bebinim.ui.tickets

import com.app.bebinim.data.model.Ticket

internal class TicketsListKeyFunction(
    private val key: (Ticket) -> Any,
    private val items: List<Ticket>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
