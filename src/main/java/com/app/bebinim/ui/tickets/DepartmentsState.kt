/*
 * Holds the department list shown for a ticket, with load and error status.
 */
package com.app.bebinim.ui.tickets

import com.app.bebinim.data.model.Department

data class DepartmentsState(
    val departments: List<Department> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null
)
