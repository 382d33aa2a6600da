/*
 * Holds the detail-screen state for one ticket and exposes three StateFlows: the load state, a
 * reply-in-progress flag and a one-shot user message. Each network action reads the current token
 * once from TokenManager, calls TicketRepository and maps the returned Result onto these flows.
 * Replying and closing both call loadTicketDetail on success, so the shown ticket picks up the
 * change. The message flow keeps its value until clearReplyMessage is called.
 */
package com.app.bebinim.ui.tickets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.bebinim.data.repository.TicketRepository
import com.app.bebinim.utils.TokenManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class TicketDetailViewModel(
    private val repository: TicketRepository,
    private val tokenManager: TokenManager,
    private val ticketId: String
) : ViewModel() {

    private val _state = MutableStateFlow<TicketDetailState>(TicketDetailState.Loading)
    val state: StateFlow<TicketDetailState> = _state.asStateFlow()

    private val _isSendingReply = MutableStateFlow(false)
    val isSendingReply: StateFlow<Boolean> = _isSendingReply.asStateFlow()

    private val _replyMessage = MutableStateFlow<String?>(null)
    val replyMessage: StateFlow<String?> = _replyMessage.asStateFlow()

    init {
        loadTicketDetail()
    }

    /**
     * This is public so the screen can retry. Each call first resets the state to Loading, so a
     * reload after a reply briefly replaces the Success state.
     */
    fun loadTicketDetail() {
        viewModelScope.launch {
            _state.value = TicketDetailState.Loading
            
            // firstOrNull takes only the first emitted token and stops collecting. A null token,
            // or a flow that emits nothing, ends in Error without calling the repository.
            val token = tokenManager.getToken().firstOrNull()
            if (token == null) {
                _state.value = TicketDetailState.Error("لطفا ابتدا وارد شوید")
                return@launch
            }

            repository.getTicketDetail(token, ticketId)
                .onSuccess { ticket ->
                    _state.value = TicketDetailState.Success(ticket = ticket)
                }
                .onFailure { error ->
                    _state.value = TicketDetailState.Error(
                        message = error.message ?: "خطا در دریافت جزئیات تیکت"
                    )
                }
        }
    }

    fun sendReply(body: String) {
        if (body.isBlank()) {
            _replyMessage.value = "لطفا متن پاسخ را وارد کنید"
            return
        }
        
        val currentState = _state.value
        // Replies are only allowed once a ticket is loaded. In Loading or Error the call returns
        // with no message.
        if (currentState !is TicketDetailState.Success) {
            return
        }
        
        // This checks the snapshot taken above, so a ticket closed on the server but not yet
        // reloaded still passes.
        if (!currentState.ticket.open) {
            _replyMessage.value = "این تیکت بسته شده است"
            return
        }

        viewModelScope.launch {
            _isSendingReply.value = true
            
            val token = tokenManager.getToken().firstOrNull()
            if (token == null) {
                _replyMessage.value = "لطفا ابتدا وارد شوید"
                _isSendingReply.value = false
                return@launch
            }

            repository.replyToTicket(token, ticketId, body)
                .onSuccess {
                    _replyMessage.value = "پاسخ شما با موفقیت ارسال شد"
                    // Reload ticket detail to show new reply
                    loadTicketDetail()
                }
                .onFailure { error ->
                    _replyMessage.value = error.message ?: "خطا در ارسال پاسخ"
                }
            
            // The flag is reset after either branch. The reload started in onSuccess runs as its
            // own coroutine, so the flag clears without waiting for it.
            _isSendingReply.value = false
        }
    }

    fun closeTicket() {
        viewModelScope.launch {
            val token = tokenManager.getToken().firstOrNull()
            // Unlike sendReply, a missing token here sets no message.
            if (token == null) {
                return@launch
            }

            repository.closeTicket(token, ticketId)
                .onSuccess { message ->
                    _replyMessage.value = message
                    loadTicketDetail()
                }
                .onFailure { error ->
                    _replyMessage.value = error.message ?: "خطا در بستن تیکت"
                }
        }
    }

    /**
     * The UI should call this after showing a message, because StateFlow skips equal values and an
     * identical later message would not re-emit.
     */
    fun clearReplyMessage() {
        _replyMessage.value = null
    }
}
