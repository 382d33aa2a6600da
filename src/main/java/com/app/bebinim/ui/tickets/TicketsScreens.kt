/*
 * Builds three ticket screens in Compose: a paged list of the user's tickets, one ticket with its
 * replies and a reply box, and a form that opens a new ticket. Each screen makes its own view
 * model through viewModelFactory, giving it a TicketRepository over RetrofitClient.apiService and
 * a TokenManager for the current context. Each screen then redraws only from the StateFlows it
 * collects. User actions go straight to view-model calls such as loadTickets, loadMore, sendReply,
 * closeTicket and createTicket, and their results return only through those flows. TicketsScaffold
 * gives all three the same back arrow, title and action slot.
 */
package com.app.bebinim.ui.tickets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.app.bebinim.data.api.RetrofitClient
import com.app.bebinim.data.model.Ticket
import com.app.bebinim.data.repository.TicketRepository
import com.app.bebinim.ui.theme.DarkButtonBackground
import com.app.bebinim.ui.theme.DarkNavyBackground
import com.app.bebinim.ui.theme.MediumGrayText
import com.app.bebinim.ui.theme.RedAccent
import com.app.bebinim.ui.theme.YellowAccent
import com.app.bebinim.utils.TokenManager

/** A screen of the tickets part: a header with a back arrow and actions, then the content. */
@Composable
private fun TicketsScaffold(title: String, onBack: () -> Unit, actions: @Composable () -> Unit = {}, content: @Composable ColumnScope.() -> Unit) {
    // The 16dp padding frames both the header row and the content, and content runs in a
    // ColumnScope so callers can use weight and align on their children.
    Column(Modifier.fillMaxSize().background(DarkNavyBackground).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, "بازگشت", tint = Color.White) }
            // Weight 1f gives the title only the width left between the back arrow and the
            // actions, so a long title is squeezed instead of pushing the actions off screen.
            Text(title, Modifier.weight(1f), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            actions()
        }
        content()
    }
}

/**
 * Lists the user's tickets, reloads on each entry and on the refresh action, and pages in more
 * when the last row becomes visible. A row tap passes that ticket's id to onTicketClick.
 */
@Composable
fun TicketsListScreen(onBack: () -> Unit, onNewTicket: () -> Unit, onTicketClick: (String) -> Unit) {
    val context = LocalContext.current
    // With no key, viewModel returns the one TicketViewModel already held by the current owner, so
    // the factory and its repository and token manager are built only on the first call.
    val viewModel: TicketViewModel = viewModel(factory = viewModelFactory {
        initializer { TicketViewModel(TicketRepository(RetrofitClient.apiService), TokenManager(context)) }
    })
    val state by viewModel.state.collectAsState()
    // Coming back to the list shows it afresh; the first visit's load is already running.
    LaunchedEffect(Unit) { if (state !is TicketListState.Loading) viewModel.loadTickets(refresh = true) }
    TicketsScaffold("تیکت‌های من", onBack, actions = {
        IconButton(onClick = { viewModel.loadTickets(refresh = true) }) { Icon(Icons.Default.Refresh, "بارگذاری دوباره", tint = Color.White) }
        IconButton(onClick = onNewTicket) { Icon(Icons.Default.Add, "تیکت جدید", tint = YellowAccent) }
    }) {
        when (val current = state) {
            // The whole list is replaced by the spinner while loading, so a refresh hides the rows
            // already shown until the new result arrives.
            TicketListState.Loading -> CircularProgressIndicator(Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
            is TicketListState.Error -> Text(current.message, Modifier.padding(24.dp), color = RedAccent)
            is TicketListState.Success -> {
                val listState = rememberLazyListState()
                // Reaching the last row asks for the next page while there is one.
                LaunchedEffect(listState, current) {
                    // snapshotFlow emits the index of the last visible row each time it changes,
                    // and emits null while nothing is laid out, which never equals lastIndex.
                    // Example: with 20 tickets and hasMore true, the emission 19 calls loadMore.
                    // Keying the effect on current restarts it for each new Success, so the check
                    // always uses the newest list and flag.
                    snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }.collect { last ->
                        if (current.hasMore && last == current.tickets.lastIndex) viewModel.loadMore()
                    }
                }
                val tickets = current.tickets
                // The count, key function, content-type function and row content are all built
                // from the same tickets value, so they stay in step when a new page arrives.
                LazyColumn(Modifier.fillMaxSize(), listState) {
                    items(
                        tickets.size,
                        TicketsListKeyFunction({ it.id }, tickets),
                        TicketsListContentTypeFunction(TicketsListNullContentType, tickets)
                    ) { TicketsListItemContent(tickets, onTicketClick)(this, it) }
                }
            }
        }
    }
}

/**
 * One list row: a bold title over a grey line that joins status, department and creation time with
 * middle dots. Example: status "open", department "billing" and createdAt "t" give "open · billing
 * · t".
 */
@Composable
internal fun TicketCard(ticket: Ticket, onClick: () -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .background(DarkButtonBackground, RoundedCornerShape(14.dp))
            .clickable(onClick = onClick)
            .padding(14.dp)
    ) {
        Text(ticket.title, color = Color.White, fontWeight = FontWeight.Bold)
        Text("${ticket.status} · ${ticket.department} · ${ticket.createdAt}", color = MediumGrayText, fontSize = 12.sp)
    }
}

/**
 * Shows one ticket's body and replies with a reply box under them, plus a close action while the
 * ticket is open. A message from the view model about the reply stays in a banner above the
 * content until it is dismissed.
 */
