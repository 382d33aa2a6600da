/*
 * Drives the new-ticket screen through two StateFlows: one for the department list, loaded once
 * when the ViewModel is constructed, and one for ticket creation. createTicket checks the title
 * and then the body on the caller's thread. It publishes an Error at the first failed check and
 * stops there. Only when every check passes does it launch a coroutine that reads the token and
 * calls the repository. The creation state moves from Idle to Loading to Success or Error. Because
 * StateFlow skips a value equal to the current one, calling resetState lets an identical later
 * result be emitted again.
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

/**
 * ViewModel for new ticket screen.
 */
class NewTicketViewModel(
    private val repository: TicketRepository,
    private val tokenManager: TokenManager,
) : ViewModel() {

    private val _state = MutableStateFlow<NewTicketState>(NewTicketState.Idle)
    val state: StateFlow<NewTicketState> = _state.asStateFlow()

    private val _departmentsState = MutableStateFlow(DepartmentsState())
    val departmentsState: StateFlow<DepartmentsState> = _departmentsState.asStateFlow()

    init {
        loadDepartments()
    }

    private fun loadDepartments() {
        viewModelScope.launch {
            // Starts each load from an empty list with no error.
            _departmentsState.value = DepartmentsState(isLoading = true)
            // On success the list is replaced; on failure the list stays empty and the exception's
            // message, which may be null, becomes the error.
            repository.getDepartments()
                .onSuccess { _departmentsState.value = DepartmentsState(departments = it, isLoading = false) }
                .onFailure { _departmentsState.value = DepartmentsState(isLoading = false, error = it.message) }
        }
    }

    fun createTicket(title: String, body: String, departmentId: String?) {
        if (title.isBlank()) {
            _state.value = NewTicketState.Error("لطفا عنوان تیکت را وارد کنید")
            return
        }

        // Length checks use the trimmed text, so a title of "  ab  " (trimmed length 2) fails here
        // even though it is not blank.
        if (title.trim().length < 3) {
            _state.value = NewTicketState.Error("عنوان تیکت باید حداقل 3 کاراکتر باشد")
            return
        }

        if (title.trim().length > 200) {
            _state.value = NewTicketState.Error("عنوان تیکت نباید بیشتر از 200 کاراکتر باشد")
            return
        }

        if (body.isBlank()) {
            _state.value = NewTicketState.Error("لطفا متن تیکت را وارد کنید")
            return
        }

        if (body.trim().length < 10) {
            _state.value = NewTicketState.Error("متن تیکت باید حداقل 10 کاراکتر باشد")
            return
        }

        if (body.trim().length > 5000) {
            _state.value = NewTicketState.Error("متن تیکت نباید بیشتر از 5000 کاراکتر باشد")
            return
        }

        viewModelScope.launch {
            _state.value = NewTicketState.Loading

            // Only the first emission of the token flow is used; a null token and a flow that
            // completes without emitting both end in the login error.
            val token = tokenManager.getToken().firstOrNull()
            if (token == null) {
                _state.value = NewTicketState.Error("لطفا ابتدا وارد شوید")
                return@launch
            }

            // departmentId may be null and is passed on unchanged; a failure without a message
            // falls back to a fixed error text.
            repository.createTicket(token, title, body, departmentId)
                .onSuccess { _state.value = NewTicketState.Success(it.id) }
                .onFailure { _state.value = NewTicketState.Error(it.message ?: "خطا در ایجاد تیکت") }
        }
    }

    fun resetState() {
        _state.value = NewTicketState.Idle
    }
}
