/*
 * Three states the ticket detail screen draws: a spinner while loading, the loaded ticket, or an
 * error text.
 */
package com.app.bebinim.ui.tickets

import com.app.bebinim.data.model.TicketDetail

sealed class TicketDetailState {
    object Loading : TicketDetailState()
    data class Success(val ticket: TicketDetail) : TicketDetailState()
    data class Error(val message: String) : TicketDetailState()
}
