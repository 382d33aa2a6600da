package com.app.bebinim.ui.tickets

/** UI state for the new ticket screen. */
sealed class NewTicketState {
    /** Initial state. */
    object Idle : NewTicketState()

    /** Ticket is being created. */
    object Loading : NewTicketState()

    /** Ticket was created successfully. */
    data class Success(val ticketId: String) : NewTicketState()

    /** Ticket creation failed. */
    data class Error(val message: String) : NewTicketState()
}
