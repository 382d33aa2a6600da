/*
 * Adapts a per-ticket content-type lambda into the index-based form a lazy list asks for, by
 * looking up items[index].
 */
package com.app.bebinim.ui.tickets

import com.app.bebinim.data.model.Ticket

internal class TicketsListContentTypeFunction(
    private val contentType: (Ticket) -> Any?,
    private val items: List<Ticket>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
