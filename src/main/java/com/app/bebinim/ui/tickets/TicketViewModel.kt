/*
 * Loads the signed-in user's tickets page by page and publishes them as a StateFlow of
 * TicketListState. The init block starts the first load. loadTickets replaces the list with one
 * page, and loadMore appends the next page to a Success state. Both read the token from
 * TokenManager and share currentPage and canLoadMore to track paging.
 */
package com.app.bebinim.ui.tickets

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.app.bebinim.data.repository.TicketRepository
import com.app.bebinim.utils.TokenManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

class TicketViewModel(
    private val repository: TicketRepository,
    private val tokenManager: TokenManager
) : ViewModel() {
    private val _state = MutableStateFlow<TicketListState>(TicketListState.Loading)
    val state: StateFlow<TicketListState> = _state.asStateFlow()
    
    private var currentPage = 1
    /**
     * Cleared once the fetched page reaches the server's page count, and loadMore checks it first.
     */
    private var canLoadMore = true
    /**
     * Kept so a refresh can cancel an append that is still running, and so loadMore can skip while
     * one runs.
     */
    private var loadMoreJob: Job? = null
    
    init {
        loadTickets()
    }
    
    fun loadTickets(refresh: Boolean = false) {
        viewModelScope.launch {
            if (refresh) {
                // Refresh restarts paging from the first page; a page still loading is dropped.
                loadMoreJob?.cancel()
                currentPage = 1
                canLoadMore = true
            }
            
            // Set on every load, refresh included, so the shown list is replaced until the fetch
            // ends.
            _state.value = TicketListState.Loading
            
            // Only the first emitted token is used, and without one the screen shows an error
            // instead of making a request.
            val token = tokenManager.getToken().firstOrNull()
            if (token == null) {
                _state.value = TicketListState.Error("لطفا ابتدا وارد شوید")
                return@launch
            }
            
            // With pages = 3, loading page 1 or 2 leaves canLoadMore true, while page 3 sets it
            // false.
            repository.getTickets(token, currentPage).fold(
                onSuccess = { response ->
                    canLoadMore = currentPage < response.pagination.pages
                    _state.value = TicketListState.Success(response.tickets, canLoadMore)
                },
                onFailure = { e ->
                    _state.value = TicketListState.Error(e.message ?: "خطا در دریافت تیکت‌ها")
                }
            )
        }
    }
    
    fun loadMore() {
        // One page at a time: a call while a page is loading does nothing.
        if (!canLoadMore || loadMoreJob?.isActive == true) return
        
        loadMoreJob = viewModelScope.launch {
            // Captured before the fetch, so the new page is appended to this snapshot's list.
            val current = _state.value
            // Appending needs a loaded list, so during Loading or Error the call just ends.
            if (current !is TicketListState.Success) return@launch
            
            // Without a token the call ends with no state change and no error shown.
            val token = tokenManager.getToken().firstOrNull() ?: return@launch
            currentPage++
            
            repository.getTickets(token, currentPage).fold(
                onSuccess = { response ->
                    canLoadMore = currentPage < response.pagination.pages
                    _state.value = TicketListState.Success(
                        current.tickets + response.tickets,
                        canLoadMore
                    )
                },
                onFailure = {
                    // Roll back so the same page is requested again next time
                    currentPage--
                }
            )
        }
    }
}
