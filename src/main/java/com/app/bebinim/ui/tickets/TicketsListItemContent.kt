/*
 * Renders the ticket at a lazy-list index as a TicketCard whose click reports that ticket's id
 * through onTicketClick. The index must lie within items.
 */
package com.app.bebinim.ui.tickets

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.app.bebinim.data.model.Ticket

internal class TicketsListItemContent(
    private val items: List<Ticket>,
    private val onTicketClick: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        TicketCard(item, { onTicketClick(item.id) })
    }
}
