/*
 * Ticket list screen states: loading, loaded tickets with a more-pages flag, or an error message.
 */
package com.app.bebinim.ui.tickets

import com.app.bebinim.data.model.Ticket

sealed class TicketListState {
    object Loading : TicketListState()
    data class Success(val tickets: List<Ticket>, val hasMore: Boolean) : TicketListState()
    data class Error(val message: String) : TicketListState()
}
