/*
 * A content-type function that returns null for every ticket, so all items get the same type.
 */
package com.app.bebinim.ui.tickets

import com.app.bebinim.data.model.Ticket

internal object TicketsListNullContentType : (Ticket) -> Nothing? {
    override fun invoke(item: Ticket) = null
}
