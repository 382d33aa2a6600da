package com.app.bebinim.data.repository

import android.util.Log
import com.app.bebinim.data.api.BebinimApiService
import com.app.bebinim.data.model.ApiResponse
import com.app.bebinim.data.model.CreateTicketRequest
import com.app.bebinim.data.model.Department
import com.app.bebinim.data.model.ReplyRequest
import com.app.bebinim.data.model.Ticket
import com.app.bebinim.data.model.TicketDetail
import com.app.bebinim.data.model.TicketsResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Repository for support tickets. Callers pass the bare token; the "Bearer " prefix is added here.
 */
class TicketRepository(
    private val apiService: BebinimApiService
) {
    private val TAG = "TicketRepository"

    suspend fun getDepartments(): Result<List<Department>> =
        call("خطا در دریافت دپارتمان‌ها") { apiService.getDepartments() }.mapCatching { it.data!! }

    suspend fun getTickets(token: String, page: Int): Result<TicketsResponse> =
        call("خطا در دریافت تیکت‌ها") { apiService.getTickets("Bearer $token", page) }.mapCatching { it.data!! }

    suspend fun getTicketDetail(token: String, ticketId: String): Result<TicketDetail> =
        call("خطا در دریافت جزئیات تیکت") { apiService.getTicketDetail("Bearer $token", ticketId) }.mapCatching { it.data!! }

    suspend fun replyToTicket(token: String, ticketId: String, body: String): Result<TicketDetail> =
        call("خطا در ارسال پاسخ") { apiService.replyToTicket("Bearer $token", ticketId, ReplyRequest(body)) }.mapCatching { it.data!! }

    /** Succeeds with the server's message. */
    suspend fun closeTicket(token: String, ticketId: String): Result<String> =
        call("خطا در بستن تیکت") { apiService.closeTicket("Bearer $token", ticketId) }.map { it.message ?: "تیکت بسته شد" }

    /** Succeeds with the new ticket, whose id opens its detail. */
    suspend fun createTicket(token: String, title: String, body: String, departmentId: String?): Result<Ticket> =
        call("خطا در ایجاد تیکت") { apiService.createTicket("Bearer $token", CreateTicketRequest(title, body, departmentId)) }.mapCatching { it.data!! }

    /**
     * A 2xx reply whose envelope says "success" is the result; an "error" envelope gives the
     * server's message, a non-2xx reply the fixed message, and a thrown call comes back as a failure.
     */
    private suspend fun <T> call(httpError: String, request: suspend () -> Response<ApiResponse<T>>): Result<ApiResponse<T>> =
        withContext(Dispatchers.IO) {
            try {
                val response = request()
                val body = response.body()
                if (!response.isSuccessful) {
                    Log.e(TAG, "HTTP error: ${response.code()}")
                    Result.failure(Exception(httpError))
                } else if (body?.status == "success") {
                    Result.success(body)
                } else {
                    Result.failure(Exception(body?.message ?: "خطای ناشناخته"))
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception in ticket request", e)
                Result.failure(e)
            }
        }
}