@Composable
fun TicketDetailScreen(ticketId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // The key includes the ticket id, so opening a different ticket under the same owner gets a
    // new view model instead of reusing one bound to the earlier ticketId.
    val viewModel: TicketDetailViewModel = viewModel(key = "ticket-$ticketId", factory = viewModelFactory {
        initializer { TicketDetailViewModel(TicketRepository(RetrofitClient.apiService), TokenManager(context), ticketId) }
    })
    val state by viewModel.state.collectAsState()
    val isSendingReply by viewModel.isSendingReply.collectAsState()
    val replyMessage by viewModel.replyMessage.collectAsState()
    // The draft lives in remember, not in the view model, so it belongs to this composition only.
    var reply by remember { mutableStateOf("") }
    // ticket is null unless the state is Success, so during loading or an error the title falls
    // back to the generic text and the close button is hidden.
    val ticket = (state as? TicketDetailState.Success)?.ticket
    TicketsScaffold(ticket?.title ?: "تیکت", onBack, actions = {
        if (ticket?.open == true) TextButton(onClick = viewModel::closeTicket) { Text("بستن تیکت", color = RedAccent) }
    }) {
        // The banner is drawn above every state and stays until replyMessage turns null again; its
        // button calls clearReplyMessage.
        replyMessage?.let {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(it, Modifier.weight(1f), color = YellowAccent)
                TextButton(onClick = viewModel::clearReplyMessage) { Text("باشه") }
            }
        }
        when (val current = state) {
            TicketDetailState.Loading -> CircularProgressIndicator(Modifier.padding(24.dp).align(Alignment.CenterHorizontally))
            is TicketDetailState.Error -> Text(current.message, Modifier.padding(24.dp), color = RedAccent)
            is TicketDetailState.Success -> {
                // Weight 1f lets the list take all the height left over, which keeps the reply row
                // pinned at the bottom under it.
                LazyColumn(Modifier.weight(1f)) {
                    // The ticket body is the first item, and the replies follow it in list order,
                    // addressed by index.
                    item { Text(current.ticket.body, Modifier.padding(vertical = 12.dp), color = Color.White) }
                    items(current.ticket.replies.size) { index ->
                        val item = current.ticket.replies[index]
                        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp).background(DarkButtonBackground, RoundedCornerShape(12.dp)).padding(12.dp)) {
                            Text(item.author, color = YellowAccent, fontSize = 12.sp)
                            Text(item.body, color = Color.White)
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(reply, { reply = it }, Modifier.weight(1f), placeholder = { Text("متن پاسخ") })
                    // The draft is handed to sendReply and cleared in the same click, without
                    // waiting for the result. The button stays disabled while isSendingReply is
                    // true.
                    Button(onClick = { viewModel.sendReply(reply); reply = "" }, enabled = !isSendingReply) { Text("ارسال") }
                }
            }
        }
    }
}

/**
 * A form for title, body and department. Submitting passes the current values to createTicket, and
 * a Success resets the view model and passes the new ticket id to onCreated.
 */
@Composable
fun NewTicketScreen(onBack: () -> Unit, onCreated: (String) -> Unit) {
    val context = LocalContext.current
    val viewModel: NewTicketViewModel = viewModel(factory = viewModelFactory {
        initializer { NewTicketViewModel(TicketRepository(RetrofitClient.apiService), TokenManager(context)) }
    })
    val state by viewModel.state.collectAsState()
    val departmentsState by viewModel.departmentsState.collectAsState()
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    // This stays null until a department is picked, and createTicket receives it as it is, null
    // included.
    var departmentId by remember { mutableStateOf<String?>(null) }
    var menuOpen by remember { mutableStateOf(false) }
    // The effect runs again on each state change. resetState runs before onCreated, so a Success
    // left in the view model cannot call onCreated a second time when the effect next runs.
    LaunchedEffect(state) {
        (state as? NewTicketState.Success)?.let {
            viewModel.resetState()
            onCreated(it.ticketId)
        }
    }
    TicketsScaffold("تیکت جدید", onBack) {
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("عنوان") })
        OutlinedTextField(body, { body = it }, Modifier.fillMaxWidth().padding(vertical = 8.dp), label = { Text("متن") }, minLines = 4)
        Box {
            // The selection is looked up by id on every recomposition. If a reloaded list lacks
            // that id, the button shows the prompt again while departmentId keeps the old value.
            val selected = departmentsState.departments.firstOrNull { it.id == departmentId }
            // The menu cannot be opened while departments load.
            TextButton(onClick = { menuOpen = true }, enabled = !departmentsState.isLoading) {
                Text(selected?.name ?: "انتخاب دپارتمان", color = YellowAccent)
            }
            // The menu is anchored to the surrounding Box. Dismissing it or picking an item closes
            // it.
            DropdownMenu(menuOpen, { menuOpen = false }) {
                departmentsState.departments.forEach { department ->
                    DropdownMenuItem(text = { Text(department.name) }, onClick = { departmentId = department.id; menuOpen = false })
                }
            }
        }
        // The spinner and the department error are drawn independently of the submit state.
        if (departmentsState.isLoading) CircularProgressIndicator(Modifier.padding(8.dp))
        departmentsState.error?.let { Text(it, color = RedAccent) }
        (state as? NewTicketState.Error)?.let { Text(it.message, Modifier.padding(vertical = 8.dp), color = RedAccent) }
        Button(
            onClick = { viewModel.createTicket(title, body, departmentId) },
            modifier = Modifier.fillMaxWidth(),
            enabled = state != NewTicketState.Loading
        ) {
            // While loading, the button shows a spinner in the background colour instead of its
            // label.
            if (state == NewTicketState.Loading) CircularProgressIndicator(color = DarkNavyBackground) else Text("ثبت تیکت")
        }
    }
}
